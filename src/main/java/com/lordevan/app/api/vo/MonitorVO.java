/*
 * Holder for one monitoring report card. Its capitalized fields are the JSON keys Gson uses by
 * default when it reads or writes this class. The card's position fields (ID, UserNo, Year, Month,
 * Day) have setters only, so code can set them but never reads them back. The remaining fields
 * describe the measured value and its verdict.
 */
package com.lordevan.app.api.vo;

/**
 * 监测报告的一张卡片; type: 1 自然光, 2 连续用眼, 3 步数, 4 用眼姿势, 5 用眼时间
 */
public class MonitorVO extends BaseVO {
    /**
     * Type selects the card kind, 1 to 5, as listed above the class; Number, Judge, Project and
     * Result describe that kind.
     */
    private int Type;
    private String ID;
    private int UserNo;
    private int Year;
    private int Month;
    private int Day;
    private int Number;//数值
    private String Judge;//是否合格
    private String Project;//方案
    private String Result;//结果

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setUserNo(int userNo) {
        UserNo = userNo;
    }

    public void setYear(int year) {
        Year = year;
    }

    public void setMonth(int month) {
        Month = month;
    }

    public void setDay(int day) {
        Day = day;
    }

    public int getNumber() {
        return Number;
    }

    public void setNumber(int number) {
        Number = number;
    }

    public String getJudge() {
        return Judge;
    }

    public void setJudge(String judge) {
        Judge = judge;
    }

    public String getProject() {
        return Project;
    }

    public void setProject(String project) {
        Project = project;
    }

    public String getResult() {
        return Result;
    }

    public void setResult(String result) {
        Result = result;
    }
}
