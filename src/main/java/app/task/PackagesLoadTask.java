/*
 * Loads the package list in the background and shows it on the packages screen. It fetches XML
 * from the url, maps each "package" element into a HashMap with XmlFieldMapper, and appends each
 * map to the list the caller passed in. On the main thread it binds that same list to packagesView
 * through a PackagesAdapter and sets the item click listener. If the XML fails to parse, the list
 * is left as it was and is still bound.
 */
package app.task;

import android.os.AsyncTask;

import com.melvizo.tvapp.PackagesActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import common.XmlFieldMapper;

public final class PackagesLoadTask extends AsyncTask {
    public static final int FIRST_INDEX = 0;
    public final ArrayList packages;
    public final PackagesActivity activity;
    public final String url;

    public PackagesLoadTask(PackagesActivity activity, String url, ArrayList packages) {
        this.activity = activity;
        this.url = url;
        this.packages = packages;
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        String xmlResponse = new XmlFetcher().fetch(url);
        Document doc = null;
        try {
            doc = XmlFetcher.parseXml(xmlResponse);
        } catch (DOMException ex) {
        }
        if (doc != null) {
            NodeList pkgNodes = doc.getElementsByTagName("package");
            for (int i = 0; i < pkgNodes.getLength(); i++) {
                Element pkgEl = (Element) pkgNodes.item(i);
                HashMap map = new HashMap();
                XmlFieldMapper.putTags(pkgEl, "package_price", map, "package_price", pkgEl, "package_code", "package_code", pkgEl, "package_image_mobile", "package_image");
                // Maps are appended in document order, and the list is not cleared here, so any
                // entries it already held stay in front.
                packages.add(map);
            }
        }

        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        PackagesActivity packagesActivity = activity;
        PackagesAdapter adapter = new PackagesAdapter(4, packagesActivity.getApplicationContext(), packages);
        packagesActivity.packagesView.setAdapter(adapter);
        // The listener gets the same list the adapter shows, so a clicked position refers to the
        // same map.
        packagesActivity.packagesView.setOnItemClickListener(new ListItemClickListener2(this, packages, 2));
    }

}
