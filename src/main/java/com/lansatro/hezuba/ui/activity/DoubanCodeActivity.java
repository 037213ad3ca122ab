/*
 * Checks an invitation code typed by the user and opens the detail screen it points to. The code
 * must be non-empty and all digits. Its first digit, 1 or 2, becomes typeId, and the remaining
 * digits become the id passed to DouBanDetailActivity, which replaces this screen.
 */
package com.lansatro.hezuba.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.utils.AnimUtils;
import com.lansatro.hezuba.utils.RegexUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_layout_douban_code)
public class DoubanCodeActivity extends BaseActivity {
    private static final String TAG = DoubanCodeActivity.class.getSimpleName();

    @ViewInject(R.id.edit)
    private EditText inputEdit;
    @ViewInject(R.id.btn)
    private Button submitButton;
    @ViewInject(R.id.text_input)
    private TextInputLayout inputLayout;

    private String invitationCode;

    @Override
    protected void setupViews(Bundle savedInstanceState) {
    }

    @Event(R.id.btn)
    private void btnClick(View v) {
        // Kept in a field so openDetail can read it after validation.
        invitationCode = inputEdit.getText().toString();
        if (TextUtils.isEmpty(invitationCode)) {
            AnimUtils.shakeAnimal(inputEdit);
            inputLayout.setError("邀请码不能为空- -");
        } else if (!RegexUtils.matches(invitationCode, "^[0-9]*$")) {
            inputLayout.setError("请输入数字格式的邀请码- -");
            AnimUtils.shakeAnimal(inputEdit);
        } else {
            inputLayout.setErrorEnabled(false);
            openDetail();
        }
    }

    private void openDetail() {
        // Example: code 2345 gives typeId 2 and id 345, and code 1 alone gives an empty id; any
        // other first digit shows an error and shakes the field.
        String typeId = (String) invitationCode.subSequence(0, 1);
        if (typeId.equals("1") || typeId.equals("2")) {
            String id = invitationCode.substring(1, invitationCode.length());
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("typeId", typeId);
            bundle.putString("id", id);
            intent.putExtras(bundle);
            intent.setClass(this, DouBanDetailActivity.class);
            startActivity(intent);
            // Finishing removes this screen, so back from the detail screen skips it.
            finish();
        } else {
            AnimUtils.shakeAnimal(inputEdit);
            inputLayout.setError("请输入正确格式(数字1或2开头)的邀请码- -");
        }
    }
}
