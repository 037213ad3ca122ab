/*
 * Lets the user write a post with a title, body and up to nine pictures, then publish it to the
 * circle whose id comes in the launching intent. Chosen pictures build up in selectedPaths, and
 * remainingPicCount tracks how many more the selector may return; the add-picture row hides when
 * that reaches zero and shows again after a delete. Sending is a chain of steps: CompressTask
 * shows the progress dialog and compresses files off the main thread, uploadPics posts them as
 * multipart and collects the returned picture ids, and uploadTopic posts the text, circle id and
 * those ids. Every failure branch dismisses the dialog, and success sets the "refresh" preference
 * and finishes.
 */
package com.lansatro.hezuba.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.TopicPicAdapter;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.config.ErrorMessages;
import com.lansatro.hezuba.model.SimpleModel;
import com.lansatro.hezuba.model.upload.UploadPicModel;
import com.lansatro.hezuba.net.HttpUtil;
import com.lansatro.hezuba.net.callback.LoggingProgressCallback;
import com.lansatro.hezuba.utils.DialogUtils;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.utils.ImageCompressUtil;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.StorageUtils2;
import com.lansatro.hezuba.utils.ToastUtils;
import com.lansatro.hezuba.utils.UserPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Description :同屋--发布帖子
 */
@ContentView(R.layout.activity_send_topic)
public class SendTopicActivity extends BaseActivity {

    public static final String TAG = SendTopicActivity.class.getSimpleName();
    /**
     * Upper bound on pictures per post; remainingPicCount starts here and is recomputed from it
     * after each selection.
     */
    public static final int MAX_PIC_COUNT = 9;
    /**
     * Matched in onActivityResult to recognise the selector's reply among other results.
     */
    public static final int REQUEST_CODE_PICK_PIC = 100;
    @ViewInject(R.id.edt_title)
    private EditText titleEdit;
    @ViewInject(R.id.edt_content)
    private EditText contentEdit;
    @ViewInject(R.id.list_add_pic)
    private RecyclerView picRecyclerView;
    @ViewInject(R.id.layout_add_pic)
    private RelativeLayout picLayout;
    @ViewInject(R.id.line_below_add_pic)
    private View lineBelowPic;
    private ProgressDialog progressDialog;
    private TopicPicAdapter picAdapter;
    /**
     * Keyed by list position; uploadTopic looks it up by index to append ":path" to a picture id,
     * and a delete removes the same key. The adapter also receives this map when it is built.
     */
    private HashMap<Integer, String> picPathMap = new HashMap<>();
    /**
     * Local paths chosen so far, in selection order; this list is what CompressTask receives when
     * the user sends.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Holds only the latest selector result, which is then appended to selectedPaths.
     */
    private ArrayList<String> resultPaths = new ArrayList<>();
    /**
     * Refilled from each upload response after being cleared, so a second send does not carry ids
     * from an earlier response.
     */
    private ArrayList<Integer> uploadedPicIds = new ArrayList<>();
    private String circleId;
    /**
     * Passed to the selector as its maximum, which keeps the total at or below MAX_PIC_COUNT; e.g.
     * with 3 already chosen the selector allows 6.
     */
    private int remainingPicCount = MAX_PIC_COUNT;
    /**
     * 帖子图片删除监听
     */
    private OnPicDeleteListener picDeleteListener = new OnPicDeleteListener() {
        @Override
        public void onDeletePicClick(View view, int position) {
            picLayout.setVisibility(View.VISIBLE);
            lineBelowPic.setVisibility(View.VISIBLE);
            selectedPaths.remove(position);
            picPathMap.remove(position);
            // One more picture may now be picked; e.g. 9 chosen, one deleted, 1 remaining.
            remainingPicCount = remainingPicCount + 1;
            picAdapter.setPicPaths(selectedPaths);
        }
    };

    @Override
    protected void init(Bundle savedInstanceState) {
        // getExtras() is not checked for null, so the activity must be started with extras that
        // include "id".
        circleId = getIntent().getExtras().getString("id");
        initPicList();
    }

    /**
     * 初始化图片列表
     */
    private void initPicList() {
        picRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        picRecyclerView.setLayoutManager(linearLayoutManager);
        picRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets the map now and the path list later through setPicPaths.
        picAdapter = new TopicPicAdapter(picPathMap);
        picRecyclerView.setAdapter(picAdapter);
        picAdapter.setOnPicDeleteListener(picDeleteListener);
    }

