/*
 * Passes applyAsync a proxy Editor whose only effect is counting down a latch when its apply is
 * called, so the latch opens once the write thread reaches it, after the writes queued earlier.
 * The wait gives up silently after 5 s.
 */
package com.talrarel.mahjong.puzzle.tower;

import android.content.SharedPreferences;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Waits until MahjongTowerPuzzlePref's write thread has applied everything queued before. */
public final class PrefTestSupport {
    public static void drainPrefWrites() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        SharedPreferences.Editor marker = (SharedPreferences.Editor) Proxy.newProxyInstance(
                SharedPreferences.Editor.class.getClassLoader(), new Class<?>[]{SharedPreferences.Editor.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("apply")) done.countDown();
                    return null;
                });
        MahjongTowerPuzzlePref.applyAsync(marker);
        done.await(5, TimeUnit.SECONDS);
    }
}
