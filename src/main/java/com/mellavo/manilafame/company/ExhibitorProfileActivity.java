/*
 * Shows an exhibitor profile by putting ExhibitorProfileFragment, with the intent extras as its
 * arguments, in the toolbar container, and adds a My Schedule action to the toolbar. The action
 * reads the fragment's exhibitor and isBookmarked fields and writes a MyAgenda entry to the
 * default Realm or removes it. It then flips isBookmarked so the next tap does the opposite.
 * Permission results are forwarded to the fragment.
 */
package com.mellavo.manilafame.company;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Event;
import com.mellavo.manilafame.data.model.MyAgenda;
import com.mellavo.manilafame.ui.FirebaseActivity;

import io.realm.Realm;

/**
 * Hosts ExhibitorProfileFragment; its "+" action adds the exhibitor to My Schedule or removes it.
 */
public class ExhibitorProfileActivity extends FirebaseActivity {
    /**
     * Menu.FIRST keeps this id apart from the ids the base class handles, such as Up.
     */
    private static final int MENU_MY_SCHEDULE = Menu.FIRST;
    private ExhibitorProfileFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container_toolbar_fragment);
        setupActionBar(true, getString(R.string.navigation_exhibitor));

        fragment = new ExhibitorProfileFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Always shown in the toolbar, even when the exhibitor is already bookmarked.
        menu.add(Menu.NONE, MENU_MY_SCHEDULE, Menu.NONE, R.string.navigation_myschedule)
                .setIcon(R.drawable.ic_add_small)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items, such as Up, go to the base class.
        if (item.getItemId() != MENU_MY_SCHEDULE) {
            return super.onOptionsItemSelected(item);
        }
        // Nothing to add until the exhibitor has loaded.
        if (fragment.exhibitor == null) {
            return true;
        }
        // The id is copied into a final local so the transaction below can use it.
        final String id = fragment.exhibitor.id;
        if (fragment.isBookmarked) {
            // Removal goes through MyAgenda's own helper on the default Realm, not through a
            // transaction here.
            MyAgenda.removeNonExistentEntry(id, defaultRealm);
            Toast.makeText(this, R.string.removed_from_myschedule, Toast.LENGTH_SHORT).show();
        } else {
            // createOrReturn lets a second add reuse the existing entry rather than make a
            // duplicate.
            defaultRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // My Schedule refreshes the other fields from the exhibitor record.
                    MyAgenda myAgenda = MyAgenda.createOrReturn(realm, id);
                    myAgenda.setName(fragment.exhibitor.name);
                    myAgenda.setCategoryLabel(fragment.exhibitor.categoryLabel);
                }
            });
            Toast.makeText(this, R.string.added_to_myschedule, Toast.LENGTH_SHORT).show();
        }
        // The flag is flipped only after a change is made; a tap before the exhibitor loads
        // changes nothing.
        fragment.isBookmarked = !fragment.isBookmarked;
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The call permission is asked at activity level, so the fragment gets the answer from here.
        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean listenToEvent() {
        return false;
    }

    @Override
    public void eventOutput(Event event) {
    }
}
