/*
 * Routes a view click to one of several screens' actions, chosen by the action code given at
 * construction. The target object is cast to the screen type that code expects. Codes 0 to 4
 * handle account saving, movie favorites, search field focus, series trailers and series playback,
 * and any other code toggles a favorite from the home screen. A target of the wrong type for its
 * code fails with a ClassCastException on click.
 */
package app.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melvizo.tvapp.AccountActivity;
import com.melvizo.tvapp.MovieDetails;
import com.melvizo.tvapp.SearchActivity;
import com.melvizo.tvapp.SerieDetails;
import com.melvizo.tvapp.TrailerActivity;
import com.melvizo.tvapp.Tv_Home;
import com.melvizo.tvapp.VodPlayer2;

import java.util.ArrayList;

public final class ClickHandler implements View.OnClickListener {
    /**
     * Must match the target's type: 0 AccountActivity, 1 MovieDetails, 2 SearchActivity, 3
     * SerieDetails, 4 SeriesResumeTask, and anything else Tv_Home.
     */
    public final int action;
    public final Object target;

    public ClickHandler(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                AccountActivity accountActivity = (AccountActivity) this.target;
                // Clears any previous error before validating again.
                accountActivity.errorText.setText("");
                String phone = accountActivity.phoneText.getText().toString();
                String email = accountActivity.emailEdit.getText().toString();
                String oldPass = accountActivity.oldPassEdit.getText().toString();
                String newPass = accountActivity.newPassEdit.getText().toString();
                String confirmPass = accountActivity.confirmPassEdit.getText().toString();
                // When all three password fields are filled, the save goes ahead only if new and
                // confirm match exactly.
                if (!oldPass.equals("") && !newPass.equals("") && !confirmPass.equals("")) {
                    if (!newPass.equals(confirmPass)) {
                        accountActivity.confirmPassEdit.setError("Password is not match ");
                        return;
                    }
                } else if (!oldPass.equals("") || !newPass.equals("") || !confirmPass.equals("")) {
                    // Partly filled password fields block the save. New filled with confirm empty
                    // flags confirm as empty, and confirm filled with new empty flags new. Only
                    // old filled flags both new and confirm, and old empty with new and confirm
                    // filled flags old as not matching.
                    String emptyMessage = "Password is empty";
                    if (newPass.equals("") || !confirmPass.equals("")) {
                        if (newPass.equals("") && !confirmPass.equals("")) {
                            accountActivity.newPassEdit.setError(emptyMessage);
                            return;
                        }
                        if (oldPass.equals("") || !newPass.equals("") || !confirmPass.equals("")) {
                            if (oldPass.equals("") || newPass.equals("") || !confirmPass.equals("")) {
                                if (!oldPass.equals("") && newPass.equals("") && !confirmPass.equals("")) {
                                    accountActivity.confirmPassEdit.setError("Password is not match ");
                                    return;
                                }
                                if (oldPass.equals("") && !newPass.equals("") && !confirmPass.equals("")) {
                                    accountActivity.oldPassEdit.setError("Password is not match ");
                                    return;
                                }
                                return;
                            }
                            accountActivity.newPassEdit.setError(emptyMessage);
                            return;
                        }
                        accountActivity.newPassEdit.setError("Password is empty");
                    }
                    accountActivity.confirmPassEdit.setError(emptyMessage);
                    return;
                }
                // Reached with all three password fields empty, or all filled and matching; phone
                // and email are sent as typed.
                ArrayList list = new ArrayList<>();
                new AccountSaveTask(accountActivity, phone, email, oldPass, newPass, confirmPass, list).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return;
            }
            case 1: {
                MovieDetails movieDetails = (MovieDetails) this.target;
                // When isFavorite is true the request is "rem", otherwise "add".
                String favoriteAction = movieDetails.isFavorite.booleanValue() ? "rem" : "add";
                new FavoriteToggleTask(movieDetails, favoriteAction).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return;
            }
            case 2: {
                SearchActivity searchActivity = (SearchActivity) this.target;
                // The field is made focusable first, since requestFocus does nothing on a view
                // that can't take focus.
                searchActivity.searchField.setFocusable(true);
                searchActivity.searchField.setFocusableInTouchMode(true);
                searchActivity.searchField.requestFocus();
                searchActivity.getApplicationContext();
                ((InputMethodManager) searchActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchActivity.searchField, InputMethodManager.SHOW_IMPLICIT);
                return;
            }
            case 3: {
                SerieDetails serieDetails = (SerieDetails) this.target;
                Intent intent = new Intent(serieDetails, TrailerActivity.class);
                // Passes the series' youtubeId under the movie_youtubeid key.
                intent.putExtra("movie_youtubeid", serieDetails.youtubeId);
                serieDetails.startActivity(intent);
                return;
            }
            case 4: {
                // Here the target is a SeriesResumeTask, and the screen used is its series field.
                SerieDetails series = ((SeriesResumeTask) this.target).series;
                String code = series.unusedText1;
                // Falls back to "na" when the serie_name extra is missing; getExtras itself must
                // not be null.
                String serieName = series.getIntent().getExtras().getString("serie_name", "na");
                String season = series.unusedText2;
                String episode = series.unusedText3;
                String episodeId = series.unusedText4;
                String lastPosId = series.unusedText5;
                // With the external player enabled, PlaySeriesTask gets one-slot holders that
                // start as empty strings, plus the episode id and the series name.
                if (series.extPlayerEnabled) {
                    String[] urlHolder = new String[]{""};
                    String[] lastPosHolder = new String[]{""};
                    String[] packageHolder = new String[]{""};
                    new PlaySeriesTask(series, episodeId, packageHolder, urlHolder, lastPosHolder, serieName).execute();
                    return;
                }
                // Otherwise VodPlayer2 opens with the series code, the SERVER extra passed through
                // from this screen's intent, and the season, episode and position ids.
                Intent intent = new Intent(series.getApplicationContext(), VodPlayer2.class);
                intent.putExtra("TYPE", "serie");
                intent.putExtra("CODE", code);
                intent.putExtra("SERVER", series.getIntent().getStringExtra("SERVER"));
                intent.putExtra("SEASON", season);
                intent.putExtra("EPISODE", episode);
                intent.putExtra("EPISODE_ID", episodeId);
                intent.putExtra("LASTPOS_ID", lastPosId);
                series.startActivity(intent);
                return;
            }
            default: {
                Tv_Home home = (Tv_Home) this.target;
                // pendingFlag true sends "rem" and false sends "add"; home is also passed as the
                // executor argument.
                String favoriteAction = home.pendingFlag.booleanValue() ? "rem" : "add";
                new FavoriteToggleTask3(home, favoriteAction).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, home);
                return;
            }
        }
    }
}
