/*
 * Lets the signed-in user manage their own pick-up people: list them, add, edit or delete them,
 * mark one for today, set one as default, and open card records or card management. initViews
 * hides or shows the sign-in section from the cached home config and builds the list. onCreate
 * then loads the transfers for the current user id. Row actions arrive from the adapter through
 * OnOperateListener with a position into transfers. Network results update that list in place and
 * notify the adapter. Add and edit go through CreatePickUpActivity, and the returned "info" is
 * merged in onActivityResult using the request codes and editingPosition. onResume counts unread
 * sign-in notifications for the badge.
 */
package net.pellato.android.duxue.module.home.pickup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.NormalUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.entity.bean.SchoolStudentTransfers;
import net.pellato.android.duxue.entity.request.ClassesAddSchoolStudentTransferTodayRequest;
import net.pellato.android.duxue.entity.request.ClassesDeleteSchoolStudentTransferRequest;
import net.pellato.android.duxue.entity.request.ClassesShowSchoolStudentTransferRequest;
import net.pellato.android.duxue.entity.request.ClassesUpdateSchoolStudentTransferDefaultRequest;
import net.pellato.android.duxue.entity.response.AppShowAppHomeResponse;
import net.pellato.android.duxue.entity.response.ClassesShowSchoolStudentTransferListResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.module.home.pickup.adapter.PickUpOfStudentAdapter;

public class PickUpOfStudentActivity extends BaseActivity implements View.OnClickListener, PickUpOfStudentAdapter.OnOperateListener {

    /**
     * The two codes must differ so onActivityResult can tell an added record from an edited one.
     */
    private static final int addRequestCode = 1;//添加接送人请求码
    private static final int editRequestCode = 2;//编辑接送人请求码

    private TextView submitButton;
    private ListView listView;

    /**
     * Created in initViews and handed to the adapter, then changed only in place, so each
     * notifyDataSetChanged reflects the current rows.
     */
    List<SchoolStudentTransfers> transfers;
    PickUpOfStudentAdapter adapter;

    private ImageView avatarView;
    private TextView nameView;
    private TextView myListView;

    private TextView recordCountView;

