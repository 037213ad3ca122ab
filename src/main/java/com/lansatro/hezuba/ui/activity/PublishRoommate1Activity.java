/*
 * Collects what a roommate post needs: a city from a chooser activity, a district and a mark from
 * list dialogs filled by FilterDbHelper, a budget, a move date and a gender. Each choice is kept
 * in a field and shown in its row. Choosing a new city clears the district and mark, and choosing
 * a district clears the mark, so later choices always follow earlier ones. The next-step button
 * checks the fields in order, copies them into StaticValue static fields and opens
 * PublishRoommate3Activity.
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

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.constants.StaticValue;
import com.lansatro.hezuba.db.FilterDbHelper;
import com.lansatro.hezuba.model.FilterAreaModel;
import com.lansatro.hezuba.utils.IntentUtils;
import com.lansatro.hezuba.utils.DateUtil;
import com.lansatro.hezuba.utils.Logger;
import com.lansatro.hezuba.utils.ToastUtil;
import com.andexert.library.RippleView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 发布找舍友--获取需求信息
 */
@ContentView(R.layout.activity_publish_roommate1)
public class PublishRoommate1Activity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = PublishRoommate1Activity.class.getSimpleName();
    @ViewInject(R.id.content_layout)
    private View contentView;
    @ViewInject(R.id.rv_next_step)
    private RippleView rvNextStep;
    private DatePickerDialog dateDialog;
    private TextView tvCityName,tvDistrictRight,tvMarkRight,tvMoveHourseDate;
    private EditText etbudget;
    private String cityId,districtId,districtName,markId,markName,moveHomeStr;
    private Date moveHomeDate;
    private String gender;   //性别
    /**
     * Starts at 1, the same value rb_boy sets, so 1 is submitted when the radio group is never
     * touched.
     */
    private int genderId = 1;
    @ViewInject(R.id.rg_gender_group) private RadioGroup radioGroup;

    FilterDbHelper dBhelper;
    @Override
    protected void init(Bundle savedInstanceState) {
        // Created before any row can be clicked, because showDistrict and showMark read their
        // choices through it.
        dBhelper=new FilterDbHelper(context);
        initView();
        initDateDialog();
    }

    private void initDateDialog() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // One dialog is built once and opens on today's date; onDateChange receives whatever the
        // user confirms.
        dateDialog = new DatePickerDialog(this, 3,onDateChange, year, month, day);
    }

    private DatePickerDialog.OnDateSetListener onDateChange = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Logger.d(TAG, "year:" + year + ",month:" + monthOfYear + ",day:" + dayOfMonth);
            // Only the date fields are replaced, so the time of day stays the current one.
            // monthOfYear is zero-based like Calendar.MONTH and is passed straight through: the
            // 5th of the third month gives monthOfYear 2 and a string ending in -03-05.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, monthOfYear);
            c.set(Calendar.DATE, dayOfMonth);
            moveHomeDate = c.getTime();
            // moveHomeStr is the value nextStepClick checks and submits; moveHomeDate is only
            // stored.
            moveHomeStr = DateUtil.getFormatTime(moveHomeDate, "yyyy-MM-dd");
            tvMoveHourseDate.setText(moveHomeStr);
            Logger.d(TAG, "选择的搬家日期为：" + moveHomeStr);
        }
    };

    /**
     * Each row reuses one sub-layout with tv_left_text for its label and tv_right_text for the
     * chosen value. The city, district, mark and date rows send their clicks to onClick. The
     * budget row holds an EditText instead.
     */
    private void initView()
    {
        View layout_city = contentView.findViewById(R.id.layout_city);
        TextView tv_left_text = (TextView) layout_city.findViewById(R.id.tv_left_text);
        tv_left_text.setText(R.string.publish_city);
        tvCityName = (TextView) layout_city.findViewById(R.id.tv_right_text);
        layout_city.setOnClickListener(this);
        View layout_district = contentView.findViewById(R.id.layout_district);
        TextView tv_left_text2 = (TextView) layout_district.findViewById(R.id.tv_left_text);
        tv_left_text2.setText(R.string.publish_district);
        tvDistrictRight = (TextView) layout_district.findViewById(R.id.tv_right_text);
        layout_district.setOnClickListener(this);
        View layout_mark = contentView.findViewById(R.id.layout_mark);
        TextView tv_left_text3 = (TextView) layout_mark.findViewById(R.id.tv_left_text);
        tv_left_text3.setText(R.string.publish_mark);
        tvMarkRight = (TextView) layout_mark.findViewById(R.id.tv_right_text);
        layout_mark.setOnClickListener(this);
        View layout_money = contentView.findViewById(R.id.layout_money);
        TextView tv_left_text4 = (TextView) layout_money.findViewById(R.id.tv_left_text);
        tv_left_text4.setText(R.string.publish_budget);
        etbudget= (EditText) layout_money.findViewById(R.id.et_budget);
        View layout_move_hourse_date = contentView.findViewById(R.id.layout_move_hourse_date);
        TextView tv_left_text5 = (TextView) layout_move_hourse_date.findViewById(R.id.tv_left_text);
        tv_left_text5.setText(R.string.publish_move_hourse);
        tvMoveHourseDate = (TextView) layout_move_hourse_date.findViewById(R.id.tv_right_text);
        layout_move_hourse_date.setOnClickListener(this);
        View layout_gender = contentView.findViewById(R.id.layout_gender);
        TextView tv_gender_left = (TextView) layout_gender.findViewById(R.id.tv_gender_left);
        tv_gender_left.setText(R.string.publish_need_gender);
        // The listener is attached only when the group was injected; without it genderId keeps its
        // starting value.
        if (radioGroup != null) {
            radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        }
    }

    @Event(R.id.rv_next_step)
    private void nextStepClick(View v) {
        MobclickAgent.onEvent(this, "public005");

        // The checks run in screen order, and only the first empty value gets a toast; nothing is
        // saved until all of them pass.
        if(TextUtils.isEmpty(cityId))
        {
            ToastUtil.showShort("请先选择城市");
        }else if(TextUtils.isEmpty(districtId))
        {
            ToastUtil.showShort("请先选择区域");
        }else if(TextUtils.isEmpty(markId))
        {
            ToastUtil.showShort("请先选坐标");
        }else if(TextUtils.isEmpty(etbudget.getText().toString())){
            ToastUtil.showShort("请先输入预算");
        }else if(TextUtils.isEmpty(moveHomeStr)){
            ToastUtil.showShort("请先输入搬家日期");
        }else if(TextUtils.isEmpty("" + genderId)){
            ToastUtil.showShort("请先选择性别");
        }else
        {
            // The selections are handed on through static fields. The budget is stored as raw text
            // and the gender as its id string, for example "2" after rb_girl.
            StaticValue.STATIC_CITY_ID=cityId;
            StaticValue.STATIC_DISTRICTID=districtId;
            StaticValue.STATIC_MARK_ID=markId;
            StaticValue.STATIC_MONEY=etbudget.getText().toString();
            StaticValue.STATIC_MOVE_HOME_DATE = moveHomeStr;
            StaticValue.STATIC_GENDER=genderId+"";
            openActivity(PublishRoommate3Activity.class);
            HezubaApplication.getInstance().addTempActivity(this);
        }
    }

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Any other checkedId leaves both gender and genderId unchanged.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_city:
                // Request code 1 is the value onActivityResult treats as a city result.
                IntentUtils.startActivityForResult(this, ChooseCityActivity.class,1);
                break;
            case R.id.layout_move_hourse_date://选择搬家日期
                dateDialog.show();
                break;
            case R.id.layout_mark://选择坐标
                // The current cityId and districtId arrive in showMark's cityName and districtName
                // parameters.
                showMark(cityId,districtId);
                break;
            case R.id.layout_district://选择区域
                showDistrict(cityId);
                break;
            default:
                break;
        }
    }

    private void showMark(String cityName,String districtName) {
        if(TextUtils.isEmpty(cityName))
        {
            ToastUtil.showShort("请先选择城市");
        }else if(TextUtils.isEmpty(districtName)){
            ToastUtil.showShort("请先选择区域");
        }else
        {
            ArrayList<String> markList=new ArrayList<String>();
            dBhelper.getCity(cityName);
            // The marks are the entries getDistrict returns for the district code. Their names are
            // added in list order, so the dialog index selects the matching model.
            ArrayList<FilterAreaModel> district = dBhelper.getDistrict(districtName);
            for(int i=0;i<district.size();i++)
            {
                markList.add(district.get(i).getName());
            }
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle("选择坐标");
            final String[] items = (String[]) markList.toArray(new String[markList.size()]);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FilterAreaModel filterAreaModel = district.get(which);
                    // The code is what nextStepClick requires, and the name is only shown.
                    markId=filterAreaModel.getCode();
                    markName=filterAreaModel.getName();
                    tvMarkRight.setText(markName);
                }
            });
            builder.show();
        }
    }

    private void showDistrict(String cityName)
    {
        if(TextUtils.isEmpty(cityName))
        {
            ToastUtil.showShort("请先选择城市");
        }else
        {
            ArrayList<String> markList=new ArrayList<String>();
            Map<String, List<FilterAreaModel>> filterCity = dBhelper.getCity(cityName);
            // The district choices are the entries under the "生活圈" key of the map that getCity
            // returns for the city code.
            List<FilterAreaModel> filterAreaModels = filterCity.get("生活圈");
            for(int i=0;i<filterAreaModels.size();i++)
            {
                markList.add(filterAreaModels.get(i).getName());
            }
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle("选择区域");
            final String[] items = (String[]) markList.toArray(new String[markList.size()]);
            Logger.d(TAG,"items:"+items);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which indexes filterAreaModels, because items was built from it in the same
                    // order.
                    FilterAreaModel areaModel = filterAreaModels.get(which);
                    districtId=areaModel.getCode();
                    districtName=areaModel.getName();
                    tvDistrictRight.setText(districtName);
                    //区域改变了以后，把坐标重置
                    markId=null;
                    markName=null;
                    tvMarkRight.setText(null);
                    Logger.d(TAG,areaModel.toString());
                }
            });
            builder.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1)
        {
            //城市选择的回调
            if (data != null) {
                String city_name = data.getStringExtra("city_name");
                String id = data.getStringExtra("cityId");
                tvCityName.setText(city_name);
                // The reset happens only when the id differs. Picking the same city again keeps
                // the district and mark; the first pick compares against null and clears fields
                // that are already empty.
                if (!TextUtils.equals(cityId, id)) {
                    //城市改变了以后，把区域和坐标重置
                    districtId=null;
                    districtName=null;
                    tvDistrictRight.setText(null);
                    markId=null;
                    markName=null;
                    tvMarkRight.setText(null);
                }
                // cityId is assigned after the comparison, so the old value is still available to
                // decide the reset.
                cityId = id;
                Logger.v(TAG, "name:" + city_name);
            }
        }else if(requestCode==2)
        {
            //坐标选择的回调
            if (data != null) {
                // -1 is the fallback when an extra is missing. Latitude and longitude are only
                // logged, and addr replaces the district text without changing districtId.
                double lon=data.getDoubleExtra("longitude",-1);
                double lat=data.getDoubleExtra("latitude",-1);
                String addr=data.getStringExtra("addr");
                Logger.d(TAG,"lat："+lat+",lon:"+lon+",addr:"+addr);
                tvDistrictRight.setText(addr);
            }
        }
    }
}
