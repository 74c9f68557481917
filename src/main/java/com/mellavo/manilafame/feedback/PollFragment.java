/*
 * Shows one poll and lets the current Firebase user cast a single vote on it, driven by Firebase
 * realtime listeners. onStart picks the entry point: with an agenda id in the arguments it listens
 * on the agenda, whose poll key then starts the poll listener; otherwise it reads the poll url
 * from the stored content properties and listens on the poll directly. The poll listener renders
 * the question and options, and once the user's id appears under any option's responses it hands
 * off to a separate options listener that feeds totals and the chosen option to the adapter.
 * submitVote increments one option inside a transaction, and onStop detaches all three listeners.
 */
package com.mellavo.manilafame.feedback;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aplit.dev.utilities.FormatUtility;
import com.aplit.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.PrintException;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Agenda;
import com.mellavo.manilafame.data.model.Event;
import com.mellavo.manilafame.data.model.Poll;
import com.mellavo.manilafame.data.model.PollOption;
import com.mellavo.manilafame.resources.ButtonLightTextStates;
import com.mellavo.manilafame.ui.FirebaseActivity;
import com.mellavo.manilafame.ui.FirebaseFragment;
import com.mellavo.manilafame.ui.UIUtils;
import com.mellavo.manilafame.util.AppUtils;
import com.mellavo.manilafame.util.PreferencesWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Fragment for Viewing User Polls.
 */
public class PollFragment extends FirebaseFragment implements PollAdapter.OnItemInteractionListener {

    /**
     * Read from the arguments in onCreate; when it is null or blank, onStart uses the content
     * properties instead of the agenda.
     */
    private String agendaId;

    private TextView tvQuestion;
    private ImageView emptyPoll;
    private View progress;
    private Button btnSubmit;
    private View formView;
    private View emptyView;

    private PollAdapter adapter;

    /**
     * Each reference is kept so its listener can be detached before the reference is replaced and
     * again in onStop; the poll reference is also the parent of the options query and of the vote
     * transaction.
     */
    private DatabaseReference pollDatabaseReference;
    private DatabaseReference agendaDatabaseReference;
    private DatabaseReference optionsDatabaseReference;

    //Selected option id
    private String selectedOptionId;

    //Agenda from database
    private Agenda agenda;

    //Current poll for the agenda
    private Poll poll;

    /**
     * The bundle is expected to carry the agenda id under the key read in onCreate, which makes
     * onStart follow the agenda path.
     */
    public static FirebaseFragment getNewInstance(Bundle agendaBundle) {
        FirebaseFragment fragment = new PollFragment();
        fragment.setArguments(agendaBundle);
        return fragment;
    }

    /**
     * Without arguments agendaId stays null, so onStart reads the poll from the stored content
     * properties.
     */
    public static FirebaseFragment getNewInstance() {
        return new PollFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            agendaId = getArguments().getString("com.mellavo.eesy.EXTRA_KEY_ID");
    }

