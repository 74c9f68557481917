/*
 * Keeps three local SQLite tables (user events, exhibitors and buyers) behind one shared
 * SQLiteDatabase handle that every query method reads. A caller must first open that handle,
 * either from a file path with openDatabaseManager or through SQLiteManager with
 * openSQliteManager. No other method checks the handle before using it. Each field-by-field insert
 * method works as an upsert: it looks up an existing row by a natural key (event code, exhibitor
 * id or buyer full name) and updates that row when found. It inserts only when the lookup finds
 * nothing or the update changes no row. Public select methods return Cursors that the caller must
 * close; the row-id lookups close their own.
 */
package com.mellavo.manilafame.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import com.aplit.dev.utilities.FormatUtility;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.PrintException;
import com.mellavo.manilafame.data.model.Buyer;
import com.mellavo.manilafame.data.model.Exhibitor;
import com.mellavo.manilafame.data.model.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * An instance holds one database handle at a time, and either open method closes the previous
 * handle before replacing it.
 */
public class ContentManager {

    public static final String DATABASE_FILENAME = "eesy.db";
    public static final int DATABASE_VERSION = 2;

    /**
     * Shared handle used by every query, insert, update and delete. It is null until an open
     * method succeeds, and closeDatabase leaves it non-null but closed, which is why
     * isDatabaseOpen checks both.
     */
    private SQLiteDatabase database;
    /**
     * Assigned only by openSQliteManager, and closeSQLiteManager dereferences it, so that method
     * must run first.
     */
    private SQLiteManager sqliteManager;

    //USER EVENT TABLE
    public static final String USER_EVENT_TABLE = "user_event_table";
    /**
     * Maps to the standard _id column, the key that update and delete by rowId target;
     * USER_EVENT_CODE, not this, is the lookup key for upserts.
     */
    public static final String USER_EVENT_ID = BaseColumns._ID;
    public static final String USER_EVENT_CODE = "user_event_code";
    public static final String USER_EVENT_NAME = "user_event_name";
    /**
     * Written from a long; selectAllUserEvents sorts on this column with the largest value first.
     */
    public static final String USER_EVENT_START_TIME = "user_event_start_time";
    public static final String USER_EVENT_END_TIME = "user_event_end_time";

    //EVENT CODE TABLE
    public static final String EVENT_CODE_TABLE = "event_code_table";

    //EXHIBITORS TABLE
    public static final String EXHIBITORS_TABLE = "exhibitors_table";
    /**
     * Internal SQLite row key used by update and delete; getExhibitorRowId resolves the external
     * EXHIBITOR_ID to this key.
     */
    public static final String EXHIBITOR_ROW_ID = BaseColumns._ID;
    public static final String EXHIBITOR_ID = "exhibitor_id";
    /**
     * The only exhibitor column written from a long; both exhibitor list queries sort on it in
     * descending order.
     */
    public static final String EXHIBITOR_BILLING = "exhibitor_billing";
    public static final String EXHIBITOR_BOOTH_NUMBER = "exhibitor_booth_number";
    public static final String EXHIBITOR_CATEGORY_LABEL = "exhibitor_category_label";
    public static final String EXHIBITOR_CONTACT_NUMBER = "exhibitor_contact_number";
    public static final String EXHIBITOR_COUNTRY = "exhibitor_country";
    public static final String EXHIBITOR_DESCRIPTION = "exhibitor_description";
    public static final String EXHIBITOR_EMAIL_ADDRESS = "exhibitor_email_address";
    public static final String EXHIBITOR_FEEDBACK_URL = "exhibitor_\u0192eedback_url";
    public static final String EXHIBITOR_FIRST_NAME = "exhibitor_first_name";
    public static final String EXHIBITOR_LAST_NAME = "exhibitor_last_name";
    public static final String EXHIBITOR_LOGO_URL = "exhibitor_logo_url";
    public static final String EXHIBITOR_MATERIAL = "exhibitor_material";
    public static final String EXHIBITOR_NAME = "exhibitor_name";
    public static final String EXHIBITOR_TEL_NUMBER = "exhibitor_tel_number";
    public static final String EXHIBITOR_WEB_URL = "exhibitor_web_url";

    //BUYERS TABLE
    public static final String BUYERS_TABLE = "buyers_table";
    /**
     * Internal row key for buyers; getBuyerRowId resolves a buyer to it by full name, not by
     * BUYER_ID.
     */
    public static final String BUYER_ROW_ID = BaseColumns._ID;
    public static final String BUYER_ID = "buyer_id";
    /**
     * Buyer billing is written from a String, unlike exhibitor billing, which is written from a
     * long.
     */
    public static final String BUYER_BILLING = "buyer_billing";
    public static final String BUYER_COMPANY_NAME = "buyer_company_name";
    public static final String BUYER_CONTACT_NUMBER = "buyer_contact_number";
    public static final String BUYER_EMAIL_ADDRESS = "buyer_email_address";
    public static final String BUYER_FIRST_NAME = "buyer_first_name";
    /**
     * Serves as the natural key for buyer upserts through getBuyerRowId and selectBuyerLite.
     */
    public static final String BUYER_FULLNAME = "buyer_fullname";
    public static final String BUYER_IMAGE_LINK = "buyer_image_link";
    public static final String BUYER_LAST_NAME = "buyer_last_name";

    /**
     * Opens an existing file at the given path. OPEN_CREATE is not passed, so the file must
     * already exist, and OPEN_READONLY is not set, so it opens read/write. Any SQLException,
     * including a failure to open, is printed and null is returned, which callers detect through
     * isDatabaseOpen.
     */
    private SQLiteDatabase openDatabase(Context context, String databasePath) {
        SQLiteDatabase database = null;
        try {
            // NO_LOCALIZED_COLLATORS skips the locale collator setup, so the file does not need
            // the android_metadata locale table.
            database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }catch(SQLException e){
            PrintException.print(context, e);
        }
        return database;
    }

