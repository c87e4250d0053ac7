/*
 * Message record that is both mapped by fastjson and stored in the ORMLite table msg, holding
 * type, creation time, coordinates, alarm details, relationship, destination number, invite state,
 * recording address and object name. A static Dao is created lazily from a DatabaseHelper on the
 * first successful getDao call and reused afterwards, so later callers get the same Dao regardless
 * of which helper they pass.
 */
package com.prilalio.life365.bean;

import android.util.Log;

import com.alibaba.fastjson.annotation.JSONType;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.prilalio.life365.utils.DatabaseHelper;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * orders lists CreateTime first so fastjson writes that property ahead of the others when
 * serializing.
 */
@JSONType(orders = {"CreateTime"})
@DatabaseTable(tableName = "msg")
public class Msg implements Serializable {

    // RecID is the primary key and is indexed, so a second message with the same RecID maps to the
    // same row.
    @DatabaseField(id = true, index = true)
    private String RecID;//数据记录ID

    // MsgType is a primitive int, so a message never given a type holds 0.
    @DatabaseField
    private int MsgType;//消息类型

    @DatabaseField
    private String CreateTime;//信息发送时间

    @DatabaseField
    private String Lon;//坐标经度

    @DatabaseField
    private String Lat;//纬度

    @DatabaseField
    private String AlarmTypeID;//警报消息类型

    @DatabaseField
    private String AlarmDesc;//消息描述

    @DatabaseField
    private String StatusDes;

    @DatabaseField
    private String Relationship;//亲友关系

    @DatabaseField
    private String DestMobile;//对方电话号码

    @DatabaseField
    private String InviteState;

    @DatabaseField
    private String RecordUrl;//录音地址

    @DatabaseField
    private String ObjectName;

    // Static and unannotated, so it is shared by all instances and not stored as a column.
    private static Dao<Msg, String> msgDao = null;

    /**
     * 获取数据库操作类
     */
    public static Dao<Msg, String> getDao(DatabaseHelper mDatabaseHelper) {
        // A null helper yields null rather than an exception, so callers must null-check the
        // result.
        if (mDatabaseHelper == null)
            return null;
        if (msgDao == null) {
            try {
                msgDao = mDatabaseHelper.getDao(Msg.class);
            } catch (SQLException e) {
                Log.e(DatabaseHelper.class.getName(), "Can't userDao", e);
                // The SQLException is logged and rethrown unchecked; msgDao stays null, so a later
                // call tries again.
                throw new RuntimeException(e);
            }
        }
        return msgDao;
    }

    // No-argument constructor that ORMLite and fastjson use to instantiate Msg before filling its
    // fields.
    public Msg() {
    }

    public String getRecID() {
        return RecID;
    }

    public void setRecID(String recID) {
        RecID = recID;
    }

    public int getMsgType() {
        return MsgType;
    }

    public void setMsgType(int msgType) {
        MsgType = msgType;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getLon() {
        return Lon;
    }

    public void setLon(String lon) {
        Lon = lon;
    }

    public String getLat() {
        return Lat;
    }

    public void setLat(String lat) {
        Lat = lat;
    }

    public String getAlarmTypeID() {
        return AlarmTypeID;
    }

    public void setAlarmTypeID(String alarmTypeID) {
        AlarmTypeID = alarmTypeID;
    }

    public String getAlarmDesc() {
        return AlarmDesc;
    }

    public void setAlarmDesc(String alarmDesc) {
        AlarmDesc = alarmDesc;
    }

    public String getStatusDes() {
        return StatusDes;
    }

    public void setStatusDes(String statusDes) {
        StatusDes = statusDes;
    }

    public String getDestMobile() {
        return DestMobile;
    }

    public void setDestMobile(String destMobile) {
        DestMobile = destMobile;
    }

    public String getRelationship() {
        return Relationship;
    }

    public void setRelationship(String relationship) {
        Relationship = relationship;
    }

    public String getInviteState() {
        return InviteState;
    }

    public void setInviteState(String inviteState) {
        InviteState = inviteState;
    }

    public String getRecordUrl() {
        return RecordUrl;
    }

    public void setRecordUrl(String recordUrl) {
        RecordUrl = recordUrl;
    }

    public String getObjectName() {
        return ObjectName;
    }

    public void setObjectName(String objectName) {
        ObjectName = objectName;
    }
}
