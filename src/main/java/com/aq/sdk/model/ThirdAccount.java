/*
 * A bound third-party account, which exposes only its type string.
 */
package com.aq.sdk.model;

/**
 * 绑定的第三方账号
 */
public class ThirdAccount {
    private String type;

    public String getType() {
        return type;
    }
}
