package net.pellato.android.duxue.module.notification;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.ClassesShowClassMessageUserListRequest;
import net.pellato.android.duxue.entity.request.TeachersSendClassUserMessageRequest;
import net.pellato.android.duxue.entity.response.ClassesShowClassActivityUserListResponse;
import net.pellato.android.duxue.entity.response.ClassesShowClassMessageDetailResponse;
import net.pellato.android.duxue.entity.response.ClassesShowClassMessageUserListResponse;
import net.pellato.android.duxue.entity.response.CreateClassActivityRegisterResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherClassesResponse;
import net.pellato.android.duxue.module.notification.adapter.NotificationReadAdapter;

public class CheckClassNotificationPeopleActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = CheckClassNotificationPeopleActivity.class.getSimpleName();
    private static final int TYPE_UNREAD = 0;
    private static final int TYPE_READ = 1;

    private ClassesShowClassMessageDetailResponse.MessageDetail message;
    private List<ClassesShowClassActivityUserListResponse.ClassMessageUser> readUsers = new ArrayList<>();
    private List<ClassesShowClassActivityUserListResponse.ClassMessageUser> unreadUsers = new ArrayList<>();
    private NotificationReadAdapter readAdapter;
    private NotificationReadAdapter unreadAdapter;
    private TextView readTitle;
    private TextView unreadTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_check_notification_people);
        message = (ClassesShowClassMessageDetailResponse.MessageDetail) getIntent().getSerializableExtra("message");
        if (message == null) {
            finish();
            return;
        }
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.tv_top_bar_right).setOnClickListener(this);
        readTitle = (TextView) findViewById(R.id.tv_read_title);
        unreadTitle = (TextView) findViewById(R.id.tv_unread_title);
        readTitle.setText(getString(R.string.notification_read_count, message.getReadNum()));
        unreadTitle.setText(getString(R.string.notification_unread_count, message.getUnreadNum()));

        readAdapter = new NotificationReadAdapter(this, readUsers);
        ((GridView) findViewById(R.id.gv_read)).setAdapter(readAdapter);
        unreadAdapter = new NotificationReadAdapter(this, unreadUsers);
        ((GridView) findViewById(R.id.gv_unread)).setAdapter(unreadAdapter);

        loadUsers(TYPE_READ);
        loadUsers(TYPE_UNREAD);
    }

    private void loadUsers(final int type) {
        ClassesShowClassMessageUserListRequest request = new ClassesShowClassMessageUserListRequest(message.getId(), type,
                new ResponseListener<ClassesShowClassMessageUserListResponse>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCache(ClassesShowClassMessageUserListResponse response) {
                        showUsers(type, response);
                    }

                    @Override
                    public void onSuccess(ClassesShowClassMessageUserListResponse response) {
                        showUsers(type, response);
                    }

                    @Override
                    public void onFinish2() {
                    }

                    @Override
                    public void onError(VolleyError error) {
                        VolleyUtil.showError(error);
                    }
                });
        request.setShouldCache(true);
        VolleyUtil.addRequest(request, TAG);
    }

    private void showUsers(int type, ClassesShowClassMessageUserListResponse response) {
        if (response == null || response.getClassMessageUser() == null) {
            return;
        }
        if (type == TYPE_READ) {
            readUsers.clear();
            readUsers.addAll(response.getClassMessageUser());
            readAdapter.notifyDataSetChanged();
            readTitle.setText(getString(R.string.notification_read_count, readUsers.size()));
        } else {
            unreadUsers.clear();
            unreadUsers.addAll(response.getClassMessageUser());
            unreadAdapter.notifyDataSetChanged();
            unreadTitle.setText(getString(R.string.notification_unread_count, unreadUsers.size()));
        }
    }

    /**
     * Sends the notice again to the class members who have not read it.
     */
    private void remindUnread() {
        if (unreadUsers.isEmpty()) {
            Toast.makeText(MyApplication.getInstance(), R.string.notification_all_read, Toast.LENGTH_SHORT).show();
            return;
        }
        // the notice may have gone to several classes: each class's unread people are reminded
        final List<Integer> classIds = new ArrayList<>();
        if (message.getClasses() != null) {
            for (TeachersShowTeacherClassesResponse.Clazz clazz : message.getClasses()) {
                classIds.add(clazz.getId());
            }
        }
        if (classIds.isEmpty()) {
            classIds.add(Common.getInstance().getCurrentClassId());
        }
        final int[] pending = {classIds.size()};
        ResponseListener<CreateClassActivityRegisterResponse> listener =
                new ResponseListener<CreateClassActivityRegisterResponse>() {
                    @Override
                    public void onStart() {
                        ProgressDialog.getInstance().show(CheckClassNotificationPeopleActivity.this, R.string.sending);
                    }

                    @Override
                    public void onCache(CreateClassActivityRegisterResponse response) {
                    }

                    @Override
                    public void onSuccess(CreateClassActivityRegisterResponse response) {
                        if (--pending[0] == 0) {
                            Toast.makeText(MyApplication.getInstance(), R.string.notification_reminded, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFinish2() {
                        ProgressDialog.getInstance().dismiss();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        VolleyUtil.showError(error, R.string.submit_fail);
                    }
                };
        for (int classId : classIds) {
            TeachersSendClassUserMessageRequest request = new TeachersSendClassUserMessageRequest(classId, message.getId(), listener);
            request.setShouldCache(false);
            VolleyUtil.addRequest(request, TAG);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_top_bar_right:
                remindUnread();
                break;
        }
    }
}
