/*
 * Handles a choice from the player's audio list (mode 0) or quality list (any other mode). items
 * holds the option labels indexed by row. Both store the choice and the current playback position
 * on the player, release the player and call loadContent, so playback restarts with the new
 * option.
 */
package app.task;

import android.view.View;
import android.widget.AdapterView;

import com.melvizo.tvapp.VodPlayer2;
import com.melvizo.tvapp.VodPlayer2.ContentLoadTask;

public final class VodItemClickListener implements AdapterView.OnItemClickListener {
    public final int mode;
    public final ContentLoadTask owner;
    public final String[] items;

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (mode) {
            case 0: {
                final VodPlayer2 player2 = owner.vodPlayer2;
                player2.audioList.setVisibility(View.GONE);
                player2.soundPref = items[position];
                // The position is read before releasePlayer below, while the player still exists.
                // The long value in milliseconds is narrowed to int, which holds up to about 24.8
                // days.
                player2.resumePosition = (int) player2.player.getCurrentPosition();
                // The chosen row is kept so VodControlClickListener can reopen the audio list on
                // it.
                player2.retryCount = position;
                player2.audioButton.requestFocus();
                player2.releasePlayer();
                player2.loadContent();
                break;
            }
            default: {
                String option = items[position];
                final VodPlayer2 player = owner.vodPlayer2;
                player.resPref = option;
                player.resumePosition = (int) player.player.getCurrentPosition();
                // The button label shows the chosen option, for example "Quality: 720p" when that
                // row is picked.
                player.qualityButton.setText("Quality: " + player.resPref);
                player.qualityList.setVisibility(View.GONE);
                player.qualityButton.requestFocus();
                player.bufferProgress.setVisibility(View.VISIBLE);
                player.releasePlayer();
                player.loadContent();
                break;
            }
        }
    }

    public VodItemClickListener(ContentLoadTask owner, String[] items, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.items = items;
    }

}
