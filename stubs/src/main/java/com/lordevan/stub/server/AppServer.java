/*
 * Stand-in for the app's HTTP server (the real one cannot be had here): JDK HttpServer + Gson, all in memory.
 * Protocol: POST /api/<method> with a JSON body (the app's DTOs), header "AccessToken" = the user's token
 * (a body key "AccessToken" wins). Answer {"code","message","data"}: code "000" success, "001" an error,
 * "003" no or unknown token. GET /img/<n> serves an uploaded image. Shipped data (resources server/):
 * area.txt (the area list) and <Key>.html (the pages of "about"). Start alone: main() on port 8866.
 *
 * Rules for the figures, from the stored HistoryVO records (one per user and hour):
 * - NaturalLight: each 1-bit is a minute of daylight. EyeTime: each 1-bit is half a minute of eye use;
 *   minute m is "in use" when bit 2m or 2m+1 is 1. UseEyePosition: bits 2m,2m+1 of minute m: 01 normal,
 *   10 head down, 11 squint, 00 too close (counted only while minute m is in use).
 * - A day: counts of normal / too close / squint / head-down minutes, steps (sum of StepNumber), daylight
 *   minutes, eye-use minutes (EyeTime 1-bits / 2), longest run of in-use minutes (over consecutive hours).
 * - equipmentStatistics: today's counts; Avg = sum over the days with records / their number; Max = highest day.
 * - equipmentMovementRecord(Year, Month): Sunday..Saturday = steps of this week's days (from Sunday),
 *   Week = their sum, Month = steps of that month, Total = all steps.
 * - equipmentReprotInfo(Year, Month, Day): no data when the day has no records. NaturalLight = daylight
 *   minutes (pass >= 120), ContinuousUseEye = longest run (pass < 45), StepNumber (pass >= 9000),
 *   UseEyePosition = too close + head down + squint minutes (pass when not above the normal minutes),
 *   EyeTime = eye-use minutes (pass < 45, as its card); Judge / Result / Project texts by pass or fail.
 * - equipmentWarnRecrodList: today and the six days before, for each day with records types 1 normal / 2 head
 *   down / 3 squint: Record = count (0 without minutes), Datetime = "yyyy-MM-dd HH:00:00" of the last hour
 *   holding that type.
 * - getLastEquipment: the newest record, an error "暂无数据" when there is none.
 */
package com.lordevan.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordevan.app.api.vo.AreaVO;
import com.lordevan.app.api.vo.HistoryVO;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.UUID;

public class AppServer {
    private static final String[] WEEK = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    private static final String[][] STAT = {{"NormalUseEye", "AvgUseEye", "MaxUseEye"},
            {"TooCloseUseEye", "AvgTooCloseUseEye", "MaxTooCloseUseEye"}, {"AskantUseEye", "AvgAskantUseEye", "MaxAskantUseEye"},
            {"lowerHeaderUseEye", "AvglowerHeaderUseEye", "MaxlowerHeaderUseEye"}, {"Sport", "AvgSport", "MaxSport"}};
    private static final String[] REPORT = {"NaturalLight", "ContinuousUseEye", "StepNumber", "UseEyePosition", "EyeTime"};
    //每项: 合格的 Judge/Result/Project, 再是不合格的
    private static final String[][] TEXT = {
            {"户外活动充足，感光刺激充足。", "眼睛发育良好。", "继续保持每天2小时以上的户外活动。"},
            {"户外活动不足，感光刺激不足。", "眼睛巩固发育不足，抗疲劳性降低。", "适量增加户外活动和阳光照射时间。"},
            {"连续用眼时间合理。", "眼睛调节功能得到休息。", "继续保持每用眼45分钟休息一次。"},
            {"连续用眼时间过长。", "睫状肌持续紧张，容易视疲劳。", "每用眼45分钟远眺休息10分钟。"},
            {"运动量充足。", "身体和眼睛的血液循环良好。", "继续保持每天9000步以上。"},
            {"运动量不足。", "身体和眼睛的血液循环减弱。", "每天步行不少于9000步。"},
            {"用眼姿势良好。", "眼睛负担较小。", "继续保持眼睛距书本33-40cm。"},
            {"用眼姿势不正确（过近、低头或斜视）。", "眼睛负担加重，容易加深近视。", "保持坐姿端正，眼睛距书本33-40cm。"},
            {"用眼时间合理。", "眼睛疲劳度低。", "继续保持适度用眼。"},
            {"用眼时间过长。", "眼睛疲劳，调节能力下降。", "减少近距离用眼，适当休息。"}};

