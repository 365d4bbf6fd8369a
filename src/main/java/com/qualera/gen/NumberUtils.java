package com.qualera.gen;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Pair;

import com.gallatec.qualera.AppController;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import app.quiz.Subject;

public class NumberUtils {

    /**
     * Created lazily on the first speak and shared app-wide until reset().
     */
    private static TextToSpeech tts;
    private static boolean ttsReady;

    // ---- conversions ----

    public static Double toDouble(Object o)
    {
        // A non-Number goes through toString, so null throws; " 3.5 " is trimmed and parsed.
        return o instanceof Number ? ((Number) o).doubleValue() : Double.valueOf(o.toString().trim());
    }

    public static int toInt(Object o)
    {
        // Fractions are truncated toward zero: "3.9" gives 3, "-3.9" gives -3.
        return o instanceof Number ? ((Number) o).intValue() : (int) Double.parseDouble(o.toString().trim());
    }

    public static int toInteger(double d)
    {
        // Truncates toward zero; NaN gives 0 and out-of-range values clamp to the int limits.
        return (int) d;
    }

    public static Double box(int i)
    {
        return (double) i;
    }

    public static int parseInt(String s)
    {
        return Integer.parseInt(s.trim());
    }

    public static Double parseValue(String s)
    {
        return Double.valueOf(s.trim());
    }

    public static int[] parseInts(String[] arr)
    {
        int[] result = new int[arr.length];
        for (int i = 0; i < arr.length; i++) result[i] = parseInt(arr[i]);
        return result;
    }

    public static int[] toIntArray(Integer[] arr)
    {
        int[] result = new int[arr.length];
        // A null element throws when unboxed.
        for (int i = 0; i < arr.length; i++) result[i] = arr[i];
        return result;
    }

    public static Integer[] toIntegerArray(int[] arr)
    {
        Integer[] result = new Integer[arr.length];
        for (int i = 0; i < arr.length; i++) result[i] = arr[i];
        return result;
    }

    public static List<Integer> toIntegerList(int[] arr)
    {
        return new ArrayList<>(Arrays.asList(toIntegerArray(arr)));
    }

    public static Double[] parseDoubles(String[] arr)
    {
        Double[] result = new Double[arr.length];
        for (int i = 0; i < arr.length; i++) result[i] = Double.valueOf(arr[i].trim());
        return result;
    }

    public static String[] toStringArray(List<String> list)
    {
        return list.toArray(new String[0]);
    }

    public static String[] toStringArray(int[] arr)
    {
        String[] result = new String[arr.length];
        for (int i = 0; i < arr.length; i++) result[i] = String.valueOf(arr[i]);
        return result;
    }

    public static Double[] toDoubleArray(List<Double> list)
    {
        return list.toArray(new Double[0]);
    }

    public static <T> ArrayList<T> toList(T[] arr)
    {
        return new ArrayList<>(Arrays.asList(arr));
    }

    public static <T> ArrayList<T> toList(Collection<T> c)
    {
        return new ArrayList<>(c);
    }

    public static List<String> sortedCopy(Collection<String> c)
    {
        List<String> list = toList(c);
        // Natural String order, which is case-sensitive: "Zebra" sorts before "apple".
        Collections.sort(list);
        return list;
    }

    public static List<String> names(Subject[] subjects)
    {
        List<String> list = new ArrayList<>();
        for (Subject s : subjects) list.add(s.name);
        return list;
    }

    public static <K, V> List<Pair<K, V>> toPairs(Map<K, V> map)
    {
        List<Pair<K, V>> list = new ArrayList<>();
        for (Map.Entry<K, V> e : map.entrySet()) list.add(new Pair<>(e.getKey(), e.getValue()));
        return list;
    }

    // ---- list sets ----

    public static <T> List<T> distinct(List<T> list)
    {
        // Keeps the first occurrence of each element, in the original order.
        return new ArrayList<>(new LinkedHashSet<>(list));
    }

