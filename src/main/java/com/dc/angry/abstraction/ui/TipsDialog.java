/*
 * Builds and shows a tips dialog whose title, content, buttons, icon, bottom check row and
 * progress bar are all set through the nested Builder. The dialog keeps that Builder rather than
 * copying its values. initView looks up the views and applies the icon, checkbox and bottom-row
 * visibility. initData fills in the texts and picks between the two-button row, the single button
 * and the progress bar, and initEvent wires the click handlers. initData and initEvent both use
 * view fields that only initView assigns, so initView has to run first. Button and icon clicks
 * pass the dialog, the clicked view and the main checkbox state (1 or 0) to the Builder's
 * listeners, and every dismiss runs the Builder's dismiss action.
 */
package com.dc.angry.abstraction.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dc.angry.api.R;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.utils.common.UIHandler;
import com.dc.angry.widget.DCConstraintLayout;
import com.dc.angry.widget.DCProcessBar;

public class TipsDialog extends DCBaseDialog {

    /**
     * Maximum and current value copied into the progress bar; the defaults describe an empty bar
     * out of 100.
     */
    public static class ProcessBarInfo {

        public float maxProcess = 100;
        public float currentProcess = 0;

    }

    /**
     * Callback for the buttons and the tips icon; checkBoxStatus is 1 when the main checkbox is
     * ticked and 0 otherwise, as produced by getCheckBoxStatus.
     */
    public interface DCOnClickListener {
        void onClick(TipsDialog dcDialog, View view, int checkBoxStatus);
    }

    /**
     * Collects settings for a TipsDialog. Zero ids and null or empty strings mean unset. For the
     * title, the content and each button, a positive resource id wins over text when both are
     * given. Every setter returns the same Builder so calls can be chained.
     */
    @SuppressWarnings("unused")
    public static class Builder {

        private final Activity mActivity;

        private String mTitleResText;
        private int mTitleResId;

        private String mContentResText;
        private int mContentResId;

        /**
         * Format arguments for the content, used only when non-null and non-empty; the setters
         * without args leave earlier args in place.
         */
        private Object[] mContentArgs;

        /**
         * Applied with TextView.setGravity only when positive, so 0 keeps the layout's own
         * gravity.
         */
        private int mContentGravity;

        private String mPositiveButtonResText;
        private int mPositiveButtonResId;
        private DCOnClickListener mRightOnClickListener;

        private String mNegativeButtonResText;
        private int mNegativeButtonResId;
        private DCOnClickListener mLeftOnClickListener;

        private String mSingleButtonResText;
        private int mSingleButtonResId;
        private DCOnClickListener mSingleOnClickListener;

        private DCConstraintLayout.LayoutParams mTipsIconParams;
        private DCOnClickListener mTipsIconOnClickListener;

        private Action0 mOnDismissListener;

        private int mTipsIconRes;
        /**
         * When true the main checkbox is INVISIBLE, so it keeps its space, and tapping the content
         * does not toggle it.
         */
        private boolean mCheckBoxIsHide = true;
        private boolean mTipsIconIsShow = false;
        private boolean mBottomViewIsShow = false;
        private boolean mInterceptBackPressed = true;
        private boolean mShowSingleButton = false;
        private boolean mShowProcessBar = false;

        private int mBottomTvRes;

        /**
         * Selects the layout in getContentView: 1 big, 2 mid, 3 small, 4 small_2, and anything
         * else mid.
         */
        private int mDialogModel;

        /**
         * Stored by reference, so changes made to the object before initData reads it still reach
         * the progress bar.
         */
        private ProcessBarInfo mProcessBarInfo = new ProcessBarInfo();

        public Builder(Activity activity) {
            this.mActivity = activity;
        }

        public Builder checkBoxIsHide(boolean checkBoxIsHide) {
            this.mCheckBoxIsHide = checkBoxIsHide;
            return this;
        }

        /**
         * The dialog keeps this Builder itself, so setters called after create change what
         * initData and the click handlers read later.
         */
        public TipsDialog create() {
            return new TipsDialog(mActivity, this);
        }

        public Builder interceptBackPressed(boolean interceptBackPressed) {
            mInterceptBackPressed = interceptBackPressed;
            return this;
        }

        /**
         * The bottom text and its checkbox become visible only when the flag is true and
         * bottomTvRes is positive.
         */
        public Builder setBottomViewParams(boolean tipsBottomViewIsShow, int bottomTvRes) {
            this.mBottomViewIsShow = tipsBottomViewIsShow;
            this.mBottomTvRes = bottomTvRes;
            return this;
        }

