/*
 * Checks CommonPrefs writing into its default key-value store after init, and MmkvHolder opening a
 * second store of its own that CommonPrefs does not see.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonPrefsTest {

    @Test
    public void flagsAndDoublesInTheDefaultStore() {
        CommonPrefs.init(RuntimeEnvironment.getApplication());
        // The key is absent before, so getInt falls back to 0; putFlag then stores the int 1, and
        // an empty key is not written at all.
        assertEquals(0, CommonPrefs.mmkv.getInt("Ad_Revenue_0010", 0));
        CommonPrefs.putFlag("Ad_Revenue_0010");
        assertEquals(1, CommonPrefs.mmkv.getInt("Ad_Revenue_0010", 0));
        CommonPrefs.putFlag("");
        assertFalse(CommonPrefs.mmkv.contains(""));
        // A double is kept as a string rounded to seven decimals: 1.23456789 reads back as
        // "1.2345679".
        CommonPrefs.putDouble("MyEcpm", 1.23456789);
        assertEquals("1.2345679", CommonPrefs.mmkv.getString("MyEcpm", null));
    }

    @Test
    public void mmkvHolderOpensItsOwnStoreFromTheAppContext() {
        // Clearing the held instance makes get() open its store again, and a key written there
        // must not turn up in CommonPrefs.mmkv.
        MmkvHolder.instance = null;
        MmkvHolder.get().putString("k", "v");
        assertEquals("v", MmkvHolder.get().getString("k", null));
        assertFalse(CommonPrefs.mmkv != null && CommonPrefs.mmkv.contains("k"));
    }
}
