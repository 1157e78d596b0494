/*
 * Static helpers around the ad SDK. They check whether a map's custom value names admob and read
 * an ad's eCPM, using a micros value for one network. Another helper estimates a numeric value by
 * repeatedly probing the SDK's custom content review, and one maps SDK network firm ids to the
 * app's own ids.
 */
package app.ads;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATCustomContentInfo;
import com.anythink.core.api.ATSDKGlobalSetting;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public abstract class AdUtils {

    public static final AtomicBoolean initStarted = new AtomicBoolean(false);

    public static boolean forbidListApplied;

    /**
     * Synchronized wrapper, so single add and contains calls are thread-safe; iterating still
     * needs a lock on the set.
     */
    public static final Set<String> reviewedContent = Collections.synchronizedSet(new HashSet<>());

    public static boolean isAdmobSource(Map map) {
        // String.valueOf turns a null map or a missing key into "null", so these give false rather
        // than throw.
        return String.valueOf(map != null ? map.get("custom") : null).equals("admob");
    }

    public static double getEcpm(ATAdInfo aTAdInfo) {
        // Compares against the mapped id, so SDK id 2 (mapped to 4) takes the micros path.
        int firmId = mapNetworkFirmId(aTAdInfo.getNetworkFirmId());
        double ecpm = aTAdInfo.getEcpm();
        if (firmId == 4) {
            Map<String, Object> extInfoMap = aTAdInfo.getExtInfoMap();
            if (extInfoMap != null) {
                try {
                    Object obj = extInfoMap.get("value_micros");
                    Long micros = obj instanceof Long ? (Long) obj : null;
                    // Only a Long is used; an Integer or a missing value keeps the SDK eCPM.
                    if (micros != null) {
                        long jLongValue = micros.longValue();
                        // Divides by 1000 to six decimals, rounding half up: 1234567 micros gives
                        // 1234.567.
                        ecpm = new BigDecimal(jLongValue).divide(new BigDecimal(1000L), 6, RoundingMode.HALF_UP).doubleValue();
                        Unit unit = Unit.INSTANCE;
                    }
                } catch (Throwable th) {
                    // On failure the stack trace is printed and the SDK eCPM is returned.
                    th.printStackTrace();
                    Unit unit = Unit.INSTANCE;
                }
            }
        }
        return ecpm;
    }

    /**
     * Narrows down, by repeated review calls, the numeric value the SDK accepts
     * for the given content and returns the middle of the found range.
     */
    public static double estimateThreshold(String placementId) {
        Object objValueOf;
        try {
            ATCustomContentInfo aTCustomContentInfo = new ATCustomContentInfo(placementId, null);
            ArrayList arrayList = new ArrayList();
            arrayList.add(aTCustomContentInfo);
            // Phase one starts at 10.5 and divides by 5 while the review returns the probe
            // unchanged. d keeps the last unchanged probe; the first changed one stays in
            // doubleValue as the lower bound.
            double doubleValue = 10.5d;
            double d = -1.0d;
            while (true) {
                objValueOf = new ATCustomContentInfo(doubleValue, null);
                arrayList.clear();
                arrayList.add(aTCustomContentInfo);
                arrayList.add(objValueOf);
                if (ATSDKGlobalSetting.customContentReviewResult(arrayList).getCustomContentDouble() != doubleValue) {
                    break;
                }
                d = doubleValue;
                doubleValue /= 5.0d;
            }
            double customContentDouble = d;
            // The first probe was changed, so phase two doubles from 100.5 until the review stops
            // returning -1. doubleValue is raised to the last probe that gave -1.
            if (customContentDouble == -1.0d) {
                customContentDouble = 100.5d;
                while (true) {
                    objValueOf = new ATCustomContentInfo(customContentDouble, null);
                    arrayList.clear();
                    arrayList.add(aTCustomContentInfo);
                    arrayList.add(objValueOf);
                    if (ATSDKGlobalSetting.customContentReviewResult(arrayList).getCustomContentDouble() != -1.0d) {
                        break;
                    }
                    if (customContentDouble > doubleValue) {
                        doubleValue = customContentDouble;
                    }
                    customContentDouble *= 2.0d;
                }
            }
            // The bounds must bracket a gap; otherwise the lower value is returned as is.
            if (doubleValue >= customContentDouble) {
                return doubleValue;
            }
            // The stop width shrinks as the upper bound falls: 1.0 at 25 and above, 0.3 below 25,
            // 0.1 below 7.
            double d2 = customContentDouble < 25.0d ? 0.3d : 1.0d;
            if (customContentDouble < 7.0d) {
                d2 = 0.1d;
            }
            // Bisects: a -1 result moves the lower bound up, anything else moves the upper bound
            // down. If 10.5 and 2.1 pass and 0.42 does not, the search narrows [0.42, 2.1] until
            // it is under 0.1 wide.
            while (customContentDouble - doubleValue >= d2) {
                double d3 = (customContentDouble + doubleValue) / 2;
                ATCustomContentInfo aTCustomContentInfo2 = new ATCustomContentInfo(d3, null);
                arrayList.clear();
                arrayList.add(aTCustomContentInfo);
                arrayList.add(aTCustomContentInfo2);
                if (ATSDKGlobalSetting.customContentReviewResult(arrayList).getCustomContentDouble() == -1.0d) {
                    doubleValue = d3;
                } else {
                    customContentDouble = d3;
                }
                if (customContentDouble < 25.0d) {
                    d2 = 0.3d;
                }
                if (customContentDouble < 7.0d) {
                    d2 = 0.1d;
                }
            }
            // Returns the midpoint of the final bounds, or 0 when either bound is not positive.
            return (doubleValue <= 0.0d || customContentDouble <= 0.0d) ? 0.0d : (doubleValue + customContentDouble) / 2;
        } catch (Throwable unused) {
            return 0.0d;
        }
    }

    /**
     * Ids above 100 pass through unchanged. Listed ids are remapped (1 to 11, 2 to 4, and so on),
     * and every other id at or below 100 becomes 26.
     */
    public static int mapNetworkFirmId(int i) {
        if (i > 100) {
            return i;
        }
        if (i == 1) {
            return 11;
        }
        if (i == 2) {
            return 4;
        }
        if (i == 3) {
            return 13;
        }
        if (i == 6) {
            return 14;
        }
        if (i == 13) {
            return 12;
        }
        if (i == 28) {
            return 30;
        }
        if (i == 33) {
            return 29;
        }
        if (i == 48) {
            return 28;
        }
        if (i == 50) {
            return 6;
        }
        return i != 57 ? i != 59 ? 26 : 19 : 32;
    }
}