    public static <T> List<T> union(List<T> a, List<T> b)
    {
        LinkedHashSet<T> set = new LinkedHashSet<>(a);
        set.addAll(b);
        return new ArrayList<>(set);
    }

    public static <T> List<T> intersection(List<T> a, List<T> b)
    {
        List<T> list = new ArrayList<>(a);
        // Keeps a's order and duplicates: [1, 1, 2] with [1] gives [1, 1].
        list.retainAll(b);
        return list;
    }

    // ---- sums, extremes ----

    public static double sum(Double[] arr)
    {
        double s = 0;
        // An empty array gives 0; a null element throws.
        for (Double d : arr) s += d;
        return s;
    }

    public static Double sum(List<Double> list)
    {
        double s = 0;
        for (Double d : list) s += d;
        return s;
    }

    public static Double min(List<Double> list)
    {
        // An empty list throws NoSuchElementException, as does max.
        return Collections.min(list);
    }

    public static Double max(Double[] arr)
    {
        return max(Arrays.asList(arr));
    }

    public static Double min(Double[] arr)
    {
        return min(Arrays.asList(arr));
    }

    public static <T extends Comparable<? super T>> T max(List<T> list)
    {
        return Collections.max(list);
    }

    public static Integer gcd(List<Integer> list)
    {
        // Starts at 0 because gcd(0, n) = |n|; [12, 18, -8] gives 2, and an empty list gives 0.
        int g = 0;
        for (int n : list) {
            int a = Math.abs(g), b = Math.abs(n);
            while (b != 0) { int t = a % b; a = b; b = t; }
            g = a;
        }
        return g;
    }

    // ---- rounding, formatting ----

    public static Double round(double value, int places)
    {
        if (Double.isNaN(value) || Double.isInfinite(value)) return value;
        // valueOf uses the double's shortest decimal text, so 2.675 rounds to 2.68 rather than
        // dropping to 2.67.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public static String formatNumber(int n)
    {
        // Groups thousands with the default locale's separator, e.g. 12500 gives "12,500" in
        // English locales.
        return new DecimalFormat("#,##0").format(n);
    }

    /** Plain digits without a trailing ".0" (Calculator re-parses the result, so no grouping). */
    public static String formatNumber(double d)
    {
        if (Double.isNaN(d) || Double.isInfinite(d)) return String.valueOf(d);
        // Also catches -0.0, which prints as "0".
        if (d == 0) return "0";
        // 3.50 gives "3.5" and 1e20 prints all its digits, with no exponent.
        return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    public static String formatDecimal(double d, int places)
    {
        return formatNumber(round(d, places));
    }

    /** Turns a number string such as "3.0" into "3"; other text is returned as it is. */
    public static String format(String text)
    {
        return AppUtils.isDecimal(text) ? formatNumber(Double.parseDouble(text)) : text;
    }

    /** Replaces {0}, {1}, ... in the pattern by the arguments. */
    public static String format(String pattern, Object... args)
    {
        // Null arguments print "null"; an argument's text is itself searched for later
        // placeholders, and placeholders with no argument stay as they are.
        for (int i = 0; i < args.length; i++) pattern = pattern.replace("{" + i + "}", String.valueOf(args[i]));
        return pattern;
    }

    public static String join(List<?> list, String sep)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) sb.append(i > 0 ? sep : "").append(list.get(i));
        return sb.toString();
    }

    public static String join(Object[] arr, String sep)
    {
        return join(Arrays.asList(arr), sep);
    }

    public static String joinPadded(int[] arr, String sep, String pad, int width)
    {
        String[] parts = new String[arr.length];
        for (int i = 0; i < arr.length; i++) parts[i] = AppUtils.padString(String.valueOf(arr[i]), pad, width, true);
        return join(parts, sep);
    }

    // ---- time ----

    /** {hours, minutes, seconds} */
    public static int[] splitSeconds(int seconds)
    {
        // 3725 gives {1, 2, 5}; negative input gives negative parts.
        return new int[]{seconds / 3600, (seconds % 3600) / 60, seconds % 60};
    }

