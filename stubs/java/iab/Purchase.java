/*
 * Stand-in for the billing library's purchase, with EIAP's shrunk field names: b item type
 * ("inapp" or "subs"), c order id, e SKU, h developer payload, i store-specific receipt, j token,
 * k signature.
 */
package iab;

public class Purchase {
    public String b, c, e, h, i, j, k;
}
