/*
 * Drives the package store screen. onCreate reads the saved session, device type and domain, binds
 * every view into a public field, and gives each button to PackagesClickListener or
 * PaymentClickListener with an index that picks its action. Those listeners and the app.task
 * loaders receive the activity and work through these public fields, so the fields act as state
 * shared between them. The static helpers build the buy request, turn payment text into a QR
 * bitmap and write it to app storage. The two nested tasks post a code, read one tag from the XML
 * reply and, on "ok", reload the balance.
 */
package com.melvizo.tvapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.uflix.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.task.BuyPackageTask;
import app.task.PackageListLoader;
import app.task.PackagesClickListener;
import app.task.PackagesLoadTask;
import app.task.PaymentClickListener;
import app.task.PointsBalanceTask;
import app.task.XmlFetcher;

/**
 * Packages hub: points balance, packages bought with points, packages paid by QR, coupon and
 * TrueMoney top-up, and the reseller contact. A menu picks one content panel; on phones the menu
 * and the content take turns, on tablets both stay visible.
 */
public class PackagesActivity extends AppCompatActivity {
    public static int pollIntervalMs = 5000;
    /**
     * Static so the static buyPackage can build its URL without an instance. loadPrefs overwrites
     * it on every onCreate, and it is empty when no session is saved.
     */
    public static String session = "";
    /**
     * Both URLs derive from the saved base domain in loadPrefs. A stored domain "host" gives
     * "host/api-m/" here, used for the listing, and "host/xml/" below, used for the buy request.
     */
    public String baseUrl;
    public String xmlBaseUrl;
    /**
     * onCreate tests only "tablet" and "phone". Any other stored value gets portrait orientation
     * (not tablet), keeps the content visible and hides the back button (not phone).
     */
    public String deviceType = "phone";
    public int points = 0;
    public String contactDetails = "";
    public TextView balanceText;
    public TextView contactText;
    public TextView errorText;
    public View menuPanel;
    public View contentPanel;
    public View panel1;
    public View panel2;
    public View panel3;
    public View panel4;
    public View panel5;
    public View panel6;
    public GridView packagesView;
    public GridView qrPackageGrid;
    public EditText couponInput;
    public EditText tmCodeInput;
    public View line;
    public View pind;
    public View pin_label;
    public View qrContainer;
    public View qrPanel;
    public View loadingView;
    public View countdownContainer;
    public ImageView qrImageView;
    public TextView countdownText;
    public Bitmap qrBitmap;
    public Timer timer = new Timer();
    /**
     * A single shared params instance. onCreate sets its end margin once, and the margin is in
     * pixels, not dp.
     */
    public final LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

