package com.talrarel.mahjong.puzzle.tower;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start: runs the Application and the main activity under Robolectric, then plays the
 * game's part chosen by -Dstart.args. Left out of the normal test run; see README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        ActivityController<MahjongTowerPuzzleSingleActivity> controller =
                Robolectric.buildActivity(MahjongTowerPuzzleSingleActivity.class).setup();
        System.out.println("Activity resumed: " + controller.get().getClass().getName()
                + " " + controller.get().getLifecycle().getCurrentState());
    }
}
