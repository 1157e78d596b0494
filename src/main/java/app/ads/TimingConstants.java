package app.ads;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

public abstract class TimingConstants {

    /**
     * Both intervals are 1000 ms. The timestamps start at 0 and lastNetworkId at -1.
     */
    public static final AtomicLong firstTimestamp = new AtomicLong(0L);

    public static final long firstIntervalMs = 1000L;

    public static final long secondIntervalMs = 1000L;

    public static final AtomicLong secondTimestamp = new AtomicLong(0L);

    public static int lastNetworkId = -1;

    public static final ArrayList pendingItems = new ArrayList();
}
