/*
 * Edits the signed-in user's basic profile. The screen is filled from the cached user record. The
 * user can change the nickname, gender, constellation, profession, hometown and university through
 * dialogs or other activities, and can pick an avatar and up to nine album photos. Chosen values
 * wait in fields such as sexId, provinceId, cityId and collegeId until submit. Submitting runs a
 * chain in a fixed order: compress and upload the avatar, compress and upload the local album
 * photos, then send one update with the nickname, the collected picture IDs and the chosen IDs.
 * Each stage starts the next from its callback, so a failed upload or a rejected response stops
 * the chain before the profile update.
 */
package com.lansatro.hezuba.ui.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.ChoosePersonalPhotoAdapter;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.config.AppConstants;
import com.lansatro.hezuba.config.ErrorMessages;
import com.lansatro.hezuba.db.CityNameDao;
import com.lansatro.hezuba.db.DatabaseHelper;
import com.lansatro.hezuba.db.ProvinceCityValueDao;
import com.lansatro.hezuba.db.UniversityNameDao;
import com.lansatro.hezuba.db.UniversityProvinceValueDao;
import com.lansatro.hezuba.model.CityNameModel;
import com.lansatro.hezuba.model.ConstellationValueModel;
import com.lansatro.hezuba.model.PicModel;
import com.lansatro.hezuba.model.ProfessionValueModel;
import com.lansatro.hezuba.model.ProvinceCityValueModel;
import com.lansatro.hezuba.model.UniversityNameModel;
import com.lansatro.hezuba.model.UniversityProvinceValueModel;
import com.lansatro.hezuba.model.UpdateInfoModel;
import com.lansatro.hezuba.model.UserInfoModel;
import com.lansatro.hezuba.model.upload.UploadPicModel;
import com.lansatro.hezuba.net.HttpUtil;
import com.lansatro.hezuba.net.callback.LoggingProgressCallback;
import com.lansatro.hezuba.service.CacheService;
import com.lansatro.hezuba.utils.DateUtil;
import com.lansatro.hezuba.utils.FileUtils;
import com.lansatro.hezuba.utils.FilterCache;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.utils.ImageCompressUtil;
import com.lansatro.hezuba.utils.ImageUtil;
import com.lansatro.hezuba.utils.IntentUtils;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.StorageUtils2;
import com.lansatro.hezuba.utils.StringUtil;
import com.lansatro.hezuba.utils.ToastUtils;
import com.lansatro.hezuba.utils.UserPrefs;
import com.j256.ormlite.dao.ForeignCollection;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Description : 修改个人基本资料
 */
@ContentView(R.layout.activity_basic_info)
public class BasicInfoActivity extends BaseActivity {

    private static final String TAG = BasicInfoActivity.class.getSimpleName();

    /**
     * 昵称
     */
    @ViewInject(R.id.tv_nickname)
    private TextView nicknameText;
    /**
     * 性别
     */
    @ViewInject(R.id.tv_my_gender)
    private TextView genderText;
    /**
     * 星座
     */
    @ViewInject(R.id.tv_my_constellation)
    private TextView constellationText;
    /**
     * 家乡
     */
    @ViewInject(R.id.tv_hometown)
    private TextView hometownText;
    /**
     * 学校
     */
    @ViewInject(R.id.tv_my_school)
    private TextView schoolText;
    /**
     * 公司
     */
    @ViewInject(R.id.tv_my_company)
    private TextView companyText;
    /**
     * 头像
     */
    @ViewInject(R.id.iv_house_pic)
    private ImageView avatarImage;
    /**
     * 照片
     */
    @ViewInject(R.id.gv_peronal_photo)
    private GridView photoGrid;
    /**
     * 完成
     */
    @ViewInject(R.id.btn_into_app)
    private Button submitButton;

    /**
     * Grid adapter over photoPaths. After the image selector returns, either a new instance
     * replaces it or it is given the new list.
     */
    private ChoosePersonalPhotoAdapter photoAdapter;

    /**
     * Album pictures from the cached user record, kept so removePhoto can map a URL back to its
     * uploaded ID. Stays null when no cached record exists.
     */
    private List<PicModel> pictures;

    // 返回时是否打开主页面
    private boolean mainOnBack = false;

    /**
     * Value of the "login_page" intent extra. Any value above 0 switches the submit button to the
     * into-app label, and after a successful update the value is saved to preferences.
     */
    private int loginPage;

    // 性别
    private String gender;

    // 性别id
    private int sexId = 0;

    // 星座id
    private int constellationId = 0;

    // 家乡省id
    private int provinceId = 0;

    // 家乡市id
    private long cityId = 0;

    // 学校id
    private int collegeId = 0;

    // 学校名称
    private String collegeName = "";

    // 省份
    private String provinceName = "";

    // 市
    private String cityName = "";

    // 职业id
    private int professionId;

    // 所在公司
    private String companyName;

    // 头像
    private String avatarPath;
    /**
     * Holds URLs of already uploaded photos, local file paths and the add-placeholder entry,
     * usually in that order. The grid shows this list directly, and the upload stages filter it to
     * find local files.
     */
    private ArrayList<String> photoPaths = new ArrayList<>(); // 个人相册中的图片，本地照片路径+网络照片路径
    /**
     * 个人相册里已上传的照片id，只有网络id
     */
    private final ArrayList<Integer> photoIds = new ArrayList<>();
    /**
     * Server ID of the newly uploaded avatar. updateUserInfo sends it only when it is above 0, so
     * the default 0 (or -1 passed when no avatar was chosen) leaves the avatar unchanged.
     */
    private Integer avatarId = 0;
    /**
     * Serves as both the selector's limit and the threshold for adding the placeholder. A list
     * that already has nine entries gets no "+" cell.
     */
    private static final int MAX_PHOTO_COUNT = 9; // 个人相册图片最大上传数量
    /**
     * Kept distinct from the codes 4, 7 and 8, which onActivityResult also handles.
     */
    private static final int REQUEST_PICK_PHOTO = 100;

