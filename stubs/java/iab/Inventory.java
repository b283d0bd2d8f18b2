/*
 * Stand-in for the billing library's inventory: a maps SKUs to their details, b to the owned
 * purchases.
 */
package iab;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    public final Map<String, SkuDetails> a = new HashMap<String, SkuDetails>();
    public final Map<String, Purchase> b = new HashMap<String, Purchase>();
}
