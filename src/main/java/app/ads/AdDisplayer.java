/*
 * Shows a cached open-format ad. It reports the cache size, then picks an entry: the best overall,
 * or the best from any network except firmId, falling back to the best overall. The entry is
 * removed from the cache and PRELOADER is asked to load a replacement. Display is then handed to
 * the entry's loadBean when it is a FullscreenAdShower.
 */
package app.ads;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.ads.model.AdFormat;
import app.ads.model.AdShowListener;
import app.ads2.AbstractAdsEncoder;

public abstract class AdDisplayer {

    public static final AdFormat FORMAT = AdFormat.OPEN;

    public static final AdPreloader2 PRELOADER = new AdPreloader2(FORMAT);

    public static void show(AppCompatActivity appCompatActivity, String placeKey, int firmId, AdShowListener listener) {
        AdFormat openFormat = AdFormat.OPEN;
        AdFormat format = FORMAT;
        AdCache cache = AdCache.INSTANCE;
        AbstractAdsEncoder.reportShowCache(format, placeKey, cache.count(format));
        CacheEntry entry;
        // firmId -1 means no network is excluded.
        if (firmId == -1) {
            entry = cache.getBest(format);
        } else {
            // Locks the same AdCache instance its synchronized methods use, because this block
            // reads CACHE directly.
            synchronized (cache) {
                entry = null;
                List list = (List) AdCache.CACHE.get(format);
                if (list != null) {
                    // Best-paying cached ad that does not come from the excluded network
                    ArrayList arrayList = new ArrayList();
                    for (Object obj : list) {
                        if (((CacheEntry) obj).adInfo.networkId != firmId) {
                            arrayList.add(obj);
                        }
                    }
                    Object best = null;
                    Iterator it = arrayList.iterator();
                    if (it.hasNext()) {
                        best = it.next();
                        if (it.hasNext()) {
                            double d = ((CacheEntry) best).adInfo.ecpm;
                            do {
                                Object next = it.next();
                                double d2 = ((CacheEntry) next).adInfo.ecpm;
                                if (Double.compare(d, d2) < 0) {
                                    best = next;
                                    d = d2;
                                }
                            } while (it.hasNext());
                        }
                    }
                    entry = (CacheEntry) best;
                }
            }
            // If every cached ad is from the excluded network, the best overall is used anyway.
            // With only network 4 entries cached and firmId 4, one of them is still shown.
            if (entry == null) {
                entry = cache.getBest(format);
            }
        }
        if (entry == null) {
            // Nothing was cached, so failure is reported and no preload is started.
            listener.onShowResult(false, false, -1);
            return;
        }
        // Removed before showing, so a failed show does not leave the entry for reuse.
        cache.remove(format, entry);
        PRELOADER.tryLoad(false);
        AdInstance ad = entry.loadBean;
        // If loadBean is not a FullscreenAdShower, the entry is already gone and the listener is
        // never called.
        if (ad instanceof FullscreenAdShower) {
            ((FullscreenAdShower) ad).showAd(appCompatActivity, placeKey, entry.adInfo, openFormat, listener);
        }
    }
}
