/*
 * Read-only step counts, filled only by deserialization, for example as the data of
 * API.equipmentMovementRecord. A key missing from the JSON leaves its int at 0.
 */
package com.lordevan.app.api.vo;

/**
 * 运动记录: 本周每天的步数, 本周, 本月和全部的步数
 */
public class MovementVO extends BaseVO {
    private int Total;//全部
    private int Week;//本周
    private int Month;//本月
    /**
     * One counter per weekday, Sunday first, each read by its own getter.
     */
    private int Sunday;
    private int Monday;
    private int Tuesday;
    private int Wednesday;
    private int Thursday;
    private int Friday;
    private int Saturday;

    public int getTotal() {
        return Total;
    }

    public int getWeek() {
        return Week;
    }

    public int getMonth() {
        return Month;
    }

    public int getSunday() {
        return Sunday;
    }

    public int getMonday() {
        return Monday;
    }

    public int getTuesday() {
        return Tuesday;
    }

    public int getWednesday() {
        return Wednesday;
    }

    public int getThursday() {
        return Thursday;
    }

    public int getFriday() {
        return Friday;
    }

    public int getSaturday() {
        return Saturday;
    }
}