    //DATABASE LISTENERS
    public boolean openDatabaseManager(Context context, String databasePath){
        // Closing first releases a handle from either earlier open path before the field is
        // overwritten.
        if(this.isDatabaseOpen())
            closeDatabase();
        this.database = openDatabase(context, databasePath);
        // Returns false when openDatabase returned null, which leaves the field null.
        return this.isDatabaseOpen();
    }

    /**
     * Closes only the database handle; a SQLiteManager created by openSQliteManager is closed
     * separately by closeSQLiteManager.
     */
    public void closeDatabaseManager(){
        closeDatabase();
    }

    public boolean isDatabaseOpen(){
        // The null check covers the never-opened and failed-open cases. isOpen covers a handle
        // closed earlier, because closeDatabase does not clear the field.
        if(this.database == null)return false;
        return this.database.isOpen();
    }

    private void closeDatabase(){
        // When nothing is open this does nothing, so repeated calls have no further effect after
        // the first.
        if(this.database != null && this.database.isOpen()){
            this.database.close();
        }
    }

    //SQLite Listeners

    public boolean openSQliteManager(Context context) {
        // Releases any path-opened handle first so that only one handle is held at a time.
        if(isDatabaseOpen()) closeDatabase();
        // A null context returns false before anything is created; the handle closed just above
        // stays in the field but closed.
        if(context == null) return false;
        try {
            // A new SQLiteManager is built on each call and stored for closeSQLiteManager.
            sqliteManager = new SQLiteManager(context);
            // The handle comes from the manager instead of a path, so later queries work on
            // whatever file the manager opens.
            database = sqliteManager.getWritableDatabase();
            return isDatabaseOpen();
        } catch (SQLException e) {
            PrintException.print(context, e);
        }catch(Exception e){
            PrintException.print(context, e);
        }
        return false;
    }

    public void closeSQLiteManager() {
        // Throws NullPointerException if openSQliteManager was never called, because only that
        // method assigns sqliteManager.
        sqliteManager.close();
    }

    /**
     * Compiles a single-value query such as a SELECT COUNT(*) and returns the first column of the
     * first row, cast to int. A value outside int range is truncated by the cast.
     */
    private int returnCountByCompileStatement(String sqlCommand) {
        SQLiteStatement statement = null;
        try {
            statement = database.compileStatement(sqlCommand);
            if(statement != null) return (int) statement.simpleQueryForLong();
        }catch(SQLiteDoneException e){
            return 0;
        }
        return 0;
    }

    /**
     * Adds up the deleted-row counts of the tables it clears. Only the user event table is cleared
     * here; exhibitors and buyers are left as they are.
     */
    public int deleteAllLocalData(){
        int count = 0;
        count += deleteAllUserEvents();
        return count;
    }

    /* ---------------------- USER EVENTS TABLES ---------------------- */

    public long insertUserEvent(Context context, String userEventCode, String userEventName, long userEventStartTime, long userEventEndTime) {

        //[Check] Row Id if existing
        long rowId = getUserEventId(context, userEventCode);
        //[Check] Update user event if it exists
        if(rowId != -1 && updateUserEvent(context, rowId, userEventCode, userEventName, userEventStartTime, userEventEndTime) > 0) return rowId;

        // Reached when no row has this code (rowId -1) or when the update changed no row. For
        // example, a code "EV1" already stored as _id 7 returns 7 from the update path and never
        // gets here.
        ContentValues values = new ContentValues();
        values.put(USER_EVENT_CODE, userEventCode);
        values.put(USER_EVENT_NAME, userEventName);
        values.put(USER_EVENT_START_TIME, userEventStartTime);
        values.put(USER_EVENT_END_TIME, userEventEndTime);
        // insert returns the new _id, or -1 when SQLite rejects the row, and that value is passed
        // straight back to the caller.
        rowId = database.insert(USER_EVENT_TABLE, null, values);

        DebugLog.w(context, "insertUserEvent rowId:" + rowId + "|eventCode:" + (userEventCode == null ? "NULL" : userEventCode) + "|eventName:" + (userEventName == null ? "NULL" : userEventName) + "|startTimeInMillis:" + userEventStartTime + "|endTimeInMillis:" + userEventEndTime + "***");

        return rowId;
    }

    /**
     * Returns the _id of the first row whose code equals userEventCode exactly, or -1 when none
     * exists. The cursor is closed here, so callers get only the number.
     */
    public long getUserEventId(Context context, String userEventCode){
            long rowId = -1;
            Cursor cursor = selectUserEvent(userEventCode);

            if(cursor != null && cursor.getCount() > 0){
                // Only the first match is used; if codes are duplicated, the later rows are
                // ignored.
                cursor.moveToFirst();
                rowId = cursor.getLong(cursor.getColumnIndex(USER_EVENT_ID));
            }
            if(cursor != null) cursor.close();

        DebugLog.w(context, "getUserEventId rowId:" + rowId + "|eventCode:" + (userEventCode == null ? "NULL" : userEventCode) + "***");

        return rowId;
    }

    /**
     * Looks up one event by _id. The _id column is not in this projection, so callers can read
     * only the code, name and times. The query is distinct, so identical rows collapse into one.
     */
    public Cursor selectUserEvent(long rowId) {
        String[] columns = new String[] {
                USER_EVENT_CODE,
                USER_EVENT_NAME,
                USER_EVENT_START_TIME,
                USER_EVENT_END_TIME
        };
        String selection = USER_EVENT_ID + " = ?";
        String[] selectionArgs = new String[] { String.valueOf(rowId) };
        return database.query(true, USER_EVENT_TABLE, columns, selection, selectionArgs, null, null, null, null);
    }

