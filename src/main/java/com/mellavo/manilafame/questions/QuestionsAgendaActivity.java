package com.mellavo.manilafame.questions;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Event;
import com.mellavo.manilafame.data.model.Question;
import com.mellavo.manilafame.ui.FirebaseActivity;
import com.mellavo.manilafame.ui.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The questions under the node in EXTRA_DB_NODE: each question with who asked it and its topic.
 */
public class QuestionsAgendaActivity extends FirebaseActivity {
    private DatabaseReference questionDatabaseReference;
    private RecyclerView recyclerView;
    private View emptyView;
    private List<Question> dataList = new ArrayList<>();

    private ValueEventListener questionEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            dataList.clear();
            for (DataSnapshot singleSnapshot : dataSnapshot.getChildren()) {
                dataList.add(singleSnapshot.getValue(Question.class));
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
                return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.item_detail, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                Question question = dataList.get(position);
                ((TextView) holder.itemView.findViewById(R.id.tv_title)).setText(question.question);
                ((TextView) holder.itemView.findViewById(R.id.tv_description)).setText(question.askedBy);
                ((TextView) holder.itemView.findViewById(R.id.tv_label)).setText(question.topic);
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
        questionDatabaseReference = contentDatabaseReference.child(getIntent().getStringExtra("com.mellavo.eesy.EXTRA_DB_NODE"));
        questionDatabaseReference.addValueEventListener(questionEventListener);
    }

    @Override
    public void onStop() {
        questionDatabaseReference.removeEventListener(questionEventListener);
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
