/*
 * Mutable bean for one pay channel entry. Every field is null until its setter runs, so an entry
 * missing a value reads null.
 */
package com.selteto.payment;

/**
 * One pay channel from /pay/channel/list: name is the channel key ("wxpay_app", "alipay_app", or
 * an H5 channel), title is shown in the list, icon picks the list icon ("icon-wpay", "icon-alipay").
 */
public class PayChannel {

    private String name;
    private String title;
    private String icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
