/*
 * Shows a drop-down under an anchor for picking an area filter in one of two modes: region then
 * mark, or subway line then station. loadCity fills both lists from FilterCache for a city and
 * wires the tab and row listeners, so it must run before the lists react. A first-list click
 * stores the chosen region or line and refills the second list. A second-list click stores the
 * mark or station, updates titleView, reports all six values through OnAreaClickListener and
 * closes the window. filterType and areaType are switched by the two tabs and decide which branch
 * each click takes, while the chosen ids persist across tab switches.
 */
package com.lansatro.hezuba.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.FilterAdapter;
import com.lansatro.hezuba.model.filter.MarkModel;
import com.lansatro.hezuba.model.filter.RegionModel;
import com.lansatro.hezuba.model.filter.SubwayModel;
import com.lansatro.hezuba.model.filter.SubwayStationModel;
import com.lansatro.hezuba.utils.DensityUtil;
import com.lansatro.hezuba.utils.FilterCache;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.ScreenUtil;
import com.lansatro.hezuba.utils.ViewUtils;

import java.util.List;

public class AreaFilterPopup implements View.OnClickListener {

	private static final String TAG = AreaFilterPopup.class.getSimpleName();

	private Context context;
	private TextView titleView;
	private TextView cityTab;
	private TextView subwayTab;
	private ListView regionListView;
	private ListView detailListView;
	private PopupWindow popupWindow;

	/**
	 * This and the next three fields start null and are filled by list clicks; markId and
	 * stationId become an empty string when row 0 is picked, and all four go out in every
	 * onAreaClick call whatever the mode, so the receiver must use areaType to know which are
	 * meaningful.
	 */
	private String regionId; // 区县id，如果是地铁类型，无效
	private String markId; // 坐标id，如果地铁类型，无效
	private String subwayLineId; // 地铁线路id，如果是区域类型，无效
	private String stationId; // 地铁站点id，如果是区域类型，无效

	// 类型筛选，1代表根据"区域-坐标"区分，2代表根据"地铁-线路-站点"区分
	private static final int TYPE_REGION = 1;
	private static final int TYPE_SUBWAY = 2;
	/**
	 * Per instance, so each AreaFilterPopup starts in region mode and loadCity returns it there.
	 */
	private int filterType = TYPE_REGION;

	// 用于反选
	private RegionModel selectedRegion; // 被选中的区县
	private SubwayModel selectedSubway; // 被选中的地铁线路
	/**
	 * Unlike regionId, which keeps the id of any clicked first-list row, this is set to an empty
	 * string when row 0 is clicked, so the listener can tell a concrete region from the whole-city
	 * row.
	 */
	private String selectedRegionId; // 被选中的区县id
	/**
	 * Starts as "sphere" to match the default region mode until a tab is clicked.
	 */
	private String areaType = "sphere"; // 类型

	/**
	 * Only second-list clicks call it, never tab or first-list clicks; when it is null, picks
	 * still update titleView and the window still closes.
	 */
	public OnAreaClickListener areaListener;

	public interface OnAreaClickListener {

		/**
		 * @param areaType   筛选的条件类型，sphere:区域筛选，subway:地铁筛选
		 * @param regionId   被选中的区县id，areaType=sphere时，有效，如果未选中，则传值空字符串 ""
		 * @param selectedRegionId 被选中的区县id，点击了全部时为空字符串 ""
		 * @param markId     被选中的区县下的坐标id，areaType=sphere时，有效，如果未选中，则传值空字符串 ""
		 * @param subwayId   被选中的地铁线路id，areaType=subway时，有效，如果未选中，则传值空字符串 ""
		 * @param stationId  被选中的地铁站点id，areaType=subway时，有效，如果未选中，则传值空字符串 ""
		 */
		void onAreaClick(String areaType, String regionId, String selectedRegionId, String markId, String subwayId, String stationId);
	}

	public void setAreaListener(OnAreaClickListener onAreaClickListener) {
		this.areaListener = onAreaClickListener;
	}

