/*
 * Fetches the signed-in user's package summary in the background and shows it on the home screen.
 * The text passes through the shared one-slot holder into the static HomeActivity.packageSummary.
 * From there it goes into a status view on tablets, or into the navigation drawer header on other
 * screen types.
 */
package app.task;

import android.os.AsyncTask;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.melvizo.tvapp.HomeActivity;
import com.uflix.app.R;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class UserPackageLoader extends AsyncTask<Object, Void, Void> {
    public final HomeActivity activity;
    public final String[] result;
    public final TextView statusView;

    public UserPackageLoader(HomeActivity homeActivity, String[] result, TextView statusView) {
        this.activity = homeActivity;
        this.result = result;
        this.statusView = statusView;
    }

    @Override
    public final Void doInBackground(Object... params) {
        Document document;
        String url = this.activity.apiBaseUrl + "user/summary/?user_loggedsession=" + HomeActivity.sessionId;
        String xml = new XmlFetcher().fetch(url);
        try {
            document = XmlFetcher.parseXml(xml);
        } catch (DOMException unused) {
            document = null;
        }
        if (document != null) {
            NodeList packages = document.getElementsByTagName("packages");
            for (int i = 0; i < packages.getLength(); i++) {
                // With several packages elements, the last one's pack_recap_v3 wins.
                this.result[0] = XmlFetcher.getTagText((Element) packages.item(i), "pack_recap_v3");
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void voidR) {
        super.onPostExecute(voidR);
        // result[0] must hold text here. Each "|" becomes a space, so "Basic|Sports" shows as
        // "Basic Sports".
        HomeActivity.packageSummary = this.result[0].replace("|", " ");
        // Any screenType other than "tablet" takes the drawer path.
        if (HomeActivity.screenType.equals("tablet")) {
            this.statusView.setText(HomeActivity.packageSummary);
            return;
        }
        HomeActivity homeActivity = this.activity;
        NavigationView navigationView = (NavigationView) homeActivity.findViewById(R.id.nav_view);
        // The activity is also made the drawer's item-selection listener here.
        navigationView.setNavigationItemSelectedListener(homeActivity);
        View header = navigationView.getHeaderView(0);
        ((TextView) header.findViewById(R.id.accountText_phone_package)).setText(HomeActivity.packageSummary);
    }
}
