/*
 * Serializable profile of a device wearer: device id and IMEI, name, birthday, sex, height,
 * weight, avatar, relationship, SIM number, management flag, linked user id, pass-back text, QR
 * code string and a list of do-not-disturb times. Fields are read and written only through plain
 * getters and setters; the mute-time list is the one field with a non-null default.
 */
package com.prilalio.life365.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WearerInfo implements Serializable {

    /**
     * Fixed serialization version id; keep it unless old serialized WearerInfo data should stop
     * loading.
     */
    private static final long serialVersionUID = 6626945734467751273L;

    private String ObjectID;//佩戴者设备ID
    private String HumanName;
    private String Birthday;
    /**
     * Boolean and Integer wrappers here may be null when unset; unboxing a null throws
     * NullPointerException.
     */
    private Boolean HumanSex;//佩戴者性别
    private Integer Height;//佩戴者身高
    private Integer Weight;//佩戴者体重
    private String  AvatarImage;//佩戴者头像路径
    private String RelationShip;//关联关系
    private String SIM;//手机号
    private Boolean isManagement;//是否有管理设备权限

    private String IMEI;//设备IMEI
    private String UserID;//后台关联user id
    private String PassBack;//透传
    /**
     * Starts as an empty ArrayList, so a fresh object returns an empty list rather than null until
     * setMuteTime stores something else.
     */
    private List<MuteTime> MuteTime = new ArrayList<>();//勿扰模式时间列表

    private String QrCode;//二维码字符串

    /**
     * Returns the stored list itself, so edits by the caller change this object's mute times.
     */
    public List<com.prilalio.life365.bean.MuteTime> getMuteTime() {
        return MuteTime;
    }

    /**
     * Stores the given reference as is; passing null makes getMuteTime return null.
     */
    public void setMuteTime(List<com.prilalio.life365.bean.MuteTime> muteTime) {
        MuteTime = muteTime;
    }

    public String getObjectID() {
        return ObjectID;
    }

    public void setObjectID(String objectID) {
        ObjectID = objectID;
    }

    public String getHumanName() {
        return HumanName;
    }

    public void setHumanName(String humanName) {
        HumanName = humanName;
    }

    public String getBirthday() {
        return Birthday;
    }

    public void setBirthday(String birthday) {
        Birthday = birthday;
    }

    public Boolean getHumanSex() {
        return HumanSex;
    }

    public void setHumanSex(Boolean humanSex) {
        HumanSex = humanSex;
    }

    public Integer getHeight() {
        return Height;
    }

    public void setHeight(Integer height) {
        Height = height;
    }

    public Integer getWeight() {
        return Weight;
    }

    public void setWeight(Integer weight) {
        Weight = weight;
    }

    public String getAvatarImage() {
        return AvatarImage;
    }

    public void setAvatarImage(String avatarImage) {
        AvatarImage = avatarImage;
    }

    public String getRelationShip() {
        return RelationShip;
    }

    public void setRelationShip(String relationShip) {
        RelationShip = relationShip;
    }

    public String getSIM() {
        return SIM;
    }

    public void setSIM(String SIM) {
        this.SIM = SIM;
    }

    public Boolean getIsManagement() {
        return isManagement;
    }

    public void setIsManagement(Boolean management) {
        isManagement = management;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getPassBack() {
        return PassBack;
    }

    public void setPassBack(String passBack) {
        PassBack = passBack;
    }

    public String getIMEI() {
        return IMEI;
    }

    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    public String getQrCode() {
        return QrCode;
    }

    public void setQrCode(String qrCode) {
        QrCode = qrCode;
    }

}
