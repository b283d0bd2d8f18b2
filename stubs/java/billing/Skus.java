/*
 * Stand-in for the billing library's SKU mapper. No store SKUs are mapped, so each SKU stays as
 * the app names it.
 */
package billing;

public class Skus {
    public static class Mapper {
        public static final Skus instance = new Skus();
    }

    public String getStoreSku(String storeName, String sku) {
        return sku;
    }
}
