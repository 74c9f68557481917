/*
 * Shows a fixed list of information entries and, when one is tapped, launches that entry's
 * activity with extras chosen for it. The entry list is built once in onCreate, and each onStart
 * wraps it in a new adapter. While the fragment is started, a Firebase value listener keeps
 * eventInfo set to the latest Event. That Event supplies the feedback, sales, tag board, privacy
 * and terms URLs, and onStop removes the listener. Taps that come before any event data has
 * arrived fall back to string resources, add no URL, or, for feedback, show a toast.
 */
package com.mellavo.manilafame.info;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.ui.BaseListAdapter;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Event;
import com.mellavo.manilafame.data.model.Question;
import com.mellavo.manilafame.data.model.User;
import com.mellavo.manilafame.ui.FirebaseFragment;
import com.mellavo.manilafame.util.NavigationUtils;
import com.mellavo.manilafame.util.NavigationUtils.INFO_NAV;
import com.mellavo.manilafame.util.PreferencesWrapper;

import java.util.List;

public class InformationFragment extends FirebaseFragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    /**
     * Filled once in onCreate and reused every time updateUI builds a new adapter.
     */
    private List<NavigationUtils.INFO_NAV> navigationList;

    /**
     * Replaced on each onStart; onItemClick looks up the tapped entry through it by position.
     */
    private InfoAdapter adapter;

    /**
     * Kept so that onStop removes the listener from the same reference it was attached to; null
     * until the first onStart.
     */
    private DatabaseReference eventDatabaseReference;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_info, container, false);

        setupCustomActionBar(view, getActivity().getResources().getColor(R.color.primaryColor), false, getString(R.string.navigation_info));

        listView = view.findViewById(R.id.listView);

        SwipeRefreshLayout mySwipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        // Pull-to-refresh is turned off, and no refresh listener is set on it.
        mySwipeRefreshLayout.setEnabled(false);

        return view;
    }

    @Override
    public void onStop() {
        // The null check covers an onStop with no earlier onStart. Removing here pairs with
        // re-adding in onStart, so stop/start cycles do not stack listeners.
        if (eventDatabaseReference != null) eventDatabaseReference.removeEventListener(eventValueListener);
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Event.query receives the listener. Until onDataChange fires, eventInfo keeps whatever
        // value it held before.
        eventDatabaseReference = Event.query(contentDatabaseReference, eventValueListener);

        updateUI();
    }

    /**
     * Builds a fresh adapter over navigationList on each call. It needs listView from onCreateView
     * and navigationList from onCreate, so it must run only after both.
     */
    protected void updateUI() {
        adapter = new InfoAdapter(getContext(), navigationList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView and onStart, so the list is ready before updateUI uses
        // it.
        navigationList = NavigationUtils.getInfoNavigation(getActivity());

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final INFO_NAV infoNav = adapter.getItem(position);

        // The title extra is set for every entry. QUESTIONS and SURVEY later put a
        // preferences-based label under the same key, which replaces this value.
        Intent mIntent = new Intent(getActivity(), infoNav.getClassToLaunch());
        mIntent.putExtra("com.mellavo.eesy.EXTRA_TITLE", infoNav.getTitle());

        if (INFO_NAV.FEEDBACK == infoNav) {
            // Feedback is the only entry that stops early: if there is no event data or no
            // feedback URL, a toast is shown and no activity starts.
            if (eventInfo == null || TextUtils.isEmpty(eventInfo.feedbackUrl)) {
                Toast.makeText(getActivity(), "No feedback form available", Toast.LENGTH_SHORT).show();
                return;
            }

            AnalyticsUtils.sendEvent("view_feedback", "item_name", PreferencesWrapper.getEventCode(getActivity()));

            mIntent.putExtra("url", eventInfo.feedbackUrl);
        }
        else if (INFO_NAV.PARTNERS == infoNav) {
            // Partners pass a database node plus a secondary key; designers and exhibitors pass
            // only the node.
            mIntent.putExtra("com.mellavo.eesy.EXTRA_DB_NODE", "info/partner");
            mIntent.putExtra("com.mellavo.eesy.EXTRA_SECONDARY_KEY_ID", "partner");

            AnalyticsUtils.sendEvent("view_partners", "item_name", PreferencesWrapper.getEventCode(getActivity()));
        }
        else if (INFO_NAV.DESIGN_TEAM == infoNav) {
            mIntent.putExtra("com.mellavo.eesy.EXTRA_DB_NODE", "info/designTeam");
        }
        else if (INFO_NAV.EXHBITORS == infoNav) {
            mIntent.putExtra("com.mellavo.eesy.EXTRA_DB_NODE", "info/buyer");

            AnalyticsUtils.sendEvent("view_exhibitors", "item_name", PreferencesWrapper.getEventCode(getActivity()));
        }
        else if (INFO_NAV.QUESTIONS == infoNav) {
            mIntent.putExtra("com.mellavo.eesy.EXTRA_DB_NODE", Question.getNODE());
            mIntent.putExtra("com.mellavo.eesy.EXTRA_TITLE", PreferencesWrapper.getInfoLabel(context, "info_questions_title", context.getString(R.string.navigation_questions)));
        }
        else if (INFO_NAV.ENGAGEMENT == infoNav) {
            mIntent.putExtra("url", getString(R.string.privacy_policy));
        }
        else if (INFO_NAV.SCHEDULE == infoNav) {

        }
        else if (INFO_NAV.SALES == infoNav) {
            // Takes the first User stored in Realm, which may be null.
            User mUser = userRealm.where(User.class).findFirst();

            if (eventInfo != null && !TextUtils.isEmpty(eventInfo.salesUrl) && mUser != null && mUser.getEmail() != null && !TextUtils.isEmpty(mUser.getEmail())) {
                String finalSalesUrl = eventInfo.salesUrl + "?e=" + Uri.encode(mUser.getEmail());

                DebugLog.w(this, "finalSalesUrl:" + finalSalesUrl + "***");

                mIntent.putExtra("url", finalSalesUrl);
            }
        }
        else if (INFO_NAV.TAG_BOARD == infoNav) {
            if (eventInfo != null && !TextUtils.isEmpty(eventInfo.tagBoardUrl)) mIntent.putExtra("url", eventInfo.tagBoardUrl);
        }
        else if (INFO_NAV.SURVEY == infoNav) {
            mIntent.putExtra("com.mellavo.eesy.EXTRA_TITLE", PreferencesWrapper.getInfoLabel(context, "info_survey_title", context.getString(R.string.survey)));
        }
        else if (INFO_NAV.POLICY == infoNav) {
            AnalyticsUtils.sendEvent("read_privacy_policy", "item_name", PreferencesWrapper.getEventCode(getActivity()));

            // An event-specific URL wins; otherwise the app's string resource is used. Terms below
            // follows the same pattern.
            if (eventInfo != null && !TextUtils.isEmpty(eventInfo.privacyPolicyUrl)) mIntent.putExtra("url", eventInfo.privacyPolicyUrl);
            else mIntent.putExtra("url", getString(R.string.privacy_policy));
        }
        else if (INFO_NAV.TERMS == infoNav) {
            AnalyticsUtils.sendEvent("read_terms_of_use", "item_name", PreferencesWrapper.getEventCode(getActivity()));

            if (eventInfo != null && !TextUtils.isEmpty(eventInfo.termsOfServiceUrl)) mIntent.putExtra("url", eventInfo.termsOfServiceUrl);
            else mIntent.putExtra("url", getString(R.string.terms_of_service));
        }

        // Every branch reaches this point except the feedback early return.
        startActivity(mIntent);
    }

    /**
     * Reuses row views: each inflated row keeps its ViewHolder in its tag, so findViewById runs
     * once per row view.
     */
    private static class InfoAdapter extends BaseListAdapter<INFO_NAV> {

        private LayoutInflater layoutInflater;

        private InfoAdapter(Context context, List<INFO_NAV> list) {
            super(context, list);
            this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_single_text, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.bind(getItem(position));

            return convertView;
        }

        private static class ViewHolder {

            private TextView tvLabel;

            public ViewHolder(View view) {
                tvLabel = view.findViewById(R.id.tv_label);
            }

            private void bind(INFO_NAV model) {
                tvLabel.setText(model.getTitle());
            }
        }
    }

    private Event eventInfo;
    /**
     * onDataChange replaces eventInfo only when the snapshot exists, so a missing node leaves the
     * previous value in place. onCancelled only logs and leaves eventInfo unchanged.
     */
    private ValueEventListener eventValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            DebugLog.w(InformationFragment.this, "onDataChange dataSnapshotExists:" + ((dataSnapshot != null) ? dataSnapshot.toString() : "NULL") + "***");
            if (dataSnapshot.exists()) eventInfo = dataSnapshot.getValue(Event.class);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            DebugLog.w(InformationFragment.this, "onCancelled databaseError:" + ((databaseError != null) ? databaseError.getDetails() : "NULL") + "***");
        }
    };
}
