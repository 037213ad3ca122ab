/*
 * Collects the first step of a rental listing and hands it on to the next page. City and location
 * come back from child activities through onActivityResult, and house and room types are chosen
 * from lists that are either cached in UserPrefs or fetched from the server. Rent is typed in, the
 * move-in date comes from a date picker and the required gender from a radio group. Each callback
 * writes into shared fields, and nextStepClick later reads them all, validates them in a fixed
 * order, copies them into StaticValue and opens PublishHouse3Activity.
 */
package com.lansatro.hezuba.ui.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.constants.AppUrl;
import com.lansatro.hezuba.constants.ErrorCodeHelper;
import com.lansatro.hezuba.constants.StaticValue;
import com.lansatro.hezuba.db.FilterDbHelper;
import com.lansatro.hezuba.model.CityModel;
import com.lansatro.hezuba.model.FilterAreaModel;
import com.lansatro.hezuba.model.HouseTypeModel;
import com.lansatro.hezuba.model.RoomTypeModel;
import com.lansatro.hezuba.net.HttpHelper;
import com.lansatro.hezuba.net.callback.SimpleHttpRequestCallBack;
import com.lansatro.hezuba.utils.IntentUtils;
import com.lansatro.hezuba.utils.DateUtil;
import com.lansatro.hezuba.utils.GsonUtil;
import com.lansatro.hezuba.utils.Logger;
import com.lansatro.hezuba.utils.RequestUtil;
import com.lansatro.hezuba.utils.UserPrefs;
import com.lansatro.hezuba.utils.ToastUtil;
import com.andexert.library.RippleView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我要出租页面
 */
