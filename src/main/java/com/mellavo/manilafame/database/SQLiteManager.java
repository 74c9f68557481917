/*
 * Builds the local SQLite schema for the user-event, exhibitor and buyer tables, using the names
 * and the file name and version that ContentManager defines. A private helper assembles each
 * CREATE TABLE statement from a table name, a row-id column and typed column definitions. Raising
 * DATABASE_VERSION triggers onUpgrade, which drops every table and recreates it, so all rows
 * stored locally are lost.
 */
package com.mellavo.manilafame.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import static com.mellavo.manilafame.database.ContentManager.*;

/**
 * Creates ContentManager's tables in its database file. An upgrade drops them and starts over,
 * since they only hold copies of remote data.
 */
public class SQLiteManager extends SQLiteOpenHelper {

    /**
     * onUpgrade drops only the tables in this array, so any table added to onCreate must also be
     * added here, or the recreate will fail because the table already exists.
     */
    private static final String[] TABLES = {USER_EVENT_TABLE, EXHIBITORS_TABLE, BUYERS_TABLE};

    public SQLiteManager(Context context) {
        // A null cursor factory means the framework's default cursor is used.
        super(context, DATABASE_FILENAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The second argument is the row-id column, which create turns into the autoincrement
        // primary key. The remaining arguments are plain "name TYPE" definitions.
        db.execSQL(create(USER_EVENT_TABLE, USER_EVENT_ID,
                USER_EVENT_CODE + " TEXT", USER_EVENT_NAME + " TEXT",
                USER_EVENT_START_TIME + " INTEGER", USER_EVENT_END_TIME + " INTEGER"));
        db.execSQL(create(EXHIBITORS_TABLE, EXHIBITOR_ROW_ID,
                EXHIBITOR_ID + " TEXT", EXHIBITOR_BILLING + " INTEGER",
                EXHIBITOR_BOOTH_NUMBER + " TEXT", EXHIBITOR_CATEGORY_LABEL + " TEXT",
                EXHIBITOR_CONTACT_NUMBER + " TEXT", EXHIBITOR_COUNTRY + " TEXT",
                EXHIBITOR_DESCRIPTION + " TEXT", EXHIBITOR_EMAIL_ADDRESS + " TEXT",
                EXHIBITOR_FEEDBACK_URL + " TEXT", EXHIBITOR_FIRST_NAME + " TEXT",
                EXHIBITOR_LAST_NAME + " TEXT", EXHIBITOR_LOGO_URL + " TEXT",
                EXHIBITOR_MATERIAL + " TEXT", EXHIBITOR_NAME + " TEXT",
                EXHIBITOR_TEL_NUMBER + " TEXT", EXHIBITOR_WEB_URL + " TEXT"));
        db.execSQL(create(BUYERS_TABLE, BUYER_ROW_ID,
                BUYER_ID + " TEXT", BUYER_BILLING + " TEXT",
                BUYER_COMPANY_NAME + " TEXT", BUYER_CONTACT_NUMBER + " TEXT",
                BUYER_EMAIL_ADDRESS + " TEXT", BUYER_FIRST_NAME + " TEXT",
                BUYER_FULLNAME + " TEXT", BUYER_IMAGE_LINK + " TEXT",
                BUYER_LAST_NAME + " TEXT"));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        // The tables are rebuilt only after all of them have been dropped, so onCreate always runs
        // on an empty schema.
        onCreate(db);
    }

    private static String create(String table, String rowId, String... columns) {
        // For example, create("t", "_id", "a TEXT") produces "CREATE TABLE t (_id INTEGER PRIMARY
        // KEY AUTOINCREMENT, a TEXT)".
        StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (" + rowId + " INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String column : columns) {
            sql.append(", ").append(column);
        }
        return sql.append(")").toString();
    }
}