    /** "mm:ss", or "h:mm:ss" from one hour up */
    public static String formatTime(int seconds)
    {
        int[] t = splitSeconds(seconds);
        String mmss = joinPadded(new int[]{t[1], t[2]}, ":", "0", 2);
        // Hours are unpadded and shown only when nonzero.
        return t[0] > 0 ? t[0] + ":" + mmss : mmss;
    }

    /** In words, e.g. "1 hour 5 minutes 20 seconds". */
    public static String formatElapsed(int seconds)
    {
        int[] t = splitSeconds(seconds);
        String[] units = {"hour", "minute", "second"};
        String text = "";
        for (int i = 0; i < 3; i++) {
            // Zero parts are skipped, but seconds are kept when nothing else was written, so 0
            // gives "0 seconds" and 3600 gives "1 hour".
            if (t[i] > 0 || (i == 2 && text.length() == 0)) text += " " + t[i] + " " + units[i] + (t[i] == 1 ? "" : "s");
        }
        return text.trim();
    }

    /** "hh:mm:ss", "mm:ss" or plain seconds */
    public static int toSeconds(String time)
    {
        int seconds = 0;
        // Each part multiplies the running total by 60: "1:02:03" gives 3723; an empty part throws
        // NumberFormatException.
        for (String part : time.trim().split(":")) seconds = seconds * 60 + parseInt(part);
        return seconds;
    }

    public static String[] toTimeLabels(Double[] seconds)
    {
        String[] labels = new String[seconds.length];
        // Fractional seconds are truncated.
        for (int i = 0; i < seconds.length; i++) labels[i] = formatTime(seconds[i].intValue());
        return labels;
    }

    // ---- misc ----

    /** Topic scores read back by Gson: exam -> topic -> [score, total] */
    @SuppressWarnings("unchecked")
    public static LinkedHashMap<String, LinkedHashMap<String, Double[]>> parseTopicScores(Map map)
    {
        LinkedHashMap<String, LinkedHashMap<String, Double[]>> result = new LinkedHashMap<>();
        for (Object exam : map.keySet()) {
            LinkedHashMap<String, Double[]> scores = new LinkedHashMap<>();
            Map topics = (Map) map.get(exam);
            for (Object topic : topics.keySet()) {
                List<Object> values = (List<Object>) topics.get(topic);
                Double[] arr = new Double[values.size()];
                for (int i = 0; i < arr.length; i++) arr[i] = toDouble(values.get(i));
                scores.put(topic.toString(), arr);
            }
            result.put(exam.toString(), scores);
        }
        return result;
    }

    public static float dpToPx(int dp, Context context)
    {
        // Unrounded pixels: 16 dp at density 2.0 gives 32.0.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static void applyUnitPrice(int price)
    {
        AppConfig.unitPrice = String.valueOf(price);
    }

    // ---- speech ----

    public static void speak(final String text, final UtteranceProgressListener listener)
    {
        // The first call only creates the engine; its text is spoken from onInit once
        // initialisation succeeds.
        if (tts == null) {
            tts = new TextToSpeech(AppController.getInstance(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    ttsReady = status == TextToSpeech.SUCCESS;
                    if (ttsReady) speak(text, listener);
                }
            });
            return;
        }
        // Calls made during initialisation are dropped; after a failed init every call returns
        // here until reset().
        if (!ttsReady) return;
        // Replaces the listener, so the previous utterance's listener stops receiving events.
        tts.setOnUtteranceProgressListener(listener);
        // QUEUE_FLUSH cuts off whatever is being spoken; every utterance shares one fixed id.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "qualera");
    }

    public static void stopSpeech()
    {
        if (tts != null) tts.stop();
    }

    public static void reset()
    {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        // Cleared so that the next speak creates a fresh engine.
        tts = null;
        ttsReady = false;
    }
}