    /**
     * Must run before anything reads session, deviceType or the URLs, which is why onCreate calls
     * it first. Missing keys fall back to an empty session, "phone" and a built-in default domain.
     */
    public final void loadPrefs() {
        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        session = prefs.getString("Session", "");
        deviceType = prefs.getString("screen", "phone");
        String basedomain = prefs.getString("basedomain", "tvservice.example");
        // The domain is joined as stored, so a saved value ending in a slash would give a double
        // slash, e.g. "host//api-m/".
        baseUrl = basedomain + "/api-m/";
        xmlBaseUrl = basedomain + "/xml/";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Prefs are loaded before super.onCreate, so deviceType is known before the layout is set
        // and the orientation is chosen.
        loadPrefs();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packages);
        if (deviceType.equals("tablet")) {
            getSupportActionBar().hide();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Requesting an orientation other than the current one can recreate the activity,
            // which runs onCreate again and restarts the three loads below.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        buttonParams.setMarginEnd(5);

        balanceText = (TextView) findViewById(R.id.txtBalance);
        contactText = (TextView) findViewById(R.id.txtContact);
        errorText = (TextView) findViewById(R.id.txtErr);
        menuPanel = findViewById(R.id.menuPanel);
        contentPanel = findViewById(R.id.contentPanel);
        panel1 = findViewById(R.id.panel1);
        panel2 = findViewById(R.id.panel2);
        panel3 = findViewById(R.id.panel3);
        panel4 = findViewById(R.id.panel4);
        panel5 = findViewById(R.id.panel5);
        panel6 = findViewById(R.id.panel6);
        packagesView = (GridView) findViewById(R.id.gridView);
        qrPackageGrid = (GridView) findViewById(R.id.gridViewQr);
        couponInput = (EditText) findViewById(R.id.editTextPayC);
        tmCodeInput = (EditText) findViewById(R.id.editTextTm);
        line = findViewById(R.id.line);
        pind = findViewById(R.id.pind);
        pin_label = findViewById(R.id.pin_label);
        qrContainer = findViewById(R.id.qrContainer);
        qrPanel = findViewById(R.id.qrPanel);
        loadingView = findViewById(R.id.loader);
        countdownContainer = findViewById(R.id.countdownContainer);
        qrImageView = (ImageView) findViewById(R.id.img_qr);
        countdownText = (TextView) findViewById(R.id.txtCountdown);

        // On phones the menu shows first and a choice swaps it for the content; on tablets both
        // stay side by side.
        if (deviceType.equals("phone")) {
            contentPanel.setVisibility(View.GONE);
        } else {
            findViewById(R.id.btnBack).setVisibility(View.GONE);
        }

        ((Button) findViewById(R.id.btnPackages)).setOnClickListener(new PackagesClickListener(this, 0));
        ((Button) findViewById(R.id.btnCoupon)).setOnClickListener(new PackagesClickListener(this, 1));
        ((Button) findViewById(R.id.btnPackagesQr)).setOnClickListener(new PackagesClickListener(this, 2));
        ((Button) findViewById(R.id.buttonC)).setOnClickListener(new PackagesClickListener(this, 3));
        ((Button) findViewById(R.id.btnSaveQr)).setOnClickListener(new PackagesClickListener(this, 4));
        ((Button) findViewById(R.id.btnContact)).setOnClickListener(new PaymentClickListener(this, 0));
        ((Button) findViewById(R.id.btnTm)).setOnClickListener(new PaymentClickListener(this, 1));
        ((Button) findViewById(R.id.btnBack)).setOnClickListener(new PaymentClickListener(this, 2));
        ((Button) findViewById(R.id.buttonTm)).setOnClickListener(new PaymentClickListener(this, 3));

        // The three loads start on the thread pool at once, so their completion order is not fixed.
        new PointsBalanceTask(this, new ArrayList()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        // PackagesLoadTask and PackageListLoader both fetch this one listing URL, each filling its
        // own fresh list.
        String xmlPackageurl = baseUrl + "user/packages/listing/?user_loggedsession=" + session;
        // log the endpoint only, without the session
        Log.e("xmlurl", xmlPackageurl.substring(0, xmlPackageurl.indexOf('?')));
        new PackagesLoadTask(this, xmlPackageurl, new ArrayList()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        new PackageListLoader(this, xmlPackageurl, new ArrayList<HashMap<String, String>>()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Copies the incoming configuration so that only the three fields set below differ from
        // the device's values.
        final Configuration override = new Configuration(newBase.getResources().getConfiguration());
        // This lookup works only because super.attachBaseContext has already installed the base
        // context it goes through. The prefs are read directly here because onCreate, and so
        // loadPrefs, has not run yet.
        final SharedPreferences sp = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        final Locale locale = new Locale(sp.getString("languagesaved", "th"));
        override.densityDpi = sp.getInt("screen_scale", 240);
        override.screenWidthDp = sp.getInt("screen_width", 1280);
        override.locale = locale;
        // applyOverrideConfiguration has to be called before the activity's resources are first
        // used, which is why it sits here and not in onCreate. With no saved values, the locale is
        // th, the density 240 dpi and the width 1280 dp.
        applyOverrideConfiguration(override);
    }

    /**
     * Buys the package with points. The confirm dialog has already been answered.
     */
    public static void buyPackage(PackagesActivity activity, String packageCode) {
        // Unlike the listing, this request goes to xmlBaseUrl and reads the static session, so
        // loadPrefs must have run on some instance first. A package code P1 makes the URL end with
        // "&package_code=P1".
        String url = activity.xmlBaseUrl + "new/buy/package/?user_loggedsession=" + session + "&package_code=" + packageCode;
        // The session token is left out of the log
        Log.e("xmlurl", activity.xmlBaseUrl + "new/buy/package/?package_code=" + packageCode);
        // The one-slot array is the result holder BuyPackageTask receives. As in onCreate, the
        // activity is passed both to the constructor and as the execute parameter.
        new BuyPackageTask(activity, url, new String[1]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
    }

    /**
     * Encodes the payment text into a black-on-white QR bitmap.
     */
    public static Bitmap encodeQrBitmap(String text) throws WriterException {
        // The matrix reports its own size, so the loops below use getWidth and getHeight rather
        // than assuming 512.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 512, 512);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // One int per pixel in row-major order: pixel (x, y) sits at y * width + x, so with width
        // 512 the point (3, 2) is index 1027.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals width because the array has no padding between rows.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Saves the bitmap into the app's pictures folder, e.g. ".../Pictures/qr_payment.png".
     */
    public static void saveImage(Context context, Bitmap bitmap, Bitmap.CompressFormat format) throws IOException {
        // The extension is the format name lower-cased with Locale.US, so it does not change with
        // the device locale; PNG gives qr_payment.png. Every save with the same format overwrites
        // that one file.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "qr_payment." + format.name().toLowerCase(Locale.US));
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Lossless formats such as PNG ignore the quality value of 100.
            bitmap.compress(format, 100, out);
        } finally {
            // Closed in finally so the stream is released even when compress throws.
            out.close();
        }
    }

    /**
     * Submits a coupon code. "ok" from the server credits the account; the balance is then
     * reloaded. Any other text is shown in errorText.
     */
    public static final class CouponSubmitTask extends AsyncTask {
        public final PackagesActivity activity;
        public final String url;
        /**
         * One-slot holder that doInBackground fills and onPostExecute reads. It stays null when
         * the reply has no udata element or fails to parse, which leads to the error branch.
         */
        public final String[] result;

        public CouponSubmitTask(PackagesActivity activity, String url, String[] result) {
            this.activity = activity;
            this.url = url;
            this.result = result;
        }

        @Override
        public final Object doInBackground(Object[] params) {
            // The fetch and the parse run on the background thread; onPostExecute only reads
            // result[0].
            String xml = new XmlFetcher().fetch(url);
            Document doc = null;
            try {
                // A DOMException here leaves doc null, so the loop is skipped and result[0] keeps
                // its earlier value.
                doc = XmlFetcher.parseXml(xml);
            } catch (DOMException e) {
            }
            if (doc != null) {
                NodeList nl = doc.getElementsByTagName("udata");
                // The last udata element wins.
                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    result[0] = XmlFetcher.getTagText(e, "result");
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Comparing from the literal side sends a null result to the else branch instead of
            // throwing.
            if ("ok".equals(result[0])) {
                activity.errorText.setVisibility(View.INVISIBLE);
                Toast.makeText(activity.getApplicationContext(), "Your Account has Been updated", Toast.LENGTH_LONG).show();
                // Each success starts a fresh balance task, passing the activity twice as in
                // onCreate.
                new PointsBalanceTask(activity, new ArrayList()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
            } else {
                // parseColor accepts the name "red" as well as hex strings.
                activity.errorText.setTextColor(Color.parseColor("red"));
                activity.errorText.setText(result[0]);
                activity.errorText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Submits a TrueMoney code. "ok" from the server credits the account; the balance is then
     * reloaded. Any other status is shown in red.
     */
    public static final class TrueMoneySubmitTask extends AsyncTask {
        public final PackagesActivity activity;
        public final String url;
        public final String[] result;
        public final String code;

        public TrueMoneySubmitTask(PackagesActivity activity, String url, String[] result, String code) {
            this.activity = activity;
            this.url = url;
            this.result = result;
            this.code = code;
        }

        @Override
        public final Object doInBackground(Object[] params) {
            String xml = new XmlFetcher().fetch(url);
            Document doc = null;
            try {
                doc = XmlFetcher.parseXml(xml);
            } catch (DOMException e) {
            }
            if (doc != null) {
                NodeList nl = doc.getElementsByTagName("udata");
                // The last udata element wins.
                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    // Reads the status tag, where the coupon task reads result.
                    result[0] = XmlFetcher.getTagText(e, "status");
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Made visible before either branch, unlike the coupon task, which hides it on
            // success. So success here shows as green text rather than a toast, e.g. "ok :  Your
            // Account has Been updated".
            activity.errorText.setVisibility(View.VISIBLE);
            if ("ok".equals(result[0])) {
                activity.errorText.setTextColor(Color.parseColor("#00CC33"));
                activity.errorText.setText(result[0] + " :  Your Account has Been updated");
                new PointsBalanceTask(activity, new ArrayList()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
            } else {
                activity.errorText.setTextColor(Color.parseColor("red"));
                // A null status prints as "Sorry! : null", because string concatenation renders
                // null as "null".
                activity.errorText.setText("Sorry! : " + result[0]);
            }
        }
    }
}
