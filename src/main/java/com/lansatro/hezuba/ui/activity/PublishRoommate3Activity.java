/*
 * Lets the user attach up to four local photos, then publishes a roommate listing through two
 * chained network requests. Tapping a slot records which slot was tapped and opens an image
 * picker. The picked file's absolute path is kept both in that slot's pic field and as the view's
 * tag, and a long press on a filled slot offers to clear both. The next-step handler uploads every
 * filled slot, and only when the server returns picture ids does publish send them along with
 * listing values held in StaticValue. One progress dialog is shared by both requests and is
 * dismissed through cancelProgress on every result and on destroy.
 */
package com.lansatro.hezuba.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.constants.AppUrl;
import com.lansatro.hezuba.constants.ErrorCodeHelper;
import com.lansatro.hezuba.constants.StaticValue;
import com.lansatro.hezuba.model.PublishModel;
import com.lansatro.hezuba.model.upload.PictureValue;
import com.lansatro.hezuba.model.upload.UploadPicModel;
import com.lansatro.hezuba.net.HttpHelper;
import com.lansatro.hezuba.net.callback.SimpleHttpRequestCallBack;
import com.lansatro.hezuba.utils.IntentUtils;
import com.lansatro.hezuba.utils.DialogUtils;
import com.lansatro.hezuba.utils.FileUtils;
import com.lansatro.hezuba.utils.GsonUtil;
import com.lansatro.hezuba.utils.ImageUtil;
import com.lansatro.hezuba.utils.Logger;
import com.lansatro.hezuba.utils.RequestUtil;
import com.lansatro.hezuba.utils.ToastUtil;
import com.andexert.library.RippleView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 发布找室友第三步
 */
