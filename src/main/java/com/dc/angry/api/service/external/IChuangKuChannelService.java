/*
 * Declares the calls a game makes into this channel's own features; most answer at once, while
 * binding, sharing and customer events answer through Action1 callbacks.
 */
package com.dc.angry.api.service.external;

import com.aq.sdk.model.ShareInfo;
import com.aq.sdk.model.WebActivitiesInfo;
import com.dc.angry.base.arch.action.Action1;

import java.util.List;
import java.util.Map;

/**
 * The ChuangKu overseas channel's own features: current channel, role events, account binding,
 * customer service, sharing, the account center and the channel's web pages, crash info.
 */
public interface IChuangKuChannelService {

    int getCurrChannel();

    String getAppId();

    /**
     * The event is given by both an int type and a name; the role object is passed as is, with its
     * public fields filled by the caller.
     */
    void setEvent(int eventType, String eventName, ChuangKuUserRoleInfo chuangKuUserRoleInfo);

    int unReadMessageCount();

    boolean isCanBind();

    boolean isAccountBound();

    /**
     * The result comes back through the callback as a list of strings, not as a return value.
     */
    void bindAccount(Action1<List<String>> action1);

    String[] getBindSocialList();

    void cpSaveCrashInfo(Map<String, Object> map);

    boolean isTestEnv();

    void chuangKuShare(ShareInfo shareInfo, Action1<Boolean> callback);

    boolean isCanLogout();

    boolean isCanShare();

    void mainView();

    void showNetworkTestPage();

    void showCustomizeScoreUi();

    void addCustomerListener(Action1<Integer> action1);

    boolean isHaveCustomer();

    void showCustomer();

    boolean isHaveUserCenter();

    void showWebActivities(WebActivitiesInfo webActivitiesInfo);

    void showWebView(String url);

    /** The role an event is reported for. */
    class ChuangKuUserRoleInfo {
        public String roleId;
        public String roleName;
        public String roleLevel;
        /**
         * Zone and server ids are ints here, while the role id is a String.
         */
        public int zoneId;
        public String zoneName;
        public int serverId;
        public String serverName;
        public long roleCreateTime;
        public long remainingSum;
        public String professionId;
        public String professionName;
        public int gender;
        public long power;
        public int vip;
        public String partyId;
        public String partyName;
        public int friendCount;
        public String ext;
    }
}