        public Builder setContentGravity(int contentGravity) {
            this.mContentGravity = contentGravity;
            return this;
        }

        public Builder setContentRes(final int contentResId) {
            this.mContentResId = contentResId;
            return this;
        }

        /**
         * When initData runs, the arguments are passed to getString together with the resource id;
         * for example, a resource with a %1$d placeholder and args {3} shows its text with 3 in
         * that place.
         */
        public Builder setContentRes(final int contentResId, final Object... args) {
            this.mContentResId = contentResId;
            this.mContentArgs = args;
            return this;
        }

        public Builder setContentRes(String contentResText) {
            this.mContentResText = contentResText;
            return this;
        }

        /**
         * Formatted with String.format when initData runs; for example, "%d left" with args {2}
         * gives "2 left".
         */
        public Builder setContentRes(String contentResText, final Object... args) {
            this.mContentResText = contentResText;
            this.mContentArgs = args;
            return this;
        }

        public Builder setDialogModel(int dialogModel) {
            this.mDialogModel = dialogModel;
            return this;
        }

        public Builder setDismissListener(Action0 dismissListener) {
            this.mOnDismissListener = dismissListener;
            return this;
        }

        /**
         * Sets the left button. Its text is also written to the single button after the positive
         * text, so when both are set the single button shows the negative text unless
         * setSingleButton is used.
         */
        public Builder setNegativeButton(final int negativeButtonResId, DCOnClickListener onClickListener) {
            this.mNegativeButtonResId = negativeButtonResId;
            this.mLeftOnClickListener = onClickListener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonResText, DCOnClickListener onClickListener) {
            this.mNegativeButtonResText = negativeButtonResText;
            this.mLeftOnClickListener = onClickListener;
            return this;
        }

        public Builder setPositiveButton(final int positiveButtonResId, DCOnClickListener onClickListener) {
            this.mPositiveButtonResId = positiveButtonResId;
            this.mRightOnClickListener = onClickListener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonResText, DCOnClickListener onClickListener) {
            this.mPositiveButtonResText = positiveButtonResText;
            this.mRightOnClickListener = onClickListener;
            return this;
        }

        public Builder setProcessBarInfo(ProcessBarInfo processBarInfo) {
            this.mProcessBarInfo = processBarInfo;
            return this;
        }

        public Builder setSingleButton(final int singleButtonResId, DCOnClickListener onClickListener) {
            this.mSingleButtonResId = singleButtonResId;
            this.mSingleOnClickListener = onClickListener;
            return this;
        }

        public Builder setSingleButton(String singleButtonResText, DCOnClickListener onClickListener) {
            this.mSingleButtonResText = singleButtonResText;
            this.mSingleOnClickListener = onClickListener;
            return this;
        }

        /**
         * The icon is shown only when tipsIconIsShow is true and tipsIconRes is positive;
         * layoutParams may be null to keep the layout's own params.
         */
        public Builder setTipsIconParams(DCConstraintLayout.LayoutParams layoutParams, boolean tipsIconIsShow, int tipsIconRes, DCOnClickListener onClickListener) {
            this.mTipsIconOnClickListener = onClickListener;
            this.mTipsIconIsShow = tipsIconIsShow;
            this.mTipsIconParams = layoutParams;
            this.mTipsIconRes = tipsIconRes;
            return this;
        }

        public Builder setTitleRes(final int titleResId) {
            this.mTitleResId = titleResId;
            return this;
        }

        public Builder setTitleRes(String titleResText) {
            this.mTitleResText = titleResText;
            return this;
        }

        /**
         * When true, initData replaces the content and both side buttons with the progress bar.
         */
        public Builder showProcessBar(boolean showProcessBar) {
            this.mShowProcessBar = showProcessBar;
            return this;
        }

        public Builder showSingleButton(boolean showSingleButton) {
            this.mShowSingleButton = showSingleButton;
            return this;
        }

    }

    /**
     * Status stored by setDCProcessBarStatus and returned by getProcessBarStatus; nothing else in
     * this class reads it.
     */
    private int mBarStatus = 1;

    private TextView mTitle;
    private TextView mContent;
    private TextView mLeftBtn;
    private TextView mRightBtn;
    private TextView mSingleBtn;
    private ImageView mTipsIcon;

