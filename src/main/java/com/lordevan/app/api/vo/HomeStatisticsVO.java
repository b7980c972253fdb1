/*
 * Holds eye-use statistics as fifteen int fields in five groups: normal use, too-close use, askant
 * use, lowered-head use and sport. Each group has a total, an average and a maximum. The class
 * only stores them, so nothing here recomputes an average or keeps a maximum at least as large as
 * its average. Unset fields read as 0.
 */
package com.lordevan.app.api.vo;

public class HomeStatisticsVO extends BaseVO {
    /*正常用眼时间*/
    private int NormalUseEye;

    /*正常用眼平均时间*/
    private int AvgUseEye;

    /*正常用眼最大时间*/
    private int MaxUseEye;

    /*过近用眼时间*/
    private int TooCloseUseEye;

    /*过近用眼平均时间*/
    private int AvgTooCloseUseEye;

    /*过近用眼最大时间*/
    private int MaxTooCloseUseEye;

    /*斜视用眼时间*/
    private int AskantUseEye;

    /*斜视用眼平均时间*/
    private int AvgAskantUseEye;

    /*斜视用眼最大时间*/
    private int MaxAskantUseEye;

    /*眼睛低头用眼时间*/
    private int lowerHeaderUseEye;

    /*眼睛低头用眼平均时间*/
    private int AvglowerHeaderUseEye;

    /*眼睛低头用眼最大时间*/
    private int MaxlowerHeaderUseEye;

    /*运动时间*/
    private int Sport;

    /*运动平均时间*/
    private int AvgSport;

    /*运动最大时间*/
    private int MaxSport;

    public int getNormalUseEye() {
        return NormalUseEye;
    }

    public void setNormalUseEye(int normalUseEye) {
        NormalUseEye = normalUseEye;
    }

    public int getAvgUseEye() {
        return AvgUseEye;
    }

    public void setAvgUseEye(int avgUseEye) {
        AvgUseEye = avgUseEye;
    }

    public int getMaxUseEye() {
        return MaxUseEye;
    }

    public void setMaxUseEye(int maxUseEye) {
        MaxUseEye = maxUseEye;
    }

    /**
     * TooCloseUseEye and the askant and lowered-head totals are separate from NormalUseEye; the
     * class neither adds them into it nor checks that they fit within it.
     */
    public int getTooCloseUseEye() {
        return TooCloseUseEye;
    }

    public void setTooCloseUseEye(int tooCloseUseEye) {
        TooCloseUseEye = tooCloseUseEye;
    }

    public int getAvgTooCloseUseEye() {
        return AvgTooCloseUseEye;
    }

    public void setAvgTooCloseUseEye(int avgTooCloseUseEye) {
        AvgTooCloseUseEye = avgTooCloseUseEye;
    }

    public int getMaxTooCloseUseEye() {
        return MaxTooCloseUseEye;
    }

    public void setMaxTooCloseUseEye(int maxTooCloseUseEye) {
        MaxTooCloseUseEye = maxTooCloseUseEye;
    }

    public int getAskantUseEye() {
        return AskantUseEye;
    }

    public void setAskantUseEye(int askantUseEye) {
        AskantUseEye = askantUseEye;
    }

    public int getAvgAskantUseEye() {
        return AvgAskantUseEye;
    }

    public void setAvgAskantUseEye(int avgAskantUseEye) {
        AvgAskantUseEye = avgAskantUseEye;
    }

    public int getMaxAskantUseEye() {
        return MaxAskantUseEye;
    }

    public void setMaxAskantUseEye(int maxAskantUseEye) {
        MaxAskantUseEye = maxAskantUseEye;
    }

    /**
     * The lowered-head total starts with a lowercase letter, unlike the other fields, so its
     * accessors are getLowerHeaderUseEye and setLowerHeaderUseEye. The average and maximum keep
     * the lowercase l inside their names, as in getAvglowerHeaderUseEye and
     * getMaxlowerHeaderUseEye.
     */
    public int getLowerHeaderUseEye() {
        return lowerHeaderUseEye;
    }

    public void setLowerHeaderUseEye(int lowerHeaderUseEye) {
        this.lowerHeaderUseEye = lowerHeaderUseEye;
    }

    public int getAvglowerHeaderUseEye() {
        return AvglowerHeaderUseEye;
    }

    public void setAvglowerHeaderUseEye(int avglowerHeaderUseEye) {
        AvglowerHeaderUseEye = avglowerHeaderUseEye;
    }

    public int getMaxlowerHeaderUseEye() {
        return MaxlowerHeaderUseEye;
    }

    public void setMaxlowerHeaderUseEye(int maxlowerHeaderUseEye) {
        MaxlowerHeaderUseEye = maxlowerHeaderUseEye;
    }

    /**
     * Sport and its average and maximum follow the same pattern as the eye-use groups: each is
     * read back exactly as set, with no range checks, and negative values are accepted too.
     */
    public int getSport() {
        return Sport;
    }

    public void setSport(int sport) {
        Sport = sport;
    }

    public int getAvgSport() {
        return AvgSport;
    }

    public void setAvgSport(int avgSport) {
        AvgSport = avgSport;
    }

    public int getMaxSport() {
        return MaxSport;
    }

    public void setMaxSport(int maxSport) {
        MaxSport = maxSport;
    }
}
