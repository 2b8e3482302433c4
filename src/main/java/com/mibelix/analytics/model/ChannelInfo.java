/*
 * Holds a source channel and an ad position string, both set in the constructor and read
 * afterwards only through getters.
 */
package com.mibelix.analytics.model;

/**
 * 来源渠道与广告位信息
 */

public class ChannelInfo {
    private String source_channel = "";
    private String ad_position = "";

    public ChannelInfo(String sourceChannel, String adPosition) {
        this.source_channel = sourceChannel;
        this.ad_position = adPosition;
    }

    public String getSourceChannel() {
        return source_channel;
    }

    public String getAdPosition() {
        return ad_position;
    }
}
