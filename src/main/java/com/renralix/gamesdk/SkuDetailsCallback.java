package com.renralix.gamesdk;

import java.util.List;

/**
 * From querySku with a list of ids, the list passed in is never null, and it is empty when nothing
 * came back.
 */
public interface SkuDetailsCallback {
    /**
     * 商品信息查询结果
     *
     * @param skuList List of SKU details.
     */
    void onSkuDetailsResponse(List<ZZSkuInfo> skuList);
}
