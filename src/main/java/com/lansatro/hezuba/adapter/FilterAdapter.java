/*
 * Fills the filter menus with names from one of four lists (regions, subway lines, marks or subway
 * stations), selected by a type string. getCount and getItem check the lists in the fixed order
 * region, subway, mark, station and use the first one that is not null. getView colours each row:
 * entries flagged isSelected are highlighted, and when nothing in the list is selected the first
 * entry is highlighted. Every row is 40 dp tall and is inflated from the application context.
 */
package com.lansatro.hezuba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.model.filter.MarkModel;
import com.lansatro.hezuba.model.filter.RegionModel;
import com.lansatro.hezuba.model.filter.SubwayModel;
import com.lansatro.hezuba.model.filter.SubwayStationModel;
import com.lansatro.hezuba.utils.DensityUtil;

import java.util.List;

public class FilterAdapter extends BaseAdapter {
    private static final String TAG = FilterAdapter.class.getSimpleName();
    private List<RegionModel> regions;
    private List<SubwayModel> subways;
    private List<MarkModel> marks;
    private List<SubwayStationModel> stations;
    /**
     * Inflation and colour lookups use the application instance, so no activity context is needed.
     */
    private Context context = HezubaApplication.getInstance();
    /**
     * The recognised keys are "region", "subway", "mark" and "swstation"; any other key sets
     * nothing, which leaves getCount at 0. The raw List is assigned unchecked, so its elements
     * must be the matching model type or getView fails with a cast error.
     */
    public FilterAdapter(List list, String type) {
        if (type.equals("region"))
            this.regions = list;
        if (type.equals("subway"))
            this.subways = list;
        if (type.equals("mark"))
            this.marks = list;
        if (type.equals("swstation"))
            this.stations = list;
    }

    /**
     * Only the named list is replaced and the others are kept. Because getCount checks regions
     * first, setting "mark" on an adapter that already holds regions still reports the region
     * count.
     */
    public void setData(List list, String type) {
        if (type.equals("region"))
            this.regions = list;
        if (type.equals("subway"))
            this.subways = list;
        if (type.equals("mark"))
            this.marks = list;
        if (type.equals("swstation"))
            this.stations = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (regions!=null)
            return regions.size();
        if (subways!=null)
            return subways.size();
        if (marks!=null)
            return marks.size();
        if (stations!=null)
            return stations.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (regions != null)
            return regions.get(position);
        if (subways != null)
            return subways.get(position);
        if (marks != null)
            return marks.get(position);
        if (stations!=null)
            return stations.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterViewHolder holder;
        if (convertView == null) {
            holder = new FilterViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_textview, null);
            holder.textView = (TextView)convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (FilterViewHolder)convertView.getTag();
        }

        // The row height is set on every bind, so recycled rows stay 40 dp tall.
        int height = DensityUtil.dp2px(context, 40.0F);
        holder.textView.setHeight(height);
        // Each block runs only if its list is not null; when just one list is set, exactly one
        // block colours and labels the row.
        if (regions!=null) {
            // For regions [A, B, C] with only B selected, B is yellow and A and C get the shadow
            // colour; with none selected, A is yellow.
            if (hasRegionSelected(regions))
                applySelectedColor(holder, regions.get(position).isSelected);
            else
                applyPositionColor(position,holder);
            holder.textView.setText(regions.get(position).name);
        }

        if (marks!=null) {
            if (hasMarkSelected(marks))
                applySelectedColor(holder, marks.get(position).isSelected);
            else
                applyPositionColor(position, holder);
            holder.textView.setText(marks.get(position).name);
        }

        if (subways!=null) {
            if (hasSubwaySelected(subways))
                applySelectedColor(holder, subways.get(position).isSelected);
            else
                applyPositionColor(position, holder);
            holder.textView.setText(subways.get(position).name);
        }

        if (stations!=null) {
            if (hasStationSelected(stations))
                applySelectedColor(holder, stations.get(position).isSelected);
            else
                applyPositionColor(position, holder);
            holder.textView.setText(stations.get(position).name);
        }

        return convertView;
    }

    /**
     * Selected rows are yellow and all others get the shadow colour.
     */
    private void applySelectedColor(FilterViewHolder holder, boolean selected) {
        if (selected) {
            holder.textView.setTextColor(context.getResources().getColor(R.color.color_filter_yellow));
        } else {
            holder.textView.setTextColor(context.getResources().getColor(R.color.color_text_shadow_color));
        }
    }

    // with nothing selected, the first entry is highlighted
    private void applyPositionColor(int position, FilterViewHolder holder) {
        if (position == 0) {
            holder.textView.setTextColor(context.getResources().getColor(R.color.color_filter_yellow));
        } else {
            holder.textView.setTextColor(context.getResources().getColor(R.color.color_text_shadow_color));
        }
    }

    /**
     * A linear scan that returns true at the first selected entry; a null or empty list gives
     * false. The four scans are the same except for the model type they take.
     */
    private boolean hasRegionSelected(List<RegionModel> regions) {
        if (regions != null && regions.size() > 0) {
            for (RegionModel r : regions) {
                if (r.isSelected)
                    return true;
            }
        }
        return false;
    }

    private boolean hasMarkSelected(List<MarkModel> regions) {
        if (regions != null && regions.size() > 0) {
            for (MarkModel r : regions) {
                if (r.isSelected)
                    return true;
            }
        }
        return false;
    }

    private boolean hasSubwaySelected(List<SubwayModel> regions) {
        if (regions != null && regions.size() > 0) {
            for (SubwayModel r : regions) {
                if (r.isSelected)
                    return true;
            }
        }
        return false;
    }

    private boolean hasStationSelected(List<SubwayStationModel> regions) {
        if (regions != null && regions.size() > 0) {
            for (SubwayStationModel r : regions) {
                if (r.isSelected)
                    return true;
            }
        }
        return false;
    }

    private static final class FilterViewHolder {
        private TextView textView;
    }
}
