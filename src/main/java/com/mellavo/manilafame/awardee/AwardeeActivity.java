/*
 * Lists awardees through FirebaseListActivity: query attaches the base's listener to
 * Awardee.queryList, parse turns each snapshot into an Awardee, and bindRow fills one row with the
 * name and avatar. A tap opens a one-button popup holding the awardee's description.
 */
package com.mellavo.manilafame.awardee;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Awardee;
import com.mellavo.manilafame.ui.FirebaseListActivity;
import com.mellavo.manilafame.ui.UIUtils;
import com.mellavo.manilafame.util.AppUtils;

/**
 * The awardees under info/awardee in rows like the experts', in billing order; a tap shows the
 * awardee's description.
 */
public class AwardeeActivity extends FirebaseListActivity<Awardee> {

    @Override
    protected DatabaseReference query(ValueEventListener valueEventListener) {
        return Awardee.queryList(contentDatabaseReference, valueEventListener);
    }

    @Override
    protected Awardee parse(DataSnapshot dataSnapshot) {
        return Awardee.parse(dataSnapshot);
    }

    @Override
    protected void bindRow(View row, final Awardee awardee) {
        ((TextView) row.findViewById(R.id.tv_name)).setText(awardee.name);
        // The default speaker image stands in when the link is missing or still loading.
        AppUtils.applyImageCache(this, awardee.imageLink, (ImageView) row.findViewById(R.id.avatar), R.drawable.ic_speaker_default);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup uses the name as its title and the description as its message; the
                // null listener leaves only the default dismissal.
                UIUtils.createOneButtonPopup(AwardeeActivity.this, awardee.name, awardee.description, null).show();
            }
        });
    }
}
