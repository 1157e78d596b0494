package collection;

import java.util.concurrent.CopyOnWriteArraySet;

/** Class names of the activities (ad screens) that never count as the app's own. */
public final class PendingSet extends CopyOnWriteArraySet<String> {
    public PendingSet(int unused) {
    }
}