	/**
	 * Builds the window once around the inflated layout; both lists stay empty and unclickable
	 * until loadCity runs, and the dismiss listener is the caller's hook for when the window
	 * closes.
	 */
	public AreaFilterPopup(Context context, TextView titleView, PopupWindow.OnDismissListener listener) {
		this.context = context;
		this.titleView = titleView;
		View view = LayoutInflater.from(context).inflate(R.layout.layout_hezu_area_sort, null);

		cityTab = (TextView) view.findViewById(R.id.tv_city_area);
		subwayTab = (TextView) view.findViewById(R.id.tv_subway);

		regionListView = (ListView) view.findViewById(R.id.lv_item_2);
		detailListView = (ListView) view.findViewById(R.id.lv_item_3);

		popupWindow = new PopupWindow(view);
		popupWindow.setFocusable(true);

		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// A background drawable, here fully transparent, is what lets outside touches and the back
		// key dismiss a PopupWindow on older platform versions.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setOutsideTouchable(true);// 点击外部Dismiss
		popupWindow.update();
		popupWindow.setOnDismissListener(listener);
	}

	/**
	 * A height set here lasts only until showPopupWinow opens the window, since that method always
	 * sets its own computed height first.
	 */
	public void setPopupHeight(int height) {
		popupWindow.setHeight(height);
	}

	/**
	 * Toggles the window: a call while it is showing closes it; otherwise it opens 3 px below
	 * anchorView, tall enough to reach just above a 55 dp bottom bar, and the title arrow is
	 * switched to point up.
	 */
	public void showPopupWinow(View anchorView) {

		/**
		 *  弹出层的高度为从区域范围条(40DP)底部到底部栏(55DP)上方
		 */
		int[] location = new int[2];

		anchorView.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];

		LogUtils.d(TAG, "区域范围layout在屏幕内的坐标为：x:" + x + ",y:" + y);

		int areaBarH = DensityUtil.dip2px(context, 40); // 区域条高度40DP
		LogUtils.d(TAG, "区域范围高度为：" + areaBarH);

		int areaPopBtmY = y + areaBarH;
		LogUtils.d(TAG, "区域范围底部Y坐标为：" + areaPopBtmY);

		int navigationBarH = DensityUtil.dip2px(context, 55); // 底部栏高度：55DP

		LogUtils.d(TAG, "底部栏高度为：" + navigationBarH);

		int W = ScreenUtil.getScreenHeight(context);
		// W is the screen height here. Example: anchor at y=300, 40 dp as 120 px and 55 dp as 165
		// px on a 1920 px screen give a bottom edge of 420 and 1920 - 165 - 420 = 1335, then 1353
		// after the 18 px added next.
		int areaPopH = W - navigationBarH - areaPopBtmY;

		// 额外补偿18像素
		areaPopH = areaPopH + 18;

