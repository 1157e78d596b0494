package app.events;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import app.analytics.ReportRecord;
import app.common.AdErrorFactory;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Persists events as JSON rows and reads them back, at most five at a time, for sending.
 */
public final class EventStore {

    /**
     * Column order is free; getRecentEvents looks each column up by name.
     */
    public static final String[] PROJECTION = {"_id", "AgDHiuOx", "th2xjquW", "event_eid"};

    public static final String[] COUNT_PROJECTION = {"count(*)"};

    public static final String ORDER_BY;

    public EventDbHelper dbHelper;
    public Context context;

    static {
        // Sorts by HDrz3asl, then th2xjquW, both descending; insertEvent fills them with the event
        // priority and the versionCode.
        ORDER_BY = "HDrz3asl DESC,th2xjquW DESC";
    }

    /**
     * Returns the stored row count, or 0 when the database is unavailable or the query fails;
     * errors are logged, not thrown.
     */
    public final int queryCount() {
        try {
            Cursor cursor = dbHelper.query(null, null, COUNT_PROJECTION);
            if (cursor == null) {
                if (cursor != null) cursor.close();
                return 0;
            }
            int count = 0;
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // The result column is named "count(*)"; if it is not found the count stays 0.
                    int col = cursor.getColumnIndex(COUNT_PROJECTION[0]);
                    if (col != -1) count = cursor.getInt(col);
                }
            } catch (Throwable e) {
                // Closes before rethrowing and keeps a close failure as suppressed, so the
                // original error is the one logged.
                try {cursor.close();} catch (Throwable closeError) {e.addSuppressed(closeError);}
                throw e;
            }
            cursor.close();
            return count;
        } catch (Exception e) {
            Log.e("b", "queryCount: " + e);
        }
        return 0;
    }

    /**
     * Returns up to five rows in ORDER_BY order; a failure returns whatever was collected, or an
     * immutable empty list if nothing was read.
     */
    public final List getRecentEvents() {
        List list = Collections.emptyList();

        try {
            Cursor cursor = dbHelper.query(ORDER_BY, String.valueOf(5), PROJECTION);
            if (cursor == null) {
                if (cursor != null) cursor.close();
                return list;
            }
            
            try {
                int count = cursor.getCount();
                if (count > 0) {
                    // A count of 3 gives 3; any count above 5 gives 5, matching the query limit.
                    int len = 5 < count ? 5 : Math.min(count, 10);
                    list = new ArrayList(len);

                    int placeholder = EventDbHelper.PLACEHOLDER;
                    int idIndex = cursor.getColumnIndexOrThrow("_id");
                    int nameIndex = cursor.getColumnIndexOrThrow("AgDHiuOx");
                    int countIndex = cursor.getColumnIndexOrThrow("th2xjquW");
                    int valueIndex = cursor.getColumnIndexOrThrow("event_eid");

                    while (cursor.moveToNext()) {
                        try {
                            ReportRecord record = new ReportRecord();
                            record.id = cursor.getInt(idIndex);
                            record.json = cursor.getString(nameIndex);
                            record.count = cursor.getInt(countIndex);
                            record.value = cursor.getString(valueIndex);

                            // Rows with _id 0, th2xjquW 0 or empty JSON are skipped and do not
                            // count toward the five.
                            if (record.id != 0 && record.count != 0 && !TextUtils.isEmpty(record.json)) {
                                list.add(record);
                                if (list.size() >= 5) break;
                            }
                        } catch (Exception ignored) {}
                    }
                }
            } finally {
                try {cursor.close();} catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
        
        return list;
    }

    /**
     * Deletes rows by the ids carried in record.id; id 0 is ignored, and with no nonzero ids no
     * delete is issued.
     */
    public final void deleteEvents(ArrayList events) {
        if (events == null) return;
        
        int size = events.size();
        if (size <= 0) return;
        
        ArrayList idStrings = new ArrayList(size);
        for (int i = 0; i < events.size(); ++i) {
            int eventId = ((ReportRecord)events.get(i)).id;
            if (eventId != 0) idStrings.add(String.valueOf(eventId));
        }
        
        try {
            if (idStrings.size() > 0) {
                String firstId = (String)idStrings.get(0);
                // Ids 3, 7 and 12 give "3,7,12" and the clause "_id IN (3,7,12)"; the ids are
                // integers, so no bind args are passed.
                StringBuilder idList = new StringBuilder(firstId);
                if (idStrings.size() > 1) {
                    
                    for (int i = 1; i < idStrings.size(); ++i) {
                        idList.append(",");
                        idList.append((String)idStrings.get(i));
                    }
                }

                int placeholder = EventDbHelper.PLACEHOLDER;
                StringBuilder clause = new StringBuilder("_id").append(" IN (").append(idList).append(")");
                dbHelper.delete(clause.toString(), null);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Returns false only when serialization throws; empty JSON and database errors still return
     * true, so true does not mean a row was written.
     */
    public final boolean insertEvent(JsonElement jsonObject, int priority, String eid) {
        String json;
        try {
            json = jsonObject.toString();
            if (TextUtils.isEmpty(json)) return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }

        try {
            EventDbHelper dbHelper = this.dbHelper;
            int versionCode = AdErrorFactory.getVersionCode(context);
            boolean isJsonEmpty = TextUtils.isEmpty(json);
            ContentValues contentValues = null;
            if (!isJsonEmpty) {
                try {
                    ContentValues values = new ContentValues(4);
                    int placeholder = EventDbHelper.PLACEHOLDER;
                    values.put("th2xjquW", versionCode);
                    values.put("AgDHiuOx", json);
                    values.put("HDrz3asl", priority);
                    values.put("event_eid", eid);
                    contentValues = values;
                } catch (Exception ignored) {}
            }
            dbHelper.insert(contentValues);
        } catch (Throwable ignored) {}
        
        return true;
    }
    
}
