/*
 * mEditor is the shared state. It is non-null only between beginTransaction and commit, and during
 * that time every setter writes into it without committing. At other times each setter takes a
 * fresh editor and commits it at once.
 */
package com.prilalio.life365.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具。beginTransaction() 与 commit() 之间的写入一次提交，
 * 不在事务中的写入立即提交。
 */
public class PrefUtils {

	private final SharedPreferences mPref;
	private SharedPreferences.Editor mEditor;

	public PrefUtils(Context context, String fileName) {
		mPref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public void beginTransaction() {
		// Calling this again before commit replaces the editor, and the writes made to the old one
		// are lost.
		mEditor = mPref.edit();
	}

	public void commit() {
		if (mEditor != null) {
			mEditor.commit();
			// Cleared so that later setters go back to committing at once. Calling commit without
			// a transaction does nothing.
			mEditor = null;
		}
	}

	private SharedPreferences.Editor editor() {
		return mEditor != null ? mEditor : mPref.edit();
	}

	private void save(SharedPreferences.Editor editor) {
		// An identity check: the editor of an open transaction waits for commit(), while any other
		// editor is committed now.
		if (editor != mEditor) {
			editor.commit();
		}
	}

	public int getPrefInt(String key, int defValue) {
		// Reads come from the stored file, so values written in an open transaction cannot be read
		// until commit.
		return mPref.getInt(key, defValue);
	}

	public void setPrefInt(String key, int value) {
		save(editor().putInt(key, value));
	}

	public boolean getPrefBoolean(String key, boolean defValue) {
		return mPref.getBoolean(key, defValue);
	}

	public void setPrefBoolean(String key, boolean value) {
		save(editor().putBoolean(key, value));
	}

	public String getPrefString(String key, String defValue) {
		return mPref.getString(key, defValue);
	}

	public void setPrefString(String key, String value) {
		save(editor().putString(key, value));
	}
}