    private DCCheckBoxView mCheckBox;
    private DCCheckBoxView mBottomCheckBox;

    private TextView mBottomTv;

    private DCProcessBar mDCProcessBar;

    private final Builder mBuilder;

    private TipsDialog(Activity activity, Builder builder) {
        super(activity, R.style.DcDialogHalfTransparent);
        this.mBuilder = builder;
    }

    /**
     * The dismiss action runs after the base dismiss on every call, so calling dismiss again runs
     * it again.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (mBuilder.mOnDismissListener != null) mBuilder.mOnDismissListener.call();
    }

    @Override
    public boolean getAdapterFullScreenStatus() {
        return false;
    }

    public boolean getBottomCheckBoxStatus() {
        return mBottomCheckBox.isChecked();
    }

    /**
     * Passed to every button and icon listener as their checkBoxStatus argument.
     */
    public int getCheckBoxStatus() {
        return mCheckBox.isChecked() ? 1 : 0;
    }

    /**
     * Maps mDialogModel to a layout; for example, an unset model of 0 falls through to the mid
     * layout, the same result as 2.
     */
    @Override
    public int getContentView() {
        if (mBuilder.mDialogModel == 3) {
            return com.dc.angry.abstraction.R.layout.dc_dialog_common_small_tips;
        } else if (mBuilder.mDialogModel == 1) {
            return com.dc.angry.abstraction.R.layout.dc_dialog_common_big_tips;
        } else if (mBuilder.mDialogModel == 2) {
            return com.dc.angry.abstraction.R.layout.dc_dialog_common_mid_tips;
        } else if (mBuilder.mDialogModel == 4) {
            return com.dc.angry.abstraction.R.layout.dc_dialog_common_small_2_tips;
        }
        return com.dc.angry.abstraction.R.layout.dc_dialog_common_mid_tips;
    }

    public int getProcessBarStatus() {
        return mBarStatus;
    }

    /**
     * Fills in the texts from the Builder, then sets button and progress bar visibility; the view
     * fields must already be bound by initView.
     */
    @Override
    public void initData() {
        if (mBuilder.mTitleResId > 0) {
            mTitle.setText(mBuilder.mTitleResId);
        } else if (!TextUtils.isEmpty(mBuilder.mTitleResText)) {
            mTitle.setText(mBuilder.mTitleResText);
        }

        if (mBuilder.mContentResId > 0) {
            // With args, the resource is formatted through getString; without them, setText(int)
            // shows it as it is.
            if (mBuilder.mContentArgs != null && mBuilder.mContentArgs.length > 0) {
                mContent.setText(getContext().getString(mBuilder.mContentResId, mBuilder.mContentArgs));
            } else {
                mContent.setText(mBuilder.mContentResId);
            }
        } else if (!TextUtils.isEmpty(mBuilder.mContentResText)) {
            if (mBuilder.mContentArgs != null && mBuilder.mContentArgs.length > 0) {
                mContent.setText(String.format(mBuilder.mContentResText, mBuilder.mContentArgs));
            } else {
                mContent.setText(mBuilder.mContentResText);
            }
        }

        if (mBuilder.mContentGravity > 0) {
            mContent.setGravity(mBuilder.mContentGravity);
        }

        // Positive text goes to the right button and also to the single button, so a single-button
        // dialog can reuse it without setSingleButton.
        if (mBuilder.mPositiveButtonResId > 0) {
            mRightBtn.setText(mBuilder.mPositiveButtonResId);
            mSingleBtn.setText(mBuilder.mPositiveButtonResId);
        } else if (!TextUtils.isEmpty(mBuilder.mPositiveButtonResText)) {
            mRightBtn.setText(mBuilder.mPositiveButtonResText);
            mSingleBtn.setText(mBuilder.mPositiveButtonResText);
        }

        if (mBuilder.mNegativeButtonResId > 0) {
            mLeftBtn.setText(mBuilder.mNegativeButtonResId);
            mSingleBtn.setText(mBuilder.mNegativeButtonResId);
        } else if (!TextUtils.isEmpty(mBuilder.mNegativeButtonResText)) {
            mLeftBtn.setText(mBuilder.mNegativeButtonResText);
            mSingleBtn.setText(mBuilder.mNegativeButtonResText);
        }

        // Single button text that was set explicitly is applied last and replaces whatever the
        // positive or negative step wrote.
        if (mBuilder.mSingleButtonResId > 0) {
            mSingleBtn.setText(mBuilder.mSingleButtonResId);
        } else if (!TextUtils.isEmpty(mBuilder.mSingleButtonResText)) {
            mSingleBtn.setText(mBuilder.mSingleButtonResText);
        }

        // Either the single button alone or the left and right pair is visible, never both.
        if (mBuilder.mShowSingleButton) {
            mSingleBtn.setVisibility(View.VISIBLE);
            mLeftBtn.setVisibility(View.GONE);
            mRightBtn.setVisibility(View.GONE);
        } else {
            mSingleBtn.setVisibility(View.GONE);
            mLeftBtn.setVisibility(View.VISIBLE);
            mRightBtn.setVisibility(View.VISIBLE);
        }

        // Runs after the visibility step above and overrides it. The side buttons become INVISIBLE
        // and keep their space, and the content is removed. The single button is not changed here.
        if (mBuilder.mShowProcessBar) {
            mDCProcessBar.setVisibility(View.VISIBLE);
            mLeftBtn.setVisibility(View.INVISIBLE);
            mRightBtn.setVisibility(View.INVISIBLE);
            mContent.setVisibility(View.GONE);
            if (mDCProcessBar != null) {
                mDCProcessBar.setMaxProcess(mBuilder.mProcessBarInfo.maxProcess);
                mDCProcessBar.setCurrentProcess(mBuilder.mProcessBarInfo.currentProcess);
            }
        }
    }

