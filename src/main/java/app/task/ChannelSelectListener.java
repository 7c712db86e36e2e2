package app.task;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.melvizo.tvapp.TvActivity;

import java.util.ArrayList;
import java.util.Random;

public final class ChannelSelectListener implements AdapterView.OnItemSelectedListener {
    public final TvActivity activity;
    public final ArrayList items;

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }

    public ChannelSelectListener(TvActivity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> adapterView, final View view, final int n, final long n2) {
        final TvActivity activity = this.activity;
        // nextInt(9900) + 99 gives a token from 99 to 9998. Each selection stores a new token, and
        // the delayed runnable captures the value current when it was posted.
        activity.selectionToken = new Random().nextInt(9900) + 99;
        final ArrayList list = this.items;
        final TvActivity activity2 = this.activity;
        new Handler().postDelayed((Runnable) new CategorySelectRunnable(this, activity2.selectionToken, list, n), 1000L);
    }
}