    /**
     * Matches the code exactly and includes _id so that getUserEventId can read it. The returned
     * Cursor must be closed by the caller.
     */
    public Cursor selectUserEvent(String userEventCode) {
        String[] columns = new String[] {
                USER_EVENT_ID,
                USER_EVENT_CODE,
                USER_EVENT_NAME,
                USER_EVENT_START_TIME,
                USER_EVENT_END_TIME
        };
        String selection = USER_EVENT_CODE + " = ?";
        String[] selectionArgs = new String[] { userEventCode };
        return database.query(true, USER_EVENT_TABLE, columns, selection, selectionArgs, null, null, null, null);
    }

    /**
     * Returns every user event with the largest start time first; a null selection means the query
     * has no WHERE clause.
     */
    public Cursor selectAllUserEvents() {
        String[] columns = new String[] {
                USER_EVENT_ID,
                USER_EVENT_CODE,
                USER_EVENT_NAME,
                USER_EVENT_START_TIME,
                USER_EVENT_END_TIME
        };
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = USER_EVENT_START_TIME + " DESC";
        return database.query(true, USER_EVENT_TABLE, columns, selection, selectionArgs, null, null, sortOrder, null);
    }

    /**
     * Overwrites all four columns of the row with this _id. Unlike the exhibitor and buyer
     * updates, null strings are stored as SQL NULL. Returns the number of rows changed, and 0 when
     * no such _id exists, which insertUserEvent treats as a signal to insert instead.
     */
    public int updateUserEvent(Context context, long rowId, String userEventCode, String userEventName, long userEventStartTime, long userEventEndTime) {
        ContentValues values = new ContentValues();
        values.put(USER_EVENT_CODE, userEventCode);
        values.put(USER_EVENT_NAME, userEventName);
        values.put(USER_EVENT_START_TIME, userEventStartTime);
        values.put(USER_EVENT_END_TIME, userEventEndTime);
        // rowId is a long, so the WHERE text built here contains only digits and possibly a minus
        // sign.
        int rowsAffected = database.update(USER_EVENT_TABLE, values, USER_EVENT_ID + "=" + rowId, null);

        DebugLog.w(context, "updateUserEvent rowsAffected:" + rowsAffected + "|eventCode:" + (userEventCode == null ? "NULL" : userEventCode) + "|eventName:" + (userEventName == null ? "NULL" : userEventName) + "|startTimeInMillis:" + userEventStartTime + "|endTimeInMillis:" + userEventEndTime + "***");

        return rowsAffected;
    }

    public int deleteUserEvent(long rowId) {
        // Returns 1 when a row with that _id existed and 0 otherwise.
        return database.delete(USER_EVENT_TABLE, USER_EVENT_ID + "=" + rowId, null);
    }

    public int deleteAllUserEvents() {
        // A null whereClause deletes every row, and the return value is the number removed.
        return database.delete(USER_EVENT_TABLE, null, null);
    }

    /* ---------------------- EXHIBITORS TABLES ---------------------- */

    public long insertExhibitor(
            Context context,
            Exhibitor exhibitor
    ){
        // Unpacks the model and hands off to the field-by-field overload; a null exhibitor throws
        // NullPointerException here.
        return insertExhibitor(
                context,
                exhibitor.id,
                exhibitor.billing,
                exhibitor.boothNumber,
                exhibitor.categoryLabel,
                exhibitor.contactNumber,
                exhibitor.country,
                exhibitor.description,
                exhibitor.email,
                exhibitor.feedbackUrl,
                exhibitor.firstName,
                exhibitor.lastName,
                exhibitor.logoUrl,
                exhibitor.material,
                exhibitor.name,
                exhibitor.telNumber,
                exhibitor.webUrl
        );
    }

    /**
     * Upserts by exhibitor id: getExhibitorRowId finds the row and updateExhibitor overwrites it.
     * A new row is inserted only when no row matches or the update changes nothing. A null or
     * blank id makes the lookup return -1, so every such call inserts a fresh row with an empty
     * id.
     */
    public long insertExhibitor(
            Context context,
            String exhibitorId,
            long billing,
            String boothNumber,
            String categoryLabel,
            String contactNumber,
            String country,
            String description,
            String emailAddress,
            String feedbackUrl,
            String firstName,
            String lastName,
            String logoUrl,
            String material,
            String name,
            String telNumber,
            String webUrl){

        //[Check] Row Id if existing
        long rowId = getExhibitorRowId(context, exhibitorId);
        //[Check] Update exhibitor if it exists
        if(rowId != -1 && updateExhibitor(context, rowId, exhibitorId, billing, boothNumber, categoryLabel, contactNumber, country, description, emailAddress, feedbackUrl, firstName, lastName, logoUrl, material, name, telNumber, webUrl) > 0) return rowId;

        ContentValues values = new ContentValues();
        // Nulls become empty strings, so every exhibitor text column holds "" rather than NULL,
        // unlike the user event table.
        values.put(EXHIBITOR_ID, (exhibitorId == null)? "" : exhibitorId);
        values.put(EXHIBITOR_BILLING, billing);
        values.put(EXHIBITOR_BOOTH_NUMBER, (boothNumber == null)? "" : boothNumber);
        values.put(EXHIBITOR_CATEGORY_LABEL, (categoryLabel == null)? "" : categoryLabel);
        values.put(EXHIBITOR_CONTACT_NUMBER, (contactNumber == null)? "" : contactNumber);
        values.put(EXHIBITOR_COUNTRY, (country == null)? "" : country);
        values.put(EXHIBITOR_DESCRIPTION, (description == null)? "" : description);
        values.put(EXHIBITOR_EMAIL_ADDRESS, (emailAddress == null)? "" : emailAddress);
        values.put(EXHIBITOR_FEEDBACK_URL, (feedbackUrl == null)? "" : feedbackUrl);
        values.put(EXHIBITOR_FIRST_NAME, (firstName == null)? "" : firstName);
        values.put(EXHIBITOR_LAST_NAME, (lastName == null)? "" : lastName);
        values.put(EXHIBITOR_LOGO_URL, (logoUrl == null)? "" : logoUrl);
        values.put(EXHIBITOR_MATERIAL, (material == null)? "" : material);
        values.put(EXHIBITOR_NAME, (name == null)? "" : name);
        values.put(EXHIBITOR_TEL_NUMBER, (telNumber == null)? "" : telNumber);
        values.put(EXHIBITOR_WEB_URL, (webUrl == null)? "" : webUrl);

        // Returns the new _id, or -1 when the insert fails.
        rowId = database.insert(EXHIBITORS_TABLE, null, values);

        // Logs the whole record and writes "NULL" for null inputs, which separates a null argument
        // from the "" actually stored.
        DebugLog.w(context, "insertExhibitor rowId:" + rowId
                + "|exhibitorId:" + ((exhibitorId == null)? "NULL" : exhibitorId)
                + "|billing:" + billing
                + "|boothNumber:" + ((boothNumber == null)? "NULL" : boothNumber)
                + "|categoryLabel:" + ((categoryLabel == null)? "NULL" : categoryLabel)
                + "|contactNumber:" + ((contactNumber == null)? "NULL" : contactNumber)
                + "|country:" + ((country == null)? "NULL" : country)
                + "|description:" + ((description == null)? "NULL" : description)
                + "|emailAddress:" + ((emailAddress == null)? "NULL" : emailAddress)
                + "|feedbackUrl:" + ((feedbackUrl == null)? "NULL" : feedbackUrl)
                + "|firstName:" + ((firstName == null)? "NULL" : firstName)
                + "|lastName:" + ((lastName == null)? "NULL" : lastName)
                + "|logoUrl:" + ((logoUrl == null)? "NULL" : logoUrl)
                + "|material:" + ((material == null)? "NULL" : material)
                + "|name:" + ((name == null)? "NULL" : name)
                + "|telNumber:" + ((telNumber == null)? "NULL" : telNumber)
                + "|webUrl:" + ((webUrl == null)? "NULL" : webUrl)
                + "***");

        return rowId;

    }

