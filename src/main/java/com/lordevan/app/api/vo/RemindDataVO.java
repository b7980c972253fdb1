/*
 * One row of the reminder list, a mutable holder read and written through plain getters and
 * setters.
 */
package com.lordevan.app.api.vo;

/**
 * 提醒列表的一行
 */
public class RemindDataVO extends BaseVO {
    private String Date;//星期, 例如 周日
    /**
     * Status is the text form of Type: 1 normal, 2 head down, 3 squint. Set both when building a
     * row so they agree.
     */
    private String Status;//正常 低头 斜视
    private int Type;//1 正常, 2 低头, 3 斜视
    private int Number;//次数
    private String Time;//HH:mm

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public int getNumber() {
        return Number;
    }

    public void setNumber(int number) {
        Number = number;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }
}
