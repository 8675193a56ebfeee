/*
 * Pairs a code with display text, and loads one such pair from an XML resource by scanning its map
 * elements. Equality and hashing use only the code, while ordering compares the text ignoring
 * case.
 */
package app.values;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ResourceMapping implements Comparable {

    public static final String TAG = ResourceMapping.class.getName();

    public static final ResourceMapping EMPTY = new ResourceMapping();

    public final String code;

    public final String text;

    public ResourceMapping() {
        code = "";
        text = "";
    }

    public ResourceMapping(String code, String text) {
        // Null arguments become empty strings, so code and text are never null.
        this.code = (code == null) ? "" : code;
        this.text = (text == null) ? "" : text;
    }

    /**
     * Scans elements named map directly under the root and returns the first whose code attribute
     * matches. An empty code argument matches only an element with no code attribute, and code
     * itself must not be null. A match with both attributes empty is passed over and the scan goes
     * on. EMPTY comes back when nothing matches or when the resource cannot be read or parsed,
     * with the error logged.
     */
    public static ResourceMapping loadByCode(int xmlResource, Resources resources, String code) {
        ResourceMapping result = EMPTY;
        if (code.length() == 0) code = null;
        try (XmlResourceParser parser = resources.getXml(xmlResource)) {
            do {
                int eventType = parser.next();
                if (eventType == XmlPullParser.START_TAG) {
                    if (parser.getDepth() == 2 && "map".equals(parser.getName())) {
                        String value = parser.getAttributeValue(null, "code");
                        if ((code == null && value == null) || (code != null && code.equals(value))) {
                            String text = parser.getAttributeValue(null, "text");
                            if ((value != null && value.length() != 0) || (text != null && text.length() != 0)) result = new ResourceMapping(value, text);
                        }
                    }
                }
                // Stops at document end; otherwise the loop ends as soon as result is no longer
                // EMPTY.
                if (eventType == XmlPullParser.END_DOCUMENT) break;
            } while (result == EMPTY);
        } catch (IOException e) {
            Log.e(TAG, "The XML resource could not be read.", e);
        } catch (XmlPullParserException e) {
            Log.e(TAG, "The XML resource was invalid.", e);
        }
        return result;
    }

    @Override
    public int compareTo(Object obj) {
        ResourceMapping another = (ResourceMapping) obj;
        if (another == null) throw new NullPointerException("another is null.");
        int result;
        if (another == this) {
            result = 0;
        } else {
            result = text.compareToIgnoreCase(another.text);
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ResourceMapping) {
            ResourceMapping another = (ResourceMapping) obj;
            return code.equals(another.code);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }

    @Override
    public String toString() {
        return text;
    }
}