    /**
     * Inflates the poll layout and sets up the views, the submit button and the adapter; the
     * adapter gets this fragment as its item listener, so option taps reach onItemClicked.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.container_poll, container, false);
        emptyView = UIUtils.setEmptyView(rootView, R.drawable.katha_awardees, null, null);
        UIUtils.hideKeyboard(rootView, context);
        emptyPoll = rootView.findViewById(R.id.ivEmptyPoll);
        formView = rootView.findViewById(R.id.container_form);
        progress = rootView.findViewById(R.id.progress);
        tvQuestion = rootView.findViewById(R.id.tv_question);
        btnSubmit = rootView.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A vote is written only after the user confirms with the positive button; the
                // negative button just closes the dialog.
                new AlertDialog.Builder(context)
                        .setMessage(context.getString(R.string.poll_message))
                        .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                submitVote();
                            }
                        })
                        .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
            }
        });
        AppUtils.applyDrawableBackground(getActivity(), btnSubmit.getBackground());
        btnSubmit.setTextColor(new ButtonLightTextStates());
        final RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The host activity is cast to FirebaseActivity, so this fragment only works inside one.
        adapter = new PollAdapter((FirebaseActivity) getActivity(), this);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    protected void updateUI() {
        if (agenda == null) {
            return;
        }

    }

    /**
     * Listeners are attached here and removed in onStop, so database updates reach the views only
     * while the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (agendaId != null && agendaId.trim().length() > 0) {
            //If fragment is loaded in agenda details, use agenda id for entry point
            agendaDatabaseReference = Agenda.queryByKey(contentDatabaseReference, agendaId, agendaEventListener);
        } else {
            //If not, use content properties
            try {
                String contentProperties = PreferencesWrapper.getContentProperties(getActivity());
                DebugLog.w(this, "onStart contentProperties:" + (contentProperties != null? contentProperties: "NULL") + "***");
                // When the properties are missing or invalid, no listener is attached and the
                // views keep their inflated visibility.
                if (JSONObjectWrapper.isValid(contentProperties)) {
                    JSONObjectWrapper propertiesJsonObjectWrapper = new JSONObjectWrapper(contentProperties);
                    Event event = new Event(propertiesJsonObjectWrapper);

                    // A blank poll url means there is no poll to load, so the event's poll image
                    // is shown if it has one, otherwise the empty view.
                    if (FormatUtility.isValidTrim(event.pollUrl)) {
                        // Clear current poll before querying again
                        poll = null;
                        // Detaching first keeps a restart from leaving an older listener attached
                        // to the previous poll reference.
                        if (pollDatabaseReference != null) {
                            pollDatabaseReference.removeEventListener(pollEventListener);
                        }
                        pollDatabaseReference = Poll.queryByKey(contentDatabaseReference, event.pollUrl, pollEventListener);
                    } else {
                        setContainerVisibility(false, true, event.imagePoll);
                    }
                }
            } catch (JSONException e) {
                PrintException.print(getActivity(), e);
            }
        }
    }

    @Override
    public void onStop() {
        if (agendaDatabaseReference != null) {
            agendaDatabaseReference.removeEventListener(agendaEventListener);
        }
        if (pollDatabaseReference != null) {
            pollDatabaseReference.removeEventListener(pollEventListener);
        }
        if (optionsDatabaseReference != null) {
            optionsDatabaseReference.removeEventListener(optionEventListener);
        }
        super.onStop();
    }

    /**
     * Used only after the user has voted; receives the poll's options node, sums every option's
     * responseCount for the adapter's total and marks the option whose responses hold the current
     * user id. For example counts 3, 5 and 2 give a total of 10, and if the user id sits under the
     * second option that option id becomes selected and submit is hidden. A snapshot that does not
     * exist leaves the adapter as it was.
     */
    private ValueEventListener optionEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(PollFragment.this, "onDataChange snapshotExists:" + (dataSnapshot != null? dataSnapshot.toString(): "NULL") + "***");
            // Callbacks can arrive after the fragment is detached, when its views and resources
            // must not be touched.
            if (!isAdded()) {
                return;
            }

            if (dataSnapshot.exists()) {

                List<PollOption> pollOptions = new ArrayList<>();
                int totalCount = 0;
                String optionSelectedId = null;
                boolean hasAnsweredPoll = false;

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    PollOption option = PollOption.parse(snapshot);
                    totalCount += option.responseCount;

                    pollOptions.add(option);

                    // If the user id appears under more than one option, the last one in iteration
                    // order is the one selected.
                    if (snapshot.child("responses").hasChild(getFirebaseUserId())) {
                        optionSelectedId = option.id;
                        hasAnsweredPoll = true;
                    }
                }

