package app.text;

/**
 * Porter stemmer (M.F. Porter, 1980) for lower-case English words.
 */
public class Stemmer {
    private char[] b;
    private int k, j;

    /**
     * The word is kept in the fields b, k and j, so one instance must not stem two words at once.
     */
    public String stem(String word) {
        b = word.toCharArray();
        k = b.length - 1;
        // Words of one or two letters come back unchanged.
        if (k > 1) {
            step1ab();
            step1c();
            step2();
            step3();
            step4();
            step5();
        }
        // k indexes the last kept letter, so the result has k + 1 letters.
        return new String(b, 0, k + 1);
    }

    // true when b[i] is a consonant
    private boolean cons(int i) {
        switch (b[i]) {
            case 'a': case 'e': case 'i': case 'o': case 'u':
                return false;
            case 'y':
                // y counts as a vowel only after a consonant. In "toy" it is a consonant, and the
                // second letter of "syzygy" is a vowel.
                return i == 0 || !cons(i - 1);
            default:
                return true;
        }
    }

    // number of consonant sequences between 0 and j
    private int m() {
        // Counts the vowel-consonant pairs in b[0..j]: "tree" gives 0, "trouble" 1 and "troubles"
        // 2.
        int n = 0;
        int i = 0;
        while (true) {
            if (i > j) return n;
            if (!cons(i)) break;
            i++;
        }
        i++;
        while (true) {
            while (true) {
                if (i > j) return n;
                if (cons(i)) break;
                i++;
            }
            i++;
            n++;
            while (true) {
                if (i > j) return n;
                if (!cons(i)) break;
                i++;
            }
            i++;
        }
    }

    // true when 0..j contains a vowel
    private boolean vowelInStem() {
        for (int i = 0; i <= j; i++) {
            if (!cons(i)) return true;
        }
        return false;
    }

    // true when j,(j-1) is a double consonant
    private boolean doublec(int j) {
        // The parameter shadows the field j.
        return j >= 1 && b[j] == b[j - 1] && cons(j);
    }

    // true when i-2,i-1,i is consonant-vowel-consonant and the last is not w, x or y
    private boolean cvc(int i) {
        if (i < 2 || !cons(i) || cons(i - 1) || !cons(i - 2)) return false;
        char ch = b[i];
        return ch != 'w' && ch != 'x' && ch != 'y';
    }

    private boolean ends(String s) {
        int l = s.length();
        // o is where the suffix would start, and a negative value means the suffix is longer than
        // the word.
        int o = k - l + 1;
        if (o < 0) return false;
        for (int i = 0; i < l; i++) {
            if (b[o + i] != s.charAt(i)) return false;
        }
        // j is set only on a match, to the last letter before the suffix. m(), vowelInStem() and
        // setto() read it, so ends() must come first.
        j = k - l;
        return true;
    }

    // sets j+1..k to s, adjusting k
    private void setto(String s) {
        int l = s.length();
        int o = j + 1;
        // Grows the array when the replacement would run past its end.
        if (o + l > b.length) {
            char[] nb = new char[o + l];
            System.arraycopy(b, 0, nb, 0, b.length);
            b = nb;
        }
        for (int i = 0; i < l; i++) {
            b[o + i] = s.charAt(i);
        }
        k = j + l;
    }

    private void r(String s) {
        // Replaces only when the stem before the suffix has m > 0.
        if (m() > 0) setto(s);
    }

    // plurals and -ed or -ing
    private void step1ab() {
        if (b[k] == 's') {
            // "caresses" becomes "caress", "ponies" becomes "poni" and "cats" becomes "cat", while
            // a final "ss" stays. b[k - 1] is in range because k > 1.
            if (ends("sses")) k -= 2;
            else if (ends("ies")) setto("i");
            else if (b[k - 1] != 's') k--;
        }
        // "eed" is tried before "ed", so "agreed" becomes "agree" while "feed" stays.
        if (ends("eed")) {
            if (m() > 0) k--;
        } else if ((ends("ed") || ends("ing")) && vowelInStem()) {
            // Drops the suffix, then restores an e after "at", "bl" or "iz", so "conflated"
            // becomes "conflate".
            k = j;
            if (ends("at")) setto("ate");
            else if (ends("bl")) setto("ble");
            else if (ends("iz")) setto("ize");
            else if (doublec(k)) {
                // A double consonant is undoubled unless it is l, s or z, so "hopping" becomes
                // "hop" and "falling" stays "fall".
                k--;
                char ch = b[k];
                if (ch == 'l' || ch == 's' || ch == 'z') k++;
            } else if (m() == 1 && cvc(k)) setto("e");
        }
    }

