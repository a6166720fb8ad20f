// Stand-in for the Google Play billing helper's product details (functions.googleplay.billing.lib.SkuDetails):
// plain fields, so the SDK can store them with Gson and read them back.
package com.lanrato.riversdk.functions.googleplay.billing.lib;

/** Product details of one sku (in-app product). */
public class SkuDetails {

    private String sku;
    private String type;
    private String title;
    private String description;
    private String price;
    private long priceAmountMicros;
    private String priceCurrencyCode;

    public SkuDetails() {
    }

    public SkuDetails(String sku, String title, String description, long priceAmountMicros, String priceCurrencyCode) {
        this.sku = sku;
        this.type = "inapp";
        this.title = title;
        this.description = description;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.price = String.format(java.util.Locale.US, "%s %.2f", priceCurrencyCode, priceAmountMicros / 1e6);
    }

    @Override
    public String toString() {
        return "SkuDetails{sku=" + sku + ", type=" + type + ", title=" + title + ", price=" + price + "}";
    }
}
