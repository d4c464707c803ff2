/*
 * Exposes AbMixSdk channel features behind IChuangKuChannelService: account binding, sharing,
 * customer service, the account center, web pages, events and crash info. Most methods check an
 * SDK support flag and then call the SDK with the host's current activity. Listeners for
 * asynchronous results are kept in static fields that ChuangKuOverseaThirdSdkService reads when
 * the SDK reports back, so only the most recently stored listener is ever called. mAndroidService
 * is injected by the generated provider and must be set before any method that passes an activity.
 */
package com.dc.angry.plugin_lp_chuangku_oversea.core;

import android.text.TextUtils;

import com.aq.sdk.AbMixSdk;
import com.aq.sdk.callback.IShareCallBack;
import com.aq.sdk.callback.IWebActivitiesCallBack;
import com.aq.sdk.internal.AbSdkImpl;
import com.aq.sdk.model.ShareInfo;
import com.aq.sdk.model.ThirdAccount;
import com.aq.sdk.model.UserRoleInfo;
import com.aq.sdk.model.WebActivitiesInfo;
import com.dc.angry.api.service.external.IChuangKuChannelService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.utils.log.Agl;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 创酷渠道
 */
@ServiceProvider(IChuangKuChannelService.class)
public class ChuangKuOVerseaChannelService implements IChuangKuChannelService {

    /**
     * Package-private so the generated provider in this package can inject it; it is null until
     * then.
     */
    IAndroidService mAndroidService;
    /**
     * Read by ChuangKuOverseaThirdSdkService on each unread-count event; each addCustomerListener
     * call replaces it.
     */
    public static Action1<Integer> mUnReadMessageCall;
    /**
     * Set by bindAccount and called from ChuangKuOverseaThirdSdkService.onBindResult with the
     * non-empty account types.
     */
    public static Action1<List<String>> sBindListener;

    @Override
    public int getCurrChannel() {


        return AbMixSdk.getInstance().getCurrChannel();

    }

    @Override
    public String getAppId() {
        // Returns the SDK's getAdId value for the current activity.
        return AbMixSdk.getInstance().getAdId(mAndroidService.getActivity());
    }

    @Override
    public void setEvent(int eventType, String eventName, ChuangKuUserRoleInfo chuangKuUserRoleInfo) {


        // chuangKuUserRoleInfo must be non-null because its fields are read directly. Null or
        // empty strings are sent as empty strings, and the numeric fields are copied unchanged.
        UserRoleInfo userRoleInfo = new UserRoleInfo();
        userRoleInfo.setRoleId(TextUtils.isEmpty(chuangKuUserRoleInfo.roleId) ? "" : chuangKuUserRoleInfo.roleId);
        userRoleInfo.setRoleName(TextUtils.isEmpty(chuangKuUserRoleInfo.roleName) ? "" : chuangKuUserRoleInfo.roleName);
        userRoleInfo.setRoleLevel(TextUtils.isEmpty(chuangKuUserRoleInfo.roleLevel) ? "" : chuangKuUserRoleInfo.roleLevel);
        userRoleInfo.setZoneId(chuangKuUserRoleInfo.zoneId);
        userRoleInfo.setZoneName(TextUtils.isEmpty(chuangKuUserRoleInfo.zoneName) ? "" : chuangKuUserRoleInfo.zoneName);
        userRoleInfo.setServerId(chuangKuUserRoleInfo.serverId);
        userRoleInfo.setServerName(TextUtils.isEmpty(chuangKuUserRoleInfo.serverName) ? "" : chuangKuUserRoleInfo.serverName);
        userRoleInfo.setRoleCreateTime(chuangKuUserRoleInfo.roleCreateTime);
        userRoleInfo.setRemainingSum(chuangKuUserRoleInfo.remainingSum);
        userRoleInfo.setProfessionId(TextUtils.isEmpty(chuangKuUserRoleInfo.professionId) ? "" : chuangKuUserRoleInfo.professionId);
        userRoleInfo.setProfessionName(TextUtils.isEmpty(chuangKuUserRoleInfo.professionName) ? "" : chuangKuUserRoleInfo.professionName);
        userRoleInfo.setGender(chuangKuUserRoleInfo.gender);
        userRoleInfo.setPower(chuangKuUserRoleInfo.power);
        userRoleInfo.setVip(chuangKuUserRoleInfo.vip);
        userRoleInfo.setPartyId(chuangKuUserRoleInfo.partyId);
        userRoleInfo.setPartyName(TextUtils.isEmpty(chuangKuUserRoleInfo.partyName) ? "" : chuangKuUserRoleInfo.partyName);
        userRoleInfo.setFriendCount(chuangKuUserRoleInfo.friendCount);
        // A null or empty ext is sent as an empty JSON object rather than an empty string.
        userRoleInfo.setExt(TextUtils.isEmpty(chuangKuUserRoleInfo.ext) ? "{}" : chuangKuUserRoleInfo.ext);

        AbMixSdk.getInstance().setEvent(eventType, eventName, userRoleInfo);
    }

    @Override
    public int unReadMessageCount() {
        // Without customer-service support the SDK count is never queried, and 0 is returned.
        if (!isHaveCustomer()) {
            return 0;
        }
        return AbMixSdk.getInstance().getUnReadServiceMessageCount();
    }

