package com.talrarel.mahjong.puzzle.tower;

import android.app.Application;

public class MahjongTowerPuzzleApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
