/*
 * Holds a user's message notification settings: a do-not-disturb switch with start and end times
 * and a switch for forced SOS reminders, all through plain getters and setters.
 */
package com.prilalio.life365.bean;

public class MsgNotifierSettings {

    /*消息接受通知时间设置*/

    private int UserID;//用户UserID
    private boolean IsNoRemind;//此项设置勾选后，手机将在此时间段接收不到短信、电话等提示信息
    /**
     * Start and end times are free-form Strings; no format or ordering between them is checked
     * here.
     */
    private String NoRemindStime;//免打扰开始时间
    private String NoRemindEtime;//免打扰结束时间
    private boolean IsSOSRemind;//判断是否允许SOS强制提醒

    /**
     * UserID is an int here, unlike the String ids in the other beans.
     */
    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public boolean isNoRemind() {
        return IsNoRemind;
    }

    public void setIsNoRemind(boolean isNoRemind) {
        IsNoRemind = isNoRemind;
    }

    public String getNoRemindStime() {
        return NoRemindStime;
    }

    public void setNoRemindStime(String noRemindStime) {
        NoRemindStime = noRemindStime;
    }

    public String getNoRemindEtime() {
        return NoRemindEtime;
    }

    public void setNoRemindEtime(String noRemindEtime) {
        NoRemindEtime = noRemindEtime;
    }

    public boolean isSOSRemind() {
        return IsSOSRemind;
    }

    public void setIsSOSRemind(boolean isSOSRemind) {
        IsSOSRemind = isSOSRemind;
    }
}
