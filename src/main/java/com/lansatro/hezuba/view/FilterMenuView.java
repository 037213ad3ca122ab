/*
 * Builds a four-list cascading picker. The first list holds regions, the type list is built from
 * the keys of the city map for the chosen region, the second list holds that type's entries, and
 * the third list holds the districts of the chosen second entry. Each click handler stores its
 * position, resets the positions below it to 0, reloads the dependent lists through FilterDbHelper
 * and hands them to their adapters, then records the chosen codes with setIds. All handlers share
 * the position and list fields, so a list must be loaded before any list that depends on it. Only
 * a click in the third list reports a result, through the select listener.
 */
package com.lansatro.hezuba.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.FilterMenuItemAdapter;
import com.lansatro.hezuba.adapter.FilterMenuViewOnSelectListener;
import com.lansatro.hezuba.db.FilterDbHelper;
import com.lansatro.hezuba.model.FilterAreaModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterMenuView extends LinearLayout {
    private static final String TAG = FilterMenuView.class.getSimpleName();
    private ListView firstMenuListView;
    private ListView secondMenuListView;
    private ListView thirdMenuListView;
    private ListView typeMenuListView;
    /**
     * Top-level region list. Every lookup below starts from menuItem.get(firstPosition).getCode().
     */
    private ArrayList<FilterAreaModel> menuItem;
    /**
     * Map from the most recent getCity call, keyed by type name. Every getTypeItem and
     * getSecondItem call overwrites it.
     */
    Map<String, List<FilterAreaModel>> citys;

    private ArrayList<FilterAreaModel> thirdItem = new ArrayList<>();

    private List<FilterAreaModel> typeItem = new ArrayList<>();
    private List<FilterAreaModel> secondItem = new ArrayList<>();
    private FilterMenuItemAdapter firstMenuListViewAdapter;
    private FilterMenuItemAdapter secondMenuListViewAdapter;
    private FilterMenuItemAdapter thirdMenuListViewAdapter;
    private FilterMenuItemAdapter typeMenuListViewAdapter;
    /**
     * Selected index in each of the four lists. A handler resets the indexes of the lists below
     * the one clicked to 0.
     */
    private int firstPosition = 0;
    private int typePosition = 0;
    private int secondPosition = 0;
    private int thirdPosition = 0;

    private String currentType = "circle";
    private FilterMenuViewOnSelectListener mOnSelectListener;
    private FilterDbHelper dBhelper;
    private Context context;
    /**
     * Codes of the current selection. Only setIds fills them, so they stay null until the first
     * click.
     */
    private String firstId;
    private String secondId;
    private String thirdId;
    private String typeId;

    /**
     * Uses the caller's region list as given.
     */
    public FilterMenuView(Context context, ArrayList<FilterAreaModel> menuList) {
        super(context);
        this.menuItem = menuList;
        this.context = context;
        this.dBhelper = new FilterDbHelper(context);
        init(context);
    }

    /**
     * Layout-inflation constructor; it reads the region list from the database instead of taking
     * one.
     */
    public FilterMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.dBhelper = new FilterDbHelper(context);
        this.menuItem = dBhelper.getProvince();
        init(context);
    }


    /**
     * Returned in the order region, second, third, type. Every entry is null until a click handler
     * has run setIds.
     */
    public String[] getIds() {
        return new String[]{firstId, secondId, thirdId, typeId};
    }

    /**
     * Reads the code at the stored position of all four lists, so each list must be non-empty and
     * each position in range when it runs.
     */
    private void setIds() {
        this.firstId = menuItem.get(firstPosition).getCode();
        this.secondId = secondItem.get(secondPosition).getCode();
        this.thirdId = thirdItem.get(thirdPosition).getCode();
        this.typeId = typeItem.get(typePosition).getCode();
    }

    private void init(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated layout to this view, so the four list views can be found by id
        // next.
        layoutInflater.inflate(R.layout.layout_filter_view_region, this,
                true);
        firstMenuListView = (ListView) findViewById(R.id.listView);
        secondMenuListView = (ListView) findViewById(R.id.listView2);
        thirdMenuListView = (ListView) findViewById(R.id.listView3);
        typeMenuListView = (ListView) findViewById(R.id.listView_type);

        firstMenuListViewAdapter = new FilterMenuItemAdapter(context, menuItem,
                R.color.color_white, R.drawable.selector_filter_area_item);
        firstMenuListViewAdapter.setTextSize(16);
        firstMenuListViewAdapter.setSelectedPositionNoNotify(firstPosition);

        firstMenuListView.setAdapter(firstMenuListViewAdapter);
        firstMenuListViewAdapter.setOnItemClickListener(new FilterMenuItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reloads every dependent list first, so that setIds then reads the new lists at
                // their reset positions.
                setProvincePostion(position);
                setIds();
            }
        });

        // Types are loaded before the second list because getSecondItem reads
        // typeItem.get(typePosition). With an empty typeItem it returns null.
        typeItem = getTypeItem(menuItem.get(firstPosition).getCode());
        secondItem = getSecondItem(menuItem.get(firstPosition).getCode());

        typeMenuListViewAdapter = new FilterMenuItemAdapter(context, typeItem,
                R.color.color_white,
                R.drawable.selector_filter_area_item);
        typeMenuListViewAdapter.setTextSize(15);
        typeMenuListViewAdapter.setSelectedPositionNoNotify(typePosition);
        typeMenuListView.setAdapter(typeMenuListViewAdapter);
        typeMenuListViewAdapter.setOnItemClickListener(new FilterMenuItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Choosing a type keeps the region. It reloads the second list from that region's
                // map under the new type key and shows the districts of that list's entry 0.
                secondPosition = 0;
                thirdPosition = 0;
                typePosition = position;
                secondItem = getSecondItem(menuItem.get(firstPosition).getCode());

                secondMenuListViewAdapter.setData(secondItem);
                secondMenuListViewAdapter.notifyDataSetChanged();
                secondMenuListViewAdapter.setSelectedPositionNoNotify(0);

                // The districts follow entry 0 because secondPosition was just reset to 0.
                thirdItem = getThirdItem(secondItem.get(0).getCode());
                thirdMenuListViewAdapter.setData(thirdItem);
                thirdMenuListViewAdapter.notifyDataSetChanged();
                thirdMenuListViewAdapter.setSelectedPositionNoNotify(0);

                setIds();
            }
        });

        secondMenuListViewAdapter = new FilterMenuItemAdapter(context, secondItem,
                R.color.color_white,
                R.drawable.selector_filter_area_item);
        secondMenuListViewAdapter.setTextSize(15);
        secondMenuListViewAdapter.setSelectedPositionNoNotify(secondPosition);
        secondMenuListView.setAdapter(secondMenuListViewAdapter);
        secondMenuListViewAdapter.setOnItemClickListener(new FilterMenuItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Choosing a second entry reloads only the districts; the region and the type stay
                // as they are.
                secondPosition = position;
                thirdPosition = 0;
                thirdItem = getThirdItem(secondItem.get(position).getCode());
                thirdMenuListViewAdapter.setData(thirdItem);
                thirdMenuListViewAdapter.notifyDataSetChanged();
                thirdMenuListViewAdapter.setSelectedPositionNoNotify(0);
                setIds();
            }
        });
        // Depends on the secondItem loaded above. The third adapter is created after the second
        // list's handler is set, but that handler only reads thirdMenuListViewAdapter on a click,
        // by which time the field is assigned.
        thirdItem = getThirdItem(secondItem.get(secondPosition).getCode());

        thirdMenuListViewAdapter = new FilterMenuItemAdapter(context, thirdItem, R.color.color_white,
                R.drawable.selector_filter_area_item);
        thirdMenuListViewAdapter.setTextSize(13);
        thirdMenuListViewAdapter.setSelectedPositionNoNotify(thirdPosition);
        thirdMenuListView.setAdapter(thirdMenuListViewAdapter);
        thirdMenuListViewAdapter.setOnItemClickListener(new FilterMenuItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                thirdPosition = position;
                setIds();
                // This is the only handler that reports a selection; it sends the district at the
                // clicked index.
                FilterAreaModel currentArea = thirdItem.get(position);
                if (mOnSelectListener != null) {
                    mOnSelectListener.getValue(currentArea);
                }
            }
        });

        // All positions are still 0 here, so every list is scrolled to its top.
        setDefaultSelect();
    }

    /**
     * Resets every lower position to 0. Types are reloaded for the new region, so the second list
     * is looked up with the type at index 0 of the reloaded typeItem.
     */
    public void setProvincePostion(int position) {
        firstPosition = position;
        secondPosition = 0;
        thirdPosition = 0;
        typePosition = 0;

        // getTypeItem appends to typeItem instead of replacing it, so the list is cleared first.
        // The return value is ignored because the call fills this same list.
        this.typeItem.clear();
        getTypeItem(menuItem.get(position).getCode());
        this.typeMenuListViewAdapter.setData(typeItem);
        this.typeMenuListViewAdapter.notifyDataSetChanged();
        typeMenuListViewAdapter.setSelectedPositionNoNotify(0);

        // 设置第二行试图适配器，根据第一行选择的地区刷新地区显示
        this.secondItem.clear();
        // Refilled in place from the new region's map, under the type at the reset typePosition.
        this.secondItem.addAll(getSecondItem(menuItem.get(position).getCode()));
        this.secondMenuListViewAdapter.setData(secondItem);
        this.secondMenuListViewAdapter.notifyDataSetChanged();
        secondMenuListViewAdapter.setSelectedPositionNoNotify(0);
        // 根据第二行选择的地区，设置第三行试图适配器，刷新行政区域显示
        this.thirdItem.clear();
        // Districts come from entry 0 of the refreshed second list, matching the reset
        // secondPosition. setIds is not called here; the region click handler calls it afterwards.
        this.thirdItem.addAll(getThirdItem(secondItem.get(0).getCode()));
        this.thirdMenuListViewAdapter.setData(thirdItem);
        this.thirdMenuListViewAdapter.notifyDataSetChanged();
        thirdMenuListViewAdapter.setSelectedPositionNoNotify(0);
    }

    public List<FilterAreaModel> getSecondItem(String pcode) {
        //根据地区编码获取区域
        if (typeItem != null && typeItem.size() > 0) {
            // The current type's key selects which list of the region's map is returned.
            return getSecondItem(pcode, typeItem.get(typePosition).getType());
        }
        return null;
    }

    public List<FilterAreaModel> getTypeItem(String pcode) {
        //根据地区编码获取区域
        citys = dBhelper.getCity(pcode);
        // Each map key becomes a model whose name, type and code all equal the key, so a later
        // type click can find its list with citys.get(key). For example, keys A and B give two
        // entries, and picking index 1 reads citys.get("B").
        for (String key : citys.keySet()) {
            FilterAreaModel area = new FilterAreaModel();
            area.setName(key);
            area.setType(key);
            area.setCode(key);
            typeItem.add(area);
        }
        return typeItem;
    }

    public List<FilterAreaModel> getSecondItem(String pcode, String type) {
        //根据地区编码获取区域
        citys = dBhelper.getCity(pcode);
        // Returns null if the map has no list under type.
        List<FilterAreaModel> cities = citys.get(type);
        return cities;
    }

    public ArrayList<FilterAreaModel> getThirdItem(String pcode) {
        ArrayList<FilterAreaModel> districts = dBhelper.getDistrict(pcode);
        return districts;
    }

    public void setDefaultSelect() {
        // ListView.setSelection scrolls each list so that its stored position is in view.
        firstMenuListView.setSelection(firstPosition);
        secondMenuListView.setSelection(secondPosition);
        thirdMenuListView.setSelection(thirdPosition);
        typeMenuListView.setSelection(typePosition);
    }

    public void setFilterMenuViewOnSelectListener(
            FilterMenuViewOnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

}
