/*
 * Holds one user's daily monitoring record: an ID, the user's numeric key and the year, month and
 * day, then five measures, which are natural light, total eye-use time, eye-use position, step
 * count and continuous eye-use time. Each measure is an int value followed by three strings: a
 * pass judgement, a display result and a suggested plan. The class only stores these, and setting
 * a value never recomputes its judgement, result or plan, so whoever fills the record must keep
 * the four fields of each measure consistent.
 */
package com.lordevan.app.api.vo;

public class MonitoringRecordVO extends BaseVO {
    /**
     * 自主Id
     */
    private String ID;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    /**
     * 用户主键ID
     */
    private int UserNo;

    /**
     * UserNo is an int key while ID is a string, so the two identifiers are not interchangeable.
     */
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

    /**
     * Year, Month and Day are separate ints with no calendar check, so an impossible date such as
     * month 13 is accepted as set.
     */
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
     * 自然光
     */
    private int NaturalLight;

    /**
     * NaturalLight is an int here, while HistoryVO keeps natural light as a string spanning
     * several packets, so moving data between the two classes needs an explicit conversion.
     */
    public int getNaturalLight() {
        return NaturalLight;
    }

    public void setNaturalLight(int naturalLight) {
        NaturalLight = naturalLight;
    }

    /**
     * 自然光是否合格
     */
    private String NaturalLightJudge;

    /**
     * Only this measure's judgement accessor is spelled Judge; the other four use Judege, as in
     * getEyeTimeJudege, so callers must match each spelling exactly.
     */
    public String getNaturalLightJudge() {
        return NaturalLightJudge;
    }

    public void setNaturalLightJudge(String naturalLightJudge) {
        NaturalLightJudge = naturalLightJudge;
    }

    /**
     * 自然光数据显示
     */
    private String NaturalLightResult;

    /**
     * Result and plan strings are free text held as given; nothing here formats them from the
     * numeric value.
     */
    public String getNaturalLightResult() {
        return NaturalLightResult;
    }

    public void setNaturalLightResult(String naturalLightResult) {
        NaturalLightResult = naturalLightResult;
    }

    /**
     * 自然光方案
     */
    private String NaturalLightProject;

    public String getNaturalLightProject() {
        return NaturalLightProject;
    }

    public void setNaturalLightProject(String naturalLightProject) {
        NaturalLightProject = naturalLightProject;
    }

    /**
     * 每天用眼总时间
     */
    private int EyeTime;

    public int getEyeTime() {
        return EyeTime;
    }

    public void setEyeTime(int eyeTime) {
        EyeTime = eyeTime;
    }

    /**
     * 用眼时间合格
     */
    private String EyeTimeJudege;

    public String getEyeTimeJudege() {
        return EyeTimeJudege;
    }

    public void setEyeTimeJudege(String eyeTimeJudege) {
        EyeTimeJudege = eyeTimeJudege;
    }

    /**
     * 用眼时间结果显示
     */
    private String EyeTimeResult;

    public String getEyeTimeResult() {
        return EyeTimeResult;
    }

    public void setEyeTimeResult(String eyeTimeResult) {
        EyeTimeResult = eyeTimeResult;
    }

    /**
     * 用眼时间方案
     */
    private String EyeTimeProject;

    public String getEyeTimeProject() {
        return EyeTimeProject;
    }

    public void setEyeTimeProject(String eyeTimeProject) {
        EyeTimeProject = eyeTimeProject;
    }

    /**
     * 用眼点特征
     */
    private int UseEyePosition;

    /**
     * UseEyePosition is an int here but a string in HistoryVO, so the two classes are not
     * interchangeable for this field.
     */
    public int getUseEyePosition() {
        return UseEyePosition;
    }

    public void setUseEyePosition(int useEyePosition) {
        UseEyePosition = useEyePosition;
    }

    /**
     * 用眼点特征合格
     */
    private String UseEyePositionJudege;

    public String getUseEyePositionJudege() {
        return UseEyePositionJudege;
    }

    public void setUseEyePositionJudege(String useEyePositionJudege) {
        UseEyePositionJudege = useEyePositionJudege;
    }

    /**
     * 用眼点特征结果显示
     */
    private String UseEyePositionResult;

    public String getUseEyePositionResult() {
        return UseEyePositionResult;
    }

    public void setUseEyePositionResult(String useEyePositionResult) {
        UseEyePositionResult = useEyePositionResult;
    }

    /**
     * 用眼点特征方案
     */
    private String UseEyePositionProject;

    public String getUseEyePositionProject() {
        return UseEyePositionProject;
    }

    public void setUseEyePositionProject(String useEyePositionProject) {
        UseEyePositionProject = useEyePositionProject;
    }

    /**
     * 每天运动的步数
     */
    private int StepNumber;

    /**
     * StepNumber holds the day's step count as an int with no hex twin, unlike HistoryVO, and with
     * no range check, so 0 stands both for unset and for zero steps.
     */
    public int getStepNumber() {
        return StepNumber;
    }

    public void setStepNumber(int stepNumber) {
        StepNumber = stepNumber;
    }

    /**
     * 步数是否合格
     */
    private String StepNumberJudege;

    public String getStepNumberJudege() {
        return StepNumberJudege;
    }

    public void setStepNumberJudege(String stepNumberJudege) {
        StepNumberJudege = stepNumberJudege;
    }

    /**
     * 运动步数结果显示
     */
    private String StepNumberResult;

    public String getStepNumberResult() {
        return StepNumberResult;
    }

    public void setStepNumberResult(String stepNumberResult) {
        StepNumberResult = stepNumberResult;
    }

    /**
     * 运动步数方案
     */
    private String StepNumberProject;

    public String getStepNumberProject() {
        return StepNumberProject;
    }

    public void setStepNumberProject(String stepNumberProject) {
        StepNumberProject = stepNumberProject;
    }

    /**
     * 连续用眼时间
     */
    private int ContinuousUseEye;

    /**
     * ContinuousUseEye is stored apart from EyeTime, and nothing checks that the continuous span
     * does not exceed the day's total.
     */
    public int getContinuousUseEye() {
        return ContinuousUseEye;
    }

    public void setContinuousUseEye(int continuousUseEye) {
        ContinuousUseEye = continuousUseEye;
    }

    /**
     * 连续用眼时间是否合格
     */
    private String ContinuousUseEyeJudege;

    public String getContinuousUseEyeJudege() {
        return ContinuousUseEyeJudege;
    }

    public void setContinuousUseEyeJudege(String continuousUseEyeJudege) {
        ContinuousUseEyeJudege = continuousUseEyeJudege;
    }

    /**
     * 连续用眼时间数据显示
     */
    private String ContinuousUseEyeResult;

    public String getContinuousUseEyeResult() {
        return ContinuousUseEyeResult;
    }

    public void setContinuousUseEyeResult(String continuousUseEyeResult) {
        ContinuousUseEyeResult = continuousUseEyeResult;
    }

    /**
     * 连续用眼时间方案
     */
    private String ContinuousUseEyeProject;

    /**
     * Like every other string field here, the continuous-use plan stays null until it is set.
     */
    public String getContinuousUseEyeProject() {
        return ContinuousUseEyeProject;
    }

    public void setContinuousUseEyeProject(String continuousUseEyeProject) {
        ContinuousUseEyeProject = continuousUseEyeProject;
    }
}
