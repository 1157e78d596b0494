/*
 * Common contract for ad objects: load with a parameter map and a result callback, then destroy.
 */
package app.ads;

import java.util.HashMap;

public interface AdInstance {
    void load(HashMap<String, Object> map, ResultCallback adLoadCallback);

    void destroy();
}
