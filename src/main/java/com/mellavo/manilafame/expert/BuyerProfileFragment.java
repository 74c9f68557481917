/*
 * Shows one buyer's profile. onCreate reads the record id and database node from the fragment
 * arguments, and onStart attaches a listener to that record through Buyer.queryByKey. Each change
 * is parsed with Buyer.parse and drawn by updateUI into the avatar, name and description views.
 * onStop removes the listener, so updates stop while the fragment is stopped and come from a new
 * query on the next start. The argument keys are the same strings BuyersFragment.onViewProfile
 * puts in its intent.
 */
package com.mellavo.manilafame.expert;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Buyer;
import com.mellavo.manilafame.ui.FirebaseFragment;
import com.mellavo.manilafame.util.AppUtils;

public class BuyerProfileFragment extends FirebaseFragment {
    private Buyer buyer;
    private String id;
    private String dbNode;
    private TextView tvName;
    private TextView tvDescription;
    private ImageView avatar;
    private TextView tvLink;
    private View btnFeedback;
    private DatabaseReference buyerDatabaseReference;
    private ValueEventListener buyerEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            if (dataSnapshot.exists()) {
                buyer = Buyer.parse(dataSnapshot);
                updateUI();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        // Without arguments the user is told there is nothing to load, and the hosting activity is
        // asked to finish.
        if (args == null) {
            Toast.makeText(getActivity(), "No buyer profile to load", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else {
            id = args.getString("com.mellavo.eesy.EXTRA_KEY_ID");
            dbNode = args.getString("com.mellavo.eesy.EXTRA_DB_NODE");
        }
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.detail_company, container, false);
        tvDescription = view.findViewById(R.id.tv_description);
        avatar = view.findViewById(R.id.iv_company);
        tvLink = view.findViewById(R.id.tv_link);
        btnFeedback = view.findViewById(R.id.action_feedback);
        tvName = view.findViewById(R.id.tv_name);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The returned reference is kept because onStop must remove the listener from the
        // reference it was added to.
        buyerDatabaseReference = Buyer.queryByKey(contentDatabaseReference, dbNode, id, buyerEventListener);
    }

    @Override
    public void onStop() {
        if (buyerDatabaseReference != null) {
            buyerDatabaseReference.removeEventListener(buyerEventListener);
        }
        super.onStop();
    }


    protected void updateUI() {
        // A snapshot can arrive after the fragment has left its activity; drawing then would need
        // an activity and context that are no longer attached.
        if (!isAdded()) {
            return;
        }
        if (buyer != null) {
            AppUtils.applyImageCache(context, buyer.imageLink, avatar, R.drawable.ic_speaker_default);
            tvName.setText(buyer.fullName);
            // The description view shows the buyer's firstName field and is hidden when that is
            // empty or null.
            if (!TextUtils.isEmpty(buyer.firstName)) {
                tvDescription.setText(buyer.firstName);
                tvDescription.setVisibility(View.VISIBLE);
            } else {
                tvDescription.setVisibility(View.GONE);
            }

        } else {
            // Reached when Buyer.parse gives null for an existing snapshot; the activity is closed
            // instead of showing an empty profile.
            getActivity().finish();
        }
    }
}