    private final int port;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<AreaVO> areas = new ArrayList<>();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final List<byte[]> images = new ArrayList<>();
    private HttpServer http;

    private static class Account {
        int no;
        String name, phone, password, qq, wx;
        JsonObject info = new JsonObject();
        TreeMap<String, HistoryVO> history = new TreeMap<>();
    }

    //一天的统计; pos 按用眼点编码: 0 过近, 1 正常, 2 低头, 3 斜视
    private static class Day {
        int steps, light, eyeBits, run, maxRun, hour = -9;
        int[] pos = new int[4], last = new int[4];

        int[] counts() {
            return new int[]{pos[1], pos[0], pos[3], pos[2], steps};
        }
    }

    private static class Err extends RuntimeException {
        final String code;

        Err(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    public AppServer(int port) {
        this.port = port;
        //area.txt: "F_Id F_EnCode F_FullName", 缩进的行是上一个省的市
        String parent = null;
        for (String line : text("area.txt").split("\n")) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.trim().split("\\s+");
            boolean city = Character.isWhitespace(line.charAt(0));
            if (!city) parent = f[0];
            AreaVO a = new AreaVO();
            a.setF_Id(f[0]);
            a.setF_EnCode(f[1]);
            a.setF_FullName(f[2]);
            a.setF_ParentId(city ? parent : "0");
            a.setF_SortCode(areas.size() + 1);
            areas.add(a);
        }
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.start();
    }

    public void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    public static void main(String[] args) throws IOException {
        new AppServer(8866).start();
        System.out.println("AppServer: http://localhost:8866/");
    }

