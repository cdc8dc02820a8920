/*
 * Shows a chat contact's profile. onCreate takes the Contact from the "contact" intent extra and
 * closes with a toast if it is missing. It then draws the header with initViews and starts two
 * requests. The user-detail request is not cached; its listener passes the server Contact to
 * bindContact. The footprint request is cacheable; its listener passes timelines to
 * showFootprintImages. bindContact merges the server name, type and avatar into the contact field,
 * which the send-message, album and first avatar listeners read at click time. It also reveals
 * sections depending on the contact's type and the current user's type.
 */
package com.renvenia.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.NormalUtil;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.request.FootprintsUserTimelineRequest;
import net.pellato.android.duxue.entity.request.UsersShowUserRequest;
import net.pellato.android.duxue.entity.response.FootprintsHomeTimeLineResponse;
import net.pellato.android.duxue.entity.response.UsersShowResponse;

/**
 * 聊天详情界面
 */
public class ChatPersonDetailInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set from the intent in onCreate and partly overwritten by bindContact; the listener classes
     * read it directly.
     */
    Contact contact;
    private TextView nameView;
    /**
     * Package-visible so the listeners can reach it. It is looked up in initViews, but only
     * bindContact sets its visibility and click handler.
     */
    TextView sendMessageButton;
    private TextView userTypeView;
    private UsersShowResponse userShowResponse;
    /**
     * Keeps its empty default when the intent's contact has no small avatar URL.
     */
    private String avatarUrl="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        // Must come before initViews, because every findViewById below resolves against this
        // layout.
        setContentView(R.layout.activity_chater_info);

        //取得联系人信息
        Intent myIntent = getIntent();
        // Finishing and returning stops initViews and both requests from running with a null
        // contact.
        if (myIntent == null || !myIntent.hasExtra("contact") || myIntent.getSerializableExtra("contact") == null) {
            Toast.makeText(this, R.string.have_not_get_user, Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }
        contact = (Contact) myIntent.getSerializableExtra("contact");
        
        // initViews assigns nameView, userTypeView and sendMessageButton, which bindContact later
        // uses without null checks.
        initViews();
        
        //加载用户信息
        loadUserInfo();
        
        //加载足迹数据
        loadFootprints();
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        // The user is looked up by uuid, while the footprint request below uses the id.
        UsersShowUserRequest usersShowUserRequest = new UsersShowUserRequest(contact.getUuid(), new ChatPersonDetailInfoActivity$1(this));
        // The reply is not stored in the cache, so the empty onCache of the listener is not
        // normally used for this request.
        usersShowUserRequest.setShouldCache(false);
        // Tagged with the class's simple name; the footprint request below is added without a tag.
        VolleyUtil.addRequest(usersShowUserRequest, ChatPersonDetailInfoActivity.class.getSimpleName());
    }

    /**
     * 显示从服务器获取的联系人详情
     */
    void bindContact(Contact contact) {
        // The parameter shadows the field. Plain contact is the server copy, and this.contact is
        // the screen's own object that gets updated.
        this.contact.setScreenName(contact.getScreenName());
        this.contact.setType(contact.getType());
        nameView.setText(contact.getScreenName());


        // Type 1 reveals the teacher phone and school address. Every other type, 2 included,
        // reveals both parents' phones and the home address.
        if (contact.getType() == 1) {
            findViewById(R.id.ll_teacher_phone).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_school_address).setVisibility(View.VISIBLE);
            TextView schoolAddress = (TextView) findViewById(R.id.tv_school_address);
            TextView mobile = (TextView) findViewById(R.id.et_teacher_phone);

            schoolAddress.setText(contact.getCompanyAddress());
            mobile.setText(contact.getTelephone());

        } else {
            findViewById(R.id.ll_mother_phone).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_father_phone).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_home_address).setVisibility(View.VISIBLE);
            TextView motherPhone = (TextView) findViewById(R.id.et_mother_phone);
            TextView fatherPhone = (TextView) findViewById(R.id.et_father_phone);
            TextView homeAddress = (TextView) findViewById(R.id.et_home_address);
            motherPhone.setText(contact.getMotherTelephone());
            fatherPhone.setText(contact.getFatherTelephone());
            homeAddress.setText(contact.getAddress());
        }


        // After trimming, only "M" or "F" sets an icon to the right of the name. Any other value
        // leaves the name without a gender icon.
        if(!TextUtils.isEmpty(contact.getGender())){
        if("M".equals(contact.getGender().trim())){
      	  Drawable drawable= getResources().getDrawable(R.drawable.img_men);
            // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
            // minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            nameView.setCompoundDrawables(null, null, drawable, null);
        }else if("F".equals(contact.getGender().trim())){
      	  Drawable drawable= getResources().getDrawable(R.drawable.img_women);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            nameView.setCompoundDrawables(null, null, drawable, null);
        }
      }

        findViewById(R.id.rl_email).setVisibility(View.VISIBLE);
        TextView emailView = (TextView) findViewById(R.id.teacherEmail);
        emailView.setText(contact.getEmail());

        // With no server avatar, the field keeps whatever avatar came in the intent.
        if (contact.getAvatar() != null) {

            // Avatar is an inner class of Contact, so it needs an enclosing Contact instance to be
            // created.
            Contact.Avatar avatar = new Contact().new Avatar();
            avatar.setSmall(contact.getAvatar().getSmall());
            avatar.setLarge(contact.getAvatar().getLarge());

            this.contact.setAvatar(avatar);
        }
        ImageView img = (ImageView) findViewById(R.id.head);
        // Shows the small image, passing an empty URL when the server sent no avatar.
        ImageUtil.displayImage(img, contact.getAvatar() != null ? contact.getAvatar().getSmall() : "", 0, ImageScaleType.EXACTLY, false);

        // Replaces the listener set in initViews with one bound to the server contact.
        img.setOnClickListener(new ChatPersonDetailInfoActivity$2(this, contact));

        TextView tv_sign = (TextView) findViewById(R.id.sign);
        tv_sign.setText(contact.getSign());


        // A type other than 1 or 2 leaves the label text that initViews set.
        if (contact.getType() == 2) {
        	userTypeView.setText(getString(R.string.student));
        } else if (contact.getType() == 1) {
        	userTypeView.setText(getString(R.string.teacher));
        }

        // Student files appear only when the current user is type 1 and the contact is type 2. If
        // the app type is 2, both entries are hidden but the row itself stays visible.
        if (Common.getInstance().getCurrentUserType() == 1 && contact.getType() == 2) {
            ((LinearLayout) findViewById(R.id.ll_student_files)).setVisibility(View.VISIBLE);

            TextView healthRecords = (TextView) findViewById(R.id.tv_health_record);
            TextView growthFile = (TextView) findViewById(R.id.tv_growth_file);
            if (2 == AppConfig.getInstance().getAppType()){
                healthRecords.setVisibility(View.GONE);
                growthFile.setVisibility(View.GONE);
            }

            healthRecords.setOnClickListener(new ChatPersonDetailInfoActivity$3(this, contact));

            growthFile.setOnClickListener(new ChatPersonDetailInfoActivity$4(this, contact));
        }

        // this.contact already has the server type from the assignment above. A type-2 user
        // viewing a type-2 contact gets no send button; every other case shows it with the chat
        // handler.
        if (Common.getInstance().getCurrentUserType() == 2 && this.contact.getType() == 2) {
            sendMessageButton.setVisibility(View.GONE);
        } else {
            sendMessageButton.setVisibility(View.VISIBLE);
            sendMessageButton.setOnClickListener(new ChatPersonDetailInfoActivity$5(this));
        }

    }

    /**
     * 从服务器端加载足迹
     */
    public void loadFootprints() {
        // Asks for the contact's footprints on behalf of the current user. The listener sends both
        // cached and fresh replies to showFootprintImages.
        FootprintsUserTimelineRequest footprintsUserTimelineRequest = new FootprintsUserTimelineRequest(contact.getId(), NormalUtil.getCurrentUserId(), 1, 2, new ChatPersonDetailInfoActivity$6(this));
        // Caching lets a stored timeline appear through onCache before the network reply arrives.
        footprintsUserTimelineRequest.setShouldCache(true);
        VolleyUtil.addRequest(footprintsUserTimelineRequest);
    }

    /**
     * 显示足迹中的前三张图片
     */
    void showFootprintImages(FootprintsHomeTimeLineResponse footprintsHomeTimeLineResponse) {
        // A null response, a null list or an empty list returns without touching the three images.
        if (footprintsHomeTimeLineResponse != null && footprintsHomeTimeLineResponse.getFootprints() != null && footprintsHomeTimeLineResponse.getFootprints().size() > 0) {

            ImageView image1 = (ImageView) findViewById(R.id.image1);
            ImageView image2 = (ImageView) findViewById(R.id.image2);
            ImageView image3 = (ImageView) findViewById(R.id.image3);

            // Slots are chosen by attachment position across all footprints, so the first three
            // attachments fill image1 to image3 in order.
            int slot = 0;
            for (Footprint footprint : footprintsHomeTimeLineResponse.getFootprints()) {

                if (footprint.getAttachments() != null) {
                    for (int i = 0; i < footprint.getAttachments().size(); i++) {

                        // Every attachment is cast to ImageAttachment.
                        ImageAttachment imageAttachment = (ImageAttachment) footprint.getAttachments().get(i);
                        String photoUrl = "";
                        // A null attachment or photo still uses up a slot and shows an empty URL.
                        // For example, with footprints holding [null, a] and [b, c], a lands in
                        // image2, b in image3, and c is dropped.
                        if (imageAttachment != null && imageAttachment.getPhoto() != null) {
                            photoUrl = StringUtils.getPhotoUrl(imageAttachment.getPhoto());
                        }
                        // Once slot passes 2, later attachments are still counted but nothing is
                        // displayed; the loops never stop early.
                        if (slot == 0) {
                            ImageUtil.displayImage(image1, photoUrl, 0, ImageScaleType.EXACTLY, false);
                        } else if (slot == 1) {
                            ImageUtil.displayImage(image2, photoUrl, 0, ImageScaleType.EXACTLY, false);
                        } else if (slot == 2) {
                            ImageUtil.displayImage(image3, photoUrl, 0, ImageScaleType.EXACTLY, false);
                        }
                        slot++;
                    }
                }
            }
        }
    }

    /**
     * Draws the header from the intent's contact before any server data arrives. It also looks up
     * the views that bindContact fills.
     */
    private void initViews() {
    	initTopBar();

        ImageView img = (ImageView) findViewById(R.id.head);
        if (contact.getAvatar() != null && !TextUtils.isEmpty(contact.getAvatar().getSmall())) {
            avatarUrl = contact.getAvatar().getSmall();
        }
        ImageUtil.displayImage(img, avatarUrl, 0, ImageScaleType.EXACTLY, false);
        // This handler reads the field contact at click time. bindContact replaces it once the
        // server reply comes in.
        img.setOnClickListener(new ChatPersonDetailInfoActivity$7(this));

        nameView = (TextView) findViewById(R.id.name);
        nameView.setText(contact.getScreenName());
        
        RelativeLayout xiangce=(RelativeLayout)findViewById(R.id.xiangce);
        // The album row needs no server data; it hands over the field contact when clicked.
        xiangce.setOnClickListener(new ChatPersonDetailInfoActivity$8(this));

        userTypeView = (TextView) findViewById(R.id.tv_user_type);

        // bindContact sets this label again from the server type.
        if (contact.getType() == 2) {
        	userTypeView.setText(getString(R.string.student));
        } else if (contact.getType() == 1) {
        	userTypeView.setText(getString(R.string.teacher));
        }

        sendMessageButton = (TextView) findViewById(R.id.tv_send_msg);

    }

    /**
     * Sets the title and sends back-icon clicks to this activity's onClick.
     */
    public void initTopBar() {
        TextView topText = (TextView) findViewById(R.id.tv_top_bar_title);
        topText.setText(R.string.chater_info_lable);
        ((ImageView) findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener; any other id falls through and does
        // nothing.
        switch (v.getId()) {
        case R.id.iv_top_bar_back:
            finish();
            break;
        default:
            break;
        }
    }

}
