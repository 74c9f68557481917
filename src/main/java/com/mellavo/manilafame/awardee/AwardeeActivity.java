package com.mellavo.manilafame.awardee;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Awardee;
import com.mellavo.manilafame.data.model.Event;
import com.mellavo.manilafame.ui.FirebaseActivity;
import com.mellavo.manilafame.ui.UIUtils;
import com.mellavo.manilafame.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The awardees under info/awardee in rows like the experts'; a tap shows the awardee's description.
 */
public class AwardeeActivity extends FirebaseActivity {
    private DatabaseReference awardeeDatabaseReference;
    private RecyclerView recyclerView;
    private View emptyView;
    private List<Awardee> dataList = new ArrayList<>();

    private ValueEventListener awardeeEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Children arrive in billing order.
            dataList.clear();
            for (DataSnapshot singleSnapshot : dataSnapshot.getChildren()) {
                dataList.add(Awardee.parse(singleSnapshot));
            }
            recyclerView.getAdapter().notifyDataSetChanged();
            recyclerView.setVisibility(dataList.isEmpty() ? View.GONE : View.VISIBLE);
            emptyView.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container_toolbar_fragment);
        setupActionBar(true, getIntent().getStringExtra("com.mellavo.eesy.EXTRA_TITLE"));

        View view = getLayoutInflater().inflate(R.layout.container_recyclerview, (ViewGroup) findViewById(R.id.main_container), true);
        emptyView = UIUtils.setEmptyView(view, R.drawable.ic_empty_sched, getIntent().getStringExtra("com.mellavo.eesy.EXTRA_TITLE"), getString(R.string.empty_list_desc));
        ((SwipeRefreshLayout) view.findViewById(R.id.swiperefresh)).setEnabled(false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.item_expert, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final Awardee awardee = dataList.get(position);
                ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(awardee.name);
                AppUtils.applyImageCache(AwardeeActivity.this, awardee.imageLink, (ImageView) holder.itemView.findViewById(R.id.avatar), R.drawable.ic_speaker_default);
                holder.itemView.findViewById(R.id.divider).setVisibility(position == dataList.size() - 1 ? View.GONE : View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIUtils.createOneButtonPopup(AwardeeActivity.this, awardee.name, awardee.description, null).show();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        awardeeDatabaseReference = Awardee.queryList(contentDatabaseReference, awardeeEventListener);
    }

    @Override
    public void onStop() {
        if (awardeeDatabaseReference != null) {
            awardeeDatabaseReference.removeEventListener(awardeeEventListener);
        }
        super.onStop();
    }

    @Override
    public boolean listenToEvent() {
        return false;
    }

    @Override
    public void eventOutput(Event event) {
    }
}
