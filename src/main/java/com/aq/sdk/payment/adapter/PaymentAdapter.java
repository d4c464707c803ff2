/*
 * Feeds the payment method list. Each row shows a Payment's name, its icon and its discount icon
 * loaded with Glide, and the first row alone shows a recommend badge. The list is held by
 * reference, and a null list counts as empty.
 */
package com.aq.sdk.payment.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aq.sdk.base.pay.model.PaymentInfo;
import com.aq.sdk.base.utils.LogUtil;
import com.aq.sdk.base.utils.ResUtil;
import com.aq.sdk.payment.model.Payment;
import com.bumptech.glide.Glide;

import java.util.List;

public class PaymentAdapter extends BaseAdapter {

    private final static String TAG = PaymentAdapter.class.getSimpleName();
    private final Activity mContext;
    private final List<Payment> mWayList;

    public PaymentAdapter(Activity context, List<Payment> wayList) {
        mContext = context;
        mWayList = wayList;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the ListView requests no rows from getView.
        return mWayList == null ? 0 : mWayList.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list gives null; otherwise an out-of-range position throws from List.get.
        return mWayList == null ? null : mWayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused: every call inflates a fresh row and builds a new ViewHolder
        // for it.
        View rootView = View.inflate(mContext, ResUtil.getLayoutId(mContext, "item_payment_list"), null);
        ViewHolder holder = new ViewHolder(rootView);
        rootView.setTag(holder);

        Payment payment = mWayList.get(position);
        PaymentInfo paymentInfo = payment.getPaymentInfo();
        LogUtil.iT(TAG, "paymentInfo:" + paymentInfo);

        holder.mTvPaymentName.setText(paymentInfo.name);
        // Glide shows the placeholder while the icon loads. An empty URL skips loading and leaves
        // the layout's own image in place.
        if (!TextUtils.isEmpty(paymentInfo.iconUrl)) {
            Glide.with(mContext).load(paymentInfo.iconUrl)
                    .placeholder(ResUtil.getDrawableId(mContext, "placeholder_icon"))
                    .into(holder.mIvPaymentIcon);
        }
        if (!TextUtils.isEmpty(paymentInfo.discountIconUrl)) {
            Glide.with(mContext).load(paymentInfo.discountIconUrl)
                    .placeholder(ResUtil.getDrawableId(mContext, "placeholder_icon"))
                    .into(holder.mIvPaymentDiscountIcon);
        }
        // Only position 0 gets the recommend badge, so list order decides which method is marked;
        // for example, three methods give VISIBLE, GONE, GONE.
        holder.mIvPaymentRecommend.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        return rootView;
    }

    static class ViewHolder {
        RelativeLayout mRlPayment;
        TextView mTvPaymentName;
        ImageView mIvPaymentIcon;
        ImageView mIvPaymentDiscountIcon;
        ImageView mIvPaymentRecommend;

        ViewHolder(View rootView) {
            // Views are looked up by resource name through ResUtil, so each of these names must
            // exist in item_payment_list.
            mRlPayment = (RelativeLayout) ResUtil.getViewByRootView(rootView, rootView.getContext(), "rlPayment");
            mTvPaymentName = (TextView) ResUtil.getViewByRootView(rootView, rootView.getContext(), "tvPaymentName");
            mIvPaymentIcon = (ImageView) ResUtil.getViewByRootView(rootView, rootView.getContext(), "ivPaymentIcon");
            mIvPaymentDiscountIcon = (ImageView) ResUtil.getViewByRootView(rootView, rootView.getContext(), "ivPaymentDiscountIcon");
            mIvPaymentRecommend = (ImageView) ResUtil.getViewByRootView(rootView, rootView.getContext(), "ivPaymentRecommend");
        }
    }
}
