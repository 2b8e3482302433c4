/*
 * Mutable user record that a login provider fills through setters. String fields start empty, so
 * unset ones read as "", and a getter returns null only after null was set.
 */
package com.selteto.common.model;

import java.util.HashMap;

/**
 * A user as a login provider (a channel SDK, one-tap, guest) reports it. The extra map carries
 * what a provider gives beyond uid, token and name.
 */
public class ThirdPartyUserInfo {
    private String type = "";
    private String uid = "";
    private String token = "";
    private String name = "";
    private String email = "";
    /**
     * Final and created with the object, and getExtraMap returns this live map. Providers put
     * extras into it directly, and there is no setter.
     */
    private final HashMap<String, Object> extraMap = new HashMap<>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUID() {
        return uid;
    }

    public void setUID(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public HashMap<String, Object> getExtraMap() {
        return extraMap;
    }
}
