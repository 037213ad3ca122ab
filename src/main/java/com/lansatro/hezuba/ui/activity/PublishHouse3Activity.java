/*
 * Lets the user fill up to four house-photo slots and up to four personal-photo slots, then
 * publishes a listing through three chained network calls. A click on a slot stores a slot code in
 * photo_index and opens an image picker with request code 4. onActivityResult then saves the
 * chosen file's absolute path in the matching field and in the view's tag. A long press on a
 * filled slot offers to clear it. nextStepClick uploads the house photos; its success callback
 * passes the returned ids to uplaodMyPhoto, whose success callback calls publish with both id
 * lists and the listing fields read from StaticValue. One progress dialog, created in the first
 * stage, is reused by every stage and closed through cancelProgress on failure, on the final
 * result or on destruction.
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
 * xUtils binds this layout through ContentView and fills each ViewInject field with the view of
 * that id.
 */
@ContentView(R.layout.activity_publish_house3)
public class PublishHouse3Activity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener{

    private static final String TAG = PublishHouse3Activity.class.getSimpleName();

    @ViewInject(R.id.content_layout)
    private View contentView;

    @ViewInject(R.id.iv_choose_photo_1)
    private ImageView ivChoosePhoto1;

    @ViewInject(R.id.iv_choose_photo_2)
    private ImageView ivChoosePhoto2;

    @ViewInject(R.id.iv_choose_photo_3)
    private ImageView ivChoosePhoto3;

    @ViewInject(R.id.iv_choose_photo_4)
    private ImageView ivChoosePhoto4;

    @ViewInject(R.id.iv_choose_my_photo_1)
    private ImageView ivChooseMyPhoto1;

    @ViewInject(R.id.iv_choose_my_photo_2)
    private ImageView ivChooseMyPhoto2;

    @ViewInject(R.id.iv_choose_my_photo_3)
    private ImageView ivChooseMyPhoto3;

    @ViewInject(R.id.iv_choose_my_photo_4)
    private ImageView ivChooseMyPhoto4;

    @ViewInject(R.id.rv_next_step)
    private RippleView rvNextStep;

    /**
     * Created only in nextStepClick and then reused by uplaodMyPhoto and publish, which call
     * setMessage on it without a null check, so those two stages depend on nextStepClick having
     * run first.
     */
    private ProgressDialog loginDialog;

    /**
     * Slot code: 1 to 4 for the house slots, 11, 22, 33 and 44 for the personal slots. onClick and
     * onLongClick set it; onActivityResult and the delete confirmation read it later. Because one
     * field serves both picking and deleting, the most recent click or long press decides which
     * path field is written or cleared.
     */
    private int photo_index = 0;

    /**
     * A null or empty path means the slot is empty. The upload stages skip such slots, so the
     * slots need not be filled in order.
     */
    private String pic1, pic2, pic3, pic4;//房子照片保存地址
    private String picMy1, picMy2, picMy3, picMy4;//我的人照片保存地址

    /**
     * Setup here only wires the slot listeners; the next-step button is bound separately through
     * the Event annotation on nextStepClick.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        initView();
    }

    /**
     * Every slot gets both listeners on this activity: a click picks or replaces a photo, and a
     * long press offers to remove it.
     */
    private void initView() {
        ivChoosePhoto1.setOnClickListener(this);
        ivChoosePhoto2.setOnClickListener(this);
        ivChoosePhoto3.setOnClickListener(this);
        ivChoosePhoto4.setOnClickListener(this);

        ivChoosePhoto1.setOnLongClickListener(this);
        ivChoosePhoto2.setOnLongClickListener(this);
        ivChoosePhoto3.setOnLongClickListener(this);
        ivChoosePhoto4.setOnLongClickListener(this);


        ivChooseMyPhoto1.setOnClickListener(this);
        ivChooseMyPhoto2.setOnClickListener(this);
        ivChooseMyPhoto3.setOnClickListener(this);
        ivChooseMyPhoto4.setOnClickListener(this);

        ivChooseMyPhoto1.setOnLongClickListener(this);
        ivChooseMyPhoto2.setOnLongClickListener(this);
        ivChooseMyPhoto3.setOnLongClickListener(this);
        ivChooseMyPhoto4.setOnLongClickListener(this);
    }

