package com.qualera.gen;

// Spells out whole numbers in English words (e.g. 12500 -> "twelve thousand five hundred")
public class NumberFormatter {

    private static final String[] units = { "zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine",
            "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen", "nineteen"
    };

    private static final String[] tens = { "", "", "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty", "ninety" };

    /**
     * Covers 0 up to the int maximum; a negative number indexes units with a negative value and
     * throws.
     */
    public static String format(int number)
    {
        if (number < 20)
            return units[number];
        if (number < 100)
            return tens[number / 10] + (number % 10 != 0 ? "-" + units[number % 10] : "");
        // Adds "and" after hundreds: 105 gives "one hundred and five".
        if (number < 1000)
            return units[number / 100] + " hundred" + (number % 100 != 0 ? " and " + format(number % 100) : "");
        if (number < 1000000)
            return format(number / 1000) + " thousand" + (number % 1000 != 0 ? " " + format(number % 1000) : "");
        // There is no billion step: 2000000000 reads "two thousand million".
        return format(number / 1000000) + " million" + (number % 1000000 != 0 ? " " + format(number % 1000000) : "");
    }
}
