package com.talrarel.mahjong.puzzle.tower;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The single thread on which a push received with the screen off or locked is posted. */
public class PushExecutor {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
}
