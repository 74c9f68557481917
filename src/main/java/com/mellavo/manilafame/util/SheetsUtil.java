/*
 * Builds request URLs and a query for a spreadsheet feed, then fetches a response and strips its
 * outer JSON wrapper. The base address comes from the sheets.url system property, with a built-in
 * default, at class initialization. The list URL builders append a sheet id, a worksheet index and
 * a JSON output suffix to that base. getDataFromGoogleSheets downloads a URL through HttpHelper
 * and trims the body. The entry and gsx$ constants are not read within this class.
 */
package com.mellavo.manilafame.util;

import android.net.Uri;
import android.text.TextUtils;

import com.mellavo.eesylib.util.HttpHelper;

import java.io.IOException;

/**
 * Utility class for fetching data from google sheets
 */

public class SheetsUtil {

    /** Strings **/
    private static final String SHEETS_URL = System.getProperty("sheets.url", "https://spreadsheets.google.com/");
    /**
     * Computed once when the class initializes, so setting sheets.url afterwards does not change
     * any URL built here.
     */
    private static final String SHEETS_URL_PREFIX = SHEETS_URL + "feeds/list/";
    private static final String SHEETS_OUTPUT = "public/values?alt=json";
    private static final String SHEETS_LIST = "feeds/list/";

    /** SHEETS NAMES **/
    public static final String SHEETS_ATTENDEE = "Attendee";


    /** KEYS **/
    public static final String KEY_UPDATED = "updated";

    // QR PROFILE/MATERIALS
    public static final String KEY_MATERIAL_COMPANY = "entry.1687204019";
    public static final String KEY_MATERIAL_CONTACT = "entry.1970876473";
    public static final String KEY_MATERIAL_EMAIL = "entry.1155320870";
    public static final String KEY_MATERIAL_TITLE = "entry.206690986";
    public static final String KEY_MATERIAL_ATTENDEE = "entry.1075188897";

    // QR PROFILE/MY SCHEDULE
    public static final String KEY_MY_SCHEDULE_CONTACT= "entry.221970273";
    public static final String KEY_MY_SCHEDULE_EMAIL  = "entry.1711679953";
    public static final String KEY_MY_SCHEDULE_NAME   = "entry.1126521831";
    public static final String KEY_MY_SCHEDULE_STATUS = "entry.1446247414";
    public static final String KEY_MY_SCHEDULE_TOPIC  = "entry.148440129";


    // RATE THE SESSION
    public static final String KEY_RATE_SESS_CONTACT = "entry.2079023021";
    public static final String KEY_RATE_SESS_EMAIL   = "entry.1353856932";
    public static final String KEY_RATE_SESS_COMMENT = "entry.1282223415";
    public static final String KEY_RATE_SESS_TOPIC   = "entry.299033276";
    public static final String KEY_RATE_SESS_RATED_BY= "entry.785119285";
    public static final String KEY_RATE_SESS_RATING  = "entry.1783465649";


    // RATE THE SPEAKER
    public static final String KEY_RATE_SPKR_NAME    = "entry.1452367274";
    public static final String KEY_RATE_SPKR_CONTACT = "entry.1227988492";
    public static final String KEY_RATE_SPKR_EMAIL   = "entry.1590564121";
    public static final String KEY_RATE_SPKR_COMMENT = "entry.109590058";
    public static final String KEY_RATE_SPKR_RATED_BY= "entry.600560518";
    public static final String KEY_RATE_SPKR_RATING  = "entry.1846387892";
    public static final String KEY_RATE_SPKR_ROLE    = "entry.1125095116";

    // ASK A QUESTION
    public static final String KEY_QA_ASKED_BY = "entry.1487780795";
    public static final String KEY_QA_EMAIL    = "entry.760228861";
    public static final String KEY_QA_QUESTION = "entry.1378746368";
    public static final String KEY_QA_TOPIC    = "entry.1387871073";

