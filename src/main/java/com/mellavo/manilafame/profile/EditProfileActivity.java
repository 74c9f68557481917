/*
 * Hosts the profile edit fragment under a toolbar and handles the home (up) button. If the
 * fragment reports unsaved edits, a discard confirmation is shown, and the activity closes only
 * from that dialog's discard action; with no edits it closes at once. It reports no interest in
 * event updates, and eventOutput does nothing.
 */
package com.mellavo.manilafame.profile;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;

import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Event;
import com.mellavo.manilafame.ui.FirebaseActivity;
import com.mellavo.manilafame.ui.UIUtils;

public class EditProfileActivity extends FirebaseActivity {
    /**
     * Set in onCreate, either restored from the fragment manager or newly created.
     */
    private EditProfileFragment fragment;

    @Override
    public boolean listenToEvent() {
        return false;
    }

    @Override
    public void eventOutput(Event event) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container_toolbar_fragment);

        setupActionBar(true, getString(R.string.navigation_profile_edit));

        // After a configuration change the restored fragment stays.
        fragment = (EditProfileFragment) getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (fragment == null) {
            fragment = new EditProfileFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // true means the home item was handled here; any other item gets the superclass result.
        boolean out = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                if (fragment != null && fragment.hasBeenEdited()) {
                    // Only the discard button gets a listener here; it dismisses the dialog and
                    // then finishes the activity.
                    UIUtils.createTwoButtonPopup(this,
                            getString(R.string.discard_changes),
                            getString(R.string.discard_profile_edit_message),
                            getString(R.string.discard),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }).show();
                } else {
                    finish();
                }
                break;

            default:
                out = super.onOptionsItemSelected(item);
                break;
        }

        return out;
    }
}
