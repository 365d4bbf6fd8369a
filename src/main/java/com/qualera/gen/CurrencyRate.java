package com.qualera.gen;

// A country's currency and its rate per naira (the unit of AppConfig.unitPrice)
public class CurrencyRate {
    public final String currency;
    public final String country;
    public final double rate;

    public CurrencyRate(String currency, String country, double rate) {
        this.currency = currency;
        this.country = country;
        this.rate = rate;
    }

    public double convert(double price) {
        return NumberUtils.round(price * rate, 2);
    }

    public String format(double price) {
        return currency + " " + NumberUtils.formatNumber(convert(price));
    }
}
