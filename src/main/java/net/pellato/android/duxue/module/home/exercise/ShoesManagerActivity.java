/*
 * Lists the current user's shoe bindings and tells the caller on exit which scan mode fits. The
 * list starts from the "type_list" extra, and the adapter shares that same list object. Each
 * onResume fetches the list from the server again and replaces its contents in place.
 * onBackPressed reads the first entry to set the "type" result extra, so the result follows the
 * latest reply that carried a list.
 */
package net.pellato.android.duxue.module.home.exercise;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.StudentYunduoBind;
import net.pellato.android.duxue.entity.request.YunduoShowStudentShoeListRequest;
import net.pellato.android.duxue.entity.response.YunduoShowStudentShoeListResponse;
import net.pellato.android.duxue.module.home.exercise.adapter.ShoesManagerAdapter;

public class ShoesManagerActivity extends BaseActivity implements  View.OnClickListener{

    public static final int TYPE_LIST=1;

    private ListView listView;
    ShoesManagerAdapter adapter;
    List<StudentYunduoBind> binds;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoes_manager);
        initViews();
    }

    private void initViews(){
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        titleView=(TextView)findViewById(R.id.tv_top_bar_title);
        titleView.setText(getIntent().getStringExtra("title"));
        listView=(ListView)findViewById(R.id.lv);

        binds=new ArrayList<StudentYunduoBind>();
        // The list from the intent is the one the adapter shows and the one later replies refill.
        binds=(List<StudentYunduoBind>)getIntent().getSerializableExtra("type_list");
        adapter=new ShoesManagerAdapter(this,binds);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from another screen refreshes the list.
        loadShoes();
    }

    public void loadShoes(){
        ProgressDialog.getInstance().show(this,R.string.getting_data);
        YunduoShowStudentShoeListRequest request=new YunduoShowStudentShoeListRequest(
                Common.getInstance().getCurrentUserId(),
                new ResponseAdapter<YunduoShowStudentShoeListResponse>(){

                    @Override
                    public void onSuccess(YunduoShowStudentShoeListResponse shoeListResponse) {
                        // A null reply or a missing list leaves the current entries shown.
                        // Otherwise the entries are cleared and refilled in the list object the
                        // adapter holds, and then the adapter is told to redraw.
                        if(shoeListResponse!=null && shoeListResponse.getStudentYunduoBinds()!=null){
                            binds.clear();
                            binds.addAll(shoeListResponse.getStudentYunduoBinds());
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFinish2() {
                        // Closes the dialog that loadShoes showed before sending the request.
                        ProgressDialog.getInstance().dismiss();
                    }
                });
        // The shoe list is not kept in the cache; loadShoes shows its own progress dialog until
        // the reply.
        request.setShouldCache(false);
        VolleyUtil.add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_top_bar_back:
                // Routes the top-bar back button through onBackPressed, so it sets the same result
                // as the system back key.
                onBackPressed();
                break;
        }
    }

    /**
     * 0表示绑定二维码，1表示查询二维码
     */
    @Override
    public void onBackPressed() {
        Intent intent=new Intent();
        // Only the first binding decides the type; an empty list counts as no shoe. The result
        // is always RESULT_OK.
        StudentYunduoBind bind=binds.isEmpty()?null:binds.get(0);
        // Example: a first binding whose shoe value is an empty string gives type 1, the same as
        // having no binding; any non-empty shoe value gives type 0.
        if(bind == null || bind.getStudentShoe() == null || bind.getStudentShoe().isEmpty()) {//返回查询二维码
            intent.putExtra("type", 1);
        }else{//返回绑定二维码
            intent.putExtra("type", 0);
        }
        setResult(RESULT_OK, intent);
        finish();
    }
}
