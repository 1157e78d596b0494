/*
 * Checks under Robolectric that the running application is MahjongTowerPuzzleApplication, and that
 * setup on the main activity, which drives it from create through resume, leaves it RESUMED.
 */
package com.talrarel.mahjong.puzzle.tower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void applicationAndMainActivityStart() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MahjongTowerPuzzleApplication);
        MahjongTowerPuzzleSingleActivity activity =
                Robolectric.buildActivity(MahjongTowerPuzzleSingleActivity.class).setup().get();
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
    }
}