    /**
     * Resolves an external exhibitor id to its _id through selectExhibitorLite, returning -1 when
     * nothing matches or the id is null or blank.
     */
    public long getExhibitorRowId(Context context, String exhibitorId){
        long rowId = -1;
        Cursor cursor = selectExhibitorLite(exhibitorId);

        // The cursor is null exactly when selectExhibitorLite rejects a null or blank id.
        if(cursor != null && cursor.getCount() > 0){
            cursor.moveToFirst();
            rowId = cursor.getLong(cursor.getColumnIndex(EXHIBITOR_ROW_ID));
        }
        if(cursor != null) cursor.close();

        DebugLog.w(context, "getExhibitorRowId rowId:" + rowId + "|exhibitorId:" + (exhibitorId == null ? "NULL" : exhibitorId) + "***");

        return rowId;
    }

    /**
     * Projects only _id, which is all an existence check needs. The id is trimmed before matching
     * while insertExhibitor stores it untrimmed, so a match needs the stored id to equal the
     * trimmed text exactly.
     */
    public Cursor selectExhibitorLite(String exhibitorId){
        // A null or blank id returns a null Cursor instead of running a query, so callers must
        // check for null.
        if(exhibitorId == null || exhibitorId.trim().contentEquals("")) return null;
        String[] columns = new String[] {
                EXHIBITOR_ROW_ID
        };
        String selection =
                EXHIBITOR_ID + " = ?";
        String[] selectionArgs = new String[] {
                exhibitorId.trim()
        };
        return database.query(true, EXHIBITORS_TABLE, columns, selection, selectionArgs, null, null, null, null);
    }

    /**
     * Returns the full record for one exhibitor id, with the same null-or-blank rule. The
     * projection includes _id but not the exhibitor_id column itself.
     */
    public Cursor selectExhibitor(String exhibitorId) {
        if(exhibitorId == null || exhibitorId.trim().contentEquals("")) return null;
        String[] columns = new String[] {
                EXHIBITOR_ROW_ID,
                EXHIBITOR_BILLING,
                EXHIBITOR_BOOTH_NUMBER,
                EXHIBITOR_CATEGORY_LABEL,
                EXHIBITOR_CONTACT_NUMBER,
                EXHIBITOR_COUNTRY,
                EXHIBITOR_DESCRIPTION,
                EXHIBITOR_EMAIL_ADDRESS,
                EXHIBITOR_FEEDBACK_URL,
                EXHIBITOR_FIRST_NAME,
                EXHIBITOR_LAST_NAME,
                EXHIBITOR_LOGO_URL,
                EXHIBITOR_MATERIAL,
                EXHIBITOR_NAME,
                EXHIBITOR_TEL_NUMBER,
                EXHIBITOR_WEB_URL
        };
        String selection =
                EXHIBITOR_ID + " = ?";
        String[] selectionArgs = new String[] {
                exhibitorId.trim()
        };
        return database.query(true, EXHIBITORS_TABLE, columns, selection, selectionArgs, null, null, null, null);
    }

    /**
     * Returns every exhibitor with the highest billing first. Unlike selectExhibitor, this
     * projection includes the exhibitor id.
     */
    public Cursor selectAllExhibitor() {
        String[] columns = new String[] {
                EXHIBITOR_ROW_ID,
                EXHIBITOR_ID,
                EXHIBITOR_BILLING,
                EXHIBITOR_BOOTH_NUMBER,
                EXHIBITOR_CATEGORY_LABEL,
                EXHIBITOR_CONTACT_NUMBER,
                EXHIBITOR_COUNTRY,
                EXHIBITOR_DESCRIPTION,
                EXHIBITOR_EMAIL_ADDRESS,
                EXHIBITOR_FEEDBACK_URL,
                EXHIBITOR_FIRST_NAME,
                EXHIBITOR_LAST_NAME,
                EXHIBITOR_LOGO_URL,
                EXHIBITOR_MATERIAL,
                EXHIBITOR_NAME,
                EXHIBITOR_TEL_NUMBER,
                EXHIBITOR_WEB_URL
        };
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = EXHIBITOR_BILLING + " DESC";
        return database.query(true, EXHIBITORS_TABLE, columns, selection, selectionArgs, null, null, sortOrder, null);
    }

