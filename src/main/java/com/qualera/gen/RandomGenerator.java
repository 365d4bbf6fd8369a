/*
 * Generates pseudo-random numbers from two 32-bit states, each stepped as a multiplier times its
 * low 16 bits plus its high 16 bits. The first state's low half is shifted into the upper half and
 * added to the second state modulo 2^32. nextDouble and nextInt scale that value.
 */
package com.qualera.gen;

public class RandomGenerator
{
    public static long state1 = 45656;
    public static long state2 = 62568;
    private static long modulus = 4294967296L;

    public RandomGenerator(long state1, long state2) {
        this.state1 = state1;
        this.state2 = state2;
    }

    private long nextValue() {
        this.state1 = 36969L * (this.state1 & 65535L) + (this.state1 >>> 16);
        if (this.state1 >= RandomGenerator.modulus)
            this.state1 -= RandomGenerator.modulus;
        this.state2 = 18000L * (this.state2 & 65535L) + (this.state2 >>> 16);
        if (this.state2 >= RandomGenerator.modulus)
            this.state2 -= RandomGenerator.modulus;
        long value = extractBits(this.state1, 16) + this.state2;
        return value >= RandomGenerator.modulus ? value - RandomGenerator.modulus : value;
    }

    public double nextDouble() {
        // Adding 1 and dividing by 2^32 + 2 keeps the result strictly between 0 and 1.
        return (nextValue() + 1.0) / (Math.pow(2.0, 32.0) + 2.0);
    }

    public int nextInt(int min, int max) {
        // The result lies in [min, max − 1], so nextInt(1, 7) yields 1 to 6.
        return (int) Math.floor(nextDouble() * (max - min)) + min;
    }

    /**
     * Repeats the padding text until the length reaches size, so padString("7", "0", 3, true)
     * gives "007". Longer sources are returned as they are.
     */
    public static String padString(String source, String paddingString, int size, boolean left) {
        String output = source;
        int padAmount = size - source.length();

        if (padAmount > 0) {
            for (int i = 0; i < padAmount; i++) {
                if (left) {
                    output = paddingString + output;
                } else {
                    output = output + paddingString;
                }
            }
        }

        return output;
    }

    private static long extractBits(long fromNumber, int bitCount) {
        // Drops the top bitCount of 32 binary digits and right-fills with zeros, a left shift
        // within 32 bits. For 65539 and 16 bits the result is 3 << 16 = 196608.
        String fullBinary = padString(Long.toBinaryString(fromNumber), "0", 32, true);
        String partialBinary = fullBinary.substring(bitCount);
        String finalBinary = padString(partialBinary, "0", 32, false);
        long finalNumber = Long.valueOf(finalBinary, 2);
        return finalNumber;
    }
}
