/*
 * Plain mutable holder of a count, an id, a value and a JSON string, with no logic.
 */
package app.analytics;

public final class ReportRecord {

    public int count;
    public String value;
    public int id;
    public String json;

}
