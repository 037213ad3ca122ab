/*
 * Lets the user type a new value for one field and returns it to the calling screen. The int extra
 * "value" picks the title, hint and input type and is also used as the result code, so the caller
 * learns which field was edited from the result code alone. The text comes back under the "value"
 * extra.
 */
package com.lansatro.hezuba.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.utils.KeyboardUtils;
import com.lansatro.hezuba.utils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_update_filed)
public class UpdateFiledActivity extends BaseActivity {

    @ViewInject(R.id.et_desc)
    private EditText inputEdit;

    @ViewInject(R.id.tv_update_tips)
    private TextView tipView;

    @ViewInject(R.id.tv_custom_title)
    private TextView titleView;

    /**
     * Stays 0 unless the intent supplies a value; a value of 0 or below stops setup.
     */
    private int mode = 0;

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // 7:修改昵称 8:修改公司 9:修改租金
            mode = intent.getIntExtra("value", 0);
            String desc = intent.getStringExtra("desc");
            // Stops setup with a toast but leaves the screen open, and the delayed focus and
            // keyboard call below is skipped as well.
            if (mode <= 0) {
                ToastUtils.showShort("传入值非法");
                return;
            }

            if (mode == 7) {
                tipView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.update_input_new_nickname);
                inputEdit.setHint(R.string.update_input_new_nickname);
                inputEdit.setHint(R.string.update_input_new_nickname);
            } else if (mode == 8) {
                tipView.setVisibility(View.GONE);
                titleView.setText(R.string.update_input_company);
                inputEdit.setHint(R.string.update_input_company);
                inputEdit.setHint(R.string.update_input_company);
            } else if (mode == 9) {
                tipView.setVisibility(View.GONE);
                titleView.setText(R.string.update_input_new_rent_money);
                // Only the rent field limits input to digits.
                inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                inputEdit.setHint(R.string.update_input_new_rent_money);
            }

            // A passed description replaces the hint set above; without one, the tip view is
            // hidden even in mode 7.
            if (!TextUtils.isEmpty(desc)) {
                inputEdit.setHint(desc);
            } else {
                tipView.setVisibility(View.GONE);
            }
        }
        // Focus and the keyboard are requested 300 ms after setup, through the inherited handler.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                inputEdit.requestFocus();
                KeyboardUtils.toggleSoftInput2(UpdateFiledActivity.this);
            }
        }, 300);
    }


    @Event(R.id.tv_custom_commit)
    private void commitSaveClick(View view) {
        String message = inputEdit.getText().toString();

        Intent intent = new Intent();
        // Empty text or text of up to 12 characters is accepted in every mode, rent included: 12
        // characters are returned, while 13 keep the screen open with a toast.
        if (TextUtils.isEmpty(message) || message.length() <= 12) {
            intent.putExtra("value", message);
            // The mode is the result code, for example 8 for a company edit.
            setResult(mode, intent);
            KeyboardUtils.hideSoftInput(this);
            UpdateFiledActivity.this.finish();

        } else {
            ToastUtils.showShort(getString(R.string.tips_name_count));
        }
    }

}
