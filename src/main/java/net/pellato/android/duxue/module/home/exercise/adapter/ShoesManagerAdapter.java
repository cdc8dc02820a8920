/*
 * Binds a list of StudentYunduoBind records into list rows for the shoe management screen. Each
 * row shows the student's avatar, the address and, when one is present, a formatted time, then
 * inflates one child view per bound shoe into a LinearLayout container. A tap on the add image
 * opens QRCodeActivity. A tap on a shoe's unbind text asks for confirmation, shows a progress
 * dialog and queues a YunduoStudentShoeUnBindRequest through VolleyUtil. When the response status
 * is true, the shoe is removed from the backing shoe list and its view is removed from the row, so
 * the screen updates without a notifyDataSetChanged call.
 */
package net.pellato.android.duxue.module.home.exercise.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import net.pellato.android.duxue.common.util.StringUtils;
import com.renvenia.util.TimeUtil;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.StudentYunduoBind;
import net.pellato.android.duxue.entity.bean.StudentYunduoBind.StudentShoe;
import net.pellato.android.duxue.entity.request.YunduoStudentShoeUnBindRequest;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.module.home.exercise.QRCodeActivity;
import net.pellato.android.duxue.module.home.exercise.ShoesManagerActivity;

public class ShoesManagerAdapter extends BaseAdapter {

    Context context;
    /**
     * The list passed in is kept by reference, and getCount and getItem read it directly, so it
     * must not be null.
     */
    private List<StudentYunduoBind> students;
    /**
     * Caches the child views looked up once per inflated row and is stored as the row's tag.
     */
    class ViewHolder{
        private TextView time;
        private CircleImageView avatar;
        private TextView address;
        private ImageView addShoesImage;
        LinearLayout shoesContainer;

        private ViewHolder() {}
    }
    public ShoesManagerAdapter(Context context, List<StudentYunduoBind> students) {
        this.context = context;
        this.students = students;
    }

    @Override
    public int getCount() {
        return students.size();
    }

    @Override
    public Object getItem(int position) {
        return students.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items shift in the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // On first use a row layout is inflated and its children are found once; a recycled row
        // gets its holder back from the tag instead.
        if(convertView==null){  
            holder = new ViewHolder();    //创建ViewHolder对象
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shoes_manager, null);
            holder.addShoesImage=(ImageView) convertView.findViewById(R.id.img_addshoes);
            holder.shoesContainer=(LinearLayout) convertView.findViewById(R.id.ll_gen);
            holder.avatar=(CircleImageView) convertView.findViewById(R.id.civ_avatar);
            holder.address=(TextView) convertView.findViewById(R.id.tv_shoe_address);
            holder.time=(TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);   //加入Tag

        }else{
            holder = (ViewHolder) convertView.getTag();  //复用convertView，因为用tag锁定了
        }
        // A recycled row still holds the shoe views of the student it showed before, so they are
        // cleared before this position's shoes are added.
        holder.shoesContainer.removeAllViews();
        ImageUtil.displayImageSimple(holder.avatar, students.get(position).getStudentAvatar(), R.drawable.df_avatar, ImageScaleType.EXACTLY, false);
        // An empty or null address sets the text to "" so a recycled row does not keep the
        // previous student's address.
        if(!StringUtils.isEmpty(students.get(position).getAddress())){
        holder.address.setText(students.get(position).getAddress());
        }else{
        holder.address.setText("");
        }
        // Hidden first for the same reason, and shown again only for a positive dateline.
        holder.time.setVisibility(View.INVISIBLE);
        if(students.get(position).getDateline()>0){
            // The dateline is multiplied by 1000L in long arithmetic, so a dateline of 60 reaches
            // TimeUtil as 60000 and large values cannot overflow an int.
            holder.time.setText(TimeUtil.formatTime(students.get(position).getDateline()*1000L));
            holder.time.setVisibility(View.VISIBLE);
        }
        holder.addShoesImage.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,QRCodeActivity.class);
                context.startActivity(intent);
            }
        });
        final List<StudentShoe> studentShoes = students.get(position).getStudentShoe();
        
        // A null or empty shoe list leaves the container empty, because it was cleared above.
        if(studentShoes!=null && studentShoes.size()!=0){
        for(int i = 0;i<studentShoes.size();i++){
            final StudentShoe studentShoe = studentShoes.get(i);
            // Each shoe gets a freshly inflated child view on every bind, so these views are not
            // recycled by the holder.
            final View view = LayoutInflater.from(context).inflate(R.layout.item_listview_shoesinfo, null);
            holder.shoesContainer.addView(view);

            final TextView unbindText = (TextView) view.findViewById(R.id.tv_unbind);
            final TextView shoesIdText = (TextView) view.findViewById(R.id.tv_shoes_id);
            final TextView shoesNameText = (TextView) view.findViewById(R.id.tv_shoes_name);
            final TextView shoesBattery = (TextView) view.findViewById(R.id.tv_battery);
            shoesIdText.setText(studentShoe.getShoeCode());
            // A null battery leaves the layout's default text; a battery of 80 shows as "80%".
            if(studentShoe.getBattery()!=null){
            shoesBattery.setText(studentShoe.getBattery()+"%");
            
            }
        
            // The listener captures this shoe, its child view and the row's shoe list, which the
            // success handler needs to remove the right entry.
            unbindText.setOnClickListener(new OnClickListener() {
              

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getResources().getString(R.string.hint));
                    // The message is filled from the texts currently shown in this shoe's view,
                    // not from the StudentShoe fields.
                    builder.setMessage(context.getString(R.string.isbind,shoesIdText.getText().toString(),shoesNameText.getText().toString()));
                    builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The context is cast to ShoesManagerActivity, so the adapter must be
                            // built with that activity as its context or the confirm tap throws
                            // ClassCastException.
                            ProgressDialog.getInstance().show((ShoesManagerActivity) ShoesManagerAdapter.this.context, ShoesManagerAdapter.this.context.getString(R.string.wait_for_submit));
                            // The unbind request carries the current user id and this shoe's code.
                            VolleyUtil.addRequest(new YunduoStudentShoeUnBindRequest(Common.getInstance().getCurrentUserId(), studentShoe.getShoeCode(), new ResponseAdapter<ResultResponse>() {
                                @Override
                                public void onSuccess(ResultResponse response) {
                                    // A response whose status is false is treated as a failure and
                                    // leaves the shoe in place.
                                    if(response.isStatus()){
                                       Toast.makeText(context, context.getString(R.string.unbinding_success), 0).show();
                                       // The shoe is removed from the StudentShoe list as well as
                                       // the view, so the next bind of this position does not
                                       // inflate it again.
                                       studentShoes.remove(studentShoe);
                                       holder.shoesContainer.removeView(view);
                                   }
                                   else{
                                       
                                       Toast.makeText(context, context.getString(R.string.unbinding_fail), 0).show();
                                   }
                }

                                @Override
                                public void onFinish2() {
                                    // Dismisses the progress dialog that was shown before the
                                    // request was queued.
                                    ProgressDialog.getInstance().dismiss();
                     }

        })
     );
                        }});
                    builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });


                    builder.create().show();
                          
                    }
                });
                }
            }
        return convertView;
    }
}
