/*
 * The anti-addiction notice: a main text, an optional second text and one OK button. Builder
 * collects the texts and the OK action; the content view is set in onCreate, when the dialog is
 * first shown, so the caller may still request window features after create(). Pressing OK hands
 * the dialog to the OK action, which decides whether to dismiss it.
 */
package com.dc.plugin_extra_antiaddiction.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dc.plugin_extra_antiaddiction.R;

public class AddictionDialog extends Dialog {
    private final String mainContent;
    private final String secondaryContent;
    private final OnOkListener okListener;

    private AddictionDialog(Builder builder) {
        super(builder.activity);
        mainContent = builder.mainContent;
        secondaryContent = builder.secondaryContent;
        okListener = builder.okListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_addiction);
        ((TextView) findViewById(R.id.dialog_addiction_main)).setText(mainContent);
        TextView secondary = findViewById(R.id.dialog_addiction_secondary);
        secondary.setText(secondaryContent);
        secondary.setVisibility(TextUtils.isEmpty(secondaryContent) ? View.GONE : View.VISIBLE);
        findViewById(R.id.dialog_addiction_ok).setOnClickListener(v -> {
            if (okListener != null) {
                okListener.onOk(this);
            }
        });
    }

    public interface OnOkListener {
        void onOk(Dialog dialog);
    }

    public static class Builder {
        private final Activity activity;
        private String mainContent;
        private String secondaryContent;
        private OnOkListener okListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setMainContent(String mainContent) {
            this.mainContent = mainContent;
            return this;
        }

        public Builder setSecondaryContet(String secondaryContent) {
            this.secondaryContent = secondaryContent;
            return this;
        }

        public Builder setOkListener(OnOkListener okListener) {
            this.okListener = okListener;
            return this;
        }

        public Dialog create() {
            return new AddictionDialog(this);
        }
    }
}
