/*
 * The data of a game/IsUserAllowToPlay reply: seconds of play left today and seconds already
 * played, read by fastjson from left_time and online_time.
 */
package com.dc.plugin_extra_antiaddiction.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class AddictionBean {
    @JSONField(name = "left_time")
    private int leftTime;
    @JSONField(name = "online_time")
    private int onlineTime;

    public int getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(int leftTime) {
        this.leftTime = leftTime;
    }

    public int getOnlineTime() {
        return onlineTime;
    }

    public void setOnlineTime(int onlineTime) {
        this.onlineTime = onlineTime;
    }
}
