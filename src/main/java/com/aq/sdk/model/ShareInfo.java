/*
 * Plain public fields for a share: title, body text and link.
 */
package com.aq.sdk.model;

/**
 * 分享内容
 */
public class ShareInfo {
    public String title;
    public String content;
    public String url;
}
