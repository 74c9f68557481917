/*
 * Shows the signed-in user's stored profile as read-only labelled fields plus a QR code and an
 * optional stub value, and lets the user scan another attendee's QR code to save as a phone
 * contact. onStart loads the first Realm User, draws it through updateUI and attaches a change
 * listener that redraws on every update; onStop removes that listener. The scan button starts
 * QRScannerActivity with request code 300. onActivityResult parses the returned lines, creates the
 * contact labelled with the host activity's event name, and posts a contacts count. The edit
 * button opens EditProfileActivity.
 */
package com.mellavo.manilafame.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.aplit.dev.utilities.FormatUtility;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.QRScannerActivity;
import com.mellavo.eesylib.util.QRUtils;
import com.mellavo.eesylib.util.Utils;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Stub;
import com.mellavo.manilafame.data.model.User;
import com.mellavo.manilafame.home.MainActivity;
import com.mellavo.manilafame.resources.ButtonLightTextStates;
import com.mellavo.manilafame.ui.FirebaseActivity;
import com.mellavo.manilafame.ui.FirebaseFragment;
import com.mellavo.manilafame.util.AppUtils;
import com.mellavo.manilafame.util.EngagementUtils;
import com.mellavo.manilafame.util.PreferencesWrapper;

import io.realm.RealmChangeListener;
import io.realm.RealmModel;

import java.util.Scanner;

public class QrProfileFragment2 extends FirebaseFragment implements View.OnClickListener{

    /**
     * The first User found in userRealm during onStart; updateUI draws every field and the QR code
     * from it.
     */
    private User user;

    private ImageView mQRImage;
    /**
     * Used only to display values: onCreateView makes every one of them non-focusable.
     */
    private EditText etFirstName, etLastName, etEmail, etPhone, etCompany,
            etNatureOfBusiness, etCountry, etPrefix, etStub;
    /**
     * Each wrapper is shown or hidden by updateUI according to whether its value is present, so
     * empty fields take no space.
     */
    private TextInputLayout
            tilFirstName, tilLastName, tilEmail, tilPhone, tilCompany,
            tilNatureOfBusiness, tilCountry, tilPrefix, tilStub;

    /**
     * Calls updateUI on each change to the Realm User, so edits saved elsewhere appear while the
     * fragment is started.
     */
    private final RealmChangeListener<RealmModel> userChangeListener = new RealmChangeListener<RealmModel>() {
        @Override
        public void onChange(RealmModel element) {
            updateUI();
        }
    };

