package com.melvizo.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.uflix.app.R;
import org.junit.Test;

public class StartPathTest extends AppTestBase {

    @Test
    public void introFindsServerAndOpensLogin() throws Exception {
        launch(IntroActivity.class, new Intent());
        Intent next = awaitStarted(15_000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.base(), prefs().getString("basedomain", ""));
    }

    @Test
    public void loginWithRightPasswordOpensHome() throws Exception {
        signedIn(null, "tablet");
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        View form = main.findViewById(R.id.loginLayout);
        idleUntil(() -> form.getVisibility() == View.VISIBLE, 15_000);
        ((EditText) main.findViewById(R.id.editUser)).setText("demo");
        ((EditText) main.findViewById(R.id.editPass)).setText("demo123");
        main.findViewById(R.id.btnLogin).performClick();
        Intent next = awaitStarted(15_000);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(prefs().getString("Session", "").length() >= 3);
    }

    @Test
    public void loginWithWrongPasswordShowsServerMessage() throws Exception {
        signedIn(null, "tablet");
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        View form = main.findViewById(R.id.loginLayout);
        idleUntil(() -> form.getVisibility() == View.VISIBLE, 15_000);
        ((EditText) main.findViewById(R.id.editUser)).setText("demo");
        ((EditText) main.findViewById(R.id.editPass)).setText("wrong");
        main.findViewById(R.id.btnLogin).performClick();
        TextView err = main.findViewById(R.id.txtErr);
        idleUntil(() -> err.getVisibility() == View.VISIBLE, 15_000);
        assertEquals("Wrong username or password", err.getText().toString());
        assertEquals("", prefs().getString("Session", ""));
    }
}
