/*
 * A profile edit form that compares a working copy of the user with the user stored in Realm. On
 * each start the stored user is read as initialUser and, the first time, copied into deltaUser,
 * which fills the fields. Text watchers hold this fragment as their callback, and validateForm
 * copies the trimmed fields into deltaUser, enabling Save only when they differ from initialUser
 * and every check passes. Saving writes to Realm first and then to Firebase while a progress view
 * replaces the form. On success the activity finishes. Prefix, nature of business and country take
 * their values from context menus that open when those fields gain focus.
 */
package com.mellavo.manilafame.profile;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.DeviceUtils;
import com.mellavo.eesylib.util.Utils;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.User;
import com.mellavo.manilafame.ui.AuthInputWatcher;
import com.mellavo.manilafame.ui.FirebaseFragment;
import com.mellavo.manilafame.ui.UIUtils;
import com.mellavo.manilafame.util.AppUtils;
import com.mellavo.manilafame.util.PreferencesWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class EditProfileFragment extends FirebaseFragment implements AuthInputWatcher.InputWatcherCallback, View.OnFocusChangeListener {
    /**
     * Found in onPrepareOptionsMenu; validateForm and updateProfile enable and disable it.
     */
    private MenuItem menuItemSave;
    private DatabaseReference userDatabaseReference;

    /**
     * Read again from Realm on every start. It is the baseline that deltaUser is compared against.
     */
    private User initialUser;
    /**
     * The working copy. validateForm rewrites it from the form, and updateProfile saves it.
     */
    private User deltaUser;

    private View formContainer;
    private View progressView;

    private TextInputLayout tilFirstName;
    private TextInputEditText etFirstName;

    private TextInputLayout tilLastName;
    private TextInputEditText etLastName;

    private TextInputLayout tilEmail;
    private TextInputEditText etEmail;

    private TextInputLayout tilPhone;
    private TextInputEditText etPhone;

    private TextInputLayout tilCompany;
    private TextInputEditText etCompany;

    private TextInputLayout tilNatureOfBusiness;
    private TextInputEditText etNatureOfBusiness;

    private TextInputLayout tilPrefix;
    private TextInputEditText etPrefix;

    private TextInputLayout tilCountry;
    private TextInputEditText etCountry;

    /**
     * The watchers added at start, removed again at stop.
     */
    private final ArrayList<AuthInputWatcher> inputWatchers = new ArrayList<>();

    public EditProfileFragment() {

    }

    /**
     * Reports false while either user is null, for example before any stored user has been loaded.
     */
    public boolean hasBeenEdited() {
        boolean edited = false;

        if (initialUser != null && deltaUser != null) {
            edited = !initialUser.equals(deltaUser);
        }
        return edited;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Kept over a configuration change, so deltaUser keeps the edits.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.container_profile_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        formContainer = view.findViewById(R.id.container_form);
        progressView = view.findViewById(R.id.progress);

        tilFirstName = view.findViewById(R.id.input_layout_fname);
        etFirstName = view.findViewById(R.id.input_fname);

        tilLastName = view.findViewById(R.id.input_layout_lastname);
        etLastName = view.findViewById(R.id.input_lastname);

        tilEmail = view.findViewById(R.id.input_layout_email);
        etEmail = view.findViewById(R.id.input_email);
        // Email is shown but cannot be edited, though it is still watched and validated.
        etEmail.setEnabled(false);

        tilPhone = view.findViewById(R.id.input_layout_contact_number);
        etPhone = view.findViewById(R.id.input_contact_number);

        tilCompany = view.findViewById(R.id.input_layout_company);
        etCompany = view.findViewById(R.id.input_company);

        tilNatureOfBusiness = view.findViewById(R.id.input_layout_nature_of_business);
        etNatureOfBusiness = view.findViewById(R.id.input_nature_of_business);

        tilPrefix = view.findViewById(R.id.input_layout_prefix);
        etPrefix = view.findViewById(R.id.input_prefix);

        tilCountry = view.findViewById(R.id.input_layout_country);
        etCountry = view.findViewById(R.id.input_country);

        // These three fields are filled from context menus, and onFocusChange opens the menu.
        etNatureOfBusiness.setOnFocusChangeListener(this);
        etPrefix.setOnFocusChangeListener(this);
        etCountry.setOnFocusChangeListener(this);
    }

    /**
     * Text is set before the new watchers are attached, so filling the form does not trigger them.
     * Each call adds eight watchers and records them in inputWatchers so onStop can remove them.
     */
    public void updateUI() {
        etFirstName.setText(deltaUser.getFirstName());
        etLastName.setText(deltaUser.getLastName());
        etEmail.setText(deltaUser.getEmail());
        etPhone.setText(deltaUser.getContactNumber());
        etCompany.setText(deltaUser.getCompany());
        etNatureOfBusiness.setText(deltaUser.getBusinessNature());
        etPrefix.setText(deltaUser.getNamePrefix());
        etCountry.setText(deltaUser.getCountry());

        etEmail.addTextChangedListener(watch(new AuthInputWatcher(etEmail, tilEmail, this)));
        etFirstName.addTextChangedListener(watch(new AuthInputWatcher(etFirstName, tilFirstName, this)));
        etLastName.addTextChangedListener(watch(new AuthInputWatcher(etLastName, tilLastName, this)));
        etPhone.addTextChangedListener(watch(new AuthInputWatcher(etPhone, tilPhone, this)));
        etCompany.addTextChangedListener(watch(new AuthInputWatcher(etCompany, tilCompany, this)));
        etNatureOfBusiness.addTextChangedListener(watch(new AuthInputWatcher(etNatureOfBusiness, tilNatureOfBusiness, this)));
        etPrefix.addTextChangedListener(watch(new AuthInputWatcher(etPrefix, tilPrefix, this)));
        etCountry.addTextChangedListener(watch(new AuthInputWatcher(etCountry, tilCountry, this)));
    }

    @Override
    public void onStart() {
        super.onStart();

        userDatabaseReference = firebaseDatabase.getReference(User.getUserDbNode());
        // findFirst returns null when no user is stored, which leaves deltaUser null and the form
        // unfilled.
        initialUser = userRealm.where(User.class).findFirst();

        // deltaUser is kept across stop and start so in-progress edits survive. With no stored
        // user it stays null and the form stays empty.
        if (deltaUser == null && initialUser != null) {
            deltaUser = new User();
            // Role is not on the form. It is copied from initialUser here and again in
            // validateForm.
            deltaUser.setData(initialUser.getFirstName(),
                    initialUser.getLastName(),
                    initialUser.getEmail(),
                    initialUser.getCompany(),
                    initialUser.getContactNumber(),
                    initialUser.getBusinessNature(),
                    initialUser.getNamePrefix(),
                    initialUser.getCountry(),
                    initialUser.getRole());
        }

        // isValid checks that the Realm object can still be read before the form is filled from
        // the copy.
        if (initialUser != null && initialUser.isValid()) {
            updateUI();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // updateUI adds the watchers again on the next start.
        AuthInputWatcher.removeAll(inputWatchers);
    }

    /**
     * Records the watcher for removal in onStop and returns it, so it can be passed straight to
     * addTextChangedListener.
     */
    private AuthInputWatcher watch(AuthInputWatcher watcher) {
        inputWatchers.add(watcher);
        return watcher;
    }

    /**
     * Offline, it only shows a toast, and the form and Save stay as they were. Online, it hides
     * the keyboard, swaps the form for the progress view and disables Save. It then writes
     * deltaUser to Realm and sends the returned local user to Firebase.
     */
    private void updateProfile() {
        if (!DeviceUtils.isOnline(context)) {
            Toast.makeText(context, getString(R.string.error_network_desc), Toast.LENGTH_SHORT).show();
        } else {
            UIUtils.hideKeyboard(getActivity().getCurrentFocus(), context);

            formContainer.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            menuItemSave.setEnabled(false);

            User localUser = User.updateUserLocal(userRealm, deltaUser.getFirstName(), deltaUser.getLastName(), deltaUser.getEmail(), deltaUser.getCompany(), deltaUser.getContactNumber(), deltaUser.getBusinessNature(), deltaUser.getNamePrefix(), deltaUser.getCountry(), deltaUser.getRole());
            User.updateUserFirebaseDb(authUtils.getCurrentUser(), localUser, userDatabaseReference, new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    menuItemSave.setEnabled(true);

                    doPostEdit(true);

                    // update events with new profile info
                    AppUtils.updateUserEvents(getActivity(), authUtils);
                }
            }, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // On failure the form comes back with save enabled, and the activity stays
                    // open.
                    menuItemSave.setEnabled(true);
                    doPostEdit(false);
                }
            });
        }
    }

    /**
     * isAdded guards against callbacks that arrive after the fragment is detached.
     */
    private void doPostEdit(boolean finishActivity) {
        // hideProgress runs only when both views have been found, and the activity is finished
        // only after a successful save.
        if (isAdded()) {
            if (formContainer != null && progressView != null) {
                UIUtils.hideProgress(progressView, formContainer);
            }

            if (finishActivity) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so Save starts disabled until validateForm enables
        // it.
        menuItemSave = menu.findItem(R.id.action_save);
        menuItemSave.setEnabled(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_edit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean out = true;

        switch (item.getItemId()) {
            case R.id.action_save:
                // The analytics event is sent before updateProfile checks the network, so it is
                // sent even when the save goes no further.
                AnalyticsUtils.sendEvent("update_profile", "item_name", PreferencesWrapper.getEventCode(getActivity()));
                updateProfile();

                break;
            default:
                // Any other item is logged as an error and passed to the superclass.
                DebugLog.e(this, "Action not supported");
                out = super.onOptionsItemSelected(item);
                break;
        }

        return out;
    }

    @Override
    public void validateForm() {
        String firstName = etFirstName.getText().toString().trim();
        String lastName = etLastName.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        String company = etCompany.getText().toString().trim();
        String contactNumber = etPhone.getText().toString().trim();
        String businessNature = etNatureOfBusiness.getText().toString().trim();
        String prefix = etPrefix.getText().toString().trim();
        String country = etCountry.getText().toString().trim();

        deltaUser.setData(firstName, lastName, email, company, contactNumber, businessNature, prefix, country, initialUser.getRole());

        // Save is enabled only for a changed form where all eight checks pass. Company, business
        // nature, prefix and country use the name check.
        if (!initialUser.equals(deltaUser)) {
            if (Utils.isNameValid(firstName) && Utils.isNameValid(lastName) && Utils.isEmailValid(email) && Utils.isContactNumberValid(contactNumber) && Utils.isNameValid(company) && Utils.isNameValid(businessNature) && Utils.isNameValid(prefix) && Utils.isNameValid(country)) {
                menuItemSave.setEnabled(true);
            } else {
                menuItemSave.setEnabled(false);
            }
        } else {
            menuItemSave.setEnabled(false);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Item ids are grouped in ranges that onContextItemSelected maps back to fields: 721 to
        // 728 for business nature, 731 to 733 for prefix, and 740 upward for countries.
        switch (v.getId()) {
            case R.id.input_prefix:
                menu.add(Menu.NONE, 731, Menu.NONE, "Mr.");
                menu.add(Menu.NONE, 732, Menu.NONE, "Ms.");
                menu.add(Menu.NONE, 733, Menu.NONE, "Mrs.");
                break;
            case R.id.input_nature_of_business:
                menu.add(Menu.NONE, 721, Menu.NONE, "Academe/Education");
                menu.add(Menu.NONE, 722, Menu.NONE, "Distributor/Retailer");
                menu.add(Menu.NONE, 723, Menu.NONE, "Government/Military");
                menu.add(Menu.NONE, 724, Menu.NONE, "Industry Professional");
                menu.add(Menu.NONE, 725, Menu.NONE, "Manufacturer/Supplier");
                menu.add(Menu.NONE, 726, Menu.NONE, "Media/Press");
                menu.add(Menu.NONE, 727, Menu.NONE, "Homemaker or Retired");
                menu.add(Menu.NONE, 728, Menu.NONE, "Others");
                break;
            case R.id.input_country:
                // Built from the display names of all available locales. Empty names are skipped
                // and duplicates are removed by contains. For example, two locales for the same
                // country give one entry.
                ArrayList<String> countries = new ArrayList<>();

                Locale[] locale = Locale.getAvailableLocales();
                for (Locale loc : locale) {
                    String country = loc.getDisplayCountry();
                    if (country.length() > 0 && !countries.contains(country)) {
                        countries.add(country);
                    }
                }
                // The sort ignores case, so the order does not depend on capitalisation.
                Collections.sort(countries, String.CASE_INSENSITIVE_ORDER);

                // country item ids start at 740
                for (int i = 0; i < countries.size(); i++) {
                    // With n countries, the ids run from 740 to 740 + n - 1.
                    menu.add(Menu.NONE, 740 + i, Menu.NONE, countries.get(i));
                }
                break;
        }

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        DebugLog.w(this, "onContextItemSelected item:" + item.getTitle() + "***");

        int id = item.getItemId();

        // Ranges are checked in order, and any id of 740 or more is treated as a country.
        if (id >= 721 && id <= 728) {
            etNatureOfBusiness.setText(item.getTitle());
        } else if (id >= 731 && id <= 733) {
            etPrefix.setText(item.getTitle());
        } else if (id >= 740) {
            etCountry.setText(item.getTitle());
        }

        // setText goes through the field's watchers, so a picked value is validated like typed
        // text.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The menu opens only when a field gains focus, not when it loses it.
        if (hasFocus) {
            registerForContextMenu(v);
            getActivity().openContextMenu(v);
        }
    }
}
