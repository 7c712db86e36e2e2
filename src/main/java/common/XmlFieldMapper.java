/*
 * Stateless static helpers. concat appends both strings to the caller's builder and returns its
 * full text, and putTags stores each element's tag text under its own key.
 */
package common;

import java.util.Map;

import org.w3c.dom.Element;

import app.task.XmlFetcher;

/** Two helper shapes the tasks share: string joining and copying three tag texts into a row map. */
public final class XmlFieldMapper {

    public static String concat(StringBuilder sb, String a, String b) {
        // The builder is not cleared first: one already holding "x", given "y" and "z", returns
        // "xyz".
        return sb.append(a).append(b).toString();
    }

    @SuppressWarnings("unchecked")
    public static void putTags(Element e1, String t1, Map map, String k1, Element e2, String t2, String k2,
                               Element e3, String t3, String k3) {
        map.put(k1, XmlFetcher.getTagText(e1, t1));
        map.put(k2, XmlFetcher.getTagText(e2, t2));
        map.put(k3, XmlFetcher.getTagText(e3, t3));
    }
}
