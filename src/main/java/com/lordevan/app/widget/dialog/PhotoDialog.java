/*
 * Bottom-docked, full-width dialog that offers two choices. A tap on the camera item reports 1 and
 * a tap on the photo item reports 2 to the PhotoCallback, and either tap then closes the dialog
 * with its slide-down exit. When no callback is set, a tap only dismisses the dialog.
 */
package com.lordevan.app.widget.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.lordevan.app.R;
import com.lordevan.app.callback.PhotoCallback;

public class PhotoDialog extends BaseDialog{
    private PhotoCallback callback;
    public PhotoDialog(Activity activity) {
        super(activity,Gravity.BOTTOM);
        // Runs after the base constructor has applied BOTTOM gravity, so only the window width
        // changes here.
        setFullWidthScreen();
    }

    @Override
    protected void initView(View view) {
        View tvCamera = view.findViewById(R.id.tv_camera);
        View tvPhoto = view.findViewById(R.id.tv_photo);
        tvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback!=null){
                    callback.selectPhoto(1);
                }
                dismiss();
            }
        });

        tvPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback!=null){
                    callback.selectPhoto(2);
                }
                dismiss();
            }
        });

    }
    public void setPhotoCallback(PhotoCallback callback){
        this.callback = callback;
    }
    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_photo;
    }
}
