/*
 * Builds prefix, then the decimal value, then suffix; for example, 5, "a", "b" gives "a5b".
 */
package text;

public final class StringConcat {
    private StringConcat() {
    }

    public static StringBuilder join(long value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }
}
