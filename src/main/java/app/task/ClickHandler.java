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

/**
 * One listener for several screens. action picks the branch and fixes the type target must have; a
 * mismatched target throws ClassCastException.
 */
public final class ClickHandler implements View.OnClickListener {
    public final int action;
    public final Object target;

    public ClickHandler(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                AccountActivity accountActivity = (AccountActivity) this.target;
                // Clears the previous error before validating again.
                accountActivity.errorText.setText("");
                String phone = accountActivity.phoneText.getText().toString();
                String email = accountActivity.emailEdit.getText().toString();
                String oldPass = accountActivity.oldPassEdit.getText().toString();
                String newPass = accountActivity.newPassEdit.getText().toString();
                String confirmPass = accountActivity.confirmPassEdit.getText().toString();
                // All three password fields filled: new must equal confirm before saving.
                if (!oldPass.equals("") && !newPass.equals("") && !confirmPass.equals("")) {
                    if (!newPass.equals(confirmPass)) {
                        accountActivity.confirmPassEdit.setError("Password is not match ");
                        return;
                    }
                } else if (!oldPass.equals("") || !newPass.equals("") || !confirmPass.equals("")) {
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
                // Reached when all password fields are empty or all are filled and matching. Empty
                // fields are passed through unchanged.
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
                String sessionId = SerieDetails.sessionId;
                // Opens the trailer web view with the series' youtubeId.
                Intent intent = new Intent(serieDetails, TrailerActivity.class);
                intent.putExtra("movie_youtubeid", serieDetails.youtubeId);
                serieDetails.startActivity(intent);
                return;
            }
            case 4: {
                // Here target is a SeriesResumeTask, not the details screen.
                SerieDetails serieDetails2 = ((SeriesResumeTask) this.target).series;
                String code = serieDetails2.unusedText1;
                // The details intent must carry extras. Without serie_name the name is "na".
                String serieName = serieDetails2.getIntent().getExtras().getString("serie_name", "na");
                String season = serieDetails2.unusedText2;
                String episode = serieDetails2.unusedText3;
                String episodeId = serieDetails2.unusedText4;
                String lastPosId = serieDetails2.unusedText5;
                // With the external player, PlaySeriesTask runs with three one-slot holders
                // starting as "". Otherwise VodPlayer2 starts with the episode extras below.
                if (serieDetails2.extPlayerEnabled) {
                    String[] strArr = new String[]{""};
                    String[] strArr2 = new String[]{""};
                    String[] strArr3 = new String[]{""};
                    new PlaySeriesTask(serieDetails2, episodeId, strArr3, strArr, strArr2, serieName).execute();
                    return;
                }
                Intent intent = new Intent(serieDetails2.getApplicationContext(), VodPlayer2.class);
                intent.putExtra("TYPE", "serie");
                intent.putExtra("CODE", code);
                // SERVER is passed on unchanged from the details screen's own intent.
                intent.putExtra("SERVER", serieDetails2.getIntent().getStringExtra("SERVER"));
                intent.putExtra("SEASON", season);
                intent.putExtra("EPISODE", episode);
                intent.putExtra("EPISODE_ID", episodeId);
                intent.putExtra("LASTPOS_ID", lastPosId);
                serieDetails2.startActivity(intent);
                return;
            }
            // Every action other than 0 to 4 is treated as a Tv_Home favorite toggle, with target
            // required to be a Tv_Home.
            default: {
                Tv_Home tv_Home = (Tv_Home) this.target;
                String favoriteAction = tv_Home.pendingFlag.booleanValue() ? "rem" : "add";
                new FavoriteToggleTask3(tv_Home, favoriteAction).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tv_Home);
                return;
            }
        }
    }
}
