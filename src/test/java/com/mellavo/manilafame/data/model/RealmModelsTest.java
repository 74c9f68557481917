/*
 * Exercises the models stored in Realm, each test on a fresh Realm file opened in openRealm and
 * closed in closeRealm, so no rows carry over. One test checks that updateUserLocal keeps a single
 * User and merges partial updates into it. The other checks MyAgenda's create-or-return and its
 * refresh against content.json loaded through ModelsTest.
 */
package com.mellavo.manilafame.data.model;

import android.app.Application;

import com.google.firebase.database.DatabaseReference;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The models kept in the Realm store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RealmModelsTest {

    private Realm realm;

    @Before
    public void openRealm() {
        Realm.init(RuntimeEnvironment.getApplication());
        // The nanoTime suffix gives each test its own Realm file name.
        realm = Realm.getInstance(new RealmConfiguration.Builder().name("test" + System.nanoTime()).build());
    }

    @After
    public void closeRealm() {
        realm.close();
    }

    @Test
    public void updateUserLocalKeepsOneUserAndEarlierValues() {
        // The combined role text organizer;S12 is expected to yield both the organizer flag and
        // the speaker id S12. The null company is expected to be stored as an empty string.
        User user = User.updateUserLocal(realm, "Ana", "Cruz", "ana@mail.example", null, "0917",
                "Retail", "Ms.", "Philippines", "organizer;S12", "buyer");
        assertEquals("Ana Cruz", user.getFullName());
        assertEquals("S12", user.getSpeakerId());
        assertTrue(user.isOrganizer());
        assertEquals("", user.getCompany());

        // Offline refresh: only a display name and no speaker id.
        user = User.updateUserLocal(realm, "", null, null, "Acme", null, null, null, null, "");
        // The second call updates the same row instead of adding one. The test expects the kept
        // name and email and the new company, with the contact number reset to empty, the speaker
        // id kept and the organizer flag cleared.
        assertEquals(1, realm.where(User.class).count());
        assertEquals("Ana Cruz", user.getFullName());
        assertEquals("ana@mail.example", user.getEmail());
        assertEquals("Acme", user.getCompany());
        assertEquals("", user.getContactNumber());
        assertEquals("S12", user.getSpeakerId());
        assertFalse(user.isOrganizer());
    }

    @Test
    public void myAgendaKeepsOneEntryAnIdAndFollowsTheExhibitors() {
        realm.executeTransaction(new Realm.Transaction() {
            @Override public void execute(Realm realm) {
                // The repeated ex1 call returns the existing row, so three calls leave two rows.
                MyAgenda.createOrReturn(realm, "ex1").setName("Old name");
                MyAgenda.createOrReturn(realm, "ex1");
                MyAgenda.createOrReturn(realm, "gone");
            }
        });
        assertEquals(2, realm.where(MyAgenda.class).count());

        DatabaseReference root = ModelsTest.loadContent();
        // The test expects the refresh to drop the entry with no matching exhibitor and to replace
        // ex1's name and booth with the values from the tree.
        MyAgenda.updateMyAgendaRealm(realm.where(MyAgenda.class).findAll(), realm, root);
        idleMainLooper();

        List<MyAgenda> left = realm.where(MyAgenda.class).findAll();
        assertEquals(1, left.size());
        assertEquals("Bamboo Works", left.get(0).getName());
        assertEquals("A-12", left.get(0).getBoothNumber());
    }
}