    /**
     * Only the last cell reacts to a tap. Example: three photos plus the placeholder give four
     * entries, so position 3 opens the multi-image selector and positions 0 to 2 do nothing.
     */
    private AdapterView.OnItemClickListener photoItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtils.info(TAG, "当前点击的item为：" + position + "，当前数据集长度为：" + photoPaths.size());
            if (position == photoPaths.size() - 1) {
                Intent intent = new Intent(BasicInfoActivity.this, MultiImageSelectorActivity.class);
                // 是否显示调用相机拍照
                intent.putExtra("show_camera", true);
                // 最大图片选择数量
                intent.putExtra("max_select_count", MAX_PHOTO_COUNT);
                // 多选模式
                intent.putExtra("select_count_mode", 1);
                // 默认选择
                if (photoPaths != null && photoPaths.size() > 1) {
                    // Pre-selection is filled only when there is more than one entry, that is, at
                    // least one photo besides the last cell. Empty entries and entries starting
                    // with "#" are dropped, but network URLs are kept in the list.
                    ArrayList<String> localPaths = new ArrayList<>();
                    for (String picPath : photoPaths) {
                        if (!TextUtils.isEmpty(picPath) && !picPath.startsWith("#")) {
                            localPaths.add(picPath);
                        }
                    }
                    intent.putStringArrayListExtra("default_list", localPaths);
                }
                // The selector's answer arrives in onActivityResult under REQUEST_PICK_PHOTO and
                // replaces photoPaths there.
                startActivityForResult(intent, REQUEST_PICK_PHOTO);
            }
        }
    };

    /**
     * Sets a Calendar to the chosen day and formats it into birthday as yyyy-MM-dd. monthOfYear is
     * zero-based, like Calendar.MONTH, so January arrives as 0 and is passed through unchanged.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            LogUtils.info(TAG, "year:" + year + ",month:" + monthOfYear + ",day:" + dayOfMonth);

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            Date date = calendar.getTime();

            birthday = DateUtil.format(date, "yyyy-MM-dd");

            LogUtils.info(TAG, "选择的生日为：" + birthday);
        }
    };
    private String birthday;
    /**
     * Maps the two radio button IDs to the localized boy or girl labels. Any other ID leaves
     * gender as it was.
     */
    private RadioGroup.OnCheckedChangeListener genderChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            switch (checkedId) {
                case R.id.rb_boy:
                    gender = getString(R.string.common_boy);
                    break;
                case R.id.rb_girl:
                    gender = getString(R.string.common_girl);
                    break;
            }
        }
    };

    /**
     * loadUserInfo runs first so that the intent extras, the button label and the text fields are
     * set before the grid is built. The cached pictures then seed photoPaths and photoIds, and the
     * placeholder goes in last.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        loadUserInfo();
        photoGrid.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        avatarImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        UserInfoModel userInfo = FilterCache.getUserInfo();
        if (userInfo != null) {
            pictures = userInfo.getPicture();
            LogUtils.info(TAG, "用户的相册：" + pictures);
            if (pictures != null) {
                for (PicModel model : pictures) {
                    // An ID is added only when the picture has a non-empty one, while every URL
                    // goes into photoPaths. The two lists can therefore differ in length.
                    if (!StringUtil.isEmpty(model.getId())) {
                        photoIds.add(Integer.valueOf(model.getId()));
                    }
                    photoPaths.add(model.getUrl());
                }
            }
        }
        // Added after the existing photos so the "+" cell is the last position, which is the one
        // the click listener checks.
        addPhotoPlaceholder();
        photoAdapter = new ChoosePersonalPhotoAdapter(this, photoPaths);
        photoGrid.setAdapter(photoAdapter);
        photoGrid.setOnItemClickListener(photoItemClickListener);
    }

    /**
     * 添加占位图片“add”到数据集中，用于显示“+”按钮
     */
    private void addPhotoPlaceholder() {
        // Example: with four existing photos the list grows to five entries. With nine photos
        // nothing is added.
        if (photoPaths.size() < MAX_PHOTO_COUNT) {
            StringUtil.addPlaceholder(photoPaths);
        }
    }

    /**
     * 加载本地保存的用户资料并显示
     */
    private void loadUserInfo() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra reads as 0, which selects the save label.
            loginPage = intent.getIntExtra("login_page", 0);
            if (loginPage > 0) {
                submitButton.setText(R.string.common_into_app);
                UserPrefs.getString("data_complete_text", "");
            } else {
                submitButton.setText(R.string.common_save);
            }
            LogUtils.d(TAG, "loginPage:" + loginPage);
        }

        avatarImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // 默认性别为“男”
        gender = getString(R.string.common_boy);

        // The cached record is tried first, then the one in preferences, which is also written
        // back to the database. When neither exists the login screen is opened and the method
        // returns without filling any field. Only text views are filled here: sexId is the one ID
        // copied back, so the constellation, hometown, school and profession IDs stay 0 until a
        // dialog sets them.
        if (HezubaApplication.getInstance().isLogin()) {
            mainOnBack = false;
            UserInfoModel userInfo = FilterCache.getUserInfo();
            LogUtils.info(TAG, "从数据库中查出的用户信息：" + userInfo);
            if (userInfo == null) {
                userInfo = UserPrefs.getUserInfo();
                if (userInfo == null) {
                    HezubaApplication.getInstance().addTempActivity(this);
                    openActivity(LoginActivity.class);
                    return;
                }
                // 如果数据库中没有数据，把从sp文件中取出的数据存入数据库重用
                DatabaseHelper.getInstance().rawSqlDao.insertOrUpdate(userInfo);
            }
            // 头像
            ImageUtil.display(avatarImage, userInfo.getAvatar());
            // 昵称
            String nickname = userInfo.getNickname();
            LogUtils.info(TAG, "编辑个人资料页面默认昵称：" + nickname);
            nicknameText.setText(nickname);
            // 生日
            userInfo.getBirthday();
            // 性别
            Integer gender = userInfo.getSexId();
            // A null sex ID becomes 0 and shows the please-choose text. The value 1 shows boy and
            // 2 shows girl, which matches the which + 1 numbering in genderClick.
            sexId = gender != null ? gender : 0;
            if (sexId == 1) {
                genderText.setText(R.string.common_boy);
            } else if (sexId == 2) {
                genderText.setText(R.string.common_girl);
            } else {
                genderText.setText(R.string.common_plz_choose);
            }
            // 星座
            String constellationName = userInfo.getConstellationName();
            if (!TextUtils.isEmpty(constellationName)) {
                constellationText.setText(constellationName);
            } else {
                // With no constellation name on the record, the cache service is started and the
                // text keeps its layout default.
                HezubaApplication.getInstance().startCacheService();
            }
            // 家乡
            String positionProvince = userInfo.getPositionProvinceId();
            // The province is looked up by the numeric positionProvinceId. An ID that is not found
            // shows please-choose, and an empty ID leaves the text untouched. provinceId and
            // cityId are not set here, so an unedited hometown is not sent by updateUserInfo.
            if (DatabaseHelper.getInstance() != null && DatabaseHelper.getInstance().tagValueDao != null) {
                ProvinceCityValueDao tagValueDao = DatabaseHelper.getInstance().tagValueDao;
                if (!TextUtils.isEmpty(positionProvince)) {
                    ProvinceCityValueModel provinceCity = tagValueDao.findById(Integer.valueOf(positionProvince));
                    if (provinceCity != null) {
                        hometownText.setText(provinceCity.getName());
                    } else {
                        hometownText.setText(R.string.common_plz_choose);
                    }
                }
            }
            // This local shadows the collegeName field, so the field keeps its empty default until
            // the university dialog sets it.
            String collegeName = userInfo.getCollegeName();
            if (!TextUtils.isEmpty(collegeName)) {
                schoolText.setText(collegeName);
            } else {
                HezubaApplication.getInstance().startCacheService();
            }
            // 职业
            String professionName = userInfo.getProfessionName();
            if (!TextUtils.isEmpty(professionName)) {
                companyText.setText(professionName);
            }
        } else {
            LogUtils.info(TAG, "用户未登录，或者未查询到本地数据：");
            // Reached when the user is not logged in. The title is replaced only when a "title"
            // extra is present, and mainOnBack makes the back key open MainActivity.
            if (!TextUtils.isEmpty(intent.getStringExtra("title"))) {
                setTitleText("设置您的资料");
            }
            mainOnBack = true;
        }
    }

    /**
     * 选择头像
     */
    @Event(R.id.gv_house_pic)
    private void chooseAvatarClick(View view) {
        // Request code 4 is matched in onActivityResult, which stores the picked file in
        // avatarPath.
        IntentUtils.pickImage(BasicInfoActivity.this, 4);
    }

    /**
     * 昵称
     */
    @Event(R.id.rl_nickname)
    private void nickNameClick(View view) {
        // The editor gets the extra "value" = 7 and the current nickname as "desc". Its reply
        // comes back under request code 7, with the new nickname in the "value" extra.
        Intent intent = new Intent(this, UpdateFiledActivity.class);
        intent.putExtra("value", 7);
        // 目前昵称内容
        intent.putExtra("desc", nicknameText.getText().toString());
        startActivityForResult(intent, 7);
    }

    /**
     * 性别
     */
    @Event(R.id.rl_my_gender)
    private void genderClick(View view) {
        // Boy is index 0 and girl is index 1. Adding one gives sexId 1 or 2, the same codes
        // loadUserInfo decodes and updateUserInfo sends.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.mipmap.ic_launcher);//设置对话框标题前的图标
        dialog.setTitle(R.string.update_choose_gender);   //设置对话框的标题
        final ArrayList<String> list = new ArrayList<>();
        list.add(getString(R.string.common_boy));
        list.add(getString(R.string.common_girl));
        dialog.setItems(list.toArray(new String[list.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtils.info(TAG, "which:" + which);
                LogUtils.info(TAG, "item:" + list.get(which));
                sexId = which + 1;
                genderText.setText(list.get(which));
            }
        });
        dialog.show();
    }

    /**
     * 公司
     */
    @Event(R.id.rl_my_company)
    private void companyClick(View view) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.mipmap.ic_launcher);//设置对话框标题前的图标
        dialog.setTitle(R.string.common_my_profession);   //设置对话框的标题

        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        // professionId is taken from list position plus one, not from the model's own ID. Picking
        // the third entry sends 3. An empty table shows the wait-for-cache toast, starts
        // CacheService and leaves the choice unchanged.
        final List<ProfessionValueModel> professionList = dbHelper.professionDao.findAll();
        if (professionList != null && professionList.size() > 0) {
            final ArrayList<String> items = new ArrayList<>();
            for (ProfessionValueModel model : professionList) {
                items.add(model.getName());
            }
            dialog.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    professionId = which + 1;
                    companyText.setText(items.get(which));
                    LogUtils.info(TAG, "选择的职业id是：" + professionId);
                    LogUtils.info(TAG, "选择的职业是：" + items.get(which));
                }
            });
            dialog.show();
        } else {
            ToastUtils.show(R.string.common_wait_cache);
            startService(new Intent(context, CacheService.class));
        }
    }

    /**
     * 星座
     */
    @Event(R.id.rl_my_constellation)
    private void constellationClick(View view) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.mipmap.ic_launcher);//设置对话框标题前的图标
        dialog.setTitle(R.string.update_choose_constellation);   //设置对话框的标题

        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        // Like the profession dialog, constellationId is position plus one, so the fifth entry
        // gives 5. An empty table shows the wait-for-cache toast and starts CacheService.
        final List<ConstellationValueModel> constellationValueList = dbHelper.constellationDao.getAll();
        if (constellationValueList != null && constellationValueList.size() > 0) {
            final ArrayList<String> items = new ArrayList<>();
            for (ConstellationValueModel constellationValueModel : constellationValueList) {
                items.add(constellationValueModel.getName());
            }
            dialog.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LogUtils.info(TAG, "which:" + which);
                    LogUtils.info(TAG, "item:" + items.get(which));
                    constellationId = which + 1;
                    constellationText.setText(items.get(which));
                }
            });
            dialog.show();
        } else {
            ToastUtils.show(R.string.common_wait_cache);
            startService(new Intent(context, CacheService.class));
        }
    }

    /**
     * Cancel, by the button or by going back, runs restore to put back the values the dialog
     * changed.
     */
    private static void setCancelAction(AlertDialog.Builder dialog, final DialogInterface.OnCancelListener restore) {
        // A button click only dismisses an AlertDialog and does not fire its cancel listener, so
        // the negative button calls restore itself. The back key and touches outside the dialog
        // reach restore through setOnCancelListener below.
        dialog.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                restore.onCancel(dialog);
            }
        });
        dialog.setOnCancelListener(restore);
    }

    /**
     * 家乡
     */
    @Event(R.id.rl_my_hometown)
    private void hometownClick(View view) {
        // Builds a two-column picker: provinces on the left and that province's cities on the
        // right. The selection is written into provinceId, provinceName, cityId and cityName while
        // the user scrolls, and OK only copies the names into the text view.
        LayoutInflater inflater = LayoutInflater.from(this);
        View view1 = inflater.inflate(R.layout.layout_dialog_province_university, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.mipmap.ic_launcher);//设置对话框标题前的图标
        dialog.setTitle(R.string.update_choose_hometown);   //设置对话框的标题
        dialog.setView(view1);
        final NumberPicker provincePicker = (NumberPicker) view1.findViewById(R.id.np_province);
        final NumberPicker cityPicker = (NumberPicker) view1.findViewById(R.id.np_university);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // opening the soft keyboard.
        provincePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        cityPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        final ProvinceCityValueDao tagValueDao = DatabaseHelper.getInstance().tagValueDao;
        List<ProvinceCityValueModel> list = tagValueDao.findAll();
        final ArrayList<String> provinceNames = new ArrayList<>();
        final ArrayList<String> cityNames = new ArrayList<>();
        // Only the two IDs are saved for cancel. The hometown text is changed only by OK, so a
        // cancelled dialog leaves the text as it was.
        final int savedProvinceId = provinceId;
        final long savedCityId = cityId;
        if (list != null && list.size() > 0) {
            // The first province in the list becomes the initial choice, so pressing OK without
            // scrolling submits that province.
            provinceId = Integer.valueOf(list.get(0).getId());
            provinceName = list.get(0).getName();
            for (ProvinceCityValueModel model : list) {
                provinceNames.add(model.getName());
            }
            String[] provinces = provinceNames.toArray(new String[provinceNames.size()]);
            LogUtils.trace(TAG, "province length:" + provinces.length);
            provincePicker.setDisplayedValues(provinces);
            provincePicker.setMinValue(0);
            provincePicker.setMaxValue(provinces.length - 1);
            provincePicker.setWrapSelectorWheel(false);

            // The city column starts with the cities of the province found by the name "北京市",
            // while the province column starts at index 0.
            ProvinceCityValueModel city = tagValueDao.findByName("北京市");
            LogUtils.info(TAG, "city:" + city);
            if (city != null) {
                ForeignCollection<CityNameModel> myCity = city.getMyCity();
                if (myCity != null && myCity.size() > 0) {
                    cityNames.clear();
                    for (CityNameModel cityNameModel : myCity) {
                        LogUtils.info(TAG, "city:" + cityNameModel.toString());
                        cityNames.add(cityNameModel.getName());
                    }
                }
                // A province without cities gets a single entry, and its own ID is used as cityId.
                if (cityNames.size() == 0) {
                    cityId = Long.valueOf(city.getId());
                    cityNames.add("北京");
                }
                // cityNames is never empty at this point, so the first city becomes the initial
                // cityName.
                cityName = cityNames.size() == 0 ? "北京市" : cityNames.get(0);
                CityNameDao cityNameDao = DatabaseHelper.getInstance().cityNameDao;
                // cityId is replaced only when cityNameDao knows the name. Otherwise it keeps its
                // previous value.
                CityNameModel model = cityNameDao != null ? cityNameDao.getByName(cityName) : null;
                if (model != null) {
                    cityId = Long.valueOf(model.getId());
                }
                LogUtils.trace(TAG, "初始化滑动控件默认选中的市为：" + cityName + ",model:" + model);
            }
            String[] cities = cityNames.toArray(new String[cityNames.size()]);
            LogUtils.trace(TAG, "beijing city length:" + cities.length);
            cityPicker.setDisplayedValues(cities);
            // The displayed values are set before the maximum so the array always covers the
            // picker's range.
            cityPicker.setMaxValue(cities.length - 1);
            cityPicker.setMinValue(0);
            cityPicker.setWrapSelectorWheel(false);

            // On each province change, the province ID and name are updated, the city list is
            // rebuilt from that province's cities, and the first city becomes the current choice.
            // A province without cities again stands in as its own city.
            provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    String newProvinceName = provinceNames.get(newVal);
                    String oldProvinceName = provinceNames.get(oldVal);
                    // 查询滑动选择的省份id
                    ProvinceCityValueModel provinceModel = tagValueDao.findByName(newProvinceName);
                    provinceId = Integer.valueOf(provinceModel.getId());
                    provinceName = provinceModel.getName();
                    // 根据省id查询市
                    ForeignCollection<CityNameModel> myCity = provinceModel.getMyCity();
                    if (myCity != null) {
                        cityNames.clear();
                        for (CityNameModel cityNameModel : myCity) {
                            cityNames.add(cityNameModel.getName());
                            LogUtils.trace(TAG, "city:" + cityNameModel.toString());
                        }
                        // Example: a province with no cities yields cityNames containing just its
                        // name, with cityId equal to the province ID. The lookup below may then
                        // replace that ID if cityNameDao also knows the name.
                        if (cityNames.size() == 0) {
                            cityId = Long.valueOf(provinceModel.getId());
                            cityNames.add(provinceModel.getName());
                        }
                        cityName = cityNames.get(0);
                        if (!TextUtils.isEmpty(cityName)) {
                            CityNameDao cityNameDao = DatabaseHelper.getInstance().cityNameDao;
                            if (cityNameDao != null) {
                                CityNameModel city = cityNameDao.getByName(cityName);
                                if (city != null) {
                                    cityId = Long.valueOf(city.getId());
                                    LogUtils.info(TAG, "滑动城市控件，选中的城市为：" + city);
                                    LogUtils.trace(TAG, "滑动省份默认选中的城市为：" + city + ",cityId:" + cityId);
                                }
                            }
                        }
                    }
                    // init city picker
                    String[] cities = cityNames.toArray(new String[cityNames.size()]);
                    LogUtils.trace(TAG, newProvinceName + " newProvince length:" + cities.length);
                    // The two orders keep the displayed array at least as long as the range at
                    // every step. Growing from max 2 to 10 cities sets the values first, then max
                    // 9. Shrinking from max 15 to 3 cities sets max 2 first, then the values.
                    // Afterwards the picker is reset to 0 so it shows cityNames.get(0), the city
                    // already held in cityName and cityId.
                    if (cities.length > 0) {
                        LogUtils.trace(TAG, "cityArr length > 0");
                        if (cityPicker.getMaxValue() < cities.length - 1) {
                            LogUtils.trace(TAG, "npCity.getMaxValue() < (cityArr.length - 1),");
                            LogUtils.trace(TAG, "npCity.getMaxValue():" + cityPicker.getMaxValue() + ",cityArr.length - 1:" + (cities.length - 1));
                            cityPicker.setDisplayedValues(cities);
                            cityPicker.setMaxValue(cities.length - 1);
                        } else {
                            LogUtils.trace(TAG, "npCity.getMaxValue() >= (cityArr.length - 1),");
                            cityPicker.setMaxValue(cities.length - 1);
                            cityPicker.setDisplayedValues(cities);
                        }
                    } else {
                        // With no names to show, the picker gets a single blank entry and a range
                        // of 0 to 0.
                        LogUtils.trace(TAG, "cityArr length <= 0");
                        cityPicker.setMaxValue(0);
                        cityPicker.setDisplayedValues(new String[]{" "});
                    }
                    // 初始化为0
                    cityPicker.setValue(0);
                    LogUtils.trace(TAG, "newProvince:" + newProvinceName);
                    LogUtils.trace(TAG, "oldProvince:" + oldProvinceName);
                    LogUtils.trace(TAG, "myCity:" + myCity);
                }
            });

            // cityId changes only when the scrolled-to name is found in cityNameDao. Otherwise it
            // keeps the previous ID, for example the province ID from the no-cities case.
            cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) { // 市控件滑动
                    cityName = cityNames.get(newVal);
                    CityNameDao cityNameDao = DatabaseHelper.getInstance().cityNameDao;
                    if (cityNameDao != null) {
                        CityNameModel city = cityNameDao.getByName(cityName);
                        if (city != null) {
                            cityId = Long.valueOf(city.getId());
                            LogUtils.info(TAG, "滑动城市控件，选中的城市为：" + city);
                        }
                    }
                }
            });

            // The IDs are already in the fields from the pickers. OK only writes the text, as
            // "province/city".
            dialog.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    hometownText.setText(provinceName + "/" + cityName);
                    dialog.dismiss();
                }
            });
            setCancelAction(dialog, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Only the IDs go back. provinceName and cityName keep the scrolled values,
                    // but they are only read by the OK button.
                    provinceId = savedProvinceId;
                    cityId = savedCityId;
                }
            });
            dialog.show();
        } else {
            // An empty province table shows the wait-for-cache toast and starts CacheService
            // instead of opening the dialog.
            ToastUtils.show(R.string.common_wait_cache);
            startService(new Intent(context, CacheService.class));
        }
    }

    /**
     * 大学
     */
    @Event(R.id.rl_my_school)
    private void univercityClick(View view) {
        // Works like the hometown dialog with university data. Provinces come from
        // DatabaseHelper.provinceCityDao, and university names are looked up through
        // universityProvinceDao. Only collegeName and collegeId are written while scrolling.
        LayoutInflater inflater = LayoutInflater.from(this);
        View view1 = inflater.inflate(R.layout.layout_dialog_province_university, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.mipmap.ic_launcher);//设置对话框标题前的图标
        dialog.setTitle(R.string.update_choose_university);   //设置对话框的标题
        dialog.setView(view1);
        final NumberPicker provincePicker = (NumberPicker) view1.findViewById(R.id.np_province);
        final NumberPicker universityPicker = (NumberPicker) view1.findViewById(R.id.np_university);
        provincePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        universityPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        final UniversityProvinceValueDao universityProvinceDao = DatabaseHelper.getInstance().provinceCityDao;
        final UniversityNameDao universityDao = DatabaseHelper.getInstance().universityProvinceDao;
        List<UniversityProvinceValueModel> provinceList = universityProvinceDao.findAll();
        final ArrayList<String> provinceNames = new ArrayList<>();
        final ArrayList<String> universityNames = new ArrayList<>();
        // Only collegeId is restored on cancel. The school text changes only on OK.
        final int savedCollegeId = collegeId;
        if (provinceList != null && provinceList.size() > 0) {
            for (UniversityProvinceValueModel model : provinceList) {
                provinceNames.add(model.getName());
            }
            String[] provinces = provinceNames.toArray(new String[provinceNames.size()]);
            LogUtils.trace(TAG, "province length:" + provinces.length);
            provincePicker.setDisplayedValues(provinces);
            provincePicker.setMinValue(0);
            provincePicker.setMaxValue(provinces.length - 1);
            provincePicker.setWrapSelectorWheel(false);

            // The university column starts with the universities of the province named "北京市". The
            // first of them becomes collegeName, and collegeId becomes its ID when that ID is
            // non-empty.
            UniversityProvinceValueModel provinceModel = universityProvinceDao.findByName("北京市");
            ForeignCollection<UniversityNameModel> myCollege = provinceModel.getMyCollege();
            if (myCollege != null) {
                universityNames.clear();
                for (UniversityNameModel universityNameModel : myCollege) {
                    universityNames.add(universityNameModel.getName());
                }
                if (universityNames != null && universityNames.size() > 0) {
                    collegeName = universityNames.get(0);
                    UniversityNameModel universityModel = universityDao.findByName(collegeName);
                    if (!TextUtils.isEmpty(universityModel.getId())) {
                        collegeId = Integer.valueOf(universityModel.getId());
                    }
                    LogUtils.trace(TAG, "初始化滑动控件默认选中的大学为：" + collegeName + ",model:" + universityModel);
                }
            }
            String[] universityArr = universityNames.toArray(new String[universityNames.size()]);
            LogUtils.trace(TAG, "beijing university length:" + universityArr.length);
            // With no universities, the right column keeps its layout defaults.
            if (universityArr.length > 0) {
                universityPicker.setDisplayedValues(universityArr);
                universityPicker.setMaxValue(universityArr.length - 1);
                universityPicker.setMinValue(0);
                universityPicker.setWrapSelectorWheel(false);
            }

            // Rebuilds the university list for the new province and makes the first university
            // current. If the province has none, collegeName and collegeId keep their earlier
            // values while the column shows a single blank entry.
            provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    String newProvinceName = provinceNames.get(newVal);
                    String oldProvinceName = provinceNames.get(oldVal);
                    // 查询滑动选择的省份对应的大学
                    UniversityProvinceValueModel provinceModel = universityProvinceDao.findByName(newProvinceName);
                    ForeignCollection<UniversityNameModel> myCollege = provinceModel.getMyCollege();
                    if (myCollege != null) {
                        universityNames.clear();
                        for (UniversityNameModel universityNameModel : myCollege) {
                            universityNames.add(universityNameModel.getName());
                        }
                        if (universityNames.size() > 0) {
                            collegeName = universityNames.get(0);
                            UniversityNameModel universityModel = universityDao.findByName(collegeName);
                            if (!TextUtils.isEmpty(universityModel.getId())) {
                                collegeId = Integer.valueOf(universityModel.getId());
                            }
                            LogUtils.trace(TAG, "滑动省份默认选中的大学为：" + collegeName + ",model:" + universityModel);
                        }
                    }
                    // init university picker
                    String[] universityArr = universityNames.toArray(new String[universityNames.size()]);
                    LogUtils.trace(TAG, newProvinceName + " university length:" + universityArr.length);
                    if (universityArr.length > 0) {
                        LogUtils.trace(TAG, "universityArr length > 0");
                        // Same ordering rule as the city column: grow the values before the
                        // maximum, shrink the maximum before the values, so the array never falls
                        // short of the range.
                        if (universityPicker.getMaxValue() < universityArr.length - 1) {
                            LogUtils.trace(TAG, "npUniversity.getMaxValue() < (universityArr.length - 1),");
                            LogUtils.trace(TAG, "npUniversity.getMaxValue():" + universityPicker.getMaxValue() + ",universityArr.length - 1:" + (universityArr.length - 1));
                            universityPicker.setDisplayedValues(universityArr);
                            universityPicker.setMaxValue(universityArr.length - 1);
                        } else {
                            LogUtils.trace(TAG, "npUniversity.getMaxValue() >= (universityArr.length - 1),");
                            universityPicker.setMaxValue(universityArr.length - 1);
                            universityPicker.setDisplayedValues(universityArr);
                        }
                    } else {
                        LogUtils.trace(TAG, "universityArr length <= 0");
                        universityPicker.setMaxValue(0);
                        universityPicker.setDisplayedValues(new String[]{" "});
                    }
                    // 初始化为0
                    universityPicker.setValue(0);
                    LogUtils.trace(TAG, "newProvince:" + newProvinceName);
                    LogUtils.trace(TAG, "oldProvince:" + oldProvinceName);
                    LogUtils.trace(TAG, "myCollege:" + myCollege);
                }
            });
            universityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) { // 大学控件滑动
                    // collegeId changes only when the found model has a non-empty ID.
                    collegeName = universityNames.get(newVal);
                    UniversityNameModel universityModel = universityDao.findByName(collegeName);
                    if (!TextUtils.isEmpty(universityModel.getId())) {
                        collegeId = Integer.valueOf(universityModel.getId());
                    }
                    LogUtils.trace(TAG, "滑动大学控件，选中的大学为：" + collegeName + ",model:" + universityModel);
                }
            });
            // OK writes collegeName into the school text. collegeId was already set while
            // scrolling.
            dialog.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    schoolText.setText(collegeName);
                    dialog.dismiss();
                }
            });
            setCancelAction(dialog, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // collegeName keeps the scrolled value, but it is read only by the OK button.
                    collegeId = savedCollegeId;
                }
            });
            dialog.create().show();
        } else {
            ToastUtils.show(R.string.common_wait_cache);
            startService(new Intent(context, CacheService.class));
        }
    }

    /**
     * 出生日期
     */
    private void birthdayClick(View view) {
        // Opens on 1 January 1990, because the month argument is zero-based. The chosen date goes
        // through dateSetListener.
        DatePickerDialog dialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT,
                dateSetListener, 1990, 0, 1);
        dialog.show();
    }

    /**
     * 保存
     */
    @Event(R.id.tv_save)
    private void saveClick(View view) {
        String nickname = nicknameText.getText().toString();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtils.show(R.string.tips_nickname_cannot_null);
        }
    }

    /**
     * 进入APP
     */
    @Event(R.id.btn_into_app)
    private void toAppClick(View view) {
        // Starts the submit chain: nickname check, avatar, album photos, then the profile update.
        checkAndUpload();
    }

    /**
     * 检测昵称后压缩并上传头像
     */
    private void checkAndUpload() {
        String nickname = nicknameText.getText().toString();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtils.show(R.string.tips_nickname_cannot_null);
        } else {
            // avatarPath is null when no avatar was picked. The task then yields null and
            // uploadAvatar skips directly to the album stage.
            new CompressAvatarTask().execute(avatarPath);
        }
    }

    /**
     * 压缩照片，此照片为单个头像照片
     */
    private class CompressAvatarTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before the background work, so the loading message is visible
            // while the avatar is compressed.
            String message = getString(R.string.tips_uploading_avatar);
            showLoadingMessage(message);
        }

        /**
         * 压缩头像照片
         */
        @Override
        protected String doInBackground(String... params) {
            // Returns the compressed file's path. Returns the original path when compression
            // produces no file. Returns null when the path is null, when the source file or the
            // temp directory is missing, or when an exception is thrown.
            String originPath = null;
            try {
                originPath = params[0];
                if (originPath != null) {
                    File originFile = new File(originPath);
                    File tempDir = StorageUtils2.getTempDir();
                    // The output file is named after the current time in milliseconds and placed
                    // in the temp directory.
                    String outputPath = tempDir + File.separator + System.currentTimeMillis() + ".jpg";

                    if (originFile.exists() && tempDir.exists()) {
                        File thumbnailFile = ImageCompressUtil.compress(originPath, outputPath);

                        LogUtils.info(TAG, "压缩前图片大小：" + originFile.length() / 1024 + " kb");
                        LogUtils.info(TAG, "压缩后图片大小：" + (thumbnailFile != null ? thumbnailFile.length() / 1024 : 0) + " kb");
                        if (thumbnailFile != null && thumbnailFile.exists()) {
                            return outputPath;
                        } else {// 如果压缩失败，则按照原图上传
                            LogUtils.info(TAG, "压缩后图片失败，上传原图");
                            return originPath;
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "doInBackground", e);
            }
            return null;
        }

        /**
         * 上传头像
         */
        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, so uploadAvatar can show dialogs and start the
            // network call directly.
            super.onPostExecute(result);
            uploadAvatar(result);
        }
    }

    /**
     * 压缩照片集合
     */
    private ArrayList<String> compressImages(ArrayList<String> photoPaths) {
        // Runs on the background thread of CompressPhotosTask. Any entry that does not name an
        // existing file is dropped, for example a network URL. A file that fails to compress is
        // kept at its original path. Example: one local photo, one URL and the placeholder yield
        // at most one path.
        ArrayList<String> compressedList = new ArrayList<>();
        if (photoPaths != null && photoPaths.size() > 0) {
            for (String originPath : photoPaths) {
                File originFile = new File(originPath);
                File tempDir = StorageUtils2.getTempDir();
                String outputPath = tempDir + File.separator + System.currentTimeMillis() + ".jpg";

                if (originFile.exists() && tempDir.exists()) {
                    File thumbnailFile = ImageCompressUtil.compress(originPath, outputPath);

                    LogUtils.info(TAG, "压缩前图片大小：" + originFile.length() / 1024 + " kb");
                    LogUtils.info(TAG, "压缩后图片大小：" + (thumbnailFile != null ? thumbnailFile.length() / 1024 : 0) + " kb");
                    if (thumbnailFile != null && thumbnailFile.exists()) {
                        compressedList.add(thumbnailFile.getAbsolutePath());
                    } else {// 如果压缩失败，则按照原图上传
                        compressedList.add(originPath);
                    }
                }
            }
        }
        return compressedList;
    }

    /**
     * 上传头像
     */
    private void uploadAvatar(String result) {
        // An empty result means no avatar to upload. Local album photos still go through
        // compression. With none, the update runs with -1, which updateUserInfo treats as no
        // avatar.
        if (TextUtils.isEmpty(result)) {
            if (getLocalPhotoPaths().size() > 0) {
                // The whole photoPaths list is passed, and compressImages filters out everything
                // that is not a local file.
                new CompressPhotosTask().execute(photoPaths);
            } else {
                updateUserInfo(-1, photoIds);
            }
        } else {
            showLoading(R.string.tips_uploading_avatar);

            RequestParams pictureParams = HttpRequestHelper.createRequestParams(ApiUrls.PICTURE_UPLOAD_URL);
            // The single avatar file goes in the same "picture[]" multipart field used for album
            // photos.
            pictureParams.addBodyParameter("picture[]", new File(result));

            HttpUtil.postMultipart(pictureParams, new LoggingProgressCallback<String>() {
                @Override
                public void onSuccess(String json) {
                    LogUtils.info(TAG, "upload picture json:" + json);
                    UploadPicModel model = GsonHelper.parseModel(json, UploadPicModel.class);
                    dismissLoading();
                    LogUtils.info(TAG, "upload picture model:" + model);
                    if (model != null) {
                        if (model.getErrorCode() == 0) { // 上传成功
                            LogUtils.info(TAG, "upload picture STATUS_SUCCESS");
                            // The server's success map is keyed by the file's position as a
                            // string. The avatar is the only file, so its ID sits under "0".
                            Map<String, Integer> success = model.getValue().getSuccess();
                            if (success != null && success.size() > 0) {
                                Integer picId = success.get("0");
                                if (picId != null) {
                                    avatarId = picId;
                                    // 头像上传成功，继续上传个人相册照片
                                    if (getLocalPhotoPaths().size() > 0) {
                                        new CompressPhotosTask().execute(photoPaths);
                                    } else {
                                        updateUserInfo(avatarId, photoIds);
                                    }
                                } else {
                                    ToastUtils.show(R.string.error_get_pic_ic);
                                }
                            } else {
                                ToastUtils.show(R.string.error_status_succ_data_error);
                            }
                        } else {
                            // A non-zero error code is turned into a message, and the chain stops
                            // here.
                            ToastUtils.show(ErrorMessages.getUploadPicMessage(model.getErrorCode()));
                        }
                    } else {
                        dismissLoading();
                        LogUtils.info(TAG, "upload picture STATUS_FAIL");
                        ToastUtils.show(R.string.error_get_data);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtils.error(TAG, "onError", ex);
                    dismissLoading();
                    ToastUtils.show(R.string.error_get_data);
                }
            });
        }
    }

    /**
     * 压缩个人相册照片任务
     */
    private class CompressPhotosTask extends AsyncTask<ArrayList<String>, Integer, ArrayList<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            String message = getString(R.string.tips_uploading_my_photo_ing);
            showLoadingMessage(message);
        }

        /**
         * 此处用作压缩本地化照片
         */
        @Override
        protected ArrayList<String> doInBackground(ArrayList<String>... params) {
            ArrayList<String> originPhotoList = params[0];
            return compressImages(originPhotoList);
        }

        /**
         * 用作上传压缩后的图片
         *
         * @param result 压缩后的图片集合
         */
        @Override
        protected void onPostExecute(ArrayList<String> result) {
            super.onPostExecute(result);
            // 此处开始上传到服务器
            uploadPersonalPhotos(result);
        }
    }

    /**
     * 上传个人相册
     *
     * @param result 个人相册中的照片路径
     */
    private void uploadPersonalPhotos(ArrayList<String> result) {
        // With nothing to upload, the profile update runs with the avatar ID and the IDs already
        // in photoIds.
        if (result == null || result.size() == 0) {
            updateUserInfo(avatarId, photoIds);
            return;
        }

        RequestParams requestParams = HttpRequestHelper.createRequestParams(ApiUrls.PICTURE_UPLOAD_URL);
        // Each compressed path is added as another "picture[]" part, so all photos go in one
        // request.
        for (String imgPath : result) {
            requestParams.addBodyParameter("picture[]", new File(imgPath));
        }

        showLoading(R.string.tips_uploading_my_photo_ing);

        HttpUtil.postMultipart(requestParams, new LoggingProgressCallback<String>() {
            @Override
            public void onSuccess(String json) {
                LogUtils.info(TAG, "upload my picture result:" + json);
                UploadPicModel model = GsonHelper.parseModel(json, UploadPicModel.class);
                LogUtils.info(TAG, "upload my picture result:" + model);
                if (model != null) {
                    if (model.getErrorCode() == 0) {
                        Map<String, Integer> success = model.getValue().getSuccess();
                        if (success != null && success.size() > 0) {
                            Integer value;
                            // Every returned ID is appended after the IDs of previously uploaded
                            // pictures, so the update sends old and new album photos together.
                            for (Map.Entry<String, Integer> entry : success.entrySet()) {
                                value = entry.getValue();
                                photoIds.add(value);
                            }
                            // 个人图片上传成功，更新用户个人资料
                            LogUtils.e(TAG, "个人图片上传完毕，准备更新资料...");
                            updateUserInfo(avatarId, photoIds);
                        } else {
                            dismissLoading();
                            ToastUtils.show(R.string.error_status_succ_data_error);
                        }
                    } else {
                        dismissLoading();
                        ToastUtils.show(ErrorMessages.getUploadPicMessage(model.getErrorCode()));
                    }
                } else {
                    dismissLoading();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Upload failures are logged and reported with a toast in this callback. No
                // profile update follows.
                LogUtils.error(TAG, "uploadPersonalPhoto", ex);
                ToastUtils.show(R.string.error_get_data);
            }

            @Override
            public void onFinished() {
                // Runs after either success or error, so the loading dialog is dismissed on both
                // paths.
                super.onFinished();
                dismissLoading();
            }
        });
    }

    /**
     * 更新资料
     */
    private void updateUserInfo(Integer avatarId, List<Integer> photosId) {
        // A non-empty nickname is required. Without one, the dialog is dismissed and a toast is
        // shown instead of a request.
        showLoading(R.string.tips_update_data);

        RequestParams requestParams = HttpRequestHelper.createRequestParams(ApiUrls.USER_INFO_UPDATE_URL);
        // A null, 0 or -1 ID sends no avatar field, which leaves the current avatar unchanged.
        if (avatarId != null && avatarId > 0) {
            requestParams.addBodyParameter("avatar", "" + avatarId);
        }
        String nickname = nicknameText.getText().toString();
        if (!TextUtils.isEmpty(nickname)) {
            requestParams.addBodyParameter("nickname", nickname);
            LogUtils.info(TAG, "要上传的相册id分别为：" + photosId);
            // Each ID becomes a repeated "picture[]" field. Example: photoIds [12, 15] sends
            // picture[]=12 and picture[]=15.
            if (photosId != null && photosId.size() > 0) {
                for (Integer id : photosId) {
                    requestParams.addBodyParameter("picture[]", "" + id);
                }
            }
            // sexId is always sent, as 0 when the user never picked a gender and the record had
            // none. The fields below are sent only when their ID is above 0, so any value left at
            // 0 is omitted.
            requestParams.addBodyParameter("sexId", "" + sexId);
            if (constellationId > 0) {
                LogUtils.trace(TAG, "更新星座id" + constellationId);
                requestParams.addBodyParameter("constellationId", "" + constellationId);
            }
            // 家乡
            if (provinceId > 0) {
                LogUtils.trace(TAG, "更新家乡省id" + provinceId);
                requestParams.addBodyParameter("positionProvinceId", "" + provinceId);
            }
            if (cityId > 0) {
                LogUtils.trace(TAG, "更新家乡市id" + cityId);
                requestParams.addBodyParameter("positionCityId", "" + cityId);
            }
            // 大学
            if (collegeId > 0) {
                LogUtils.trace(TAG, "更新大学id" + collegeId);
                requestParams.addBodyParameter("collegeId", "" + collegeId);
            }
            // 职业
            if (professionId > 0) {
                requestParams.addBodyParameter("professionId", "" + professionId);
            }

            HttpUtil.post(requestParams, new LoggingProgressCallback<String>() {
                @Override
                public void onSuccess(String json) {
                    UpdateInfoModel model = GsonHelper.parseModel(json, UpdateInfoModel.class);
                    LogUtils.info(TAG, "json：" + json);
                    LogUtils.info(TAG, "model：" + model);
                    dismissLoading();
                    if (model == null) {
                        ToastUtils.show(R.string.error_get_data);
                        return;
                    }
                    int errorCode = model.getErrorCode();
                    if (errorCode == 0) {
                        // Success needs both errorCode 0 and a true value. The app's user info is
                        // then refreshed, and a login-flow entry saves its loginPage before the
                        // screen closes.
                        if (model.isValue()) {
                            ToastUtils.show(R.string.my_basic_info_update_info_succ);
                            HezubaApplication.getInstance().updateUserInfo();
                            AppConstants.cityName = avatarPath;
                            if (loginPage > 0) {
                                UserPrefs.saveInt("login_page", loginPage);
                                finish();
                            }
                            finish();
                        } else {
                            ToastUtils.show(ErrorMessages.getUnregisterMessage(model.getErrorCode()));
                        }
                    } else if (errorCode == 4) {
                        HezubaApplication.getInstance().logout();
                        finish();
                        LogUtils.info(TAG, "登录失效或者用户已经被删除");
                    } else if (errorCode == 5) {
                        HezubaApplication.getInstance().logout();
                        ToastUtils.showLong(R.string.global_user_not_exists);
                        finish();
                        LogUtils.info(TAG, "用户不存在或者用户已经被删除");
                    } else {
                        ToastUtils.show(ErrorMessages.getUnregisterMessage(model.getErrorCode()));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    dismissLoading();
                    LogUtils.error(TAG, "onError", ex);
                    ToastUtils.show(R.string.error_get_data);
                }
            });
        } else {
            dismissLoading();
            ToastUtils.show(R.string.tips_nickname_cannot_null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Avatar pick. The Uri is turned into a file path, and the path is kept only when that
        // file exists.
        if (requestCode == 4) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    String photoPath = FileUtils.getPath(uri);
                    if (!TextUtils.isEmpty(photoPath)) {
                        File oldFile = new File(photoPath);
                        if (oldFile.exists()) {
                            avatarPath = oldFile.getAbsolutePath();
                            // The background is cleared so only the picked image shows in the
                            // avatar view.
                            avatarImage.setBackgroundDrawable(null);
                            ImageUtil.displayFile(avatarImage, avatarPath);
                            LogUtils.trace(TAG, "照片存在");
                        } else {
                            LogUtils.trace(TAG, "照片不存在");
                        }
                    } else {
                        LogUtils.info(TAG, "照片不存在");
                        ToastUtils.show(R.string.common_photo_not_exists);
                    }
                }
            }
        } else if (requestCode == 7) {
            // Nickname editor result. An empty reply leaves the current nickname.
            if (data != null) {
                String nickname = data.getStringExtra("value");
                if (!TextUtils.isEmpty(nickname)) {
                    nicknameText.setText(nickname);
                }
            }
        } else if (requestCode == 8) {
            // An empty company name leaves the text unchanged.
            if (data != null) {
                companyName = data.getStringExtra("value");
                if (!TextUtils.isEmpty(companyName)) {
                    companyText.setText(companyName);
                }
            }
        } else if (requestCode == REQUEST_PICK_PHOTO) {
            if (data != null) {
                // The selector's list replaces photoPaths. Earlier network URLs drop out of the
                // grid, while their IDs stay in photoIds unless removePhoto takes them out.
                photoPaths = data.getStringArrayListExtra("select_result");
                if (photoPaths != null && photoPaths.size() > 0) {
                    addPhotoPlaceholder();
                    // Exactly two entries, for example one picked photo plus the placeholder, get
                    // a new adapter. Any other count is given to the existing adapter.
                    if (photoPaths.size() == 2) {
                        photoAdapter = new ChoosePersonalPhotoAdapter(this, photoPaths);
                        photoGrid.setAdapter(photoAdapter);
                    } else {
                        photoAdapter.setPhotos(photoPaths);
                    }
                }
            }
        }
    }

    /**
     * 获取本地化的照片路径，没有http前缀
     *
     * @return 返回所有本地化的照片
     */
    public List<String> getLocalPhotoPaths() {
        // Keeps paths that start with neither "#" nor "http", and the "http" test also covers
        // https. Example: a local file path, a URL starting with https and the placeholder yield
        // just the local path.
        List<String> localPaths = new ArrayList<>();
        if (photoPaths.size() > 0) {
            for (String path : photoPaths) {
                if (!path.startsWith("#") && !path.startsWith("http")) {
                    localPaths.add(path);
                }
            }
        }
        for (String s : localPaths) {
            LogUtils.info(TAG, "要上传的个人图片路径为：" + s);
        }
        return localPaths;
    }

    /**
     * Finds the first cached picture whose URL matches ignoring case, removes its ID from photoIds
     * and stops. Integer.valueOf makes remove take the ID as a value, not an index: with photoIds
     * [40, 3], removing 3 drops the element 3 rather than the element at index 3.
     */
    public void removePhoto(String url) {
        if (pictures != null && pictures.size() > 0) {
            for (PicModel model : pictures) {
                if (model.getUrl().equalsIgnoreCase(url)) {
                    LogUtils.info(TAG, "删除之前已上传的相册里的照片id为：" + photoIds);
                    if (!StringUtil.isEmpty(model.getId())) {
                        photoIds.remove(Integer.valueOf(model.getId()));
                    }
                    LogUtils.info(TAG, "删除之后已上传的相册里的照片id为：" + photoIds);
                    LogUtils.info(TAG, "删除之前上传的相册里的照片id:" + model.getId());
                    break;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. Before closing, it opens MainActivity when mainOnBack
        // was set for a user who is not logged in. Every other key goes to the default handling.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mainOnBack) {
                    openActivity(MainActivity.class);
                    finish();
                } else {
                    finish();
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // This callback runs only for configuration changes the activity declares it handles
        // itself, and here it only logs.
        super.onConfigurationChanged(newConfig);
        LogUtils.d(TAG, "onConfigurationChanged");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any loading dialog still showing so it does not outlive the destroyed
        // activity.
        dismissLoading();
    }
}
