/*
 * Runs the home screen: a two-page pager with a roommate list and a house list, a rotating promo
 * banner, a city picker and a row of filter popups. Each popup's listener stores its choice in a
 * field, and applyFilters sends the whole set as one map to both list fragments, so every search
 * carries the current city, gender, rent, area, source and habit values together. initData sets
 * the setup order: the stored city is read first because the area popup and the banner request
 * both use cityId, and the location request comes last so its callback can switch city once the
 * popups and fragments exist. The city-picker and mode-selector popups send their clicks back
 * through onClick, which switches the city or the page and records the chosen rent type in
 * UserPrefs for onStart to restore. A device location in another supported city leads to a confirm
 * dialog that can call switchCity.
 */
package com.lansatro.hezuba.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.FragmentAdapter;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.location.LocationManager;
import com.lansatro.hezuba.model.BannerModel;
import com.lansatro.hezuba.model.BannerValueModel;
import com.lansatro.hezuba.model.LocationModel;
import com.lansatro.hezuba.model.MoneyRange;
import com.lansatro.hezuba.net.HttpUtil;
import com.lansatro.hezuba.net.callback.LoggingProgressCallback;
import com.lansatro.hezuba.popup.AreaFilterPopup;
import com.lansatro.hezuba.popup.CityRankPopup;
import com.lansatro.hezuba.popup.GenderPopup;
import com.lansatro.hezuba.popup.HomeSelectorPopup;
import com.lansatro.hezuba.popup.HouseSourcePopup;
import com.lansatro.hezuba.popup.LivingHabitPopup;
import com.lansatro.hezuba.popup.PublishPopup;
import com.lansatro.hezuba.popup.RentRangePopup;
import com.lansatro.hezuba.ui.activity.AppBrowserActivity;
import com.lansatro.hezuba.ui.activity.PersonalCenterActivity;
import com.lansatro.hezuba.ui.navigation.CircleNavigator;
import com.lansatro.hezuba.utils.DialogUtils;
import com.lansatro.hezuba.utils.FilterCache;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.utils.ImageUtil;
import com.lansatro.hezuba.utils.IntentUtils;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.UserPrefs;
import com.lansatro.hezuba.utils.ViewUtils;
import com.lansatro.hezuba.view.NoScrollViewPager;
import com.bigkoo.convenientbanner.ConvenientBanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Also serves as the click listener for the city and mode-selector popups, which receive this
 * instance in initPopups.
 */
@ContentView(R.layout.fragment_main_layout)
public class MainBaseFragment extends BaseFragment implements OnClickListener {
  /**
   * Swiping is turned off in initTabsAndFragments; page 0 is the roommate list and page 1 the
   * house list, so pages change only through the tabs or setCurrentItem.
   */
  @ViewInject(R.id.viewpager)
  private NoScrollViewPager viewPager;
  @ViewInject(R.id.convenientBanner)
  private ConvenientBanner bannerView;
  @ViewInject(R.id.tabs)
  private TabLayout tabLayout;
  @ViewInject(R.id.toolbar_title)
  private RelativeLayout toolbarTitle;
  @ViewInject(R.id.area_sort_layout)
  private RelativeLayout areaSortLayout;
  @ViewInject(R.id.rv_citys)
  private View citysView;
  @ViewInject(R.id.tv_citys)
  private TextView cityTextView;
  @ViewInject(R.id.tv_sort_area)
  private TextView sortAreaTextView;
  @ViewInject(R.id.tv_gender_house_source)
  private TextView genderHouseSourceTextView;
  @ViewInject(R.id.tv_rent_money_range)
  private TextView rentMoneyRangeTextView;
  @ViewInject(R.id.tv_more)
  private TextView moreTextView;
  @ViewInject(R.id.switch_mode_layout)
  private View switchModeLayout;
  @ViewInject(R.id.rv_publish)
  private View publishView;
  /**
   * Resized through ViewUtils in loadBanner before each banner request.
   */
  @ViewInject(R.id.banner_layout)
  private RelativeLayout bannerLayout;

