/*
 * Shows the host activity's filters as a sectioned list with a checkbox per filter. On every
 * start, updateUI pulls the list from FilterActivity, groups it by filterType into FilterSections
 * and replaces the adapter's sections. Checkbox changes come back through onFilterCheck, which
 * updates the checked-filter map kept on the application object. An empty list hides the
 * RecyclerView and shows an empty view instead.
 */
package com.mellavo.manilafame.filter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellavo.eesylib.ui.CustomLinearLayoutManager;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.manilafame.MainApp;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Filter;
import com.mellavo.manilafame.ui.FirebaseFragment;
import com.mellavo.manilafame.ui.UIUtils;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FilterFragment extends FirebaseFragment implements FilterSection.FilterCheckChangedListener {

  private View emptyView;

  private RecyclerView recyclerView;
  private SwipeRefreshLayout refreshLayout;
  private CustomLinearLayoutManager layoutManager;
  private SectionedRecyclerViewAdapter sectionedRecyclerViewAdapter;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.container_recyclerview, container, false);

    refreshLayout = view.findViewById(R.id.swiperefresh);
    // The layout's pull-to-refresh is switched off, so updateUI only ever clears its spinner.
    refreshLayout.setRefreshing(false);
    refreshLayout.setEnabled(false);

    recyclerView = view.findViewById(R.id.recyclerview);
    layoutManager = new CustomLinearLayoutManager(getActivity());

    recyclerView.setLayoutManager(layoutManager);

    sectionedRecyclerViewAdapter = new SectionedRecyclerViewAdapter();
    recyclerView.setAdapter(sectionedRecyclerViewAdapter);

    emptyView = UIUtils.setEmptyView(view, R.drawable.ic_empty_sched, getString(R.string.empty_filter_main), getString(R.string.empty_filter_desc));
    return view;
  }

  @Override
  public void onStart() {
    super.onStart();
    updateUI();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  protected void updateUI() {

    // Requires the host to be FilterActivity. A fragment restored before the activity's read sees
    // the empty list until the read replaces it with one built from the filled list.
    List<Filter> dataList = ((FilterActivity) getActivity()).getDataList();

    if (dataList.isEmpty()) {
      recyclerView.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
    } else {

      // Old sections are cleared first so that repeated onStart calls do not stack duplicate
      // sections.
      sectionedRecyclerViewAdapter.removeAllSections();

      emptyView.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);

      // Group filters by type, keeping the order in which types first appear
      Map<String, List<Filter>> filterMap = new LinkedHashMap<>();
      // Example: types Categories, Region, Categories give two sections. Categories holds the
      // first and third filters and comes first; Region holds the second.
      for (Filter filter : dataList) {
        if (filterMap.containsKey(filter.filterType)) {
          filterMap.get(filter.filterType).add(filter);
        } else {
          List<Filter> filterList = new ArrayList<>();
          filterList.add(filter);
          filterMap.put(filter.filterType, filterList);
        }
      }

      for (Map.Entry<String, List<Filter>> entry : filterMap.entrySet()) {
        List<Filter> nextFilters = entry.getValue();
        // The header text comes from the section's first filter, and every list built above holds
        // at least one.
        Filter filter = nextFilters.size() > 0 ? nextFilters.get(0) : null;
        FilterSection section = new FilterSection(nextFilters);
        section.setSectionFilter(filter);
        // The fragment receives every checkbox change from every section.
        section.setItemListener(this);
        sectionedRecyclerViewAdapter.addSection(section);
      }

      // A full refresh is needed because the set of sections was replaced.
      sectionedRecyclerViewAdapter.notifyDataSetChanged();
    }

    refreshLayout.setRefreshing(false);
  }


  @Override
  public void onFilterCheck(Filter filter, boolean isChecked) {
    // The filter is removed on every change and added back only when isChecked is true. A check
    // therefore replaces any entry the removal finds, and an uncheck only removes.
    Filter filterRemoved = ((MainApp) getActivity().getApplication()).removeCheckedFilter(filter);

    DebugLog.w(this, "onFilterCheck isChecked:" + isChecked + "|filterRemoved:"
            + (filterRemoved != null ? Filter.print(filterRemoved) : "NULL") + "***");

    if (isChecked) {
      ((MainApp) getActivity().getApplication()).addCheckedFilter(filter);
    }
  }
}
