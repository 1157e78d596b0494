/*
 * Tests MahjongTowerPuzzlePref after the Application has initialised it: typed values round-trip,
 * a remove queued after a put of the same key wins, and old SharedPreferences data is imported
 * only while the FirstOldData flag is absent. Writes are applied by a background thread, so each
 * test drains them with drainPrefWrites before reading.
 */
package com.talrarel.mahjong.puzzle.tower;

import static com.talrarel.mahjong.puzzle.tower.PrefTestSupport.drainPrefWrites;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MahjongTowerPuzzlePrefTest {

    @Test
    public void typedPutsAndGetsAfterTheAppsInit() throws Exception {
        // The Application has already run MahjongTowerPuzzlePref.init.
        MahjongTowerPuzzlePref.putBoolean("b", true);
        MahjongTowerPuzzlePref.putInt("i", 7);
        // 1L << 40 is 1,099,511,627,776, beyond int range, so the whole long must survive.
        MahjongTowerPuzzlePref.putLong("l", 1L << 40);
        MahjongTowerPuzzlePref.putFloat("f", 1.5f);
        MahjongTowerPuzzlePref.putString("s", "text");
        MahjongTowerPuzzlePref.putStringSet("set", Collections.singleton("x"));
        MahjongTowerPuzzlePref.putInt("", 3);
        drainPrefWrites();
        assertTrue(MahjongTowerPuzzlePref.getBoolean("b", false));
        assertEquals(7, MahjongTowerPuzzlePref.getInt("i", 0));
        assertEquals(1L << 40, MahjongTowerPuzzlePref.getLong("l", 0));
        assertEquals(1.5f, MahjongTowerPuzzlePref.getFloat("f", 0f), 0f);
        assertEquals("text", MahjongTowerPuzzlePref.getString("s"));
        assertEquals(Collections.singleton("x"), MahjongTowerPuzzlePref.getStringSet("set", null));
        // The put under the empty key above leaves no entry.
        assertFalse(MahjongTowerPuzzlePref.contains(""));
        // A missing key reads as the empty string, not null.
        assertEquals("", MahjongTowerPuzzlePref.getString("missing"));
    }

    @Test
    public void removeKeyAfterAPutOfTheSameKeyLeavesItRemoved() throws Exception {
        MahjongTowerPuzzlePref.putString("k", "v");
        // There is no drain between put and remove, so the writer must apply them in queue order.
        MahjongTowerPuzzlePref.removeKey("k");
        drainPrefWrites();
        assertFalse(MahjongTowerPuzzlePref.contains("k"));
    }

    @Test
    public void oldSharedPreferencesAreImportedOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        drainPrefWrites();
        // The Application's init already imported on this fresh test install and set the flag.
        assertTrue(MahjongTowerPuzzlePref.getBoolean("FirstOldData", false));
        // A fresh install: no flag yet, old data present.
        MahjongTowerPuzzlePref.removeKey("FirstOldData");
        drainPrefWrites();
        app.getSharedPreferences(MahjongTowerPuzzlePref.APP_COMMON_SP_NAME, Context.MODE_PRIVATE)
                .edit().putInt("level", 12).commit();
        MahjongTowerPuzzlePref.init(app);
        drainPrefWrites();
        assertEquals(12, MahjongTowerPuzzlePref.getInt("level", 0));
        // A later start does not import again.
        app.getSharedPreferences(MahjongTowerPuzzlePref.APP_COMMON_SP_NAME, Context.MODE_PRIVATE)
                .edit().putInt("level", 99).commit();
        // The flag set by the first import keeps this init from copying 99 over 12.
        MahjongTowerPuzzlePref.init(app);
        drainPrefWrites();
        assertEquals(12, MahjongTowerPuzzlePref.getInt("level", 0));
    }
}
