package com.qualera.gen;

// A country's currency and its rate per naira (the unit of AppConfig.unitPrice)
public class CurrencyRate {
    public final String currency;
    public final double rate;

    public CurrencyRate(String currency, double rate) {
        this.currency = currency;
        this.rate = rate;
    }

    /**
     * Rounded half-up to 2 places, e.g. 1234 at rate 0.5 gives 617.0.
     */
    public double convert(double price) {
        return NumberUtils.round(price * rate, 2);
    }

    /**
     * No digit grouping, e.g. "USD 617" rather than "USD 617.0".
     */
    public String format(double price) {
        return currency + " " + NumberUtils.formatNumber(convert(price));
    }
}
