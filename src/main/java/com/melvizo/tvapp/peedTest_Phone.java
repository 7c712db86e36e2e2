/*
 * Runs a server-list-then-speed-test flow on the phone_speed_test layout. A start click fetches
 * and parses the XML server list on a worker thread, and the UI-thread completion reveals both
 * progress bars and starts a SpeedTester on the first server, using a SpeedTestProgressListener
 * built around this activity. Fields hold the looked-up views, the per-run server list and the
 * testComplete flag, which makes back show a wait toast while a test runs. formatSpeed renders
 * byte rates in 1024-based units, and showBestServerDialog asks the user to confirm switching to a
 * given server.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import common.XmlFieldMapper;

import com.uflix.app.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.task.XmlFetcher;
import app.task.DialogClickListener;
import app.task.FinishOnClickListener;
import app.task.FocusColorListener;
import app.task.FocusBackgroundListener2;
import app.task.SpeedTestProgressListener;

import speedtest.SpeedResult;
import speedtest.SpeedTester;

public class peedTest_Phone extends Activity {

    public ProgressBar status1Bar;
    public ProgressBar status2Bar;
    public TextView speedView1;
    public TextView speedView2;
    public TextView serverName1View;
    public TextView serverName2View;
    public String domain = "";
    /**
     * Built in onCreate from the saved domain plus "/api-m/"; the request path for the server list
     * is appended to it.
     */
    public String apiBaseUrl;

    /**
     * Reset to 0 on each start click; nothing in this class increments it.
     */
    public int serverCount = 0;
    public int currentIndex = 0;
    public Double speed1;
    public Double speed2;
    /**
     * Starts true so back finishes the activity until a test begins; onPostExecute sets it false
     * just before the tester runs.
     */
    public Boolean testComplete = true;
    /**
     * Cleared at each click, filled by the background task, and read in onPostExecute on the UI
     * thread once that task has finished.
     */
    public final ArrayList<HashMap<String, String>> serverList = new ArrayList<HashMap<String, String>>();

    /**
     * Divides by 1024 per step and picks the largest unit strictly above 1, with two decimals:
     * 5,000 gives kb 4.88 and mb below 1, so "4.88 kb/s". A value of 1024 or less, such as 500,
     * returns the bare "500.00" with no unit.
     */
    public static String formatSpeed(double n) {

        double kb = n / 1024.0;
        double mb = kb / 1024.0;
        double gb = mb / 1024.0;
        double tb = gb / 1024.0;
        NumberFormat format = new DecimalFormat("0.00");

        if (tb > 1) {
            return format.format(tb).concat(" tb/s");
        }
        if (gb > 1) {
            return format.format(gb).concat(" gb/s");
        }
        if (mb > 1) {
            return format.format(mb).concat(" mb/s");
        }
        if (kb > 1) {
            return format.format(kb).concat(" kb/s");
        }
        return format.format(n);
    }

    /**
     * Static, so it is shared across instances of this class and replaced from preferences on each
     * onCreate before any request uses it.
     */
    public static String sessionToken = "";
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        String langSaved = prefs.getString("languagesaved", "th");
        sessionToken = prefs.getString("Session", "");
        domain = prefs.getString("basedomain", "mediahost.example");

        apiBaseUrl = XmlFieldMapper.concat(new StringBuilder(), domain, "/api-m/");
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which search the inflated
        // views.
        setContentView(R.layout.phone_speed_test);

        status1Bar = (ProgressBar) findViewById(R.id.lnStatus1);
        serverName1View = (TextView) findViewById(R.id.txtServer1);
        status2Bar = (ProgressBar) findViewById(R.id.lnStatus2);
        serverName2View = (TextView) findViewById(R.id.txtServer2);
        speedView1 = (TextView) findViewById(R.id.txttime);
        speedView2 = (TextView) findViewById(R.id.txttime2);
        // The start button is kept only in a local; it gets no focus listener and no initial focus
        // here.
        Button startButton = (Button) findViewById(R.id.btnStartTest);
    }

    public void btnStartTestClick(View view) {
        // each run tests the servers of its own reply from the first one
        serverList.clear();
        serverCount = 0;
        currentIndex = 0;
        // The server list is fetched off the UI thread on the thread-pool executor; the activity
        // argument is not read by doInBackground.
        new AsyncTask() {
            @Override
            public final Object doInBackground(Object[] objects) {
                XmlFetcher fetcher = new XmlFetcher();
                String url = apiBaseUrl + "settings/speedtest.php?user_loggedsession=" + sessionToken;
                String xml = fetcher.fetch(url);
                Document doc = null;
                try {
                    // A DOMException here is swallowed and leaves doc null, so the list stays
                    // empty and no test starts.
                    doc = XmlFetcher.parseXml(xml);
                } catch (DOMException e) {
                }
                if (doc != null) {


                    // Each server element becomes a map keyed public_name, server_id and url, in
                    // document order, so the first element is the one tested.
                    NodeList nl = doc.getElementsByTagName("server");

                    for (int i = 0; i < nl.getLength(); i++) {
                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();
                        Element e = (Element) nl.item(i);
                        String server_url = XmlFetcher.getTagText(e, "server_url");
                        String server_name = XmlFetcher.getTagText(e, "server_name");
                        String server_id = XmlFetcher.getTagText(e, "server_id");

                        map.put("public_name", server_name);
                        map.put("server_id", server_id);
                        map.put("url", server_url);
                        serverList.add(map);
                    }

                }
                return null;
            }

            @Override
            public final void onPostExecute(Object o) {
                super.onPostExecute(o);
                // An empty list (failed fetch, failed parse or no server elements) returns early
                // with testComplete unchanged.
                if (serverList.isEmpty()) {
                    return;
                }
                status1Bar.setVisibility(View.VISIBLE);
                status2Bar.setVisibility(View.VISIBLE);

                for (int i = 0; i < serverList.size(); i++) {
                }

                // Only the first server's url is tested, and the tester is configured inline here.
                String testURL = serverList.get(0).get("url");
                Long tsLong = System.currentTimeMillis();
                // Cleared before the tester starts so back is held off during the run; the log
                // line records the flag's value, "false", at error level.
                testComplete = false;
                Log.e("TesstRun", testComplete.toString());
                SpeedTester tester = new SpeedTester(peedTest_Phone.this);
                // The listener gets this activity, so progress callbacks are tied to this screen's
                // instance.
                tester.listener = new SpeedTestProgressListener(peedTest_Phone.this);
                tester.url = testURL;
                tester.state = 0;
                tester.result = new SpeedResult(0);
                // FetchTask is an inner class of SpeedTester, so it is created through this
                // configured tester.
                tester.new FetchTask().execute();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

    }

    /**
     * Static and handed the activity explicitly; it builds a two-button confirmation naming
     * serverName.
     */
    public static void showBestServerDialog(peedTest_Phone context, final String serverURL, String serverName) {

        String bestServer = serverName;
        String bestNowMsg = "Do you really want to change to this server?";
        String bestNowMsg1 = "<font color='#ffffff'><b>Server " + bestServer + " is Best Now!</b><br><br>" + bestNowMsg + "</font>";

        // The String conversion keeps only the text, so the message loses the font and bold
        // styling, while the button labels below stay Spanned.
        bestNowMsg = Html.fromHtml(bestNowMsg1).toString();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(bestNowMsg);
        // Here the listener codes are 1 and 2, and the focus listeners below take 3.
        builder.setNegativeButton(Html.fromHtml("<font color='#ffffff'>"+context.getResources().getString(R.string.generic_no)+"</font>"), new FinishOnClickListener(context, 1));
        builder.setPositiveButton(Html.fromHtml("<font color='#ffffff'>"+context.getResources().getString(R.string.generic_ok)+"</font>"), new DialogClickListener(context, serverURL, 2));
        final AlertDialog dialog = builder.create();
        // The dialog must be shown before getButton, since its buttons exist only after show().
        dialog.show();
        // btnYes holds the negative button and btnNo the positive one, whatever the names suggest.
        Button btnYes =  dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button btnNo  =  dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        btnYes.setBackgroundColor(Color.parseColor("#333333"));
        btnYes.setFocusable(true);
        btnNo.setBackgroundColor(Color.parseColor("#333333"));
        btnNo.setFocusable(true);

        btnYes.setOnFocusChangeListener(new FocusBackgroundListener2(btnYes,3));
        btnNo.setOnFocusChangeListener(new FocusColorListener(btnNo,3));

    }

    @Override
    public final void onBackPressed() {
        // While a test runs, back only shows a long toast; finish() happens only once testComplete
        // is true.
        if (testComplete == false) {
            Context context = getApplicationContext();
            CharSequence text = "Please Wait while the speedtest is completed...";
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        } else {
            finish();
        }
    }


}
