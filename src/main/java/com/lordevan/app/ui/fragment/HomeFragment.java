/*
 * Home screen with a title bar and four tab buttons. Each tab puts its fragment into
 * fl_home_content through BaseFragment.showFragment, sets the title and leaves only its own button
 * selected. The menu icon asks a hosting MainActivity to open its menu. The guest icon requests
 * storage permission before starting the Meiqia SDK activity. Views are looked up and listeners
 * set once, in onInflateView.
 */
package com.lordevan.app.ui.fragment;

import android.content.Intent;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meiqia.meiqiasdk.imageloader.MQImage;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.lordevan.app.R;
import com.lordevan.app.ui.activity.MainActivity;
import com.lordevan.app.util.ToastUtils;
import com.lordevan.app.widget.helper.PermissionHelper;
import com.lordevan.app.widget.image.MQGlideImageLoader4;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private ImageView menu;
    private TextView title;
    private Button status;
    private Button monitor;
    private Button remind;
    private Button setting;
    private ImageView guest;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_home;
    }

    @Override
    public void onInflateView(View view) {
        menu = view.findViewById(R.id.iv_menu);
        title = view.findViewById(R.id.tv_table_title);
        status = view.findViewById(R.id.bt_tab_status);
        monitor = view.findViewById(R.id.bt_tab_monitor);
        remind = view.findViewById(R.id.bt_tab_remind);
        setting = view.findViewById(R.id.bt_tab_setting);
        guest = view.findViewById(R.id.iv_guest);

        // The status tab is the default; because onInflateView runs only once per instance, a
        // recreated view keeps whichever tab was last chosen.
        showFragment(StatusFragment.class, R.id.fl_home_content);

        status.setSelected(true);

        setTableTitle(R.string.app_name);

        initData();
        initEvent();
    }

    private void initData() {

    }

    /**
     * One listener serves all six views, and onClick tells them apart by view id.
     */
    protected void initEvent() {
        menu.setOnClickListener(this);
        status.setOnClickListener(this);
        monitor.setOnClickListener(this);
        remind.setOnClickListener(this);
        setting.setOnClickListener(this);
        guest.setOnClickListener(this);
    }

    /**
     * An int argument picks this resource overload; the CharSequence overload below sets literal
     * text.
     */
    public void setTableTitle(@StringRes int resIds){
        title.setText(resIds);
    }

    public void setTableTitle(CharSequence charSequence) {
        title.setText(charSequence);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_menu:
                FragmentActivity activity = getActivity();
                // If the host is not a MainActivity, the menu click does nothing.
                if(activity instanceof MainActivity){
                    ((MainActivity) activity).openMenu();
                }
                break;
            case R.id.bt_tab_status:
                // Each tab case shows the fragment, sets the title, then sets the selection flags
                // so that exactly one of the four buttons stays selected.
                showFragment(StatusFragment.class, R.id.fl_home_content);
                setTableTitle(R.string.app_name);
                status.setSelected(true);
                monitor.setSelected(false);
                remind.setSelected(false);
                setting.setSelected(false);
                break;
            case R.id.bt_tab_monitor:
                showFragment(MonitorDataFragment.class, R.id.fl_home_content);
                setTableTitle(R.string.monitoring_report_title);
                status.setSelected(false);
                monitor.setSelected(true);
                remind.setSelected(false);
                setting.setSelected(false);
                break;
            case R.id.bt_tab_remind:
                showFragment(RemindFragment.class, R.id.fl_home_content);
                setTableTitle(R.string.remind_title);
                status.setSelected(false);
                monitor.setSelected(false);
                remind.setSelected(true);
                setting.setSelected(false);
                break;
            case R.id.bt_tab_setting:
                showFragment(SettingFragment.class, R.id.fl_home_content);
                setTableTitle(R.string.setting_title);
                status.setSelected(false);
                monitor.setSelected(false);
                remind.setSelected(false);
                setting.setSelected(true);
                break;
            case R.id.iv_guest:
                checkPermission();
                break;
        }
    }

    public void checkPermission(){
        // The chat screen opens only from the granted callback; a denial shows a toast instead.
        PermissionHelper.requestStorage(new PermissionHelper.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                // Sets MQGlideImageLoader4 as MQImage's loader each time permission is granted,
                // before the SDK activity is started.
                MQImage.setImageLoader(new MQGlideImageLoader4());
                // Builds the intent from the activity stored in onCreate.
                Intent intent = new MQIntentBuilder(context).build();
                startActivity(intent);
            }
        },new PermissionHelper.OnPermissionDeniedListener() {
            @Override
            public void onPermissionDenied() {
                ToastUtils.showLong(R.string.reject_permission);
            }
        });
    }
}
