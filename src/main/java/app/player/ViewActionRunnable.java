package app.player;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.View;
import android.widget.Toast;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerView;
import com.melvizo.tvapp.CategoryLoadTask;
import com.melvizo.tvapp.ChannelLoadTask;
import com.melvizo.tvapp.MainActivity;
import com.melvizo.tvapp.TvExoPlayerActivityNative;

import core.ExoPlayerImpl;
import core.PlayerController;

import video.TextureSurfaceHolder;

import app.task.MovieListLoader;
import app.task.SeriesResumeTask;
import app.task.UserSummaryTask;
import api.VersionCheckTask;

/**
 * Runs one UI action chosen by kind; target must have the type that kind expects, or the cast
 * fails when run.
 */
public final class ViewActionRunnable implements Runnable {

    public final int kind;
    public final Object target;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((HlsPeriod) target).maybeFinishPrepare();
                return;
            case 1: {
                DefaultTimeBar defaultTimeBar = ((DefaultTimeBar) target);
                int i = DefaultTimeBar.O;
                defaultTimeBar.f(false);
                return;
            }
            case 2: {
                final com.google.android.exoplayer2.ui.a_2 controlView = (com.google.android.exoplayer2.ui.a_2) target;
                int i = com.google.android.exoplayer2.ui.a_2.S;
                controlView.m();
                return;
            }
            case 3: {
                // Only a holder that still has a surface is released.
                final TextureSurfaceHolder surfaceHolder = (TextureSurfaceHolder) target;
                if (surfaceHolder.surface != null) {
                    final TextureSurfaceHolder.Listener listener = surfaceHolder.listener;
                    if (listener != null) {
                        // The player's video surface is cleared before the texture and surface are
                        // released, so the player stops using them first.
                        final PlayerController controller = ((PlayerView.a_2) listener).this$0.o;
                        if (controller != null) {
                            final PlayerController.Token token = controller.getVideoOutput();
                            if (token != null) {
                                ((ExoPlayerImpl) token).setVideoSurface(null);
                            }
                        }
                    }

                    SurfaceTexture surfaceTexture = surfaceHolder.surfaceTexture;
                    Surface surface = surfaceHolder.surface;
                    if (surfaceTexture != null) {
                        surfaceTexture.release();
                    }
                    if (surface != null) {
                        surface.release();
                    }
                    // Clearing both fields makes a repeated run of this action do nothing.
                    surfaceHolder.surfaceTexture = null;
                    surfaceHolder.surface = null;
                }
                return;
            }
            case 4:
                (((VersionCheckTask) target).mainActivity.errorView).setVisibility(View.VISIBLE);
                return;
            case 5:
                // Kinds 5 to 11 and the default all show the same long toast, each through the
                // application context of its own target.
                Toast.makeText((((MovieListLoader) target).activity).getApplicationContext(), "Cannot connect to server, please try again later", Toast.LENGTH_LONG).show();
                return;
            case 6:
                Toast.makeText((((MainActivity.ErrorNotifier) target).activity).getApplicationContext(), "Cannot connect to server, please try again later", Toast.LENGTH_LONG).show();
                return;
            case 7:
                Toast.makeText((((UserSummaryTask) target).settings).getApplicationContext(), "Cannot connect to server, please try again later", Toast.LENGTH_LONG).show();
                return;
            case 8:
                Toast.makeText((((SeriesResumeTask) target).series).getApplicationContext(), "Cannot connect to server, please try again later", Toast.LENGTH_LONG).show();
                return;
            case 9:
                Toast.makeText((((CategoryLoadTask) target).activity).getApplicationContext(), "Cannot connect to server, please try again later", Toast.LENGTH_LONG).show();
                return;
            case 10:
                Toast.makeText((((ChannelLoadTask) target).activity).getApplicationContext(), "Cannot connect to server, please try again later", Toast.LENGTH_LONG).show();
                return;
            case 11:
                Toast.makeText((((TvExoPlayerActivityNative.Helper) target).activity).getApplicationContext(), "Cannot connect to server, please try again later", Toast.LENGTH_LONG).show();
                return;
            // Any kind outside 0 to 11 expects a TvPlayerNotifier target.
            default:
                Toast.makeText((((TvPlayerNotifier) target).activity).getApplicationContext(), "Cannot connect to server, please try again later", Toast.LENGTH_LONG).show();
                return;
        }
    }

    public ViewActionRunnable(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }
}