    /**
     * 发布帖子
     */
    @Event(R.id.tv_send)
    private void onSendTopicClick(View view) {
        // Both fields are trimmed first, so text made only of spaces counts as empty.
        if (TextUtils.isEmpty(titleEdit.getText().toString().trim()) || TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
            ToastUtils.showShort(getString(R.string.roommate_send_tips));
        } else if (titleEdit.getText().toString().trim().length() > 40) {
            ToastUtils.showShort(getString(R.string.roommate_send_topic_title));
        } else {
            // Starts the compress, upload, publish chain with the current selection; an empty list
            // still runs the task and ends directly in uploadTopic.
            new CompressTask().execute(selectedPaths);
        }

    }

    /**
     * 添加图片
     */
    @Event(R.id.layout_add_topic_pic)
    private void onAddTopicPic(View view) {
        // 启动多图片选择器
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        // 最大可选择图片数量
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, remainingPicCount);
        // 选择模式
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE,
                MultiImageSelectorActivity.MODE_MULTI);
        // The selector's choice comes back in onActivityResult under REQUEST_CODE_PICK_PIC.
        startActivityForResult(intent, REQUEST_CODE_PICK_PIC);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PICK_PIC &&
                resultCode == RESULT_OK) {
            // 获取返回的图片列表
            if (data != null) {
                // Appended, not assigned, to selectedPaths, so repeated picks add up.
                resultPaths = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                selectedPaths.addAll(resultPaths);
                // Recomputed from the total rather than decremented; e.g. 4 earlier plus 5 now
                // gives 9 chosen and 0 remaining, which hides the add row.
                remainingPicCount = MAX_PIC_COUNT - selectedPaths.size();
                picAdapter.setPicPaths(selectedPaths);
                if (remainingPicCount == 0) {
                    picLayout.setVisibility(View.GONE);
                    lineBelowPic.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 发布帖子内容
     */
    private void uploadTopic() {
        // Title and content are read again here because the send-time checks do not keep them;
        // trimmed values are what the server receives.
        String title = "";
        if (!TextUtils.isEmpty(titleEdit.getText())) {
            title = titleEdit.getText().toString().trim();
        }
        String content = "";
        if (!TextUtils.isEmpty(contentEdit.getText())) {
            content = contentEdit.getText().toString().trim();
        }
        RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.CIRCLE_TOPIC_PUBLISH_URL);
        params.addBodyParameter("title", title);
        params.addBodyParameter("content", content);
        params.addBodyParameter("circleId", circleId);
        // The id count drives the loop, and index i both picks the id and looks up picPathMap. An
        // entry becomes "id:path" when that index has a path, otherwise just "id"; e.g. id 57 with
        // no path at index 0 sends "57".
        if (uploadedPicIds != null && uploadedPicIds.size() > 0) {
            for (int i = 0; i < uploadedPicIds.size(); i++) {
                String picPath = picPathMap.get(i);
                if (!TextUtils.isEmpty(picPath)) {
                    params.addBodyParameter("pic[]", String.valueOf(uploadedPicIds.get(i)) + ":" + picPath);
                } else {
                    params.addBodyParameter("pic[]", "" + String.valueOf(uploadedPicIds.get(i)));
                }
            }
        }

        HttpUtil.post(params, new LoggingProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.println(result);
                SimpleModel model = GsonHelper.parseModel(result, SimpleModel.class);
                // Code 0 saves "refresh" as true and closes the screen; code 4 ends the login
                // session app-wide; any other code or an unparsable reply shows a failure toast.
                if (model != null && model.getErrorCode() == 0) {
                    dismissProgress();
                    UserPrefs.saveBoolean("refresh", true);
                    finish();
                } else if (model != null && model.getErrorCode() == 4) {
                    dismissProgress();
                    HezubaApplication.getInstance().logout();
                    ToastUtils.showLong(getString(R.string.error_login_status_fail));
                } else {
                    dismissProgress();
                    ToastUtils.showShort("发布失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network error only logs and hides the dialog, leaving the user on the screen
                // with the input kept.
                LogUtils.logVerbose(TAG, ex.toString());
                dismissProgress();
            }
        });
    }

    /**
     * 上传图片
     */
    private void uploadPics(ArrayList<String> picFilePaths) {
        RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.PICTURE_UPLOAD_URL);
        // 上传帖子图片
        if (picFilePaths != null && picFilePaths.size() > 0) {
            LogUtils.logVerbose(TAG, "要上传的自己图片地址");
            for (String path : picFilePaths) {
                // Paths containing "#" or starting with "http" are not attached; the request is
                // still posted even if every path was skipped.
                if (!path.contains("#") && !path.startsWith("http")) {
                    params.addBodyParameter("picture[]", new File(path));
                }
            }

            HttpUtil.postMultipart(params, new LoggingProgressCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.logVerbose(TAG, "upload house picture result:" + result);
                    final UploadPicModel uploadPicModel = GsonHelper.parseModel(result,
                            UploadPicModel.class);
                    LogUtils.logVerbose(TAG, "upload house picture result:" + uploadPicModel);
                    if (uploadPicModel != null) {
                        if (uploadPicModel.getErrorCode() == 0) {
                            // The response maps each uploaded picture URL to its id; only the ids
                            // are kept, in the map's iteration order.
                            final Map<String, Integer> urlIdMap = uploadPicModel.getValue().getSuccess();
                            if (urlIdMap != null && urlIdMap.size() > 0) {
                                // Cleared before refilling so ids from a previous send are dropped
                                // before the post is published.
                                uploadedPicIds.clear();
                                for (Map.Entry<String, Integer> entry : urlIdMap.entrySet()) {
                                    Integer picId = entry.getValue();
                                    uploadedPicIds.add(picId);
                                }
                                /* 发布帖子 */
                                uploadTopic();
                            } else {
                                // A success code with no picture ids is treated as a data error
                                // and the post is not published.
                                dismissProgress();
                                ToastUtils.showShort(R.string.error_status_succ_data_error);
                            }
                        } else if (uploadPicModel.getErrorCode() == 4) {
                            dismissProgress();
                            HezubaApplication.getInstance().logout();
                            ToastUtils.showLong(getString(R.string.error_login_status_fail));
                        } else {
                            dismissProgress();
                            ToastUtils.showShort(ErrorMessages.getUploadPicMessage(uploadPicModel.getErrorCode()));
                        }
                    } else {
                        dismissProgress();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    dismissProgress();
                    LogUtils.logDebug(TAG, "onError", ex);
                    ToastUtils.showShort(R.string.common_upload_pic_fail);
                }
            });
        } else {
            // With no pictures, the text is published at once; the dialog shown by CompressTask
            // stays up until uploadTopic's callback dismisses it.
            uploadTopic();
        }
    }

    /**
     * 压缩图片
     */
    private ArrayList<String> compressPics(ArrayList<String> picFilePaths) {
        // Called from CompressTask's background thread, so the file work here stays off the UI
        // thread.
        ArrayList<String> compressedPicPaths = new ArrayList<String>();
        if (picFilePaths != null && picFilePaths.size() > 0) {
            for (String picPath : picFilePaths) {
                File srcFile = new File(picPath);
                File cacheDir = StorageUtils2.getCompressDir();
                // Each compressed copy is named by the current time in milliseconds inside the
                // compress directory.
                String newPath = cacheDir + File.separator + System.currentTimeMillis() + ".jpg";
                // A source is skipped when its file or the compress directory does not exist, so
                // the returned list can be shorter than the input.
                if (srcFile.exists() && cacheDir.exists()) {
                    File compressedFile = ImageCompressUtil.compress(picPath, newPath);
                    LogUtils.logVerbose(TAG, "压缩前图片大小：" + srcFile.length() / 1024 + " kb");
                    LogUtils.logVerbose(TAG, "压缩后图片大小：" + (compressedFile != null ? compressedFile.length() / 1024 : 0) + " kb");
                    // If compression yields no file, the original path is kept so the picture is
                    // still uploaded uncompressed.
                    if (compressedFile != null && compressedFile.exists()) {
                        compressedPicPaths.add(compressedFile.getAbsolutePath());
                    } else {
                        compressedPicPaths.add(picPath);
                    }
                }
            }
        }
        return compressedPicPaths;
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so every result branch
     * can call it.
     */
    protected void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Description :图片压缩
     */
    private class CompressTask extends AsyncTask<ArrayList<String>, Void, ArrayList<String>> {

        @SafeVarargs
        @Override
        protected final ArrayList<String> doInBackground(ArrayList<String>... params) {
            final ArrayList<String> srcPicFilePaths = params[0];
            return compressPics(srcPicFilePaths);
        }

        /**
         * Called from onPostExecute on the main thread, so the upload and its callbacks start from
         * the UI thread.
         */
        protected void onCompressed(ArrayList<String> picFilePaths) {
            super.onPostExecute(picFilePaths);
            // 上传图片
            uploadPics(picFilePaths);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The dialog is built once and reused on later sends; a failure while showing it
                // is only logged and compression still runs.
                if (progressDialog == null) {
                    progressDialog = DialogUtils.createProgressDialog(context, getString(R.string.tips_sen_ing), false);
                }
                progressDialog.show();
            } catch (Exception e) {
                LogUtils.logDebug(TAG, "CompressAsyncTask onPreExecute", e);
            }
        }

        @Override
        protected void onPostExecute(ArrayList<String> picFilePaths) {
            onCompressed(picFilePaths);
        }

    }

    /**
     * Implemented by picDeleteListener and registered on TopicPicAdapter; selectedIndex is a
     * position in selectedPaths.
     */
    public interface OnPicDeleteListener {
        /**
         * 点击删除按钮
         */
        void onDeletePicClick(View view, int selectedIndex);
    }
}
