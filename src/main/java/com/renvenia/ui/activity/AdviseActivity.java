/*
 * Collects a feedback message of at most 140 characters and submits it as an AppCreateIdeaRequest
 * through VolleyUtil behind a progress dialog. The top bar's right button submits non-empty text,
 * and the back arrow hides the keyboard and closes. A successful non-null response clears the
 * field, thanks the user and finishes; an error reopens the keyboard and shows the server's
 * message or a generic network error.
 */
package com.renvenia.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.SoftKeyboard;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.AppCreateIdeaRequest;
import net.pellato.android.duxue.entity.response.AppCreateIdeaResponse;
import net.pellato.android.duxue.entity.response.InterfaceResponse;

public class AdviseActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = AdviseActivity.class.getSimpleName();
	
	EditText contentEdit;
	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.activity_advise);
		// Kept for the text watcher, whose toasts need a Context from inside the anonymous class.
		context = this;
		initTopBar();
		initEditText();
	}
	
	private void initEditText() {
		contentEdit = (EditText) findViewById(R.id.content);
		contentEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Setting the text re-enters this callback, but the cut text is exactly 140
				// characters so the second pass does nothing; e.g. pasting 150 characters keeps
				// the first 140 and shows one toast.
				if (contentEdit.getText().toString().length() > 140) {
					contentEdit.setText(contentEdit.getText().toString().substring(0, 140));
					NormalUtil.showToastById(context, R.string.max_word_140, 2);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	public void initTopBar(){
		((ImageView)findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_top_bar_right)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_bar_back:{
			// The decor view's window token is what hideSoftInputFromWindow needs to close the
			// keyboard before finish.
			View view = getWindow().peekDecorView();
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			finish();
			break;
		}

		case R.id.tv_top_bar_right:
			// Only an exact empty string is rejected; text made of spaces alone is still
			// submitted.
			if(contentEdit != null && !contentEdit.getText().toString().equals("")){
				submitIdea();
			}
			else{
				NormalUtil.showToastById(this, R.string.please_input_your_suggest, 2);
			}
			break;
		default:
			break;
		}
		
	}
	

	/**
	 * 提交意见,有Loading状态
	 */
	private void submitIdea() {
		// The keyboard is hidden before the dialog appears; the request is tagged with TAG when
		// queued.
		SoftKeyboard.hideKeyboard(contentEdit);
		ProgressDialog.getInstance().show(AdviseActivity.this, R.string.wait_for_submit);
		AppCreateIdeaRequest ideaRequest = new AppCreateIdeaRequest(contentEdit.getText().toString(), new AppCreateIdeaResponseListener());
		ideaRequest.setShouldCache(true);
		VolleyUtil.addRequest(ideaRequest, TAG);
	}

	private class AppCreateIdeaResponseListener implements ResponseListener {
		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(Object response) {
			handleSuccess((AppCreateIdeaResponse) response);
		}

		@Override
		public void onCache(Object response) {
			// Cached results go to onResponse, which does nothing, so only onSuccess closes the
			// screen.
			onResponse((AppCreateIdeaResponse) response);
		}

		@Override
		public void onFinish2() {
			// Dismisses the dialog that submitIdea opened.
			ProgressDialog.getInstance().dismiss();
		}

		public void onResponse(AppCreateIdeaResponse ideaResponse) {
		}

		public void handleSuccess(AppCreateIdeaResponse ideaResponse) {
			// A null response leaves the text and the screen in place.
			if (ideaResponse != null) {
				contentEdit.setText("");
				NormalUtil.showToastById(AdviseActivity.this, R.string.submit_success_thank_you, 2);
				finish();
			}
		}

		@Override
		public void onError(VolleyError error) {
			// The keyboard comes back so the user can edit and resend.
			SoftKeyboard.showKeyboard(contentEdit);
			if (error instanceof CustomError) {
				// A CustomError carries the server's parsed response, whose error text is shown as
				// is.
				InterfaceResponse response = ((CustomError) error).getResponse();
				Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
