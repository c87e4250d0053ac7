/*
 * Stores the logged-in account in the local user table, keyed by phone number, and travels in
 * saved instance state because it is Serializable. GlobalNetErrorHandler uses the saved password
 * to log in again when the token is rejected, then puts the new token here through setAuthToken.
 * getDao builds one cached DAO on first use.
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
 * 登录用户，ORMLite 表 "user"，主键为用户名（手机号）。明文密码只存在本地，用于自动登录。
 */
@DatabaseTable(tableName = "user")
public class User implements Serializable {

    private static final long serialVersionUID = 3095719287734217405L;

    @DatabaseField(id = true)
    private String UserName;//用户名，即手机号
    @DatabaseField
    private int UserID;
    @DatabaseField
    private String UserPwdPlain;//明文密码
    @DatabaseField
    private String AuthToken;

    /**
     * Set on the first successful getDao and reused afterwards, whichever non-null helper is
     * passed.
     */
    private static Dao<User, String> userDao = null;

    /**
     * 获取数据库操作类
     */
    public static Dao<User, String> getDao(DatabaseHelper mDatabaseHelper) {
        if (mDatabaseHelper == null)
            return null;
        if (userDao == null) {
            try {
                userDao = mDatabaseHelper.getDao(User.class);
            } catch (SQLException e) {
                Log.e(DatabaseHelper.class.getName(), "Can't userDao", e);
                // Rethrown unchecked. userDao stays null, so the next call tries again.
                throw new RuntimeException(e);
            }
        }
        return userDao;
    }

    public User() {
    }

    /**
     * Leaves UserID at 0 and AuthToken null until they are set separately.
     */
    public User(String userName, String userPwdPlain) {
        UserName = userName;
        UserPwdPlain = userPwdPlain;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public int getUserId() {
        return UserID;
    }

    public void setUserId(int userId) {
        UserID = userId;
    }

    public String getUserPwdPlain() {
        return UserPwdPlain;
    }

    public void setUserPwdPlain(String userPwdPlain) {
        UserPwdPlain = userPwdPlain;
    }

    public String getAuthToken() {
        return AuthToken;
    }

    public void setAuthToken(String authToken) {
        AuthToken = authToken;
    }
}
