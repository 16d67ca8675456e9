/*
 * Wraps a local SQLite table, tb_user, that holds names, passwords and an isauto flag. A caller
 * builds it with a Context and calls open() to get the writable database through the nested
 * helper. It then uses the insert, query and update methods and finishes with close(). Every
 * method except open() and close() uses mDb, so open() must come first. The helper creates the
 * table on first use, and the query methods return cursors already moved to their first row.
 */
package com.cn.nortalix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class UserManagerDb
{
    public static final String KEY_NAME = "name";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_ISAUTO = "isauto";
    public static final String KEY_ROWID = "_id";

    private static final String TAG = "DatabaseUtil";


    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;


    private static final String DATABASE_NAME = "nortalix";
    private static final String DATABASE_TABLE = "tb_user";
    private static final int DATABASE_VERSION = 1;

    private final Context mCtx;

    /**
     * Because _id is autoincrement, fetchAll's descending order lists the newest rows first;
     * isauto becomes 0 when an insert leaves it out.
     */
    private static final String CREATE_USER_TABLE = 
        "create table tb_user (_id integer primary key autoincrement, " + "name text not null, "
        + "password text not null ," 
		+ "isauto integer default 0" + " );";

    /**
     * SQLiteOpenHelper runs onCreate only when the database has no schema yet, and onUpgrade when
     * DATABASE_VERSION is above the stored version.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
			Log.i(TAG,
							"Creating DataBase: " + CREATE_USER_TABLE);
            db.execSQL(CREATE_USER_TABLE);
        }

        /**
         * Only logs the version change; the existing table is kept as it is.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion);
           
        }
    }

    public UserManagerDb(Context ctx)
    {
        this.mCtx = ctx;
    }

    /**
     * Returns this so calls can be chained as new UserManagerDb(ctx).open(); getWritableDatabase
     * throws if the database cannot be opened.
     */
    public UserManagerDb open() throws SQLException
    {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the helper's database; calling it before open() throws because mDbHelper is still
     * null.
     */
    public void close()
    {
        mDbHelper.close();
    }
 
   
    /**
     * Returns the new row id, or -1 when the insert fails, as SQLiteDatabase.insert does.
     */
    public long create (String name, String password, int isauto) 
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME, name);
        initialValues.put(KEY_PASSWORD, password);
		initialValues.put(KEY_ISAUTO, isauto);
		
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * True when at least one row with that _id was removed.
     */
    public boolean delete(long rowId)
    {
        return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public Cursor fetchAll()
    {
        return mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID,
                KEY_NAME, KEY_PASSWORD,KEY_ISAUTO}, null, null, null, null,
				KEY_ROWID + " desc");
    }

    /**
     * Runs a distinct query on _id and moves the cursor to its first row; for a missing id the
     * cursor is empty, so the caller must check getCount before reading.
     */
    public Cursor fetch(long id) throws SQLException
    {
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE,  new String[] { KEY_ROWID,
                        KEY_NAME, KEY_PASSWORD,KEY_ISAUTO}, KEY_ROWID + "="
                        + id, null, null, null, null, null);

        if (mCursor != null)
        {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

	/**
	 * Single quotes are removed from name before it is placed in the SQL text, so a lookup for a'b
	 * searches for ab.
	 */
	public Cursor fetchName(String name) throws SQLException
	{
		String sql = "select * from "+DATABASE_TABLE+" where name ='" + name.replaceAll("'", "")
            	+ "'";

        Cursor mCursor =
        mDb.rawQuery(sql, null);

        if (mCursor != null)
        {
            mCursor.moveToFirst();
        }

        return mCursor;
	}
	/**
	 * Returns the rows whose isauto is 1, positioned on the first one if there is any.
	 */
	public Cursor fetchIsauto() throws SQLException
	{
		String sql = "select * from "+DATABASE_TABLE+" where isauto=1";

        Cursor mCursor =
        mDb.rawQuery(sql, null);

        if (mCursor != null)
        {
            mCursor.moveToFirst();
        }

        return mCursor;
	}

    /**
     * First sets isauto to 0 on every row, then writes the given isauto on the rows whose name
     * matches; it always returns true.
     */
    public boolean update(int id, String name, String password,int isauto)
    {
    		mDb.execSQL("UPDATE "+DATABASE_TABLE+" SET isauto=0");
    		mDb.execSQL("UPDATE "+DATABASE_TABLE+" SET isauto="+isauto+" WHERE name=? ", new Object[] { name });
    		System.out.println("UPDATE "+DATABASE_TABLE+" SET isauto='"+isauto+"' WHERE name='"+name+"' ");
           return true;
    }

	/**
	 * Clears isauto on every flagged row; returns true when at least one row changed.
	 */
	public boolean updateIsauto()
    {

        ContentValues args = new ContentValues();
        args.put(KEY_ISAUTO, 0);

        return mDb.update(DATABASE_TABLE, args, KEY_ISAUTO + "=1", null) > 0;
    }


}
