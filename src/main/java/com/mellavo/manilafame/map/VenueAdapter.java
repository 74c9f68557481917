/*
 * Spinner adapter for venues. It reuses ArrayAdapter's stock spinner layouts and replaces each
 * row's text with the venue's name, both in the closed spinner and in its dropdown.
 */
package com.mellavo.manilafame.map;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mellavo.manilafame.data.model.Venue;

import java.util.List;

/**
 * Spinner adapter that shows each venue by its name.
 */
public class VenueAdapter extends ArrayAdapter<Venue> {

    public VenueAdapter(Context context, List<Venue> dataList) {
        super(context, android.R.layout.simple_spinner_item, dataList);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The super call inflates or reuses the row, and setName overwrites the toString text it
        // set.
        return setName(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return setName(super.getDropDownView(position, convertView, parent), position);
    }

    private View setName(View view, int position) {
        ((TextView) view).setText(getItem(position).name);
        return view;
    }
}
