package org.json;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * The classic XML to JSON mapping, for the RD-service and Aadhaar QR replies: every element becomes
 * a key; its attributes become keys of its object; its text goes under "content" when it also has
 * attributes or children, else it is the plain string value; repeated siblings become a JSONArray.
 */
public class XML {

    public static JSONObject toJSONObject(String string) throws JSONException {
        JSONObject root = new JSONObject();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(string));
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    parseElement(parser, root);
                }
            }
        } catch (Exception e) {
            throw new JSONException("XML: " + e.getMessage());
        }
        return root;
    }

    private static void parseElement(XmlPullParser parser, JSONObject parent) throws Exception {
        String name = parser.getName();
        JSONObject element = new JSONObject();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            element.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                parseElement(parser, element);
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        String content = text.toString().trim();
        if (element.length() == 0) {
            parent.accumulate(name, content);
        } else {
            if (!content.isEmpty()) {
                element.put("content", content);
            }
            parent.accumulate(name, element);
        }
    }
}
