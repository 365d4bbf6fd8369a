package com.qualera.gen;

// Gives a list adapter the height its first (spacer) row must take, so the rows start below a sliding header
public interface HeaderOffset {
    /**
     * Height to reserve above the first real row, read by the adapter.
     */
    float getOffset();
}
