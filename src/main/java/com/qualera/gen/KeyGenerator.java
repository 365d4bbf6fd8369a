/*
 * Derives a device-bound key and an activation code from static configuration, the Android ID and
 * a stored preference. refreshKeys is the entry point: it rebuilds deviceId through
 * buildDeviceKey, appends the license code and runs encode on the result. alphabet, the three
 * secret parts and licenseCode are static state that must be set before any call.
 */
package com.qualera.gen;

import android.provider.Settings;

import com.gallatec.scholarsinfojamb.R;
import com.gallatec.qualera.AppController;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

@SuppressWarnings({"ConstantConditions", "unused"})
public class KeyGenerator {
    public static String alphabet;

    public static String secretPrefix;
    public static String secretMiddle;
    public static String secretSuffix;
    public static String deviceId;
    public static String activationCode;
    public static String licenseCode;

    private static char padChar = "0".charAt(0);
    private static int rounds = 3;

    private static int keyLength = 100;


    // Produces a string over alphabet of exactly ak_size characters. Each key character adds three
    // bit strings. The whole bit string is repeated rounds times, half-mixed and passed through
    // TextHelper.scrambleBits. It is then cut into binSize-bit chunks, and each chunk value modulo
    // the alphabet size picks one character. An empty key gives an empty string.
    public static String encode(final String key) {

        final int BASE64 = AppController.getInstance().getApplicationContext().getResources().getInteger(R.integer.ak_size);

        if (key.length() == 0) return "";
        int chCount = alphabet.length();

        if (chCount < 29) {
            return AppUtils.padString(String.valueOf(new Random().nextInt(10000000)), String.valueOf(padChar), BASE64, false);
        }


        // Bits needed to write chCount in binary: for example, 32 is "100000", so binSize is 6.
        final int binSize = Integer.toString(chCount, 2).length();
        String wordBin = "";

        final int N = key.length();
        String pKey = AppConfig.encodingKey;
        final int pKeyLen = pKey.length();

        for (int i = 0; i < N; i++) {
            char c = key.charAt(i);
            String kBin = Integer.toBinaryString(pKey.charAt(Math.abs(c) % pKeyLen));


            int d = alphabet.indexOf(key.substring(i, i + 1));
            // A character missing from alphabet takes the last index, chCount - 1.
            String bin = Integer.toBinaryString((d >= 0) ? d : chCount - 1);
            bin = AppUtils.padString(bin, String.valueOf(padChar), binSize, true);

            wordBin = wordBin + kBin + Integer.toBinaryString(c) + TextHelper.shuffleChars(bin);
        }

        String tmp = "";
        for (int x = 0; x < rounds; x++) {
            tmp = tmp + wordBin;
        }
        wordBin = tmp;

        // first half of the shuffled bits followed by the second half of the unshuffled ones
        String shuffled = TextHelper.shuffleChars(wordBin);

        int halfWordBinLen = wordBin.length() / 2;
        wordBin = shuffled.substring(0, halfWordBinLen) + wordBin.substring(halfWordBinLen);

        wordBin = TextHelper.scrambleBits(wordBin);
        int binLen = wordBin.length();
        String result = "";


        for (int pos = 0; pos < binLen; ) {
            if (pos + binSize > binLen) break;
            String bit = wordBin.substring(pos, pos + binSize);
            // For example, with binSize 6 and chCount 32, chunk "100011" is 35, and 35 % 32 picks
            // alphabet index 3. A trailing chunk shorter than binSize is dropped.
            int i = Integer.valueOf(bit, 2) % chCount;
            String str = alphabet.substring(i, i + 1);
            result = result + str;
            pos = pos + binSize;
        }


        result = TextHelper.shuffleChars(result);

        // Throws if fewer than ak_size characters were produced.
        return result.substring(0, BASE64);
    }

    // deviceId is rebuilt first because it feeds activationCode. licenseCode must be non-null.
    public static void refreshKeys() {
        // Get device ID
        deviceId = buildDeviceKey();
        // Combine it with the license code
        String key = deviceId + licenseCode.trim().toUpperCase();
        // Generate activation code
        activationCode = encode(key);
    }

    // Maps a last digit of productVersion to the digit two higher, written in base 16. For
    // example, "1.4" gives "6" and a trailing '9' gives "B". Any other last character gives "2",
    // and an empty version makes charAt throw.
    public static String checkDigit() {

        Map<String, String> map = new HashMap<>();
        map.put("0", "2");
        map.put("1", "3");
        map.put("2", "4");
        map.put("3", "5");
        map.put("4", "6");
        map.put("5", "7");
        map.put("6", "8");
        map.put("7", "9");
        map.put("8", "A");
        map.put("9", "B");

        String appVer = AppConfig.productVersion;
        String ld = "" + appVer.charAt(appVer.length() - 1);

        String result = "2";
        if (map.containsKey(ld)) {
            result = map.get(ld);
        }

        return result;
    }

    // Digests the secrets, the Android ID and the "pif" preference. It keeps at most keyLength
    // upper-case characters, encodes them, drops the first two and appends a postfix.
    // productShortName needs at least three characters and platform at least one.
    public static String buildDeviceKey() {
        String fpv = Preferences.getInstance().getString("pif");
        String androidId = Settings.Secure.getString(AppController.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID) + fpv;
        String key = secretPrefix + secretMiddle + secretSuffix + androidId;

        key = Crypto.digest(key);
        String idBuffer = key.substring(0, Math.min(key.length(), keyLength)).toUpperCase();

        // Encode the device key
        idBuffer = encode(idBuffer);
        String prefix = "" + idBuffer.substring(2);

        String postfix = AppConfig.productShortName.substring(0, 3) + checkDigit() + AppConfig.platform.substring(0, 1);
        postfix = AppConfig.toPcharAlphabet(postfix);

        return prefix + postfix;
    }

}