@ContentView(R.layout.activity_publish_house1)
public class PublishHouse1Activity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag passed to every Logger call in this activity.
     */
    private static final String TAG = PublishHouse1Activity.class.getSimpleName();
    @ViewInject(R.id.content_layout)
    private View contentView;                   // 根布局
    private TextView tvCityName, tvRoomRight;
    private TextView tvAddrRight, tvLiveInDate;
    private TextView tvHouseRight;
    private EditText etbudget;
    private DatePickerDialog dateDialog;
    /**
     * Set only by the city picker result (request code 1); while it is empty, nextStepClick
     * refuses to continue.
     */
    private String cityId;
    private String districtId;
    private String houseId;
    private String gender;
    private String roomId;
    /**
     * Filled by the location picker result, with -1 when the extra is absent. Before any pick both
     * stay 0.0, and nextStepClick copies them without a check, so they would be sent on as "0.0".
     */
    private double lon;                         // 经度
    private double lat;
    private String moveHomeStr;
    private String houseName, roomName;
    /**
     * 0 means no gender chosen, 1 is rb_boy and 2 is rb_girl; nextStepClick blocks on 0.
     */
    private int genderId;
    private Date moveHomeDate;
    /**
     * Null until filled from UserPrefs in init or by the network callback. Opening the picker
     * before then shows a dialog with no items.
     */
    private List<CityModel> hoseTypeList;
    private List<CityModel> roomTypeList;
    FilterDbHelper dBhelper;
    @ViewInject(R.id.rg_gender_group)
    private RadioGroup radioGroup;
    private String addrName;
    @ViewInject(R.id.rv_next_step)
    private RippleView rvNextStep;

    /**
     * Starts from the current moment and overwrites only year, month and day, so the time of day
     * stays as now. monthOfYear is zero-based, as Calendar.MONTH expects; index 0 becomes "-01-"
     * in the formatted string. moveHomeStr is the value validation checks.
     */
    private DatePickerDialog.OnDateSetListener onDateChange = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Logger.d(TAG, "year:" + year + ",month:" + monthOfYear + ",day:" + dayOfMonth);
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, monthOfYear);
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            moveHomeDate = c.getTime();
            moveHomeStr = DateUtil.getFormatTime(moveHomeDate, "yyyy-MM-dd");
            tvLiveInDate.setText(moveHomeStr);
            Logger.d(TAG, "选择的入住日期为：" + moveHomeStr);
        }
    };

    /**
     * Runs once when the activity is created; the injected views are already bound, since initView
     * uses contentView and radioGroup.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        // Created first because the location helpers query it.
        dBhelper = new FilterDbHelper(context);
        initView();
        initDateDialog();
        // The cached list is used only when both the model and its value are non-null; otherwise a
        // network fetch fills the field asynchronously.
        HouseTypeModel houseType = UserPrefs.getHouseType();
        if (houseType != null && houseType.getValue() != null) {
            hoseTypeList = houseType.getValue();
        } else {
            Logger.d(TAG, "本地没有存储房屋类型");
            getHouseType();
        }

        RoomTypeModel roomType = UserPrefs.getRoomType();
        if (roomType != null && roomType.getValue() != null) {
            roomTypeList = roomType.getValue();
        } else {
            Logger.d(TAG, "本地没有存储房间类型");
            getRoomType();
        }
    }

    /**
     * 获取房间类型
     */
    private void getRoomType() {
        RequestParams params = RequestUtil.getRequestParams(AppUrl.APP_ROOM_TYPE_URL);
        // The raw response is stored in UserPrefs whatever its error code. The field is replaced
        // only when errorCode is 0, and a response that parses to null changes nothing.
        HttpHelper.post(params, new SimpleHttpRequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                RoomTypeModel model = GsonUtil.parseRoomType(result);
                UserPrefs.saveRoomType(result);
                Logger.d(TAG, "result:" + result);
                Logger.d(TAG, "model:" + model);
                if (model != null) {
                    int code = model.getErrorCode();
                    if (code == 0) {
                        roomTypeList = model.getValue();
                        Logger.d(TAG, "获取房间类型成功222...");
                    } else {
                        Logger.d(TAG, "获取房间类型失败222...");
                        String desc = ErrorCodeHelper.getGlobalErrorDesc(code);
                        ToastUtil.showShort(desc);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure only a toast is shown, so roomTypeList keeps its previous value,
                // possibly null.
                ToastUtil.showShort(R.string.erro_get_data);
            }
        });
    }

    /**
     * 获取房屋类型
     */
    private void getHouseType() {
        RequestParams params = RequestUtil.getRequestParams(AppUrl.APP_HOUSE_TYPE_URL);
        HttpHelper.post(params, new SimpleHttpRequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // Same flow as getRoomType: cache the raw text, then take the list only when
                // errorCode is 0.
                HouseTypeModel model = GsonUtil.parseHouseType(result);
                UserPrefs.saveHouseType(result);
                Logger.d(TAG, "result:" + result);
                Logger.d(TAG, "model:" + model);
                if (model != null) {
                    int code = model.getErrorCode();
                    if (code == 0) {
                        hoseTypeList = model.getValue();
                        Logger.d(TAG, "获取房屋类型成功111...");
                    } else {
                        Logger.d(TAG, "获取房屋类型失败111...");
                        String desc = ErrorCodeHelper.getGlobalErrorDesc(code);
                        ToastUtil.showShort(desc);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The house type list stays as it was after a network error.
                ToastUtil.showShort(R.string.erro_get_data);
            }
        });
    }

    private void initDateDialog() {
        /** 日期选择dialog */
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The dialog is built once with today's date as its initial selection and reused on every
        // tap. It keeps showing the last picked date.
        dateDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, onDateChange, year, month, day);
    }

    private void initView() {
        // Sends an analytics event each time the page is built.
        MobclickAgent.onEvent(this, "public005");
        // Every row is the same included layout with shared child ids (tv_left_text,
        // tv_right_text). Each lookup is therefore scoped to its row view; searching from
        // contentView would find only the first row's children.
        View cityView = contentView.findViewById(R.id.layout_city);
        ((TextView) cityView.findViewById(R.id.tv_left_text)).setText(R.string.publish_city);
        tvCityName = (TextView) cityView.findViewById(R.id.tv_right_text);
        cityView.setOnClickListener(this);

        View addrView = contentView.findViewById(R.id.layout_district);
        ((TextView) addrView.findViewById(R.id.tv_left_text)).setText(R.string.publish_addr);
        tvAddrRight = (TextView) addrView.findViewById(R.id.tv_right_text);
        addrView.setOnClickListener(this);

        View houseView = contentView.findViewById(R.id.layout_house);
        ((TextView) houseView.findViewById(R.id.tv_left_text)).setText(R.string.publish_house_type);
        tvHouseRight = (TextView) houseView.findViewById(R.id.tv_right_text);
        houseView.setOnClickListener(this);

        View roomView = contentView.findViewById(R.id.layout_room);
        ((TextView) roomView.findViewById(R.id.tv_left_text)).setText(R.string.publish_room_type);
        tvRoomRight = (TextView) roomView.findViewById(R.id.tv_right_text);
        roomView.setOnClickListener(this);

        View moneyView = contentView.findViewById(R.id.layout_money);
        ((TextView) moneyView.findViewById(R.id.tv_left_text)).setText(R.string.publish_rent_money);
        // The rent row holds an EditText instead of a right-hand label, and its text is read
        // directly at validation time.
        etbudget = (EditText) moneyView.findViewById(R.id.et_budget);

        View moveHourseView = contentView.findViewById(R.id.layout_move_hourse_date);
        ((TextView) moveHourseView.findViewById(R.id.tv_left_text)).setText(R.string.publish_live_in_date);
        tvLiveInDate = (TextView) moveHourseView.findViewById(R.id.tv_right_text);
        moveHourseView.setOnClickListener(this);

        View genderView = contentView.findViewById(R.id.layout_gender);
        ((TextView) genderView.findViewById(R.id.tv_gender_left)).setText(R.string.publish_need_gender);
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        // Calling the listener once by hand picks up a button that is checked in the layout. With
        // nothing checked the id is -1, no case matches, and genderId stays 0.
        onCheckedChangeListener.onCheckedChanged(radioGroup, radioGroup.getCheckedRadioButtonId());
    }

    /**
     * 下一步按钮
     */
    @Event(R.id.rv_next_step)
    private void nextStepClick(View view) {
        // 对参数进行校验
        if (TextUtils.isEmpty(cityId)) {
            // Checks run top to bottom and stop at the first empty value, so the user sees one
            // toast naming the first missing field. The address check uses addrName, which comes
            // from the location picker.
            ToastUtil.showShort("请先选择城市");
        } else if (TextUtils.isEmpty(addrName)) {
            ToastUtil.showShort("请先选择地址");
        } else if (TextUtils.isEmpty(houseId)) {
            ToastUtil.showShort("请先选房屋类型");
        } else if (TextUtils.isEmpty(roomId)) {
            ToastUtil.showShort("请先出租的房间类型");
        } else if (TextUtils.isEmpty(etbudget.getText().toString())) {
            // Rent is only checked for being empty, and its text is passed on unchanged.
            ToastUtil.showShort("请先输入租金");
        } else if (TextUtils.isEmpty(moveHomeStr)) {
            ToastUtil.showShort("请先输入入住日期");
        } else if (genderId == 0) {
            ToastUtil.showShort("请先选择性别");
        } else {
            // Values reach the next page through static fields rather than Intent extras. Numbers
            // become strings by concatenation: genderId 2 gives "2" and lat 31.2 gives "31.2".
            StaticValue.STATIC_CITY_ID = cityId;          // 参数存到静态变量中
            StaticValue.STATIC_ADDR = addrName;
            StaticValue.STATIC_HOUSE_ID = houseId;
            StaticValue.STATIC_ROOM_ID = roomId;
            StaticValue.STATIC_MONEY = etbudget.getText().toString();
            StaticValue.STATIC_MOVE_HOME_DATE = moveHomeStr;
            StaticValue.STATIC_GENDER = genderId + "";
            StaticValue.STATIC_LONGITUDE = lon + "";
            StaticValue.STATIC_LATITUDE = lat + "";

            openActivity(PublishHouse3Activity.class);
        }
    } // end method nextStepClick

    @Override
    public void onClick(View v) {
        // Request codes 1 and 2 must match the branches in onActivityResult, which tell the city
        // result from the location result.
        switch (v.getId()) {
            case R.id.layout_city:
                IntentUtils.startActivityForResult(this, ChooseCityActivity.class, 1);
                break;
            case R.id.layout_district:
                IntentUtils.startActivityForResult(this, ChooseLocationActivity.class, 2);
                break;
            case R.id.layout_house:
                // House and room types are picked in an in-page dialog, so they need no activity
                // result.
                showHouseType();
                break;
            case R.id.layout_room:
                showRoomType();
                break;
            case R.id.layout_move_hourse_date:
                // The same dialog instance is shown every time; picking a date fires onDateChange.
                dateDialog.show();
                break;
        } // end switch
    }

    /**
     * 显示房间类型
     */
    private void showRoomType() {
        // Names are added in list order, so the dialog's item index is also the index into
        // roomTypeList.
        ArrayList<String> markList = new ArrayList<>();
        if (roomTypeList != null && roomTypeList.size() > 0) {
            for (int i = 0; i < roomTypeList.size(); i++) {
                markList.add(roomTypeList.get(i).getName());
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("选择房间类型");
        // An empty or null roomTypeList gives a zero-length array and a dialog with only its
        // title.
        String[] items = markList.toArray(new String[markList.size()]);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen entry's id is what validation checks and what is later stored as
                // STATIC_ROOM_ID; the name is only shown.
                CityModel model = roomTypeList.get(which);
                roomId = model.getId();
                roomName = model.getName();
                tvRoomRight.setText(roomName);
            }
        });
        builder.show();
    }

    /**
     * 显示房屋类型
     */
    private void showHouseType() {
        // Builds labels in the same order as hoseTypeList, keeping dialog positions and list
        // positions aligned.
        ArrayList<String> markList = new ArrayList<>();
        if (hoseTypeList != null && hoseTypeList.size() > 0) {
            for (int i = 0; i < hoseTypeList.size(); i++) {
                markList.add(hoseTypeList.get(i).getName());
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("选择房屋类型");
        String[] items = markList.toArray(new String[markList.size()]);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sets houseId, the value that the house type validation step checks.
                CityModel model = hoseTypeList.get(which);
                houseId = model.getId();
                houseName = model.getName();
                tvHouseRight.setText(houseName);
            }
        });
        builder.show();
    }

    private void showMark(String cityId, String districtId) {
        if (TextUtils.isEmpty(cityId)) {
            ToastUtil.showShort("请先选择城市");
        } else if (TextUtils.isEmpty(districtId)) {
            ToastUtil.showShort("请先选择区域");
        } else {
            ArrayList<String> markList = new ArrayList<>();
            dBhelper.getCity(cityId);
            final ArrayList<FilterAreaModel> district = dBhelper.getDistrict(districtId);
            for (int i = 0; i < district.size(); i++) {
                markList.add(district.get(i).getName());
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle("选择坐标");
            String[] items = markList.toArray(new String[markList.size()]);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FilterAreaModel filterAreaModel = district.get(which);
                    houseId = filterAreaModel.getCode();
                    houseName = filterAreaModel.getName();
                    tvRoomRight.setText(houseName);
                }

            });
            builder.show();
        }
    }

    private void showDistrict(String cityId) {
        if (TextUtils.isEmpty(cityId)) {
            ToastUtil.showShort("请先选择城市");
        } else {
            ArrayList<String> markList = new ArrayList<>();
            Map<String, List<FilterAreaModel>> city = dBhelper.getCity(cityId);
            final List<FilterAreaModel> filterAreaModels = city.get("生活圈");
            for (int i = 0; i < filterAreaModels.size(); i++) {
                markList.add(filterAreaModels.get(i).getName());
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle("选择区域");
            String[] items = markList.toArray(new String[markList.size()]);
            Logger.d(TAG, "items:" + items);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FilterAreaModel areaModel = filterAreaModels.get(which);
                    districtId = areaModel.getCode();
                    addrName = areaModel.getName();
                    tvAddrRight.setText(addrName);
                    houseId = null;
                    houseName = null;
                    tvRoomRight.setText(null);
                    Logger.d(TAG, areaModel.toString());
                }
            });
            builder.show();
        }
    }

    /**
     * RadioGroup监听器
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Ids other than the two buttons, including -1 for a cleared group, leave gender and
            // genderId unchanged.
            switch (checkedId) {
                case R.id.rb_boy:
                    gender = getString(R.string.common_boy);
                    genderId = 1;
                    break;
                case R.id.rb_girl:
                    gender = getString(R.string.common_girl);
                    genderId = 2;
                    break;
            }
        }
    };

    /**
     * Receives results from both pickers started in onClick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requestCode is tested, not resultCode. A null Intent, as when the picker closes
        // without returning data, leaves the current selection untouched.
        if (requestCode == 1) {             // 选择城市
            if (data != null) {
                String cityName = data.getStringExtra("city_name");
                // The city id travels under the key "cityId" and the display name under
                // "city_name"; both are read from the same Intent.
                String id = data.getStringExtra("cityId");
                tvCityName.setText(cityName);
                cityId = id;
                Logger.v(TAG, "name:" + cityName);
            }
        } else if (requestCode == 2) {      // 选择定位
            if (data != null) {
                // A missing extra gives -1 instead of keeping the previous coordinate.
                lon = data.getDoubleExtra("longitude", -1);
                lat = data.getDoubleExtra("latitude", -1);
                // addrName is replaced even when the extra is absent, which makes it null and
                // blocks nextStepClick until a location is chosen again.
                addrName = data.getStringExtra("addr");
                Logger.d(TAG, "lat：" + lat + ",lon:" + lon + ",addr:" + addrName);
                tvAddrRight.setText(addrName);
            }
        }
    }
}