  private PublishPopup publishPopup;
  private CityRankPopup cityPopup;
  private HomeSelectorPopup modePopup;
  private AreaFilterPopup areaPopup;
  private GenderPopup genderPopup;
  private HouseSourcePopup houseSourcePopup;
  private RentRangePopup rentMoneyPopup;
  private LivingHabitPopup morePopup;
  /**
   * Labels for the rent popup rows, read in initPopups; getMoneyRange shows entry [position] for
   * any position above 0.
   */
  private String[] rentMoneyRanges;
  private RoommateFragment roommateFragment;
  private HouseFragment houseFragment;
  /**
   * Area values as last reported by the area popup; they stay null until the first selection and
   * go into the search map as null.
   */
  private String searchType, districtId, regionId, markId, subwayId, subwayStationId;
  /**
   * sexId starts at "3", the value getGenderId gives for row 0, the no-preference row; minMoney
   * and maxMoney hold an empty string when a bound is open.
   */
  private String minMoney, maxMoney, sourceName, sexId = "3";
  /**
   * Set by the more popup's toggle callbacks with whatever string it passes; they take effect only
   * when its ok button calls applyFilters.
   */
  private String noSmoke, noPet, noSleepLate;
  /**
   * Replaced by the stored id in initCity; ids 1 to 4 map to the title_beijing, title_shenzhen,
   * title_shanghai and title_guangzhou strings.
   */
  private String cityId = "1";
  /**
   * Text for the city view; showFilterControls and onClick put it back after hideFilterControls
   * has swapped in app_name.
   */
  private String cityTitle;

  private ArrayList<BannerValueModel> bannerValues = new ArrayList<>();
  /**
   * Created in initData and cancelled in onDestroy.
   */
  private Timer bannerTimer;
  private static final String TAG = MainBaseFragment.class.getSimpleName();
  private static final int PAGE_HOUSE = 1;
  private static final int MODE_GENDER = 0;
  private static final int MODE_HOUSE_SOURCE = 1;
  /**
   * Static, so one mode is shared by every instance of this class; pageChangeListener sets it, and
   * the gender/source and more click handlers read it to choose which popup or option to show.
   */
  private static int filterMode = MODE_GENDER;
  private int currentBannerIndex = 0;