@ContentView(R.layout.activity_publish_roommate3)
public class PublishRoommate3Activity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = PublishRoommate3Activity.class.getSimpleName();
    @ViewInject(R.id.iv_choose_photo_1)
    private ImageView ivChoosePhoto1;
    @ViewInject(R.id.iv_choose_photo_2)
    private ImageView ivChoosePhoto2;
    @ViewInject(R.id.iv_choose_photo_3)
    private ImageView ivChoosePhoto3;
    @ViewInject(R.id.iv_choose_photo_4)
    private ImageView ivChoosePhoto4;
    @ViewInject(R.id.content_layout)
    private View contentView;
    @ViewInject(R.id.rv_next_step)
    private RippleView rvNextStep;
    /**
     * Created anew on each next-step tap that has photos to upload, then reused by publish, so
     * publish must run only after that tap has created it.
     */
    private ProgressDialog loginDialog;

    /**
     * 照片选项
     */
    private int photo_index = 0;
    /**
     * Absolute path of the photo in each slot, or null when the slot is empty; set in
     * onActivityResult, cleared by the delete dialog and read in slot order by nextStepClick.
     */
    private String pic1;
    private String pic2;
    private String pic3;
    private String pic4;

    @Override
    protected void init(Bundle savedInstanceState) {
        initView();

        // Records a Umeng analytics event each time this screen is initialized.
        MobclickAgent.onEvent(this, "public006");
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Clicks and long clicks on all four slots go to this activity's own handlers, which tell
        // the slots apart by view id.
        ivChoosePhoto1.setOnClickListener(this);
        ivChoosePhoto2.setOnClickListener(this);
        ivChoosePhoto3.setOnClickListener(this);
        ivChoosePhoto4.setOnClickListener(this);

        ivChoosePhoto1.setOnLongClickListener(this);
        ivChoosePhoto2.setOnLongClickListener(this);
        ivChoosePhoto3.setOnLongClickListener(this);
        ivChoosePhoto4.setOnLongClickListener(this);
    }

    /**
     * 下一步按钮
     * @param view
     */
    @Event(R.id.rv_next_step)
    private void nextStepClick(View view) {
        ToastUtil.showShort("完成");
        /**
         * 上传图片
         */
        RequestParams params = RequestUtil.getRequestParams(AppUrl.APP_UPLOAD_PIC_URL);
        // Empty slots are skipped, so gaps collapse: with only pic1 and pic3 set, the list is
        // [pic1, pic3] and two files are sent.
        ArrayList<String> picList = new ArrayList<>();
        if (!TextUtils.isEmpty(pic1)) {// 第一张图片
            picList.add(pic1);
        }
        if (!TextUtils.isEmpty(pic2)) {// 第二张图片
            picList.add(pic2);
        }
        if (!TextUtils.isEmpty(pic3)) {// 第三张图片
            picList.add(pic3);
        }
        if (!TextUtils.isEmpty(pic4)) {// 第四张图片
            picList.add(pic4);
        }

        if(picList != null && picList.size() > 0) {
            for (String path : picList) {
                Logger.d(TAG, "上传的图片地址");
                // Each path becomes a separate file part under the same array-style key picture[];
                // the file's existence was checked only when it was picked.
                params.addBodyParameter("picture[]", new File(path));
            }
            // The dialog is created with a login string, and its message is then replaced, so the
            // user sees the upload message.
            loginDialog = DialogUtils.createProgressDialog(activity, getString(R.string.tips_login_ing), false);
            loginDialog.show();
            loginDialog.setMessage("正在上传图片...");
            HttpHelper.upload(params, new SimpleHttpRequestCallBack<String>(){
                @Override
                public void onSuccess(String result) {
                    // The dialog is dismissed before any branch runs, so publish has to show it
                    // again.
                    cancelProgress();
                    Logger.d(TAG, "upload picture result:" + result);
                    UploadPicModel model = GsonUtil.parseUploadPicture(result);
                    Logger.d(TAG, "upload picture result:" + model);
                    if(model != null) {
                        int code = model.getErrorCode();
                        if(code == 0) {
                            PictureValue value = model.getValue();
                            // A zero error code still needs a non-empty success map; otherwise the
                            // upload is reported as failed and publish is not called.
                            Map<String, Integer> success = value.getSuccess();
                            ArrayList<Integer> picIds = new ArrayList<Integer>();
                            if(success != null && success.size() > 0) {
                                Set<Map.Entry<String, Integer>> entries = success.entrySet();
                                Iterator<Map.Entry<String, Integer>> it = entries.iterator();
                                // Only the map values, the server's picture ids, are kept, in the
                                // map's iteration order; the keys are dropped.
                                while(it.hasNext()) {
                                    Map.Entry<String, Integer> next = it.next();
                                    Integer id = next.getValue();
                                    picIds.add(id);
                                }
                                Logger.w(TAG, "图片上传完毕，准备发布...");
                                publish(picIds);
                            }else {
                                ToastUtil.showShort(R.string.common_upload_pic_fail);
                            }
                        } else {
                            // Nonzero codes are turned into a message by ErrorCodeHelper, and
                            // publish is not called.
                            String codeDesc = ErrorCodeHelper.getUploadPicErrorCodeDesc(code);
                            ToastUtil.showShort(codeDesc);
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A transport failure ends the flow here; the chosen paths stay set, so
                    // tapping next again uploads all of them again.
                    cancelProgress();
                    Logger.e(TAG, "onError", ex);
                    ToastUtil.showShort(R.string.common_upload_pic_fail);
                }
            });
        } else {
            ToastUtil.showShort("请先选择照片");
        }
    }

    int count = 0;
    /**
     * 发布
     * @param picIds
     */
    private void publish(ArrayList<Integer> picIds) {
        Logger.w(TAG, "发布找室友次数：" + count);
        RequestParams params = RequestUtil.getRequestParams(AppUrl.APP_PUBLISH_ROOMMATE_URL);
        // Listing fields come from static fields of StaticValue rather than from this screen, so
        // they must already be set when publish runs.
        params.addBodyParameter("cityId", StaticValue.STATIC_CITY_ID);
        params.addBodyParameter("regionId", StaticValue.STATIC_DISTRICTID);
        params.addBodyParameter("markId", StaticValue.STATIC_MARK_ID);
        params.addBodyParameter("money", StaticValue.STATIC_MONEY);
        params.addBodyParameter("checkinDate", StaticValue.STATIC_MOVE_HOME_DATE);
        params.addBodyParameter("sexId", StaticValue.STATIC_GENDER);
        Logger.w(TAG,"sexId:" +StaticValue.STATIC_GENDER);
        // One picRoomie[] field is added per uploaded id; ids 12 and 57 give two fields with the
        // values "12" and "57".
        for (int i = 0; i < picIds.size(); i++) {
            params.addBodyParameter("picRoomie[]", "" + String.valueOf(picIds.get(i)));
        }
        // Shows again the dialog that the upload's onSuccess dismissed.
        loginDialog.show();
        loginDialog.setMessage("正在发布...");
        HttpHelper.post(params, new SimpleHttpRequestCallBack<String>(){
            @Override
            public void onSuccess(String result) {
                cancelProgress();
                Logger.d(TAG, "onSuccess " + result);
                PublishModel model = GsonUtil.parsePublishHouse(result);
                Logger.d(TAG, "model " + model);
                if(model != null) {
                    int code = model.getErrorCode();
                    // On success, the application finishes its tracked temporary activities and
                    // then this one; on a nonzero code the screen stays open with the photos still
                    // set.
                    if(code == 0) {
                        ToastUtil.showShort(R.string.publish_success);
                        HezubaApplication.getInstance().finishTempActivities();
                        finish();
                    } else {
                        String desc = ErrorCodeHelper.getPublishHouseCodeDesc(code);
                        ToastUtil.showShort(desc);
                    }
                } else {
                    // A response that cannot be parsed counts as a failed publish.
                    ToastUtil.showShort(R.string.publish_fail);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                cancelProgress();
                Logger.d(TAG, "onError " + ex);
                ToastUtil.showShort(R.string.publish_fail);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // photo_index is set before the picker opens because onActivityResult only receives
        // request code 4 and relies on this field to know which slot to fill.
        switch (v.getId()) {
            case R.id.iv_choose_photo_1:
                photo_index = 1;
                IntentUtils.pickImage(this, 4);
                break;
            case R.id.iv_choose_photo_2:
                photo_index = 2;
                IntentUtils.pickImage(this, 4);
                break;
            case R.id.iv_choose_photo_3:
                photo_index = 3;
                IntentUtils.pickImage(this, 4);
                break;
            case R.id.iv_choose_photo_4:
                photo_index = 4;
                IntentUtils.pickImage(this, 4);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 4 must match the one passed to pickImage in onClick. resultCode is not
        // checked, so a cancelled pick is skipped only because it returns no data Uri.
        if(requestCode == 4 && data != null && data.getData() != null) {
            // 获取图片路径
            Uri data2 = data.getData();
            // FileUtils turns the returned Uri into a file path; an empty path or a missing file
            // shows the same not-exists toast and leaves the slot unchanged.
            String imagePath = FileUtils.getPath(data2);
            if (!TextUtils.isEmpty(imagePath)) {
                File file = new File(imagePath);
                if(file.exists()) {
                    // The path is stored twice: the tag lets the long-press handlers see that the
                    // slot is filled, and the pic field feeds the upload. A photo_index outside 1
                    // to 4 fills no slot.
                    switch (photo_index) {
                        case 1:
                            // 显示到ImageView上
                            ivChoosePhoto1.setTag(file.getAbsolutePath());
                            pic1 = file.getAbsolutePath();
                            ImageUtil.displayImageLocal(ivChoosePhoto1, file.getAbsolutePath());
                            break;
                        case 2:
                            // 显示到ImageView上
                            ivChoosePhoto2.setTag(file.getAbsolutePath());
                            pic2 = file.getAbsolutePath();
                            ImageUtil.displayImageLocal(ivChoosePhoto2, file.getAbsolutePath());
                            break;
                        case 3:
                            // 显示到ImageView上
                            ivChoosePhoto3.setTag(file.getAbsolutePath());
                            pic3 = file.getAbsolutePath();
                            ImageUtil.displayImageLocal(ivChoosePhoto3, file.getAbsolutePath());
                            break;
                        case 4:
                            // 显示到ImageView上
                            ivChoosePhoto4.setTag(file.getAbsolutePath());
                            pic4 = file.getAbsolutePath();
                            ImageUtil.displayImageLocal(ivChoosePhoto4, file.getAbsolutePath());
                            break;
                    }
                } else {
                    Logger.i(TAG, "照片不存在");
                    ToastUtil.showShort(R.string.common_photo_not_exists);
                }
            } else {
                Logger.d(TAG, "照片不存在");
                ToastUtil.showShort(R.string.common_photo_not_exists);
            }

        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Sets photo_index so that the delete dialog clears the matching pic field.
        switch (v.getId()) {
            case R.id.iv_choose_photo_1:
                photo_index = 1;
                showDeleteDialog(v);
                break;
            case R.id.iv_choose_photo_2:
                photo_index = 2;
                showDeleteDialog(v);
                break;
            case R.id.iv_choose_photo_3:
                photo_index = 3;
                showDeleteDialog(v);
                break;
            case R.id.iv_choose_photo_4:
                photo_index = 4;
                showDeleteDialog(v);
                break;
        }
        // The press is consumed when a photo is set, so the click listener does not also run on
        // release and open the picker over the delete dialog.
        return v.getTag() != null;
    }

    /**
     * 提示删除当前照片的dialog
     * @param v
     */
    private void showDeleteDialog(final View v) {
        // An empty slot shows no dialog.
        if(v.getTag() == null) {
            Logger.v(TAG, "之前没有选择照片，不激活长按选项");
        } else {
            String path = (String) v.getTag();
            Logger.v(TAG, "之前选择的照片路径：" + path);
            DialogUtils.showConfirmDialog(this, R.string.common_prompt, R.string.publish_delete_photo_tip, R.string.common_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Runs on OK and clears the image, the tag and the pic field together, so the
                    // slot reads as empty to both the long press and the upload. The pic field
                    // cleared is chosen by photo_index at the moment OK is pressed, not by v.
                    ImageView iv = (ImageView) v;
                    iv.setImageBitmap(null);
                    v.setTag(null);
                    switch (photo_index) {
                        case 1:
                            pic1 = null;
                            break;
                        case 2:
                            pic2 = null;
                            break;
                        case 3:
                            pic3 = null;
                            break;
                        case 4:
                            pic4 = null;
                            break;
                    }
                }
            }, R.string.common_cancel, null, true);
        }

    }

    /**
     * cancel dialog
     */
    private void cancelProgress() {
        // The null and isShowing checks let this run from every callback and from onDestroy, even
        // when the dialog was never created or is already gone.
        if(loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
            loginDialog.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing when the screen closes while a request is in
        // flight.
        cancelProgress();
    }
}
