/*
 * The remote splash config as stored in preferences: the last app version it applies to and its
 * splash list.
 */
package com.dc.angry.splash.sumeru;

import com.dc.angry.splash.entities.SplashElement;

import java.util.List;

public class SplashConfig {
    public String max_version;
    public List<SplashElement> splash;
}
