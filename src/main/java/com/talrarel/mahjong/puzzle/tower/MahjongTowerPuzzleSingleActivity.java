package com.talrarel.mahjong.puzzle.tower;

import androidx.appcompat.app.AppCompatActivity;

/** The game's one screen; the engine draws into it. */
public class MahjongTowerPuzzleSingleActivity extends AppCompatActivity {
}
