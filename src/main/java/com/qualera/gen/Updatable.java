/*
 * Contract for objects that can refresh themselves and start a purchase.
 */
package com.qualera.gen;

public interface Updatable {
    void update();

    void startPurchase();
}
