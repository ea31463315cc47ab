package app.calling;

import android.content.Context;
import android.util.Xml;

import app.log2.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A configuration map read from an XML asset of the app: each child of the root is a value named
 * by its "name" attribute, either &lt;string&gt; text or a &lt;list&gt; of &lt;item&gt; texts.
 * A subclass reads the asset named after it (for example DetourNumberChecker.xml).
 */
public class HoldState {

    private final HashMap<String, Object> configMap;

    protected HoldState(Context context) {
        String asset = getClass().getSimpleName() + ".xml";
        HashMap<String, Object> map = new HashMap<String, Object>();
        try {
            InputStream in = context.getAssets().open(asset);
            try {
                map = parseMap(context, in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Logger.error("HoldState", "failed to load " + asset, e);
        }
        configMap = map;
    }

    protected HashMap<String, Object> getConfigMap() {
        return configMap;
    }

    /**
     * Parses the map; an unreadable document gives the values read up to the error.
     */
    public static HashMap<String, Object> parseMap(Context context, InputStream in) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            String name = null;
            ArrayList<String> list = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("list".equals(tag)) {
                        name = parser.getAttributeValue(null, "name");
                        list = new ArrayList<String>();
                        map.put(name, list);
                    } else if ("item".equals(tag) && list != null) {
                        list.add(parser.nextText().trim());
                    } else if ("string".equals(tag)) {
                        map.put(parser.getAttributeValue(null, "name"), parser.nextText().trim());
                    }
                } else if (event == XmlPullParser.END_TAG && "list".equals(parser.getName())) {
                    list = null;
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            Logger.error("HoldState", "failed to parse the map", e);
        }
        return map;
    }
}
