/*
 * One section of the filter list: a header naming the filter type, followed by one checkbox row
 * per filter. A row writes its checkbox state straight into that Filter's enabled flag and then
 * tells the listener the fragment set. The header binds the filter given to setSectionFilter and
 * shows "N/A" if it is null.
 */
package com.mellavo.manilafame.filter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Filter;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

public class FilterSection extends StatelessSection {

  private List<Filter> dataList;
  private Filter sectionFilter;

  /**
   * Optional; rows still update filter.enabled when no listener is set.
   */
  private FilterCheckChangedListener filterCheckChangedListener;

  public interface FilterCheckChangedListener {
    void onFilterCheck(Filter filter, boolean isChecked);
  }

  public FilterSection(List<Filter> dataList) {
    super(R.layout.item_header, R.layout.item_filter);
    this.dataList = dataList;
  }

  public void setItemListener(FilterCheckChangedListener filterCheckChangedListener) {
    this.filterCheckChangedListener = filterCheckChangedListener;
  }

  public void setSectionFilter(Filter filter) {
    this.sectionFilter = filter;
  }

  @Override
  public int getContentItemsTotal() {
    // The row count equals the list size, so an empty list gives a header with no rows.
    return dataList.size();
  }

  @Override
  public RecyclerView.ViewHolder getItemViewHolder(View view) {
    return new ChildViewHolder(view);
  }

  @Override
  public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
    ChildViewHolder itemHolder = (ChildViewHolder) holder;

    final Filter filter = dataList.get(position);
    // This is the count, not the last index. With 3 items, position 2 equals totalCount - 1.
    int totalCount = dataList.size();

    try {
      itemHolder.tvLabel.setText(filter.filterTitle);
      // Rows are recycled. Removing the previous listener before setChecked stops that listener
      // from firing on this bind and writing this filter's state into the filter the row showed
      // before.
      itemHolder.cbFilterCheck.setOnCheckedChangeListener(null);
      itemHolder.cbFilterCheck.setChecked(filter.enabled);
      itemHolder.cbFilterCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // This mutates the Filter object held in the activity's list, so sections rebuilt from
          // that list show the new state.
          filter.enabled = isChecked;

          DebugLog.w(buttonView.getContext(), "onCheckedChanged isChecked:"
                  + isChecked + "|filter:" + Filter.print(filter) + "***");

          if (filterCheckChangedListener != null) {
            filterCheckChangedListener.onFilterCheck(filter, isChecked);
          }
        }
      });

      // Hide the divider below the last item of the section
      if (position == totalCount - 1) {
        itemHolder.divider.setVisibility(View.GONE);
      } else {
        itemHolder.divider.setVisibility(View.VISIBLE);
      }

    } catch (IllegalStateException iex) {
    }
  }

  @Override
  public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
    return new HeaderViewHolder(view);
  }

  @Override
  public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
    headerHolder.bind(sectionFilter);
  }

  private static class HeaderViewHolder extends RecyclerView.ViewHolder {

    TextView tvLabel;
    TextView tvDesc;

    public HeaderViewHolder(View itemView) {
      super(itemView);
      tvLabel = itemView.findViewById(R.id.tv_label);
      tvDesc = itemView.findViewById(R.id.tv_description);
    }

    public void bind(Filter filter) {
      tvLabel.setText(filter != null ? filter.filterType : "N/A");
      itemView.setSelected(false);
      // INVISIBLE rather than GONE, so the description keeps its space in the header layout.
      tvDesc.setVisibility(View.INVISIBLE);
    }
  }

  private static class ChildViewHolder extends RecyclerView.ViewHolder {

    private TextView tvLabel;
    private CheckBox cbFilterCheck;
    private View divider;

    public ChildViewHolder(View itemView) {
      super(itemView);
      tvLabel = itemView.findViewById(R.id.tv_filterName);
      cbFilterCheck = itemView.findViewById(R.id.cb_filterCheck);
      // The row is looked up by these ids in the layout passed to the constructor;
      // onBindItemViewHolder uses all three views.
      divider = itemView.findViewById(R.id.divider);
    }
  }
}
