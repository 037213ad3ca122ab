/*
 * Collects feedback text and a contact string, requires both to be non-empty, and posts them to
 * the report endpoint. The screen closes only when the server answers with error code 0. A
 * TextWatcher caps the feedback text at maxLength characters by cutting off whatever goes beyond
 * it. The loading indicator is shown before the request and dismissed in both the success and
 * error callbacks.
 */
package com.lansatro.hezuba.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.config.ErrorMessages;
import com.lansatro.hezuba.net.HttpUtil;
import com.lansatro.hezuba.net.callback.LoggingProgressCallback;
import com.lansatro.hezuba.model.SimpleModel;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.ToastUtils;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity {
	/**
	 * Limit enforced in textWatcher; text pasted or typed past it is deleted, not rejected.
	 */
	private static final int maxLength = 200;
	private static final String logTag = FeedbackActivity.class.getSimpleName();
	
	@ViewInject(R.id.et_feedback_content)
	private EditText contentEditText;

	@ViewInject(R.id.et_contact)
	private EditText contactEditText;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		contentEditText.addTextChangedListener(textWatcher);
	}
	
	@Event(R.id.btn_feedback)
	private void feedBackClick(View view) {
		String content = contentEditText.getText().toString();
		String contact = contactEditText.getText().toString();

		// Content is checked before contact, so only one toast shows. Whitespace-only input
		// passes, because isEmpty tests only for length 0.
		if (TextUtils.isEmpty(content)) {
			ToastUtils.showShortResource(R.string.tips_feedback_content_not_be_null);
			return;
		} else if (TextUtils.isEmpty(contact)) {
			ToastUtils.showShortResource(R.string.tips_feedback_contact_not_be_null);
			return;
		}

		RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.USER_REPORT_URL);
		params.addBodyParameter("content", content);
		params.addBodyParameter("contact", contact);

		showLoading(R.string.tips_logout_ing);
		HttpUtil.post(params, new LoggingProgressCallback<String>() {
			@Override
			public void onSuccess(String json) {
				LogUtils.log(logTag, "json:" + json);
				dismissLoading();

				SimpleModel model = GsonHelper.parseModel(json, SimpleModel.class);
				LogUtils.log(logTag, "model:" + model);
				// A null model (reply that did not parse) shows a generic error. A non-zero code
				// is turned into text by ErrorMessages; in both cases the screen stays open so the
				// user can retry.
				if (model != null) {
					if (model.getErrorCode() == 0) {
						ToastUtils.showShortResource(R.string.tips_feedback_done);
						finish();
					} else {
						ToastUtils.showShortMessage(ErrorMessages.getErrorMessage(model.getErrorCode()));
					}
				} else {
					ToastUtils.showShort(R.string.error_get_data);
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				// A failed request is only logged; the user sees the loading indicator go away
				// with no message.
				dismissLoading();
				LogUtils.logThrowable(logTag, "feedBackClick", throwable);
			}
		});
	}
	
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// nothing to do
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String content = contentEditText.getText().toString();
			LogUtils.log(logTag, "onTextChanged 输入的意见文本长度：" + content.length());
		}

		@Override
		public void afterTextChanged(Editable s) {
			String content = contentEditText.getText().toString();
			LogUtils.log(logTag, "afterTextChanged 输入的意见文本长度：" + content.length());
			int len = s.length();
			
			// Example: pasting 35 characters into 195 gives 230, so chars 200 to 230 are deleted.
			// That delete fires the watcher again with len 200, which fails the test and ends the
			// loop.
			if (len > maxLength) {
				s.delete(maxLength, len);
				ToastUtils.showShortResource(R.string.tips_suggest_length_max_200);
			}
		}
	};

}