    @Override
    public void initEvent() {
        // Each handler reads its listener from the Builder at click time, not when it is wired, so
        // a listener set on the Builder later still fires.
        mLeftBtn.setOnClickListener(new DCLazyOnClickListener() {

            @Override
            public void onLazyClick(View view) {
                TipsDialog dcDialog = TipsDialog.this;
                if (dcDialog.mBuilder.mLeftOnClickListener != null) {
                    dcDialog.mBuilder.mLeftOnClickListener.onClick(dcDialog, dcDialog.mLeftBtn, getCheckBoxStatus());
                }

            }

        });

        mRightBtn.setOnClickListener(new DCLazyOnClickListener() {
            @Override
            public void onLazyClick(View view) {
                TipsDialog dcDialog = TipsDialog.this;
                if (dcDialog.mBuilder.mRightOnClickListener != null) {
                    dcDialog.mBuilder.mRightOnClickListener.onClick(dcDialog, dcDialog.mRightBtn, getCheckBoxStatus());
                }

            }

        });

        mSingleBtn.setOnClickListener(new DCLazyOnClickListener() {

            @Override
            public void onLazyClick(View view) {
                TipsDialog dcDialog = TipsDialog.this;
                if (dcDialog.mBuilder.mSingleOnClickListener != null) {
                    dcDialog.mBuilder.mSingleOnClickListener.onClick(dcDialog, dcDialog.mSingleBtn, getCheckBoxStatus());
                }

            }

        });

        // Tapping the content text toggles the main checkbox, but only when the checkbox is not
        // hidden.
        mContent.setOnClickListener(new DCLazyOnClickListener() {

            @Override
            public void onLazyClick(View view) {
                TipsDialog dcDialog = TipsDialog.this;
                if (!dcDialog.mBuilder.mCheckBoxIsHide) {
                    dcDialog.mCheckBox.setCheckStatus(!dcDialog.mCheckBox.isChecked());
                }

            }

        });

        mTipsIcon.setOnClickListener(new DCLazyOnClickListener() {
            @Override
            public void onLazyClick(View view) {
                TipsDialog dcDialog = TipsDialog.this;
                if (dcDialog.mBuilder.mTipsIconOnClickListener != null) {
                    dcDialog.mBuilder.mTipsIconOnClickListener.onClick(dcDialog, dcDialog.mTipsIcon, getCheckBoxStatus());
                }
            }
        });

        // The bottom checkbox and the bottom text both toggle the same bottom checkbox, whose
        // state getBottomCheckBoxStatus reads back.
        mBottomCheckBox.setOnClickListener(new DCLazyOnClickListener() {
            @Override
            public void onLazyClick(View view) {
                mBottomCheckBox.setCheckStatus(!mBottomCheckBox.isChecked());
            }
        });

        mBottomTv.setOnClickListener(new DCLazyOnClickListener() {
            @Override
            public void onLazyClick(View view) {
                mBottomCheckBox.setCheckStatus(!mBottomCheckBox.isChecked());
            }
        });

    }

