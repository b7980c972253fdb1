/*
 * Thin wrapper over the server API: each public method builds a request body and passes it, with
 * the caller's listener, to HttpClient.post under the path "api/" plus the method name. The
 * private helpers build the bodies. LoginDTO is used for account calls, BindDTO for third-party
 * uid calls, maps for the Key and date queries, and null for calls without parameters. The reply
 * is parsed into the listener's type argument, so that argument must match what the endpoint
 * returns. No call returns a value; every result arrives later through the listener.
 */
package com.lordevan.app.api;

import android.content.Context;

import com.lordevan.app.api.dto.BindDTO;
import com.lordevan.app.api.dto.ImageDTO;
import com.lordevan.app.api.dto.LoginDTO;
import com.lordevan.app.api.response.AreaListResponse;
import com.lordevan.app.api.response.BooleanResponse;
import com.lordevan.app.api.response.ImageResponse;
import com.lordevan.app.api.response.LoginResponse;
import com.lordevan.app.api.response.RegisterResponse;
import com.lordevan.app.api.response.UserInfoResponse;
import com.lordevan.app.api.vo.BindVO;
import com.lordevan.app.api.vo.EquipmentWarnVO;
import com.lordevan.app.api.vo.HistoryVO;
import com.lordevan.app.api.vo.HomeStatisticsVO;
import com.lordevan.app.api.vo.LoginVO;
import com.lordevan.app.api.vo.MonitoringRecordVO;
import com.lordevan.app.api.vo.MovementVO;
import com.lordevan.app.api.vo.UserInfoVO;
import com.lordevan.app.api.vo.WebDataVO;
import com.lordevan.app.network.HttpClient;
import com.lordevan.app.network.JsonResponse;
import com.lordevan.app.network.callback.ResponseListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器接口: 每个方法 POST 到 base_url + "api/" + 方法名
 */
public class API {

    /**
     * Fills only the account fields and leaves the rest null. Callers pass null for fields an
     * endpoint does not need; for example, isExistPhone sends just the phone. With the default
     * Gson that HttpClient uses, null fields are left out of the JSON.
     */
    private static LoginDTO user(String userName, String mobile, String password) {
        LoginDTO dto = new LoginDTO();
        dto.setUserName(userName);
        dto.setUserPhone(mobile);
        dto.setUserPassWord(password);
        return dto;
    }

    /**
     * Body that carries only the token in its own field. Separately, HttpClient adds the current
     * user's token as the AccessToken header.
     */
    private static LoginDTO token(String accessToken) {
        LoginDTO dto = new LoginDTO();
        dto.setAccessToken(accessToken);
        return dto;
    }

    /**
     * The uid always goes into OPenId. The same body serves both the Weixin and the QQ endpoints,
     * so only the path tells the server which platform the uid belongs to.
     */
    private static BindDTO openId(String uuid) {
        BindDTO dto = new BindDTO();
        dto.setOPenId(uuid);
        return dto;
    }

    /**
     * Month-level query when day is 0: for example, (y, 3, 0) gives {"Year":y,"Month":3}, while
     * (y, 3, 15) also adds "Day":15. A day of 0 or less never sends "Day".
     */
    private static Map<String, Integer> date(int year, int month, int day) {
        Map<String, Integer> map = new HashMap<>();
        map.put("Year", year);
        map.put("Month", month);
        if (day > 0) {
            map.put("Day", day);
        }
        return map;
    }

    public static void login(Context context, String userName, String password, ResponseListener<LoginResponse> listener) {
        HttpClient.post("api/login", user(userName, null, password), listener);
    }

    /**
     * The parameter order is mobile, then userName, while user() takes userName first.
     */
    public static void register(Context context, String mobile, String userName, String password, ResponseListener<RegisterResponse> listener) {
        HttpClient.post("api/register", user(userName, mobile, password), listener);
    }

    public static void isExistPhone(Context context, String mobile, ResponseListener<BooleanResponse> listener) {
        HttpClient.post("api/isExistPhone", user(null, mobile, null), listener);
    }

