/*
 * One home-page statistics row: a name plus three int figures, all freely settable.
 */
package com.lordevan.app.api.vo;

/**
 * 首页统计的一行
 */
public class StatisticsVO extends BaseVO {
    private String Name;
    private int Average;//日平均
    private int Max;//最高
    /**
     * Counts holds today's figure.
     */
    private int Counts;//今天

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getAverage() {
        return Average;
    }

    public void setAverage(int average) {
        Average = average;
    }

    public int getMax() {
        return Max;
    }

    public void setMax(int max) {
        Max = max;
    }

    public int getCounts() {
        return Counts;
    }

    public void setCounts(int counts) {
        Counts = counts;
    }
}
