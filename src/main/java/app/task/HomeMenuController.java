/*
 * Wires the home screen's menu controls and loads the user's session summary. setupViews reads
 * settings from shared preferences, derives apiBase from the stored base domain, looks up the menu
 * views and gives each one focus and click listeners that hold this controller and a mode number.
 * loadSessionInfo must run after setupViews, because its background request uses apiBase and the
 * static sessionToken that setupViews sets. It fetches the user summary off the UI thread, keeps
 * the last pack_recap_v3 text and the session statuses, then shows the recap and sends the user to
 * MainActivity when the status is "nosession".
 */
package app.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.MainActivity;
import com.uflix.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class HomeMenuController {
    public final Activity activity;
    public Button btnVod;
    public Button btnSeries;
    public Button btnRerun;
    public Button btnXxx;
    public Button btnTv;
    public Button btnSearch;
    public Button btnSport;
    public Button btnPackage;
    public Button btnAccount;
    public ImageView mainLogo;
    public Button btnHome;
    public ImageView accountIcon;
    /**
     * Set from the first session status in loadSessionInfo's onPostExecute; stays "" until that
     * runs.
     */
    public String sessionStatus = "";
    public static String sessionToken = "";
    public String apiBase;
    public static String lastResponse = "";
    /**
     * Replaced from the "screen" preference; only the value "tablet" changes behaviour, in
     * loadSessionInfo.
     */
    public String screenType = "phone";
    public String baseDomain = "";

    public HomeMenuController(Activity activity) {
        this.activity = activity;
    }

    public final void setupViews() {
        Activity activity = this.activity;
        // All settings come from the "ihdfiveUserInfo" preferences file in private mode. The
        // session token goes into a static field, so every reader of sessionToken sees the value
        // loaded last.
        SharedPreferences preferences = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        preferences.getString("languagesaved", "th");
        sessionToken = preferences.getString("Session", "");
        preferences.getBoolean("private_enabled", false);
        preferences.getBoolean("classichome", false);
        preferences.getBoolean("extplayer", false);
        this.screenType = preferences.getString("screen", "phone");
        this.baseDomain = preferences.getString("basedomain", "tvportal.example");
        // For example, the default base domain "tvportal.example" gives "tvportal.example/api-m/",
        // to which request paths such as "user/summary/" are appended.
        this.apiBase = this.baseDomain + "/api-m/";
        this.btnVod = activity.findViewById(R.id.btnMenuVod);
        this.btnSeries = activity.findViewById(R.id.btnMenuSeries);
        this.btnRerun = activity.findViewById(R.id.btnMenuRerun);
        this.btnXxx = activity.findViewById(R.id.btnMenuXxx);
        this.btnTv = activity.findViewById(R.id.btnMenuTv);
        this.btnSearch = activity.findViewById(R.id.btnMenuSearch);
        this.accountIcon = activity.findViewById(R.id.accountIcon);
        this.btnSport = activity.findViewById(R.id.btnMenuSport);
        this.mainLogo = activity.findViewById(R.id.mainLogo);
        this.btnHome = activity.findViewById(R.id.btnMenuHome);
        LinearLayout settingsLayout = activity.findViewById(R.id.linearLayout_setting);
        Button settingsButton = activity.findViewById(R.id.btnMenuSetting);
        this.btnPackage = activity.findViewById(R.id.btnMenuPackage);
        this.btnAccount = activity.findViewById(R.id.btnMenuAccount);
        // Focus and click modes are chosen separately per view, so one view can have different
        // numbers, as here: focus mode 0, click mode 5.
        this.btnHome.setOnFocusChangeListener(new MenuFocusListener(this, 0));
        this.btnHome.setOnClickListener(new NavClickListener(this, 5));
        this.mainLogo.setOnClickListener(new NavClickListener(this, 6));
        this.btnVod.setOnFocusChangeListener(new MenuFocusListener(this, 6));
        this.btnVod.setOnClickListener(new NavClickListener(this, 7));
        this.btnSeries.setOnFocusChangeListener(new MenuFocusListener(this, 7));
        this.btnSeries.setOnClickListener(new NavClickListener(this, 8));
        this.btnRerun.setOnFocusChangeListener(new MenuFocusListener(this, 8));
        this.btnRerun.setOnClickListener(new NavClickListener(this, 9));
        this.btnXxx.setOnFocusChangeListener(new MenuFocusListener(this, 9));
        this.btnXxx.setOnClickListener(new NavClickListener(this, 0));
        this.btnTv.setOnFocusChangeListener(new MenuFocusListener(this, 1));
        this.btnTv.setOnClickListener(new NavClickListener(this, 1));
        this.btnSearch.setOnFocusChangeListener(new MenuFocusListener(this, 2));
        this.btnSearch.setOnClickListener(new NavClickListener(this, 2));
        this.btnSport.setOnFocusChangeListener(new MenuFocusListener(this, 3));
        this.btnSport.setOnClickListener(new NavClickListener(this, 3));
        this.accountIcon.setOnFocusChangeListener(new MenuFocusListener(this, 4));
        this.accountIcon.setOnClickListener(new NavClickListener(this, 4));
        // The settings button shares click mode 4 with the account icon and gets no focus
        // listener.
        settingsButton.setOnClickListener(new NavClickListener(this, 4));
        this.btnPackage.setOnFocusChangeListener(new MenuFocusListener(this, 5));
        // The package and account buttons use NavigationClickListener (modes 0 and 1) rather than
        // NavClickListener, and both use focus mode 5.
        this.btnPackage.setOnClickListener(new NavigationClickListener(this, 0));
        this.btnAccount.setOnFocusChangeListener(new MenuFocusListener(this, 5));
        this.btnAccount.setOnClickListener(new NavigationClickListener(this, 1));
    }

    public final void loadSessionInfo() {
        Activity activity = this.activity;
        TextView sessionStatusView = activity.findViewById(R.id.textView2);
        TextView packInfo = activity.findViewById(R.id.textView3);
        // The user name and IP line is only filled on tablets; on phones textView2 keeps its
        // layout text.
        if (this.screenType.equals("tablet")) {
            sessionStatusView.setText("User: " + HomeActivity.userName + " IP: " + HomeActivity.userIp);
        }

        // A one-element array lets the anonymous task write a result from the background thread
        // that onPostExecute later reads. It starts as "" so the replace call later has a string
        // when no package arrives.
        final String[] recapHolder = {""};
        // Filled in doInBackground and read in onPostExecute; AsyncTask runs these in order, so
        // the list is complete before it is read.
        ArrayList<HashMap<String, String>> sessionList = new ArrayList();
        // The thread-pool executor lets this request run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        new AsyncTask<HomeMenuController, String, String>() {

            @Override
            protected String doInBackground(final HomeMenuController... params) {
                String xmlString = new XmlFetcher().fetch(apiBase + "user/summary/?user_loggedsession=" + sessionToken);
                Log.e("XML", xmlString);
                Document doc = null;
                try {
                    doc = XmlFetcher.parseXml(xmlString);
                    NodeList nl = doc.getElementsByTagName("packages");
                    Log.d("nl", String.valueOf(nl.getLength()));
                    // A reply that parses but has no packages element is treated like a failed
                    // fetch.
                    if (nl.getLength() <= 0) {
                        xmlString = "";
                    }
                } catch (Exception e) {
                    Log.e("parse error", e.toString());
                    xmlString = "";
                }

                if (Objects.equals(xmlString, "")) {
                    // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so
                    // the recap, the status and the login redirect are all skipped. doInBackground
                    // itself keeps running to its end.
                    cancel(true);
                }

                // doc can still be set when the reply only lacked packages, so session statuses
                // may be read even after cancel.
                if (doc != null) {
                    // --- Get packages info ---
                    NodeList pkgList = doc.getElementsByTagName("packages");
                    for (int i = 0; i < pkgList.getLength(); i++) {
                        Element pkgElement = (Element) pkgList.item(i);
                        String recap = XmlFetcher.getTagText(pkgElement, "pack_recap_v3");
                        // Each package overwrites the slot, so only the last package's recap is
                        // shown.
                        recapHolder[0] = recap;
                    }

                    // --- Get session status ---
                    NodeList sessionNodes = doc.getElementsByTagName("session");
                    for (int i = 0; i < sessionNodes.getLength(); i++) {
                        Element sessionElement = (Element) sessionNodes.item(i);
                        HashMap<String, String> sessionMap = new HashMap();
                        sessionMap.put("status", XmlFetcher.getTagText(sessionElement, "status"));
                        sessionList.add(sessionMap);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Pipe separators become spaces, for example "Gold|30 days" turns into "Gold 30
                // days".
                String finalRecap = recapHolder[0].replace("|", " ");
                // Stored in a static field on HomeActivity as well as shown, so other code can
                // read the summary.
                HomeActivity.packageSummary = finalRecap;
                packInfo.setText(finalRecap);
                // Only the first <session> element's status is used; with none the status is "".
                String statusResult = sessionList.isEmpty() ? "" : sessionList.get(0).get("status");
                sessionStatus = statusResult;
                System.out.println("TesssssssssssssssssssT=" + sessionStatus);
                // On "nosession" the login screen is started over the current activity, which is
                // not finished here.
                if (sessionStatus.equals("nosession")) {
                    Toast.makeText(HomeActivity.instance, "Session Fail ,Please Login Again", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(HomeActivity.instance, MainActivity.class);
                    HomeActivity.instance.startActivity(intent);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }
}
