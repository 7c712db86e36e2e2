/*
 * Gives the tasks one way to get XML from the server and read it. fetch returns the body text, or
 * "" on any failure; parseXml turns that into a DOM, or null; getTagText pulls a child tag's text,
 * or "". Because each step maps failure to ""/null, callers only check for a null document.
 */
package app.task;

import android.os.Looper;

import java.io.StringReader;
import java.util.concurrent.FutureTask;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The app's HTTP/XML helper: plain GET of a URL, DOM parse, and the text of a child tag. */
public final class XmlFetcher {

    /**
     * Each XmlFetcher builds its own client, and the tasks create a new fetcher for every request.
     */
    private final OkHttpClient client;

    public XmlFetcher() {
        client = new OkHttpClient.Builder().addInterceptor(new RetryInterceptor(this)).build();
    }

    /** GETs the URL and returns the body for any status; "" on any failure. */
    public String fetch(String url) {
        // Network on the main thread is refused by Android, so the call is repeated on a plain
        // thread. That thread has no looper, so the repeated call takes the direct path below
        // while the UI thread waits.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The settings lists send their choice from a click: the request runs on a worker thread, waited for.
            FutureTask<String> request = new FutureTask<>(() -> fetch(url));
            new Thread(request).start();
            try {
                return request.get();
            } catch (Exception e) {
                // Interruption or a failure in the worker also yields "".
                return "";
            }
        }
        try {
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            try {
                // The body is returned for any status code, so an error page is passed to the
                // parser like a normal reply.
                return response.body().string();
            } finally {
                // Closing in finally frees the connection even when reading the body throws.
                response.close();
            }
        } catch (Exception e) {
            return "";
        }
    }

    /** Parses XML text; null when it is no XML. */
    public static Document parseXml(String xml) {
        try {
            // An empty string or any malformed text throws inside parse and ends up as null.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            return null;
        }
    }

    /** Text of the first descendant named tag; "" when there is none. */
    public static String getTagText(Element element, String tag) {
        // getElementsByTagName searches all descendants in document order, so a nested tag with
        // the same name is found if it comes first.
        Node node = element.getElementsByTagName(tag).item(0);
        return node == null ? "" : node.getTextContent();
    }
}
