/*
 * Holds one dated warning record for a user: a string ID, the user's numeric key, the year, month
 * and day as separate ints, a record value, a type and a date-time string. Nothing ties Datetime
 * to Year, Month and Day, so setting one leaves the others as they were.
 */
package com.lordevan.app.api.vo;

public class EquipmentWarnVO extends BaseVO {
    private String ID;
    /**
     * 用户主键ID
     */
    private int UserNo;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public int getUserNo() {
        return UserNo;
    }

    public void setUserNo(int userNo) {
        UserNo = userNo;
    }

    /**
     * 年份   例如：2018
     */
    private int Year;

    public int getYear() {
        return Year;
    }

    public void setYear(int year) {
        Year = year;
    }

    /**
     * 月份   例如：1
     */
    private int Month;

    public int getMonth() {
        return Month;
    }

    public void setMonth(int month) {
        Month = month;
    }

    /**
     * 日    例如：5
     */
    private int Day;

    public int getDay() {
        return Day;
    }

    public void setDay(int day) {
        Day = day;
    }


    /**
     * 数据记录情况
     */
    private int Record;

    /**
     * Record and Type are plain ints with no range checks, so any value is accepted, including 0
     * when unset.
     */
    public int getRecord() {
        return Record;
    }

    public void setRecord(int record) {
        Record = record;
    }

    /**
     * 类型
     */
    private int Type;

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    /*日期时间*/
    private String Datetime;

    public String getDatetime() {
        return Datetime;
    }

    public void setDatetime(String datetime) {
        Datetime = datetime;
    }
}
