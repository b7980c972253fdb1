/*
 * Centred dialog that only displays the dialog_loading layout; it wires no views and keeps
 * BaseDialog's default theme.
 */
package com.lordevan.app.widget.dialog;

import android.app.Activity;
import android.view.View;

import com.lordevan.app.R;

public class LoadingDialog extends BaseDialog {
    public LoadingDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_loading;
    }

    @Override
    protected void initView(View view) {
    }
}
