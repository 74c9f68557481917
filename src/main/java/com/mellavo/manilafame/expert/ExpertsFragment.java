/*
 * Lists experts from the content database in a RecyclerView and shows a popup with the details of
 * a tapped expert. onStart attaches a value listener through Expert.queryList, and onStop removes
 * it, so updates only arrive while the fragment is started. Each change rebuilds the whole list,
 * sorts it with Expert.Sorter, passes it to the adapter, and switches between the list and an
 * empty view. Rating and asking a question are part of the listener interface but do nothing here.
 */
package com.mellavo.manilafame.expert;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Expert;
import com.mellavo.manilafame.ui.FirebaseFragment;
import com.mellavo.manilafame.ui.ListAction;
import com.mellavo.manilafame.ui.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The experts under info/expert; a tap shows the expert's name, affiliation and description.
 */
public class ExpertsFragment extends FirebaseFragment implements ListAction.OnExpertItemListener {
    private DatabaseReference expertDatabaseReference;
    private RecyclerView recyclerView;
    private View emptyView;
    private ExpertAdapter adapter;

    /**
     * Each update replaces the adapter's contents completely, so rows removed from the database
     * disappear from the list.
     */
    private ValueEventListener expertEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            List<Expert> dataList = new ArrayList<>();
            for (DataSnapshot singleSnapshot : dataSnapshot.getChildren()) {
                dataList.add(Expert.parse(singleSnapshot));
            }
            // The displayed order is set by Expert.Sorter, not by the order of the snapshot's
            // children.
            Collections.sort(dataList, new Expert.Sorter());
            adapter.updateData(dataList);
            // If the node is empty or missing, the list is hidden and the empty view is shown
            // instead.
            recyclerView.setVisibility(dataList.isEmpty() ? View.GONE : View.VISIBLE);
            emptyView.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_recyclerview, container, false);
        emptyView = UIUtils.setEmptyView(view, R.drawable.ic_empty_sched, getString(R.string.navigation_speaker), getString(R.string.empty_list_desc));
        ((SwipeRefreshLayout) view.findViewById(R.id.swiperefresh)).setEnabled(false);

        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // context is inherited from FirebaseFragment, and this fragment acts as the adapter's item
        // listener.
        adapter = new ExpertAdapter(context, this, true);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // contentDatabaseReference comes from FirebaseFragment. The returned reference is stored
        // so onStop can detach the same listener instance.
        expertDatabaseReference = Expert.queryList(contentDatabaseReference, expertEventListener);
    }

    @Override
    public void onStop() {
        // The reference is checked for null before use, so onStop does nothing if no reference was
        // stored.
        if (expertDatabaseReference != null) {
            expertDatabaseReference.removeEventListener(expertEventListener);
        }
        super.onStop();
    }

    @Override
    public void onViewProfile(Expert expert) {
        // When affiliation is empty only the description is shown. For affiliation "A" and a null
        // description the message is "A\n\n".
        String message = (TextUtils.isEmpty(expert.affiliation) ? "" : expert.affiliation + "\n\n")
                + (expert.description != null ? expert.description : "");
        UIUtils.createOneButtonPopup(getActivity(), expert.name, message, null).show();
    }

    @Override
    public void onRateExpert(String objectId, String letterGrade) {
    }

    @Override
    public void onAskExpertQuestion(Expert expert) {
    }
}
