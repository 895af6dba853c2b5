/*
 * Stores search words in one SQLite table whose primary key id holds the word, so saving a word
 * that is already present throws unless it is checked with isExist or deleted first. The helper
 * creates the table on first open, and each method opens a readable or writable database from the
 * helper per call. queryAll orders rows by rowid, so the list follows insertion order.
 */
package com.dalbelia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The search history table (id = word). Rows come back in insertion order, oldest first.
 */
public class SearchHistoryDao extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "search_history.db";
	private static final String TABLE = "search_history";

	public SearchHistoryDao(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is the primary key, so a second insert of the same id fails instead of adding a row.
		db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, word TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 is the only schema so far.
	}

	/**
	 * column is pasted into the WHERE clause while value is bound as an argument, so column must
	 * name a real column of the table.
	 */
	public boolean isExist(String column, String value) {
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, column + " = ?",
				new String[] { value }) > 0;
	}

	public void deleteById(String column, String value) {
		getWritableDatabase().delete(TABLE, column + " = ?", new String[] { value });
	}

	/**
	 * insertOrThrow raises android.database.SQLException on a duplicate id; it is rethrown as the
	 * checked java.sql.SQLException, so callers are forced to handle it.
	 */
	public void save(SearchHistoryBean bean) throws SQLException {
		ContentValues values = new ContentValues();
		values.put("id", bean.getId());
		values.put("word", bean.getWord());
		try {
			getWritableDatabase().insertOrThrow(TABLE, null, values);
		} catch (android.database.SQLException e) {
			throw new SQLException(e);
		}
	}

	public long countOf() {
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
	}

	/**
	 * Deletes by the id column, which for this table equals the word.
	 */
	public void delete(SearchHistoryBean bean) {
		deleteById("id", bean.getId());
	}

	public List<SearchHistoryBean> queryAll() {
		List<SearchHistoryBean> list = new ArrayList<SearchHistoryBean>();
		// rowid gives insertion order, for example saving "a" then "b" returns a before b; a word
		// that is deleted and saved again gets a rowid above every other row and moves to the end.
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "id", "word" }, null, null, null, null,
				"rowid");
		while (cursor.moveToNext()) {
			SearchHistoryBean bean = new SearchHistoryBean();
			bean.setId(cursor.getString(0));
			bean.setWord(cursor.getString(1));
			list.add(bean);
		}
		// Closed once every row has been copied into a bean, so the returned list does not depend
		// on the cursor.
		cursor.close();
		return list;
	}
}