    public Cursor selectExhibitors(HashMap<String, Filter> filterList) {
        // Filters only, with no search text, so no search clause is built.
        return selectExhibitors(null, filterList);
    }

    /**
     * Turns the filter map into a list of category titles; map keys are ignored. Only filters
     * whose filterType is "Categories" are used. The materials list stays empty, so the
     * three-argument overload adds no material clause.
     */
    public Cursor selectExhibitors(String searchInput, HashMap<String, Filter> filterList) {
        ArrayList<String> categories = new ArrayList<>();
        ArrayList<String> materials = new ArrayList<>();
        if(filterList != null) {
            for (Map.Entry<String, Filter> entry : filterList.entrySet()) {
                Filter filter = entry.getValue();
                // filterType must be non-null, because a switch on a null String throws
                // NullPointerException.
                switch (filter.filterType){
                    case "Categories":
                        categories.add(filter.filterTitle); break;
                }
            }
        }
        return selectExhibitors(searchInput, categories, materials);
    }

    /**
     * Builds the WHERE clause at run time from three groups joined with AND: an OR group over four
     * columns for the search text, an OR group of category LIKEs, and an OR group of material
     * LIKEs. Each group is added only when it is non-empty. Both lists must be non-null, since
     * their sizes are read before any check.
     */
    public Cursor selectExhibitors(String searchInput, ArrayList<String> categoryLabelFilters, ArrayList<String> materialFilters) {
        String[] columns = new String[] {
                EXHIBITOR_ROW_ID,
                EXHIBITOR_ID,
                EXHIBITOR_BILLING,
                EXHIBITOR_BOOTH_NUMBER,
                EXHIBITOR_CATEGORY_LABEL,
                EXHIBITOR_CONTACT_NUMBER,
                EXHIBITOR_COUNTRY,
                EXHIBITOR_DESCRIPTION,
                EXHIBITOR_EMAIL_ADDRESS,
                EXHIBITOR_FEEDBACK_URL,
                EXHIBITOR_FIRST_NAME,
                EXHIBITOR_LAST_NAME,
                EXHIBITOR_LOGO_URL,
                EXHIBITOR_MATERIAL,
                EXHIBITOR_NAME,
                EXHIBITOR_TEL_NUMBER,
                EXHIBITOR_WEB_URL
        };
        String selection = null;
        String[] selectionArgs = null;

        String tempSearchInput = null;
        if(searchInput != null) tempSearchInput = searchInput.trim();

        final String finalSearchInput = tempSearchInput;

        StringBuilder selectionBuilder = new StringBuilder();
        StringBuilder selectionArgsBuilder = new StringBuilder();
        // Sized for the filters alone. It is replaced below when search text adds four more
        // placeholders, so the array length always ends equal to ctr.
        selectionArgs = new String[(categoryLabelFilters.size() + materialFilters.size())];

        int ctr = 0;

        // Example: search " bag " is trimmed to "bag", categories are ["Home"] and there are no
        // materials. The args become %bag% four times, then %Home%. The selection becomes
        // "(exhibitor_booth_number LIKE ? OR exhibitor_category_label LIKE ? OR exhibitor_material
        // LIKE ? OR exhibitor_name LIKE ?) AND (exhibitor_category_label LIKE ?)".
        if(FormatUtility.isValidTrim(finalSearchInput)) {
            selectionArgs = new String[(4 + categoryLabelFilters.size() + materialFilters.size())];

            selectionBuilder.append("(");

            // Placeholders bind by position, so the order of LIKE terms must match the order
            // selectionArgs is filled.
            selectionBuilder.append(EXHIBITOR_BOOTH_NUMBER + " LIKE ?");
            // The % wrappers make this a substring match; any % or _ in the search text also acts
            // as a wildcard.
            selectionArgs[ctr] = "%"+finalSearchInput+"%";
            // selectionArgsBuilder only feeds the debug log below, joining the values with ";".
            selectionArgsBuilder.append(selectionArgs[ctr]);
            selectionArgsBuilder.append(";");
            ctr++;

            selectionBuilder.append(" OR ");

            selectionBuilder.append(EXHIBITOR_CATEGORY_LABEL + " LIKE ?");
            selectionArgs[ctr] = "%"+finalSearchInput+"%";
            selectionArgsBuilder.append(selectionArgs[ctr]);
            selectionArgsBuilder.append(";");
            ctr++;

            selectionBuilder.append(" OR ");

            selectionBuilder.append(EXHIBITOR_MATERIAL + " LIKE ?");
            selectionArgs[ctr] = "%"+finalSearchInput+"%";
            selectionArgsBuilder.append(selectionArgs[ctr]);
            selectionArgsBuilder.append(";");
            ctr++;


            selectionBuilder.append(" OR ");

            selectionBuilder.append(EXHIBITOR_NAME + " LIKE ?");
            selectionArgs[ctr] = "%"+finalSearchInput+"%";
            selectionArgsBuilder.append(selectionArgs[ctr]);
            selectionArgsBuilder.append(";");

            selectionBuilder.append(")");

            // ctr is now 4, the next free index after the four search arguments.
            ctr++;
        }

        if(categoryLabelFilters.size() > 0) {
            // AND is added only when a search group comes before, so the clause never starts with
            // AND.
            if(selectionBuilder.toString().length() > 0) selectionBuilder.append(" AND ");
            selectionBuilder.append("(");

            for (int i = 0; i < categoryLabelFilters.size(); i++) {
                final String filter = categoryLabelFilters.get(i);
                selectionBuilder.append(EXHIBITOR_CATEGORY_LABEL + " LIKE ?");
                selectionArgs[ctr] = "%"+filter+"%";
                selectionArgsBuilder.append(selectionArgs[ctr]);
                selectionArgsBuilder.append(";");
                ctr++;
                // OR goes between items but not after the last: ["Home","Toys"] gives
                // "(exhibitor_category_label LIKE ? OR exhibitor_category_label LIKE ?)".
                if (i < (categoryLabelFilters.size() - 1))
                    selectionBuilder.append(" OR ");
            }

            selectionBuilder.append(")");
        }

        if(materialFilters.size() > 0) {
            // ANDed with any earlier groups, so a row must match the search, at least one category
            // and at least one material.
            if(selectionBuilder.toString().length() > 0) selectionBuilder.append(" AND ");
            selectionBuilder.append("(");

            for(int i = 0; i < materialFilters.size(); i++) {
                final String filter = materialFilters.get(i);
                selectionBuilder.append(EXHIBITOR_MATERIAL + " LIKE ?");
                selectionArgs[ctr] = "%"+filter+"%";
                selectionArgsBuilder.append(selectionArgs[ctr]);
                selectionArgsBuilder.append(";");
                ctr++;
                if(i < (materialFilters.size() - 1))
                    selectionBuilder.append(" OR ");
            }

            selectionBuilder.append(")");
        }

        DebugLog.w("ContentManager", "selectExhibitors finalSearchInput:" + (finalSearchInput == null? "NULL" : finalSearchInput) + "***");

        DebugLog.w("ContentManager", "selectExhibitors categorySize:" + ((categoryLabelFilters == null)? "NULL" : categoryLabelFilters.size()) + "***");
        if(categoryLabelFilters != null) {
            for (String categoryLabel : categoryLabelFilters) {
                DebugLog.w("ContentManager", "selectExhibitors categoryLabel:" + ((categoryLabel == null)? "NULL" : categoryLabel) + "***");
            }
        }

        DebugLog.w("ContentManager", "selectExhibitors materialsSize:" + ((materialFilters == null)? "NULL" : materialFilters.size()) + "***");
        if(materialFilters != null) {
            for (String materialName : materialFilters) {
                DebugLog.w("ContentManager", "selectExhibitors materialName:" + ((materialName == null)? "NULL" : materialName) + "***");
            }
        }

        DebugLog.w("ContentManager", "selectExhibitors selection:" + selectionBuilder.toString() + "***");
        DebugLog.w("ContentManager", "selectExhibitors args:" + selectionArgsBuilder.toString() + "***");
        // With no search text and empty lists, the selection is "" and selectionArgs is a
        // zero-length array; the query then has no WHERE clause and returns every exhibitor.
        selection = selectionBuilder.toString();

        String sortOrder = EXHIBITOR_BILLING + " DESC";
        // Distinct rows with the highest billing first, the same order as selectAllExhibitor.
        return database.query(true, EXHIBITORS_TABLE, columns, selection, selectionArgs, null, null, sortOrder, null);
    }