    public QrProfileFragment2() {
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 300 is the request code sent by the scan button; any other request or a cancelled scan
        // is ignored.
        if (300 == requestCode && Activity.RESULT_OK == resultCode) {
            String scanResult = data.getStringExtra("SCAN_RESULT");
            String scanResultFormat = data.getStringExtra("SCAN_RESULT_FORMAT");

            if (QRUtils.isQRStringValid(scanResultFormat, scanResult)) {
                String fullName = null;
                String fName = null;
                String lName = null;
                String email = null;
                String phone = null;
                String company = null;
                String jobTitle = null;

                Scanner scanner = new Scanner(scanResult);

                // Reads the payload one line at a time; unknown lines are skipped, and a repeated
                // prefix keeps the last value.
                while(scanner.hasNextLine()) {
                    String scannedLine = scanner.nextLine();

                    if(scannedLine.startsWith("FN:")){
                        fName = parseQRLine(scannedLine);
                    }else if(scannedLine.startsWith("LN:")){
                        lName = parseQRLine(scannedLine);
                    }else if(scannedLine.startsWith("EMAIL:")){
                        email = parseQRLine(scannedLine);
                    }else if(scannedLine.startsWith("TEL:")){
                        phone = parseQRLine(scannedLine);
                    }else  if(scannedLine.startsWith("COMPANY:")){
                        company =  parseQRLine(scannedLine);
                    }else  if(scannedLine.startsWith("POSITION:")){
                        jobTitle = parseQRLine(scannedLine);
                    }
                }

                // Example: FN "Ana" with LN "Cruz" gives "Ana Cruz"; LN alone is trimmed to
                // "Cruz"; with neither present, fullName stays null.
                if(!TextUtils.isEmpty(fName) || !TextUtils.isEmpty(lName)){
                    StringBuilder sb = new StringBuilder();
                    if(!TextUtils.isEmpty(fName)){
                        sb.append(fName);
                    }
                    if(!TextUtils.isEmpty(lName)){
                        sb.append(" ");
                        sb.append(lName);
                    }
                    fullName = sb.toString().trim();
                }

                scanner.close();

                // The event name comes from the host FirebaseActivity; a detached fragment or an
                // unloaded event gives an empty name.
                String eventName = (getActivity() != null &&
                        ((FirebaseActivity) getActivity()).event != null) ? ((FirebaseActivity) getActivity()).event.name : "";

                Utils.createContact(getActivity(), fullName, email, phone, company, jobTitle, eventName);
                // Records the exchange through EngagementUtils under "contacts"; the cast requires
                // that the host is a MainActivity.
                EngagementUtils.postCountApi((MainActivity) getActivity(), "contacts", new StringBuilder().toString());

            } else {
                Toast.makeText(context, context.getString(R.string.error_qrcode_string),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the host activity's options menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {

        // send GA
        AnalyticsUtils.sendEvent("view_profile",
                "item_name",
                PreferencesWrapper.getEventCode(getActivity()));


        // Only the QR image, the two buttons and the nine field pairs are looked up from this
        // layout.
        View view = inflater.inflate(R.layout.container_profile_2, container, false);

        mQRImage = view.findViewById(R.id.image_qrcode);

        Button scanButton = view.findViewById(R.id.btn_scan);
        Button editButton = view.findViewById(R.id.btn_edit);

        tilFirstName = view.findViewById(R.id.input_layout_fname);
        tilLastName = view.findViewById(R.id.input_layout_lastname);
        tilEmail = view.findViewById(R.id.input_layout_email);
        tilPhone = view.findViewById(R.id.input_layout_contact_no);
        tilCompany = view.findViewById(R.id.input_layout_company);
        tilNatureOfBusiness = view.findViewById(R.id.input_layout_nature_of_business);
        tilPrefix = view.findViewById(R.id.input_layout_prefix);
        tilCountry = view.findViewById(R.id.input_layout_country);
        tilStub = view.findViewById(R.id.input_layout_stub);

        // Every field is made non-focusable in both modes and loses its background, so none can be
        // edited by touch or keyboard.
        etFirstName = view.findViewById(R.id.input_fname);
        etFirstName.setFocusable(false);
        etFirstName.setFocusableInTouchMode(false);
        etFirstName.setBackground(null);
        etLastName = view.findViewById(R.id.input_lastname);
        etLastName.setFocusable(false);
        etLastName.setFocusableInTouchMode(false);
        etLastName.setBackground(null);
        etEmail = view.findViewById(R.id.input_email);
        etEmail.setFocusable(false);
        etEmail.setFocusableInTouchMode(false);
        etEmail.setBackground(null);
        etPhone = view.findViewById(R.id.input_contact_no);
        etPhone.setFocusable(false);
        etPhone.setFocusableInTouchMode(false);
        etPhone.setBackground(null);
        etCompany = view.findViewById(R.id.input_company);
        etCompany.setFocusable(false);
        etCompany.setFocusableInTouchMode(false);
        etCompany.setBackground(null);
        etNatureOfBusiness = view.findViewById(R.id.input_nature_of_business);
        etNatureOfBusiness.setFocusable(false);
        etNatureOfBusiness.setFocusableInTouchMode(false);
        etNatureOfBusiness.setBackground(null);
        etPrefix = view.findViewById(R.id.input_prefix);
        etPrefix.setFocusable(false);
        etPrefix.setFocusableInTouchMode(false);
        etPrefix.setBackground(null);
        etCountry = view.findViewById(R.id.input_country);
        etCountry.setFocusable(false);
        etCountry.setFocusableInTouchMode(false);
        etCountry.setBackground(null);
        etStub = view.findViewById(R.id.input_stub);
        etStub.setFocusable(false);
        etStub.setFocusableInTouchMode(false);
        etStub.setBackground(null);

        // Only the two buttons route to onClick; the fields themselves do not respond to taps.
        scanButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

        // add custom image to button background
        AppUtils.applyDrawableBackground(getActivity(), scanButton.getBackground());
        AppUtils.applyDrawableBackground(getActivity(), editButton.getBackground());
        scanButton.setTextColor(new ButtonLightTextStates());
        editButton.setTextColor(new ButtonLightTextStates());

        return view;
    }

    /**
     * Rebuilds the QR code and the field visibility on every call; a null bitmap leaves the
     * previous image in place.
     */
    protected void updateUI() {
        if(null != user){

            // The stub is read from preferences on each redraw and is shown in the fields only; it
            // is not part of the QR string.
            Stub stub = PreferencesWrapper.getStub(getActivity());

            final String qrString = QRUtils.buildQRString(
                    user.getNamePrefix(),
                    user.getFirstName(),
                    user.getLastName(),
                    user.getEmail(),
                    user.getContactNumber(),
                    user.getCompany(),
                    user.getBusinessNature(),
                    user.getCountry());
            DebugLog.w(this, "updateUI qrString:" + ((null != qrString) ? qrString : "NULL") + "***");

            final Bitmap bitmap = QRUtils.buildQRImage(qrString);
            if (null != bitmap) {
                mQRImage.setImageBitmap(bitmap);
            }

            // Each field below follows this pattern: it is shown only when its value passes
            // isValidTrim; a hidden field is not cleared and keeps its earlier text.
            if (FormatUtility.isValidTrim(user.getFirstName())) {
                tilFirstName.setVisibility(View.VISIBLE);
                etFirstName.setText(user.getFirstName());
            } else {
                tilFirstName.setVisibility(View.GONE);
            }

            if (FormatUtility.isValidTrim(user.getLastName())) {
                tilLastName.setVisibility(View.VISIBLE);
                etLastName.setText(user.getLastName());
            } else {
                tilLastName.setVisibility(View.GONE);
            }

            if (FormatUtility.isValidTrim(user.getEmail())) {
                tilEmail.setVisibility(View.VISIBLE);
                etEmail.setText(user.getEmail());
            } else {
                tilEmail.setVisibility(View.GONE);
            }

            if (FormatUtility.isValidTrim(user.getContactNumber())) {
                tilPhone.setVisibility(View.VISIBLE);
                etPhone.setText(user.getContactNumber());
            } else {
                tilPhone.setVisibility(View.GONE);
            }

            if (FormatUtility.isValidTrim(user.getCompany())) {
                tilCompany.setVisibility(View.VISIBLE);
                etCompany.setText(user.getCompany());
            } else {
                tilCompany.setVisibility(View.GONE);
            }

            if (FormatUtility.isValidTrim(user.getBusinessNature())) {
                tilNatureOfBusiness.setVisibility(View.VISIBLE);
                etNatureOfBusiness.setText(user.getBusinessNature());
            } else {
                tilNatureOfBusiness.setVisibility(View.GONE);
            }

            if (FormatUtility.isValidTrim(user.getNamePrefix())) {
                tilPrefix.setVisibility(View.VISIBLE);
                etPrefix.setText(user.getNamePrefix());
            } else {
                tilPrefix.setVisibility(View.GONE);
            }

            if (FormatUtility.isValidTrim(user.getCountry())) {
                tilCountry.setVisibility(View.VISIBLE);
                etCountry.setText(user.getCountry());
            } else {
                tilCountry.setVisibility(View.GONE);
            }

            DebugLog.w(this, "stub:" + ((null != stub) ? stub.label + "=" + stub.value : "NULL") +
                    "|stubLabel:" + ((null != stub) ? stub.label : "NULL") +
                    "|stubValue:" + ((null != stub) ? stub.value : "NULL") + "***");

            // Example: a stub with value 5 shows "5"; a stub with value 0, a negative value or no
            // stub at all hides the field. The label becomes the hint only when it passes
            // isValidTrim; otherwise the layout's own hint stays.
            if ((null != stub) && (stub.value > 0)) {
                tilStub.setVisibility(View.VISIBLE);
                tilStub.setHintEnabled(true);
                if (FormatUtility.isValidTrim(stub.label)) {
                    tilStub.setHint(stub.label);
                }
                etStub.setText(String.valueOf(stub.value));
            } else {
                tilStub.setVisibility(View.GONE);
            }
        }else{
            // Reached only when no User is loaded.
            Toast.makeText(context, getString(R.string.error_user_profile), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        //get the stored user from realm
        user = (userRealm != null) ? userRealm.where(User.class).findFirst() : null;

        DebugLog.w(this, "User print -" + ((null != user) ? user.print() : "NULL"));
        if(null != user && user.isValid()) {
            //listen to change on user object on realm
            user.addChangeListener(userChangeListener);

            updateUI();
        }
    }

    @Override
    public void onStop() {
        // Removes the change listener so updates to the Realm User do not redraw a stopped
        // fragment.
        super.onStop();
        if (null != user) {
            user.removeChangeListener(userChangeListener);
        }
    }

    @Override
    public void onClick(View view) {

        // Only the edit and scan buttons are handled; any other id is logged.
        switch (view.getId()){
            case R.id.btn_edit:
                Intent intent = new Intent(context, EditProfileActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.btn_scan:
                // send GA
                AnalyticsUtils.sendEvent("exchange_contact",
                        "item_name",
                        PreferencesWrapper.getEventCode(getActivity()));

                Intent scanIntent = new Intent(context, QRScannerActivity.class);
                startActivityForResult(scanIntent, 300);
                break;
            default:
                DebugLog.w(this, "action not supported");
                break;
        }
    }

    /**
     * Example: "TEL:123" gives "123"; "TEL:12:34" gives only "12"; "FN:" splits into one element
     * and gives "".
     */
    private String parseQRLine(String scannedLine){
        String[] scannedLineArray = scannedLine.split(":");
        return (scannedLineArray.length > 1) ? scannedLineArray[1] : "";
    }
}