    /**
     * Binds every view this class uses and sets the visibility that depends only on Builder flags;
     * views not enabled here keep whatever visibility the layout gives them.
     */
    @Override
    public void initView() {
        mTitle = findViewById(com.dc.angry.abstraction.R.id.dc_dialog_common_tips_title);
        mContent = findViewById(com.dc.angry.abstraction.R.id.dc_dialog_common_tips_content);
        // Lets the content text scroll when it is longer than the view.
        mContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        mLeftBtn = findViewById(com.dc.angry.abstraction.R.id.dc_dialog_common_tips_left);
        mRightBtn = findViewById(com.dc.angry.abstraction.R.id.dc_dialog_common_tips_right);
        mSingleBtn = findViewById(com.dc.angry.abstraction.R.id.dc_dialog_common_tips_single);

        mCheckBox = findViewById(com.dc.angry.abstraction.R.id.dc_dialog_common_tips_checkbox);

        mDCProcessBar = findViewById(com.dc.angry.abstraction.R.id.dc_dialog_common_tips_process);

        mCheckBox.setVisibility(mBuilder.mCheckBoxIsHide ? View.INVISIBLE : View.VISIBLE);

        mTipsIcon = findViewById(com.dc.angry.abstraction.R.id.dc_dialog_common_tips_icon);

        if (mBuilder.mTipsIconIsShow && mBuilder.mTipsIconRes > 0) {
            mTipsIcon.setVisibility(View.VISIBLE);
            mTipsIcon.setImageResource(mBuilder.mTipsIconRes);
            if (mBuilder.mTipsIconParams != null) {
                mTipsIcon.setLayoutParams(mBuilder.mTipsIconParams);
            }
        }

        mBottomTv = findViewById(com.dc.angry.abstraction.R.id.dc_dialog_common_tips_bottom_text);
        mBottomCheckBox = findViewById(com.dc.angry.abstraction.R.id.dc_dialog_common_tips_bottom_checkbox);

        if (mBuilder.mBottomViewIsShow && mBuilder.mBottomTvRes > 0) {
            mBottomTv.setVisibility(View.VISIBLE);
            mBottomCheckBox.setVisibility(View.VISIBLE);
            mBottomTv.setText(mBuilder.mBottomTvRes);
        }
    }

    /**
     * Back-press interception follows the Builder flag, which defaults to true.
     */
    @Override
    public boolean interceptBackPressed() {
        return mBuilder.mInterceptBackPressed;
    }

    /**
     * This setter and the ones below ignore ids of zero or less and need initView to have run
     * first.
     */
    public void setContentViewRes(int stringRes) {
        if (stringRes <= 0) {
            return;
        }
        mContent.setText(stringRes);
    }

    /**
     * Pushes new max and current values into the bar; does nothing when the bar view was not
     * found.
     */
    public void setDCProcessBarInfo(ProcessBarInfo processBarInfo) {
        if (mDCProcessBar != null) {
            mDCProcessBar.setMaxProcess(processBarInfo.maxProcess);
            mDCProcessBar.setCurrentProcess(processBarInfo.currentProcess);
        }
    }

    /**
     * The status is stored even when buttonText is zero or negative; in that case only the right
     * button text is left unchanged.
     */
    public void setDCProcessBarStatus(int canClose, int buttonText) {
        this.mBarStatus = canClose;
        if (buttonText <= 0) {
            return;
        }
        mRightBtn.setText(buttonText);
    }

    public void setPositiveButtonResId(int stringRes) {
        if (stringRes <= 0) {
            return;
        }
        mRightBtn.setText(stringRes);
    }

    /**
     * The change runs 16 ms later through UIHandler, so the title's layout params are read at that
     * time, not at call time; the cast requires them to be DCConstraintLayout params.
     */
    public void setTitleParams(int topMargin) {
        UIHandler.INSTANCE.postDelay(() -> {
            DCConstraintLayout.LayoutParams layoutParams = (DCConstraintLayout.LayoutParams) mTitle.getLayoutParams();
            layoutParams.getAutoLayoutInfo().topMargin = topMargin;
            mTitle.setLayoutParams(layoutParams);
        }, 16L);
    }

    public void setTitleRes(int stringRes) {
        if (stringRes <= 0) {
            return;
        }
        mTitle.setText(stringRes);
    }

}