    // Sessions
    public static final String KEY_SESSION_EMAIL     = "entry.1005469247";
    public static final String KEY_SESSION_NAME      = "entry.2049471890";
    public static final String KEY_SESSION_COMPANY   = "entry.867512325";
    public static final String KEY_SESSION_POSITION  = "entry.587421463";
    public static final String KEY_SESSION_CONTACTNO = "entry.684609204";
    public static final String KEY_SESSION_POINTS    = "entry.1845203866";
    public static final String KEY_SESSION_SCANNER   = "entry.1558309959";

    /**
     * Maps event fields to sheet column letters; getEventCodeQuery places CODE's letter in its
     * WHERE clause.
     */
    public enum ColEvent {
        ID("A"),
        NAME("B"),
        CODE("C"),
        URL("D");

        private String column;
        ColEvent(String column){
            this.column = column;
        }

        public String col(){
            return column;
        }
    }

    /**
     * Get Event code query
     * @param code event code we want to search
     * @return return query string which is URL encoded
     */
    public static String getEventCodeQuery(String code){
        // For code ABC this builds SELECT A, B, C, D WHERE C="ABC" before encoding; the code is
        // placed between double quotes as given.
        String query = "SELECT A, B, C, D WHERE " + ColEvent.CODE.col() + "=\"" + code + "\"";
        // Uri.encode percent-encodes spaces, quotes and the equals sign, so the query can sit
        // inside a URL parameter.
        return Uri.encode(query);
    }

    /** API NAMINGS **/

    public static final String SESSION_TYPE = "gsx$sessiontype";
    public static final String SESSION_ID = "gsx$id";
    public static final String SESSION_START = "gsx$start";
    public static final String SESSION_END = "gsx$end";
    public static final String SESSION_TOPIC = "gsx$session";
    public static final String SESSION_FORM_URL = "gsx$formurl";




    /**
     * Joins prefix, sheet id, index and output suffix with slashes. For id X and index 1, the
     * result ends in feeds/list/X/1/public/values?alt=json. Arguments are appended as given, so a
     * null id becomes the text null.
     */
    public static String getSpreadSheetListURL(String spreadSheetID, int index) {
        StringBuilder builder = new StringBuilder(SHEETS_URL_PREFIX);
        builder.append(spreadSheetID);
        builder.append("/");
        builder.append(index);
        builder.append("/");
        builder.append(SHEETS_OUTPUT);
        return builder.toString();
    }

    /**
     * Produces exactly the same string as getSpreadSheetListURL for the same arguments.
     */
    public static String getSpreadSheetListURLForProfile(String spreadSheetID, int index) {
        StringBuilder builder = new StringBuilder(SHEETS_URL_PREFIX);
        builder.append(spreadSheetID);
        builder.append("/");
        builder.append(index);
        builder.append("/");
        builder.append(SHEETS_OUTPUT);
        return builder.toString();
    }

    /**
     * Downloads the URL through HttpHelper and returns the trimmed body.
     * StringIndexOutOfBoundsException comes from trimming a non-empty response that lacks a second
     * opening brace or a closing brace after it.
     */
    public static String getDataFromGoogleSheets(String url) throws StringIndexOutOfBoundsException, IOException {
        String response = HttpHelper.getData(url);
        return trimGoogleSheetResponse(response);
    }

    // Keeps the content between the second opening brace and the last closing brace
    private static String trimGoogleSheetResponse(String response) throws StringIndexOutOfBoundsException {
        // A null or empty response is returned as is instead of being trimmed.
        if (TextUtils.isEmpty(response)) return response;
        // For {"a":{"b":1}}, the second brace is at index 5 and the last at 12, giving {"b":1}:
        // the inner opening brace is kept and only the final closing brace is dropped. With a
        // single opening brace, indexOf returns -1 and substring throws.
        response = response.substring(response.indexOf("{", response.indexOf("{") + 1), response.lastIndexOf("}"));
        return response;
    }

}