                // Submit is hidden once the poll is answered, so this screen offers no second
                // vote.
                btnSubmit.setVisibility(hasAnsweredPoll ? View.GONE: View.VISIBLE);
                adapter.setHasAnsweredPoll(hasAnsweredPoll);
                adapter.setSelectedOptionId(optionSelectedId);
                adapter.setTotalCount(totalCount);
                adapter.updateDataList(pollOptions);
            }

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    /**
     * Fires on every change to the poll node. The content properties are re-read only to obtain
     * the poll image shown when the poll does not exist; a parse failure is logged and leaves
     * event null, which falls back to the plain empty view.
     */
    private ValueEventListener pollEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(PollFragment.this, "onDataChange snapshotExists:" + (dataSnapshot != null? dataSnapshot.toString(): "NULL") + "***");
            if (!isAdded()) {
                return;
            }

            //Content JSON properties
            String contentProperties = PreferencesWrapper.getContentProperties(getActivity());
            DebugLog.w(PollFragment.this, "onDataChange contentProperties:" + (contentProperties != null? contentProperties: "NULL") + "***");
            Event event = null;
            try {
                if (JSONObjectWrapper.isValid(contentProperties)) {
                    JSONObjectWrapper propertiesJsonObjectWrapper = new JSONObjectWrapper(contentProperties);
                    event = new Event(propertiesJsonObjectWrapper);
                }
            } catch (JSONException e) {
                PrintException.print(getActivity(), e);
            }

            if (dataSnapshot.exists()) {
                poll = Poll.parse(dataSnapshot);
                // The options list is rebuilt from the options child on every update, replacing
                // whatever Poll.parse produced.
                poll.options = new ArrayList<>();

                // The visibility is set only while the form is hidden, so later updates leave it
                // alone. The poll image stands only for a missing poll, so it is not passed here.
                if (formView.getVisibility() == View.GONE) {
                    setContainerVisibility(true, false, null);
                }

                tvQuestion.setText(poll.question);

                boolean hasAnsweredPoll = false;

                for (DataSnapshot snapshot : dataSnapshot.child("options").getChildren()) {
                    PollOption option = PollOption.parse(snapshot);
                    // The OR keeps the flag true once any option holds the user's id.
                    hasAnsweredPoll |= snapshot.child("responses").hasChild(getFirebaseUserId());
                    poll.options.add(option);
                }

                // After a vote, results come from the options listener; the old one is detached
                // first so only one is ever attached.
                if (hasAnsweredPoll) {
                    // Remove options listener if it exists
                    if (optionsDatabaseReference != null) {
                        optionsDatabaseReference.removeEventListener(optionEventListener);
                    }
                    optionsDatabaseReference = PollOption.query(pollDatabaseReference, optionEventListener);
                } else {
                    // Before a vote the adapter gets the parsed options directly, with no totals
                    // or selection set.
                    adapter.setHasAnsweredPoll(false);
                    adapter.updateDataList(poll.options);
                    btnSubmit.setVisibility(View.VISIBLE);
                }
            } else {
                setContainerVisibility(false, true, event != null? event.imagePoll: null);
            }
        }

        // A cancelled read shows the empty view without a poll image.
        @Override
        public void onCancelled(DatabaseError databaseError) {
            updateUI();
            setContainerVisibility(false, true, null);
        }
    };

    /**
     * Parses the agenda and follows its poll key. An empty key or a missing agenda shows the empty
     * view; otherwise the current poll is cleared and the poll listener is moved to the key, so a
     * changed key switches the poll being shown.
     */
    private ValueEventListener agendaEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(PollFragment.this, "onDataChange snapshotExists:" + (dataSnapshot != null? dataSnapshot.toString(): "NULL") + "***");
            // Check if view is not attached before accessing getContext()
            if (!isAdded()) {
                return;
            }
            if (dataSnapshot.exists()) {
                agenda = Agenda.parse(dataSnapshot);
                updateUI();

                if (TextUtils.isEmpty(agenda.pollKey)) {
                    // Params: (form, empty, imagePoll)
                    setContainerVisibility(false, true, null);
                } else {
                    // Clear current poll before querying again
                    poll = null;
                    if (pollDatabaseReference != null) {
                        pollDatabaseReference.removeEventListener(pollEventListener);
                    }

                    pollDatabaseReference = Poll.queryByKey(contentDatabaseReference, agenda.pollKey, pollEventListener);
                }
            } else {
                // Params: (form, empty, imagePoll)
                setContainerVisibility(false, true, null);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            DebugLog.w(PollFragment.this, "onCancelled databaseError:" + (databaseError != null? databaseError.getDetails(): "NULL") + "***");
        }
    };


    /**
     * Logs an analytics event named by event code and poll id (empty when poll is null), shows
     * progress and disables submit so no second tap starts another transaction. The transaction
     * runs on options/selectedOptionId under the poll reference.
     */
    private void submitVote() {
        AnalyticsUtils.sendEvent("answer_poll", "item_name", PreferencesWrapper.getEventCode(getActivity()) + "_" + (poll != null? poll.id: ""));
        UIUtils.showProgress(true, progress, formView);
        btnSubmit.setEnabled(false);

        pollDatabaseReference
                .child("options")
                .child(selectedOptionId)
                .runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        // A transaction handler can first run against a null local value;
                        // returning success unchanged lets Firebase rerun it with the server
                        // value.
                        PollOption pollOption = mutableData.getValue(PollOption.class);
                        if (pollOption == null) {
                            return Transaction.success(mutableData);
                        }

                        if (pollOption.responses == null) {
                            pollOption.responses = new HashMap<>();
                        }

                        //If user does not exist in response list, add response
                        //Else, abort transaction since poll is already answered
                        if (!pollOption.responses.containsKey(getFirebaseUserId())) {
                            pollOption.responseCount++;
                            pollOption.responses.put(getFirebaseUserId(), true);
                            mutableData.setValue(pollOption);

                            return Transaction.success(mutableData);

                        } else {
                            return Transaction.abort();

                        }
                    }

                    // On commit the options listener is attached to show results, replacing any
                    // existing one; on abort or error a toast is shown and submit is enabled again
                    // so the user can retry.
                    @Override
                    public void onComplete(DatabaseError databaseError, boolean isCommitted, DataSnapshot dataSnapshot) {
                        // Check if view is not attached before accessing getContext()
                        if (!isAdded()) {
                            return;
                        }
                        
                        UIUtils.hideProgress(progress, formView);

                        if (isCommitted) {
                            if (optionsDatabaseReference != null) {
                                optionsDatabaseReference.removeEventListener(optionEventListener);
                            }
                            optionsDatabaseReference = PollOption.query(pollDatabaseReference, optionEventListener);

                        } else {
                            Toast.makeText(context, getString(R.string.fail_send_poll), Toast.LENGTH_SHORT).show();
                            btnSubmit.setEnabled(true);

                        }
                    }
                });
    }

    /**
     * A non-blank imagePoll overrides both flags: form and empty view are hidden and the trimmed
     * image is loaded into the poll image view with ic_empty_poll as fallback. Otherwise the flags
     * apply directly and the image view is hidden; for example (false, true, " ") has a blank
     * image, so only the empty view shows.
     */
    private void setContainerVisibility (boolean showFormContainer, boolean showEmptyView, String imagePoll) {
        DebugLog.w(this, "setContainerVisibility isFormVisible:" + showFormContainer + "|isEmptyVisible:" + showEmptyView + "|imagePoll:" + (imagePoll != null? imagePoll: "NULL") + "***");
        //Check if poll image is configured, else, empty view
        if (FormatUtility.isValidTrim(imagePoll)) {
            formView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            emptyPoll.setVisibility(View.VISIBLE);
            AppUtils.applyImageCache(context, imagePoll.trim(), emptyPoll, R.drawable.ic_empty_poll);
        } else {
            formView.setVisibility(showFormContainer? View.VISIBLE: View.GONE);
            emptyView.setVisibility(showEmptyView? View.VISIBLE: View.GONE);
            emptyPoll.setVisibility(View.GONE);
        }
    }

    /**
     * Records the tapped option as the one submitVote will increment; a null item keeps the
     * previous selection. Submit is enabled when it is not already.
     */
    @Override
    public void onItemClicked(PollOption item) {
        if (item != null) {
            selectedOptionId = item.id;
        }
        //Check if button is already enabled
        if (!btnSubmit.isEnabled()) {
            btnSubmit.setEnabled(true);
        }
    }
}
