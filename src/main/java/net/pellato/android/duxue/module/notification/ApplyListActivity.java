package net.pellato.android.duxue.module.notification;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renvenia.russula.R;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.entity.request.ClassesShowClassActivityUserListRequest;
import net.pellato.android.duxue.entity.response.ClassesShowClassActivityUserListResponse;
import net.pellato.android.duxue.entity.response.ClassesShowClassMessageDetailResponse;
import net.pellato.android.duxue.module.notification.adapter.ApplyListAdapter;

public class ApplyListActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ApplyListActivity.class.getSimpleName();

    private ClassesShowClassMessageDetailResponse.MessageDetail message;
    private TextView titleView;
    private List<ClassesShowClassActivityUserListResponse.ClassMessageUser> users = new ArrayList<>();
    private ApplyListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_apply_list);
        message = (ClassesShowClassMessageDetailResponse.MessageDetail) getIntent().getSerializableExtra("message");
        if (message == null) {
            finish();
            return;
        }
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        titleView.setText(R.string.apply_list);
        ListView listView = (ListView) findViewById(R.id.lv_apply);
        listView.setEmptyView(findViewById(R.id.empty));
        adapter = new ApplyListAdapter(this, users);
        listView.setAdapter(adapter);
        loadUsers();
    }

    private void loadUsers() {
        // Type 1 lists the users who signed up for the activity.
        ClassesShowClassActivityUserListRequest request = new ClassesShowClassActivityUserListRequest(message.getId(), 1,
                new ResponseListener<ClassesShowClassActivityUserListResponse>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCache(ClassesShowClassActivityUserListResponse response) {
                        showUsers(response);
                    }

                    @Override
                    public void onSuccess(ClassesShowClassActivityUserListResponse response) {
                        showUsers(response);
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

    private void showUsers(ClassesShowClassActivityUserListResponse response) {
        if (response == null || response.getClassMessageUser() == null) {
            return;
        }
        users.clear();
        users.addAll(response.getClassMessageUser());
        adapter.notifyDataSetChanged();
        int people = 0;
        for (ClassesShowClassActivityUserListResponse.ClassMessageUser user : users) {
            people += user.getRegisterNum();
        }
        titleView.setText(getString(R.string.apply_list_title_count, users.size(), people));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_top_bar_back) {
            finish();
        }
    }
}
