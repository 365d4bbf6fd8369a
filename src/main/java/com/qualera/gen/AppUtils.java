/*
 * Static helpers used across the app: case-insensitive literal text replacement, in-place
 * shuffles, searches in arrays and lists, input checks built on regular expressions, relative-time
 * and duration text, range arrays, and small DOM helpers that parse XML strings and copy or create
 * elements. A few wrap Android services: the screen size class, a one-button dialog, spinner
 * adapters, the clipboard, loading HTML into a WebView and opening the app's store listing. The
 * only shared state is one lazily created Random, which the seed-0 shuffles and randomString draw
 * from.
 */
package com.qualera.gen;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ArrayAdapter;

import com.gallatec.qualera.AppController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.joda.time.Duration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AppUtils {

    /**
     * getStates splits this on commas each time it is called, so an entry must not contain a
     * comma, and the order here is the order callers get.
     */
    public static String states = "ABIA,ADAMAWA,AKWA IBOM,ANAMBRA,BAUCHI,BAYELSA,BENUE,BORNO," +
            "CROSS RIVER,DELTA,EDO,EBONYI,EKITI,ENUGU,FCT,GOMBE,IMO,JIGAWA,KADUNA,KANO," +
            "KATSINA,KEBBI,KOGI,KWARA,LAGOS,NIGER,OGUN,ONDO,OSUN,OYO,NASSARAWA,PLATEAU,RIVERS," +
            "SOKOTO,TARABA,YOBE,ZAMFARA";

    /**
     * Pattern.quote makes the search text literal, and Matcher.quoteReplacement keeps $ and \ in
     * the replacement literal: ("Price $5, price", "PRICE", "Cost") gives "Cost $5, Cost". An
     * empty search matches at every position, so the replacement is inserted between all
     * characters.
     */
    public static String replaceIgnoreCase(String str, String search, String replace)
    {
        Pattern pattern = Pattern.compile(Pattern.quote(search), Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(str);
        return matcher.replaceAll(Matcher.quoteReplacement(replace));
    }

    /**
     * Pairs are applied in order, each on the output of the one before, so with search {"a","b"}
     * and replace {"b","c"} the text "a" becomes "b" and then "c". replace must be at least as
     * long as search; extra replace entries are ignored.
     */
    public static String replaceEach(String string, String[] search, String[] replace)
    {
        int len = search.length;
        for(int i=0; i<len; i++)
        {
            string= replaceIgnoreCase(string, search[i], replace[i]);
        }
        return string;
    }

    /**
     * Maps the configuration's size bucket to a rank: small 1, normal 2, large 3, xlarge 4, and 5
     * for anything else, including an undefined size, so 5 does not mean larger than xlarge.
     */
    public static int getScreenSize(Context context)
    {
        // Determine screen size
        switch (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
        {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            {
                return 3;
            }

            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            {
                return 2;
            }

            case Configuration.SCREENLAYOUT_SIZE_SMALL:
            {
                return 1;
            }

            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            {
                return 4;
            }

            default:
            {
                return 5;
            }
        }
    }

    /**
     * The button has a null listener, so tapping Okay only closes the dialog. The context must be
     * one that can show a dialog, such as an activity.
     */
    public static void showDialog(final Context context, String message, String title)
    {
        final AlertDialog.Builder adb = new AlertDialog.Builder(context);

        adb.setTitle(title);

        adb.setMessage(message);

        adb.setPositiveButton("Okay", null);

        adb.show();
    }

    /**
     * Fisher–Yates shuffle in place: position i swaps with a random index from i to the end, and
     * the same list is returned. A nonzero seed gives the same order for the same input every
     * time; seed 0 draws from the shared generator instead. For three items, step 0 picks p in
     * 0..2, step 1 picks p in 1..2, and step 2 always keeps the last item.
     */
    public static <T> List<T> shuffleList(List<T> list, int seed)
    {
        Random r = (seed==0) ? AppUtils.getRandom() : new Random(seed);
        T temp;
        int len = list.size();
        for(int i=0; i<len; i++)
        {
            int p = r.nextInt(len-i)+i;
            if (i!=p){
                temp = list.get(i);
                list.set(i, list.get(p));
                list.set(p, temp);
            }
        }
        return list;
    }

    /**
     * Same in-place shuffle as shuffleList, applied to an array; the array passed in is the one
     * returned.
     */
    public static <T> T[] shuffleArray(T[] arr, int seed)
    {
        Random r = (seed==0) ? AppUtils.getRandom() : new Random(seed);
        T temp;
        int len = arr.length;
        for(int i=0; i<len; i++)
        {
            int p = r.nextInt(len-i)+i;
            if (i!=p){
                temp = arr[i];
                arr[i] = arr[p];
                arr[p] = temp;
            }
        }
        return arr;
    }

    /**
     * The platform's spinner dropdown row layout is used for both the closed spinner and its
     * dropdown rows.
     */
    public static ArrayAdapter<String> createListAdapter(Context context, List<String> arr)
    {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                context, android.R.layout.simple_spinner_dropdown_item, arr);
        return adapter;
    }

    public static ArrayAdapter<String> createArrayAdapter(Context context, String[] strArr)
    {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                context, android.R.layout.simple_spinner_dropdown_item, strArr);
        return adapter;
    }

    /**
     * sourceTime is in seconds since the epoch, to match the current millisecond clock divided by
     * 1000. Each unit comes from the one before by integer division, and the first branch whose
     * limit holds wins. 259200 s is 3 days and gives "3 days ago". 40 days is at least 28 but
     * under a year, so it gives 40/7 = "5 weeks ago". 400 days gives "1 year ago".
     */
    public static String timeAgo( long sourceTime )
    {
        long diff                     = System.currentTimeMillis()/1000 - sourceTime ;
        long diffSecs                  = diff;
        long diffMins                  = diff / 60;
        long diffHours                 = diffMins / 60;
        long diffDays                  = diffHours / 24;
        long diffWeeks                 = diffDays / 7;
        long diffMonths                = diffDays / 30;
        long diffYears                 = diffDays / 365;

        // A time in the future makes diff negative; it falls into this branch and returns "Now".
        if ( diffSecs < 60 )
        {
            return ( diffSecs < 2 )? "Now" : String.format("%s secs ago", diffSecs);    // Seconds
        }
        else if ( diffMins < 60 )
        {
            return ( diffMins == 1 )? "1 min ago" : String.format("%s mins ago", diffMins);    // Minutes
        }
        else if ( diffHours < 24 )
        {
            return ( diffHours == 1 )? "1 hr ago" : String.format("%s hrs ago", diffHours);    // Hours
        }
        else if ( diffDays < 28 )
        {
            return ( diffDays == 1 )? "1 day ago" : String.format("%s days ago", diffDays);    // Days
        }
        else if ( diffYears < 1 )  //12 Months
        {
            return ( diffWeeks == 1 )? "1 week ago" : String.format("%s weeks ago", diffWeeks);    // Weeks
        }
        else
        {
            return ( diffYears == 1 )? "1 year ago" : String.format("%s years ago", diffYears);    // Years
        }
    }

    /**
     * importNode copies the node and all its descendants into the parent's document. DOM requires
     * this before a node from another document can be appended, and the node passed in stays where
     * it was.
     */
    public static void appendNode(Element parent, Element node)
    {
        Document doc = parent.getOwnerDocument();
        Node copyNode = doc.importNode(node, true);
        parent.appendChild(copyNode);
    }

    public static void appendNodes(Element parent, Element[] nodes)
    {
        for (Element node : nodes){
            appendNode(parent, node);
        }
    }

    /**
     * The element is created in the parent's own document, so no import is needed. It is returned
     * so callers can add attributes or children.
     */
    public static Element appendTextElement(Element parent, String name, String value)
    {
        Document doc = parent.getOwnerDocument();
        Element e = doc.createElement(name);
        e.setTextContent(value);
        parent.appendChild(e);
        return e;
    }

    /**
     * The element is built by parsing "<name/>" as a whole document, so it belongs to a new
     * document of its own and must go through appendNode to join another one. name must be a legal
     * XML name for the parse to succeed.
     */
    public static Element buildElement(String name, String text)
    {
        String xml = String.format("<%s/>", name);
        Document doc = parseXml(xml);
        doc.getDocumentElement().setTextContent(text);
        return doc.getDocumentElement();
    }

    /**
     * A fresh factory and builder are created on each call, and the text is passed to the parser
     * as UTF-8 bytes.
     */
    public static Document parseXml(String xmlString)
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db;
        Document doc = null;

        try {
            db = dbf.newDocumentBuilder();
            InputStream inp = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
            doc = db.parse(inp);
            inp.close();
        }
        catch (ParserConfigurationException | SAXException | IOException e)
        {
            // Unparseable input yields null
        }

        return doc;
    }

    /**
     * Every node must be an Element or the cast throws. DOM getAttribute returns an empty string
     * for a missing attribute, so a value of "" also selects elements that lack the attribute.
     */
    public static List<Element> filterByAttribute(List<Node> nl, String attributeName, String value)
    {
        List<Element> list = new ArrayList<>();
        Element e;
        for (int i=0, len=nl.size(); i<len; i++)
        {
            e = (Element) nl.get(i);
            if (e.getAttribute(attributeName).equals(value))
            {
                list.add(e);
            }
        }
        return list;
    }

    /**
     * Same filter over a DOM NodeList: it keeps elements whose attribute equals any of values. A
     * missing attribute is read as "" here too.
     */
    public static List<Element> filterByAttributeIn(NodeList nl, String attributeName, List<String> values)
    {
        List<Element> list = new ArrayList<>();
        Element e;
        for (int i=0, len=nl.getLength(); i<len; i++)
        {
            e = (Element) nl.item(i);
            if (values.contains(e.getAttribute(attributeName)))
            {
                list.add(e);
            }
        }
        return list;
    }

    /**
     * Reads the first descendant with that tag in document order, not only among direct children.
     * With no match, item(0) is null and the call throws.
     */
    public static String getChildAttribute(Element parent, String tagName, String attributeName)
    {
        Element child = (Element) parent.getElementsByTagName(tagName).item(0);
        return child.getAttribute(attributeName);
    }

    public static String getAttribute(Node n, String attributeName)
    {
        Element e = (Element) n;
        return e.getAttribute(attributeName);
    }

    public static String getDocumentChildText(Document doc, String tagName)
    {
        return getElementText(doc.getDocumentElement(), tagName);
    }

    /**
     * Returns the combined text of the first descendant with the tag, including the text of
     * elements nested inside it.
     */
    public static String getElementText(Element parent, String tagName)
    {
        return parent.getElementsByTagName(tagName).item(0).getTextContent();
    }

    /**
     * A null v matches only a null entry. Otherwise an exact match is tried first and, when
     * ignoreCase is set, a case-insensitive one; null entries never match a non-null v.
     */
    public static boolean containsString(List<String> arr, String v, boolean ignoreCase)
    {
        if (v==null) {
            for (String e : arr) {
                if (e==null) {
                    return true;
                }
            }
        } else {
            for (String e : arr) {
                if (v.equals(e) || (ignoreCase && v.equalsIgnoreCase(e))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Entries match by identity or equals. A null v gets its own loop so equals is never called on
     * null.
     */
    public static <T> boolean contains(T[] arr, T v)
    {
        if (v==null) {
            for (T e : arr) {
                if (e==null) {
                    return true;
                }
            }
        } else {
            for (T e : arr) {
                if (e==v || v.equals(e)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Reads the system resources rather than an activity's, so no context is needed; the width is
     * in pixels, taken from the system display metrics.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Walks with an iterator so the list is never accessed by position. Entries before start are
     * skipped but still counted, so the result is an index from the list's beginning: ([a, b, a],
     * a, 1) returns 2. A start past the end gives -1, and a negative start acts like 0.
     */
    public static <T> int indexOfFromList(List<T> arr, T v, int start)
    {
        T e;
        int i = 0;
        if (v==null)
        {
            for (Iterator<T> iter = arr.iterator(); iter.hasNext(); i++)
            {
                e = iter.next();
                if (i < start) {
                }
                else if (e==null) {
                    return i;
                }
            }
        }
        else
        {
            for (Iterator<T> iter = arr.iterator(); iter.hasNext(); i++)
            {
                e = iter.next();
                if (i < start) {
                }
                else if (e==v || v.equals(e)) {
                    return i;
                }
            }
        }

        return -1;
    }

    public static <T> int indexOf(T[] arr, T v)
    {
        return indexOfFrom(arr, v, 0);
    }

    /**
     * Array form of the same search: indices below start are skipped, and the result is an
     * absolute index, or -1 when nothing matches.
     */
    public static <T> int indexOfFrom(T[] arr, T v, int start)
    {
        T e;
        int i = 0;
        if (v==null)
        {
            for (; i<arr.length; i++) {
                e = arr[i];
                if (i < start) {
                }
                else if (e==null) {
                    return i;
                }
            }
        }
        else
        {
            for (; i<arr.length; i++) {
                e = arr[i];
                if (i < start) {
                }
                else if (e==v || v.equals(e)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * The group is the first word character after each word boundary, and the replacement
     * upper-cases it while the rest of each word is left alone, so "hello mcDONALD" becomes "Hello
     * McDONALD".
     */
    public static String capitalizeWords(String text)
    {
        return new RegexReplacer("(\\b\\w)"){
            @Override
            public String getReplacement()
            {
                return group(1).toUpperCase();
            }
        }.replaceAll(text);
    }

    /**
     * Uses the application instance from AppController as the context, so no activity is needed.
     * The clip's label is "text".
     */
    public static void copyToClipboard(String text)
    {
        Context ctx = AppController.getInstance();
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService( Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Whole days are taken out first, and the remaining seconds are split into three parts by
     * NumberUtils. For 90061 seconds, totalDays is 1 and 3661 seconds remain, so the text starts
     * "1 Day, ". Only counts above 1 get the plural s, and with no whole day the day part is
     * empty.
     */
    public static String formatDuration(Duration duration)
    {
        int totalSeconds = (int) duration.getStandardSeconds();
        int totalDays =(int) duration.getStandardDays();
        int sec = totalSeconds - totalDays*60*60*24;

        int[] qr = NumberUtils.splitSeconds(sec);
        int hours = qr[0];
        int mins = qr[1];
        int seconds = qr[2];

        String days = totalDays > 0 ? totalDays + " Day" + getPluralSuffix(totalDays)+ ", " : "";
        String time = days + NumberUtils.joinPadded(qr, ":", "0", 2);
        return time.trim();
    }

    public static String getPluralSuffix(long c){
        return pluralize(c, "s");
    }

    /**
     * Only counts above 1 get the suffix, so 0 and negative counts read as singular.
     */
    public static String pluralize(long c, String suffix){
        return c > 1 ? suffix : "";
    }

    /**
     * Created on first use and shared by every later caller; nothing reseeds it.
     */
    public static Random getRandom()
    {
        if (random==null)
        {
            random = new Random();
        }
        return random;
    }

    public static String getCountSuffix(int count)
    {
        return count > 1 ? "s" : "";
    }

    public static boolean isValidEmail(String email)
    {
        return email.matches("^([\\w\\.\\-+]{2,})(@)([\\w\\-]+(\\.[\\w\\-]+)*)(\\.\\w+)$");
    }

    /**
     * Looks for '<', a tag name, at least one more character, '>', and then at least one character
     * of content on the same line, since '.' does not cross line breaks; "<p class=a>Hi" matches.
     * The empty check runs before trimming, so blank input still goes through the pattern.
     */
    public static boolean containsHtmlTag(String str)
    {
        if (str.length()==0) {
            return false;
        }

        String text = str.trim().toLowerCase();
        Pattern pattern = Pattern.compile("\\<(\\w+).+?\\>(.+)");
        Matcher matcher = pattern.matcher(text);

        return matcher.find();
    }

    /**
     * An optional minus, then digits only: "-7" passes, while "+7" and "1.0" do not.
     */
    public static boolean isInteger(String str)
    {
        return str.matches("-?\\d+?");
    }

    /**
     * An optional leading + and 6 to 16 digits, with no spaces or dashes.
     */
    public static boolean isValidPhone(String phone)
    {
        return phone.matches("^\\+?[0-9]{6,16}$");
    }

    /**
     * Letters, digits, underscore, whitespace and hyphens only, so an apostrophe or a full stop is
     * rejected.
     */
    public static boolean isValidName(String name)
    {
        if (name.length()==0) {
            return false;
        }

        return name.matches("[\\w\\s\\-]+");
    }

    /**
     * Same as isValidName, but commas between names are also allowed.
     */
    public static boolean isValidNameList(String name)
    {
        if (name.length()==0) {
            return false;
        }

        return name.matches("[\\w\\s\\-,]+");
    }

    public static boolean isNullOrEmpty(String str)
    {
        return str==null || str.length()==0;
    }

    /**
     * Accepts "3", "-3.5", ".5" and "-.5", but not "3." or "1e5".
     */
    public static boolean isDecimal(String decimal)
    {
        return decimal.matches("-?\\d+(\\.\\d+)?|-?\\.\\d+");
    }

    /**
     * The asset base URL lets relative links in the HTML, such as images and style sheets, load
     * from the app's assets folder.
     */
    public static void loadHtml(WebView wv, String resource)
    {
        wv.loadDataWithBaseURL("file:///android_asset/", resource, "text/html", "utf-8", null);
    }

    public static String[] getStates()
    {
        return states.split(",");
    }

    public static void rateApp(final Context context)
    {
        String pkg = context.getPackageName();
        openStoreListing(context, pkg);
    }

    /**
     * Asks which activities can handle the store's market link. If the store app with package
     * com.android.vending is among them, the intent goes straight to that component, with flags
     * that start or reuse its task. When it is not found, the listing opens as a web page in
     * whatever handles that link.
     */
    public static void openStoreListing(final Context context, final String pkg)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        PackageManager packageManager = context.getPackageManager();

        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        boolean found = false;
        for (ResolveInfo ri : list)
        {
            if (ri.activityInfo.applicationInfo.packageName.equals("com.android.vending"))
            {
                ActivityInfo ai = ri.activityInfo;
                ComponentName componentName = new ComponentName(ai.applicationInfo.packageName, ai.name);

                // NEW_TASK allows the store to be started from a context that is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setComponent(componentName);
                context.startActivity(intent);
                found = true;
                break;
            }
        }

        if (!found)
        {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
            context.startActivity(intent);
        }
    }

    /**
     * Adds c once per missing character, at the front when left is set: ("7", "0", 3, true) gives
     * "007". A c longer than one character overshoots maxLen, and text already at or over maxLen
     * is returned unchanged.
     */
    public static String padString(String text, String c, int maxLen, boolean left)
    {
        int diff = maxLen-text.length();
        if (diff <= 0) {
            return text;
        }

        for(int i=0; i<diff; i++)
        {
            text = left?  c+text : text+c;
        }
        return text;
    }

    /**
     * File inserts the platform separator between parts, so ("a", "b", "c") gives "a/b/c" on
     * Android.
     */
    public static String joinPath(String... components)
    {
        if (components.length==0) {
            return "";
        }

        File file = new File(components[0]);
        for (int i=1; i<components.length; i++)
        {
            file = new File(file, components[i]);
        }

        return file.getPath();
    }

    /**
     * Draws len characters from the digits and lowercase letters using the shared generator; len 0
     * gives an empty string.
     */
    public static String randomString(int len)
    {
        String chars = "0123456789abcdefghijklmnopqrstuvwxyz";
        StringBuilder sb = new StringBuilder();
        Random random = AppUtils.getRandom();
        for(int i=0; i<len; i++)
        {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    public static int[] rangeUpTo(int a)
    {
        return rangeFromTo(1, a);
    }

    public static int[] rangeFromTo(int start, int end)
    {
        return rangeStepped(start, end, 1);
    }

    /**
     * The count is |end - start| / step + 1, and the walk moves toward end without passing it: (1,
     * 10, 3) gives [1, 4, 7, 10], (1, 8, 3) gives [1, 4, 7], and (5, 1, 2) gives [5, 3, 1]. When
     * start equals end, the single-element case fixes direction at 1 because signum would be 0.
     * step must be positive.
     */
    public static int[] rangeStepped(int start, int end, int step)
    {
        int diff = (end-start);
        int len = Math.abs(diff)/step + 1;
        int direction = len==1 ? 1 : (int) Math.signum(diff);
        int[] arr = new int[len];
        int i = 0;
        while(i<len){
            arr[i++] = start;
            start += direction*step;
        }
        return arr;
    }

    /**
     * Backs getRandom and stays null until its first call.
     */
    private static Random random;
}