    /**
     * Stage one of publishing. House paths are collected in slot order, skipping empty ones: with
     * only pic1 and pic3 set, the list is [pic1, pic3]. Each path is added as a file part under
     * the repeated name "picture[]". With no house photo chosen, a toast is shown and no request
     * is made.
     */
    @Event(R.id.rv_next_step)
    private void nextStepClick(View v) {
        RequestParams params = RequestUtil.getRequestParams(AppUrl.APP_UPLOAD_PIC_URL);

        ArrayList<String> housePicList = new ArrayList<>();
        if (!TextUtils.isEmpty(pic1)) {
            housePicList.add(pic1);
        }

        if (!TextUtils.isEmpty(pic2)) {
            housePicList.add(pic2);
        }

        if (!TextUtils.isEmpty(pic3)) {
            housePicList.add(pic3);
        }

        if (!TextUtils.isEmpty(pic4)) {
            housePicList.add(pic4);
        }

        // The size check is what stops publishing when every house slot is empty.
        if (housePicList != null && housePicList.size() > 0) {
            for (String path : housePicList) {
                Logger.d(TAG, "上传的房子图片地址");
                params.addBodyParameter("picture[]", new File(path));
            }
            // The dialog is created only here and stays open through the personal-photo upload and
            // the publish call, which just change its message.
            loginDialog = DialogUtils.createProgressDialog(activity, "正在上传房子图片...", false);
            loginDialog.show();
            loginDialog.setMessage("正在上传房子照片...");
            HttpHelper.upload(params, new SimpleHttpRequestCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    Logger.d(TAG, "upload house picture result:" + result);
                    // A null parse result counts as an upload failure, the same as a network
                    // error.
                    UploadPicModel model = GsonUtil.parseUploadPicture(result);
                    Logger.d(TAG, "upload house picture result:" + model);
                    if (model != null) {
                        int erroCode = model.getErrorCode();
                        // An error code of 0 means success. Any other code is turned into
                        // user-facing text by ErrorCodeHelper.
                        if (erroCode == 0) {
                            PictureValue value = model.getValue();
                            // Only the map's values are kept, as picture ids; the keys are
                            // ignored. A map with values 12 and 15 yields two ids, 12 and 15.
                            Map<String, Integer> success = value.getSuccess();
                            ArrayList<Integer> picIds = new ArrayList<Integer>();
                            // A null or empty success map counts as failure even when the error
                            // code is 0, so publishing never goes ahead with zero house pictures.
                            if (success != null && success.size() > 0) {
                                Set<Map.Entry<String, Integer>> entries = success.entrySet();
                                Iterator<Map.Entry<String, Integer>> iterator = entries.iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry<String, Integer> next = iterator.next();
                                    Integer id = next.getValue();
                                    picIds.add(id);
                                }

                                Logger.w(TAG, "房子图片上传完毕，上传自己的发布...");
                                // The dialog is left open on purpose, because the next stage
                                // continues under it.
                                uplaodMyPhoto(picIds);
                            } else {
                                cancelProgress();
                                ToastUtil.showShort(R.string.common_upload_pic_fail);
                            }
                        } else {
                            cancelProgress();
                            String codeDesc = ErrorCodeHelper.getUploadPicErrorCodeDesc(model.getErrorCode());
                            ToastUtil.showShort(codeDesc);
                        }
                    } else {
                        cancelProgress();
                        ToastUtil.showShort(R.string.common_upload_pic_fail);
                    }
                }

                // Network failures close the dialog and end the chain here, with nothing
                // published.
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    cancelProgress();
                    Logger.e(TAG, "onError", ex);
                    ToastUtil.showShort(R.string.common_upload_pic_fail);
                }
            });

        } else {
            ToastUtil.showShort("请先选择房子照片");
        }
    }

    /**
     * Stage two. The parameter is final so the anonymous callback can hand the house ids to
     * publish. Personal paths are collected the same way as house paths and posted to the same
     * upload URL. If no personal slot is filled, the dialog closes and publishing stops, even
     * though the house photos were already uploaded.
     */
    public void uplaodMyPhoto(final ArrayList<Integer> housePicList) {
        ArrayList<String> myPicList = new ArrayList<>();
        if (!TextUtils.isEmpty(picMy1)) {
            myPicList.add(picMy1);
        }

        if (!TextUtils.isEmpty(picMy2)) {
            myPicList.add(picMy2);
        }

        if (!TextUtils.isEmpty(picMy3)) {
            myPicList.add(picMy3);
        }

        if (!TextUtils.isEmpty(picMy4)) {
            myPicList.add(picMy4);
        }

        // The upload URL is the same one used for house photos; the two uploads differ only in
        // which stage sends them and where their ids go.
        RequestParams params = RequestUtil.getRequestParams(AppUrl.APP_UPLOAD_PIC_URL);

        if (myPicList != null && myPicList.size() > 0) {
            for (String path : myPicList) {
                Logger.d(TAG, "上传的房子图片地址");
                params.addBodyParameter("picture[]", new File(path));
            }

            // The dialog created in nextStepClick is reused here, so this method assumes that
            // stage has run.
            loginDialog.setMessage("正在上传自己的照片...");
            HttpHelper.post(params, new SimpleHttpRequestCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    Logger.d(TAG, "upload my picture result:" + result);
                    UploadPicModel model = GsonUtil.parseUploadPicture(result);
                    Logger.d(TAG, "upload my picture result:" + model);
                    if (model != null) {
                        int erroCode = model.getErrorCode();
                        if (erroCode == 0) {
                            PictureValue value = model.getValue();
                            Map<String, Integer> success = value.getSuccess();

                            ArrayList<Integer> myPicIds = new ArrayList<Integer>();
                            // As in stage one, a null or empty success map is treated as a failed
                            // upload.
                            if (success != null && success.size() > 0) {
                                Set<Map.Entry<String, Integer>> entries = success.entrySet();
                                Iterator<Map.Entry<String, Integer>> iterator = entries.iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry<String, Integer> next = iterator.next();
                                    Integer id = next.getValue();
                                    myPicIds.add(id);
                                }

                                Logger.w(TAG, "自己图片上传完毕，准备发布...");
                                // Both id lists go to the final stage; the dialog stays open until
                                // publish gets a response.
                                publish(housePicList, myPicIds);
                            } else {
                                ToastUtil.showShort(R.string.common_upload_pic_fail);
                                cancelProgress();
                            }

                        } else {
                            cancelProgress();
                            String codeDesc = ErrorCodeHelper.getUploadPicErrorCodeDesc(model.getErrorCode());
                            ToastUtil.showShort(codeDesc);
                        }
                    } else {
                        cancelProgress();
                        ToastUtil.showShort(R.string.common_upload_pic_fail);
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    cancelProgress();
                    Logger.e(TAG, "onError", ex);
                    ToastUtil.showShort(R.string.common_upload_pic_fail);
                }
            });
        } else {
            // With no personal photo, the chain ends here and publish is never called.
            cancelProgress();
            ToastUtil.showShort("请先选择房子照片");
        }
    }

    /**
     * Final stage. Listing fields come from StaticValue's static fields, none of which this
     * activity sets, so earlier screens must have filled them. Each id becomes its own repeated
     * form entry: house ids [12, 15] produce picHouse[]=12 and picHouse[]=15, and personal ids go
     * under picRoomie[].
     */
    private void publish(ArrayList<Integer> housePicIds, ArrayList<Integer> myPicIds) {
        // The post-increment logs the value before adding one, so the first call logs 0.
        Logger.w(TAG, "发布房源次数：" + (count++));

        RequestParams params = RequestUtil.getRequestParams(AppUrl.APP_PUBLISH_ROOMMATE_URL);

        params.addBodyParameter("cityId", StaticValue.STATIC_CITY_ID);
        params.addBodyParameter("longitude", StaticValue.STATIC_LONGITUDE);
        params.addBodyParameter("latitude", StaticValue.STATIC_LATITUDE);
        params.addBodyParameter("address", StaticValue.STATIC_ADDR);
        params.addBodyParameter("bedroomId", StaticValue.STATIC_HOUSE_ID);
        params.addBodyParameter("bedroomTypeId", StaticValue.STATIC_ROOM_ID);
        params.addBodyParameter("money", StaticValue.STATIC_MONEY);
        params.addBodyParameter("checkinDate", StaticValue.STATIC_MOVE_HOME_DATE);
        params.addBodyParameter("sexId", StaticValue.STATIC_GENDER);

        // Ids are added in list order, which is the order in which the upload response's map was
        // iterated.
        for (int i = 0; i < housePicIds.size(); i++) {
            params.addBodyParameter("picHouse[]", "" + String.valueOf(housePicIds.get(i)));
        }

        for (int i = 0; i < myPicIds.size(); i++) {
            params.addBodyParameter("picRoomie[]", "" + String.valueOf(myPicIds.get(i)));
        }

        // The dialog is still the one created in nextStepClick; this is its last message change
        // before it is closed.
        loginDialog.setMessage("正在发布...");
        HttpHelper.post(params, new SimpleHttpRequestCallBack<String>() {
            // The dialog is closed before parsing, so it goes away whether the result is success,
            // a server error code or an unparseable body.
            @Override
            public void onSuccess(String result) {
                cancelProgress();
                Logger.d(TAG, "onSuccess " + result);

                PublishModel model = GsonUtil.parsePublishHouse(result);
                Logger.d(TAG, "model " + model);
                if (model != null) {
                    int code = model.getErrorCode();
                    // A code of 0 means the listing was published. Other codes are mapped to a
                    // message by ErrorCodeHelper, and a null model gets the generic failure text.
                    if (code == 0) {
                        ToastUtil.showShort(R.string.publish_success);
                    } else {
                        String desc = ErrorCodeHelper.getPublishHouseCodeDesc(code);
                        ToastUtil.showShort(desc);
                    }
                } else {
                    ToastUtil.showShort(R.string.publish_fail);
                }
            }

            // Network errors on publish close the dialog and show the generic failure text.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                cancelProgress();
                Logger.d(TAG, "onError " + ex);
                ToastUtil.showShort(R.string.publish_fail);
            }
        });
    }

    /**
     * Counts publish calls made by this activity instance. It is used only for logging and is
     * never reset, so repeated next-step taps raise it.
     */
    int count = 0;

    /**
     * Each slot id maps to its slot code before the picker opens with request code 4, which
     * onActivityResult checks for. Picking again for a filled slot overwrites its path.
     */
    @Override
    public void onClick(View v) {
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

            case R.id.iv_choose_my_photo_1:
                photo_index = 11;
                IntentUtils.pickImage(this, 4);
                break;

            case R.id.iv_choose_my_photo_2:
                photo_index = 22;
                IntentUtils.pickImage(this, 4);
                break;

            case R.id.iv_choose_my_photo_3:
                photo_index = 33;
                IntentUtils.pickImage(this, 4);
                break;

            case R.id.iv_choose_my_photo_4:
                photo_index = 44;
                IntentUtils.pickImage(this, 4);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 4 with a result Intent carrying a Uri is handled; anything else is
        // ignored.
        if (requestCode == 4 && null != data && null != data.getData()) {
            Uri imageUri = data.getData();
            // FileUtils resolves the Uri to a file path. An empty path, or a file that does not
            // exist, shows the same "photo not found" toast and leaves the slot unchanged.
            String imagePath = FileUtils.getPath(imageUri);

            if(!TextUtils.isEmpty(imagePath)){
                File file = new File(imagePath);
                if(file.exists() ){
                    // The path is stored both in the field, which the upload stages read, and in
                    // the view's tag, which the long-press check reads. The two must change
                    // together for delete and upload to agree.
                    switch (photo_index) {
                        case 1:
                            ivChoosePhoto1.setTag(file.getAbsolutePath());
                            pic1 = file.getAbsolutePath();
                            ImageUtil.displayImageLocal(ivChoosePhoto1, file.getAbsolutePath());
                            break;
                        case 2:
                            ivChoosePhoto2.setTag(file.getAbsolutePath());
                            pic2 = file.getAbsolutePath();
                            ImageUtil.displayImageLocal(ivChoosePhoto2, file.getAbsolutePath());
                            break;
                        case 3:
                            ivChoosePhoto3.setTag(file.getAbsolutePath());
                            pic3 = file.getAbsolutePath();
                            ImageUtil.displayImageLocal(ivChoosePhoto3, file.getAbsolutePath());
                            break;
                        case 4:
                            ivChoosePhoto4.setTag(file.getAbsolutePath());
                            pic4 = file.getAbsolutePath();
                            ImageUtil.displayImageLocal(ivChoosePhoto4, file.getAbsolutePath());
                            break;

                        case 11:
                            ivChooseMyPhoto1.setTag(file.getAbsolutePath());
                            picMy1 = file.getAbsolutePath();
                            ImageUtil.displayImageLocal(ivChooseMyPhoto1, file.getAbsolutePath());
                            break;
                        case 22:
                            ivChooseMyPhoto2.setTag(file.getAbsolutePath());
                            picMy2 = file.getAbsolutePath();
                            ImageUtil.displayImageLocal(ivChooseMyPhoto2, file.getAbsolutePath());
                            break;
                        case 33:
                            ivChooseMyPhoto3.setTag(file.getAbsolutePath());
                            picMy3 = file.getAbsolutePath();
                            ImageUtil.displayImageLocal(ivChooseMyPhoto3, file.getAbsolutePath());
                            break;
                        case 44:
                            ivChooseMyPhoto4.setTag(file.getAbsolutePath());
                            picMy4 = file.getAbsolutePath();
                            ImageUtil.displayImageLocal(ivChooseMyPhoto4, file.getAbsolutePath());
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

    /**
     * The slot code is set before the dialog is shown, so the delete confirmation clears the field
     * for this slot.
     */
    @Override
    public boolean onLongClick(View v) {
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
            case R.id.iv_choose_my_photo_1:
                photo_index = 11;
                showDeleteDialog(v);
                break;
            case R.id.iv_choose_my_photo_2:
                photo_index = 22;
                showDeleteDialog(v);
                break;
            case R.id.iv_choose_my_photo_3:
                photo_index = 33;
                showDeleteDialog(v);
                break;
            case R.id.iv_choose_my_photo_4:
                photo_index = 44;
                showDeleteDialog(v);
                break;
        }

        // Returns true, consuming the long press, only when the slot already holds a photo.
        // showDeleteDialog does not clear the tag until the user confirms, so this reflects the
        // state at the moment of the press.
        return v.getTag() != null;
    }

    /**
     * An empty slot, one with a null tag, is only logged and shows no dialog. For a filled slot,
     * confirming clears the displayed image, the tag and the matching path field; cancelling
     * changes nothing.
     */
    private void showDeleteDialog(final View v) {
        final Object tag = v.getTag();
        if (tag == null) {
            Logger.v(TAG, "之前没有选择照片，不激活长按选项");
        } else {
            String path = (String) v.getTag();
            Logger.v(TAG, "之前选择的照片路径：" + path);
            DialogUtils.showConfirmDialog(this,
                    R.string.common_prompt, R.string.publish_delete_photo_tip,
                    R.string.common_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ImageView iv = (ImageView) v;
                            iv.setImageBitmap(null);
                            v.setTag(null);
                            // photo_index is read when OK is pressed, not when the dialog opened,
                            // so the field that gets cleared belongs to whichever slot was clicked
                            // or long-pressed last.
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
                                case 11:
                                    picMy1 = null;
                                    break;
                                case 22:
                                    picMy2 = null;
                                    break;
                                case 33:
                                    picMy3 = null;
                                    break;
                                case 44:
                                    picMy4 = null;
                                    break;
                            }
                        }
                    },
                    R.string.common_cancel, null,
                    true);
        }
    }

    /**
     * The null and isShowing checks make this a no-op when no upload has started or the dialog is
     * already closed, so every failure branch and onDestroy can call it freely.
     */
    private void cancelProgress(){
        if(loginDialog != null && loginDialog.isShowing()){
            loginDialog.dismiss();
            loginDialog.cancel();
        }
    }

    /**
     * Closes a progress dialog that is still open when the activity is destroyed, for example if
     * the user leaves mid-upload.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelProgress();
    }
}
