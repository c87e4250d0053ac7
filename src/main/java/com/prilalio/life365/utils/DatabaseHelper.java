/*
 * Opens the local SQLite file through ORMLite and keeps one table for each bean class in the
 * shared TABLES array. onCreate creates them in array order. onUpgrade drops every one and then
 * calls onCreate, so any change of version discards all stored rows rather than migrating them.
 */
package com.prilalio.life365.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.prilalio.life365.bean.MGObject;
import com.prilalio.life365.bean.Msg;
import com.prilalio.life365.bean.User;

import java.sql.SQLException;

/**
 * 本地数据库：用户、监护对象和消息
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "life365.db";
	/**
	 * Raising this number makes the helper run onUpgrade on existing installs, which wipes every
	 * table.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * The one list that both create and drop walk, so a bean added here is covered by both paths.
	 */
	private static final Class<?>[] TABLES = {User.class, MGObject.class, Msg.class};

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> table : TABLES) {
				TableUtils.createTable(connectionSource, table);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			for (Class<?> table : TABLES) {
				// The true flag makes ORMLite ignore errors here, so a table that is absent does
				// not stop the rest from being dropped.
				TableUtils.dropTable(connectionSource, table, true);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		onCreate(database, connectionSource);
	}
}