  /**
   * Handed to the mode selector popup; it undoes hideFilterControls and makes the switch layout
   * clickable again after modelSwitchClick turned that off.
   */
  private OnDismissListener modeDismissListener = new OnDismissListener() {
    @Override
    public void onDismiss() {
      showFilterControls();
      switchModeLayout.setClickable(true);
      LogUtils.logInfo(TAG, "模式切换popupwindow已经关闭");
    }
  };
  /**
   * Main-thread handler: message what 1 moves the banner to currentBannerIndex, and onStart uses
   * it to post the delayed start-up check.
   */
  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          bannerView.setcurrentitem(currentBannerIndex);
          break;
      }
    }
  };
  /**
   * Keeps the shared filter button in step with the page. Page 0 filters by gender and any other
   * page by house source, and the label changes to match. The stored sexId and sourceName are left
   * as they were, so both still go into the next applyFilters map.
   */
  private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int page) {
      if (page == 0) {
        filterMode = MODE_GENDER;
        genderHouseSourceTextView.setText(R.string.common_need_gender);
      } else {
        filterMode = MODE_HOUSE_SOURCE;
        genderHouseSourceTextView.setText(R.string.common_house_source_2);
      }
    }
  };
  /**
   * The habit toggles only store values; onOkClick alone runs a search, so the toggles apply
   * together. onGenderClick writes the same sexId field that the gender popup sets.
   */
  private LivingHabitPopup.LivingHabitListener morePopupListener = new LivingHabitPopup.LivingHabitListener() {

    @Override
    public void onNoSmokingClick(String method) {
      noSmoke = method;
    }

    @Override
    public void onOkClick() {
      applyFilters();
    }

    @Override
    public void onNoPetClick(String isChecked) {
      noPet = isChecked;
    }

    @Override
    public void onNoSleepLaterClick(String isChecked) {
      noSleepLate = isChecked;
    }

    @Override
    public void onGenderClick(String gender) {
      sexId = gender;
    }
  };
  /**
   * Each dismiss listener turns its button's arrow back down, undoing the up arrow set when that
   * popup was opened.
   */
  private OnDismissListener areaDismissListener = new OnDismissListener() {

    @Override
    public void onDismiss() {
      ViewUtils.setRightDrawable(sortAreaTextView, R.drawable.sort_arrow_down);
    }
  };
  /**
   * Also passed to houseSourcePopup, since both popups drop down from the same text view.
   */
  private OnDismissListener genderDismissListener = new OnDismissListener() {

    @Override
    public void onDismiss() {
      ViewUtils.setRightDrawable(genderHouseSourceTextView, R.drawable.sort_arrow_down);
    }
  };
  private OnDismissListener rentMoneyDismissListener = new OnDismissListener() {

    @Override
    public void onDismiss() {
      ViewUtils.setRightDrawable(rentMoneyRangeTextView, R.drawable.sort_arrow_down);
    }
  };
  private OnDismissListener moreDismissListener = new OnDismissListener() {

    @Override
    public void onDismiss() {
      ViewUtils.setRightDrawable(moreTextView, R.drawable.sort_arrow_down);
    }
  };
  /**
   * getMoneyRange also relabels the button, so it must run before applyFilters reads the fields.
   * Example: row 2 gives 1000 and 2000, so minMoney is "1000" and maxMoney "2000". Row 0 gives 0
   * and 0, so both become an empty string rather than "0".
   */
  private OnItemClickListener rentMoneyItemListener = new OnItemClickListener() {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      rentMoneyPopup.dismiss();
      MoneyRange rentMoney = getMoneyRange(position);
      int min = rentMoney.getMinMoney();
      int max = rentMoney.getMaxMoney();
      minMoney = min > 0 ? "" + min : "";
      maxMoney = max > 0 ? "" + max : "";
      LogUtils.logError(TAG, "选中的租金要求minMoney：" + minMoney + ",maxMoney:" + maxMoney);
      applyFilters();
    }
  };
  /**
   * Row 0 clears sourceName to null and restores the gray hint. Rows 1 to 3 store a fixed source
   * key and show the matching arr_house_source entry in the highlight color, so that array's order
   * must match these cases.
   */
  private OnItemClickListener houseSourceItemListener = new OnItemClickListener() {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      String[] houseSourcesArr = getResources().getStringArray(R.array.arr_house_source);
      List<String> houseSources = Arrays.asList(houseSourcesArr);
      houseSourcePopup.dismiss();
      String selectedSource = houseSources.get(position);
      LogUtils.logError(TAG, "选择的房源类型为：" + selectedSource);
      switch (position) {
        case 0:
          sourceName = null;
          genderHouseSourceTextView.setText(R.string.common_house_source_2);
          genderHouseSourceTextView.setTextColor(getResources().getColor(R.color.color_text_shadow_color));
          break;
        case 1:
          sourceName = "rent";
          genderHouseSourceTextView.setText(houseSourcesArr[1]);
          genderHouseSourceTextView.setTextColor(getResources().getColor(R.color.color_filter_yellow));
          break;
        case 2:
          sourceName = "apartment";
          genderHouseSourceTextView.setText(houseSourcesArr[2]);
          genderHouseSourceTextView.setTextColor(getResources().getColor(R.color.color_filter_yellow));
          break;
        case 3:
          sourceName = "douban";
          genderHouseSourceTextView.setText(houseSourcesArr[3]);
          genderHouseSourceTextView.setTextColor(getResources().getColor(R.color.color_filter_yellow));
          break;
      }
      applyFilters();
    }
  };
  /**
   * getGenderId both returns the id and relabels the button, so the label and sexId change
   * together; a position outside 0 to 2 gives a null sexId.
   */
  private OnItemClickListener genderItemListener = new OnItemClickListener() {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      genderPopup.dismiss();
      sexId = getGenderId(position);
      LogUtils.logError(TAG, "选中的性别要求为：" + sexId);
      applyFilters();
    }
  };
  /**
   * Each click overwrites all six stored area fields with the values passed, so nothing from an
   * earlier pick survives unless the popup passes it again.
   */
  private AreaFilterPopup.OnAreaClickListener areaSelectListener = new AreaFilterPopup.OnAreaClickListener() {

    @Override
    public void onAreaClick(String searchType, String districtId, String regionId, String markId,
        String subwayId, String subwayStationId) {
      MainBaseFragment.this.searchType = searchType;
      MainBaseFragment.this.districtId = districtId;
      MainBaseFragment.this.regionId = regionId;
      MainBaseFragment.this.markId = markId;
      MainBaseFragment.this.subwayId = subwayId;
      MainBaseFragment.this.subwayStationId = subwayStationId;
      applyFilters();
      LogUtils.logError(TAG, "districtId：" + districtId);
      LogUtils.logError(TAG, "regionId：" + regionId);
      LogUtils.logError(TAG, "markId：" + markId);
      LogUtils.logError(TAG, "subwayId：" + subwayId);
      LogUtils.logError(TAG, "subwayStationId：" + subwayStationId);
    }
  };

  /**
   * Order matters. initCity sets cityId and cityTitle, which the area popup in initPopups and the
   * loadBanner request both read. The fragments that applyFilters writes to exist only after
   * initTabsAndFragments.
   */
  @Override
  protected void initData(Bundle savedInstanceState) {
    bannerTimer = new Timer();
    initCity();
    loadAddressDataIfMissing();
    initPopups();
    loadBanner();
    initTabsAndFragments();
    LocationManager.getInstance().requestLocation(locationListener);
  }

  /**
   * Filter data is fetched through FilterCache only when no addJson string is saved in UserPrefs;
   * a missing or empty value counts as absent.
   */
  private void loadAddressDataIfMissing() {
    String addJson = UserPrefs.getString("addJson", "");
    if (TextUtils.isEmpty(addJson)) {
      FilterCache.getAllFilter();
    }
  }

  /**
   * Used while the mode selector is open: the city view is disabled, the mode and publish buttons
   * are hidden, and the city text becomes app_name without its arrow. showFilterControls reverses
   * each step.
   */
  private void hideFilterControls() {
    citysView.setEnabled(false);
    switchModeLayout.setVisibility(View.GONE);
    publishView.setVisibility(View.GONE);
    cityTextView.setText(R.string.app_name);
    ViewUtils.clearDrawables(cityTextView);
  }

  private void showFilterControls() {
    citysView.setEnabled(true);
    switchModeLayout.setVisibility(View.VISIBLE);
    publishView.setVisibility(View.VISIBLE);
    ViewUtils.setRightDrawable(cityTextView, R.drawable.selector_hezu_sort_arrow);
    cityTextView.setText(cityTitle);
  }

  @Override
  public void onStart() {
    super.onStart();
    // The check runs 200 ms later on handler. While first_into_main is still true, which is its
    // default, the mode selector opens. Otherwise the saved rent type picks the page: 2 opens page
    // 0, and any other value, including the default 0, opens page 1. onClick writes both prefs.
    handler.postDelayed(new Runnable() {

      @Override
      public void run() {
        int rentType = UserPrefs.getInt("default_rent_type", 0);
        boolean firstInMain = UserPrefs.getBoolean("first_into_main", true);
        LogUtils.logVerbose(TAG, "rentType:" + rentType);
        LogUtils.logVerbose(TAG, "firstInMain:" + firstInMain);
        if (firstInMain) {
          modePopup.showPopupWindow(toolbarTitle);
          hideFilterControls();
        } else if (rentType == 2) {
          viewPager.setCurrentItem(0);
        } else {
          viewPager.setCurrentItem(1);
        }
      }
    }, 200);
  }

  public void showModePopupIfFirstLaunch() {
    // No rent type chosen yet, show the home selector popup.
    int rentModeType = UserPrefs.getInt("default_rent_type", 0);
    if (rentModeType == 0) {
      modePopup.showPopupWindow(toolbarTitle);
      hideFilterControls();
    }
  }

  /**
   * Toggles the mode selector; the switch layout stops taking clicks while it is open, and
   * modeDismissListener restores that.
   */
  @Event(R.id.switch_mode_layout)
  private void modelSwitchClick(View view) {
    if (modePopup.isPopupShowing()) {
      modePopup.dismiss();
    } else {
      modePopup.showPopupWindow(toolbarTitle);
      switchModeLayout.setClickable(false);
      hideFilterControls();
      LogUtils.logInfo(TAG, "模式切换popupwindow已经打开111");
    }
  }

  @Event(R.id.rv_publish)
  private void rvPublishedClick(View view) {
    publishPopup.showPublishPop(toolbarTitle);
  }

  @Event(R.id.rv_citys)
  private void rvCitysClick(View view) {
    cityPopup.showCityChoosePop(toolbarTitle);
  }

  /**
   * The up arrow set here is turned back down by areaDismissListener.
   */
  @Event(R.id.tv_sort_area)
  private void areaClick(View view) {// 区域
    areaPopup.showPopupWinow(areaSortLayout);
    ViewUtils.setRightDrawable(sortAreaTextView, R.drawable.sort_arrow_up);
  }

  /**
   * The same button opens the gender popup in gender mode and the house-source popup otherwise,
   * following filterMode; a second click closes whichever is open.
   */
  @Event(R.id.tv_gender_house_source)
  private void genderOrHouseSourceClick(View view) {// 性别或房屋类型筛选
    if (filterMode == MODE_GENDER) {
      if (genderPopup.isPopupShowing()) {
        genderPopup.dismiss();
      } else {
        genderPopup.showPopupWindow(areaSortLayout);
        ViewUtils.setRightDrawable(genderHouseSourceTextView, R.drawable.sort_arrow_up);
      }
    } else {
      if (houseSourcePopup.isPopupShowing()) {
        houseSourcePopup.dismiss();
      } else {
        houseSourcePopup.showPopupWindow(areaSortLayout);
        ViewUtils.setRightDrawable(genderHouseSourceTextView, R.drawable.sort_arrow_up);
      }
    }
  }

  @Event(R.id.tv_rent_money_range)
  private void rentMoneyClick(View view) {// 租金范围筛选
    if (rentMoneyPopup.isPopupShowing()) {
      rentMoneyPopup.dismiss();
    } else {
      LogUtils.logError(TAG, "租金范围来源pop显示111");
      rentMoneyPopup.showPopupWindow(areaSortLayout);
    }
  }

  /**
   * The more popup shows its gender option only in house-source mode, because in gender mode
   * gender has its own popup. Visibility is set before the toggle so it is already right when the
   * popup opens.
   */
  @Event(R.id.tv_more)
  private void moreClick(View view) {// 更多筛选
    if (filterMode == MODE_GENDER) {
      morePopup.setGenderVisible(false);
    } else {
      morePopup.setGenderVisible(true);
    }
    if (morePopup.isPopupShowing()) {
      morePopup.dismiss();
    } else {
      LogUtils.logError(TAG, "FUCK ...");
      morePopup.showPopupWindow(areaSortLayout);
      ViewUtils.setRightDrawable(moreTextView, R.drawable.sort_arrow_up);
    }
  }

  /**
   * Builds a fresh map from every filter field on each call, so the fragments get the complete
   * current state; unset fields go in as null values, which HashMap accepts. Both fragments
   * receive the same map instance.
   */
  private void applyFilters() {
    HashMap<String, String> map = new HashMap<>();
    map.put("searchType", searchType);
    map.put("cityId", cityId);
    map.put("sexId", sexId);
    map.put("minMoney", minMoney);
    map.put("maxMoney", maxMoney);
    map.put("markId", markId);
    map.put("regionId", regionId);
    map.put("subwayId", subwayId);
    map.put("subwayStationId", subwayStationId);
    map.put("sourceName", sourceName);
    map.put("noSmoke", noSmoke);
    map.put("noPet", noPet);
    map.put("noSleepLate", noSleepLate);
    roommateFragment.updateSearchParams(map);
    houseFragment.updateSearchParams(map);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (bannerTimer != null)
      bannerTimer.cancel();
    // Releases the LocationManager singleton whose location request initData started.
    LocationManager.getInstance().destroy();
  }

  /**
   * Banner page holder: each holder builds one ImageView, stretched with FIT_XY to fill the page.
   */
  public class BannerHolder implements com.bigkoo.convenientbanner.holder.Holder<BannerValueModel> {

    private ImageView imageView;

    @Override
    public View createView(Context context) {
      imageView = new ImageView(context);
      imageView.setScaleType(ScaleType.FIT_XY);
      return imageView;
    }

    /**
     * Loads the item's picture and sets a click that routes by typeName. The rent-detail types
     * call IntentUtils.openRentDetail with different type strings and flags. detailRoomie opens
     * the personal center for that user id, the circle types go through CircleNavigator, and h5
     * opens the item's url in AppBrowserActivity. Any other typeName does nothing.
     */
    @Override
    public void UpdateUI(final Context c, int position, final BannerValueModel banner) {
      ImageUtil.display(imageView, banner.getPic());
      final BannerValueModel.BannerValueData data = banner.getData();
      imageView.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          // The numeric id becomes a string because each target below takes it as text.
          final String id = "" + data.getId();
          switch (banner.getTypeName()) {
            case "detailRent":// 房租详情
              IntentUtils.openRentDetail(c, id, "1", false, null);
              break;
            case "detailWant":// 求租帖详情
              IntentUtils.openRentDetail(c, id, "2", false, null);
              break;
            case "detailDouban":// 豆瓣详情
              IntentUtils.openRentDetail(c, id, "1", true, null);
              break;
            case "detailApartment":// 名企公寓
              IntentUtils.openRentDetail(c, id, "4", false, null);
              break;
            case "detailRoomie":// 找室友
              IntentUtils.startActivityWithStringExtra(c, PersonalCenterActivity.class, "userId", "" + data.getId());
              break;
            case "detailCircle":
              CircleNavigator.openCircle(v.getContext(), id);
              break;
            case "detailCircleTopic":
              CircleNavigator.openCircleTopic(v.getContext(), id);
              break;
            case "h5":// H5
              IntentUtils.startActivityWithStringExtra(c, AppBrowserActivity.class, "url", data.getUrl());
              break;
          }
        }
      });
    }
  }

  /**
   * Posts cityId to the banner endpoint. On a reply with errorCode 0 and at least one item, it
   * rebinds the banner and starts turning every 5000 ms. A null parse result logs a warning, and a
   * nonzero errorCode or an empty list leaves the banner as it was.
   */
  public void loadBanner() {
    // Starting a fresh list keeps repeated loads, such as after a city change, from stacking old
    // banners onto new ones.
    bannerValues = new ArrayList<>();
    LogUtils.logInfo(TAG, "初始化首页广告位...");
    final LayoutInflater inflater = LayoutInflater.from(getActivity());
    // Falls back to "1", the same default as the field.
    if (cityId == null) {
      cityId = "1";
    }
    // The container is sized before the request, so its space is set whether or not any items
    // arrive.
    LayoutParams params = ViewUtils.setBannerLayoutParams(bannerLayout.getLayoutParams());
    bannerLayout.setLayoutParams(params);
    RequestParams requestParams = HttpRequestHelper.createRequestParams(ApiUrls.TOOL_BANNER_URL);
    requestParams.addBodyParameter("cityId", cityId);
    HttpUtil.postAndParse(requestParams, new LoggingProgressCallback<String>() {

      @Override
      public void onSuccess(String result) {
        BannerModel mMainBanner = GsonHelper.parseModel(result, BannerModel.class);
        LogUtils.logError(TAG, "banner的url res:" + mMainBanner);
        LogUtils.println(result);
        if (mMainBanner != null) {
          int errorCode = mMainBanner.getErrorCode();
          if (errorCode == 0) {
            List<BannerValueModel> bannerValue = mMainBanner.getValue();
            LogUtils.logVerbose(TAG, "banner数据：" + bannerValue);
            ArrayList<View> views = new ArrayList<View>();
            if (bannerValue != null && bannerValue.size() > 0) {
              for (BannerValueModel item : bannerValue) {
                bannerValues.add(item);
                View view = inflater.inflate(R.layout.layout_banner_detail, null);
                views.add(view);
              }
              // The creator makes a fresh BannerHolder for each page; the indicator array pairs
              // the normal and focused dot drawables.
              bannerView.setPages(new com.bigkoo.convenientbanner.holder.CBViewHolderCreator() {

                @Override
                public BannerHolder createHolder() {
                  return new BannerHolder();
                }
              }, bannerValues).setPageIndicator(new int[] { R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused })
                  .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL).startTurning(5000l);
            }
          }
        } else {
          LogUtils.logWarn(TAG, "加载首页广告失败...");
        }
      }

      // Network and callback errors are only logged; the banner keeps its earlier pages.
      @Override
      public void onError(Throwable ex, boolean isOnCallback) {
        LogUtils.logError(TAG, "onFailure statusCode:" + ex.toString());
      }
    });
  }

  /**
   * Reads the saved city id, 1 by default, as a string and picks its title; for any other id
   * cityTitle keeps its earlier value. It must run before initPopups and loadBanner, which read
   * cityId.
   */
  protected void initCity() {
    cityId = "" + UserPrefs.getInt("cityId", 1);
    if (cityId.equals("1")) {
      cityTitle = getString(R.string.title_beijing);
    } else if (cityId.equals("3")) {
      cityTitle = getString(R.string.title_shanghai);
    } else if (cityId.equals("2")) {
      cityTitle = getString(R.string.title_shenzhen);
    } else if (cityId.equals("4")) {
      cityTitle = getString(R.string.title_guangzhou);
    }
    cityTextView.setText(cityTitle);
  }

  /**
   * The city is saved so that initCity restores it next time. The filters are reapplied with the
   * new cityId, then the area popup reloads that city's areas and the banner its promotions.
   */
  private void switchCity(int cityId) {
    // Ids follow the same table as initCity: 2 is title_shenzhen and 3 is title_shanghai.
    switch (cityId) {
      case 1:
        cityTitle = getString(R.string.title_beijing);
        break;
      case 2:
        cityTitle = getString(R.string.title_shenzhen);
        break;
      case 3:
        cityTitle = getString(R.string.title_shanghai);
        break;
      case 4:
        cityTitle = getString(R.string.title_guangzhou);
        break;
    }
    MainBaseFragment.this.cityId = "" + cityId;
    UserPrefs.saveInt("cityId", cityId);
    cityTextView.setText(cityTitle);
    applyFilters();
    updateAreaCity();
    loadBanner();
  }

  /**
   * Reloads the area popup's districts and metro lines for the current string cityId.
   */
  private void updateAreaCity() {
    areaPopup.loadCity(cityId);
  }

  /**
   * Maps a rent popup row to bounds. Row 0 means no limit (0 and 0) and resets the label to the
   * gray hint; rows 1 to 4 are 1000-wide bands starting at 0; row 5 sets only a minimum of 4000.
   * Other rows set nothing.
   */
  private MoneyRange getMoneyRange(int position) {
    MoneyRange moneyrange = new MoneyRange();
    switch (position) {
      case 0:
        moneyrange.setMinMoney(0);
        moneyrange.setMaxMoney(0);
        rentMoneyRangeTextView.setText(R.string.common_rent_money_range);
        rentMoneyRangeTextView.setTextColor(getResources().getColor(R.color.color_text_shadow_color));
        break;
      case 1:
        moneyrange.setMinMoney(0);
        moneyrange.setMaxMoney(1000);
        break;
      case 2:
        moneyrange.setMinMoney(1000);
        moneyrange.setMaxMoney(2000);
        break;
      case 3:
        moneyrange.setMinMoney(2000);
        moneyrange.setMaxMoney(3000);
        break;
      case 4:
        moneyrange.setMinMoney(3000);
        moneyrange.setMaxMoney(4000);
        break;
      case 5:
        moneyrange.setMinMoney(4000);
        break;
    }

    // For rows above 0 the label becomes the matching arr_rent_money entry in the highlight color,
    // so that array's order must match the cases above; the length check skips the relabel when
    // the array is shorter.
    if (rentMoneyRanges != null && rentMoneyRanges.length > position && position > 0) {
      rentMoneyRangeTextView.setText(rentMoneyRanges[position]);
      rentMoneyRangeTextView.setTextColor(getResources().getColor(R.color.color_filter_yellow));
    }
    return moneyrange;
  }

  /**
   * Row 0 gives "3" (no preference) with the gray hint, row 1 gives "1" and row 2 gives "2", both
   * with the highlight color; any other row gives null and leaves the label alone.
   */
  private String getGenderId(int position) {
    String genderId = null;
    switch (position) {
      case 0:
        genderId = "3";
        LogUtils.logVerbose(TAG, "选择的性别是是不限");
        genderHouseSourceTextView.setText(R.string.common_need_gender);
        genderHouseSourceTextView.setTextColor(getResources().getColor(R.color.color_text_shadow_color));
        break;
      case 1:
        genderId = "1";
        LogUtils.logVerbose(TAG, "选择的性别是是男生");
        genderHouseSourceTextView.setText(R.string.common_boy_2);
        genderHouseSourceTextView.setTextColor(getResources().getColor(R.color.color_filter_yellow));
        break;
      case 2:
        genderId = "2";
        LogUtils.logVerbose(TAG, "选择的性别是是女生");
        genderHouseSourceTextView.setText(R.string.common_girl_2);
        genderHouseSourceTextView.setTextColor(getResources().getColor(R.color.color_filter_yellow));
        break;
    }
    return genderId;
  }

  /**
   * Titles and fragments are added in the same order, so tab 0, page 0 and the roommate fragment
   * line up, as do tab 1 and the house fragment; onClick, onStart and pageChangeListener depend on
   * these indexes. Each fragment gets its own search URL.
   */
  private void initTabsAndFragments() {
    List<String> titles = new ArrayList<String>();
    titles.add(getString(R.string.app_name));
    titles.add(getString(R.string.common_house_source));
    viewPager.setScrollable(false);
    for (int i = 0; i < titles.size(); i++) {
      tabLayout.addTab(tabLayout.newTab().setText(titles.get(i)));
    }
    roommateFragment = new RoommateFragment();
    roommateFragment.setSearchKey(ApiUrls.WANT_SEARCH_ALT_URL);
    houseFragment = new HouseFragment();
    houseFragment.setRequestType(ApiUrls.RENT_SEARCH_ALT_URL);
    ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    fragments.add(roommateFragment);
    fragments.add(houseFragment);
    FragmentAdapter adapter = new FragmentAdapter(getChildFragmentManager(), fragments, titles);
    viewPager.setAdapter(adapter);
    viewPager.addOnPageChangeListener(pageChangeListener);
    tabLayout.setupWithViewPager(viewPager);
    tabLayout.setTabsFromPagerAdapter(adapter);
  }

  /**
   * Shared handler for the city and mode-selector popups, with city ids matching initCity (iv_sh
   * is 3, iv_sz is 2). The two find layouts pick the page and save default_rent_type (2 for
   * roommates, 1 for houses) along with the cleared first-launch flag that onStart reads.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_bj:// 切换到北京
        switchCity(1);
        break;
      case R.id.iv_sh:// 切换到上海
        switchCity(3);
        break;
      case R.id.iv_sz:// 切换到深圳
        switchCity(2);
        break;
      case R.id.iv_gz:// 切换到广州
        switchCity(4);
        break;
      case R.id.find_roommate_layout:
        viewPager.setCurrentItem(0);
        modePopup.dismiss();
        UserPrefs.saveInt("default_rent_type", 2);
        UserPrefs.saveBoolean("first_into_main", false);
        break;
      case R.id.find_house_layout:
        viewPager.setCurrentItem(1);
        modePopup.dismiss();
        UserPrefs.saveInt("default_rent_type", 1);
        UserPrefs.saveBoolean("first_into_main", false);
        break;
      case R.id.published_need_layout:
        publishPopup.showPublishPop(toolbarTitle);
        UserPrefs.saveBoolean("first_into_main", false);
        break;
    }
    // Runs after every click, so the city popup closes and the city text returns to cityTitle even
    // after mode-selector clicks, replacing the app_name that hideFilterControls put there.
    cityPopup.dismiss();
    cityTextView.setText(cityTitle);
  }

  /**
   * Only received locations are acted on; a failed lookup is ignored.
   */
  private LocationManager.LocationCallback locationListener = new LocationManager.LocationCallback() {

    @Override
    public void onLocationReceived(LocationModel locationModel) {
      LogUtils.logError(TAG, "获取到的定位数据111：" + locationModel.toString());
      if (locationModel != null) {
        handleLocation(locationModel);
      }
    }

    @Override
    public void onLocationFailed(LocationModel locationModel) {
    }
  };

  /**
   * cityPopup and modePopup get this fragment as their click listener, which routes to onClick.
   * The area popup loads the current cityId at once. houseSourcePopup reuses genderDismissListener
   * because both popups set the arrow on the same text view.
   */
  private void initPopups() {
    rentMoneyRanges = context.getResources().getStringArray(R.array.arr_rent_money);
    publishPopup = new PublishPopup(getActivity());
    cityPopup = new CityRankPopup(getActivity(), this);
    modePopup = new HomeSelectorPopup(getActivity(), this, modeDismissListener);
    areaPopup = new AreaFilterPopup(getActivity(), sortAreaTextView, areaDismissListener);
    areaPopup.loadCity(cityId);
    areaPopup.setAreaListener(areaSelectListener);
    genderPopup = new GenderPopup(getActivity(), genderItemListener, genderDismissListener);
    houseSourcePopup = new HouseSourcePopup(getActivity(), houseSourceItemListener, genderDismissListener);
    rentMoneyPopup = new RentRangePopup(getActivity(), rentMoneyItemListener, rentMoneyDismissListener);
    morePopup = new LivingHabitPopup(getActivity(), moreDismissListener);
    morePopup.setListener(morePopupListener);
  }

  /**
   * Prompts only when both names are non-empty, the located city does not contain the current
   * title, and it does contain one of the four supported titles. Example: with cityTitle as
   * title_beijing and a located city containing title_shanghai, confirming calls switchCity(3),
   * while cancel does nothing.
   */
  private void handleLocation(LocationModel locationModel) {
    String city = locationModel.getCity();
    if (!TextUtils.isEmpty(cityTitle) && !TextUtils.isEmpty(city) && !city.contains(cityTitle)
        && (city.contains(getString(R.string.title_beijing)) || city.contains(getString(R.string.title_shanghai))
            || city.contains(getString(R.string.title_shenzhen))
            || city.contains(getString(R.string.title_guangzhou)))) {
      String message = getString(R.string.tips_location_switch, city, cityTitle, city);
      String title = getString(R.string.common_prompt);
      String okString = getString(R.string.common_ok);
      String cancelString = getString(R.string.common_cancel);
      final int targetCityId = getCityIdByName(city);
      DialogUtils.showConfirmDialog(getActivity(), title, message, okString, new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
          // getCityIdByName returns 0 when no title matches; this check keeps that 0 out of
          // switchCity.
          if (targetCityId > 0) {
            switchCity(targetCityId);
          }
        }
      }, cancelString, null, true);
    }
  }

  /**
   * Substring match in the order beijing, shenzhen, shanghai, guangzhou: the first hit wins, no
   * match gives 0, and the ids agree with initCity and switchCity.
   */
  private int getCityIdByName(String name) {
    int cityId;
    if (name.contains(getString(R.string.title_beijing))) {
      cityId = 1;
    } else if (name.contains(getString(R.string.title_shenzhen))) {
      cityId = 2;
    } else if (name.contains(getString(R.string.title_shanghai))) {
      cityId = 3;
    } else if (name.contains(getString(R.string.title_guangzhou))) {
      cityId = 4;
    } else {
      cityId = 0;
    }
    return cityId;
  }
}
