/*
 * Shows the students of one class in a grid and, depending on the Mode passed in the launching
 * intent, opens a leave request, a growth file or a health record for the tapped student. The grid
 * is first filled from the local ORMLite Contact table. Then, for users whose type is not 2, a
 * UsersStudentsRequest fetches the class roster, the response is merged into that table, and
 * refreshContacts reads it again and rebuilds the adapter. The contacts field is shared by the
 * grid click handler and the merge step and is replaced on every refresh. The class is identified
 * throughout by the value of NormalUtil.getCurrentUserId().
 */
package net.pellato.android.duxue.module.home.leave;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.util.NormalUtil;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.ContactDao;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.SchoolClass;
import net.pellato.android.duxue.entity.request.UsersStudentsRequest;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.UsersStudentsResponse;
import net.pellato.android.duxue.module.home.leave.LeaveForType.AskForLeaveTotalTypeActivity;
import net.pellato.android.duxue.module.home.leave.adapter.ContactsGridViewAdapter;
import net.pellato.android.duxue.module.mine.growthfile.GrowthFileActivity;
import net.pellato.android.duxue.module.mine.healthrecord.HealthRecordActivity;

public class ChooseStudentActivity extends BaseActivity implements OnClickListener {

    /**
     * Puts the mode as a Serializable extra under "mode", the key onCreate reads.
     */
    public static void start(Context context, Mode mode) {
        Intent intent = new Intent(context, ChooseStudentActivity.class);
        intent.putExtra("mode", mode);
        context.startActivity(intent);
    }

