/*
 * Runs the form that publishes a new roommate-wanted post or updates an existing one. The user
 * picks a city (returned from ChooseCityActivity), then a district and a mark from FilterCache
 * dialogs, types a budget, picks a move-in date and chooses between the account album and uploaded
 * photos. Every change re-runs updatePublishButton, and publishClick repeats the same checks. In
 * upload mode, local pictures are sent first and the returned ids are merged into photoIds before
 * publishRoommate posts the form. Edit mode reads its prefill values from static AppConfig fields
 * in initView and clears them in onDestroy; a non-empty AppConfig.editPostId selects the update
 * URL and adds the post id.
 */
package com.lansatro.hezuba.ui.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.PublishPhotoAdapter;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.config.AppConfig;
import com.lansatro.hezuba.config.ErrorMessages;
import com.lansatro.hezuba.net.HttpUtil;
import com.lansatro.hezuba.net.callback.LoggingProgressCallback;
import com.lansatro.hezuba.model.CommonModel;
import com.lansatro.hezuba.model.PicModel;
import com.lansatro.hezuba.model.PublishModel;
import com.lansatro.hezuba.model.UserInfoModel;
import com.lansatro.hezuba.model.filter.MarkModel;
import com.lansatro.hezuba.model.filter.RegionModel;
import com.lansatro.hezuba.model.upload.UploadPicModel;
import com.lansatro.hezuba.utils.StringUtil;
import com.lansatro.hezuba.utils.ToastUtils;
import com.lansatro.hezuba.utils.FilterCache;
import com.lansatro.hezuba.utils.IntentUtils;
import com.lansatro.hezuba.utils.DateUtil;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_publish_roommate)
public class PublishRoommateActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = PublishRoommateActivity.class.getSimpleName();

    /**
     * Used as the root for the row lookups in initViews, while contentLayout carries the keyboard
     * layout listener.
     */
    @ViewInject(R.id.content_layout)
    private View contentRoot;
    @ViewInject(R.id.content_layout)
    private View contentLayout;
    @ViewInject(R.id.et_more_info)
    private EditText moreInfoEdit;
    /**
     * These are the right-hand text views of the included rows, assigned in initViews, so they are
     * null until initView has run.
     */
    private TextView cityView;
    private TextView districtView;
    private TextView markView;
    private EditText budgetEdit;
    private TextView liveInDateView;

    @ViewInject(R.id.gv_choose_myself_photo)
    private GridView photoGrid;
    @ViewInject(R.id.rg_photo_type)
    private RadioGroup photoTypeGroup;
    @ViewInject(R.id.rb_user_personal_photo)
    private RadioButton personalPhotoRadio;
    @ViewInject(R.id.rb_use_upload)
    private RadioButton uploadPhotoRadio;

    @ViewInject(R.id.btn_publish)
    private Button publishButton;

    /**
     * The names are only used for display; the request and the validation use the id fields.
     */
    private String markName, districtName;
    /**
     * Ids are kept as strings, and an empty value means "not chosen" and blocks publishing. They
     * form a chain: a new city clears the district and mark, and a new district clears the mark.
     */
    private String cityId, districtId, markId;
    /**
     * The text, not liveInDate, is what validation checks and what is sent as checkinDate. It
     * comes from the picker in yyyy-MM-dd form or unchanged from AppConfig.editCheckinDate in edit
     * mode.
     */
    private String liveInDateText;
    private Date liveInDate;//入住时间

    /**是否是编辑状态，编辑状态下数据回显*/
    private boolean isEdit = false;
    /**是否使用我的相册，从页面获取*/
    private boolean isUseMyAlbum = true;

    /**
     * Request code for the multi-image picker. Code 1 is the city screen and 1001 is the image
     * browser, both handled in onActivityResult.
     */
    private static final int REQUEST_MULTI_IMAGE = 99;

    private PublishPhotoAdapter photoAdapter;
    /**
     * The list the photo grid shows. Entries containing '#' are treated as the add-photo cell,
     * entries starting with "http" are already on the server, and others are local file paths. A
     * size below 2 therefore means no real photo has been chosen.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();
    /**
     * Server ids sent as picRoomie[] fields. They are filled from edit-mode pictures and from
     * upload results, and removed in removePhoto or when the photo mode changes.
     */
    private ArrayList<Integer> photoIds = new ArrayList<>();
    /** Ids returned by the most recent upload. */
    private ArrayList<Integer> uploadedPhotoIds = new ArrayList<>();

    /**从服务器上加载下来的相片*/
    private List<PicModel> myPicModels = new ArrayList<>();//从服务器上获取的相片
    /**用户上传之后的相片，如果用户取消了，则回复用户未取消之前的相片*/
    private List<String> photoLists = new ArrayList<>();
    /**
     * Ids of the edit-mode pictures, mirrored by photoLists with their URLs. They are restored
     * into photoIds and photoPaths when the user switches back to upload mode.
     */
    private List<Integer> photoIntList = new ArrayList<>();
    private DatePickerDialog datePickerDialog;

    /**
     * Not reassigned in this class, so the success screen receives -1 as its "state" extra.
     */
    private int publishState = -1;

    /**
     * The order matters: initViews assigns the row text views that fillEditFields writes to, and
     * the adapter must exist before fillEditFields calls photoAdapter.setPhotos.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        initViews();

        initDatePickerDialog();

        photoGrid.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // photoPaths is empty here, so this adds the add cell and the grid starts with that single
        // entry.
        if(photoPaths.size() < 5) {
            StringUtil.appendAddItem(photoPaths);
        }

        photoAdapter = new PublishPhotoAdapter(this, photoPaths, 0);
        photoGrid.setAdapter(photoAdapter);

        photoGrid.setOnItemClickListener(itemClickListener);

        // Edit mode takes every prefill value from static AppConfig fields rather than from the
        // Intent.
        this.isEdit = AppConfig.isEditing;
        if(isEdit) {
            setTitleText(R.string.title_activity_edit_share_house);
            fillEditFields();
        }
    }

    /**
     * Each id is stored even when its name lookup fails, so validation can pass while a row shows
     * no name. Integer.valueOf throws NumberFormatException for a non-numeric id.
     */
    private void fillEditFields() {
        /**回显城市*/
        cityId = AppConfig.editCityId;
        if(!TextUtils.isEmpty(AppConfig.editCityId)) {
            CommonModel cityModel = FilterCache.findCommonById(Integer.valueOf(AppConfig.editCityId));
            if(cityModel != null) {
                cityView.setText(cityModel.getName());
            }
        }

        /**回显区域*/
        districtId = AppConfig.editDistrictId;
        // Regions are looked up under their city, so both ids are needed.
        if(!TextUtils.isEmpty(AppConfig.editDistrictId) && !TextUtils.isEmpty(cityId)) {
            Integer cityid = Integer.valueOf(cityId);
            Integer districtid = Integer.valueOf(districtId);

            RegionModel regionModel = FilterCache.findRegion(cityid, districtid);
            if(regionModel != null) {
                districtView.setText(regionModel.getName());
            }
        }

        /**回显坐标*/
        markId = AppConfig.editMarkId;
        // Marks are nested under city and district, so all three ids must be present before the
        // lookup.
        if(!TextUtils.isEmpty(AppConfig.editMarkId) && !TextUtils.isEmpty(AppConfig.editDistrictId)&& !TextUtils.isEmpty(cityId)) {
            Integer cityid = Integer.valueOf(cityId);
            Integer districtid = Integer.valueOf(districtId);
            Integer markid = Integer.valueOf(markId);

            MarkModel markModel = FilterCache.findMark(cityid, districtid, markid);

            if(markModel != null) {
                markView.setText(markModel.getName());
            }
        }

        /**回显租金预算*/
        budgetEdit.setText(AppConfig.editMoney);

        /**回显可入住日期*/
        liveInDateText = AppConfig.editCheckinDate;
        LogUtils.logVerbose(TAG, "回显可入住日期：" + liveInDateText);
        liveInDateView.setText(liveInDateText);

        /**是否使用我的相册*/
        if(AppConfig.editIsAlbum) {
            isUseMyAlbum = AppConfig.editIsAlbum;
            personalPhotoRadio.setChecked(true);
            uploadPhotoRadio.setChecked(false);
            photoGrid.setVisibility(View.GONE);
        } else {
            isUseMyAlbum = false;
            personalPhotoRadio.setChecked(false);
            uploadPhotoRadio.setChecked(true);
            photoGrid.setVisibility(View.VISIBLE);
        }

        /**加载我的相册*/
        LogUtils.logVerbose(TAG, "回显我的照片：" + AppConfig.editPictures);
        // Clearing first removes the add cell added in initView; loadMyPhotos appends a fresh one
        // after the pictures.
        if(AppConfig.editPictures != null && AppConfig.editPictures.size() > 0) {
            this.photoPaths.clear();
            loadMyPhotos();

            photoAdapter.setPhotos(photoPaths);
        }

        /**短消息*/
        if(!TextUtils.isEmpty(AppConfig.editExtMessage)) {
            moreInfoEdit.setText(AppConfig.editExtMessage);
        }
    }

    /**
     * The dialog opens on today's date, and dateSetListener stores whatever the user confirms.
     */
    private void initDatePickerDialog() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        datePickerDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, dateSetListener, year, month, day);
    }

    /**
     * Each row is an included layout that reuses the child ids tv_left_text and tv_right_text, so
     * every lookup is scoped to its own row view. Budget is the only typed row and gets no click
     * listener; its cursor stays hidden until the keyboard appears.
     */
    private void initViews() {

        //城市
        View cityLayout = contentRoot.findViewById(R.id.layout_city);
        TextView cityLabel = (TextView) cityLayout.findViewById(R.id.tv_left_text);
        cityLabel.setText(R.string.publish_city);
        cityView = (TextView) cityLayout.findViewById(R.id.tv_right_text);
        cityLayout.setOnClickListener(this);


        //区域
        View districtLayout = contentRoot.findViewById(R.id.layout_district);
        TextView districtLabel = (TextView) districtLayout.findViewById(R.id.tv_left_text);
        districtLabel.setText(R.string.publish_district);
        districtView = (TextView) districtLayout.findViewById(R.id.tv_right_text);
        districtLayout.setOnClickListener(this);

        //坐标
        View markLayout = contentRoot.findViewById(R.id.layout_mark);
        TextView markLabel = (TextView) markLayout.findViewById(R.id.tv_left_text);
        markLabel.setText(R.string.publish_mark);
        markView = (TextView) markLayout.findViewById(R.id.tv_right_text);
        markLayout.setOnClickListener(this);

        //预算
        View budgetLayout = contentRoot.findViewById(R.id.layout_money);
        TextView budgetLabel = (TextView) budgetLayout.findViewById(R.id.tv_left_text);
        budgetLabel.setText(R.string.publish_budget);
        budgetEdit = (EditText) budgetLayout.findViewById(R.id.et_budget);
        budgetEdit.setCursorVisible(false);

        //入住日期
        View moveHourseDateLayout = contentRoot.findViewById(R.id.layout_move_hourse_date);
        TextView liveInDateLabel = (TextView) moveHourseDateLayout.findViewById(R.id.tv_left_text);
        liveInDateLabel.setText(R.string.publish_live_in_date);
        liveInDateView = (TextView) moveHourseDateLayout.findViewById(R.id.tv_right_text);
        moveHourseDateLayout.setOnClickListener(this);

        photoTypeGroup.setOnCheckedChangeListener(photoTypeListener);
        photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The grid starts hidden because the default mode is the album (isUseMyAlbum true).
        photoGrid.setVisibility(View.GONE);

        // 当键盘弹出隐藏的时候会 调用此方法。
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**加载我之前上传的照片数据*/
    private void loadMyPhotos() {
        // Appends to the current lists without clearing them. The URLs and parsed ids go into the
        // grid lists and also into the backup lists photoLists and photoIntList. Integer.parseInt
        // throws on a non-numeric id.
        myPicModels = AppConfig.editPictures;

        for(PicModel picModel : myPicModels) {
            this.photoPaths.add(picModel.getUrl());
            this.photoIds.add(Integer.parseInt(picModel.getId()));

            this.photoIntList.add(Integer.parseInt(picModel.getId()));
            this.photoLists.add(picModel.getUrl());
        }

        if(!StringUtil.hasAddItem(photoPaths)) {
            StringUtil.addAddItem(photoPaths);
        }
    }

    /**当选择使用我的照片时，去除上传的图片*/
    private void removeUploadedPhotos() {
        // Keeps only entries containing '#'. Remote URLs and local paths both go, so a list of
        // a.jpg, an http URL and the add cell becomes just the add cell.
        if(this.photoPaths != null && this.photoPaths.size() > 0) {
            Iterator<String> iterator = photoPaths.iterator();
            while (iterator.hasNext()) {
                String photoPath = iterator.next();
                if(!photoPath.contains("#")) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The city screen answers with request code 1; the district and mark dialogs check their
        // own prerequisites and show a toast when the city or district is missing.
        switch (v.getId()) {
            case R.id.layout_city:
                IntentUtils.startActivityForResult(this, ChooseCityActivity.class, 1);

                break;
            case R.id.layout_district:
                showDistrictDialog(cityId);
                break;

            case R.id.layout_mark:
                showMarkDialog(cityId, districtId);
                break;
            case R.id.layout_move_hourse_date:
                datePickerDialog.show();
                break;
            default:
                break;
        }
    }

    @Event(R.id.btn_publish)
    private void publishClick(final View v) {
        // Checks the fields in the same order as updatePublishButton and stops at the first gap,
        // showing a toast for it. This matters because the button can still receive this event
        // however its clickable flag was last set.
        if(TextUtils.isEmpty(cityId)) {
            ToastUtils.showShortResource(R.string.tips_plz_select_city);
            return;
        }
        if(TextUtils.isEmpty(districtId)) {
            ToastUtils.showShortResource(R.string.tips_plz_select_district);
            return;
        }
        if(TextUtils.isEmpty(markId)) {
            ToastUtils.showShortResource(R.string.tips_plz_select_market);
            return;
        }

        if(TextUtils.isEmpty(budgetEdit.getText().toString())) {
            ToastUtils.showShortResource(R.string.tips_plz_input_money);
            return;
        }
        if(TextUtils.isEmpty(liveInDateText)) {
            ToastUtils.showShortResource(R.string.tips_plz_select_live_in_date);
            return;
        }

        // Fewer than 2 entries means the grid holds at most the add cell, so upload mode has no
        // photo.
        if(!isUseMyAlbum && (photoPaths.size() < 2)) {
            ToastUtils.showShortResource(R.string.tips_upload_personal_photo);
            return;
        }

        // Album mode sends no new files; upload mode must turn local paths into server ids before
        // the post can reference them.
        if(isUseMyAlbum) {//使用个人相册的相片
            publishRoommate();
        } else {
            uploadPhotosThenPublish();
        }
    }

    private void uploadPhotosThenPublish() {
        // 修改帖子且没有本地图片时，不上传自己的照片，直接更新
        if(!TextUtils.isEmpty(AppConfig.editPostId) && !StringUtil.hasLocalImage(photoPaths)) {
            LogUtils.logVerbose(TAG, "没有本地图片，不上传自己的照片，直接发布或者更新");
            publishRoommate();
        } else {//先上传本地图片
            RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.PICTURE_UPLOAD_URL);

            // More than 1 entry means at least one photo besides the add cell.
            if(photoPaths != null && photoPaths.size() > 1) {
                LogUtils.logVerbose(TAG, "要上传的自己图片地址");

                // Only local files are attached as picture[] parts; the add cell and http URLs are
                // skipped. For a list of /sdcard/a.jpg, an http URL and the add cell, a single
                // part is sent.
                for(String photoPath : photoPaths) {
                    if(!photoPath.contains("#") && !photoPath.startsWith("http")) {
                        params.addBodyParameter("picture[]", new File(photoPath));
                    }
                }

            } else {
                ToastUtils.showLong(R.string.tips_upload_personal_photo);
                return;
            }

            // Every failure branch below dismisses this dialog; on success publishRoommate opens
            // its own progress dialog.
            showProgressDialog(R.string.tips_uploading_my_photo_ing);
            HttpUtil.postMultipart(params, new LoggingProgressCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.logVerbose(TAG, "upload house picture result:" + result);
                    UploadPicModel uploadPicModel = GsonHelper.parseModel(result, UploadPicModel.class);
                    LogUtils.logVerbose(TAG, "upload house picture result:" + uploadPicModel);
                    if(uploadPicModel != null) {
                        if(uploadPicModel.getErrorCode() == 0) {
                            // Only the map values (ids) are used; the keys are ignored. Ids from an
                            // earlier upload are dropped, then the new ids are appended.
                            Map<String, Integer> success = uploadPicModel.getValue().getSuccess();
                            if(success != null && success.size() > 0) {
                                // If an earlier upload returned ids 7 and 8 and photoIds is [3, 7,
                                // 8], this leaves [3]; a new id 9 then gives [3, 9].
                                photoIds.removeAll(uploadedPhotoIds);
                                uploadedPhotoIds.clear();
                                for (Map.Entry<String,Integer> entry : success.entrySet()) {
                                    Integer id = entry.getValue();
                                    photoIds.add(id);
                                    uploadedPhotoIds.add(id);
                                }

                                LogUtils.logError(TAG, "房子图片上传完毕，上传自己的发布...");
                                publishRoommate();

                            } else {
                                dismissProgress();
                                // An empty success map is treated as bad data and nothing is
                                // published.
                                ToastUtils.showShortResource(R.string.error_status_succ_data_error);
                            }
                        } else {
                            dismissProgress();
                            // A non-zero error code is mapped to its message by ErrorMessages.
                            ToastUtils.showShort(ErrorMessages.getUploadPicMessage(uploadPicModel.getErrorCode()));
                        }
                    } else {
                        dismissProgress();
                        ToastUtils.showShortResource(R.string.error_status_succ_data_error);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    dismissProgress();
                    LogUtils.logDebug(TAG, "onError", ex);
                    ToastUtils.showShortResource(R.string.common_upload_pic_fail);
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    dismissProgress();
                }
            });
        }
    }

    /** 我要搭伙，发布或修改贴子*/
    private void publishRoommate() {

        // Album mode requires the cached user info to hold at least one picture, because no photo
        // ids are supplied from this screen in that case.
        UserInfoModel userInfoModel = FilterCache.getUserInfo();

        if(isUseMyAlbum && (userInfoModel == null || userInfoModel.getPicture() == null
                    || userInfoModel.getPicture().size() <= 0)) {
            ToastUtils.showTipResource(R.string.publish_house_no_upload_pic);
            return;
        }

        showProgressDialog(R.string.tips_publish_ing);

        // AppConfig.editPostId decides both the URL here and whether the id field is added below.
        RequestParams params = HttpRequestHelper.createRequestParams(getPublishUrl());

        if(!TextUtils.isEmpty(AppConfig.editPostId)) {
            LogUtils.logInfo(TAG, "id:" + AppConfig.editPostId + " 不为空，此为修改帖子");
            params.addBodyParameter("id", AppConfig.editPostId);
        } else {
            LogUtils.logInfo(TAG, "id为空，此为发布帖子");
        }

        // Each id becomes its own repeated picRoomie[] field, so [3, 9] sends two fields. An empty
        // list sends none.
        if(photoIds != null && photoIds.size() > 0) {

            for(int i=0; i<photoIds.size(); i++) {
                params.addBodyParameter("picRoomie[]", "" + String.valueOf(photoIds.get(i)));
            }

        }

        String budget = budgetEdit.getText().toString();
        params.addBodyParameter("checkinDate", liveInDateText);
        params.addBodyParameter("money", budget);
        params.addBodyParameter("cityId", cityId);
        // The location is sent as cityId plus a single markId in an array-style field; districtId
        // is not part of the request.
        params.addBodyParameter("markId[]", markId);
        params.addBodyParameter("extMessage", moreInfoEdit.getText().toString());
        // The album choice is encoded as "1" for the album and "0" for uploaded photos.
        params.addBodyParameter("isAlbum", isUseMyAlbum ? "1" : "0");

        HttpUtil.post(params, new LoggingProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The dialog is dismissed first so that every branch below, including a parse
                // failure, leaves it closed.
                dismissProgress();

                LogUtils.logVerbose(TAG, "onSuccess " + result);

                PublishModel publishModel = GsonHelper.parseModel(result, PublishModel.class);
                LogUtils.logVerbose(TAG, "model " + publishModel);
                if(publishModel != null) {
                    int errorCode = publishModel.getErrorCode();
                    // A zero error code means the post was saved. An update only sets
                    // AppConfig.needRefresh, while a new post registers this activity with the
                    // application's temp list and opens the success screen. Both then refresh the
                    // user info and finish.
                    if(errorCode == 0) {
                        MobclickAgent.onEvent(PublishRoommateActivity.this.context, "getroommeat");

                        if(!TextUtils.isEmpty(AppConfig.editPostId)) {
                            ToastUtils.showShortResource(R.string.common_modify_success);
                            AppConfig.needRefresh = true;
                        } else {
                            ToastUtils.showShortResource(R.string.publish_success);

                            HezubaApplication.getInstance().addTempActivity(PublishRoommateActivity.this);

                            /**发布成功之后，直接进入到发布成功的界面*/
                            openActivity(PublishSuccessActivity.class, "state", publishState);
                        }

                        HezubaApplication.getInstance().updateUserInfo();

                        finish();

                    } else {
                        // Non-zero codes are mapped to a message; the form stays open so the user
                        // can retry.
                        ToastUtils.showShort(ErrorMessages.getPublishRoommateMessage(errorCode));
                    }
                } else {
                    ToastUtils.showShortResource(R.string.publish_fail);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissProgress();
                LogUtils.logVerbose(TAG, "onError " + ex);
                ToastUtils.showShortResource(R.string.publish_fail);
            }
        });
    }

    private String getPublishUrl() {
        String url;
        // A null or empty post id means a new post; any other value selects the update endpoint.
        if(TextUtils.isEmpty(AppConfig.editPostId)) {
            url = ApiUrls.WANT_PUBLISH_URL;
        } else {
            url = ApiUrls.WANT_UPDATE_URL;
        }
        return url;
    }

    private void showMarkDialog(String cityId, String districtId) {
        // Both the city and the district must be chosen because marks are listed under a district
        // of a city.
        if(TextUtils.isEmpty(cityId)) {
            ToastUtils.showShort("请先选择城市");
            return;
        }

        if(TextUtils.isEmpty(districtId)) {
            ToastUtils.showShort("请先选择区域");
            return;
        }

        final ArrayList<String> districtNames = new ArrayList<>();
        // The region list is checked only as a guard; the marks come from getMarks below.
        List<RegionModel> regionModels = FilterCache.getRegions(Integer.valueOf(cityId));

        if(regionModels == null || regionModels.size() <= 0) {
            ToastUtils.showShortResource(R.string.tips_get_district_error);
            return;
        }

        // The names are built in the same order as markModels, so the dialog index which maps
        // straight back to a MarkModel.
        final List<MarkModel> markModels = FilterCache.getMarks(Integer.valueOf(cityId), Integer.valueOf(districtId));
        if(markModels != null && markModels.size() > 0) {
            for(int i=0; i<markModels.size(); i++) {
                MarkModel markModel = markModels.get(i);
                districtNames.add(markModel.getName());
            }
        } else {
            ToastUtils.showShortResource(R.string.tips_get_mark_error);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("选择坐标");
        // 设置列表显示，注意设置了列表显示就不要设置builder.setMessage()了，否则列表不起作用。
        builder.setItems(districtNames.toArray(new String[districtNames.size()]), new DialogInterface.OnClickListener() {
            /*
             * which下标从0开始
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MarkModel markModel = markModels.get(which);
                markId = markModel.getId();
                markName = markModel.getName();
                markView.setText(markName);

                LogUtils.logVerbose(TAG, "点自己坐标：" + markName);

                updatePublishButton();
            }
        });
        builder.show();
    }

    private void showDistrictDialog(String cityId) {
        // Regions are listed per city, so nothing can be shown until cityId is set.
        if(TextUtils.isEmpty(cityId)) {
            ToastUtils.showShort("请先选择城市");
            return;
        }

        final ArrayList<String> districtNames = new ArrayList<>();
        final List<RegionModel> regionModels = FilterCache.getRegions(Integer.valueOf(cityId));

        if(regionModels != null && regionModels.size() > 0) {
            for(int i=0; i<regionModels.size(); i++) {
                RegionModel regionModel = regionModels.get(i);
                districtNames.add(regionModel.getName());
            }
        } else {
            ToastUtils.showShortResource(R.string.tips_get_district_error);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("选择区域");

        String[] names = districtNames.toArray(new String[districtNames.size()]);
        LogUtils.logVerbose(TAG, "items:" + names);

        // 设置列表显示，注意设置了列表显示就不要设置builder.setMessage()了，否则列表不起作用。
        builder.setItems(names, new DialogInterface.OnClickListener() {
            /*
             * which下标从0开始
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index matches because districtNames was filled from regionModels in the same
                // order.
                RegionModel regionModel = regionModels.get(which);
                districtId = regionModel.getId();
                districtName = regionModel.getName();

                districtView.setText(districtName);

                //清除了区域之后，坐标也需要清除
                markId = null;
                markName = null;
                markView.setText(null);

                LogUtils.logVerbose(TAG, "点自己区域：" + markName);

                updatePublishButton();

                LogUtils.logVerbose(TAG, regionModel.toString());
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reselecting the same city keeps the district and mark; choosing a different id clears
        // both and their labels before the new id is stored.
        if(requestCode == 1) {
            if (data != null) {

                String cityName = data.getStringExtra("city_name");
                String cityId = data.getStringExtra("cityId");

                cityView.setText(cityName);
                if(!TextUtils.equals(this.cityId, cityId)) {
                    districtId = null;
                    districtName = null;
                    districtView.setText(null);
                    markId = null;
                    markName = null;
                    markView.setText(null);
                }
                this.cityId = cityId;

                updatePublishButton();

                LogUtils.logInfo(TAG, "选择了城市:" + cityName );
            }
        } else if(requestCode == 2) {
            if (data != null) {
                double longitude = data.getDoubleExtra("longitude", -1.0);
                double latitude = data.getDoubleExtra("latitude", -1.0);
                String address = data.getStringExtra("addr");
                districtView.setText(address);

                updatePublishButton();

                LogUtils.logVerbose(TAG, "选择位置：lat：" + latitude + ",lon:" + longitude + ",addr:" + address);
            }
        } else if(requestCode == REQUEST_MULTI_IMAGE) {
            // A cancelled picker returns a result other than RESULT_OK and leaves the grid as it
            // was. On success the selected paths replace photoPaths entirely, and photoIds is not
            // changed here.
            if(resultCode == RESULT_OK) {
                if(data != null) {
                    photoPaths = data.getStringArrayListExtra("select_result");

                    refreshPhotoAdapter();

                } else {
                    LogUtils.logError(TAG, "用户点击取消返回的...");
                }
            }
        } else if(requestCode == 1001) {
            if(data != null) {
                // Result of the image browser opened for request 1001. Its image_list replaces the
                // grid list the same way, and uploaded photos deleted there lose their ids.
                photoPaths = data.getStringArrayListExtra("image_list");
                // Any edit-mode picture whose URL is missing from the returned list has its id
                // removed, so the post no longer references it.
                for (PicModel pm : myPicModels) {
                    if (!photoPaths.contains(pm.getUrl())) {
                        removePhoto(pm.getUrl());
                    }
                }

                refreshPhotoAdapter();
            }
        }
    }

    /**
     * A null list leaves the adapter untouched but still re-checks the button. Exactly 2
     * entries (one photo plus the add cell) gets a new adapter; any other size reuses the current
     * one.
     */
    private void refreshPhotoAdapter() {
        if(photoPaths != null) {
            // The add cell is appended only below five entries, so five selected photos leave no
            // add cell, matching the picker's limit of 5. Three photos become four entries.
            if(photoPaths.size() < 5) {
                StringUtil.appendAddItem(photoPaths);
            }

            // Two entries means one photo plus the add cell.
            if(photoPaths.size() == 2) {
                photoAdapter = new PublishPhotoAdapter(PublishRoommateActivity.this, photoPaths, 0);
                photoGrid.setAdapter(photoAdapter);
            } else {
                photoAdapter.setPhotos(photoPaths);
            }
        }

        updatePublishButton();
    }

    /**
     * Matches the URL against the edit-mode pictures ignoring case and removes only the first
     * match's id. The entry in photoPaths is not touched.
     */
    public void removePhoto(String path) {
        if(myPicModels == null || myPicModels.size() <= 0) {
            return;
        }

        for(PicModel pm : myPicModels) {
            if(pm.getUrl().equalsIgnoreCase(path)) {

                LogUtils.logVerbose(TAG, "删除之前已上传的相册里的照片id为：" + this.photoIds);
                if(!StringUtil.isEmpty(pm.getId())) {
                    // Integer.valueOf makes this List.remove(Object), which removes the id by
                    // value; a plain int would be read as an index instead.
                    photoIds.remove(Integer.valueOf(pm.getId()));
                }
                LogUtils.logVerbose(TAG, "删除之后已上传的相册里的照片id为：" + this.photoIds);
                LogUtils.logVerbose(TAG, "删除之前上传的相册里的照片id:" + pm.getId());
                break;
            }
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtils.logError(TAG, "position:" + position + ",adapterCount:" + photoAdapter.getCount());
            // Tapping the add cell opens the multi-image picker (camera allowed, up to 5 photos,
            // mode 1). The current real photos are passed as the default list so the returned
            // selection can replace the whole grid list.
            if(photoPaths.get(position).contains("#")) {//点击的是添加照片项

                // 启动相片选择器
                Intent intent = new Intent(PublishRoommateActivity.this, MultiImageSelectorActivity.class);
                /* 是否显示调用相机拍照 */
                intent.putExtra("show_camera", true);
                /* 最大图片选择数量 */
                intent.putExtra("max_select_count", 5);
                /*区别模式为单选还是多选 */
                intent.putExtra("select_count_mode", 1);
                /* 默认选择的列表 */
                if(photoPaths != null && photoPaths.size() > 1) {
                        ArrayList<String> arrayList = new ArrayList<>();
                        for(String path : photoPaths) {
                            if(!TextUtils.isEmpty(path) && !path.contains("#")) {
                                arrayList.add(path);
                            }
                        }
                        intent.putStringArrayListExtra("default_list", arrayList);
                }

                startActivityForResult(intent, REQUEST_MULTI_IMAGE);
            } else {
                //显示当前照片
                List<String> paths = new ArrayList<>();
                for(String path : photoPaths) {
                    if(!path.contains("#")) {
                        paths.add(path);
                    }
                }
                IntentUtils.openImageBrowserForResult(PublishRoommateActivity.this, paths, true, position, 1001);
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener photoTypeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Both branches clear or rebuild photoIds because the ids must match the mode in use.
            // Album mode with an album-mode post reloads its pictures; otherwise the grid is
            // stripped to the add cell. Upload mode on a post that was not in album mode restores
            // the backed-up photos and ids, which are empty for a new post, so a new post shows
            // only the add cell.
            switch (checkedId) {
                case R.id.rb_user_personal_photo://使用相册中的相片
                    LogUtils.logVerbose(TAG, "使用个人相册照片选中");
                    photoGrid.setVisibility(View.GONE);
                    isUseMyAlbum = true;
                    /**有可能在编辑状态下，取消上传图片的时候，原来图片还可以回复*/
                    if(AppConfig.editIsAlbum) {
                        loadMyPhotos();
                        photoAdapter.setPhotos(photoPaths);
                    } else {
                        removeUploadedPhotos();
                        photoIds.clear();//因为没有上传的照片
                        photoAdapter.setPhotos(photoPaths);
                    }

                    updatePublishButton();
                    break;

                case R.id.rb_use_upload://使用自己上传的相片
                    LogUtils.logVerbose(TAG, "使用上传的照片选中");
                    //显示出来上传的相片
                    photoGrid.setVisibility(View.VISIBLE);
                    isUseMyAlbum = false;

                    photoIds.clear();//清空上次个人相册的照片Id

                    if(AppConfig.editIsAlbum) {//先前是使用个人相册的
                        //移除使用个人相册上次的照片地址数据
                        removeUploadedPhotos();
                        photoAdapter.setPhotos(photoPaths);
                    } else {//先前使用上传的照片,则将之前未取消之前的上传照片重新显示
                        //是点击取消上传照片之后才能跑到这，加载之前未取消的上传照片
                        photoPaths.clear();
                        photoPaths.addAll(photoLists);
                        if(!StringUtil.hasAddItem(photoPaths)) {
                            StringUtil.addAddItem(photoPaths);
                        }
                        photoAdapter.setPhotos(photoPaths);
                        photoIds.addAll(photoIntList);
                    }

                    updatePublishButton();
                    break;
                default:
                    break;
            }
        }
    };

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            LogUtils.logVerbose(TAG, "year:" + year + ",month:" + month + ",day:" + dayOfMonth);

            Calendar ca = Calendar.getInstance();
            ca.set(Calendar.YEAR, year);
            ca.set(Calendar.MONTH, month);
            ca.set(Calendar.DATE, dayOfMonth);

            liveInDate = ca.getTime();
            liveInDateText = DateUtil.format(liveInDate, "yyyy-MM-dd");
            liveInDateView.setText(liveInDateText);

            updatePublishButton();

            LogUtils.logVerbose(TAG, "选择的搬家日期为：" + liveInDateText);
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The keyboard is detected from the height lost by the visible frame. A root of 1920
            // px with 1100 px visible gives 820, which is over 300, so the keyboard is taken as
            // open.
            Rect r = new Rect();
            //r will be populated with the coordinates of your view that area still visible.
            Window window = getWindow();
            View decorView = window.getDecorView();
            decorView.getWindowVisibleDisplayFrame(r);

            int heightDiff = decorView.getRootView().getHeight() - (r.bottom - r.top);

            if (heightDiff > 300) { // if more than 300 pixels, its probably a keyboard...
                budgetEdit.setCursorVisible(true);

                LogUtils.logVerbose(TAG, "输入法开启");
            } else {
                budgetEdit.setCursorVisible(false);
                updatePublishButton();
                LogUtils.logVerbose(TAG, "输入法关闭");
            }
        }
    };

    /**
     * A thin wrapper so the callbacks and onDestroy share a single dismiss path.
     */
    protected void dismissProgress() {
        dismissProgressDialog();
    }

    private void updatePublishButton() {
        // Each gap disables the button and sets the disabled background, then returns, so only the
        // first missing field is logged. The checks run in the same order as publishClick.
        if(TextUtils.isEmpty(cityId)) {
            LogUtils.logVerbose(TAG, "城市没有选择");
            publishButton.setClickable(false);
            publishButton.setBackgroundResource(R.drawable.selector_publish_btn_disable);
            return;
        }
        if(TextUtils.isEmpty(districtId)) {
            LogUtils.logVerbose(TAG, "区域没有选择");
            publishButton.setClickable(false);
            publishButton.setBackgroundResource(R.drawable.selector_publish_btn_disable);
            return;
        }
        if(TextUtils.isEmpty(markId)) {
            LogUtils.logVerbose(TAG, "坐标没有选择");
            publishButton.setClickable(false);
            publishButton.setBackgroundResource(R.drawable.selector_publish_btn_disable);
            return;
        }

        if(TextUtils.isEmpty(budgetEdit.getText().toString())) {
            LogUtils.logVerbose(TAG, "预算没有选择");
            publishButton.setClickable(false);
            publishButton.setBackgroundResource(R.drawable.selector_publish_btn_disable);
            return;
        }
        if(TextUtils.isEmpty(liveInDateText)) {
            LogUtils.logVerbose(TAG, "入住日期没有选择");
            publishButton.setClickable(false);
            publishButton.setBackgroundResource(R.drawable.selector_publish_btn_disable);
            return;
        }

        // Upload mode needs at least one real photo besides the add cell; album mode skips this
        // check.
        if(!isUseMyAlbum && (photoPaths == null || photoPaths.size() < 2)) {//使用上传的相片
            LogUtils.logVerbose(TAG, "照片没有选择");
            publishButton.setClickable(false);
            publishButton.setBackgroundResource(R.drawable.selector_publish_btn_disable);
            return;
        }
        LogUtils.logVerbose(TAG, "所需资料全部填写，现在可以发布了...");
        publishButton.setClickable(true);
        publishButton.setBackgroundResource(R.drawable.selector_yellow_bg);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.logWarn(TAG, "onConfigurationChanged");
    }

    @Override
    protected void onDestroy() {
        // Clearing AppConfig's edit data means the next opening of this screen starts as a new
        // post instead of reusing this post's values.
        super.onDestroy();

        dismissProgress();
        AppConfig.clearEditData();
        photoPaths.clear();
        photoIds.clear();
        photoLists.clear();
        photoIntList.clear();
        photoPaths = null;
        photoIds = null;
        photoLists = null;
        photoIntList = null;
    }
}