    /**
     * A value of -1 means no edit has started. onEdit sets it and onActivityResult reads it, and
     * it keeps its last value after a result.
     */
    private int editingPosition = -1;
    /**
     * If the database query throws, this keeps the previous count, because the catch block leaves
     * it untouched.
     */
    private int unreadCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_up_student);
        initViews();
        // initViews must run first, because the load callbacks write to transfers and adapter,
        // which it creates.
        loadTransfers();
    }

    private void initViews() {
        avatarView = (ImageView) findViewById(R.id.iv_header);
        myListView = ((TextView) findViewById(R.id.tv_my_list));
        // The cache key joins a fixed prefix with the user id; for user 42 it is
        // "app_show_app_home_42". Precondition: a response is cached under that key, because it is
        // used below without a null check.
        String userSigInString = "app_show_app_home_" + Common.getInstance().getCurrentUserId() ;
        AppShowAppHomeResponse response =CacheUtil.get(userSigInString,  AppShowAppHomeResponse.class);
        // A value of 0 hides the my-list text and its title row, and any other value shows both.
        if(response.getApp().getIsUseSignIn() == 0){
            myListView.setVisibility(View.GONE);
            findViewById(R.id.ll_title).setVisibility(View.GONE);
        }else{
            findViewById(R.id.ll_title).setVisibility(View.VISIBLE);
            myListView.setVisibility(View.VISIBLE);
        }
        nameView = (TextView) findViewById(R.id.tv_name);
        submitButton = (TextView) findViewById(R.id.tv_submit);
        submitButton.setOnClickListener(this);


        // The list gets a 32-pixel top margin and 32-pixel dividers. They share the light gray
        // color of the ll_all background, so the gaps between rows blend into the page.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 32, 0, 0);

        listView = (ListView) findViewById(R.id.lv_choose_school);
        listView.setLayoutParams(lp);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.light_gray_3)));
        listView.setDividerHeight(32);
        findViewById(R.id.ll_all).setBackgroundColor(getResources().getColor(R.color.light_gray_3));


        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.tv_take_record).setOnClickListener(this);
        findViewById(R.id.tv_card_manage).setOnClickListener(this);
        transfers = new ArrayList<>();
        adapter = new PickUpOfStudentAdapter(this, transfers);
        listView.setAdapter(adapter);
        // A transparent selector means tapping a row shows no highlight, since actions come
        // through the adapter's own callbacks.
        listView.setSelector(R.color.transparent);
        listView.setEmptyView(findViewById(R.id.empty));
        adapter.setOperateListener(this);



        ImageUtil.displayImageSimple(avatarView,
                Common.getInstance().getCurrentUser().getAvatar().getSmall(),
                R.drawable.df_avatar,
                ImageScaleType.EXACTLY,
                false);
        nameView.setText(Common.getInstance().getCurrentUser().getScreenName());
        myListView.setText(Common.getInstance().getCurrentUser().getScreenName() + getString(R.string.is) + (getString(R.string.language).equals("en") ? " ":"") + getString(R.string.pick_names));
        recordCountView = (TextView) findViewById(R.id.tv_take_record_count);
        // The badge starts hidden, and refreshUnreadCount decides its state when onResume runs.
        recordCountView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs each time the screen comes back, so notifications read on another screen lower
        // the badge count.
        refreshUnreadCount();
    }

    private void refreshUnreadCount() {
        Dao dao = DatabaseHelper.getInstance().getDao(Notification.class);
        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            // The query matches rows where every one of these holds: the current app id, the
            // current user, class_id equal to NormalUtil.getCurrentUserId() or to 0, an unread
            // status and the type "signin".
            Where where = queryBuilder.where();
            where.and(
                    where.eq("app_id", AppConfig.getInstance().getClientId()),
                    where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
                    where.or(
                            where.eq("class_id", NormalUtil.getCurrentUserId()),
                            where.eq("class_id", 0)),
                    where.eq("read_status", false),
                    where.in("type", "signin"));
            // Every matching row is loaded, but only the count is used.
            unreadCount = queryBuilder.query().size();
        } catch (SQLException e) {
        }
        // A count of zero hides the badge. Any other count is shown as text, for example "3".
        if (unreadCount == 0) {
            recordCountView.setVisibility(View.GONE);
        } else {
            recordCountView.setVisibility(View.VISIBLE);
            recordCountView.setText(String.valueOf(unreadCount));
        }
    }

    @SuppressWarnings("unchecked")
    private void loadTransfers() {
        // This uses the same request as the single-student list screen, but for the signed-in
        // user's own id.
        ClassesShowSchoolStudentTransferRequest request = new ClassesShowSchoolStudentTransferRequest(Common.getInstance().getCurrentUserId(), new ResponseAdapter() {
            @Override
            public void onSuccess(Object content) {
                applyTransfersOrWarn((ClassesShowSchoolStudentTransferListResponse) content);
            }

            @Override
            public void onCache(Object content) {
                applyTransfers((ClassesShowSchoolStudentTransferListResponse) content);
            }

            public void applyTransfers(ClassesShowSchoolStudentTransferListResponse content) {
                if (content != null && content.getSchoolStudentTransfers() != null) {
                    transfers.clear();
                    transfers.addAll(content.getSchoolStudentTransfers());
                    adapter.notifyDataSetChanged();
                }
            }

            // onSuccess always clears first, so a null response empties the list and shows a toast.
            // onCache replaces the rows only when data is present.
            public void applyTransfersOrWarn(ClassesShowSchoolStudentTransferListResponse content) {
                transfers.clear();
                if (content != null && content.getSchoolStudentTransfers() != null) {
                    transfers.addAll(content.getSchoolStudentTransfers());
                } else {

                    showToastResId(R.string.student_no_student_name);
                }
                adapter.notifyDataSetChanged();
            }

        });
        // Volley may keep this response for later opens, and onCache then applies the stored copy
        // only when it has data.
        request.setShouldCache(true);
        VolleyUtil.add(request);
    }

    @Override
    public void onPickUp(int position) {
        // The position comes from the adapter row. The record is captured as final so the callback
        // can match by its id after the request returns.
        final SchoolStudentTransfers info = transfers.get(position);
        ClassesAddSchoolStudentTransferTodayRequest request = new ClassesAddSchoolStudentTransferTodayRequest(info.getId(), new ResponseAdapter<ResultResponse>() {
            @Override
            public void onStart() {
                ProgressDialog.getInstance().show(PickUpOfStudentActivity.this, R.string.wait_for_submit, false);
            }

            @Override
            public void onSuccess(ResultResponse content) {
                // A null response changes nothing. A false status shows a failure toast and leaves
                // the flags as they were.
                if (content != null) {
                    if (content.isStatus()) {
                        showToastResId(R.string.update_success);
                        // Exactly one row ends up marked for today. For ids 5, 7 and 9, picking 7
                        // sets the flags to 0, 1 and 0.
                        for (SchoolStudentTransfers transfer : transfers) {
                            if (transfer.getId() == info.getId()) {
                                transfer.setIsToday(1);
                            } else {
                                transfer.setIsToday(0);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        showToastResId(R.string.update_fail);
                    }
                }
            }

            @Override
            public void onFinish2() {
                ProgressDialog.getInstance().dismiss();
            }
        });
        // Action requests are not cached, so each tap reaches the server.
        request.setShouldCache(false);
        VolleyUtil.add(request);
    }

    @Override
    public void onEdit(int position) {
        // The position is remembered so the record returned from the edit screen replaces this row
        // in onActivityResult.
        editingPosition = position;
        Bundle bundle = new Bundle();
        // The row goes out under "info", the same key onActivityResult reads the returned record
        // from.
        bundle.putSerializable("info", transfers.get(position));
        openActivityForResultWithBundle(CreatePickUpActivity.class, bundle, editRequestCode);
    }

    @Override
    public void delete(final int position) {
        // Nothing is sent until the positive button is pressed. The cancel listener does nothing.
        new AlertDialog.Builder(this)
                .setTitle(R.string.are_you_want_delete)
                .setPositiveButton(R.string.delete_collection, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The row is read when delete is confirmed. Removal on success is by that
                        // row's id, not by position.
                        final SchoolStudentTransfers item = transfers.get(position);
                        ClassesDeleteSchoolStudentTransferRequest request = new ClassesDeleteSchoolStudentTransferRequest(item.getId(), new ResponseAdapter<ResultResponse>() {
                            @Override
                            public void onStart() {
                                ProgressDialog.getInstance().show(PickUpOfStudentActivity.this, R.string.wait_for_submit, false);
                            }

                            @Override
                            public void onSuccess(ResultResponse content) {
                                if (content != null) {
                                    if (content.isStatus()) {
                                        showToastResId(R.string.delete_success);
                                        // Only the first row with a matching id is removed. If no
                                        // row matches any more, the list stays the same and is
                                        // only refreshed.
                                        for (int j = 0; j < transfers.size(); j++) {
                                            if (transfers.get(j).getId() == item.getId()) {
                                                transfers.remove(j);
                                                break;
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        showToastResId(R.string.delete_failed);
                                    }
                                }
                            }

                            @Override
                            public void onFinish2() {
                                ProgressDialog.getInstance().dismiss();
                            }
                        });
                        request.setShouldCache(false);
                        VolleyUtil.add(request);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .show();
    }

    @Override
    public void onSetDefault(final int position) {
        // The record is captured as final, because the success path reads its id to match rows and
        // its name for the toast.
        final SchoolStudentTransfers info = transfers.get(position);
        ClassesUpdateSchoolStudentTransferDefaultRequest request = new ClassesUpdateSchoolStudentTransferDefaultRequest(info.getId(), new ResponseAdapter<ResultResponse>() {
            @Override
            public void onStart() {
                ProgressDialog.getInstance().show(PickUpOfStudentActivity.this, R.string.wait_for_submit, false);
            }

            @Override
            public void onSuccess(ResultResponse content) {
                if (content != null) {
                    if (content.isStatus()) {
                        // Exactly one default is kept. The row with the sent id gets 1 and all
                        // others get 0. This matches by id, as onPickUp does.
                        for (int i = 0; i < transfers.size(); i++) {
                            SchoolStudentTransfers transfer = transfers.get(i);
                            if (transfer.getId() == info.getId()) {
                                transfer.setIsDefault(1);
                            } else {
                                transfer.setIsDefault(0);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // The toast joins the already_set text, the transfer name and the
                        // set_to_default text, with spaces between them.
                        showToastMessage(getString(R.string.already_set) + " " + info.getTransferName() + " " + getString(R.string.set_to_default));
                    } else {
                        showToastResId(R.string.set_to_default_fail);
                    }
                }
            }

            @Override
            public void onFinish2() {
                ProgressDialog.getInstance().dismiss();
            }
        });
        request.setShouldCache(false);
        VolleyUtil.add(request);
    }


    @Override
    public void onClick(View view) {
        // The record and card screens both get the signed-in user's id as "student_id". The card
        // screen also gets the screen name as "student_name".
        switch (view.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_submit:
                openActivityForResult(CreatePickUpActivity.class, addRequestCode);
                break;
            case R.id.tv_take_record:
                Bundle bundle = new Bundle();
                bundle.putInt("student_id", Common.getInstance().getCurrentUserId());
                openActivityWithBundle(CardRecordActivity.class, bundle);
                break;
            case R.id.tv_card_manage:
                Bundle bundle1 = new Bundle();
                bundle1.putInt("student_id", Common.getInstance().getCurrentUserId());
                bundle1.putString("student_name", Common.getInstance().getCurrentUser().getScreenName());
                openActivityWithBundle(CardManagerActivity.class, bundle1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result that carries data is applied, whatever resultCode is.
        if (data != null) {
            // Precondition: the data carries a record under "info", because its default flag is
            // read directly.
            SchoolStudentTransfers transfer = (SchoolStudentTransfers) data.getSerializableExtra("info");
            // A returned default record first clears the flag on every row, so after the merge
            // only the returned record can be default. On an edit, the old row is cleared and then
            // replaced.
            if(transfer.getIsDefault() == 1){
                for (SchoolStudentTransfers schoolStudentTransfers : transfers) {
                    schoolStudentTransfers.setIsDefault(0);
                }
            }
            if (requestCode == editRequestCode) {
                if (editingPosition != -1) {
                    // An edit replaces the row at the remembered position, and an addition below
                    // is inserted at the top, at index 0.
                    transfers.set(editingPosition, transfer);
                    adapter.notifyDataSetChanged();
                }
            }else if (requestCode == addRequestCode) {
                transfers.add(0, transfer);
                adapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