    Mode mode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_choose_student);

        Intent intent = getIntent();
        // When the intent has no usable "mode" extra, a toast is shown and finish() is requested.
        if(intent==null||!intent.hasExtra("mode")||intent.getSerializableExtra("mode")==null){
            Toast.makeText(MyApplication.getInstance(), R.string.get_parameter_fail, Toast.LENGTH_SHORT).show();
            finish();
        }
        mode = (Mode) intent.getSerializableExtra("mode");

        // initViews must run before refreshContacts, because refreshContacts sets its adapter on
        // the grid found there.
        initViews();

        refreshContacts();

        // The local rows are shown at once, and the network fetch may replace them later.
        fetchStudentsIfNeeded();
    }

    private void initViews() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_top_bar_back);
        ivBack.setOnClickListener(this);

        contactsGrid = (GridView) findViewById(R.id.gv_contacts);
        contactsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped index is read from contacts, which matches the adapter because
                // refreshContacts sets both from the same list.
                switch (mode){
                    case CHOOSE_CONTACT:
                        Intent intent = new Intent(ChooseStudentActivity.this, AskForLeaveTotalTypeActivity.class);
                        intent.putExtra("student_id", contacts.get(i).getId());
                        intent.putExtra("mode", AskForLeaveTotalTypeActivity.Mode.TEACHER);
                        startActivity(intent);
                        // Only CHOOSE_CONTACT closes this screen after launching; the other modes
                        // keep it on the back stack so another student can be picked.
                        finish();
                        break;
                    case GROWTH_FILE:
                        intent = new Intent(ChooseStudentActivity.this, GrowthFileActivity.class);
                        intent.putExtra("student_id", contacts.get(i).getId());
                        intent.putExtra("student_name", contacts.get(i).getScreenName());
                        startActivity(intent);
                        break;
                    case HEALTH_RECORD:
                        // The health record screen receives the contact id under "user_id" rather
                        // than "student_id".
                        Intent intent2 = new Intent(ChooseStudentActivity.this, HealthRecordActivity.class);
                        intent2.putExtra("user_id", contacts.get(i).getId());
                        startActivity(intent2);
                        break;
                }


            }
        });
    }


    public enum Mode {
        CHOOSE_CONTACT,
        GROWTH_FILE, HEALTH_RECORD
    }


    //根据先前选择的班级，提取该班级的学生信息
    private static final String TAG = ChooseStudentActivity.class.getSimpleName();

    /**
     * Replaced with a new list on each refresh rather than cleared, so the merge step reads the
     * list as it was before the server response.
     */
    List<Contact> contacts = new ArrayList<Contact>();
    private GridView contactsGrid;

    private ContactsGridViewAdapter contactsAdapter;

    /**
     * Reads the table again and looks for a school class whose id, as a string, equals
     * NormalUtil.getCurrentUserId(), for example id 12 matching "12". A match labels the header
     * with the class name and the student count, and no match hides the header. A new adapter is
     * then built on the fresh list.
     */
    final void refreshContacts(){
        contacts = queryContacts();

        SchoolClass classInfo = null;
        for(SchoolClass schoolClass : NormalUtil.getSchoolClasses()){
            if(NormalUtil.getCurrentUserId().equals(String.valueOf(schoolClass.getId()))){
                classInfo = schoolClass;
                break;
            }
        }

        if(classInfo!=null){
            TextView className = (TextView) findViewById(R.id.tv_class_name);
            TextView classCount = (TextView) findViewById(R.id.tv_class_count);

            className.setText(classInfo.getClassName());
            // The count is the size of the freshly queried list, placed between the together and
            // any_students strings.
            classCount.setText(getResources().getString(R.string.together) + contacts.size() +
                    getResources().getString(R.string.any_students));
        } else {
            findViewById(R.id.ll_class_info).setVisibility(View.GONE);
        }


        contactsAdapter = new ContactsGridViewAdapter(this, contacts, null);
        contactsGrid.setAdapter(contactsAdapter);
    }

    /**
     * Filters on the client id, the current user, the class value and type 2, sorted by
     * screen_pinyin ascending. A SQLException yields an empty list, so callers never receive null.
     */
    private List<Contact> queryContacts() {
        List<Contact> contacts;
        try {
            QueryBuilder<Contact, Integer> qb = DatabaseHelper.getInstance().getDao(
                    Contact.class).queryBuilder();
            qb.orderBy("screen_pinyin", true);
            Where<Contact, Integer> where = qb.where();

            where.and(where.eq("app_id", AppConfig.getInstance().getClientId()),
                    where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
                    where.eq("class_id", NormalUtil.getCurrentUserId()),
                    where.eq("type", 2)
            );
            contacts = where.query();
        } catch (SQLException e) {
            contacts = new ArrayList<Contact>();
        }
        return contacts;
    }

    private void fetchStudentsIfNeeded() {
        // Users of type 2 see only the locally stored rows and never trigger the server fetch.
        if (Common.getInstance().getCurrentUser().getType() != 2) {
            fetchStudents();
        }
    }

    private void fetchStudents() {
        // parseInt throws NumberFormatException if the class value is not numeric, both here and
        // in the request below.
        final int classId = Integer.parseInt(NormalUtil.getCurrentUserId());

        UsersStudentsRequest request = new UsersStudentsRequest(Integer.parseInt(NormalUtil.getCurrentUserId()), new ResponseListener<UsersStudentsResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCache(UsersStudentsResponse response) {
            }

            @Override
            public void onSuccess(UsersStudentsResponse response) {
                // A non-empty roster is merged into the table; a null or empty one clears the
                // class's type 2 rows instead.
                if(response.getStudents()!=null && response.getStudents().size()>0){
                    ArrayList<Contact> contacts = new ArrayList<Contact>(response.getStudents());

                    //清除数据库中本地存在的服务器端没有数据
                    if(ChooseStudentActivity.this.contacts!=null&&ChooseStudentActivity.this.contacts.size()>0){ // 清除不存在的联系人
                        for(Contact contact : ChooseStudentActivity.this.contacts){
                            boolean flag = false;
                            for(Contact serverContact : contacts){
                                // The flag turns true once any server contact has the same id and
                                // then stays true. For example, with local ids {1, 2} and server
                                // ids {2, 3}, row 1 is deleted, row 2 is kept, and 2 and 3 are
                                // then created or updated.
                                flag = (contact.getId() == serverContact.getId()) ? true : flag;
                            }

                            if(!flag){ // 删除
                                try {
                                    DeleteBuilder<Contact,Integer> delete = DatabaseHelper.getInstance().
                                            getDao(Contact.class).deleteBuilder();
                                    // The delete is narrowed to this one contact_id within the
                                    // same client, user, class and type 2, so other classes' rows
                                    // are untouched.
                                    delete.where().eq("app_id", AppConfig.getInstance().getClientId())
                                            .and().eq("current_user_id", Common.getInstance().getCurrentUserId())
                                            .and().eq("class_id", classId)
                                            .and().eq("type", 2)
                                            .and().eq("contact_id", contact.getId());
                                    delete.delete();
                                } catch (SQLException e) {
                                    // A failed delete is only logged, and the loop goes on to the
                                    // next contact.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    //将服务器获取的数据插入本地
                    for(Contact contact : contacts){
                        // Every server contact is written whether or not it already exists, so
                        // changed fields reach the table.
                        ContactDao.createOrUpdate(contact);
                    }
                } else { // 服务器端没有班级或者该班级下没有学生，本地数据清空
                    // Removes every type 2 contact stored for this class, client and user.
                    try {
                        DeleteBuilder<Contact,Integer> delete = DatabaseHelper.getInstance().
                                getDao(Contact.class).deleteBuilder();
                        delete.where().eq("app_id", AppConfig.getInstance().getClientId())
                                .and().eq("current_user_id", Common.getInstance().getCurrentUserId())
                                .and().eq("type", 2)
                                .and().eq("class_id", classId);
                        delete.delete();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

                //刷新界面
                refreshContacts();
            }

            @Override
            public void onError(VolleyError error) {
                // A CustomError carries the server's own error text, which is shown; any other
                // failure shows a generic network message and leaves the local rows as they are.
                if (error instanceof CustomError) {
                    InterfaceResponse response = ((CustomError) error).getResponse();
                    Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish2() {
            }
        });
        // Caching is disabled for this request, and it is queued under this activity's TAG.
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_top_bar_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result from a screen started here is passed up unchanged and this screen closes;
        // other results keep it open.
        if(resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
