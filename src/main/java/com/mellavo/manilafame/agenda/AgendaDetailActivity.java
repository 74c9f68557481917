/*
 * Shows one agenda session on a detail screen, loading the record whose key comes in the
 * "com.mellavo.eesy.EXTRA_KEY_ID" extra. onCreate inflates the detail layout into the toolbar
 * container and keeps the three text views. onStart attaches agendaEventListener through
 * Agenda.queryByKey, and onStop detaches it from the same reference, so each start/stop pair adds
 * and removes exactly one listener. Every data change rebinds the views; if the record is missing,
 * the screen closes instead.
 */
package com.mellavo.manilafame.agenda;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.aplit.dev.utilities.FormatUtility;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Agenda;
import com.mellavo.manilafame.data.model.Event;
import com.mellavo.manilafame.ui.FirebaseActivity;

/**
 * One session, read by the EXTRA_KEY_ID extra: its program, time and room.
 */
public class AgendaDetailActivity extends FirebaseActivity {
    /**
     * Set in onStart from what queryByKey returns, so onStop can remove the listener from the same
     * node it was added to.
     */
    private DatabaseReference agendaDatabaseReference;
    private TextView tvProgram, tvTime, tvRoom;

    private ValueEventListener agendaEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // A missing record (for example a bad or absent id) cannot be shown, so the user gets
            // a toast and the screen closes.
            if (!dataSnapshot.exists()) {
                Toast.makeText(AgendaDetailActivity.this, getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            Agenda agenda = Agenda.parse(dataSnapshot);
            tvProgram.setText(agenda.program);
            // The start shows its date and time; an end time, if present, adds only the clock
            // time, giving "start - 10:30 AM".
            String time = FormatUtility.getFormattedDate(agenda.getTimeStart(), "MMM d, yyyy h:mm a");
            // A time end of -1 means the session has no end, so only the start is shown.
            if (agenda.getTimeEnd() != -1) {
                time += " - " + FormatUtility.getFormattedDate(agenda.getTimeEnd(), "h:mm a");
            }
            tvTime.setText(time);
            tvRoom.setText(agenda.room);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must hold main_container, because the detail view is inflated into it just
        // below.
        setContentView(R.layout.container_toolbar_fragment);
        setupActionBar(true, getString(R.string.navigation_schedule));

        // With attachToRoot true, inflate returns main_container itself, so the findViewById calls
        // below search the whole container.
        View view = getLayoutInflater().inflate(R.layout.item_detail, (ViewGroup) findViewById(R.id.main_container), true);
        tvProgram = view.findViewById(R.id.tv_title);
        tvTime = view.findViewById(R.id.tv_description);
        tvRoom = view.findViewById(R.id.tv_label);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so the views refresh when the user comes back to the screen.
        agendaDatabaseReference = Agenda.queryByKey(contentDatabaseReference, getIntent().getStringExtra("com.mellavo.eesy.EXTRA_KEY_ID"), agendaEventListener);
    }

    @Override
    public void onStop() {
        // Without this removal the listener would keep updating and finishing a stopped screen.
        agendaDatabaseReference.removeEventListener(agendaEventListener);
        super.onStop();
    }

    /**
     * This screen answers false to listenToEvent and leaves eventOutput empty.
     */
    @Override
    public boolean listenToEvent() {
        return false;
    }

    @Override
    public void eventOutput(Event event) {
    }
}
