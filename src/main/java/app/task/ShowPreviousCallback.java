package app.task;

import android.graphics.drawable.Drawable;

import com.melvizo.tvapp.HomeActivity;

import callback.LoadCallback;

public final class ShowPreviousCallback implements LoadCallback<Drawable> {
    public final HomeActivity activity;

    public ShowPreviousCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError() {

    }

    @Override
    public final void onSuccess(Drawable drawable) {
        activity.flipper.showPrevious();
    }
}