    //测试用: 给用户名或手机号为 user 的账号存一条记录
    public synchronized void addHistory(String user, HistoryVO vo) {
        Account a = find(user);
        if (a == null) throw new IllegalArgumentException("no account " + user);
        store(a, vo);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        if (path.startsWith("/img/")) {
            out = image(path.substring(5));
            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        } else {
            JsonObject r = new JsonObject();
            try {
                String body = read(ex.getRequestBody());
                JsonObject in = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                String host = ex.getRequestHeaders().getFirst("Host");
                JsonElement data = gson.toJsonTree(call(path.substring(path.lastIndexOf('/') + 1), in,
                        ex.getRequestHeaders().getFirst("AccessToken"), host == null ? "localhost:" + port : host));
                r.addProperty("code", "000");
                r.addProperty("message", "成功");
                r.add("data", data);
            } catch (Err e) {
                r.addProperty("code", e.code);
                r.addProperty("message", e.getMessage());
            } catch (RuntimeException e) {
                r.addProperty("code", "001");
                r.addProperty("message", "请求数据有误");
            }
            out = gson.toJson(r).getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.sendResponseHeaders(200, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        }
        ex.close();
    }

    private synchronized Object call(String m, JsonObject in, String token, String host) {
        if (!str(in, "AccessToken").isEmpty()) token = str(in, "AccessToken");
        Account a;
        switch (m) {
            case "register":
                if (str(in, "UserPhone").isEmpty() || str(in, "UserName").isEmpty() || str(in, "UserPassWord").isEmpty())
                    throw err("请填写完整的注册信息");
                return brief(create(str(in, "UserName"), str(in, "UserPhone"), str(in, "UserPassWord")));
            case "login":
                a = find(str(in, "UserName"));
                if (a == null || !a.password.equals(str(in, "UserPassWord"))) throw err("用户名或密码错误");
                return login(a);
            case "isExistPhone":
                return phone(str(in, "UserPhone")) != null;
            case "resetPassword":
                a = phone(str(in, "UserPhone"));
                if (a == null) throw err("手机号码还没有注册");
                if (str(in, "newPassWord").isEmpty()) throw err("请输入新密码");
                a.password = str(in, "newPassWord");
                return brief(a);
            case "isBindQQ":
            case "isBindWeixin":
                if (bound(m.equals("isBindQQ"), str(in, "OPenId")) != null) throw err("该账号已绑定");
                return true;
            case "qqLogin":
            case "wxLogin":
                a = bound(m.equals("qqLogin"), str(in, "OPenId"));
                if (a == null) throw err("该账号还没有绑定");
                return login(a);
            case "bind":
                return bind(in);
            case "areaList":
                return areas;
            case "about":
                String html = str(in, "Key").matches("\\w+") ? text(str(in, "Key") + ".html") : null;
                if (html == null) throw err("页面不存在");
                JsonObject page = new JsonObject();
                page.addProperty("F_Content", html);
                return page;
        }
        a = tokens.get(token);
        if (a == null) throw new Err("003", "请先登录");
        switch (m) {
            case "loginOut":
                tokens.remove(token);
                return true;
            case "userInfo":
                return info(a);
            case "updateUserInfo":
                for (Map.Entry<String, JsonElement> e : in.entrySet()) {
                    if (!e.getKey().matches("AccessToken|ProvinceName|CityName")) a.info.add(e.getKey(), e.getValue());
                }
                return info(a);
            case "uploadImage":
                byte[] img = Base64.getMimeDecoder().decode(str(in, "ImgBase64"));
                if (img.length == 0) throw err("图片为空");
                images.add(img);
                JsonObject r = new JsonObject();
                r.addProperty("Imageid", images.size());
                r.addProperty("ImgName", images.size() + ".jpg");
                r.addProperty("ImgUrl", "http://" + host + "/img/" + images.size());
                return r;
            case "addEquipment":
                return store(a, gson.fromJson(in, HistoryVO.class));
            case "getLastEquipment":
                if (a.history.isEmpty()) throw err("暂无数据");
                return a.history.lastEntry().getValue();
            case "equipmentStatistics":
                return statistics(days(a));
            case "equipmentMovementRecord":
                return movement(days(a), day(in.get("Year").getAsInt(), in.get("Month").getAsInt(), 1).substring(0, 8));
            case "equipmentReprotInfo":
                return report(a, in.get("Year").getAsInt(), in.get("Month").getAsInt(), in.get("Day").getAsInt());
            case "equipmentWarnRecrodList":
                return warn(a);
        }
        throw err("接口不存在");
    }

    private JsonObject bind(JsonObject in) {
        String qq = str(in, "QQOPenId"), wx = str(in, "WxOpenId"), phone = str(in, "UserPhone"), pwd = str(in, "UserPassWord");
        if (qq.isEmpty() && wx.isEmpty()) throw err("缺少OpenId");
        if (phone.isEmpty() || pwd.isEmpty()) throw err("请输入手机号和密码");
        Account a = phone(phone);
        if (a != null && !a.password.equals(pwd)) throw err("密码错误");
        Account b = qq.isEmpty() ? bound(false, wx) : bound(true, qq);
        if (b != null && b != a) throw err("该账号已绑定其他手机号");
        if (a == null) {
            if (str(in, "UserName").isEmpty()) throw err("请输入用户名");
            a = create(str(in, "UserName"), phone, pwd);
        }
        if (!qq.isEmpty()) a.qq = qq;
        if (!wx.isEmpty()) a.wx = wx;
        JsonObject r = login(a);
        for (Map.Entry<String, JsonElement> e : info(a).entrySet()) r.add(e.getKey(), e.getValue());
        for (Map.Entry<String, JsonElement> e : brief(a).entrySet()) r.add(e.getKey(), e.getValue());
        r.addProperty("QQOPenId", a.qq);
        r.addProperty("WXOPenId", a.wx);
        return r;
    }

    private Account create(String name, String phone, String password) {
        if (find(phone) != null) throw err("该手机号已注册");
        if (find(name) != null) throw err("该用户名已存在");
        Account a = new Account();
        a.no = accounts.size() + 1;
        a.name = name;
        a.phone = phone;
        a.password = password;
        a.info.addProperty("UserTrueName", name);
        accounts.add(a);
        return a;
    }

    private Account find(String nameOrPhone) {
        for (Account a : accounts) if (a.name.equals(nameOrPhone) || a.phone.equals(nameOrPhone)) return a;
        return null;
    }

    private Account phone(String phone) {
        for (Account a : accounts) if (a.phone.equals(phone)) return a;
        return null;
    }

    private Account bound(boolean qq, String openId) {
        if (openId.isEmpty()) throw err("缺少OpenId");
        for (Account a : accounts) if (openId.equals(qq ? a.qq : a.wx)) return a;
        return null;
    }

    private JsonObject login(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a);
        JsonObject r = new JsonObject();
        r.addProperty("AccessToken", token);
        r.addProperty("RefreshToken", UUID.randomUUID().toString().replace("-", ""));
        r.addProperty("ExpirationTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() + 7 * 24 * 3600 * 1000L)));
        return r;
    }

    private JsonObject brief(Account a) {
        JsonObject r = new JsonObject();
        r.addProperty("ID", a.no);
        r.addProperty("UserName", a.name);
        r.addProperty("UserPhone", a.phone);
        return r;
    }

    private JsonObject info(Account a) {
        JsonObject r = a.info.deepCopy();
        r.addProperty("ProvinceName", area(str(r, "ProvinceID")));
        r.addProperty("CityName", area(str(r, "CityID")));
        return r;
    }

    private String area(String enCode) {
        for (AreaVO v : areas) if (v.getF_EnCode().equals(enCode)) return v.getF_FullName();
        return null;
    }

    private HistoryVO store(Account a, HistoryVO vo) {
        if (vo.getYear() == 0 || vo.getMonth() == 0 || vo.getData() == 0) throw err("记录的时间无效");
        a.history.put(day(vo.getYear(), vo.getMonth(), vo.getData()) + String.format(Locale.US, " %02d", vo.getHour()), vo);
        return vo;
    }

    private TreeMap<String, Day> days(Account a) {
        TreeMap<String, Day> days = new TreeMap<>();
        for (HistoryVO v : a.history.values()) {
            String k = day(v.getYear(), v.getMonth(), v.getData());
            Day d = days.get(k);
            if (d == null) days.put(k, d = new Day());
            if (v.getHour() != d.hour + 1) d.run = 0;
            d.hour = v.getHour();
            d.steps += v.getStepNumber();
            d.light += ones(v.getNaturalLight());
            d.eyeBits += ones(v.getEyeTime());
            for (int i = 0; i < 60; i++) {
                boolean use = bit(v.getEyeTime(), 2 * i) + bit(v.getEyeTime(), 2 * i + 1) > 0;
                int p = bit(v.getUseEyePosition(), 2 * i) * 2 + bit(v.getUseEyePosition(), 2 * i + 1);
                if (p > 0 || use) {
                    d.pos[p]++;
                    d.last[p] = v.getHour();
                }
                d.run = use ? d.run + 1 : 0;
                d.maxRun = Math.max(d.maxRun, d.run);
            }
        }
        return days;
    }

    private JsonObject statistics(TreeMap<String, Day> days) {
        Day today = days.get(day(Calendar.getInstance()));
        int[] now = today == null ? new int[5] : today.counts(), sum = new int[5], max = new int[5];
        for (Day d : days.values()) {
            int[] c = d.counts();
            for (int i = 0; i < 5; i++) {
                sum[i] += c[i];
                max[i] = Math.max(max[i], c[i]);
            }
        }
        JsonObject r = new JsonObject();
        for (int i = 0; i < 5; i++) {
            r.addProperty(STAT[i][0], now[i]);
            r.addProperty(STAT[i][1], days.isEmpty() ? 0 : sum[i] / days.size());
            r.addProperty(STAT[i][2], max[i]);
        }
        return r;
    }

    private JsonObject movement(TreeMap<String, Day> days, String monthPrefix) {
        JsonObject r = new JsonObject();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1 - c.get(Calendar.DAY_OF_WEEK));
        int week = 0, month = 0, total = 0;
        for (String name : WEEK) {
            Day d = days.get(day(c));
            r.addProperty(name, d == null ? 0 : d.steps);
            week += d == null ? 0 : d.steps;
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        for (Map.Entry<String, Day> e : days.entrySet()) {
            total += e.getValue().steps;
            if (e.getKey().startsWith(monthPrefix)) month += e.getValue().steps;
        }
        r.addProperty("Week", week);
        r.addProperty("Month", month);
        r.addProperty("Total", total);
        return r;
    }

    private JsonObject report(Account a, int year, int month, int day) {
        Day d = days(a).get(day(year, month, day));
        if (d == null) return null;
        int bad = d.pos[0] + d.pos[2] + d.pos[3];
        int[] v = {d.light, d.maxRun, d.steps, bad, d.eyeBits / 2};
        boolean[] ok = {v[0] >= 120, v[1] < 45, v[2] >= 9000, bad <= d.pos[1], v[4] < 45};
        JsonObject r = new JsonObject();
        r.addProperty("ID", a.no + "-" + day(year, month, day));
        r.addProperty("UserNo", a.no);
        r.addProperty("Year", year);
        r.addProperty("Month", month);
        r.addProperty("Day", day);
        for (int i = 0; i < 5; i++) {
            String[] t = TEXT[i * 2 + (ok[i] ? 0 : 1)];
            r.addProperty(REPORT[i], v[i]);
            r.addProperty(REPORT[i] + (i == 0 ? "Judge" : "Judege"), t[0]);
            r.addProperty(REPORT[i] + "Result", t[1]);
            r.addProperty(REPORT[i] + "Project", t[2]);
        }
        return r;
    }

    private JsonArray warn(Account a) {
        TreeMap<String, Day> days = days(a);
        JsonArray r = new JsonArray();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -6);
        for (int i = 0; i < 7; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
            String k = day(c);
            Day d = days.get(k);
            for (int t = 1; d != null && t <= 3; t++) {
                JsonObject w = new JsonObject();
                w.addProperty("ID", a.no + "-" + k + "-" + t);
                w.addProperty("UserNo", a.no);
                w.addProperty("Year", c.get(Calendar.YEAR));
                w.addProperty("Month", c.get(Calendar.MONTH) + 1);
                w.addProperty("Day", c.get(Calendar.DAY_OF_MONTH));
                w.addProperty("Record", d.pos[t]);
                w.addProperty("Type", t);
                w.addProperty("Datetime", k + String.format(Locale.US, " %02d:00:00", d.last[t]));
                r.add(w);
            }
        }
        return r;
    }

    private synchronized byte[] image(String id) {
        try {
            return images.get(Integer.parseInt(id) - 1);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Err err(String message) {
        return new Err("001", message);
    }

    private static String str(JsonObject in, String key) {
        JsonElement e = in.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int bit(String s, int i) {
        return s != null && i < s.length() && s.charAt(i) == '1' ? 1 : 0;
    }

    private static int ones(String s) {
        int n = 0;
        for (int i = 0; s != null && i < s.length(); i++) if (s.charAt(i) == '1') n++;
        return n;
    }

    private static String day(int year, int month, int day) {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    private static String day(Calendar c) {
        return day(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    private static String read(InputStream in) {
        Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String t = s.hasNext() ? s.next() : "";
        s.close();
        return t;
    }

    private static String text(String name) {
        InputStream in = AppServer.class.getResourceAsStream("/server/" + name);
        return in == null ? null : read(in);
    }
}
