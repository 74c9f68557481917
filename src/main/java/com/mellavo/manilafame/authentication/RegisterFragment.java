/*
 * Runs the registration form: it collects name, email, password, contact and business fields,
 * keeps the Submit button enabled only while the form passes validateForm, and on Submit creates
 * an account or reuses the signed-in user before saving the profile. Text watchers are attached in
 * onStart and tracked in inputWatchers so that onStop can detach them. The nature-of-business,
 * prefix and country fields are filled from context menus that open when they gain focus. A saved
 * profile goes to the local store, the Firebase user and the database, and doPostLogin runs only
 * after the database write succeeds.
 */
package com.mellavo.manilafame.authentication;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseUser;
import com.mellavo.eesylib.ui.TextViewLinkHandler;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.DeviceUtils;
import com.mellavo.eesylib.util.Utils;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.User;
import com.mellavo.manilafame.ui.AuthInputWatcher;
import com.mellavo.manilafame.ui.UIUtils;
import com.mellavo.manilafame.ui.WebActivity;
import com.mellavo.manilafame.util.PreferencesWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Application's registration form.
 */

public class RegisterFragment extends BaseAuthFragment
        implements AuthInputWatcher.InputWatcherCallback,
        View.OnClickListener, CheckBox.OnCheckedChangeListener,
        View.OnFocusChangeListener {
    /**
     * Passed as the role argument to User.updateUserLocal for every profile saved here.
     */
    public static final String ROLE_PUBLIC = "";

    /**
     * Set from the launch arguments; when true, the email comes from the signed-in user,
     * validation checks only names and email, and no account is created.
     */
    private boolean isEmailReady;
    /**
     * Only looked up in onStart when isEmailReady; if it is still null at submit, attemptSignup
     * falls back to creating a new account.
     */
    private FirebaseUser currentUser;

    private TextInputLayout tilEmail;
    private TextInputEditText etEmail;

    private TextInputEditText etPassword;

    private TextInputLayout tilConfirmEmail;
    private TextInputEditText etConfirmEmail;

    private TextInputLayout tilFirstName;
    private TextInputEditText etFirstName;

    private TextInputLayout tilLastName;
    private TextInputEditText etLastName;

    private TextInputLayout tilContactNumber;
    private TextInputEditText etContactNumber;

    private TextInputLayout tilCompany;
    private TextInputEditText etCompany;

    private TextInputLayout tilNatureOfBusiness;
    private TextInputEditText etNatureOfBusiness;

    private TextInputLayout tilPrefix;
    private TextInputEditText etPrefix;

    private TextInputLayout tilCountry;
    private TextInputEditText etCountry;

    private CheckBox agreeCheckbox;

    /**
     * Variables for context menus
     */
    private static final int MENU_NATURE_OF_BUSINESS = 720;
    /**
     * Context menu item ids are a base plus an offset: nature of business uses 721 to 728, prefix
     * 731 to 733, and country 740 plus the list index. onContextItemSelected maps an id back to
     * its field by these ranges.
     */
    private static final int MENU_PREFIX = 730;
    private static final int MENU_COUNTRY = 740;

    /**
     * The watchers added at start, removed again at stop.
     */
    private final ArrayList<AuthInputWatcher> inputWatchers = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If there are no arguments, isEmailReady keeps its default of false and the full
        // registration form applies.
        if(getArguments() != null){
            isEmailReady = getArguments().getBoolean("com.mellavo.eesy.EXTRA_FROM_LOGIN");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_register, container, false);

        View snsContainer = view.findViewById(R.id.container_sns);
        // The social sign-in buttons are shown only when the preference for SNS login is set.
        if (!PreferencesWrapper.isSnsLogin(getActivity())) {
            snsContainer.setVisibility(View.GONE);
        }

        // formContainer, progressView and btnSubmit are fields inherited from the base fragment,
        // which attemptSignup and the base class use to switch between the form and the progress
        // view.
        formContainer = view.findViewById(R.id.container_form);
        progressView = view.findViewById(R.id.progress);
        tilFirstName = view.findViewById(R.id.input_layout_fname);
        etFirstName = view.findViewById(R.id.input_fname);

        tilLastName = view.findViewById(R.id.input_layout_lastname);
        etLastName = view.findViewById(R.id.input_lastname);

        tilEmail = view.findViewById(R.id.input_layout_email);
        etEmail = view.findViewById(R.id.input_email);

        tilConfirmEmail = view.findViewById(R.id.input_layout_confirmemail);
        etConfirmEmail = view.findViewById(R.id.input_confirmemail);

        tilContactNumber = view.findViewById(R.id.input_layout_contact_number);
        etContactNumber = view.findViewById(R.id.input_contact_number);

        tilCompany = view.findViewById(R.id.input_layout_company);
        etCompany = view.findViewById(R.id.input_company);

        tilNatureOfBusiness = view.findViewById(R.id.input_layout_nature_of_business);
        etNatureOfBusiness = view.findViewById(R.id.input_nature_of_business);

        tilPrefix = view.findViewById(R.id.input_layout_prefix);
        etPrefix = view.findViewById(R.id.input_prefix);

        tilCountry = view.findViewById(R.id.input_layout_country);
        etCountry = view.findViewById(R.id.input_country);

        agreeCheckbox = view.findViewById(R.id.input_check_agree);

        btnSubmit = view.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);

        // These three fields open their picker menus through onFocusChange rather than being
        // typed.
        etNatureOfBusiness.setOnFocusChangeListener(this);
        etPrefix.setOnFocusChangeListener(this);
        etCountry.setOnFocusChangeListener(this);
        agreeCheckbox.setOnCheckedChangeListener(this);

        TextView tvLoginNotice = view.findViewById(R.id.tv_login_notice);
        tvLoginNotice.setText(getText(R.string.login_notice));
        tvLoginNotice.setHighlightColor(Color.TRANSPARENT);
        tvLoginNotice.setMovementMethod(new TextViewLinkHandler(mTextViewLinkListener));

        etPassword = view.findViewById(R.id.input_password);
        TextInputLayout tilPassword = view.findViewById(R.id.input_layout_password);
        // The password watcher is added once per view creation and is not recorded in
        // inputWatchers, so onStop's removeAll leaves it attached.
        etPassword.addTextChangedListener(new AuthInputWatcher(etPassword, tilPassword, this));
        tilPassword.setVisibility(View.VISIBLE);

        return view;
    }

    /**
     * Handler for clickable links in the login notice text.
     */
    private TextViewLinkHandler.OnMovementListener mTextViewLinkListener = new TextViewLinkHandler.OnMovementListener() {
        @Override
        public void onClick(String url) {

            Intent intent = new Intent(getActivity(), WebActivity.class);
            // Only the privacy and terms links get a title extra; any other link opens WebActivity
            // with just the url.
            if (getString(R.string.privacy_policy).equals(url)) {
                AnalyticsUtils.sendEvent("read_privacy_policy");
                intent.putExtra("title", getString(R.string.privacy));
            } else if (getString(R.string.terms_of_service).equals(url)) {
                AnalyticsUtils.sendEvent("read_terms_of_use");
                intent.putExtra("title", getString(R.string.terms));
            }

            intent.putExtra("url", url);

            startActivity(intent);

        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // On a successful Facebook login, the access token is handed to
        // handleFirebaseFacebookSignIn with the base class's snsAuthCallback.
        authUtils.setupFacebookClient(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                authUtils.handleFirebaseFacebookSignIn(loginResult.getAccessToken(), snsAuthCallback);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });

        // Attach watcher to validate input
        etFirstName.addTextChangedListener(watch(new AuthInputWatcher(etFirstName, tilFirstName, this)));
        etLastName.addTextChangedListener(watch(new AuthInputWatcher(etLastName, tilLastName, this)));
        etEmail.addTextChangedListener(watch(new AuthInputWatcher(etEmail, tilEmail, this)));
        // The confirm-email watcher is also given etEmail, so it has the field whose text it is
        // matched against.
        etConfirmEmail.addTextChangedListener(watch(new AuthInputWatcher(etConfirmEmail, etEmail, tilConfirmEmail,
                this)));
        etContactNumber.addTextChangedListener(watch(new AuthInputWatcher(etContactNumber, tilContactNumber, this)));
        etCompany.addTextChangedListener(watch(new AuthInputWatcher(etCompany, tilCompany, this)));
        etNatureOfBusiness.addTextChangedListener(watch(new AuthInputWatcher(etNatureOfBusiness, tilNatureOfBusiness, this)));
        etPrefix.addTextChangedListener(watch(new AuthInputWatcher(etPrefix, tilPrefix, this)));
        etCountry.addTextChangedListener(watch(new AuthInputWatcher(etCountry, tilCountry, this)));

        // For a user sent over from login, the account's email is filled in and locked so that it
        // cannot be changed.
        if (isEmailReady) {
            currentUser = authUtils.getCurrentUser();
            if(currentUser != null){
                etEmail.setText(currentUser.getEmail());
                etEmail.setEnabled(false);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart adds the watchers again.
        AuthInputWatcher.removeAll(inputWatchers);
    }

    /**
     * Records the watcher for removal in onStop and returns it unchanged, so it can be passed
     * straight to addTextChangedListener.
     */
    private AuthInputWatcher watch(AuthInputWatcher watcher) {
        inputWatchers.add(watcher);
        return watcher;
    }

    private void attemptSignup() {
        // When offline, a toast is shown, no account call is made and Submit follows the form
        // again, so the user can retry.
        if (!DeviceUtils.isOnline(context)) {
            Toast.makeText(context, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            validateForm();
        }else {

            // Back navigation and Submit stay disabled from here until a failure path calls
            // resetForm, or until doPostLogin moves on.
            allowBackNav = false;
            btnSubmit.setEnabled(false);

            UIUtils.showProgress(true, progressView, formContainer);

            AnalyticsUtils.sendEvent("login", "sign_up_method", "manual");
            AuthUtils.saveLoginMethod(context, 2);

            UIUtils.hideKeyboard(getActivity().getCurrentFocus(), context);

            final String password = etPassword.getText().toString().trim();
            final String email = etEmail.getText().toString().trim();

            UIUtils.showProgress(true, progressView, formContainer);
            // Opened from login for a signed-in user: the account exists, so only the profile is
            // saved.
            if (isEmailReady && currentUser != null) {
                // The return skips createAccount, because the existing Firebase user is passed
                // straight to the profile update.
                updateProfileManually(currentUser);
                return;
            }
            authUtils.createAccount(email, password, new AuthUtils.FirebaseAuthCallback() {
                @Override
                public void onSuccess(FirebaseUser firebaseUser, GoogleSignInAccount signInAccount) {
                    // A new account is saved with the same profile path as an existing one, so
                    // both routes finish in doPostLogin.
                    updateProfileManually(firebaseUser);
                }

                @Override
                public void onFailure(String error) {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                    // validateForm runs after resetForm so Submit is re-enabled only if the fields
                    // still pass, letting the user retry.
                    resetForm();
                    validateForm();
                }
            });
        }
    }

    /**
     * Updates profile of current user manually
     * @param firebaseUser
     */
    private void updateProfileManually(final FirebaseUser firebaseUser){
        final String firstName = etFirstName.getText().toString().trim();
        final String lastName = etLastName.getText().toString().trim();
        final String email = etEmail.getText().toString().trim();
        final String contactNumber = etContactNumber.getText().toString().trim();
        final String company = etCompany.getText().toString().trim();
        final String natureOfBusiness = etNatureOfBusiness.getText().toString().trim();
        final String prefix = etPrefix.getText().toString().trim();
        final String country = etCountry.getText().toString().trim();

        // The profile is first written through userRealm, and the returned User is then pushed to
        // the Firebase user and to userDatabaseReference in that order.
        User localUser = User.updateUserLocal(userRealm, firstName, lastName, email, company, contactNumber, natureOfBusiness, prefix, country, null,ROLE_PUBLIC);
        User.updateUserFirebase(firebaseUser, localUser);
        User.updateUserFirebaseDb(firebaseUser, localUser, userDatabaseReference, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // If the fragment is no longer attached, getActivity would return null, so the
                // post-login step is skipped.
                if (isAdded()) {
                    doPostLogin(getActivity());
                }
            }
        }, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                resetForm();
                validateForm();
            }
        });
    }

    @Override
    public void validateForm() {
        final String firstName = etFirstName.getText().toString().trim();
        final String lastName = etLastName.getText().toString().trim();
        final String email = etEmail.getText().toString().trim();
        final String confirmEmail = etConfirmEmail.getText().toString().trim();
        final String contactNumber = etContactNumber.getText().toString().trim();
        final String company = etCompany.getText().toString().trim();
        final String natureOfBusiness = etNatureOfBusiness.getText().toString().trim();
        final String prefix = etPrefix.getText().toString().trim();
        final String country = etCountry.getText().toString().trim();
        final boolean isAgreed = agreeCheckbox.isChecked();

        boolean isValid = true;
        // In the signed-in mode only names and email are checked, so the agreement box, password,
        // contact and business fields do not affect Submit. For example, valid names with the
        // email filled in from the account enable Submit even if everything else is blank.
        if(isEmailReady){
            isValid = Utils.isNameValid(firstName) && Utils.isNameValid(lastName) && Utils.isEmailValid(email);
        }else {
            final String password = etPassword.getText().toString().trim();
            isValid = isAgreed
                    && Utils.isNameValid(firstName)
                    && Utils.isNameValid(lastName)
                    && Utils.isEmailValid(email)
                    && confirmEmail.equals(email)
                    && Utils.isPasswordValid(password)
                    && Utils.isContactNumberValid(contactNumber)
                    && Utils.isNameValid(company)
                    && Utils.isNameValid(natureOfBusiness)
                    && Utils.isNameValid(prefix)
                    && Utils.isNameValid(country);
        }
        btnSubmit.setEnabled(isValid);
    }

    @Override
    public void onClick(View view) {
        UIUtils.hideKeyboard(getActivity().getCurrentFocus(), context);

        switch (view.getId()) {
            case R.id.btn_submit:
                // attempt to create account
                btnSubmit.setEnabled(false);
                attemptSignup();
                break;

            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Any change of the agreement box re-checks the form, because the full-form rule needs it
        // to be checked.
        validateForm();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        switch (v.getId()) {
            case R.id.input_nature_of_business:
                menu.add(Menu.NONE, MENU_NATURE_OF_BUSINESS + 1, Menu.NONE, "Academe/Education");
                menu.add(Menu.NONE, MENU_NATURE_OF_BUSINESS + 2, Menu.NONE, "Distributor/Retailer");
                menu.add(Menu.NONE, MENU_NATURE_OF_BUSINESS + 3, Menu.NONE, "Government/Military");
                menu.add(Menu.NONE, MENU_NATURE_OF_BUSINESS + 4, Menu.NONE, "Industry Professional");
                menu.add(Menu.NONE, MENU_NATURE_OF_BUSINESS + 5, Menu.NONE, "Manufacturer/Supplier");
                menu.add(Menu.NONE, MENU_NATURE_OF_BUSINESS + 6, Menu.NONE, "Media/Press");
                menu.add(Menu.NONE, MENU_NATURE_OF_BUSINESS + 7, Menu.NONE, "Homemaker or Retired");
                menu.add(Menu.NONE, MENU_NATURE_OF_BUSINESS + 8, Menu.NONE, "Others");
                break;
            case R.id.input_prefix:
                menu.add(Menu.NONE, MENU_PREFIX + 1, Menu.NONE, "Mr.");
                menu.add(Menu.NONE, MENU_PREFIX + 2, Menu.NONE, "Ms.");
                menu.add(Menu.NONE, MENU_PREFIX + 3, Menu.NONE, "Mrs.");
                break;
            case R.id.input_country:
                // Gathers each available locale's country display name, skipping locales with no
                // country and names already added (several languages share one country). The list
                // is sorted case-insensitively and item i gets id MENU_COUNTRY + i, so 200 names
                // take ids 740 to 939.
                ArrayList<String> countries = new ArrayList<String>();
                Locale[] locales = Locale.getAvailableLocales();
                String country;
                for (Locale locale : locales) {
                    country = locale.getDisplayCountry();
                    if (country.length() > 0 && !countries.contains(country)) {
                        countries.add(country);
                    }
                }
                Collections.sort(countries, String.CASE_INSENSITIVE_ORDER);
                for (int i = 0; i < countries.size(); i++)
                    menu.add(Menu.NONE, MENU_COUNTRY + i, Menu.NONE, countries.get(i));
                break;
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        DebugLog.w(this, "onContextItemSelected item:" + item.getTitle() + "***");

        // The item title is copied into the matching field, which fires that field's watcher and
        // so re-runs validation.
        if (item.getItemId() >= MENU_NATURE_OF_BUSINESS + 1 && item.getItemId() <= MENU_NATURE_OF_BUSINESS + 8) {
            etNatureOfBusiness.setText(item.getTitle());
        } else if (item.getItemId() >= MENU_PREFIX + 1 && item.getItemId() <= MENU_PREFIX + 3) {
            etPrefix.setText(item.getTitle());
        } else if (item.getItemId() >= MENU_COUNTRY) {
            etCountry.setText(item.getTitle());
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if(hasFocus) {
            // Registering on each focus gain and opening the menu at once makes these fields
            // behave as pickers.
            registerForContextMenu(view);
            getActivity().openContextMenu(view);
        }
    }
}
