/*
 * Maps one watched wearer to a row of the local mgobject table, keyed by ObjectID. It is
 * Serializable so BaseActivity can keep it across screen recreation. getDao creates one DAO on
 * first use and keeps it in a static field for all callers.
 */
package com.prilalio.life365.bean;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.prilalio.life365.utils.DatabaseHelper;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * 用户关注的监护对象（手表及其佩戴者），ORMLite 表 "mgobject"
 */
@DatabaseTable(tableName = "mgobject")
public class MGObject implements Serializable {

    private static final long serialVersionUID = -4519375836460183735L;

    /**
     * Primary key, so two objects with the same ObjectID refer to the same row.
     */
    @DatabaseField(id = true)
    private int ObjectID;
    @DatabaseField
    private String NickName;
    @DatabaseField
    private String AvatarImage;
    @DatabaseField
    private String SIM;
    @DatabaseField
    private Boolean isManagement;//是否是管理员

    /**
     * Once set, this DAO is returned whatever non-null helper is passed later.
     */
    private static Dao<MGObject, String> objectDao = null;

    /**
     * 获取数据库操作类
     */
    public static Dao<MGObject, String> getDao(DatabaseHelper mDatabaseHelper) {
        // A null helper gives null rather than an exception.
        if (mDatabaseHelper == null)
            return null;
        if (objectDao == null) {
            try {
                objectDao = mDatabaseHelper.getDao(MGObject.class);
            } catch (SQLException e) {
                Log.e(DatabaseHelper.class.getName(), "Can't objectDao", e);
                // Rethrown unchecked so callers need not handle SQLException. objectDao stays
                // null, so the next call tries again.
                throw new RuntimeException(e);
            }
        }
        return objectDao;
    }

    public MGObject() {
    }

    public int getObjectId() {
        return ObjectID;
    }

    public void setObjectId(int objectId) {
        ObjectID = objectId;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getAvatarImage() {
        return AvatarImage;
    }

    public void setAvatarImage(String avatarImage) {
        AvatarImage = avatarImage;
    }

    public String getSim() {
        return SIM;
    }

    public void setSim(String sim) {
        SIM = sim;
    }

    public Boolean getIsManagement() {
        return isManagement;
    }

    public void setIsManagement(Boolean management) {
        isManagement = management;
    }
}
