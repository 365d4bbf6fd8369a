package com.zenvotro.svggraphics;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XmlUtils {

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    // Empty pieces (e.g. from leading blanks) are skipped.
    public static float[] toFloatArray(String[] values) {
        float[] result = new float[values.length];
        int count = 0;
        for (String value : values) {
            if (value.trim().length() == 0) {
                continue;
            }
            result[count++] = Float.parseFloat(value.trim());
        }
        if (count == values.length) {
            return result;
        }
        float[] trimmed = new float[count];
        System.arraycopy(result, 0, trimmed, 0, count);
        return trimmed;
    }

    public static String join(String separator, float[] values) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(values[i]);
        }
        return builder.toString();
    }

    // Returns null when the markup cannot be parsed.
    public static Document parseXml(String xmlString) {
        Document doc = null;
        try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            InputStream inp = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
            doc = db.parse(inp);
            inp.close();
        } catch (ParserConfigurationException | SAXException | IOException e) {
            // Unparseable input yields null
        }
        return doc;
    }
}
