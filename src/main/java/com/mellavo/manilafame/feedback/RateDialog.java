/*
 * Base dialog for rating an item with stars and an optional comment. It opens with the progress
 * view showing and the form invisible until updateUI is called with the user's existing rating,
 * which picks between an editable form and a read-only view of the earlier rating. onViewCreated
 * gives subclasses the content database reference, the default Realm and the Realm user;
 * subclasses implement submitRating, and results can be reported to the host through
 * OnRateActionListener. A failed data task through DataTaskCallback restores the form so the user
 * can try again.
 */
package com.mellavo.manilafame.feedback;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;
import com.mellavo.manilafame.MainApp;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.DataTaskCallback;
import com.mellavo.manilafame.data.model.User;
import com.mellavo.manilafame.resources.ButtonLightTextStates;
import com.mellavo.manilafame.ui.FirebaseActivity;

import io.realm.Realm;

/*
 * Dialog Fragment for rating items (experts/agenda).
 */
public abstract class RateDialog extends DialogFragment implements DataTaskCallback {

    /**
     * Tag intended for adding and finding the dialog in a fragment manager.
     */
    public static final String FRAGMENT_TAG = "rate_dialog";

    /**
     * Set in onViewCreated, so it is null before the view exists.
     */
    protected Realm defaultRealm;
    protected DatabaseReference databaseReference;

    protected View progress;
    protected View formContainer;

    protected TextView tvDialogTitle;
    protected RatingBar ratingBar;
    protected EditText etComment;
    protected TextView tvComment;
    protected Button btnSubmit;
    protected Button btnCancel;

    protected User user;

    /**
     * Assigned in onAttach only when the host context implements the interface; otherwise it stays
     * null.
     */
    protected OnRateActionListener rateListener;

    /**
     * Holds whole stars only, set by the rating bar listener; ratingComment is captured when
     * submit is clicked.
     */
    protected float ratingValue;
    protected String ratingComment;

    /**
     * Applied as the comment hint inside updateUI, so it must be set before updateUI is called to
     * take effect.
     */
    protected String inputHint;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_rating, container, false);

        tvDialogTitle = rootView.findViewById(R.id.label_title);

        ratingBar = rootView.findViewById(R.id.ratingbar);
        etComment = rootView.findViewById(R.id.et_comment);
        tvComment = rootView.findViewById(R.id.tv_comment);
        btnSubmit = rootView.findViewById(R.id.btn_submit);
        btnCancel = rootView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        formContainer = rootView.findViewById(R.id.container_form);
        progress = rootView.findViewById(R.id.progress);
        btnCancel.setTextColor(new ButtonLightTextStates());
        btnSubmit.setTextColor(new ButtonLightTextStates());

        // The form stays hidden behind the progress view until updateUI or onFailure shows it.
        formContainer.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.VISIBLE);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        databaseReference = MainApp.getContentDatabaseReference();

        //Get default realm from activity
        defaultRealm = ((FirebaseActivity) getActivity()).getDefaultRealm();

        // The first User found in the activity's user Realm; findFirst gives null when none is
        // stored.
        user = ((FirebaseActivity) getActivity())
                .getUserRealm()
                .where(User.class)
                .findFirst();
    }

    /**
     * Shows an invalid-data toast and closes the dialog.
     */
    protected void processOnError () {
        Toast.makeText(getActivity(), getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
        dismiss();
    }

    /**
     * A userRating of 0 means the user has not rated yet: the bar is editable, the comment field
     * shows the hint and submit stays disabled until a whole-star rating above zero is chosen. Any
     * other value shows a read-only bar with that rating, the comment as text (INVISIBLE when
     * empty), an OK button that dismisses and no cancel button.
     */
    void updateUI(final float userRating, String comment, long totalRating) {
        formContainer.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);

        //Check if user has already rated
        if (userRating == 0) {
            tvComment.setVisibility(View.GONE);
            etComment.setHint(inputHint);
            btnSubmit.setEnabled(false);

            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The comment is read at click time, so edits up to the tap are included.
                    ratingComment = etComment.getText().toString();
                    submitRating();
                }
            });

            ratingBar.setIsIndicator(false);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // The cast drops fractions before storing, so 3.5 stars becomes 3.0 and half a
                    // star stores 0, which keeps submit disabled.
                    ratingValue = (int) rating;
                    if (ratingValue == 0) {
                        btnSubmit.setEnabled(false);
                    } else {
                        btnSubmit.setEnabled(true);
                    }
                }
            });

        } else {
            ratingBar.setIsIndicator(true);
            ratingBar.setRating(userRating);

            etComment.setVisibility(View.GONE);
            if (TextUtils.isEmpty(comment)) {
                tvComment.setVisibility(View.INVISIBLE);
            } else {
                tvComment.setText(comment);
                tvComment.setVisibility(View.VISIBLE);
            }
            btnSubmit.setText(getString(android.R.string.ok));
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            btnCancel.setVisibility(View.GONE);
        }
    }

    /**
     * The catch only rethrows with a message; the listener is assigned when the host implements it
     * and stays null otherwise.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            if (context instanceof OnRateActionListener) {
                rateListener = (OnRateActionListener) context;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(" must implement OnRateActionListener");
        }
    }

    /**
     * Called from DataTaskCallback when the data task fails.
     */
    @Override
    public void onFailure() {
        // Check if view is not attached before accessing getContext()
        if (!isAdded()) {
            return;
        }
        
        // Submit is enabled again and the form restored, so the same rating can be sent again.
        btnSubmit.setEnabled(true);
        formContainer.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        Toast.makeText(getActivity(), getString(R.string.error_rating), Toast.LENGTH_SHORT).show();
    }

    /**
     * Tells the listener which kind of item the reported rating was for.
     */
    public enum Category {
        EXPERT,
        AGENDA
    }

    /**
     * Runs on submit click, which is only enabled after a non-zero ratingValue is set and once
     * ratingComment has been read.
     */
    protected abstract void submitRating();

    /**
     * Receives whether the rating was saved and for which category.
     */
    public interface OnRateActionListener {
        void onRateResult (boolean isSuccessful, Category category);
    }
}
