/*
 * Times one HTTP GET on a background thread and turns the byte count into speed reports. FetchTask
 * is an inner class, so it reads url and listener from its enclosing tester and writes that
 * tester's state and result. onPreExecute, onProgressUpdate and onPostExecute run on the UI
 * thread, while doInBackground runs off it and hands reports over only through publishProgress and
 * its return value. Progress and final figures both come from the static speed helper, so they use
 * the same bytes-per-second formula.
 */
package speedtest;

import android.content.Context;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Measures the download speed of one url. The caller sets listener, url, state and result, then
 * runs {@code tester.new FetchTask().execute()}. The listener hears onStarted, then onProgress on
 * the UI thread while the file downloads (percent below 100), and once at the end onProgress with
 * percent exactly 100 and the average speed, then onStopped. A failed download ends the same way,
 * with the speed of what arrived.
 */
public class SpeedTester {

    public interface ProgressListener {
        void onProgress(SpeedResult result);

        default void onStarted() {
        }

        default void onStopped() {
        }
    }

    public final Context context;
    public ProgressListener listener;
    public String url;
    /** 0 before the run, 1 while downloading, 2 when done. */
    public int state;
    public SpeedResult result;

    public SpeedTester(Context context) {
        this.context = context;
    }

    public class FetchTask extends AsyncTask<Void, SpeedResult, Double> {

        @Override
        public void onPreExecute() {
            state = 1;
            listener.onStarted();
        }

        @Override
        public Double doInBackground(Void... params) {
            // Milliseconds come from nanoTime, which only moves forward, so a change of wall-clock
            // time cannot make an elapsed time negative.
            long start = System.nanoTime() / 1000000L;
            long bytes = 0;
            long lastReport = start;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("GET");
                // The length is -1 when the server sends no Content-Length, and then every
                // progress report carries percent 0.
                long length = connection.getContentLength();
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    bytes += read;
                    long now = System.nanoTime() / 1000000L;
                    // Reports at most once per 100 ms, so a fast link that fills many buffers in a
                    // row does not flood the UI thread with updates.
                    if (now - lastReport >= 100) {
                        lastReport = now;
                        SpeedResult progress = new SpeedResult(0);
                        // The percent is capped at 99 so that only onPostExecute ever reports 100;
                        // for example, 5000 of 10000 bytes gives 50.
                        progress.percent = length > 0 ? Math.min(99f, bytes * 100f / length) : 0f;
                        progress.speed = speed(bytes, now - start);
                        publishProgress(progress);
                    }
                }
                in.close();
                connection.disconnect();
            } catch (Exception e) {
                // the run still ends with a 100 % report, carrying the speed of what arrived
            }
            // The elapsed time runs to the moment the loop ended or the exception was caught, so a
            // failed run averages over the time actually spent.
            return speed(bytes, System.nanoTime() / 1000000L - start);
        }

        @Override
        public void onProgressUpdate(SpeedResult... values) {
            // result always holds the latest report, so a caller can read it without being the
            // listener.
            result = values[0];
            listener.onProgress(result);
        }

        @Override
        public void onPostExecute(Double speed) {
            // state becomes 2 before the final report, so a listener that checks state inside
            // onProgress already sees the run as done.
            state = 2;
            result = new SpeedResult(100);
            result.speed = speed;
            listener.onProgress(result);
            listener.onStopped();
        }
    }

    /**
     * Example: 250000 bytes in 500 ms gives 500000.0 bytes per second; millis is floored at 1, so
     * a download that ends within the same millisecond divides by 1 and not by zero.
     */
    static Double speed(long bytes, long millis) {
        return bytes * 1000.0 / Math.max(1L, millis);
    }
}
