/*
 * Bottom-docked, full-width dialog with three choices. Each tap passes that choice's fixed label
 * string to the SexCallback, if one is set, and then calls dismiss(), which slides the dialog
 * down. The listeners read the callback field at tap time, so calling setSexCallback after
 * construction still takes effect.
 */
package com.lordevan.app.widget.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lordevan.app.R;
import com.lordevan.app.callback.SexCallback;

public class SexDialog extends BaseDialog {
    private SexCallback callback;
    private TextView    man,woman,secrecy;
    public SexDialog(Activity activity) {
        super(activity, Gravity.BOTTOM);
        setFullWidthScreen();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_sex;
    }

    @Override
    protected void initView(View view) {
        man = view.findViewById(R.id.tv_man);
        woman = view.findViewById(R.id.tv_woman);
        secrecy = view.findViewById(R.id.tv_secrecy);
        // Must come after the three findViewById calls, because initEvent dereferences all three
        // fields.
        initEvent();
    }

    private void initEvent() {
        man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback!=null){
                    // The label string goes to the callback exactly as written; the callback
                    // receives text and not an index.
                    callback.sex("男");
                }
                dismiss();
            }
        });

        woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback!=null){
                    callback.sex("女");
                }
                dismiss();
            }
        });

        secrecy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback!=null){
                    callback.sex("保密");
                }
                dismiss();
            }
        });
    }

    public void setSexCallback(SexCallback callback){
        this.callback = callback;
    }
}
