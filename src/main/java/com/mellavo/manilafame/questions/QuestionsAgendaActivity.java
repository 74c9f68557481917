/*
 * Lists the questions stored under the child of contentDatabaseReference named by the
 * EXTRA_DB_NODE extra. FirebaseListActivity handles listening, rebuilding and showing the list.
 * Each child snapshot is read as a Question and shown in an item_detail row with the question
 * text, who asked it and its topic.
 */
package com.mellavo.manilafame.questions;

import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Question;
import com.mellavo.manilafame.ui.FirebaseListActivity;

/**
 * The questions under the node in EXTRA_DB_NODE: each question with who asked it and its topic.
 */
public class QuestionsAgendaActivity extends FirebaseListActivity<Question> {

    @Override
    protected DatabaseReference query(ValueEventListener valueEventListener) {
        DatabaseReference questionDatabaseReference = contentDatabaseReference.child(getIntent().getStringExtra("com.mellavo.eesy.EXTRA_DB_NODE"));
        // The listener is attached here, and the returned reference is where the base class
        // removes it in onStop.
        questionDatabaseReference.addValueEventListener(valueEventListener);
        return questionDatabaseReference;
    }

    @Override
    protected Question parse(DataSnapshot dataSnapshot) {
        // Firebase maps the child's fields onto Question by name.
        return dataSnapshot.getValue(Question.class);
    }

    @Override
    protected int getRowLayout() {
        // Replaces the base class's default item_expert row.
        return R.layout.item_detail;
    }

    @Override
    protected void bindRow(View row, Question question) {
        ((TextView) row.findViewById(R.id.tv_title)).setText(question.question);
        ((TextView) row.findViewById(R.id.tv_description)).setText(question.askedBy);
        ((TextView) row.findViewById(R.id.tv_label)).setText(question.topic);
    }
}
