/*
 * Shows one exhibitor's profile. The id from the fragment arguments is used in onStart to listen
 * on the content database, and each snapshot that exists is parsed into exhibitor. Its bookmark
 * state is then looked up in the local MyAgenda table, and updateUI fills the text views inflated
 * in onCreateView. The listener is detached in onStop, so the screen follows live changes only
 * while started. Tapping a phone number stores it in numberToDial before asking for the call
 * permission, so onRequestPermissionsResult can dial that same number once access is granted.
 */
package com.mellavo.manilafame.company;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.aplit.dev.utilities.FormatUtility;
import com.aplit.dev.utilities.Utilities;
import com.aplit.dev.utilities.ViewUtility;
import com.aplit.dev.wrappers.DebugLog;
import com.aplit.dev.wrappers.PermissionFunctions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Exhibitor;
import com.mellavo.manilafame.data.model.MyAgenda;
import com.mellavo.manilafame.ui.FirebaseFragment;

public class ExhibitorProfileFragment extends FirebaseFragment {
    /**
     * Request code shared by both phone-number taps; onRequestPermissionsResult ignores results
     * that carry any other code.
     */
    private static final int REQUEST_PERMISSION_CALL = 101;
    /** The number last tapped, dialled once the call permission is granted. */
    private String numberToDial;
    /**
     * Reference returned by Exhibitor.queryByKey in onStart, kept so onStop can detach the same
     * listener from it; it stays null if onStart never ran.
     */
    private DatabaseReference exhibitorDatabaseReference;
    public Exhibitor exhibitor;
    /**
     * Read from the arguments in onCreate, and the key passed to the query in onStart; it stays
     * null when no arguments were given.
     */
    public String exhibitorId;
    /**
     * Recomputed on every data change; updateUI does not read it.
     */
    public boolean isBookmarked;


