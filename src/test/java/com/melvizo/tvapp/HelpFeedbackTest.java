/*
 * Checks the help and feedback screens: help, opened from the phone settings menu, shows the
 * reseller contact the server gives for the user, and feedback sends the typed email and text,
 * then closes with a thank-you toast.
 */
package com.melvizo.tvapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;
import com.uflix.app.R;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HelpFeedbackTest extends AppTestBase {

    @Test
    public void helpShowsResellerContact() throws Exception {
        signedIn("tvonly", "phone");
        launch(OtherSetting_Phone.class, new Intent()).get().findViewById(R.id.btnHelp).performClick();
        Intent next = awaitStarted(5_000);
        assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
        HelpActivity a = launch(HelpActivity.class, next).get();
        idleUntil(() -> a.resellerContact.getText().length() > 0, 15_000);
        assertEquals("Your reseller: Line @tv-shop", a.resellerContact.getText().toString());
    }

    @Test
    public void feedbackReachesServer() throws Exception {
        signedIn("demo", "phone");
        // The static is set before launch because the screen reads it on create; the bar in it
        // becomes a line break in the shown text.
        HomeActivity.infoMessage = "Welcome to Demo|Support: Line @demo-help"; // as the login screen stores it
        FeedbackActivity a = launch(FeedbackActivity.class, new Intent()).get();
        assertEquals("Welcome to Demo\nSupport: Line @demo-help", a.infoText.getText().toString());
        ((TextView) a.findViewById(R.id.editText4)).setText("demo@iptv.test");
        ((TextView) a.findViewById(R.id.edit_texto)).setText("Great app");
        a.feedbackButton.performClick();
        idleUntil(a::isFinishing, 15_000);
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        // The server keeps one entry for each feedback it received, and exactly one is expected.
        assertEquals(List.of("demo@iptv.test|nyet"), server.feedback());
    }
}
