/*
 * Stand-in for the billing library's product details: c the price text, f the store's JSON (with
 * price_amount_micros and price_currency_code).
 */
package iab;

public class SkuDetails {
    public String c, f;
}
