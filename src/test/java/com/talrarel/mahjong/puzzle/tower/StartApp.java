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
 * game's and the push service's part, step by step, as -Dstart.args says (see README).
 * Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        ActivityController<MahjongTowerPuzzleSingleActivity> controller =
                Robolectric.buildActivity(MahjongTowerPuzzleSingleActivity.class).setup();
        MahjongTowerPuzzleSingleActivity activity = controller.get();
        System.out.println("Activity resumed: " + activity.getClass().getName()
                + " " + activity.getLifecycle().getCurrentState());
        String args = System.getProperty("start.args", "");
        for (String step : args.trim().isEmpty() ? new String[0] : args.trim().split("\\s+")) {
            String[] parts = step.split("=", 2);
            String value = parts.length > 1 ? parts[1] : "";
            switch (parts[0]) {
                default:
                    System.out.println("Unknown step: " + step);
            }
        }
    }
}
