/*
 * Continuation for AdPreloader2.preload. invokeSuspend stores the resumed result, marks the
 * continuation as resuming and calls preload again with this object, so it continues from its
 * saved fields.
 */
package app.ads;

import java.util.concurrent.atomic.AtomicBoolean;

import coroutines.BaseContinuation;

public final class SuspendContinuation extends BaseContinuation {
    public AdPreloader2 adPreloader;

    public AtomicBoolean atomicBoolean;

    public int intState;

    public Object obj;

    public int _dataOrTag;

    public final AdPreloader2 outer;

    public SuspendContinuation(AdPreloader2 ac, BaseContinuation dVar) {
        super(dVar);
        this.outer = ac;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.obj = obj;
        // Sets the sign bit, the marker Kotlin state machines check to tell a resume from a first
        // call.
        this._dataOrTag |= Integer.MIN_VALUE;
        return this.outer.preload(0, false, null, this);
    }
}
