package app.device;

/**
 * The wall clock the analytics events and the report request are stamped with (milliseconds).
 */
public final class TimeProvider {
    private TimeProvider() {
    }

    /** Event time in ms. */
    public static long now() {
        return System.currentTimeMillis();
    }

    /** Request time in ms (the report body's "timestamp"). */
    public static long currentTimestamp() {
        return now();
    }
}