    /**
     * Overwrites every column of the row with this _id, including exhibitor_id, storing nulls as
     * "". Returns the number of rows changed; 0 tells insertExhibitor to insert instead.
     */
    public int updateExhibitor(
            Context context,
            long rowId,
            String exhibitorId,
            long billing,
            String boothNumber,
            String categoryLabel,
            String contactNumber,
            String country,
            String description,
            String emailAddress,
            String feedbackUrl,
            String firstName,
            String lastName,
            String logoUrl,
            String material,
            String name,
            String telNumber,
            String webUrl
    ) {
        ContentValues values = new ContentValues();
        values.put(EXHIBITOR_ID, (exhibitorId == null)? "" : exhibitorId);
        values.put(EXHIBITOR_BILLING, billing);
        values.put(EXHIBITOR_BOOTH_NUMBER, (boothNumber == null)? "" : boothNumber);
        values.put(EXHIBITOR_CATEGORY_LABEL, (categoryLabel == null)? "" : categoryLabel);
        values.put(EXHIBITOR_CONTACT_NUMBER, (contactNumber == null)? "" : contactNumber);
        values.put(EXHIBITOR_COUNTRY, (country == null)? "" : country);
        values.put(EXHIBITOR_DESCRIPTION, (description == null)? "" : description);
        values.put(EXHIBITOR_EMAIL_ADDRESS, (emailAddress == null)? "" : emailAddress);
        values.put(EXHIBITOR_FEEDBACK_URL, (feedbackUrl == null)? "" : feedbackUrl);
        values.put(EXHIBITOR_FIRST_NAME, (firstName == null)? "" : firstName);
        values.put(EXHIBITOR_LAST_NAME, (lastName == null)? "" : lastName);
        values.put(EXHIBITOR_LOGO_URL, (logoUrl == null)? "" : logoUrl);
        values.put(EXHIBITOR_MATERIAL, (material == null)? "" : material);
        values.put(EXHIBITOR_NAME, (name == null)? "" : name);
        values.put(EXHIBITOR_TEL_NUMBER, (telNumber == null)? "" : telNumber);
        values.put(EXHIBITOR_WEB_URL, (webUrl == null)? "" : webUrl);
        // rowId is a long, so the WHERE text it forms is numeric only.
        int rowsAffected = database.update(EXHIBITORS_TABLE, values, EXHIBITOR_ROW_ID + "=" + rowId, null);

        DebugLog.w(context, "updateExhibitor rowsAffected:" + rowsAffected
                + "|exhibitorId:" + ((exhibitorId == null)? "NULL" : exhibitorId)
                + "|billing:" + billing
                + "|boothNumber:" + ((boothNumber == null)? "NULL" : boothNumber)
                + "|categoryLabel:" + ((categoryLabel == null)? "NULL" : categoryLabel)
                + "|contactNumber:" + ((contactNumber == null)? "NULL" : contactNumber)
                + "|country:" + ((country == null)? "NULL" : country)
                + "|description:" + ((description == null)? "NULL" : description)
                + "|emailAddress:" + ((emailAddress == null)? "NULL" : emailAddress)
                + "|feedbackUrl:" + ((feedbackUrl == null)? "NULL" : feedbackUrl)
                + "|firstName:" + ((firstName == null)? "NULL" : firstName)
                + "|lastName:" + ((lastName == null)? "NULL" : lastName)
                + "|logoUrl:" + ((logoUrl == null)? "NULL" : logoUrl)
                + "|material:" + ((material == null)? "NULL" : material)
                + "|name:" + ((name == null)? "NULL" : name)
                + "|telNumber:" + ((telNumber == null)? "NULL" : telNumber)
                + "|webUrl:" + ((webUrl == null)? "NULL" : webUrl)
                + "***");

        return rowsAffected;
    }

