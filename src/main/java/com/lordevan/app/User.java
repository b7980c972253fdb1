/*
 * Represents the signed-in user's session state, caching values in fields and saving each change
 * to SPUtils storage under the UserKey names. The constructor loads the login flag, first-launch
 * flag, tokens, expiry time and speed from storage. Setters update the field and storage together,
 * and the token getters fall back to storage when their field is empty. The area list is stored as
 * JSON via Gson and parsed on first read, while the Bluetooth device is kept in memory only. The
 * two clearing methods reset different subsets of this state.
 */
package com.lordevan.app;

import com.clj.fastble.data.BleDevice;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordevan.app.BaseConstants.UserKey;
import com.lordevan.app.api.vo.AreaVO;
import com.lordevan.app.util.SPUtils;
import com.lordevan.app.util.StringUtils;

import java.util.List;

import static com.lordevan.app.BaseConstants.UserKey.AREA_LIST;
import static com.lordevan.app.BaseConstants.UserKey.SPEED_NUMBER;
import static com.lordevan.app.BaseConstants.UserKey.USER_ACCESS_TOKEN;
import static com.lordevan.app.BaseConstants.UserKey.USER_EXPIRATION_TIME;
import static com.lordevan.app.BaseConstants.UserKey.USER_IS_FIRST_IN_APP;
import static com.lordevan.app.BaseConstants.UserKey.USER_IS_LOGIN;
import static com.lordevan.app.BaseConstants.UserKey.USER_REFRESH_TOKEN;

//用户类 用于表示当前登录的用户
public class User {

    /**
     * Held only in memory and never written to storage, so a newly created User starts with no
     * device.
     */
    private BleDevice mDevice;
    private Gson gson = new Gson();
    private SPUtils spUtils=SPUtils.getInstance();
    private boolean isLogin; //用于判断用户是否登录
    private boolean isFirstInApp;//判断是否是第一次启动app
    private String accessToken;
    private String refreshToken;
    private String expirationTime;
    private List<AreaVO> areaList;//用于存储区域信息
    private int speedNumber;//存储速度表示
    public User() {
        initData();
    }

    private void initData() {
        isLogin=spUtils.getBoolean(UserKey.USER_IS_LOGIN);
        isFirstInApp=spUtils.getBoolean(UserKey.USER_IS_FIRST_IN_APP);
        accessToken=spUtils.getString(UserKey.USER_ACCESS_TOKEN);
        refreshToken=spUtils.getString(UserKey.USER_REFRESH_TOKEN);
        expirationTime=spUtils.getString(UserKey.USER_EXPIRATION_TIME);
        // Speed defaults to 1 when nothing is stored.
        speedNumber=spUtils.getInt(UserKey.SPEED_NUMBER,1);

    }

    //设置用户是不是第一次进app
    public void setIsFirstInApp(boolean isFirst){
        isFirstInApp=isFirst;
        spUtils.put(UserKey.USER_IS_FIRST_IN_APP,isFirst);
    }

    //判断是否已经登录
    public boolean getIsLogin(){
            return isLogin;
    }
    // 用户登录
    public void isLogin(boolean isLogin){
        // Writes the flag to both the field and storage; getIsLogin reads it back from the field
        // only.
        this.isLogin = isLogin;
        spUtils.put(UserKey.USER_IS_LOGIN,isLogin);
    }
    //第一次进入app
    public boolean getIsFirstInApp(){
        return isFirstInApp;
    }
    //获取用户token
    public String getAccessToken(){
        // Re-read from storage whenever the cached value is empty; the refresh token and expiry
        // time getters follow the same pattern.
        if (StringUtils.isEmpty(accessToken)){
            accessToken=spUtils.getString(UserKey.USER_ACCESS_TOKEN);
        }
        return accessToken;
    }
    //存用户token
    public void setAccessToken(String token){
        this.accessToken=token;
        spUtils.put(UserKey.USER_ACCESS_TOKEN,token);
    }
    //获取用户refreshToken
    public String getRefreshToken(){
        if (StringUtils.isEmpty(refreshToken)){
            refreshToken=spUtils.getString(UserKey.USER_REFRESH_TOKEN);
        }
        return refreshToken;
    }

    //存储用户refreshToken
    public void setRefreshToken(String refreshToken){
        this.refreshToken=refreshToken;
        spUtils.put(UserKey.USER_REFRESH_TOKEN,refreshToken);
    }

    //获取用户过期时间
    public String getExpirationTime(){
        if (StringUtils.isEmpty(expirationTime)){
            expirationTime=spUtils.getString(UserKey.USER_EXPIRATION_TIME);
        }
        return expirationTime;
    }

    //设置过期时间

    public void setExpirationTime(String expirationTime) {
        this.expirationTime = expirationTime;
        spUtils.put(UserKey.USER_EXPIRATION_TIME,expirationTime);

    }

    //获取地区信息
    public List<AreaVO> getAreaList() {
        // Parsed only while the field is null; if parsing yields null, the next call reads and
        // parses storage again.
        if (areaList==null){
          String areaListString= spUtils.getString(AREA_LIST);
          areaList=gson.fromJson(areaListString,new TypeToken<List<AreaVO>>() {}.getType());
        }
        return areaList;

    }
    //设置返回地区信息
    public void setAreaList(List<AreaVO> areaList) {
        this.areaList = areaList;
        // Serialized to JSON, which getAreaList parses back using a TypeToken for List<AreaVO>.
        spUtils.put(AREA_LIST,gson.toJson(areaList));
    }


    //存蓝牙设备
    public void setDevice(BleDevice device){
        mDevice=device;
    }

    //获取蓝牙设备
    public BleDevice getDevice(){
        return mDevice;
    }

    /**
     * 用于获取本地存储的速度设置
     */
    public int getSpeedNumber(){
        // Reads storage on every call instead of the speedNumber field, returning 1 when unset.
        return spUtils.getInt(SPEED_NUMBER,1);
    }

    /**
     * 用于设置本地存储的速度设置
     */
    public void setSpeedNumber(int number){
        this.speedNumber=number;
        spUtils.put(SPEED_NUMBER,number);
    }

    /**
     * 用于在app退出后清除一些用户保存的信息（退出登录使用）
     */
    public void cleanUserData() {
          // Resets only the two flags; tokens, expiry time, area list and speed stay saved.
          isLogin=false;
          isFirstInApp=false;
          spUtils.remove(USER_IS_LOGIN);
          spUtils.remove(USER_IS_FIRST_IN_APP);
    }

    /**
     * 退出登录删除数据
     */
    public void exitLoginRemoveSaveData() {
        // Removes tokens from storage and from the cached fields.
        isLogin=false;
        // The first-launch flag, area list, speed and device are left as they are, whereas
        // cleanUserData also resets the first-launch flag.
        accessToken=null;
        refreshToken=null;
        expirationTime=null;
        spUtils.remove(USER_IS_LOGIN);
        spUtils.remove(USER_ACCESS_TOKEN);
        spUtils.remove(USER_REFRESH_TOKEN);
        spUtils.remove(USER_EXPIRATION_TIME);
    }
}
