/*
 * Reads the mobile operator from the telephony service.
 */
package com.dc.angry.utils.common;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyHelper {

    private final TelephonyManager mTelephonyManager;

    public TelephonyHelper(Context context) {
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * MCC+MNC of the SIM's operator, such as "46000"; empty without a SIM or telephony.
     */
    public String getOperatorCode() {
        try {
            String code = mTelephonyManager == null ? null : mTelephonyManager.getSimOperator();
            return code == null ? "" : code;
        } catch (Exception e) {
            return "";
        }
    }
}