    public int deleteExhibitor(long rowId) {
        // Returns 1 when the _id existed and 0 otherwise.
        return database.delete(EXHIBITORS_TABLE, EXHIBITOR_ROW_ID + "=" + rowId, null);
    }

    public int deleteAllExhibitors() {
        // A null whereClause clears the whole exhibitor table and returns the number of rows
        // removed.
        return database.delete(EXHIBITORS_TABLE, null, null);
    }

    /* ---------------------- BUYERS TABLES ---------------------- */

    public long insertBuyer(Context context, Buyer buyer){
        // Unpacks the model into the field-by-field overload; a null buyer throws
        // NullPointerException here.
        return insertBuyer(
                context,
                buyer.id,
                buyer.billing,
                buyer.companyName,
                buyer.contactNumber,
                buyer.email,
                buyer.firstName,
                buyer.fullName,
                buyer.imageLink,
                buyer.lastName
        );
    }

    /**
     * Upserts keyed by full name, not buyer id, so buyers with different ids but the same name
     * share one row and the later call overwrites it. Example: "Ana Cruz" is stored as _id 3, and
     * a new buyer " ana cruz " is trimmed, matches by LIKE, and updates _id 3. A null or blank
     * name always inserts a new row.
     */
    public long insertBuyer(Context context, String id, String billing, String companyName, String contactNumber, String emailAddress, String firstName, String fullname, String imageLink, String lastName) {

        //[Check] Row Id if existing
        long rowId = getBuyerRowId(context, fullname);
        //[Check] Update buyer if it exists
        if(rowId != -1 && updateBuyer(context, rowId, id, billing, companyName, contactNumber, emailAddress, firstName, fullname, imageLink, lastName) > 0) return rowId;

        // Nulls are stored as "", so searchBuyers' patterns see empty text rather than NULL.
        ContentValues values = new ContentValues();
        values.put(BUYER_ID, (id == null)? "" : id);
        values.put(BUYER_BILLING, (billing == null)? "" : billing);
        values.put(BUYER_COMPANY_NAME, (companyName == null)? "" : companyName);
        values.put(BUYER_CONTACT_NUMBER, (contactNumber == null)? "" : contactNumber);
        values.put(BUYER_EMAIL_ADDRESS, (emailAddress == null)? "" : emailAddress);
        values.put(BUYER_FIRST_NAME, (firstName == null)? "" : firstName);
        values.put(BUYER_FULLNAME, (fullname == null)? "" : fullname);
        values.put(BUYER_IMAGE_LINK, (imageLink == null)? "" : imageLink);
        values.put(BUYER_LAST_NAME, (lastName == null)? "" : lastName);
        // Returns the new _id, or -1 when the insert fails.
        rowId = database.insert(BUYERS_TABLE, null, values);

        DebugLog.w(context, "insertBuyer rowId:" + rowId + "|buyerId:" + ((id == null)? "NULL" : id) + "|billing:" + ((billing == null)? "NULL" : billing) + "|companyName:" + ((companyName == null)? "NULL" : companyName) + "|contactNumber:" + ((contactNumber == null)? "NULL" : contactNumber) + "|emailAddress:" + ((emailAddress == null)? "NULL" : emailAddress) + "|firstName:" + ((firstName == null)? "NULL" : firstName) + "|fullname:" + ((fullname == null)? "NULL" : fullname) + "|imageLink:" + ((imageLink == null)? "NULL" : imageLink) + "|lastName:" + ((lastName == null)? "NULL" : lastName) + "***");

        return rowId;
    }

    /**
     * Returns the _id of the first buyer whose full name is the trimmed text (ignoring case), or -1.
     */
    public long getBuyerRowId(Context context, String fullName){
        // The cursor is closed before returning. A null or blank name makes selectBuyerLite return
        // null, which leaves the result at -1.
        long rowId = -1;
        Cursor cursor = selectBuyerLite(fullName);

        if(cursor != null && cursor.getCount() > 0){
            cursor.moveToFirst();
            rowId = cursor.getLong(cursor.getColumnIndex(BUYER_ROW_ID));
        }
        if(cursor != null) cursor.close();

        DebugLog.w(context, "getBuyerRowId rowId:" + rowId + "|fullname:" + (fullName == null ? "NULL" : fullName) + "***");

        return rowId;
    }

    /**
     * LIKE with no % wrappers matches the whole name, ignoring ASCII case by SQLite's default; %
     * or _ inside the name still act as wildcards. A null or blank name returns a null Cursor.
     */
    public Cursor selectBuyerLite(String fullName){
        if(fullName == null || fullName.trim().contentEquals("")) return null;
        String[] columns = new String[] {
                BUYER_ROW_ID
        };
        String selection =
                BUYER_FULLNAME + " LIKE ?";
        String[] selectionArgs = new String[] {
                fullName.trim()
        };
        return database.query(true, BUYERS_TABLE, columns, selection, selectionArgs, null, null, null, null);
    }