    private TextView tvName;
    private TextView tvCategory;
    private TextView tvMaterials;
    private TextView tvBoothNumber;
    private TextView tvCompany;
    private TextView tvContactNumber;
    private TextView tvTelNumber;
    private TextView tvEmailAddress;
    private TextView tvCountry;
    private TextView tvDescription;
    private TextView tvLink;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments there is no id to query, so the user is told and the host activity is
        // closed.
        if (args == null) {
            Toast.makeText(getActivity(), "No exhibitor profile to load", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else {
            exhibitorId = getArguments().getString("com.mellavo.eesy.EXTRA_KEY_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up once here and reused by every updateUI call; the listener that calls
        // updateUI is attached in onStart, which follows onCreateView.
        View view = inflater.inflate(R.layout.detail_exhibitor, container, false);
        tvName = view.findViewById(R.id.tv_name);
        tvCategory = view.findViewById(R.id.tv_category);
        tvMaterials = view.findViewById(R.id.tv_materials);
        tvBoothNumber = view.findViewById(R.id.tv_booth_number);
        tvCompany = view.findViewById(R.id.tv_company);
        tvContactNumber = view.findViewById(R.id.tv_contact_number);
        tvTelNumber = view.findViewById(R.id.tv_tel_number);
        tvEmailAddress = view.findViewById(R.id.tv_email_address);
        tvCountry = view.findViewById(R.id.tv_country);
        tvDescription = view.findViewById(R.id.tv_description);
        tvLink = view.findViewById(R.id.tv_link);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is attached on each start and removed on each stop, so no updates reach the
        // views while the fragment is stopped.
        exhibitorDatabaseReference = Exhibitor.queryByKey(contentDatabaseReference, exhibitorId, exhibitorEventListener);
    }

    @Override
    public void onStop() {
        if (exhibitorDatabaseReference != null) {
            exhibitorDatabaseReference.removeEventListener(exhibitorEventListener);
        }
        super.onStop();
    }

    private ValueEventListener exhibitorEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // A snapshot with no data, for example for a removed node, leaves the previous
            // exhibitor and views untouched.
            if (dataSnapshot.exists()) {
                exhibitor = Exhibitor.parse(dataSnapshot);

                // Bookmarked means at least one MyAgenda row shares the exhibitor id: a count of 0
                // gives false, and a count of 1 or more gives true.
                isBookmarked = defaultRealm.where(MyAgenda.class).equalTo("id", exhibitor.id).count() > 0;

                DebugLog.w(ExhibitorProfileFragment.this, "onDataChange isBookmarked:" + isBookmarked + "|exhibitorId:" + exhibitor.id + "***");

                updateUI();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_CALL) {
            // The results array is empty when the request is interrupted, so that case is handled
            // as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // numberToDial holds whichever of the two numbers was tapped last, so a grant
                // dials that one.
                Uri uri = Uri.parse("tel:" + numberToDial);
                Intent intent = new Intent(Intent.ACTION_CALL, uri);
                startActivity(intent);
            } else {
                ViewUtility.showToast(getActivity(), "Call access is denied.", true);
            }
        }
    }

    protected void updateUI() {
        // Data can arrive while the fragment is detached, where getString and getActivity have no
        // context to use, so such updates are dropped.
        if (!isAdded()) return;

        if (exhibitor != null) {

            tvName.setText(exhibitor.name);

            // Each optional field is hidden with GONE when blank, so its label prefix is never
            // shown alone, and shown again once a later change fills it.
            if (FormatUtility.isValidTrim(exhibitor.categoryLabel)) {
                tvCategory.setText("Category: " + exhibitor.categoryLabel);
                tvCategory.setVisibility(View.VISIBLE);
            } else {
                tvCategory.setVisibility(View.GONE);
            }

            if (FormatUtility.isValidTrim(exhibitor.material)) {
                tvMaterials.setText("Materials: " + exhibitor.material);
                tvMaterials.setVisibility(View.VISIBLE);
            } else {
                tvMaterials.setVisibility(View.GONE);
            }

            if (FormatUtility.isValidTrim(exhibitor.boothNumber)) {
                tvBoothNumber.setText("Booth No: " + exhibitor.boothNumber);
                tvBoothNumber.setVisibility(View.VISIBLE);
            } else {
                tvBoothNumber.setVisibility(View.GONE);
            }

            // The name joins its parts with a space only when the first name is present. "Ana"
            // with a blank last name gives "Ana ", a blank first name with "Cruz" gives "Cruz",
            // and two blanks give an empty string, which hides the view.
            String fName = FormatUtility.isValidTrim(exhibitor.firstName) ? exhibitor.firstName + " " : "";
            String lName = FormatUtility.isValidTrim(exhibitor.lastName) ? exhibitor.lastName : "";
            String company = fName + lName;
            if (FormatUtility.isValidTrim(company)) {
                tvCompany.setText(company);
                tvCompany.setVisibility(View.VISIBLE);
            } else {
                tvCompany.setVisibility(View.GONE);
            }

            if (FormatUtility.isValidTrim(exhibitor.contactNumber)) {
                tvContactNumber.setText(exhibitor.contactNumber);
                tvContactNumber.setVisibility(View.VISIBLE);
                // The listener is set again on every update and reads exhibitor at click time, so
                // it dials the most recently parsed number.
                tvContactNumber.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        numberToDial = exhibitor.contactNumber;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // On API 23 and up, when askCallPermission returns false nothing is
                            // dialled here; a later grant reported under REQUEST_PERMISSION_CALL
                            // dials numberToDial instead.
                            if (!PermissionFunctions.askCallPermission(getActivity(), REQUEST_PERMISSION_CALL)) {
                                return;
                            }
                        }
                        Uri uri = Uri.parse("tel:" + exhibitor.contactNumber);
                        Intent intent = new Intent(Intent.ACTION_CALL, uri);
                        startActivity(intent);
                    }
                });
            } else {
                tvContactNumber.setVisibility(View.GONE);
            }

            if (FormatUtility.isValidTrim(exhibitor.telNumber)) {
                tvTelNumber.setText(exhibitor.telNumber);
                tvTelNumber.setVisibility(View.VISIBLE);
                tvTelNumber.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same flow as the contact number, but it stores the telephone number for
                        // the permission result.
                        numberToDial = exhibitor.telNumber;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!PermissionFunctions.askCallPermission(getActivity(), REQUEST_PERMISSION_CALL)) {
                                return;
                            }
                        }
                        Uri uri = Uri.parse("tel:" + exhibitor.telNumber);
                        Intent intent = new Intent(Intent.ACTION_CALL, uri);
                        startActivity(intent);
                    }
                });
            } else {
                tvTelNumber.setVisibility(View.GONE);
            }

            if (FormatUtility.isValidTrim(exhibitor.email)) {
                tvEmailAddress.setText(exhibitor.email);
                tvEmailAddress.setVisibility(View.VISIBLE);
                tvEmailAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utilities.composeEmail(getActivity(), exhibitor.email, "", " ", "Select Email Client:");
                    }
                });
            } else {
                tvEmailAddress.setVisibility(View.GONE);
            }

            if (FormatUtility.isValidTrim(exhibitor.country)) {
                tvCountry.setText(exhibitor.country);
                tvCountry.setVisibility(View.VISIBLE);
            } else {
                tvCountry.setVisibility(View.GONE);
            }

            if (FormatUtility.isValidTrim(exhibitor.description)) {
                tvDescription.setText(exhibitor.description);
                tvDescription.setVisibility(View.VISIBLE);
            } else {
                tvDescription.setVisibility(View.GONE);
            }

            if (FormatUtility.isValidTrim(exhibitor.webUrl)) {
                // The URL is inserted into the label_url_info format string rather than shown
                // bare.
                tvLink.setText(String.format(getString(R.string.label_url_info), exhibitor.webUrl));
                tvLink.setVisibility(View.VISIBLE);
            } else {
                tvLink.setVisibility(View.GONE);
            }

        } else {
            // A null exhibitor leaves nothing to show, so the host activity is closed.
            getActivity().finish();
        }
    }
}
