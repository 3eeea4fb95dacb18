/*
 * One-button alert built from the base_alert layout, with only a message and an OK button. Its
 * SimpleCallback fires on OK, or on dismissal when OK was not pressed.
 */
package net.daum.android.cloud.widget;

import android.content.Context;

import net.daum.android.cloud.R;

public class BaseAlert extends BaseDialog<BaseDialog.SimpleCallback> {
    public BaseAlert(Context context) {
        super(context);
    }

    @Override
    protected void additionalInit() {
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.base_alert;
    }

    @Override
    protected int getMessageViewResourceId() {
        return R.id.base_alert_msg;
    }

    @Override
    protected int getOkayButtonResourceId() {
        return R.id.base_alert_ok_btn;
    }

    @Override
    protected int getCancelButtonResourceId() {
        // Zero gives this alert no cancel button or text field; the base class null-checks both
        // views before use.
        return 0;
    }

    @Override
    protected int getEditTextResourceId() {
        return 0;
    }
}
