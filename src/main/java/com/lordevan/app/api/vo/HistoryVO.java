/*
 * Holds one history entry as raw fields: key data, original data, a flag bit, the data length and
 * a checksum as strings, and the year, month, hour and step count as ints. Natural light, eye time
 * and eye position are strings that may span several packets. The class only stores these values;
 * it neither splits the multi-packet strings nor checks the checksum or the length against the
 * data.
 */
package com.lordevan.app.api.vo;

public class HistoryVO extends BaseVO {
    /**
     * 临存数据
     */
    private String KeyData;
    /**
     * 原始数据
     */
    private String Originaldata;
    /**
     * 标志位
     */
    private String FlagBit;
    /**
     * 数据长度
     */
    private String DataLength;

    public String getKeyData() {
        return KeyData;
    }

    public void setKeyData(String keyData) {
        KeyData = keyData;
    }

    public String getOriginaldata() {
        return Originaldata;
    }

    public void setOriginaldata(String originaldata) {
        Originaldata = originaldata;
    }

    public String getFlagBit() {
        return FlagBit;
    }

    public void setFlagBit(String flagBit) {
        FlagBit = flagBit;
    }

    public String getDataLength() {
        return DataLength;
    }

    public void setDataLength(String dataLength) {
        DataLength = dataLength;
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
    private int data;

    /**
     * Callers reach the day through getData and setData, because the accessors follow the field
     * name data.
     */
    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }

    /**
     * 小时数   例如：1
     */
    private int Hour;

    /**
     * Hour is a plain int with no range check and, like the other int fields, reads as 0 when
     * unset.
     */
    public int getHour() {
        return Hour;
    }

    public void setHour(int hour) {
        Hour = hour;
    }

    /**
     * 步数
     */
    private int StepNumber;

    /**
     * StepNumber and StepNumberHex are separate fields, and setting one never updates the other,
     * so callers that fill both must keep them matching.
     */
    public int getStepNumber() {
        return StepNumber;
    }

    public void setStepNumber(int stepNumber) {
        StepNumber = stepNumber;
    }

    /**
     * 自然光线（多个包）
     */
    private String NaturalLight;

    public String getNaturalLight() {
        return NaturalLight;
    }

    public void setNaturalLight(String naturalLight) {
        NaturalLight = naturalLight;
    }

    /**
     * 用眼时间（多个包）
     */
    private String EyeTime;

    public String getEyeTime() {
        return EyeTime;
    }

    public void setEyeTime(String eyeTime) {
        EyeTime = eyeTime;
    }

    /**
     * 用眼点（多个包）
     */
    private String UseEyePosition;

    public String getUseEyePosition() {
        return UseEyePosition;
    }

    public void setUseEyePosition(String useEyePosition) {
        UseEyePosition = useEyePosition;
    }

    /**
     * 校验位
     */
    private String Checksum;

    /**
     * The checksum is held as text and never recomputed here.
     */
    public String getChecksum() {
        return Checksum;
    }

    public void setChecksum(String checksum) {
        Checksum = checksum;
    }

    private String StepNumberHex;

    public String getStepNumberHex() {
        return StepNumberHex;
    }

    public void setStepNumberHex(String StepNumberHex) {
        this.StepNumberHex = StepNumberHex;
    }

}
