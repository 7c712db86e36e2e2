/*
 * Loads the list of purchasable packages from an XML URL and shows them in the package screen's
 * grid. doInBackground appends one HashMap per package element to the shared packages list, in
 * document order. onPostExecute hands that same list to a PackagesAdapter and to the item click
 * listener, so a position in the grid and a position in the listener point to the same entry.
 */
package app.task;

import android.os.AsyncTask;

import com.melvizo.tvapp.ActivityPackage;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import common.XmlFieldMapper;

public final class PackageLoadTask extends AsyncTask {
    public final ActivityPackage activity;
    public final String url;
    public final ArrayList packages;

    @Override
    public final Object doInBackground(Object[] params) {
        XmlFetcher xmlFetcher = new XmlFetcher();
        String xml= xmlFetcher.fetch(url);
        Document doc = null;
        try {
            doc = XmlFetcher.parseXml(xml);
        } catch (DOMException e) {
        }
        if (doc != null) {
            NodeList nl =doc.getElementsByTagName("package");
            for (int i = 0; i < nl.getLength(); i++) {
                Element element = (Element)nl.item(i);
                HashMap map = new HashMap();
                XmlFieldMapper.putTags(element, "package_price", map, "package_price", element, "package_code", "package_code", element, "package_image_mobile", "package_image");

                // The list is not cleared first, so running the task twice on the same list
                // appends a second copy of every package.
                packages.add(map);
            }
        }
        return null;
    }

    public PackageLoadTask(ActivityPackage activity, String url, ArrayList packages) {
        this.activity = activity;
        this.url = url;
        this.packages = packages;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        ActivityPackage activity = this.activity;
        ArrayList packages = this.packages;

        PackagesAdapter packAdapter = new PackagesAdapter(4, activity.getApplicationContext(), packages);
        activity.gridView.setAdapter(packAdapter);
        activity.gridView.setOnItemClickListener(new ListItemClickListener2(this, packages, 0));
    }
}