    /**
     * Exact match on the trimmed buyer id, or a null Cursor for a null or blank id. The projection
     * leaves out the buyer_id column itself.
     */
    public Cursor selectBuyer(String id) {
        if(id == null || id.trim().contentEquals("")) return null;
        String[] columns = new String[] {
                BUYER_ROW_ID,
                BUYER_BILLING,
                BUYER_COMPANY_NAME,
                BUYER_CONTACT_NUMBER,
                BUYER_EMAIL_ADDRESS,
                BUYER_FIRST_NAME,
                BUYER_FULLNAME,
                BUYER_IMAGE_LINK,
                BUYER_LAST_NAME
        };
        String selection =
                BUYER_ID + " = ?";
        String[] selectionArgs = new String[] {
                id.trim()
        };
        return database.query(true, BUYERS_TABLE, columns, selection, selectionArgs, null, null, null, null);
    }

    /**
     * Every buyer, distinct, sorted by billing in descending order.
     */
    public Cursor selectAllBuyers() {
        String[] columns = new String[] {
                BUYER_ROW_ID,
                BUYER_ID,
                BUYER_BILLING,
                BUYER_COMPANY_NAME,
                BUYER_CONTACT_NUMBER,
                BUYER_EMAIL_ADDRESS,
                BUYER_FIRST_NAME,
                BUYER_FULLNAME,
                BUYER_IMAGE_LINK,
                BUYER_LAST_NAME
        };
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = BUYER_BILLING + " DESC";
        return database.query(true, BUYERS_TABLE, columns, selection, selectionArgs, null, null, sortOrder, null);
    }

    /**
     * Substring search ORed over company, contact number, email, first name and last name; full
     * name and id are not searched. Because nulls are stored as "", an empty input gives "%%" and
     * matches every row. A null input becomes the literal text null inside the pattern through
     * string concatenation.
     */
    public Cursor searchBuyers(String searchInput) {

        String[] columns = new String[] {
                BUYER_ROW_ID,
                BUYER_ID,
                BUYER_BILLING,
                BUYER_COMPANY_NAME,
                BUYER_CONTACT_NUMBER,
                BUYER_EMAIL_ADDRESS,
                BUYER_FIRST_NAME,
                BUYER_FULLNAME,
                BUYER_IMAGE_LINK,
                BUYER_LAST_NAME
        };

        String selection =
                BUYER_COMPANY_NAME + " LIKE ? OR " +
                        BUYER_CONTACT_NUMBER + " LIKE ? OR " +
                        BUYER_EMAIL_ADDRESS + " LIKE ? OR " +
                        BUYER_FIRST_NAME + " LIKE ? OR " +
                        BUYER_LAST_NAME + " LIKE ?";

        String tempSearchInput = null;
        if(searchInput != null) tempSearchInput = searchInput.trim();

        final String finalSearchInput = tempSearchInput;
        // Five copies because each ? in the selection binds one argument by position.
        final String[] selectionArgs = new String[] {
                "%"+finalSearchInput+"%",
                "%"+finalSearchInput+"%",
                "%"+finalSearchInput+"%",
                "%"+finalSearchInput+"%",
                "%"+finalSearchInput+"%"
        };
        final String sortOrder = BUYER_BILLING + " DESC";
        return database.query(true, BUYERS_TABLE, columns, selection, selectionArgs, null, null, sortOrder, null);
    }

    /**
     * Overwrites every column of the row with this _id, including buyer_id and the full name used
     * as the upsert key. Nulls are stored as "". Returns the number of rows changed, and 0 makes
     * insertBuyer insert instead.
     */
    public int updateBuyer(Context context, long rowId, String id, String billing, String companyName, String contactNumber, String emailAddress, String firstName, String fullname, String imageLink, String lastName) {
        ContentValues values = new ContentValues();
        values.put(BUYER_ID, (id == null)? "" : id);
        values.put(BUYER_BILLING, (billing == null)? "" : billing);
        values.put(BUYER_COMPANY_NAME, (companyName == null)? "" : companyName);
        values.put(BUYER_CONTACT_NUMBER, (contactNumber == null)? "" : contactNumber);
        values.put(BUYER_EMAIL_ADDRESS, (emailAddress == null)? "" : emailAddress);
        values.put(BUYER_FIRST_NAME, (firstName == null)? "" : firstName);
        values.put(BUYER_FULLNAME, (fullname == null)? "" : fullname);
        values.put(BUYER_IMAGE_LINK, (imageLink == null)? "" : imageLink);
        values.put(BUYER_LAST_NAME, (lastName == null)? "" : lastName);
        int rowsAffected = database.update(BUYERS_TABLE, values, BUYER_ROW_ID + "=" + rowId, null);

        DebugLog.w(context, "updateBuyer rowsAffected:" + rowsAffected + "|buyerId:" + ((id == null)? "NULL" : id) + "|billing:" + ((billing == null)? "NULL" : billing) + "|companyName:" + ((companyName == null)? "NULL" : companyName) + "|contactNumber:" + ((contactNumber == null)? "NULL" : contactNumber) + "|emailAddress:" + ((emailAddress == null)? "NULL" : emailAddress) + "|firstName:" + ((firstName == null)? "NULL" : firstName) + "|fullname:" + ((fullname == null)? "NULL" : fullname) + "|imageLink:" + ((imageLink == null)? "NULL" : imageLink) + "|lastName:" + ((lastName == null)? "NULL" : lastName) + "***");

        return rowsAffected;
    }

    public int deleteBuyer(long rowId) {
        // Returns 1 when the _id existed and 0 otherwise.
        return database.delete(BUYERS_TABLE, BUYER_ROW_ID + "=" + rowId, null);
    }

    public int deleteAllBuyers() {
        // A null whereClause clears the whole buyer table and returns the number of rows removed.
        return database.delete(BUYERS_TABLE, null, null);
    }

}
