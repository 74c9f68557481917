// Stand-in for the maker's shared library form helpers (eesylib): input validators and the add-contact screen. Not the real library.
package com.mellavo.eesylib.util;

import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Pattern;

public class Utils {

    private static final Pattern LETTER = Pattern.compile("\\p{L}");
    private static final Pattern PHONE = Pattern.compile("\\+?[0-9(][0-9 ()-]{5,18}[0-9]");

    /**
     * Names, companies, countries and picked values: any text with a letter in it, so "Mr.",
     * "Academe/Education" and "Côte d'Ivoire" all pass.
     */
    public static boolean isNameValid(String name) {
        return !TextUtils.isEmpty(name) && LETTER.matcher(name).find();
    }

    public static boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * At least six characters, the sign-in service's minimum.
     */
    public static boolean isPasswordValid(String password) {
        return password != null && password.length() >= 6;
    }

    /**
     * 7 to 20 digits, spaces, dashes or brackets, with an optional leading "+".
     */
    public static boolean isContactNumberValid(String number) {
        return number != null && PHONE.matcher(number).matches();
    }

    /**
     * Opens the system's new-contact screen filled with the given details; the event name goes
     * into the notes.
     */
    public static void createContact(Context context, String name, String email, String phone, String company, String jobTitle, String eventName) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, company);
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, jobTitle);
        intent.putExtra(ContactsContract.Intents.Insert.NOTES, eventName);
        context.startActivity(intent);
    }
}
