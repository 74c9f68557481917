/*
 * Shows the pre-registration choices on the profile screen and swaps them for a role-specific
 * message once the user has a role, or for a closed notice when the event's registration is
 * closed. onStart sets the open or closed layout from the hosting FirebaseActivity's event, then
 * attaches userValueListener through User.addListener. onStop detaches it, so user updates arrive
 * only while the fragment is started. Each user snapshot is written into the local userRealm
 * first, and the layout is then chosen from the first User stored there. A button tap reads that
 * same stored user, builds a prefilled registration URL and hands it to RegistrationActivity.
 */
package com.mellavo.manilafame.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.aplit.dev.utilities.FormatUtility;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Event;
import com.mellavo.manilafame.data.model.User;
import com.mellavo.manilafame.ui.FirebaseActivity;
import com.mellavo.manilafame.ui.FirebaseFragment;
import com.mellavo.manilafame.ui.UIUtils;
import com.mellavo.manilafame.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PreregFragment extends FirebaseFragment implements View.OnClickListener
{
    /**
     * Reference returned by User.addListener in onStart, kept so onStop can detach
     * userValueListener from the same location.
     */
    private DatabaseReference userDatabaseReference;

    /**
     * Root of the inflated layout, which UIUtils.setEmptyView is given so it can fill the
     * empty-state area.
     */
    private View view;
    private LinearLayout registrationLayout;
    /**
     * Reassigned to whatever UIUtils.setEmptyView returns, so later visibility changes act on that
     * returned view.
     */
    private View emptyView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.container_profile_prereg, container, false);

        registrationLayout = view.findViewById(R.id.registration_layout);

        Button tradeBuyerButton = view.findViewById(R.id.registration_trade_buyer);
        Button nonTradeBuyerButton = view.findViewById(R.id.registration_nontrade_buyer);
        Button pressMemberButton = view.findViewById(R.id.registration_press_member);

        emptyView = view.findViewById(android.R.id.empty);

        // All three buttons share onClick, which tells them apart by view id.
        tradeBuyerButton.setOnClickListener(this);
        nonTradeBuyerButton.setOnClickListener(this);
        pressMemberButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The cast requires the host to be a FirebaseActivity, and a null event counts as
        // registration being open.
        Event event = ((FirebaseActivity) getActivity()).event;
        DebugLog.w(this, "isRegistrationClosed:"+(event != null ? event.isRegistrationClosed : "NULL")+"***");

        // When registration is closed, the buttons are hidden and the closed notice is shown, but
        // the user listener attached below may still replace that notice with a role message.
        if(event != null && event.isRegistrationClosed)
        {
            registrationLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView = UIUtils.setEmptyView(view, R.drawable.ic_empty_my_sched, "",
                    "Sorry! Our pre-registration is closed already. To complete your " +
                    " registration and claim your event badge, kindly proceed to the queue for Onsite " +
                    "Trade Buyers, Visitors, or Media. Please note that Trade Buyers and Media members " +
                    "must present a valid business card upon registration and shall be subject to validation." +
                    "\n\nNote: A trade buyer is an importer, distributor, wholesaler, retailer, or specifier " +
                    "for contract market in industries related to Manila FAME. Thank you!");
        }
        else
        {
            registrationLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        // Attached on every start after the layout is set, so a snapshot's role-based layout
        // overrides the choice made above. When authUtils is null, a null user is passed to
        // User.addListener.
        userDatabaseReference = User.addListener(authUtils != null ? authUtils.getCurrentUser() : null, userValueListener);
    }

    @Override
    public void onStop()
    {
        super.onStop();

        if(userDatabaseReference != null) userDatabaseReference.removeEventListener(userValueListener);
    }

    /**
     * Runs on each change to the user's record: it syncs the record into userRealm, then picks the
     * layout from the stored user rather than from the snapshot itself.
     */
    private ValueEventListener userValueListener = new ValueEventListener()
    {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot)
        {
            DebugLog.w(PreregFragment.this, "onDataChange user dataSnapshot:"+(dataSnapshot != null ? dataSnapshot.toString() : "NULL")+"***");

            // An existing snapshot goes through AppUtils.updateProfile. Otherwise the signed-in
            // account's display name and email are stored, with the middle fields null and the
            // last one empty.
            if(dataSnapshot.exists())
            {
                AppUtils.updateProfile((FirebaseActivity) getActivity(), userRealm, dataSnapshot);
            }
            else
            {   // update the local user anyway
                FirebaseUser firebaseUser = authUtils.getCurrentUser();
                User.updateUserLocal(userRealm, firebaseUser.getDisplayName(), null, firebaseUser.getEmail(),
                        null, null, null, null, null, "");
            }

            // set layout according to user role
            User user = userRealm.where(User.class).findFirst();
            // Roles match ignoring case. A blank, missing or other role shows the buttons again
            // unless registration is closed. A known role replaces the closed message.
            if(user != null && FormatUtility.isValidTrim(user.getRole()) && (user.getRole().equalsIgnoreCase("TradeBuyer") || user.getRole().equalsIgnoreCase("Visitor") || user.getRole().equalsIgnoreCase("Media") || user.getRole().equalsIgnoreCase("Exhibitor")))
            {   // user is set to TRADE BUYER, VISITOR, MEDIA, or EXHIBITOR, show non-empty view
                registrationLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                String role = user.getRole();
                if (role.equalsIgnoreCase("TradeBuyer"))
                {
                    emptyView = UIUtils.setEmptyView(view, R.drawable.ic_empty_my_sched, "Trade Buyer", "To claim your badge, kindly proceed to the queue for  Pre-Registered Trade Buyers and present the QR Code in your Profile along with your business card. Thank you!");
                }
                else if (role.equalsIgnoreCase("Visitor"))
                {
                    emptyView = UIUtils.setEmptyView(view, R.drawable.ic_empty_my_sched, "Visitor", "Good news! You get a 20% discount in your admission fee to Manila FAME. Proceed directly to the Cashier and present the QR Code found in your Profile and pay the discounted rate of Php400. Thank you!");
                }
                else if (role.equalsIgnoreCase("Media"))
                {
                    emptyView = UIUtils.setEmptyView(view, R.drawable.ic_empty_my_sched, "Media", "To claim your Media badge, please proceed to the registration counter for Media and present a valid ID. Thank you!");
                }
                else if (role.equalsIgnoreCase("Exhibitor"))
                {
                    emptyView = UIUtils.setEmptyView(view, R.drawable.ic_empty_my_sched, "Exhibitor", "");
                }
            }
            else if (((FirebaseActivity) getActivity()).event == null || !((FirebaseActivity) getActivity()).event.isRegistrationClosed)
            {   // user is null or not TRADE BUYER, VISITOR, MEDIA, or EXHIBITOR, show registration layout
                registrationLayout.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError)
        {
            // A cancelled listen is only logged, and the layout keeps its last state.
            DebugLog.w(PreregFragment.this, "onCancelled databaseError:" + (databaseError != null ? databaseError.getDetails() : "NULL") + "***");
        }
    };

    @Override
    public void onClick(View v)
    {
        // Reads the stored user once per tap. With no stored user every parameter goes out empty,
        // and encode also turns null fields into empty values.
        User user = userRealm.where(User.class).findFirst();
        String profileId = user != null ? user.getEmail() : "";
        String prefix = user != null ? user.getNamePrefix() : "";
        String firstname = user != null ? user.getFirstName() : "";
        String lastname = user != null ? user.getLastName() : "";
        String contactNo = user != null ? user.getContactNumber() : "";
        String company = user != null ? user.getCompany() : "";
        String country = user != null ? user.getCountry() : "";
        String businessNature = user != null ? user.getBusinessNature() : "";

        String url = "";
        // The three buttons differ only in the fcode value of the URL. The other parameters carry
        // the same profile fields, each escaped through encode.
        switch(v.getId())
        {
            case R.id.registration_trade_buyer :
                url = "https://www.registration.example/event/registration/step2?app=1&fcode=MFIO2019&pid="+encode(profileId)+
                        "&pre="+encode(prefix)+"&fn="+encode(firstname)+"&ln="+encode(lastname)+"&num="+encode(contactNo)+
                        "&co="+encode(company)+"&cntry="+encode(country)+"&bus="+encode(businessNature);
                break;
            case R.id.registration_nontrade_buyer :
                url = "https://www.registration.example/event/registration/step2?app=1&fcode=MFIO2019-VISITOR&pid="+encode(profileId)+
                        "&pre="+encode(prefix)+"&fn="+encode(firstname)+"&ln="+encode(lastname)+"&num="+encode(contactNo)+
                        "&co="+encode(company)+"&cntry="+encode(country)+"&bus="+encode(businessNature);
                break;
            case R.id.registration_press_member :
                url = "https://www.registration.example/event/registration/step2?app=1&fcode=MFIO2019-MEDIA&pid="+encode(profileId)+
                        "&pre="+encode(prefix)+"&fn="+encode(firstname)+"&ln="+encode(lastname)+"&num="+encode(contactNo)+
                        "&co="+encode(company)+"&cntry="+encode(country)+"&bus="+encode(businessNature);
                break;
        }

        Intent regIntent = new Intent(getActivity(), RegistrationActivity.class);
        // The finished URL reaches RegistrationActivity as the "url" extra.
        regIntent.putExtra("url",url);
        getActivity().startActivity(regIntent);
    }

    // escape a value for use as a URL query parameter
    private static String encode(String value)
    {
        // URLEncoder turns spaces into + and escapes reserved characters, so a company named A&B
        // becomes A%26B and cannot split the query into extra parameters.
        try
        {
            // A null profile field is sent as an empty value.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // Reached only if UTF-8 is unsupported, in which case the value is passed through
            // unescaped.
            return String.valueOf(value);
        }
    }
}
