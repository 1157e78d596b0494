/*
 * Caches loaded ads per format in one static map of lists. Every method is synchronized on the
 * single INSTANCE, which AdDisplayer also locks when it reads CACHE directly. Entries are added as
 * loaded and removed when taken. getBest picks the highest eCPM.
 */
package app.ads;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import app.ads.model.AdFormat;

public final class AdCache {

    public static final AdCache INSTANCE = new AdCache();

    /**
     * Formats stay in insertion order. Each value is an ArrayList of CacheEntry, created lazily by
     * add.
     */
    public static final LinkedHashMap CACHE = new LinkedHashMap();

    /**
     * Returns the stored list itself, so callers that change it bypass the lock. An unknown format
     * gets a new empty list that is not stored.
     */
    public final synchronized List<CacheEntry> getAds(AdFormat format) {
        List list = (List) CACHE.get(format);
        if (list == null) {
            return new ArrayList();
        }
        return list;
    }

    public final synchronized int count(AdFormat format) {
        List list = (List) CACHE.get(format);
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    /** Puts a loaded ad into its format's list. */
    public final synchronized void add(AdFormat format, CacheEntry entry) {
        List list = (List) CACHE.get(format);
        if (list == null) {
            list = new ArrayList();
            CACHE.put(format, list);
        }
        // Duplicates are allowed; the same entry added twice is counted twice.
        list.add(entry);
    }

    public final synchronized void remove(AdFormat format, CacheEntry entry) {
        List list = (List) CACHE.get(format);
        if (list != null) {
            // Removes only the first equal element. The format's list stays in the map even when
            // emptied.
            list.remove(entry);
        }
    }

    /** Returns the cached entry with the highest eCPM for the format, or null. */
    public final synchronized CacheEntry getBest(AdFormat format) {
        List list = (List) CACHE.get(format);
        if (list == null) {
            return null;
        }
        Iterator it = list.iterator();
        if (!it.hasNext()) {
            return null;
        }
        Object best = it.next();
        if (it.hasNext()) {
            double bestEcpm = ((CacheEntry) best).adInfo.ecpm;
            do {
                Object candidate = it.next();
                double ecpm = ((CacheEntry) candidate).adInfo.ecpm;
                // A strict less-than keeps the earlier entry on a tie: eCPMs 2.0, 3.5, 3.5 return
                // the first 3.5.
                if (Double.compare(bestEcpm, ecpm) < 0) {
                    best = candidate;
                    bestEcpm = ecpm;
                }
            } while (it.hasNext());
        }
        return (CacheEntry) best;
    }
}
