/*
 * Shows one school notice passed in through the "message" intent extra, fetches its full text from
 * the server, and lets the user mark it read or open its activity page. onCreate closes the screen
 * when the extra is missing; otherwise it finds the views, fills the date and apply button from
 * the passed-in message, then sends the detail request. A network detail answer replaces title and
 * body and posts a Boolean on the default EventBus, which the list screen uses to mark its tapped
 * row read. The read button sends a separate badge request whose listener greys the button out
 * when the reply reports success.
 */
package net.pellato.android.duxue.module.notification;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.WebViewDetailActivity;
import com.renvenia.util.NormalUtil;

import de.greenrobot.event.EventBus;

import java.util.Date;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.request.AppShowSchoolMessageDetailRequest;
import net.pellato.android.duxue.entity.request.BadgeUpdateReadMessageRequest;
import net.pellato.android.duxue.entity.response.ClassesShowClassMessageDetailResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;

public class SchoolNotificationDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String tag = SchoolNotificationDetailActivity.class.getSimpleName();
    /**
     * message comes from the intent and supplies the id for every request and the values bindData
     * shows; loadedMessage holds the server's copy and only feeds the title and body.
     */
    ClassesShowClassMessageDetailResponse.MessageDetail message, loadedMessage;
    TextView titleView, contentView;
    private TextView publishDateView;
    private TextView readView;//未读点击为：阅读
    private TextView applyView;
    /**
     * Sent as the message type with the read request.
     */
    private String messageType = "school_message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_school_notification_detail);
        Intent intent = getIntent();
        // Any failed test here closes the screen before a view or request is touched, so every
        // later method can rely on message being set.
        if (intent == null || !intent.hasExtra("message") || intent.getSerializableExtra("message") == null) {
            finish();
        } else {
            message = (ClassesShowClassMessageDetailResponse.MessageDetail) intent.getSerializableExtra("message");
            // initViews must run before bindData, because bindData writes into the view fields it
            // fills.
            initViews();
            bindData();
            loadDetail();
        }
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);
        readView = (TextView) findViewById(R.id.tv_read);
        readView.setOnClickListener(this);
        applyView = (TextView) findViewById(R.id.tv_postData);
        publishDateView = (TextView) findViewById(R.id.tv_publish_date);
        contentView = (TextView) findViewById(R.id.tv_content);
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    private void bindData() {
        // The dateline is in seconds; multiplying by the long 1000L keeps the product in long
        // arithmetic, so 1500000000 becomes 1500000000000 ms. A dateline of 0 or less leaves the
        // date view as the layout has it.
        if (message.getDateline() > 0) {
            Date date = new Date(message.getDateline() * 1000L);
            publishDateView.setText(StringUtils.formatDate(date));
        }

        // Only an isActivity of 1 shows the apply button; other values leave it as the layout has
        // it.
        if (message.getIsActivity() == 1) {
            applyView.setVisibility(View.VISIBLE);
            applyView.setOnClickListener(this);

            // An overdue activity keeps the button visible but disabled and grey with changed
            // text, so clicks on it no longer reach onClick.
            if (message.isOverdue()) {
                applyView.setText(R.string.apply_no_time);
                applyView.setBackgroundColor(getResources().getColor(R.color.gray));
                applyView.setEnabled(false);
                applyView.setTextColor(getResources().getColor(R.color.dark_grey));
            }
        }

        // An already-read notice gets a disabled read button at once; the text colour is only
        // changed after a successful read request.
        if (message.isClickRead())
            readView.setEnabled(false);
    }

    private void loadDetail() {
        AppShowSchoolMessageDetailRequest detailRequest =
                new AppShowSchoolMessageDetailRequest(message.getId(), new ResponseListener() {

                    @Override
                    public void onStart() {
                        ProgressDialog.getInstance().show(SchoolNotificationDetailActivity.this, R.string.progressing);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        onDetailLoaded((ClassesShowClassMessageDetailResponse) data);
                    }

                    // Data delivered through onCache goes to onDetailReceived, which returns
                    // without touching the screen, so only the network answer changes it.
                    @Override
                    public void onCache(Object data) {
                        onDetailReceived((ClassesShowClassMessageDetailResponse) data);
                    }

                    public void onDetailReceived(ClassesShowClassMessageDetailResponse data) {
                        return;
                    }

                    public void onDetailLoaded(ClassesShowClassMessageDetailResponse data) {
                        // The dialog is dismissed here and again in onFinish2, so it closes on both
                        // success and error.
                        ProgressDialog.getInstance().dismiss();
                        // A null reply or message keeps the intent's values and posts no event.
                        if (data == null || data.getMessage() == null)
                            return;
                        loadedMessage = data.getMessage();

                        // Title and body are replaced together only when the detail text is
                        // non-empty; otherwise both views stay as they were.
                        if (!TextUtils.isEmpty(loadedMessage.getDetail())) {
                            titleView.setText(loadedMessage.getTitle());
                            contentView.setText(loadedMessage.getDetail());
                        }

                        // The list screen's subscriber ignores the value and marks the row at its
                        // selectedPosition read.
                        EventBus.getDefault().post(false);
                    }


                    @Override
                    public void onError(VolleyError error) {
                        // The server's own error text is shown when the error chain carries a
                        // non-empty one; every other failure gets the generic network message.
                        if (error instanceof CustomError) {
                            CustomError customError = (CustomError) error;
                            if (customError != null && customError.getResponse() != null && customError.getResponse().getError() != null && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                                Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }


                    @Override
                    public void onFinish2() {
                        ProgressDialog.getInstance().dismiss();
                    }
                });
        // The detail request may be cached, unlike the read request below.
        detailRequest.setShouldCache(true);
        VolleyUtil.add(detailRequest);
    }

    private void markRead() {
        // parseInt throws NumberFormatException before any request is sent if the current user id
        // is not a decimal integer.
        BadgeUpdateReadMessageRequest readReq = new BadgeUpdateReadMessageRequest(message.getId(), Integer.parseInt(NormalUtil.getCurrentUserId()),
                messageType,
                new AppBadgeUpdateReadMessageResponseListener());

        readReq.setShouldCache(false);
        VolleyUtil.add(readReq, tag);
    }

    //在网页中打开活动页面
    private void openWebDetail() {
        // With activity id 7 the URL ends in "&activity_id=7"; class_id is filled from
        // NormalUtil's user id and uid from Common's user id.
        int id = message.getId();
        String classId = NormalUtil.getCurrentUserId();
        String uid = String.valueOf(Common.getInstance().getCurrentUserId());
        String urlPath = AppConfig.getInstance().getDomain2() + "wap/school_activity.honggu?uid=" + uid + "&class_id=" + classId + "&activity_id=" + id;
        Intent intent = new Intent(this, WebViewDetailActivity.class);
        intent.putExtra("urlPath", urlPath);
        intent.putExtra("isnotificationarticle", true);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;

            case R.id.tv_read:
                markRead();
                break;

            case R.id.tv_postData:
                openWebDetail();
                break;

            default:
                break;
        }

    }

    /**
     * Handles the read request's reply; only onSuccess and onError act, cached data is ignored.
     */
    private class AppBadgeUpdateReadMessageResponseListener implements ResponseListener {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(Object data) {
            onReadResult((ResultResponse) data);
        }

        @Override
        public void onCache(Object data) {
            onReadAck((ResultResponse) data);
        }

        public void onReadAck(ResultResponse data) {
            return;
        }

        public void onReadResult(ResultResponse data) {
            // A null reply or a false status leaves the read button enabled, so the user can tap
            // it again.
            if (data == null || !data.isStatus()) {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                return;
            }
            readView.setEnabled(false);
            readView.setTextColor(getResources().getColor(R.color.dark_grey));
        }

        @Override
        public void onError(VolleyError error) {
            if (error instanceof CustomError) {
                CustomError customError = (CustomError) error;
                if (customError != null && customError.getResponse() != null && customError.getResponse().getError() != null && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                    Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinish2() {

        }
    }
}
