/*
 * Presents the payment method chooser: a close button, a ListView backed by PaymentAdapter, and a
 * footer row for channel payment when containChannelPay is set. Choosing a method records its id
 * on the PayInfo, starts that method's plugin and notifies PaymentManager. The footer calls
 * googlePay and the close button calls cancelPay, and every path dismisses the dialog.
 * getPaymentUrl separately builds a payment page URL from session, user, role and device data.
 */
package com.aq.sdk.payment.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.aq.sdk.base.BaseLibManager;
import com.aq.sdk.base.dialog.AbstractCommonDialog;
import com.aq.sdk.base.utils.CommonUtils;
import com.aq.sdk.base.utils.DeviceInfoUtil;
import com.aq.sdk.base.utils.ResUtil;
import com.aq.sdk.internal.AbSdkImpl;
import com.aq.sdk.model.PayInfo;
import com.aq.sdk.model.UserRoleInfo;
import com.aq.sdk.payment.PaymentManager;
import com.aq.sdk.payment.adapter.PaymentAdapter;
import com.aq.sdk.payment.model.Payment;
import com.aq.sdk.plug.AppUser;

import java.util.List;

public class PaymentDialog extends AbstractCommonDialog implements View.OnClickListener {

    private Activity mContext;
    private ImageView mIvPaymentClose;
    private ListView lvWayList;
    private List<Payment> mWayList;
    private PayInfo mPayInfo;
    /**
     * Fixed at construction, this decides whether initView adds the channel payment footer.
     */
    private final boolean mContainChannelPay;

    public PaymentDialog(Activity context, List<Payment> wayList, PayInfo payInfo, boolean containChannelPay) {
        super(context);
        mContext = context;
        mWayList = wayList;
        mPayInfo = payInfo;
        mContainChannelPay = containChannelPay;
    }

    @Override
    protected int getLayoutId() {
        return ResUtil.getLayoutId(mContext, "dialog_payment");
    }

    @Override
    protected void initView() {
        // rootView comes from AbstractCommonDialog and must already hold the dialog_payment layout
        // when initView runs.
        mIvPaymentClose = (ImageView) ResUtil.getViewByRootView(rootView, mContext, "ivPaymentClose");
        lvWayList = (ListView) ResUtil.getViewByRootView(rootView, mContext, "lvWayList");
        mIvPaymentClose.setOnClickListener(this);
        lvWayList.setAdapter(new PaymentAdapter(mContext, mWayList));
        if (mContainChannelPay) {
            // The footer sits after the last adapter row, at position mWayList.size(), and has its
            // own click listener that calls googlePay.
            lvWayList.addFooterView(getGooglePaymentView(), null, true);
        }
        lvWayList.setFooterDividersEnabled(true);
        lvWayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Null entries are ignored on tap. No header is added, so a row position indexes
                // mWayList directly.
                if (mWayList.get(position) != null) {
                    final Payment payment = mWayList.get(position);
                    // The pay type is set before pay, so the plugin receives the chosen method's
                    // id inside mPayInfo.
                    mPayInfo.setPayType(payment.getPaymentInfo().id);
                    payment.getPlugin().pay(mPayInfo);
                    PaymentManager.getInstance().otherPay(payment);
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Closing counts as cancelling the purchase, and this is reported before the dialog goes
        // away.
        if (v == mIvPaymentClose) {
            PaymentManager.getInstance().cancelPay();
            dismiss();
        }
    }

    private View getGooglePaymentView() {
        View rootView = View.inflate(mContext, ResUtil.getLayoutId(mContext, "item_google_payment"), null);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaymentManager.getInstance().googlePay();
                dismiss();
            }
        });
        return rootView;
    }

    /**
     * Appends the query string starting with '?', so url must not already carry one. Every value
     * is URL-encoded; for example, a base of /pay with game id 5 begins /pay?gameId=5&childGameId=
     * and ends with the language parameter.
     */
    public String getPaymentUrl(Context context, String url) {
        String userID = AbSdkImpl.getInstance().getUserId();
        String token = AbSdkImpl.getInstance().getToken();

        UserRoleInfo userRoleInfo = AppUser.getInstance().getExtraData();
        String roleId = "";
        String roleName = "";
        String roleLevel = "";
        String serverId = "";
        String serverName = "";
        String zoneId = "";
        String productId = mPayInfo.getCpProductId();
        // Without role data, the role and server fields stay empty strings. Numeric server and
        // zone ids are converted with String.valueOf.
        if (userRoleInfo != null) {
            roleId = userRoleInfo.getRoleId();
            serverId = String.valueOf(userRoleInfo.getServerId());
            zoneId = String.valueOf(userRoleInfo.getZoneId());
            roleName = userRoleInfo.getRoleName();
            roleLevel = userRoleInfo.getRoleLevel();
            serverName = userRoleInfo.getServerName();
        }

        int gameId = AbSdkImpl.getInstance().getSdkAppId();
        int childGameId = AbSdkImpl.getInstance().getSubSdkAppId();
        int channelId = AbSdkImpl.getInstance().getCurrChannel();
        StringBuffer buffer = new StringBuffer(url);
        String androidId = DeviceInfoUtil.getAndroidId(context);
        String advertisingId = DeviceInfoUtil.getAdId(context);
        // The SDK host is sent as apiUrl and is encoded like every other value, so its slashes and
        // colons stay inside one parameter.
        String host = AbSdkImpl.getInstance().getHost();
        String lang = DeviceInfoUtil.getLang(context);
        buffer.append("?gameId=").append(CommonUtils.toUrlEncoded(String.valueOf(gameId)))
                .append("&childGameId=").append(CommonUtils.toUrlEncoded(String.valueOf(childGameId)))
                .append("&channelId=").append(CommonUtils.toUrlEncoded(String.valueOf(channelId)))
                .append("&clientSid=").append(CommonUtils.toUrlEncoded(BaseLibManager.sessionId))
                .append("&userId=").append(CommonUtils.toUrlEncoded(userID))
                .append("&token=").append(CommonUtils.toUrlEncoded(token))
                .append("&productId=").append(CommonUtils.toUrlEncoded(productId))
                .append("&roleId=").append(CommonUtils.toUrlEncoded(roleId))
                .append("&roleName=").append(CommonUtils.toUrlEncoded(roleName))
                .append("&roleLevel=").append(CommonUtils.toUrlEncoded(roleLevel))
                .append("&serverId=").append(CommonUtils.toUrlEncoded(serverId))
                .append("&serverName=").append(CommonUtils.toUrlEncoded(serverName))
                .append("&zoneId=").append(CommonUtils.toUrlEncoded(zoneId))
                .append("&androidId=").append(CommonUtils.toUrlEncoded(androidId))
                .append("&advertisingId=").append(CommonUtils.toUrlEncoded(advertisingId))
                .append("&apiUrl=").append(CommonUtils.toUrlEncoded(host))
                .append("&language=").append(CommonUtils.toUrlEncoded(lang));
        return buffer.toString();
    }

    @Override
    protected int getMaxWidthDp() {
        // Returned to AbstractCommonDialog as the dialog's width limit in dp.
        return 320;
    }
}
