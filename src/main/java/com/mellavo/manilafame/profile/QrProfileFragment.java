/*
 * Shows the signed-in user's stored profile as text fields and a QR code, marks the name with a
 * payment-status icon, and lets the user scan another attendee's QR code to save that person as a
 * phone contact. onStart loads the first Realm User and attaches three listeners: the Realm change
 * listener that redraws through updateUI, a Firebase listener for the current event and a Firebase
 * listener for the user's paymentStatus node. onStop detaches all three. A scan leaves through
 * onClick with request code 300 and returns through onActivityResult, which reads the event field
 * filled by eventListener. Tapping any profile text or the edit button opens EditProfileActivity.
 */
package com.mellavo.manilafame.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.QRScannerActivity;
import com.mellavo.eesylib.util.QRUtils;
import com.mellavo.eesylib.util.Utils;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Event;
import com.mellavo.manilafame.data.model.User;
import com.mellavo.manilafame.ui.FirebaseActivity;
import com.mellavo.manilafame.ui.FirebaseFragment;
import com.mellavo.manilafame.util.PreferencesWrapper;

import io.realm.RealmChangeListener;
import io.realm.RealmModel;

import java.util.Scanner;

public class QrProfileFragment extends FirebaseFragment implements View.OnClickListener{

    /**
     * Stays null until eventListener gets an existing snapshot; onActivityResult then falls back
     * to an empty event name.
     */
    private Event event;
    /**
     * The first User found in userRealm during onStart; updateUI reads every displayed value from
     * it.
     */
    private User user;

    private ImageView mQRImage;
    private TextView tvFullName, tvEmail, tvPhone, tvCompany, tvJobTitle;
    /**
     * Both references are kept so that onStop can remove the listeners from the same nodes they
     * were added to.
     */
    private DatabaseReference eventDatabaseReference, userPaymentReference;

