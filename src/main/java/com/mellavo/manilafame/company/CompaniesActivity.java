/*
 * Lists companies through FirebaseListActivity from a node given by getDbNode. Subclasses such as
 * DesignTeamActivity override it to fix the node. Parsed companies are ordered with Company.Sorter
 * before rows are bound, and each row shows a logo and a name.
 */
package com.mellavo.manilafame.company;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Company;
import com.mellavo.manilafame.ui.FirebaseListActivity;
import com.mellavo.manilafame.util.AppUtils;

import java.util.Collections;
import java.util.List;

/**
 * The companies under the node in EXTRA_DB_NODE, one logo and name row each, titled from
 * EXTRA_TITLE.
 */
public class CompaniesActivity extends FirebaseListActivity<Company> {

    /**
     * The database node listed, relative to the content root.
     */
    protected String getDbNode() {
        // Null if the extra is missing; subclasses that know their node override this method.
        return getIntent().getStringExtra("com.mellavo.eesy.EXTRA_DB_NODE");
    }

    @Override
    protected DatabaseReference query(ValueEventListener valueEventListener) {
        // The node is read on every query, so an override of getDbNode takes effect here.
        return Company.query(contentDatabaseReference, getDbNode(), valueEventListener);
    }

    @Override
    protected Company parse(DataSnapshot dataSnapshot) {
        return Company.parse(dataSnapshot);
    }

    @Override
    protected void sort(List<Company> list) {
        // Sorting happens in place on the parsed list before it is shown.
        Collections.sort(list, new Company.Sorter());
    }

    @Override
    protected void bindRow(View row, Company company) {
        ((TextView) row.findViewById(R.id.tv_name)).setText(company.name);
        AppUtils.applyImageCache(this, company.logoUrl, (ImageView) row.findViewById(R.id.avatar), R.drawable.ic_image_default_small);
    }
}