    /**
     * The phone identifies the account. The new password goes into NewPassWord rather than
     * UserPassWord.
     */
    public static void resetPassword(Context context, String mobile, String password, ResponseListener<RegisterResponse> listener) {
        LoginDTO dto = user(null, mobile, null);
        dto.setNewPassWord(password);
        HttpClient.post("api/resetPassword", dto, listener);
    }

    public static void loginOut(Context context, String accessToken, ResponseListener<BooleanResponse> listener) {
        HttpClient.post("api/loginOut", token(accessToken), listener);
    }

    public static void isBindWeixin(Context context, String uuid, ResponseListener<BooleanResponse> listener) {
        HttpClient.post("api/isBindWeixin", openId(uuid), listener);
    }

    public static void isBindQQ(Context context, String uuid, ResponseListener<BooleanResponse> listener) {
        HttpClient.post("api/isBindQQ", openId(uuid), listener);
    }

    public static void wxLogin(Context context, String uuid, ResponseListener<JsonResponse<LoginVO>> listener) {
        HttpClient.post("api/wxLogin", openId(uuid), listener);
    }

    public static void qqLogin(Context context, String uuid, ResponseListener<JsonResponse<LoginVO>> listener) {
        HttpClient.post("api/qqLogin", openId(uuid), listener);
    }

    public static void bind(Context context, BindDTO dto, ResponseListener<JsonResponse<BindVO>> listener) {
        HttpClient.post("api/bind", dto, listener);
    }

    public static void userInfo(Context context, String accessToken, ResponseListener<UserInfoResponse> listener) {
        HttpClient.post("api/userInfo", token(accessToken), listener);
    }

    public static void updateUserInfo(Context context, UserInfoVO vo, ResponseListener<UserInfoResponse> listener) {
        HttpClient.post("api/updateUserInfo", vo, listener);
    }

    /**
     * ImgSize is the character count of the base64 text, written as a string: a 4-character input
     * gives "4", and null gives "0".
     */
    public static void uploadImage(Context context, String base64Image, ResponseListener<ImageResponse> listener) {
        ImageDTO dto = new ImageDTO();
        dto.setImgBase64(base64Image);
        dto.setImgSize(base64Image == null ? "0" : String.valueOf(base64Image.length()));
        HttpClient.post("api/uploadImage", dto, listener);
    }

    public static void areaList(Context context, ResponseListener<AreaListResponse> listener) {
        // A null body is sent as "{}" by HttpClient.
        HttpClient.post("api/areaList", null, listener);
    }

    //key: HelpCenter, AboutUs, LookInfo
    public static void about(Context context, String key, ResponseListener<JsonResponse<WebDataVO>> listener) {
        // Produces the body {"Key": key}, a single entry.
        HttpClient.post("api/about", Collections.singletonMap("Key", key), listener);
    }

    public static void addEquipment(Context context, HistoryVO vo, ResponseListener<JsonResponse<HistoryVO>> listener) {
        HttpClient.post("api/addEquipment", vo, listener);
    }

    public static void getLastEquipment(Context context, ResponseListener<JsonResponse<HistoryVO>> listener) {
        HttpClient.post("api/getLastEquipment", null, listener);
    }

    public static void equipmentStatistics(Context context, ResponseListener<JsonResponse<HomeStatisticsVO>> listener) {
        HttpClient.post("api/equipmentStatistics", null, listener);
    }

    //month 1-12
    public static void equipmentMovementRecord(Context context, int year, int month, ResponseListener<JsonResponse<MovementVO>> listener) {
        // Day is 0, so the body holds only Year and Month.
        HttpClient.post("api/equipmentMovementRecord", date(year, month, 0), listener);
    }

    public static void equipmentReprotInfo(Context context, int year, int month, int day, ResponseListener<JsonResponse<MonitoringRecordVO>> listener) {
        // Pass day > 0 to query one day; otherwise this sends the same body as the month query.
        HttpClient.post("api/equipmentReprotInfo", date(year, month, day), listener);
    }

    public static void equipmentWarnRecrodList(Context context, ResponseListener<JsonResponse<List<EquipmentWarnVO>>> listener) {
        // The listener's type argument includes List<EquipmentWarnVO>, so Gson reads data as a
        // JSON array.
        HttpClient.post("api/equipmentWarnRecrodList", null, listener);
    }
}