    /**
     * Puts a status icon to the left of the full name each time the user's paymentStatus value
     * changes.
     */
    private ValueEventListener userPaymentListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.exists()) {
                // 1 = paid, 2 = override, anything else = unpaid
                long paymentStatus = 3L;
                try {
                    // If the stored value is not a Long (a string, for example), the cast throws,
                    // the exception is swallowed and 3 stays, so the unpaid icon is shown.
                    paymentStatus = (Long) dataSnapshot.getValue();
                }catch (Exception ignored) {
                }
                if(1L == paymentStatus){
                    tvFullName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_paid, 0, 0, 0);
                }else  if(2L == paymentStatus){
                    tvFullName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_override, 0, 0, 0);
                }else{
                    tvFullName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_unpaid, 0, 0, 0);
                }
                tvFullName.setCompoundDrawablePadding(12);
            }else{
                tvFullName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_unpaid, 0, 0, 0);
                tvFullName.setCompoundDrawablePadding(12);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    /**
     * Only caches the event; nothing is redrawn here because the event is read only when a scan
     * result comes back.
     */
    private ValueEventListener eventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.exists()) {
                event = dataSnapshot.getValue(Event.class);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    /**
     * Calls updateUI each time the Realm User changes, so saved edits appear without restarting
     * the fragment.
     */
    private final RealmChangeListener<RealmModel> userChangeListener = new RealmChangeListener<RealmModel>() {
        @Override
        public void onChange(RealmModel element) {
            updateUI();
        }
    };

    public QrProfileFragment() {
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 300 is the request code used by the scan button in onClick; any other request or a
        // cancelled scan is ignored.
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

                // Reads the payload one line at a time; lines matching none of the prefixes are
                // skipped, and a repeated prefix overwrites the earlier value.
                Scanner scanner = new Scanner(scanResult);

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

                // Example: FN "Ana" and LN "Cruz" give "Ana Cruz"; LN "Cruz" alone gives " Cruz",
                // trimmed to "Cruz"; with neither present, fullName stays null.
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

                // event.name is used only if eventListener has already delivered the event;
                // otherwise the contact gets an empty event name.
                String eventName = (null != event) ? event.name : "";

                // Any field whose line was absent from the payload is passed as null.
                Utils.createContact(getActivity(), fullName, email, phone, company, jobTitle, eventName);

            } else {
                // Shown when QRUtils rejects the scanned format or text.
                Toast.makeText(context, context.getString(R.string.error_qrcode_string),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {

        // send GA
        AnalyticsUtils.sendEvent("view_profile",
                "item_name",
                PreferencesWrapper.getEventCode(getActivity()));


        View view = inflater.inflate(R.layout.container_profile_2, container, false);

        mQRImage = view.findViewById(R.id.image_qrcode);

        tvFullName = view.findViewById(R.id.tv_fullname);
        // Each profile text and the edit button route to onClick, which opens the edit screen.
        tvFullName.setOnClickListener(this);
        tvEmail = view.findViewById(R.id.tv_email);
        tvEmail.setOnClickListener(this);
        tvPhone = view.findViewById(R.id.tv_contact_no);
        tvPhone.setOnClickListener(this);
        tvCompany = view.findViewById(R.id.tv_company);
        tvCompany.setOnClickListener(this);
        tvJobTitle = view.findViewById(R.id.tv_position);
        tvJobTitle.setOnClickListener(this);

        Button scanButton = view.findViewById(R.id.btn_scan);

        Button editButton = view.findViewById(R.id.btn_edit);
        editButton.setOnClickListener(this);

        scanButton.setOnClickListener(this);
        return view;
    }

    /**
     * Rebuilds the QR code from eight User fields on every call; a null bitmap leaves whatever
     * image was shown before.
     */
    protected void updateUI() {
        if(null != user){
            final String qrString = QRUtils.buildQRString(user.getNamePrefix(), user.getFirstName(), user.getLastName(), user.getEmail(), user.getContactNumber(), user.getCompany(), user.getBusinessNature(), user.getCountry());

            final Bitmap bitmap = QRUtils.buildQRImage(qrString);
            if (null != bitmap) {
                mQRImage.setImageBitmap(bitmap);
            }

            // Only the first name decides whether the full name or the placeholder is shown; the
            // selected flag is true only when a real value is displayed.
            if (TextUtils.isEmpty(user.getFirstName())) {
                tvFullName.setText(getString(R.string.default_fullName));
                tvFullName.setSelected(false);
            } else {
                tvFullName.setText(user.getFullName());
                tvFullName.setSelected(true);
            }
            if (TextUtils.isEmpty(user.getEmail())) {
                tvEmail.setText(getString(R.string.default_emailAddress));
                tvEmail.setSelected(false);
            } else {
                tvEmail.setText(user.getEmail());
                tvEmail.setSelected(true);
            }
            if (TextUtils.isEmpty(user.getContactNumber())) {
                tvPhone.setText(getString(R.string.default_contact));
                tvPhone.setSelected(false);
            } else {
                tvPhone.setText(user.getContactNumber());
                tvPhone.setSelected(true);
            }

            if (TextUtils.isEmpty(user.getCompany())) {
                tvCompany.setText(getString(R.string.default_company));
                tvCompany.setSelected(false);
            } else {
                tvCompany.setText(user.getCompany());
                tvCompany.setSelected(true);
            }

            // The job title is the nature of business, as in the QR code.
            tvJobTitle.setText(user.getBusinessNature());
            // Unlike the other fields, no placeholder is set, so an empty business nature leaves
            // the view blank.
            tvJobTitle.setSelected(!TextUtils.isEmpty(user.getBusinessNature()));
        }else{
            // Reached only when no User is loaded.
            Toast.makeText(context, getString(R.string.error_user_profile), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Event.query is given eventListener; the reference it returns is the one onStop removes
        // the listener from.
        eventDatabaseReference = Event.query(contentDatabaseReference, eventListener);

        authUtils = ((FirebaseActivity) getActivity()).getAuthUtils();

        // The path is the User node, then the current user's uid, then paymentStatus; this needs a
        // host that is a FirebaseActivity and a signed-in current user.
        userPaymentReference = firebaseDatabase.getReference(User.getUserDbNode()).child(authUtils.getCurrentUser().getUid()).child("paymentStatus");
        userPaymentReference.addValueEventListener(userPaymentListener);

        //get the stored user from realm
        user = userRealm.where(User.class).findFirst();
        // The Realm object must also be valid; otherwise no listener is attached and the views
        // keep their layout defaults.
        if(null != user && user.isValid()) {
            //listen to change on user object on realm
            user.addChangeListener(userChangeListener);
            updateUI();
        }
    }

    @Override
    public void onStop() {
        // Stops event, payment and user callbacks while the fragment is not started.
        if(null != eventDatabaseReference && null != eventListener) {
            eventDatabaseReference.removeEventListener(eventListener);
        }
        if(null != userPaymentReference) {
            userPaymentReference.removeEventListener(userPaymentListener);
        }
        if(null != user) {
            user.removeChangeListener(userChangeListener);
        }

        super.onStop();
    }

    @Override
    public void onClick(View view) {

        // Every profile text and the edit button share one case, so a new field only needs its id
        // added here.
        switch (view.getId()){
            case R.id.btn_edit:
            case R.id.tv_fullname:
            case R.id.tv_email:
            case R.id.tv_contact_no:
            case R.id.tv_company:
            case R.id.tv_position:
                Intent intent = new Intent(context, EditProfileActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.btn_scan:
                // send GA
                AnalyticsUtils.sendEvent("exchange_contact",
                        "item_name",
                        PreferencesWrapper.getEventCode(getActivity()));

                Intent scanIntent = new Intent(context, QRScannerActivity.class);
                // The result arrives in onActivityResult, which checks for this same 300.
                startActivityForResult(scanIntent, 300);
                break;
            default:
                DebugLog.w(this, "action not supported");
                break;
        }
    }

    private String parseQRLine(String scannedLine){
        String[] scannedLineArray = scannedLine.split(":");
        return (scannedLineArray.length > 1) ? scannedLineArray[1] : "";
    }
}
