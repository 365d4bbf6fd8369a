/*
 * Rewrites text with four rule sets read from app assets: literal replacements, paired markers,
 * prefixed parenthesised calls, and begin/end blocks split into segments. The rules live in static
 * maps that loadDictionaries or ensureLoaded fills once, so loading must come first; with empty
 * maps every apply method returns the text unchanged. Each apply method walks its map in the order
 * of the asset file, so one rule's output is the input to the next.
 */
package app.stats;

import android.content.Context;

import com.gallatec.qualera.AppController;
import com.qualera.gen.AssetFiles;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextRules {
    /**
     * Set only after all four assets parse, so a load that throws partway is retried on the next
     * call.
     */
    static boolean loaded=false;
    /**
     * The regex and text separators are matched literally through Pattern.quote, while the pair
     * and block separators go to split as regular expressions.
     */
    public static String regexSeparator=",";
    public static String pairSeparator=",";
    public static String blockSeparator=",";
    public static String textSeparator=",";
    public static String textDictPath="TextData/TextDict.txt";
    public static String pairPath="TextData/TextDict2.txt";
    public static String regexPath="TextData/TextDict3.txt";
    public static String blockPath="TextData/TextDict4.txt";
    public static Map<String,String[]> pairRules = new LinkedHashMap<>();
    public static Map<String,String[]> regexRules = new LinkedHashMap<>();
    public static Map<String,String[]> blockRules = new LinkedHashMap<>();
    public static Map<String,String> replacements = new LinkedHashMap<>();
    // Matches a balanced parenthesised group following the rule's prefix
    public static String nestedParens="(?=\\()(?:(?=.*?\\((?!.*?\\1)(.*\\)(?!.*\\2).*))(?=.*?\\)(?!.*?\\2)(.*)).)+?.*?(?=\\1)[^(]*(?=\\2$)";
    /**
     * Inserted between a pair rule's opening text and the enclosed content when that opening text
     * contains "img".
     */
    public static String imagePrefix="";
    /**
     * Applies every key in file order to the whole text, so entries chain: with a→b then b→c, "a"
     * ends as "c".
     */
    public static String applyReplacements(String text){
        String inner=""+text;
        for (String k : replacements.keySet()) {
            inner=inner.replace(k,replacements.get(k));
        }
        return inner;
    }
    // Wraps the bracketed argument of each rule prefix with the rule's start and end text, repeating until nothing matches
    public static String applyRegexRules(String text){
        String inner=text;
        for (String k : regexRules.keySet()) {
            int l;
            // The key loses its last character while l keeps the full length. A match is the l-1
            // prefix characters followed by "(", so substring(l) skips both and the final ")" is
            // cut: for key "f(" and text "f(x)" the result is start+"x"+end.
            String key=k.substring(0,((l=k.length())-1)).replace("^","\\^");
            String st=regexRules.get(k)[1];
            String en=regexRules.get(k)[2];
            int nested = 1;
            // Passes repeat until one finds no match, because a match is consumed whole and an
            // inner call such as the f(x) in f(f(x)) is only matched on a later pass.
            while (nested != 0){
                Pattern r=Pattern.compile(key+nestedParens);
                Matcher m = r.matcher(inner);
                nested = 0;
                while (m.find( )) {
                    String s=m.group(0);
                    // replace swaps every copy of the matched text, while the matcher keeps
                    // scanning the string from before the replacement.
                    inner=inner.replace(s, st + s.substring(l, s.length() - 1) + en);
                    nested=1;
                }
            }
        }
        return inner;
    }
    // Replaces text enclosed between two occurrences of a marker with the rule's opening and closing text
    public static String applyPairRules(String text){
        String inner=""+text;
        for (String pair : pairRules.keySet()) {
            String[] p = pairRules.get(pair);
            int l=pair.length(),start=0,end=0,k=0;
            while (true){
                int i=inner.indexOf(pair,start);
                if(i<0) break;
                String s;
                // k alternates between 0 (opening marker) and 1 (closing marker); on opening, end
                // is the index where the content starts.
                if(k==0) start=end=i+l;
                else {
                    int j;
                    // j is the content length between the markers, and an empty pair is removed
                    // outright. Example: marker "**", rule <b>,</b>, text "a**b**c": the opening
                    // marker at 1 sets end=3, the closing one at 4 gives j=1, and the text becomes
                    // "a<b>b</b>c".
                    if((j=((i-1)-end)+1)>0){
                        if(p[0].indexOf("img")<0) s=p[0]+inner.substring(start,start+j)+p[1];
                        else s=p[0]+imagePrefix+inner.substring(start,start+j)+p[1];
                    }
                    else s="";
                    start=i;
                    // Keeps the text before the opening marker (at index end-l), the new text, and
                    // everything after the closing marker; the next search resumes at the old
                    // closing index. An unmatched last marker stays in place.
                    inner=((end-l>0)?inner.substring(0,end-l):"")+s+((inner.length()-(i+l))>0?inner.substring(i+l,(inner.length()-(i+l))+i+l):"");

                }
                k++;
                k%=2;
                if(start>=inner.length()) break;
            }
        }
        return inner;
    }
    public static String applyBlockRules(String text){
        String inner=""+text;
        for (String begin : blockRules.keySet())  inner=replaceSegments(inner,begin);
        return inner;
    }
    // Replaces each block opened by begin and closed by the rule's end marker, handling nested blocks first
    private static String replaceSegments(String text,final String begin){
        String inner=""+text;
        String nested;
        String[] p=blockRules.get(begin);
        int l1 = begin.length();
        int l2 = p[0].length();
        int l,i0=0,i,j,k,m;
        // i0 stays 0, so each pass searches from the start, and the loop ends only when no begin
        // marker is followed by the end marker p[0].
        while (((i = inner.indexOf(begin, i0)) >= 0) && ((j = inner.indexOf(p[0], i)) >= 0)){
            l=inner.length();
            int mindex=-1;
            m = i + l1;
            if (m < l){
                for (String blockBegin : blockRules.keySet()) {
                    int bgin = m;
                    int mindex1;
                    // Keeps the earliest start of any block rule, this one included, found after
                    // the current begin marker.
                    if (((mindex1 = inner.indexOf(blockBegin, bgin)) >= 0 && mindex < 0) || (mindex1 >= 0 && mindex >= 0 && mindex1 < mindex)){
                        mindex=mindex1;
                    }
                }
            }
            // A block opening before this one closes is handled first by running all block rules
            // on the rest of the text; once that leaves the rest unchanged, the outer block is
            // replaced.
            if(mindex>0 && mindex<j){
                // an unclosed nested block changes nothing: go on with this one
                String rest=inner.substring(m), done=applyBlockRules(rest);
                if(!done.equals(rest)){
                    inner=inner.substring(0,m)+done;
                    continue;
                }
            }
            // The end index works out to j, so the body lies between the two markers, and both
            // markers are dropped with it.
            nested=inner.substring(m, j - m + i + l1);
            inner=((i>0)?inner.substring(0, i):"") + (buildSegment(nested, begin)) + (((k=(j + l2)) < (l))?inner.substring(k, l):"");
        }
        return inner;
    }
    // Builds the replacement for a block body from its delimited segments; empty if none are found
    private static String buildSegment(String nested,final String begin){
        String[] p=blockRules.get(begin);
        String s="";
        int l1 = p[1].length();
        int l2 = p[2].length();
        int i, j, m = 0,bgin = 0, k;
        // p[1] and p[2] open and close a segment, p[3] separates items, p[4] and p[7] start and
        // end the output, p[5] and p[8] wrap each segment, and p[6] and p[9] wrap each item.
        String st=""+p[4];
        String[] split;
        while (((i = nested.indexOf(p[1], bgin)) >= 0) && ((j = nested.indexOf(p[2], i + l1)) >= 0)){
            // With a one-character opener directly followed by the closer, bgin moves forward one
            // step at a time until the search passes that empty segment.
            if(i == j - 1){
                bgin++;
                continue;
            }
            if((k=(j - (i += l1)))<1) { bgin = j + l2; continue; }
            // split drops trailing empty strings, so content made only of separators yields no
            // items and is skipped. With "[", "]", "|", the body "[a|b]" gives
            // p[4]+p[5]+p[6]+"a"+p[9]+p[6]+"b"+p[9]+p[8]+p[7].
            if((split=nested.substring(i, j).split(Pattern.quote(p[3]))).length==0) { bgin = j + l2; continue; }
            st = st + p[5] + st(split,p[6],p[9]) + p[8];
            bgin = j + l2;
            m++;
        }
        // A body with no usable segment makes the whole block vanish.
        return (m!=0)?(st+p[7]):s;
    }
    private static String st(String[] segments,String left,String right){
        String st="";
        for (String s : segments)  st = st + left + s + right;
        return st;
    }
    public static void ensureLoaded(){
        if(loaded) return;
        loadDictionaries(AppController.getInstance().getApplicationContext());
    }
    public static void loadDictionaries(Context context){
        if(loaded) return;
        replacements=loadDictionary(textDictPath,textSeparator,context);
        // Every asset loses its first character before being split into lines, and reading stops
        // at the first empty line.
        String data=AssetFiles.readAssetText(context,pairPath).substring(1);
        String[] lines=data.split("\\r?\\n");
        for (String line : lines) {
            if((line==null||line.length()==0)) break;
            String[] pair=line.split(pairSeparator);
            // A pair line is marker, opening text and closing text; a line with fewer fields
            // throws ArrayIndexOutOfBoundsException and leaves loaded false.
            String[] rule = { pair[1].trim(),pair[2].trim() };
            pairRules.put(pair[0].trim(),rule);
        }
        data=AssetFiles.readAssetText(context,regexPath).substring(1);
        lines=data.split("\\r?\\n");
        for (String line : lines) {
            if((line==null||line.length()==0)) break;
            String[] pair=line.split(Pattern.quote(regexSeparator));
            // applyRegexRules reads only indices 1 and 2 of this array.
            String[] rule = { pair[1].trim(),pair[2].trim(),pair[3].trim() };
            regexRules.put(pair[0].trim(),rule);
        }
        data=AssetFiles.readAssetText(context,blockPath).substring(1);
        lines=data.split("\\r?\\n");
        for (String line : lines) {
            if((line==null||line.length()==0)) break;
            String[] pair=line.split(blockSeparator);
            // A block line needs eleven fields: the begin marker as key, then the end marker and
            // the nine fields buildSegment reads.
            String[] rule = { pair[1].trim(),pair[2].trim(),pair[3].trim(),pair[4].trim(),pair[5].trim(),pair[6].trim(),pair[7].trim(),pair[8].trim(),pair[9].trim(),pair[10].trim() };
            blockRules.put(pair[0].trim(),rule);
        }
        loaded=true;
    }
    public static Map<String,String> loadDictionary(String list,String separator,Context context){
        String data=AssetFiles.readAssetText(context,list).substring(1);
        String[] lines=data.split("\\r?\\n");
        Map<String,String> dict=new LinkedHashMap<>();
        for (String line : lines) {
            if((line==null||line.length()==0)) break;
            String[] chunk=line.split(Pattern.quote(separator));
            // Keys are trimmed but values are kept as written, so spaces around a replacement
            // survive; any fields after the second are ignored.
            dict.put(chunk[0].trim(),chunk[1]);
        }
        return dict;
    }
}
