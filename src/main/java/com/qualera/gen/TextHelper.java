/*
 * Deterministic string transforms keyed by the input itself. weightedSum of the string and of its
 * reverse seed a RandomGenerator, whose draws then either flip characters (scrambleBits) or
 * shuffle one-character strings (shuffleChars). Both seeds depend only on the input.
 */
package com.qualera.gen;

public class TextHelper {

    /**
     * Adds each char code times its 1-based position, so "ab" gives 97*1 + 98*2 = 293. Long
     * strings can overflow int and wrap.
     */
    public static int weightedSum(String str)
    {
        int sum = 0;
        for(int i=0, len = str.length();i<len; i++){
            char c = str.charAt(i);
            sum += (c * (i+1));
        }
        return sum;
    }

    public static String join(String[] arr){
        String val = "";
        for (String s : arr){
            val += s;
        }
        return val;
    }

    public static String scrambleBits(String str)
    {
        char[] arr = str.toCharArray();
        arr = reverseChars(arr);
        String rev = new String(arr);
        RandomGenerator r = new RandomGenerator(weightedSum(str), weightedSum(rev));
        int len = str.length();
        String buffer = "";
        String temp;
        for(int i=0; i<len; i++) {
            int p = r.nextInt(0,2);
            temp = str.substring(i, i + 1);
            if (p == 0){
                buffer += temp;
            } else {
                // Turns "0" into "1" and any other character into "0", so the input is expected to
                // hold only '0' and '1'.
                buffer += temp.equals("0") ? "1" : "0";
            }
        }

        return buffer;
    }

    /**
     * Reverses the array in place and returns that same array; the middle element of an odd length
     * stays put.
     */
    public static char[] reverseChars(char[] arr)
    {
        int len = arr.length;
        if (len == 1){
            return arr;
        }

        int mid = len/2;
        char temp ;
        for(int i=0; i<mid; i++)
        {
            temp = arr[i];
            arr[i] = arr[len-i-1];
            arr[len-i-1] = temp;
        }
        return arr;
    }

    public static String shuffleChars(String str)
    {
        char[] arr = str.toCharArray();
        arr = reverseChars(arr);
        String rev = new String(arr);
        RandomGenerator r = new RandomGenerator(weightedSum(str), weightedSum(rev));
        int len = str.length();
        String[] strArr = splitChars(str);
        String temp;
        for(int i=0; i<len; i++) {
            // Fisher–Yates step: the index is drawn by nextInt(i, len), so positions already
            // placed are not disturbed.
            int p = r.nextInt(i,len);
            if (i!=p){
                temp = strArr[i];
                strArr[i] = strArr[p];
                strArr[p] = temp;
            }
        }

        return join(strArr);
    }

    public static String[] splitChars(String str)
    {
        int len = str.length();
        String[] arr = new String[len];
        String temp;
        for(int i=0; i<len; i++)
        {
            temp = str.substring(i, i+1);
            arr[i] = temp;
        }
        return arr;
    }

}
