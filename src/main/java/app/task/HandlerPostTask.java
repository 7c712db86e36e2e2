package app.task;

import android.os.Handler;

import playlist.SlideshowRunnable;

import java.util.TimerTask;

/**
 * Timer task that posts its runnable to a Handler on each tick, so the work runs on the handler's
 * thread instead of the timer's thread.
 */
public final class HandlerPostTask extends TimerTask {
    public final Handler handler;
    public final Runnable runnable;
    @Override
    public final void run() {
        this.handler.post(this.runnable);
    }

    public HandlerPostTask(Handler handler, SlideshowRunnable runnable) {
        super();
        this.handler = handler;
        this.runnable = runnable;
    }
}
