/*
 * Holds one mute period entirely as strings. Its MuteID has the same string form that
 * ApiClient.delMuteTimeItem takes.
 */
package com.prilalio.life365.bean;

import java.io.Serializable;

/**
 * 上课隐身时段：开始、结束时间（HH:mm:ss）和重复的星期（数字串，1-7）
 */
public class MuteTime implements Serializable {

    private static final long serialVersionUID = 1930482357811043576L;

    private String MuteID;
    private String StartTime;
    private String EndTime;
    /**
     * Weekdays as digits, for example 135 for days 1, 3 and 5.
     */
    private String Period;

    public String getMuteID() {
        return MuteID;
    }

    public void setMuteID(String muteID) {
        MuteID = muteID;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public String getPeriod() {
        return Period;
    }

    public void setPeriod(String period) {
        Period = period;
    }
}
