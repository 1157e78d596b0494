package logging;

/** Starts a text (an event-id prefix or a message) to append to. */
public final class ErrorLog {
    private ErrorLog() {
    }

    public static StringBuilder buildPrefix(String prefix) {
        return new StringBuilder(prefix);
    }
}
