/*
 * Lets the user type a short phrase, sends it to the server, and on success hands the created
 * phrase back to the launching activity before closing. The confirm branch of onClick checks the
 * input first and only then calls submitPhrase. submitPhrase queues a request whose callbacks go
 * to the inner listener. The listener shows the shared progress dialog while the request runs and
 * reports failures by toast. On success it sets RESULT_OK with the phrase under the
 * "teacher_phrase_insert" extra and finishes.
 */
package com.renvenia.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.UsersCreateTeacherPhraseRequest;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.UsersCreateTeacherPhraseResponse;

public class CreateTeacherPhraseActivity extends Activity implements View.OnClickListener{

    private EditText phraseInput;
    private TextView cancelView;
    private TextView confirmView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_teacher_phrase);
        initViews();
        bindListeners();
    }

    private void initViews(){
        phraseInput = (EditText) findViewById(R.id.et_content);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        confirmView = (TextView) findViewById(R.id.tv_ok);
    }

    private void bindListeners(){
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    /**
     * Cancel and confirm are the only ids wired to this listener, so the switch needs no default
     * branch.
     */
    @Override
    public void onClick(View view) {
        String content;
        switch (view.getId()){
            case R.id.tv_cancel:
                hideKeyboard();
                finish();
                break;
            case R.id.tv_ok:
                // Length is counted in Java chars. A 20-char phrase is sent, while a 21-char one
                // only shows the max_word_20 toast and no request is made.
                content = phraseInput.getEditableText().toString();
                if (TextUtils.isEmpty(content)){
                    Toast.makeText(this,R.string.please_input_always_use_content,Toast.LENGTH_SHORT).show();
                } else if (content.length() > 20) {
                    GravityToast.show(this,R.string.max_word_20, Toast.LENGTH_SHORT, Gravity.CENTER);
                } else {
                    submitPhrase(content);
                }
                // The keyboard is hidden after every confirm outcome, including both validation
                // failures, so the toast is not covered.
                hideKeyboard();
                break;
        }
    }

    /**
     * Caching is turned off so Volley neither stores nor serves a cached response for this
     * request, and each confirm really reaches the server.
     */
    public void submitPhrase(String content){
        ResponseListener listener = new CreateTeacherPhraseResponseListener();
        UsersCreateTeacherPhraseRequest request = new UsersCreateTeacherPhraseRequest(content,listener);
        request.setShouldCache(false);
        VolleyUtil.addRequest(request);
    }

    public class CreateTeacherPhraseResponseListener implements ResponseListener{

        /**
         * The activity finishes only when both the response and its phrase are non-null. Otherwise
         * it stays open and no message is shown.
         */
        public void returnPhraseResult(UsersCreateTeacherPhraseResponse response){
            if (response != null && response.getPhrase() != null){
                Intent data = new Intent();
                data.putExtra("teacher_phrase_insert",response.getPhrase());
                setResult(Activity.RESULT_OK,data);
                finish();
            }
        }

        public void onPhraseCreated(UsersCreateTeacherPhraseResponse response){
        }

        @Override
        public void onSuccess(Object response) {
            // The cast assumes this request always delivers a UsersCreateTeacherPhraseResponse.
            // Any other type would throw ClassCastException here.
            returnPhraseResult((UsersCreateTeacherPhraseResponse) response);
        }

        @Override
        public void onError(VolleyError error) {
            // A CustomError carries the server's InterfaceResponse, and its error text is shown.
            // Any other VolleyError gets the generic internet_error string. The toasts use the
            // application context, so they do not depend on this activity still being alive.
            if (error instanceof CustomError) {
                InterfaceResponse interfaceResponse = ((CustomError) error).getResponse();
                Toast.makeText(MyApplication.getInstance(),
                        interfaceResponse.getError().getError(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyApplication.getInstance(),
                        R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCache(Object response) {
            onPhraseCreated((UsersCreateTeacherPhraseResponse) response);
        }

        @Override
        public void onStart() {
            // The progress dialog is a shared instance, and onFinish2 dismisses it.
            ProgressDialog.getInstance().show(CreateTeacherPhraseActivity.this, R.string.wait_for_submit);
        }

        @Override
        public void onFinish2() {
            ProgressDialog.getInstance().dismiss();
        }
    }

    /**
     * Acts only when the input method manager reports itself active, and uses the window token of
     * whichever view currently has focus.
     */
    private void hideKeyboard(){
        InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm.isActive()){
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
