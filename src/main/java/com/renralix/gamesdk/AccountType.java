package com.renralix.gamesdk;

/**
 * 账号类型
 */
public enum AccountType {
    /**
     *未登录
     */
    DEFAULT,
    /**
     *游客登录
     */
    VISITOR,
    /**
     *谷歌登录
     */
    GOOGLE,
    /**
     *facebook登录
     */
    FACEBOOK,
    /**
     *邮箱登录
     */
    EMAIL
}
