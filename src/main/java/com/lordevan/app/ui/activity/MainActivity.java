/*
 * Hosts the home fragment with a left drawer menu and runs the Bluetooth LE link to a measuring
 * device and the upload of its hourly history. Startup fetches the user profile and the server's
 * newest record, then requests location permission, scans with a name filter and connects to the
 * first device found, storing it on the current user. EventBus events (UUID_SUCCESS, LINK_SUCCESS,
 * SYNCHRONIZATION_DATA) start worker threads that subscribe to device notifications and write
 * commands. The flags isReadTime, isSetTime and isHistory decide how each notification is parsed.
 * History is requested one hour at a time, backwards from now to an end hour set by initTime(),
 * gathered into historyList, sorted and sent to the server one record per request.
 */
package com.lordevan.app.ui.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.lordevan.app.R;
import com.lordevan.app.User;
import com.lordevan.app.api.API;
import com.lordevan.app.api.event.BleEvent;
import com.lordevan.app.api.event.Event;
import com.lordevan.app.api.event.LinkSuccessEvent;
import com.lordevan.app.api.event.UUIDSuccessEvent;
import com.lordevan.app.api.event.UploadImageEvent;
import com.lordevan.app.api.response.BooleanResponse;
import com.lordevan.app.api.response.UserInfoResponse;
import com.lordevan.app.api.vo.HistoryVO;
import com.lordevan.app.api.vo.UserInfoVO;
import com.lordevan.app.api.vo.WebDataVO;
import com.lordevan.app.network.HError;
import com.lordevan.app.network.HttpClient;
import com.lordevan.app.network.JsonResponse;
import com.lordevan.app.network.callback.ResponseListener;
import com.lordevan.app.ui.fragment.HomeFragment;
import com.lordevan.app.util.BleUtil;
import com.lordevan.app.util.BluDataUtils;
import com.lordevan.app.util.GlideUtils;
import com.lordevan.app.util.LogUtils;
import com.lordevan.app.util.StringUtils;
import com.lordevan.app.util.TimeUtils;
import com.lordevan.app.util.ToastUtils;
import com.lordevan.app.widget.dialog.LoadingDialog;
import com.lordevan.app.widget.helper.PermissionHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered with EventBus between onCreate and onDestroy; its onEvent method receives the BLE and
 * link events that start device reads.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private User user;
    private DrawerLayout dLayout;
    private RelativeLayout info;
    private RelativeLayout facility;
    private RelativeLayout software;
    private RelativeLayout about;
    private RelativeLayout exit;
    private ImageView photo;
    private TextView name;
    private ImageView managerTag;//shown while a device is connected

    private final long WAIT_TIME = 2000;//double back press interval
    /**
     * Time of the last back press that showed the exit toast; it starts at zero, so the first
     * press always shows the toast instead of exiting.
     */
    private long back_time;
    /**
     * Request code sent with the system intent that asks the user to enable Bluetooth.
     */
    private static final int START_CODE = 123;
    private int count = 0;//number of Bluetooth checks
    /**
     * Set by the checkPermission() callbacks; continuous() reads it to choose between asking again
     * and checking Bluetooth.
     */
    public boolean isPermission = false;
    private boolean checkBleDev = false;
    /**
     * Set true on a successful connect and also when the phone has no BLE support, which in both
     * cases ends the retry loop in continuous().
     */
    private boolean bleConnect = false;
    /**
     * The device every command and notification subscription goes to; set on connect, on
     * LINK_SUCCESS and, when null, on SYNCHRONIZATION_DATA.
     */
    public BleDevice device;
    private LoadingDialog loadingDialog;

    /**
     * Held while a history notification is appended and parsed, so historyData and historyCounts
     * change together as one step.
     */
    private ReentrantLock lock = new ReentrantLock();
    boolean isHistory = false;//reading history records
    boolean isSetTime = false;//setting the device time
    boolean isReadTime = false;//reading the device time
    boolean isSynchronization = false;//upload triggered by a sync request
    int whiteYear;//year of the next history request, minus 2000
    /**
     * Month 1 to 12, day of month and hour 0 to 23 of the current request; getHistory() steps them
     * back one hour before each write.
     */
    int whiteMoth;
    int whiteDate;
    int whiteHours;
    int endYear;//oldest hour to request, year minus 2000
    /**
     * End month 1 to 12, day and hour; whiteHistory() stops only when the request fields equal all
     * four end fields at once.
     */
    int endMonth;
    int endDate;
    int endHours;
    /**
     * Packet number within the record being assembled, from 1 to 3.
     */
    int historyCounts = 1;
    /**
     * Decoded strings from the notifications of the current record, cleared when a record is built
     * or a packet fails to parse.
     */
    List<String> historyData = new ArrayList<>();
    /**
     * Completed records waiting for upload, sorted and emptied by the upload chain.
     */
    List<HistoryVO> historyList = new ArrayList<>();
    int lastYear = -1;//time of the last record on the server
    int lastMonth = -1;
    int lastDate = -1;
    int lastHours = -1;
    long historyMillis = 604800000;//at most one week of history is read
    /**
     * Calls to whiteHistory() since the last initTime(), used for the request cap.
     */
    int readHistoryCounts = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registration comes before the views and network calls, so events posted by the startup
        // connect flow reach onEvent.
        EventBus.getDefault().register(this);
        setStatusBarColor(this, R.color.color_48A0DC);
        initView();
        initData();
        initEvent();
    }

    public void initView() {

        dLayout = (DrawerLayout)findViewById(R.id.dl_drawerLayout);

        photo = (ImageView)findViewById(R.id.iv_photo);

        name = (TextView)findViewById(R.id.tv_menu_name);

        info = (RelativeLayout)findViewById(R.id.rl_menu_info);
        facility = (RelativeLayout)findViewById(R.id.rl_menu_facility);
        managerTag = (ImageView)findViewById(R.id.iv_manager_tag);
        software = (RelativeLayout)findViewById(R.id.rl_menu_software);
        about = (RelativeLayout)findViewById(R.id.rl_menu_about);
        exit = (RelativeLayout)findViewById(R.id.rl_exit);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        // The loading dialog stays up through permission, scan and connect; diss() hides it when
        // permission is denied, Bluetooth is off, the scan finds nothing, the connect fails or an
        // upload ends.
        show();
        showFragment(HomeFragment.class, R.id.fl_content);
    }


    public void initData() {
        // Only the drawer header is filled from this result: the round photo when a URL is
        // present, and the name.
        API.userInfo(this, getCurrentUser().getAccessToken(), new ResponseListener<UserInfoResponse>() {
            @Override
            public void onSuccess(UserInfoResponse response) {
                if(response.getData() != null) {
                    UserInfoVO userInfoVo = response.getData();
                    String photoUrl = userInfoVo.getHeadImgUrl();
                    String userName = userInfoVo.getUserTrueName();
                    if(StringUtils.isNotEmpty(photoUrl)) {
                        GlideUtils.intoCircle(MainActivity.this, photo, photoUrl);
                    }
                    name.setText(userName);
                }
            }
        });
        //the time of the last uploaded record limits how far back history is read
        API.getLastEquipment(this, new ResponseListener<JsonResponse<HistoryVO>>() {
            @Override
            public void onSuccess(JsonResponse<HistoryVO> response) {
                if(response.getData() != null) {
                    HistoryVO vo = response.getData();
                    lastYear = vo.getYear();
                    lastMonth = vo.getMonth();
                    lastDate = vo.getData();
                    lastHours = vo.getHour();
                }
                // The permission and scan flow starts only after the last server record is
                // known, so initTime() has the lastX fields to work with. Without a record the
                // lastX fields stay at -1, as on error.
                checkPermission();
            }

            @Override
            public void onError(HError er) {
                checkPermission();
            }
        });
    }


    /**
     * The five drawer rows all share onClick, which dispatches on the view id.
     */
    public void initEvent() {
        info.setOnClickListener(this);
        facility.setOnClickListener(this);
        software.setOnClickListener(this);
        about.setOnClickListener(this);
        exit.setOnClickListener(this);
    }

    /**Retries the permission and Bluetooth check once a minute, at most 3 times*/
    public void continuous() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // count grows only in checkBle(), so the three-try limit counts Bluetooth checks;
                // the loop also stops once Bluetooth is on or bleConnect is set. Each pass sleeps
                // a full minute before checking.
                while (count < 3 && !BleManager.getInstance().isBlueEnable() && !bleConnect) {
                    SystemClock.sleep(60 * 1000);
                    if(!isPermission) {
                        checkPermission();
                    }else {
                        if(!checkBleDev) {
                            checkBle();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Toggles the left drawer; LINK_SUCCESS uses it to bring the menu back after linking.
     */
    public void openMenu() {
        if(dLayout.isDrawerOpen(Gravity.LEFT)) {
            dLayout.closeDrawer(Gravity.LEFT);
        }else {
            dLayout.openDrawer(Gravity.LEFT);
        }
    }


    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.rl_menu_info:
                skip(UserInfoActivity.class);
                break;
            case R.id.rl_menu_facility:
                // The user's device is set by onConnectSuccess and cleared in onDestroy; while one
                // is set the linking screen is not opened and a toast is shown instead.
                if(getCurrentUser().getDevice() != null) {
                    ToastUtils.showLong("\u8bbe\u5907\u5df2\u94fe\u63a5");
                } else {
                    skip(LinkingDeviceActivity.class);
                }
                break;
            case R.id.rl_menu_software:
                skip(VersionActivity.class);
                break;
            case R.id.rl_menu_about:
                // Fetches the page content stored under the key "AboutUs" and hands it to
                // WebViewActivity as the "data" extra with a title extra.
                API.about(this, "AboutUs", new ResponseListener<JsonResponse<WebDataVO>>() {
                    @Override
                    public void onSuccess(JsonResponse<WebDataVO> response) {
                        if(response.getData() != null) {
                            WebDataVO vo = response.getData();
                            Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                            intent.putExtra("title", "\u5173\u4e8e\u6211\u4eec");
                            intent.putExtra("data", vo.getF_Content());
                            MainActivity.this.startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(HError er) {
                        super.onError(er);
                    }
                });

                break;
            case R.id.rl_exit:
                // Kept in a field so the logout callback can clear this user's saved data.
                user = getCurrentUser();
                API.loginOut(this, user.getAccessToken(), new ResponseListener<BooleanResponse>() {
                    @Override
                    public void onSuccess(BooleanResponse response) {
                        ToastUtils.showLong("\u9000\u51fa\u6210\u529f");
                        // Saved login data is removed before the login screen opens, and finish()
                        // takes this screen off the back stack.
                        user.exitLoginRemoveSaveData();
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        MainActivity.this.startActivity(intent);
                        MainActivity.this.finish();
                    }
                });
                break;
        }
    }

    private void skip(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit: a press at 10,000 ms then one at 11,500 ms gives 1,500
        // < 2,000 and exits, while a second press at 12,500 ms only shows the toast again and
        // restarts the window.
        if (System.currentTimeMillis() - back_time < WAIT_TIME)
            super.onBackPressed();
        else {
            back_time = System.currentTimeMillis();
            ToastUtils.showLong(R.string.press_again_exit);
        }
    }

    public void checkPermission() {
        // Android returns BLE scan results only with location permission, so the Bluetooth check
        // runs from the grant callback.
        PermissionHelper.requestLocation(new PermissionHelper.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                isPermission = true;
                checkBle();

            }
        }, new PermissionHelper.OnPermissionDeniedListener() {
            @Override
            public void onPermissionDenied() {
                isPermission = false;
                diss();
                ToastUtils.showLong("\u5fc5\u987b\u5f00\u542f\u6743\u9650\u624d\u80fd\u4f7f\u7528\u84dd\u7259\u529f\u80fd");
            }
        });
    }


    private void checkBle() {
        // Counted before the support test, so an unsupported phone also uses up one of the retries
        // in continuous().
        count ++;
        if(!BleManager.getInstance().isSupportBle()) {
            // bleConnect is set here only so continuous() stops retrying on a phone without BLE.
            bleConnect = true;
            diss();
            ToastUtils.showLong("\u8be5\u624b\u673a\u4e0d\u652f\u6301\u84dd\u7259\u529f\u80fd");
            managerTag.setVisibility(View.GONE);
            return;
        }
        startBle();
    }


    private void startBle() {
        // The rule is set again before every scan; after the 10,000 ms timeout the library reports
        // the collected devices to onScanFinished.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setDeviceName(true, "\u773c\u536b\u58eb")   // only devices with this name
                .setScanTimeOut(10000)
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);

        // When Bluetooth is off the scan is not started here; it starts in onActivityResult once
        // the user agrees.
        if(!BleManager.getInstance().isBlueEnable()) {
            diss();
            ToastUtils.showLong("\u8bf7\u6253\u5f00\u84dd\u7259");
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, START_CODE);
        }else {
            show();
            scanBle();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen with no device on the user reruns the whole permission,
        // Bluetooth and scan flow.
        if(getCurrentUser().getDevice() == null) {
            checkPermission();
        }
    }

    /**Result of the request to enable Bluetooth*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK means Bluetooth was enabled, so the scan starts with the dialog shown; any
        // other result just hides the dialog.
        if(resultCode == Activity.RESULT_OK) {
            show();
            scanBle();
            LogUtils.i("bluetooth", "\u6253\u5f00\u84dd\u7259\uff0c\u8fdb\u884c\u94fe\u63a5\u626b\u63cf");
        }else {
            diss();
        }
    }


    /**Scans and connects to the first device found*/
    private void scanBle() {
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
            }

            @Override
            public void onScanFinished(List<BleDevice> list) {
                // Only the first device of the finished scan is used; others matching the name
                // rule are ignored.
                if(list != null && list.size() > 0) {

                    final BleDevice bleDevice = list.get(0);
                    connectBle(bleDevice);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.i("bluetooth", "\u626b\u63cf\u5230\u84dd\u7259\u4fe1\u606f++++" + bleDevice.getName());
                        }
                    });
                }else {
                    diss();
                    ToastUtils.showLong("\u6ca1\u6709\u641c\u7d22\u5230\u773c\u536b\u58eb\u8bbe\u5907,\u8bf7\u7a0d\u540e\u5728\u8bbe\u5907\u7ba1\u7406\u70b9\u51fb\u94fe\u63a5");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.i("bluetooth", "\u6ca1\u6709\u641c\u7d22\u5230\u773c\u536b\u58eb\u8bbe\u5907++++");
                        }
                    });
                    // The empty-scan case posts the same disconnected event (BLE_FAILED) as a failed
                    // connect, with a null device.
                    EventBus.getDefault().post(new BleEvent(BleEvent.BLE_FAILED, null));
                    managerTag.setVisibility(View.GONE);
                }
            }
        });
    }

    private void connectBle(BleDevice bleDevice) {
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {

            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                // A failed connect hides the dialog, shows the library's error text, posts
                // BLE_FAILED and hides the connected marker.
                diss();
                ToastUtils.showLong("\u94fe\u63a5\u8bbe\u5907\u5931\u8d25\uff0c" + exception.getDescription());
                EventBus.getDefault().post(new BleEvent(BleEvent.BLE_FAILED, bleDevice));
                managerTag.setVisibility(View.GONE);
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // BLE_SUCCESS is posted first, so subscribers such as onEvent show the connected
                // marker before the fields below are updated.
                EventBus.getDefault().post(new BleEvent(BleEvent.BLE_SUCCESS, bleDevice));
                bleConnect = true;
                device = bleDevice;
                // The connected device is stored on the user. onClick, onRestart and SYNCHRONIZATION_DATA read
                // it from there.
                getCurrentUser().setDevice(bleDevice);
                BleUtil.getServices(bleDevice, gatt);
                ToastUtils.showLong("\u94fe\u63a5\u8bbe\u5907\u6210\u529f");
                managerTag.setVisibility(View.VISIBLE);
                LogUtils.i("bluetooth", "mac\u5730\u5740++++" + bleDevice.getMac());
                LogUtils.i("bluetooth", "\u94fe\u63a5\u8bbe\u5907\u6210\u529f++++" + bleDevice.getName());
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // A dropped link posts the same BLE_FAILED event as a failed connect.
                EventBus.getDefault().post(new BleEvent(BleEvent.BLE_FAILED, bleDevice));
                managerTag.setVisibility(View.GONE);
                diss();
            }
        });
    }


    /**Listens for data from the device and handles it according to the current mode*/
    public void indicate(final BleDevice bleDevice) {
        // Every caller in this class runs it on a worker thread, so this 300 ms pause does not
        // block the UI.
        SystemClock.sleep(300);
        // Each packet is parsed according to the mode flags, which callers set before subscribing,
        // so the first packet is handled in the intended mode.
        BleUtil.notify(bleDevice, new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
            }

            @Override
            public void onNotifyFailure(BleException exception) {
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                LogUtils.i("bluetooth", "\u84dd\u7259\u8bbe\u5907\u53d1\u8fc7\u6765\u7684\u6570\u636e+++++++++" + BleUtil.bytesToHex(data));
                if(isHistory) {
                    lock.lock();
                    try {
                        List<String> values = BluDataUtils.readHistoryList(data);
                        historyData.addAll(values);
                        boolean isReadOver = BluDataUtils.readHistory(historyData);
                        // A record spans three good packets: with historyCounts at 1, packets one
                        // and two raise it to 2 and 3; the third builds the record, clears
                        // historyData and resets the count to 0, and the increment makes it 1
                        // again. A packet that fails readHistory drops the partial record and
                        // restarts at 1.
                        if(isReadOver) {
                            //a record is complete after three packets
                            if(historyCounts >= 3) {
                                HistoryVO vo = BluDataUtils.getHistoryVO(historyData);
                                if(vo != null) {
                                    historyList.add(vo);
                                }
                                historyData.clear();
                                // the increment below starts the next record at 1
                                historyCounts = 0;
                            }
                            historyCounts ++;
                        }else {
                            historyData.clear();
                            historyCounts = 1;
                        }
                    } finally {
                        lock.unlock();
                    }
                }
                // readTimeData checks that the packet is a time reply; timeJudge then decides
                // whether the device clock can be used as it is.
                if(isReadTime) {
                    boolean success = BluDataUtils.readTimeData(data);
                    if(success) {
                        boolean isOff = BluDataUtils.timeJudge(data);
                        if(!isOff) {//device time is wrong, set it first
                            isHistory = false;
                            isReadTime = false;
                            isSetTime = true;
                            // Switches to set-time mode; the device's reply to this command
                            // arrives as a later packet and is handled by the isSetTime branch.
                            white(bleDevice, BleUtil.setTime());
                        }else {
                            isHistory = false;
                            isReadTime = false;
                            // With the clock accepted, history mode starts and the hour-by-hour
                            // requests begin from this callback.
                            isHistory = true;
                            initTime();
                            whiteHistory(bleDevice);
                        }
                    }else {
                        diss();
                    }
                }else if(isSetTime) {//the reply to the set-time command, not the time packet above
                    boolean isSuccess = BluDataUtils.setTimeData(data);
                    // A confirmed set-time continues exactly like an accepted clock: history mode,
                    // a fresh range from initTime() and the first request.
                    if(isSuccess) {
                        isSetTime = false;
                        isReadTime = false;
                        isHistory = true;
                        initTime();
                        whiteHistory(bleDevice);
                    }else {
                        diss();
                        ToastUtils.showLong("\u5f53\u524d\u8bbe\u5907\u53ef\u80fd\u51fa\u73b0\u6545\u969c\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                    }
                }
            }
        });
    }


    /**Writes a command to the device*/
    public void white(final BleDevice bleDevice, byte[] sendBye) {
        // Sleeps 500 ms before writing; the callbacks only log, because the device's answer comes
        // through the notification callback in indicate().
        SystemClock.sleep(500);
        BleUtil.write(bleDevice, sendBye, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                LogUtils.i("bluetooth", "\u8bfb\u53d6\u6570\u636e\u6210\u529f+++++current+++" + current + "++++total" + total + "++++++" + BleUtil.bytesToHex(justWrite));

            }

            @Override
            public void onWriteFailure(BleException exception) {
                LogUtils.i("bluetooth", "\u8bfb\u53d6\u6570\u636e\u5931\u8d25+++++++++" + exception.getDescription());
            }
        });
    }


    /**Sets the start (now) and end of the history range to read*/
    public void initTime() {
        // Calendar months are zero based, hence the +1 below; years are kept minus 2000, the form
        // getHistory() casts into a single byte.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH);//zero based
        int date = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        whiteYear = year - 2000;
        whiteMoth = month + 1;
        whiteDate = date;
        whiteHours = hours;

        // A last record counts once it is known (-1 means none); its hour may be 0.
        if(lastYear > 0 && lastMonth > 0 && lastDate > 0 && lastHours >= 0) {
            long nowTime = System.currentTimeMillis();
            long endTime = TimeUtils.string2Millis(lastYear + "-" + lastMonth + "-" + lastDate + " " + lastHours + ":00:00");
            // With a last record ten days old, the gap exceeds 604,800,000 ms, so the end is one
            // week and one hour before now; with a record two days old, the end is that record's
            // own hour.
            if(nowTime - endTime > historyMillis) {
                // Worked case: at 14:30 the end is hour 13 seven days earlier; requests then run
                // from 13 today back to that hour, 169 writes, under the cap in whiteHistory().
                long end = nowTime - historyMillis - 1000 * 60 * 60;
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(end);
                endYear = c.get(Calendar.YEAR) - 2000;
                endMonth = c.get(Calendar.MONTH);
                endDate = c.get(Calendar.DAY_OF_MONTH);
                endHours = c.get(Calendar.HOUR_OF_DAY);
                endMonth = endMonth + 1;
            }else {
                // The end is the server's last hour itself, so that hour is requested again as the
                // final write.
                endYear = lastYear - 2000;
                endMonth = lastMonth;
                endDate = lastDate;
                endHours = lastHours;
            }
        }else {
            long end = System.currentTimeMillis() - historyMillis - 1000 * 60 * 60;
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(end);
            endYear = c.get(Calendar.YEAR) - 2000;
            endMonth = c.get(Calendar.MONTH);
            endDate = c.get(Calendar.DAY_OF_MONTH);
            endHours = c.get(Calendar.HOUR_OF_DAY);
            endMonth = endMonth + 1;
        }
        // Resets the request counter so the cap applies to each run separately.
        readHistoryCounts = 0;
    }

    /**Requests history hour by hour back to the end time,
     * uploading when it is reached or after 175 requests
     * */
    public void whiteHistory(final BleDevice bleDevice) {
        SystemClock.sleep(300);
        // The counter rises before the checks, so writes happen on calls 1 to 174 and the 175th
        // call uploads instead of writing.
        readHistoryCounts ++;
        // The stop test runs before the write and after getHistory() has stepped back, so the end
        // hour itself is the last hour requested; if the end equals the current hour, the first
        // call uploads at once with nothing read.
        if(whiteYear == endYear && whiteMoth == endMonth && whiteDate == endDate
                && whiteHours == endHours) {
            uploadData();
        }else if(readHistoryCounts >= 175) {
            uploadData();
            readHistoryCounts = 0;
        } else {
            // The next call is chained from both write callbacks, so a failed write skips that
            // hour, because getHistory() has already moved back.
            BleUtil.write(bleDevice, getHistory(), new BleWriteCallback() {
                @Override
                public void onWriteSuccess(int current, int total, byte[] data) {
                    LogUtils.i("bluetooth", "\u8bfb\u53d6\u6570\u636e\u6210\u529f+++++current+++" + current + "++++total" + total + "++++++" + BleUtil.bytesToHex(data));
                    whiteHistory(bleDevice);
                }

                @Override
                public void onWriteFailure(BleException exception) {
                    LogUtils.i("bluetooth", "\u8bfb\u53d6\u6570\u636e\u5931\u8d25+++++++++" + exception.getDescription());
                    whiteHistory(bleDevice);
                }
            });
        }
    }

    private void uploadData() {
        // Records are sorted ascending by getKeyData() and uploaded in that order.
        Collections.sort(historyList, new Comparator<HistoryVO>() {
            @Override
            public int compare(HistoryVO o1, HistoryVO o2) {
                return o1.getKeyData().compareTo(o2.getKeyData());
            }
        });
        LogUtils.i("bluetooth", "\u5f00\u59cb\u5411\u670d\u52a1\u7aef\u4e0a\u4f20\u6570\u636e++++");
        uploadVO();
    }

    /**
     * Position in historyList of the next record to send; it returns to 0 when a batch ends.
     */
    private int index = 0;
    /**Uploads the records one after another*/
    private void uploadVO() {
        // An empty list ends at once with the success toast; isSynchronization only selects which
        // toast and log text is shown.
        if(index >= historyList.size()) {
            index = 0;
            if(isSynchronization) {
                historyList.clear();
                ToastUtils.showLong("\u540c\u6b65\u6570\u636e\u6210\u529f");
                LogUtils.i("bluetooth", "\u540c\u6b65\u6570\u636e\u6210\u529f++++");
            }else {
                historyList.clear();
                ToastUtils.showLong("\u4e0a\u4f20\u6570\u636e\u6210\u529f");
                LogUtils.i("bluetooth", "\u4e0a\u4f20\u6570\u636e\u6210\u529f++++");
            }
            diss();
            return;
        }
        HistoryVO vo = historyList.get(index);
        // The next upload starts only from this request's callback, so records go one at a time in
        // sorted order.
        API.addEquipment(this, vo, new ResponseListener<JsonResponse<HistoryVO>>() {
            @Override
            public void onSuccess(JsonResponse<HistoryVO> response) {
                index++;
                uploadVO();
            }

            @Override
            public void onError(HError er) {
                // A record the server refuses is skipped. A network failure ends the batch with its
                // message, so the next read starts again at the server's newest record.
                if(HttpClient.NETWORK_ERROR.equals(er.getErrorCode())) {
                    index = 0;
                    historyList.clear();
                    diss();
                    super.onError(er);
                    return;
                }
                index++;
                uploadVO();
            }
        });


    }

    /**Builds the request for the previous hour; the last byte is an XOR checksum of bytes 2 to 5*/
    public byte[] getHistory() {
        // Steps back one hour with carries: hour 0 of day 1 in month 1 becomes hour 23, month 12,
        // the year minus one, and the day from BluDataUtils.getDay for that year and month.
        whiteHours = whiteHours - 1;
        if(whiteHours == -1) {
            whiteHours = 23;
            whiteDate = whiteDate - 1;
            if(whiteDate == 0) {
                whiteMoth = whiteMoth - 1;
                if(whiteMoth == 0) {
                    whiteMoth = 12;
                    whiteYear = whiteYear - 1;
                }
                whiteDate = BluDataUtils.getDay(whiteYear, whiteMoth);
            }
        }
        byte[] sendBye = new byte[7];
        sendBye[0] = (byte)0xB2;
        sendBye[1] = 0x04;
        sendBye[2] = (byte)whiteYear;
        sendBye[3] = (byte)whiteMoth;
        sendBye[4] = (byte)whiteDate;
        sendBye[5] = (byte)whiteHours;
        sendBye[6] = (byte) 0x00;
        byte result = sendBye[2];
        // The XOR also takes sendBye[6], still 0, so it does not change the result: fields 0x19,
        // 0x03, 0x0A, 0x07 give 0x1A, then 0x10, then 0x17.
        for(int i = 3; i < sendBye.length; i++) {
            result = (byte)(result ^ sendBye[i]);
        }
        sendBye[6] = result;
        return sendBye;
    }

    /**
     * Runs on the main thread because of ThreadMode.MAIN; each device sequence below moves to a
     * new thread because indicate(), white() and whiteHistory() sleep.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event event) {
        if(event == null) {
            return;
        }
        if(event.getType() == UUIDSuccessEvent.UUID_SUCCESS) {//read the device time, then its history
            new Thread(new Runnable() {
                @Override
                public void run() {
                    isHistory = false;
                    // Time-read mode: flags are set before subscribing so the reply to readTime()
                    // is parsed as a time packet.
                    isReadTime = true;
                    isSetTime = false;
                    indicate(device);
                    white(device, BleUtil.readTime());
                }
            }).start();
        }else if(event.getType() == LinkSuccessEvent.LINK_SUCCESS) {
            // Linking from the linking screen takes the device from the user and starts history
            // directly, without the time check.
            device = getCurrentUser().getDevice();
            managerTag.setVisibility(View.VISIBLE);
            openMenu();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    isHistory = true;
                    isReadTime = false;
                    isSetTime = false;
                    indicate(device);
                    // Gives the notification subscription 500 ms before the range is set and the
                    // first request is written.
                    SystemClock.sleep(500);
                    initTime();
                    whiteHistory(device);
                }
            }).start();
        }else if(event.getType() == LinkSuccessEvent.SYNCHRONIZATION_DATA) {//synchronize records to the server
            // Falls back to the user's device when the field was cleared by disconnect().
            if(device == null) {
                device = getCurrentUser().getDevice();
                if(device == null) {
                    ToastUtils.showLong("\u8bbe\u5907\u672a\u94fe\u63a5");
                    return;
                }
            }
            show();
            managerTag.setVisibility(View.VISIBLE);
            isSynchronization = true;
            // The server's newest record is fetched again first, so the range starts after what is
            // already uploaded.
            getLastData();
        }else if(event.getType() == BleEvent.BLE_SUCCESS) {//connected
            managerTag.setVisibility(View.VISIBLE);
        }else if(event.getType() == BleEvent.BLE_FAILED) {//disconnected
            managerTag.setVisibility(View.GONE);
        }else if(event.getType() == UploadImageEvent.UPLOAD_IMAGE){//new profile photo
            // The event data is cast to String; a null or empty URL leaves the photo unchanged.
            String url = (String)event.getData();
            if(StringUtils.isNotEmpty(url)) {
                GlideUtils.intoCircle(this, photo, url);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects, clears the user's device so the next start scans again, releases the BLE
        // manager and leaves EventBus.
        BleManager.getInstance().disconnect(device);
        getCurrentUser().setDevice(null);
        BleManager.getInstance().destroy();
        EventBus.getDefault().unregister(this);
    }

    public boolean isBleConnect() {
        return bleConnect;
    }

    public void setBleConnect(boolean bleConnect) {
        this.bleConnect = bleConnect;
    }

    public BleDevice getDevice() {
        return device;
    }

    public void setDevice(BleDevice device) {
        this.device = device;
    }

    public void disconnect() {
        BleUtil.disconnect(device);
        device = null;//a sync (SYNCHRONIZATION_DATA) then finds no device
    }

    private void diss(){
        // Does nothing when there is no dialog or it is hidden, so each failure path can call it
        // without checking first.
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void show() {
        // Never shows the dialog twice; safe to call from each point that begins a long step.
        if(loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**Gets the last uploaded record, then reads the newer history*/
    public void getLastData() {
        // Same fields as in initData(); on error or with no data the lastX fields keep whatever an
        // earlier fetch set.
        API.getLastEquipment(this, new ResponseListener<JsonResponse<HistoryVO>>() {
            @Override
            public void onSuccess(JsonResponse<HistoryVO> response) {
                if(response.getData() != null) {
                    HistoryVO vo = response.getData();
                    lastYear = vo.getYear();
                    lastMonth = vo.getMonth();
                    lastDate = vo.getData();
                    lastHours = vo.getHour();
                }
                whiteData();
            }

            @Override
            public void onError(HError er) {
                whiteData();
            }
        });
    }

    /**
     * Same sequence as LINK_SUCCESS, minus the 500 ms pause. It runs on a new thread because
     * indicate() and whiteHistory() sleep.
     */
    private void whiteData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                isHistory = true;
                isReadTime = false;
                isSetTime = false;
                indicate(device);
                // initTime() reads the lastX fields that getLastData() has just refreshed.
                initTime();
                whiteHistory(device);
            }
        }).start();
    }


}