		LogUtils.i(TAG, "区域范围的popupwindow最大高度应为：" + areaPopH);

		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {

			popupWindow.setHeight(areaPopH);
			popupWindow.showAsDropDown(anchorView, 0, 3);
			ViewUtils.setRightDrawable(titleView, R.drawable.sort_arrow_up);
		}

	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	/**
	 * Fills both lists for a city and installs all click listeners; the listeners capture the
	 * lists loaded here, so calling it again for another city rebinds them to that city's data,
	 * and it puts the popup back into region mode with the city tab highlighted.
	 */
	public void loadCity(String cityIdStr) {

		// Integer.valueOf throws NumberFormatException for null or non-numeric input, so cityIdStr
		// must be a decimal integer string.
		int cityId = Integer.valueOf(cityIdStr);

		// 区县
		final List<RegionModel> regions = FilterCache.getRegions(cityId);

		LogUtils.v(TAG, "从缓存中获取的当前城市id：" + cityIdStr);
		LogUtils.v(TAG, "从缓存中获取的当前城市所属的区：" + regions);


		// 地铁线路
		final List<SubwayModel> subways = FilterCache.getSubways(cityId);

		FilterAdapter cityAdapter = new FilterAdapter(regions, "region");
		regionListView.setAdapter(cityAdapter);
		filterType = TYPE_REGION;
		areaType = "sphere";
		cityTab.setTextColor(context.getResources().getColor(R.color.color_filter_yellow));
		subwayTab.setTextColor(context.getResources().getColor(R.color.color_black));

		// Before any region is picked, the mark list is loaded with region id 0.
		List<MarkModel> marks = FilterCache.getMarks(cityId, 0);

		// Kept so the city tab listener can refill it with the first region's marks.
		final FilterAdapter detailCityAdapter = new FilterAdapter(marks, "mark");
		detailListView.setAdapter(detailCityAdapter);

		cityTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cityAreaClick(regions, detailCityAdapter);
			}

		});

		subwayTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				subwayClick(subways);
			}

		});

		// 顶部第一个listview
		regionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				listview1ItemClick(position, regions, subways);
			}

		});

		// 顶部第二个listview
		detailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				listview2ItemClick(position, cityIdStr);
			}

		});
	}

	/**
	 * Sends a second-list click to the region or subway handler by the current filterType; an
	 * empty cityIdStr skips both.
	 */
	private void listview2ItemClick(int position, String cityIdStr) {

		LogUtils.v(TAG, "点击第二个listview操作，cityId:" + cityIdStr);
		LogUtils.v(TAG, "点击第二个listview操作，FILTER_TYPE:" + filterType);
		LogUtils.v(TAG, "点击第二个listview操作，subwayId:" + subwayLineId);

		if (TextUtils.isEmpty(cityIdStr)) {

		} else {

			if (filterType == TYPE_REGION) { // 城区切换

				cityItemClick(position, cityIdStr);

			} else if (filterType == TYPE_SUBWAY) { // 地铁切换

				subwayItemClick(position, cityIdStr);

			}
		}

		// The window closes after every second-list click, including ones that changed nothing.
		popupWindow.dismiss();
	}

	/**
	 * With a line chosen, takes the station at position from the cache, shows its name (or the
	 * line name for row 0, the whole-line row), flags it and reports it. With no line chosen, only
	 * row 0 is handled: stationId is cleared, the listener fires and the title falls back to the
	 * generic area text in the shadow color.
	 */
	private void subwayItemClick(int position, String cityIdStr) {

		if (!TextUtils.isEmpty(subwayLineId)) {

			int cityId = Integer.valueOf(cityIdStr);
			int subwayId = Integer.valueOf(subwayLineId);
			// The station is found by position in this freshly cached list, so its order must
			// match the list shown in detailListView.
			List<SubwayStationModel> stations = FilterCache.getSubwayStations(cityId, subwayId);

			if (stations != null && stations.size() > 0) {

				SubwayStationModel station = stations.get(position);

				stationId = station.getId();

				LogUtils.v(TAG, "选中的地铁站点为：" + station.toString());

				titleView.setText(station.getName());
				titleView.setTextColor(context.getResources().getColor(R.color.color_filter_yellow));

				if (position == 0) { // 即点击了全部，没有选中任何具体的站点

					LogUtils.i(TAG, "点击了全部");

					stationId = "";

					if(selectedSubway != null) {
						titleView.setText(selectedSubway.getName());
					}

					titleView.setTextColor(context.getResources().getColor(R.color.color_filter_yellow));

				} else { // 筛选到某个具体的站点

					LogUtils.i(TAG, "点击了城区下的地点");

				}

				// After row 0 stationId is empty, so no station is flagged unless one has an empty
				// id.
				selectStations(stations, stationId);

				// A new adapter is set so the updated selected flags are drawn.
				detailListView.setAdapter(new FilterAdapter(stations, "swstation"));

				if (areaListener != null) {

					areaListener.onAreaClick(areaType, regionId, selectedRegionId, markId, subwayLineId, stationId);

				}

			}

		} else { // 地铁线路id无效

			if (position == 0) { // 点击全部

				stationId = "";

				if (areaListener != null) {

					areaListener.onAreaClick(areaType, regionId, selectedRegionId, markId, subwayLineId, stationId);

				}

				if(selectedSubway != null) {
					titleView.setText(R.string.common_area_range);
				}

				titleView.setTextColor(context.getResources().getColor(R.color.color_text_shadow_color));

			} else { // 选择了具体站点

				LogUtils.w(TAG, "地铁线路id无效，无法选择该线路地铁的站点");

			}

		}

	}

	/**
	 * Mirrors subwayItemClick for marks: with a region chosen, it takes the mark at position among
	 * that region's cached marks, shows its name or, for row 0, the region's name, flags it and
	 * reports it. With no region chosen, only row 0 does anything, clearing markId and resetting
	 * the title.
	 */
	private void cityItemClick(int position, String cityIdStr) {

		// 如果区域id有效，显示坐标
		if (!TextUtils.isEmpty(regionId)) {

			int cityId = Integer.valueOf(cityIdStr);

			int riqId = Integer.valueOf(regionId);

			// 获取区县下的坐标
			List<MarkModel> marks = FilterCache.getMarks(cityId, riqId);

			// A null or empty mark list leaves markId unchanged and fires no callback.
			if (marks != null && marks.size() > 0) {

				MarkModel mark = marks.get(position);

				markId = mark.getId();

				LogUtils.v(TAG, "选中的坐标为：" + mark.toString());

				titleView.setText(mark.getName());
				titleView.setTextColor(context.getResources().getColor(R.color.color_filter_yellow));

				if (position == 0) { // 即点击了区县，没有选中任何具体的坐标

					LogUtils.i(TAG, "点击了全部");

					markId = "";

					if(selectedRegion != null) {
						titleView.setText(selectedRegion.getName());
					}

					titleView.setTextColor(context.getResources().getColor(R.color.color_filter_yellow));

				} else { // 筛选到某个具体的坐标

					LogUtils.i(TAG, "点击了城区下的地点");

				}

				selectMarks(marks, markId);

				detailListView.setAdapter(new FilterAdapter(selectedRegion.getMark(), "mark"));

				if (areaListener != null) { // 不为空则向外抛出当前被选中的结果

					areaListener.onAreaClick(areaType, regionId, selectedRegionId, markId, subwayLineId, stationId);

				}

			}


		} else { // 区域id无效

			// 点击了区县，此时获取不到区域id
			if (position == 0) {

				markId = "";

				if (areaListener != null) { // 不为空则向外抛出当前被选中的结果

					areaListener.onAreaClick(areaType, regionId, selectedRegionId, markId, subwayLineId, stationId);

				}

				if(selectedRegion != null) {
					titleView.setText(R.string.common_area_range);
				}

				titleView.setTextColor(context.getResources().getColor(R.color.color_text_shadow_color));

			} else {

				LogUtils.w(TAG, "地区id无效，无法选择坐标");

			}
		}
	}

	/**
	 * 顶部第一个listview
	 *
	 * @param position 点击的位置
	 * @param regions  缓存中的所有区县集合
	 * @param subways  缓存中的所有地铁线路集合
	 */
	private void listview1ItemClick(int position, List<RegionModel> regions, List<SubwayModel> subways) {
		// 切换到筛选区域
		if (filterType == TYPE_REGION) {

			// Region mode: stores the clicked region, flags it as the only selected one, redraws
			// the first list and shows that region's marks below.
			RegionModel region = regions.get(position);
			regionId = region.getId();
			selectedRegionId = regionId;
			region.setSelected(true);
			selectRegions(regions, regionId);

			regionListView.setAdapter(new FilterAdapter(regions, "region"));

			LogUtils.v(TAG, "选中的区县id为：" + region.getId());
			LogUtils.v(TAG, "选中的区县为：" + region.getName());

			selectedRegion = region;

			detailListView.setAdapter(new FilterAdapter(region.getMark(), "mark"));

			// regionId keeps row 0's id, so cityItemClick still takes its region branch, while
			// selectedRegionId is blanked.
			if (position == 0) { // 即点击了城区，没有选中任何具体的城区

				LogUtils.i(TAG, "点击了全部");

				selectedRegionId = "";

			} else { // 筛选到某个具体的城区

				LogUtils.i(TAG, "点击了城区");

			}

		} else if (filterType == TYPE_SUBWAY) { // 切换到筛选地铁

			// Subway mode: stores the line and shows its stations; no callback fires until a
			// station is clicked.
			SubwayModel line = subways.get(position);
			subwayLineId = line.getId();
			selectSubways(subways, subwayLineId);

			regionListView.setAdapter(new FilterAdapter(subways, "subway"));

			selectedSubway = line;

			LogUtils.v(TAG, "选中的地铁线路id为：" + line.getId());
			LogUtils.v(TAG, "选中的地铁线路为：" + line.getName());

			List<SubwayStationModel> stations = line.getSubwayStation();

			detailListView.setAdapter(new FilterAdapter(stations, "swstation"));
		}
	}

	/**
	 * 地铁按钮点击
	 *
	 * @param subways 缓存中的所有地铁线路集合
	 */
	private void subwayClick(List<SubwayModel> subways) {
		// Switches to subway mode, lists every line and shows the first line's stations without
		// selecting that line; subwayLineId and selectedSubway keep their previous values.
		filterType = TYPE_SUBWAY; // 地铁类型

		LogUtils.v(TAG, "点击地铁按钮");
		cityTab.setTextColor(context.getResources().getColor(R.color.color_black));
		subwayTab.setTextColor(context.getResources().getColor(R.color.color_filter_yellow));

		regionListView.setAdapter(new FilterAdapter(subways, "subway"));

		LogUtils.v(TAG, "从缓存总查出的当前地铁线路为：" + subways.toString());

		// subways must not be empty, since get(0) throws otherwise.
		SubwayModel subway = subways.get(0);

		List<SubwayStationModel> stations = subway.getSubwayStation();

		LogUtils.v(TAG, "从缓存总查出的当前地铁线的所有站为：" + stations);

		detailListView.setAdapter(new FilterAdapter(stations, "swstation"));

		areaType = "subway";
	}

	/**
	 * 城市按钮点击
	 *
	 * @param regions           缓存中的所有区县集合
	 * @param detailCityAdapter 第二个listview的适配器
	 */
	private void cityAreaClick(List<RegionModel> regions, FilterAdapter detailCityAdapter) {
		// Switches back to region mode and shows the first region's marks; like subwayClick, it
		// keeps the previously chosen ids.
		LogUtils.v(TAG, "点击城市按钮");
		filterType = TYPE_REGION; // 区县类型
		cityTab.setTextColor(context.getResources().getColor(R.color.color_filter_yellow));
		subwayTab.setTextColor(context.getResources().getColor(R.color.color_black));

		regionListView.setAdapter(new FilterAdapter(regions, "region"));

		LogUtils.v(TAG, "从缓存总查出的当前区为：" + regions.toString());

		// 默认选择第一个区县
		RegionModel region = regions.get(0);

		detailCityAdapter.setData(region.getMark(), "mark"); // 刷新第二个listview适配器的数据

		detailListView.setAdapter(new FilterAdapter(region.getMark(), "mark"));

		areaType = "sphere"; // 区域类型
	}

	/**
	 * 空实现
	 *
	 * @param view 被点击的view
	 */
	@Override
	public void onClick(View view) {
	}

	/**
	 * 筛选是否选中
	 *
	 * @param regions  缓存中的所有区县集合
	 * @param regionId 选中的区县id
	 */
	private void selectRegions(List<RegionModel> regions, String regionId) {

		// Flags the region whose id equals regionId ignoring case and clears every other; a null
		// or empty list is left alone, and a null id matches none.
		if (regions != null && regions.size() > 0) {

			for (RegionModel rm : regions) {

				if (rm.getId().equalsIgnoreCase(regionId)) {

					rm.setSelected(true);

				} else {

					rm.setSelected(false);

				}

			}

		}

	}

	/**
	 * 筛选区县下的坐标是否选中
	 * @param marks 区县下的坐标集合
	 * @param markId 选中的坐标id
	 */
	private void selectMarks(List<MarkModel> marks, String markId) {

		// Same rule as selectRegions, applied to marks.
		if (marks != null && marks.size() > 0) {

			for (MarkModel mm : marks) {

				if (mm.getId().equalsIgnoreCase(markId)) {

					mm.setSelected(true);

				} else {

					mm.setSelected(false);

				}

			}

		}

	}

	/**
	 * 筛选是否选中
	 *
	 * @param subways 缓存中的所有地铁线路集合
	 * @param subwayId 选中的地铁id
	 */
	private void selectSubways(List<SubwayModel> subways, String subwayId) {

		// Same rule as selectRegions, applied to subway lines.
		if (subways != null && subways.size() > 0) {

			for (SubwayModel sm : subways) {

				if (sm.getId().equalsIgnoreCase(subwayId)) {

					sm.setSelected(true);

				} else {

					sm.setSelected(false);

				}

			}

		}

	}

	/**
	 * 筛选线路下的地铁站点是否选中
	 * @param stations 线路下的地铁站点集合
	 * @param stationId 选中的地铁站点id
	 */
	private void selectStations(List<SubwayStationModel> stations, String stationId) {

		// Same rule as selectRegions, applied to stations.
		if (stations != null && stations.size() > 0) {

			for (SubwayStationModel ssm : stations) {

				if (ssm.getId().equalsIgnoreCase(stationId)) {

					ssm.setSelected(true);

				} else {

					ssm.setSelected(false);

				}

			}

		}

	}
}
