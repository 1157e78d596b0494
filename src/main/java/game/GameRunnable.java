package game;

import com.talrarel.mahjong.puzzle.tower.GameListener;

/** Tells the game's callback, on the main thread, that the user has interacted (kind 8). */
public final class GameRunnable implements Runnable {
    public final GameListener listener;
    public final int kind;

    public GameRunnable(GameListener listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void run() {
        listener.onShowResult(true, false, kind);
    }
}
