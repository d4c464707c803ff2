/*
 * What the channel login knows about a minor's payment limits: the user's age and the most one
 * order and one month may cost. AntiAddictionManager.dealDcOrderLimit picks its dialog from it.
 */
package com.dc.plugin_extra_antiaddiction.bean;

public class OrderLimitBean {
    private int userAge;
    private int onceMaximum;
    private int monthMaximum;

    public int getUserAge() {
        return userAge;
    }

    public void setUserAge(int userAge) {
        this.userAge = userAge;
    }

    public int getOnceMaximum() {
        return onceMaximum;
    }

    public void setOnceMaximum(int onceMaximum) {
        this.onceMaximum = onceMaximum;
    }

    public int getMonthMaximum() {
        return monthMaximum;
    }

    public void setMonthMaximum(int monthMaximum) {
        this.monthMaximum = monthMaximum;
    }
}