    // terminal y to i when there is another vowel in the stem
    private void step1c() {
        // "happy" becomes "happi", but "sky" keeps its y because its stem has no vowel.
        if (ends("y") && vowelInStem()) b[k] = 'i';
    }

    // double suffixes to single ones
    private void step2() {
        if (k == 0) return;
        // Switching on the next-to-last letter limits which suffixes are tried.
        switch (b[k - 1]) {
            case 'a':
                // Longer suffixes are tried first, because "ational" also ends in "tional".
                if (ends("ational")) { r("ate"); break; }
                if (ends("tional")) { r("tion"); break; }
                break;
            case 'c':
                if (ends("enci")) { r("ence"); break; }
                if (ends("anci")) { r("ance"); break; }
                break;
            case 'e':
                if (ends("izer")) { r("ize"); break; }
                break;
            case 'l':
                if (ends("bli")) { r("ble"); break; }
                if (ends("alli")) { r("al"); break; }
                if (ends("entli")) { r("ent"); break; }
                if (ends("eli")) { r("e"); break; }
                if (ends("ousli")) { r("ous"); break; }
                break;
            case 'o':
                if (ends("ization")) { r("ize"); break; }
                if (ends("ation")) { r("ate"); break; }
                if (ends("ator")) { r("ate"); break; }
                break;
            case 's':
                if (ends("alism")) { r("al"); break; }
                if (ends("iveness")) { r("ive"); break; }
                if (ends("fulness")) { r("ful"); break; }
                if (ends("ousness")) { r("ous"); break; }
                break;
            case 't':
                if (ends("aliti")) { r("al"); break; }
                if (ends("iviti")) { r("ive"); break; }
                if (ends("biliti")) { r("ble"); break; }
                break;
            case 'g':
                if (ends("logi")) { r("log"); break; }
                break;
        }
    }

    // -ic-, -full, -ness etc.
    private void step3() {
        switch (b[k]) {
            case 'e':
                if (ends("icate")) { r("ic"); break; }
                if (ends("ative")) { r(""); break; }
                if (ends("alize")) { r("al"); break; }
                break;
            case 'i':
                if (ends("iciti")) { r("ic"); break; }
                break;
            case 'l':
                if (ends("ical")) { r("ic"); break; }
                if (ends("ful")) { r(""); break; }
                break;
            case 's':
                if (ends("ness")) { r(""); break; }
                break;
        }
    }

    // -ant, -ence etc. in context <c>vcvc<v>
    private void step4() {
        if (k == 0) return;
        switch (b[k - 1]) {
            case 'a':
                if (ends("al")) break;
                return;
            case 'c':
                if (ends("ance")) break;
                if (ends("ence")) break;
                return;
            case 'e':
                if (ends("er")) break;
                return;
            case 'i':
                if (ends("ic")) break;
                return;
            case 'l':
                if (ends("able")) break;
                if (ends("ible")) break;
                return;
            case 'n':
                if (ends("ant")) break;
                if (ends("ement")) break;
                if (ends("ment")) break;
                if (ends("ent")) break;
                return;
            case 'o':
                // "ion" is removed only after s or t, so "adoption" becomes "adopt".
                if (ends("ion") && j >= 0 && (b[j] == 's' || b[j] == 't')) break;
                if (ends("ou")) break;
                return;
            case 's':
                if (ends("ism")) break;
                return;
            case 't':
                if (ends("ate")) break;
                if (ends("iti")) break;
                return;
            case 'u':
                if (ends("ous")) break;
                return;
            case 'v':
                if (ends("ive")) break;
                return;
            case 'z':
                if (ends("ize")) break;
                return;
            default:
                return;
        }
        // A matched suffix is removed only when the stem has m > 1.
        if (m() > 1) k = j;
    }

    // final -e and -ll
    private void step5() {
        // Setting j = k makes m() measure the whole word.
        j = k;
        if (b[k] == 'e') {
            int a = m();
            // "probate" becomes "probat", but "rate" keeps its e because m is 1 and "rat" ends
            // consonant-vowel-consonant.
            if (a > 1 || a == 1 && !cvc(k - 1)) k--;
        }
        // "controll" becomes "control", while "roll" stays because its m is 1.
        if (b[k] == 'l' && doublec(k) && m() > 1) k--;
    }
}
