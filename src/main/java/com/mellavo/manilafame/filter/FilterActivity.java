/*
 * Runs the filter screen. On each start it reads the filter list once from the content database,
 * sets each filter's enabled flag, and then commits a fresh FilterFragment, which pulls the list
 * back through getDataList. The application object holds the checked-filter map that this class
 * and the fragment share. If that map is null at start, the enabled "Categories" filters from the
 * data seed it. Otherwise each filter's flag is taken from the map. The listener removes itself
 * after one result, and onStop removes it too.
 */
package com.mellavo.manilafame.filter;

import android.os.Bundle;
import android.view.MenuItem;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.manilafame.MainApp;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Event;
import com.mellavo.manilafame.data.model.Filter;
import com.mellavo.manilafame.ui.FirebaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilterActivity extends FirebaseActivity {

  private DatabaseReference filterDatabaseReference;

  private FilterFragment fragment;

  private List<Filter> dataList = new ArrayList<>();

  /**
   * Captured in onStart. It is true when the app already holds a checked-filter map, and it
   * decides whether the listener seeds the map or applies it.
   */
  private boolean filtersSet = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setStatusBarColor(getResources().getColor(R.color.secondaryColor));
    getWindow().setNavigationBarColor(getResources().getColor(R.color.secondaryColor));
    setToolbarColor(getResources().getColor(R.color.primaryColor));
    setContentView(R.layout.container_toolbar_fragment);
    setupActionBar(true, getString(R.string.navigation_filter_exhibitors));
  }

  @Override
  public void onStart() {
    super.onStart();

    HashMap<String, Filter> filterMap = ((MainApp) getApplication()).getCheckedFilters();

    filtersSet = filterMap != null;

    // The listener is passed in, and the returned reference is kept so that the listener can be
    // detached here in the callbacks and in onStop.
    filterDatabaseReference = Filter.query(contentDatabaseReference, filterValueListener);
    DebugLog.w(this, "onStart filtersSet:" + filtersSet + "***");
  }

  @Override
  public void onStop() {
    // A read still pending when the screen stops would commit the fragment after the state was
    // saved; onStart reads again.
    if (filterDatabaseReference != null) {
      filterDatabaseReference.removeEventListener(filterValueListener);
    }
    super.onStop();
  }

  private ValueEventListener filterValueListener = new ValueEventListener() {
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
      DebugLog.w(FilterActivity.this, "onDataChange filter dataSnapshot:"
              + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "***");

      // A fresh list for each result, so a second read does not append to the first. A missing or
      // childless snapshot leaves the list empty, and the fragment then shows its empty view.
      dataList = new ArrayList<>();
      if (dataSnapshot.exists() && dataSnapshot.hasChildren()) {
        HashMap<String, Filter> filterMap = ((MainApp) getApplication()).getCheckedFilters();
        for (DataSnapshot ds : dataSnapshot.getChildren()) {
          Filter filter = Filter.parse(FilterActivity.this, ds);

          // First visit with no map yet: enabled Categories filters become the initial checked
          // set, and filters of other types are never added. Because filtersSet is false, the next
          // branch is skipped and each filter keeps the enabled value from parse.
          if (!filtersSet && filter.enabled && filter.filterType.equalsIgnoreCase("Categories")) {
            ((MainApp) getApplication()).addCheckedFilter(filter);
          }

          if (filtersSet) {
            // Stored checks win over the data: a filter parsed as enabled but missing from the map
            // shows unchecked, and one parsed as disabled but in the map shows checked.
            filter.enabled = filterMap.containsKey(filter.filterId);
          }

          dataList.add(filter);
        }
      }

      // Created only after dataList is assigned, so this fragment gets the list just read.
      fragment = new FilterFragment();
      getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment,
              getString(R.string.navigation_filter_exhibitors)).commit();

      if (filterDatabaseReference != null) {
        // Detaching after the first result means later database changes do not rebuild the screen
        // until the next onStart.
        filterDatabaseReference.removeEventListener(this);
      }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
      DebugLog.w(FilterActivity.this, "onCancelled databaseError:"
              + (databaseError != null ? databaseError.getDetails() : "NULL") + "***");

      if (filterDatabaseReference != null) {
        filterDatabaseReference.removeEventListener(this);
      }
    }
  };

  public List<Filter> getDataList() {
    return dataList;
  }

  @Override
  public void eventOutput(Event event) {
    //do nothing
  }

  @Override
  public boolean listenToEvent() {
    return false;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      DebugLog.w(this, "onOptionsItemSelected fragment:"
              + (fragment != null ? "OKAY" : "NULL") + "***");
      // The caller gets its launching intent back with RESULT_OK.
      setResult(RESULT_OK, getIntent());
      finish();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }
}
