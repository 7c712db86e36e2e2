/*
 * Drives each of the six settings list screens through one choice, then checks that the
 * OtherSetting hub shows all six. pick opens a screen, waits for its list to fill, finds the row
 * whose label matches, taps it and expects the screen to close. The hub is launched afresh
 * afterwards, so each choice has to outlast the closing of its screen and show up when the hub
 * loads.
 */
package com.melvizo.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.uflix.app.R;
import org.junit.Test;

/** The six sub-setting lists: list from the server, a tap sends the choice and closes. */
public class SettingsListsTest extends AppTestBase {

    private void pick(Class<? extends Activity> screen, String row) throws InterruptedException {
        Activity a = launch(screen, new Intent()).get();
        ListView list = a.findViewById(R.id.listView);
        // More than one row is needed, not just an adapter being set; the wait gives up after 15
        // s.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 15_000);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built fresh, with no recycled view, only to read its textView33
            // label. The click then passes that label, position i and id i.
            TextView label = list.getAdapter().getView(i, null, list).findViewById(R.id.textView33);
            if (label.getText().toString().equals(row)) {
                list.performItemClick(label, i, i);
                // The screen must be finishing right after the click itself, because no idling
                // runs between the tap and this check.
                assertTrue(a.isFinishing());
                return;
            }
        }
        // Reached only when no row's label equals row exactly.
        throw new AssertionError(row + " not listed");
    }

    @Test
    public void eachListSendsTheChoiceAndTheSettingsShowIt() throws Exception {
        signedIn("demo", "tablet");
        pick(SettingsTvRes.class, "HD 720p");
        pick(SettingsTvServer.class, "ISP B");
        pick(ettingsVodActivity.class, "Backup");
        pick(ettingsVodQuality.class, "1080p");
        pick(SettingsVodAudio.class, "Soundtrack");
        pick(SettingsVodSubs.class, "English");

        OtherSetting hub = launch(OtherSetting.class, new Intent()).get();
        // Only the subtitle button is waited for. The other five are read right after it, so they
        // must be set no later than it.
        idleUntil(() -> hub.vodSubButton.getText().toString().equals("Subtitles: English"), 15_000);
        assertEquals("TV quality: HD 720p", hub.tvResButton.getText().toString());
        assertEquals("TV server: ISP B", hub.tvServerButton.getText().toString());
        assertEquals("Movie server: Backup", hub.vodServerButton.getText().toString());
        assertEquals("Movie quality: 1080p", hub.vodResButton.getText().toString());
        assertEquals("Audio: Soundtrack", hub.vodAudioButton.getText().toString());
    }
}
