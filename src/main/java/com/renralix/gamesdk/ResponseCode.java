/*
 * Integer codes for one-tap phone login: init failure, pre-fetch, and pre-fetch completion.
 */
package com.renralix.gamesdk;

public class ResponseCode {
    /**
     * 一键登录初始化失败
     */
    public static final int PHONE_QUICK_INIT_FAIL = 500;

    /**
     * 一键登录预取号
     */
    public static final int PHONE_QUICK_PRE_LOGIN = 501;


    /**
     * 一键登录预取号完成
     */
    public static final int PHONE_QUICK_PRE_LOGIN_COMPLETE = 502;
}
