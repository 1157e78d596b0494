package app.batch;

import java.util.ArrayList;
import java.util.List;

import app.analytics.ReportRecord;

/** The stored rows of one upload. */
public final class EventBatch {
    public final ArrayList<ReportRecord> records;

    public EventBatch(List<ReportRecord> rows) {
        records = new ArrayList<>(rows);
    }
}
