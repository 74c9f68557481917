package com.mellavo.manilafame.feedback;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.manilafame.MainApp;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.survey.SurveyActivity;
import com.mellavo.manilafame.util.PreferencesWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The poll page opened for one session (issue 11); content from schedule.json. */
@RunWith(RobolectricTestRunner.class)
public class PollTest {

    @Before
    public void setUp() {
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, "src/test/resources/schedule.json");
        FirebaseDatabase.reloadFromFile();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (!auth.signInWithEmailAndPassword("sched@example.com", "secret1").isSuccessful()) {
            auth.createUserWithEmailAndPassword("sched@example.com", "secret1");
        }
    }

    @After
    public void tearDown() {
        new AuthUtils().doFirebaseSignOut(null, () -> { });
    }

    @Test
    public void aSessionsPollShowsItsFormEvenWhereTheEventSetsAPollImage() {
        MainApp.getContentDatabaseReference().child("agenda/a1/pollKey").setValue("polls/main");
        PreferencesWrapper.setContentProperties(RuntimeEnvironment.getApplication(), "{\"imagePoll\":\"file:///poll.png\"}");
        Bundle agenda = new Bundle();
        agenda.putString("com.mellavo.eesy.EXTRA_KEY_ID", "a1");
        PollFragment poll = (PollFragment) PollFragment.getNewInstance(agenda);
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class).setup().get();
        survey.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, poll).commitNow();
        idleMainLooper();
        assertEquals("How did you hear about the show?", ((TextView) poll.getView().findViewById(R.id.tv_question)).getText().toString());
        assertEquals(View.VISIBLE, poll.getView().findViewById(R.id.container_form).getVisibility());
    }
}
