/*
 * Describes one purchasable product, as delivered in the list passed to
 * SkuDetailsCallback.onSkuDetailsResponse. The constructor fixes all seven values and the getters
 * only read them, since the class has no setters; the field initializers are always overwritten on
 * construction.
 */
package com.renralix.gamesdk;

/**
 * 商品信息
 *
 */
public class ZZSkuInfo {

    private String productId = "";
    private String type = "";
    private String name = "";
    private String description = "";
    private String price = "";
    private String price_currency_code = "";
    /**
     * Price in millionths of the currency unit; for example, a price of 1.99 is held as 1990000.
     */
    private long   price_amount_micros = 0;


    /**
     * Stores each argument as given with no checks, so a null argument makes the matching getter
     * return null.
     */
    public ZZSkuInfo(String productId, String type, String name, String description, String price,
                     String priceCurrencyCode, long priceAmountMicros) {
        this.productId = productId;
        this.type = type;
        this.name = name;
        this.description = description;
        this.price = price;
        this.price_currency_code = priceCurrencyCode;
        this.price_amount_micros = priceAmountMicros;
    }

    /**
     * 商品id
     * @return
     */
    public String getProductId() {
        return productId;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * 本地化的商品价格
     * @return
     */
    public String getPrice() {
        return price;
    }

    /**
     * 价格的货币代码
     * @return
     */
    public String getPriceCurrencyCode() {
        return price_currency_code;
    }

    /**
     * 以微单位表示的价格（价格乘以 10 的 6 次方）
     * @return
     */
    public long getPriceAmountMicros() {
        return price_amount_micros;
    }
}