    @Override
    public boolean isCanBind() {
        return AbMixSdk.getInstance().supportBind();
    }

    @Override
    public boolean isAccountBound() {
        // The bound state is queried only when binding is supported; otherwise the result is
        // false.
        if (isCanBind()) {
            return AbMixSdk.getInstance().isAccountBound(mAndroidService.getActivity());
        }
        return false;
    }

    @Override
    public void bindAccount(Action1<List<String>> action1) {
        // The result arrives later, so the listener is stored first to be in place when
        // ChuangKuOverseaThirdSdkService.onBindResult fires. A second call before that replaces
        // the first listener.
        sBindListener = action1;
        AbMixSdk.getInstance().bindAccount(mAndroidService.getActivity());
    }

    @Override
    public String[] getBindSocialList() {
        // Reads the accounts saved by the last bind result and returns an empty array before any
        // result or after an empty one. Otherwise it returns one type per account in list order,
        // empty types included: for types "x" and "" it returns two entries, while the bind
        // listener got only "x".
        List<ThirdAccount> accountList = ChuangKuOverseaThirdSdkService.sAccountList;
        if (accountList == null || accountList.isEmpty()) {
            return new String[0];
        }
        String[] loginParams = new String[accountList.size()];
        for (int i = 0; i < accountList.size(); i++) {
            loginParams[i] = accountList.get(i).getType();
        }

        return loginParams;
    }


    @Override
    public void cpSaveCrashInfo(Map<String, Object> map) {
        // Null or empty input sends nothing to the SDK.
        if (map == null || map.isEmpty()) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        for (String key : map.keySet()) {
            Object obj = map.get(key);
            // An entry whose put throws is skipped and the loop goes on with the rest; putOpt also
            // leaves out null values.
            try {
                jsonObject.putOpt(key, obj);
            } catch (Exception e) {

            }
        }
        AbSdkImpl.getInstance().cpSaveCrashInfo(mAndroidService.getActivity(), jsonObject);
    }

    @Override
    public boolean isTestEnv() {
        return AbMixSdk.getInstance().isCpDebug();
    }

    @Override
    public void chuangKuShare(ShareInfo shareInfo, Action1<Boolean> callback) {
        // When sharing is unsupported nothing is shown and callback is never called. Otherwise
        // callback receives false on cancel and true on success, and it may be null.
        if (isCanShare()) {
            AbMixSdk.getInstance().share(mAndroidService.getActivity(), shareInfo, new IShareCallBack() {
                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.call(false);

                    }
                }

                @Override
                public void onSuccess() {

                    if (callback != null) {
                        callback.call(true);

                    }
                }
            });
        }
    }

    @Override
    public boolean isCanLogout() {
        return AbMixSdk.getInstance().supportLogout();
    }


    @Override
    public boolean isCanShare() {
        // The SDK reports share support as an int, and only 1 counts as supported.
        return AbMixSdk.getInstance().supportShare() == 1;
    }

    @Override
    public void mainView() {
        // Opens the account center when it is supported; otherwise it only writes a log line.
        if (AbMixSdk.getInstance().supportAccountCenter()) {
            AbMixSdk.getInstance().showAccountCenter(mAndroidService.getActivity());
        } else {
            Agl.i("ChuangKuThirdSdkService showAccountCenter: 该渠道不支持用户中心");
        }
    }

    @Override
    public void showNetworkTestPage() {
        AbMixSdk.getInstance().showNetworkTestPage(mAndroidService.getActivity());


    }

    @Override
    public void showCustomizeScoreUi() {
        AbMixSdk.getInstance().showCustomizeScoreUi(mAndroidService.getActivity());
    }

    @Override
    public void addCustomerListener(Action1<Integer> action1) {
        // Only stores the listener. The SDK listener that calls it is registered in
        // ChuangKuOverseaThirdSdkService when the activity is created.
        mUnReadMessageCall = action1;
    }

    @Override
    public boolean isHaveCustomer() {

        return AbMixSdk.getInstance().supportCustomerService();
    }

    @Override
    public void showCustomer() {

        // Does nothing when customer service is unsupported.
        if (isHaveCustomer()) {
            AbMixSdk.getInstance().showCustomerServicePage(mAndroidService.getActivity());

        }
    }

    @Override
    public boolean isHaveUserCenter() {

        return AbMixSdk.getInstance().supportAccountCenter();
    }

    @Override
    public void showWebActivities(WebActivitiesInfo webActivitiesInfo) {

        // Null info is ignored with no SDK call. Any category change below is made on the caller's
        // own object.
        if (webActivitiesInfo == null) {
            return;
        }
        if("activity".equals(webActivitiesInfo.category)){
            webActivitiesInfo.category = "activity ";
        }else if("survey".equals(webActivitiesInfo.category)){
            webActivitiesInfo.category = "survey ";

        }
        AbMixSdk.getInstance().showWebActivities(mAndroidService.getActivity(), webActivitiesInfo, new IWebActivitiesCallBack() {

            @Override
            public void onOpenAct() {

            }

            @Override
            public void onCloseAct() {

            }


        });

    }

    @Override
    public void showWebView(String url) {
        AbMixSdk.getInstance().showWebView(mAndroidService.getActivity(), url);
    }

}
