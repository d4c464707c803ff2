/*
 * Identifies an activity page by its category string.
 */
package com.aq.sdk.model;

/**
 * 活动页面：category 为活动类别
 */
public class WebActivitiesInfo {
    public String category;
}
