/*
 * Lets the user pick images for testing. The button opens the multi-image selector with the camera
 * shown, a cap of nine pictures and the previous selection preselected, and the returned paths are
 * listed one per line in the text view. The selection is saved to instance state under
 * ImageFilePath, and init reads it back only into a local variable for logging.
 */
package com.lansatro.hezuba.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.utils.LogUtils;

import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_test_temp)
public class TestTempActivity extends BaseActivity {

    /**
     * Request code checked in onActivityResult to recognise the selector's result.
     */
    private static final int REQUEST_IMAGE = 2;

    private static final String logTag = TestTempActivity.class.getSimpleName();

    @ViewInject(R.id.btn_get)
    private Button btnGet;

    @ViewInject(R.id.tv_image_path)
    private TextView tvImagePath;

    @ViewInject(R.id.iv_image)
    private ImageView ivImage;

    /**
     * Last selection, passed to the selector as its initial selection; it is null until a result
     * arrives.
     */
    private ArrayList<String> selectedImagePaths;


    @Override
    protected void init(Bundle savedInstanceState) {
        LogUtils.logWarn(logTag, "onCreate");
        if (savedInstanceState != null) {
            ArrayList<String> tempImagePath
                    = savedInstanceState.getStringArrayList("ImageFilePath");
            LogUtils.logWarn(logTag, "从savedInstanceState恢复的销毁前的照片：" + tempImagePath);
        }
    }

    @Event(R.id.btn_get)
    private void getImageClick(View view){
        MultiImageSelector multiImageSelector = MultiImageSelector.create();
        multiImageSelector.showCamera(true);
        multiImageSelector.count(9);
        multiImageSelector.multi();
        // origin marks the current selection as already picked, and count caps the total at nine.
        multiImageSelector.origin(selectedImagePaths);
        multiImageSelector.start(TestTempActivity.this, REQUEST_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.logWarn(logTag, "onActivityResult");
        // Only a successful result for this request code is read, and the paths from the
        // select_result extra replace the previous selection.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            selectedImagePaths = data.getStringArrayListExtra("select_result");
            StringBuilder imagePath = new StringBuilder();
            for (String s : selectedImagePaths) {
                imagePath.append(s).append("\n");
            }
            tvImagePath.setText(imagePath.toString());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.logWarn(logTag, "onConfigurationChanged");
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the selection so that init can read it after the activity is recreated.
        outState.putStringArrayList("ImageFilePath", selectedImagePaths);
        LogUtils.logWarn(logTag, "onSaveInstanceState");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.logWarn(logTag, "onDestroy");
    }




}
