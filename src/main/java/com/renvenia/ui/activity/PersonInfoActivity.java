/*
 * Shows the signed-in user's profile, lets them edit it and saves it. The form is filled from the
 * user object held by Common, and users of type 1 get a different set of rows from everyone else.
 * A new avatar comes from the camera or the gallery, is cropped square with the Crop library into
 * a temp file, and is shown in place. Saving runs hasChanges, then the field checks, then
 * fillContactFromForm, which copies the form into contact and posts it as a multipart request. On
 * success the returned user replaces the current user, the matching cached Contact rows in the
 * local database are updated, and the screen closes.
 */
package com.renvenia.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.fragment.MineFragment;
import com.renvenia.ui.view.date.DatePicker;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.TimeUtil;
import com.renvenia.widget.adapter.FragmentPopupWindowSimpleAdapter;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.orhanobut.logger.Logger;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.FileUtils;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.asynchttp.FileTransferClient;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.response.UsersUpdateResponse;
import net.pellato.android.duxue.module.mine.userinfo.ChangePasswordActivity;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {
    static final String TAG = PersonInfoActivity.class.getSimpleName();
    private static final int IMAGE_SIZE = 512;
    private EditText phoneEdit;
    private EditText fatherPhoneEdit;
    private EditText motherPhoneEdit;
    private EditText homeAddressEdit;
    private RelativeLayout birthdayLayout;
    TextView birthdayView;
    private Button saveButton;
    Context context;
    protected Dialog dialog;

    private ImageView avatarView;
    private TextView nameView;
    private TextView emailView;
    private EditText signEdit;
    private EditText teacherPhoneEdit;

    /**
     * Filled from the form by fillContactFromForm just before each upload and then read by
     * uploadUserInfo, so it holds the values of the most recent save attempt.
     */
    private Contact contact = new Contact();
    /**
     * Small avatar URL of the current user; stays "" when the user, the avatar or its small URL is
     * missing.
     */
    private String avatarUrl = "";
    private PopupWindow photoMenu;
    PopupWindow genderPopup;
    /**
     * Where the camera writes its full-size photo; this file is the source for the crop that
     * follows a capture.
     */
    private File tempAvatarFile;
    /**
     * Output of the square crop. uploadUserInfo attaches it as "pic" whenever it exists at save
     * time.
     */
    private File tempAvatarCropFile;
    /**
     * Starts as the Uri of tempAvatarFile and is passed to the camera as its output. After a crop
     * it is replaced by the crop output Uri.
     */
    Uri tempAvatarUri;
    /**
     * Birthday picked in this screen, in seconds since the epoch; 0 means no date has been
     * confirmed here. hasChanges and uploadUserInfo both rely on that meaning.
     */
    long birthdate = 0;

    /**
     * Set once a new avatar image is shown, so hasChanges can report a change even when every text
     * field is unchanged.
     */
    private boolean avatarChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_person_info);
        context = this;

        bindTopBarListeners();//顶部栏监听

        initViews();
        // Leftover temp files from an earlier visit are deleted here. Because of this, the
        // exists() checks in uploadUserInfo and loadTempAvatar only see images produced since this
        // screen opened.
        tempAvatarFile = FileUtils.getFile("tempAvatar.jpg");
        tempAvatarCropFile = FileUtils.getFile("tempAvatarCat.jpg");
        if (tempAvatarFile.exists()) {
            tempAvatarFile.delete();
        }
        if (tempAvatarCropFile.exists()) {
            tempAvatarCropFile.delete();
        }
        tempAvatarUri = Uri.fromFile(tempAvatarFile);

    }

    /**
     * 初始化视图控件
     */
    public void initViews() {
        // Every link in the chain is null-checked because any of them may be absent; the small URL
        // is taken only if it is non-empty.
        if (Common.getInstance().getCurrentUser() != null && Common.getInstance().getCurrentUser().getAvatar() != null && !TextUtils.isEmpty(Common.getInstance().getCurrentUser().getAvatar().getSmall())) {
            avatarUrl = Common.getInstance().getCurrentUser().getAvatar().getSmall();
        }

        birthdayLayout = (RelativeLayout) findViewById(R.id.rl_birthday);

        // 设置是否是老师
        if (Common.getInstance().getCurrentUser().getType() == 1) {
            findViewById(R.id.ll_teacher_phone).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_school_address).setVisibility(View.VISIBLE);
            TextView schoolAddressView = (TextView) findViewById(R.id.tv_school_address);
            teacherPhoneEdit = (EditText) findViewById(R.id.et_teacher_phone);
            schoolAddressView.setText(Common.getInstance().getCurrentUser().getCompanyAddress());
            teacherPhoneEdit.setText(Common.getInstance().getCurrentUser().getTelephone());
            birthdayLayout.setVisibility(View.GONE);

        } else {
            findViewById(R.id.ll_mother_phone).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_father_phone).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_home_address).setVisibility(View.VISIBLE);
            motherPhoneEdit = (EditText) findViewById(R.id.et_mother_phone);
            motherPhoneEdit.setText(Common.getInstance().getCurrentUser().getMotherTelephone());
            fatherPhoneEdit = (EditText) findViewById(R.id.et_father_phone);
            fatherPhoneEdit.setText(Common.getInstance().getCurrentUser().getFatherTelephone());
            homeAddressEdit = (EditText) findViewById(R.id.et_home_address);
            homeAddressEdit.setText(Common.getInstance().getCurrentUser().getAddress());
            birthdayLayout.setVisibility(View.VISIBLE);
            birthdayView = (TextView) findViewById(R.id.tv_birthday);

            // A stored birthdate of 0 or less leaves the text the layout already has.
            if (Common.getInstance().getCurrentUser().getBirthdate() > 0) {

                // The stored birthdate is in seconds and formatDate is given milliseconds, e.g.
                // 1000 becomes 1000000.
                birthdayView.setText(TimeUtil.formatDate(Common.getInstance().getCurrentUser().getBirthdate() * 1000));
            }
            // The picker dialog is built fresh on every tap. Cancel changes nothing; only OK
            // updates the label and birthdate.
            birthdayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    View dateview = LayoutInflater.from(context)
                            .inflate(R.layout.dialog_date_picker, null);
                    final DatePicker picker = (DatePicker) dateview.findViewById(R.id.dp_all);
                    dialog.setTitle(R.string.choose_birthday);
                    dialog.setView(dateview);
                    dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Calendar calendar = picker.getmCalendar();
                            birthdayView.setText(picker.getDate());
                            // Converts the picker's milliseconds to whole seconds, dropping the
                            // remainder: 1234567890123 ms gives 1234567890. Any confirmed pick
                            // makes birthdate non-zero, so hasChanges counts it as a change even
                            // if the date equals the stored one.
                            birthdate = calendar.getTimeInMillis() / 1000;
                        }
                    });
                    dialog.setNegativeButton(R.string.cancel, null);
                    dialog.create().show();
                }
            });
        }

        ((TextView) findViewById(R.id.countName)).setText(Common.getInstance().getCurrentUser().getLoginName());

        //设置头像区域的点击事件为显示照相和从相册中选择
        ((RelativeLayout) findViewById(R.id.headcontainer)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPictureSourceDialog();
            }
        });

        /** 头像显示原图 **/
        avatarView = (ImageView) findViewById(R.id.head);
        // Tapping the image itself opens the large avatar in ShowWebImageActivity, passing "" when
        // no large URL exists. Tapping the container around it opens the picture source dialog
        // instead.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowWebImageActivity.class);
                intent.putExtra("image", Common.getInstance().getCurrentUser() != null && Common.getInstance().getCurrentUser().getAvatar() != null && Common.getInstance().getCurrentUser().getAvatar().getLarge() != null ? Common.getInstance().getCurrentUser().getAvatar().getLarge() : "");
                startActivity(intent);
            }
        });
        ImageUtil.displayImageSimple(avatarView, avatarUrl, 0, ImageScaleType.EXACTLY, false);

        nameView = (TextView) findViewById(R.id.teacherName);
        emailView = (TextView) findViewById(R.id.teacherEmail);
        signEdit = (EditText) findViewById(R.id.teacherSign);
        // Binds the same et_teacher_phone view as teacherPhoneEdit. saveProfile, hasChanges and
        // fillContactFromForm read it for type 1 accounts.
        phoneEdit = (EditText) findViewById(R.id.et_teacher_phone);

        nameView.setText(Common.getInstance().getCurrentUser().getScreenName());

        // "M" puts the male icon to the right of the name and "F" the female icon; any other value
        // shows no icon. setBounds is needed because setCompoundDrawables draws with the bounds
        // the drawable already has.
        if ("M".equals(Common.getInstance().getCurrentUser().getGender().trim())) {
            Drawable left = getResources().getDrawable(R.drawable.img_men);
            left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
            nameView.setCompoundDrawables(null, null, left, null);

        } else if ("F".equals(Common.getInstance().getCurrentUser().getGender().trim())) {
            Drawable left = getResources().getDrawable(R.drawable.img_women);
            left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
            nameView.setCompoundDrawables(null, null, left, null);
        }

        signEdit.setText(Common.getInstance().getCurrentUser().getSign());
        phoneEdit.setText(Common.getInstance().getCurrentUser().getTelephone());
        emailView.setText(Common.getInstance().getCurrentUser().getEmail());

        saveButton = (Button) findViewById(R.id.savebtn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });

        // The password row goes through the activity's own onClick switch rather than an anonymous
        // listener.
        findViewById(R.id.rl_change_password).setOnClickListener(this);
    }

    /**
     * 保存数据
     */
    public void saveProfile() {
        // Runs before any field check, so an unchanged form only shows a toast and never reaches
        // validation.
        if (!hasChanges()) {
            Toast.makeText(context, R.string.you_do_not_change_anything,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (Common.getInstance().getCurrentUser().getType() == 1) {
            String phoneNumber = phoneEdit.getText().toString();
            // An empty number is accepted; only a non-empty number that fails isMobileNumber stops
            // the save.
            if (!TextUtils.isEmpty(phoneNumber) && !StringUtils.isMobileNumber(phoneNumber)) {
                Toast.makeText(MyApplication.getInstance(), R.string.please_input_real_phone, Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            // For other accounts both parent numbers are checked in turn, and the first invalid
            // one stops the save with the same message.
            String motherPhoneNumber = motherPhoneEdit.getText().toString();
            String fatherPhoneNumber = fatherPhoneEdit.getText().toString();
            if (!TextUtils.isEmpty(motherPhoneNumber) && !StringUtils.isMobileNumber(motherPhoneNumber)) {
                Toast.makeText(MyApplication.getInstance(), R.string.please_input_real_phone, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!TextUtils.isEmpty(fatherPhoneNumber) && !StringUtils.isMobileNumber(fatherPhoneNumber)) {
                Toast.makeText(MyApplication.getInstance(), R.string.please_input_real_phone, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        String email = emailView.getText().toString();
        // Like the phone numbers, an empty email passes and only a malformed non-empty one is
        // rejected.
        if (!StringUtils.isEmail(email) && !TextUtils.isEmpty(email)) {
            Toast.makeText(MyApplication.getInstance(), R.string.email_is_not_normal, Toast.LENGTH_SHORT).show();
            return;
        }
        fillContactFromForm();
    }

    /**
     * 从视图中提取数据
     */
    public void fillContactFromForm() {
        // The id comes from the current user id, not from the form. birthdate is copied even when
        // it is 0, and uploadUserInfo then leaves it out of the request.
        contact.setId(Common.getInstance().getCurrentUserId());
        contact.setBirthdate(birthdate);
        contact.setScreenName(nameView.getText().toString());
        contact.setSign(signEdit.getText().toString());
        contact.setEmail(emailView.getText().toString());
        // Only the fields that belong to the account type are copied. Fields of the other type
        // keep whatever contact held from earlier.
        if (Common.getInstance().getCurrentUser().getType() == 1) {
            contact.setTelephone(phoneEdit.getText().toString());
        } else {
            contact.setMotherTelephone(motherPhoneEdit.getText().toString());
            contact.setFatherTelephone(fatherPhoneEdit.getText().toString());
            contact.setAddress(homeAddressEdit.getText().toString());
        }
        uploadUserInfo();
    }

    /**
     * 是否有改变的数据
     */
    public boolean hasChanges() {
        // Starts as true, so any difference in email or sign, or in the type-specific fields,
        // reports a change. Only when all of them match does the result fall back to
        // avatarChanged. Example: a type 1 user with the same email, sign and telephone and no new
        // avatar gets false.
        boolean hasChange = true;
        if (emailView.getText().toString().equals(
                Common.getInstance().getCurrentUser().getEmail())
                && signEdit.getText().toString().equals(
                Common.getInstance().getCurrentUser().getSign())) {
            if (Common.getInstance().getCurrentUser().getType() == 1) {
                if (phoneEdit.getText().toString().equals(Common.getInstance().getCurrentUser().getTelephone())) {
                    hasChange = avatarChanged;
                }
            } else {
                if (homeAddressEdit.getText().toString().equals(Common.getInstance().getCurrentUser().getAddress())
                        && motherPhoneEdit.getText().toString().equals(Common.getInstance().getCurrentUser().getMotherTelephone())
                        && fatherPhoneEdit.getText().toString().equals(Common.getInstance().getCurrentUser().getFatherTelephone())
                        && birthdate == 0) {
                    hasChange = avatarChanged;
                }
            }
        }
        return hasChange;
    }

    /**
     * 提交修改后的数据
     */
    public void uploadUserInfo() {
        RequestParams params = new RequestParams();
        params.put("access_token", Common.getInstance().getAccessToken());
        // "location" is sent only when contact already carries a non-empty location id; this
        // screen never sets one.
        if (!TextUtils.isEmpty(contact.getLocationId())) {
            params.put("location", contact.getLocationId());
        }
        params.put("sign", contact.getSign());
        params.put("email", contact.getEmail());
        if (Common.getInstance().getCurrentUser().getType() == 1) {
            params.put("telephone", contact.getTelephone());
        } else {
            params.put("mother_telephone", contact.getMotherTelephone());
            params.put("father_telephone", contact.getFatherTelephone());
            params.put("address", contact.getAddress());
            // A birthdate of 0, meaning none picked here, is left out of the request.
            if (contact.getBirthdate() > 0) {
                params.put("birthdate", contact.getBirthdate());
            }
        }
        // The cropped avatar is attached only if a crop finished since onCreate cleared the temp
        // files.
        if (tempAvatarCropFile.exists()) {
            try {
                // If the file cannot be opened, the error is only logged and the request still
                // goes out without a picture.
                params.put("pic", tempAvatarCropFile);
            } catch (FileNotFoundException e) {
                LogUtil.logException(TAG, "uploadAttach: FileNotFoundException:", e);
            }
        }
        Logger.d(TAG + ": uploading user info");
        // The multipart request goes to the update_user endpoint under the second domain from
        // AppConfig. The progress dialog shown in onStart is hidden in onFinish whether the
        // request succeeds or fails.
        FileTransferClient.getInstance().post(AppConfig.getInstance().getDomain2() + "users/update_user.honggu",
                params, new JsonHttpResponseHandler() {
                    // request started
                    @Override
                    public void onStart() {
                        LogUtil.e(TAG, "onStart");
                        ProgressDialog.getInstance().showProgress(PersonInfoActivity.this, R.string.wait_for_submit);
                    }

                    // request succeeded
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        LogUtil.e(TAG, "onSuccess: " + statusCode + ", response: " + response.toString());
                        UsersUpdateResponse usersUpdateResponse = new JsonUtil<UsersUpdateResponse>().fromJson(
                                response.toString(), UsersUpdateResponse.class
                                        .getName());
                        LogUtil.e(TAG, "usersUpdateResponse != null: " + (usersUpdateResponse != null));
                        if (usersUpdateResponse != null) {
                            LogUtil.e(TAG, "usersUpdateResponse.getError() == null: " + (usersUpdateResponse.getError() == null) + ", usersUpdateResponse.getUser() != null: " + (usersUpdateResponse.getUser() != null));
                        }
                        // Success needs a parsed response, no error object and a returned user.
                        // Anything else, including JSON that does not parse, shows the failure
                        // toast and keeps the screen open.
                        if (usersUpdateResponse != null && usersUpdateResponse.getError() == null && usersUpdateResponse.getUser() != null) {
                            Contact _contact = usersUpdateResponse.getUser();
                            // The returned user becomes the current user before the database step,
                            // so the type test in the loop below reads the server's copy.
                            Common.getInstance().setCurrentUser(_contact);
                            //更新数据库
                            try {
                                Dao<Contact, String> contactDao = DatabaseHelper.getInstance().getDao(Contact.class);
                                // Finds the cached rows for this contact under the current app id
                                // and current user. If none match, the loop does nothing.
                                List<Contact> contacts = contactDao.queryBuilder().where()
                                        .eq("app_id", AppConfig.getInstance().getClientId())
                                        .and()
                                        .eq("contact_id", _contact.getId())
                                        .and()
                                        .eq("current_user_id", Common.getInstance().getCurrentUserId())
                                        .query();
                                // Only the fields this screen can edit for the account type are
                                // copied onto each cached row; its other columns keep their
                                // values. Email and sign are copied for both types.
                                for (Contact cont : contacts) {
                                    if (Common.getInstance().getCurrentUser().getType() == 1) {
                                        cont.setAvatar(_contact.getAvatar());
                                        cont.setTelephone(_contact.getTelephone());
                                    } else {
                                        cont.setAddress(_contact.getAddress());
                                        cont.setMotherTelephone(_contact.getMotherTelephone());
                                        cont.setFatherTelephone(_contact.getFatherTelephone());
                                        cont.setBirthdate(_contact.getBirthdate());
                                    }
                                    cont.setEmail(_contact.getEmail());
                                    cont.setSign(_contact.getSign());
                                    contactDao.update(cont);
                                }
                            } catch (Exception e) {
                                LogUtil.logException(TAG, "update local contacts failed:", e);
                            }
                            // This is reached even if the database step failed, since errors there
                            // are caught and logged above.
                            Toast.makeText(MyApplication.getInstance(),
                                    R.string.user_message_update_success, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(MyApplication.getInstance(),
                                    R.string.user_message_update_fail, Toast.LENGTH_SHORT).show();
                        }
                    }

                    // request failed
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                        // Transport or HTTP errors land here and show the same failure toast as a
                        // rejected response.
                        LogUtil.e(TAG, "onFailure: " + statusCode + ", response: " + responseString);
                        Toast.makeText(MyApplication.getInstance(),
                                R.string.user_message_update_fail, Toast.LENGTH_SHORT).show();
                    }

                    // request retried
                    @Override
                    public void onRetry(int retryNo) {
                        LogUtil.e(TAG, "onRetry");
                    }

                    // request finished
                    @Override
                    public void onFinish() {
                        LogUtil.e(TAG, "onFinish");
                        // Runs after either outcome, so the progress dialog from onStart is always
                        // hidden.
                        ProgressDialog.getInstance().hideProgress();
                    }
                });
    }

    /**
     * 刷新主页面的MineFragment
     */
    public void refreshMineFragment() {
        if (MyApplication.mainActivity != null) {
            List<Fragment> fragments = MyApplication.mainActivity.getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof MineFragment) {
                        ((MineFragment) fragment).updateUserInfo();
                    }
                }
            }
        }
    }

    /**
     * 顶部栏监听
     */
    private void bindTopBarListeners() {
        ((ImageView) findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_top_bar_save)).setOnClickListener(this);
    }

    private void openGallery() {
        Intent gallery = new Intent(
                Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");
        startActivityForResult(gallery, 1);
    }

    private void openCamera() {
        Intent imageCaptureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(imageCaptureIntent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.e(TAG, "onActivityResult: requestCode" + requestCode + ", resultCode: " + resultCode + "data != null: " + (data != null));
        // Cancelled or failed returns are ignored, which leaves avatarChanged and the shown avatar
        // as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // picked image
                case 9162:
                    if (data != null) {
                        cropAvatar(data.getData());
                    }
                    break;
                // cropped image
                case 6709:
                    if (data != null) {
                        tempAvatarUri = Crop.getOutput(data);
                        avatarChanged = true;
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.color.light_light_gray)
                                .cacheInMemory(false).build();
                        LogUtil.e(TAG, "mTempAvatarUri.getPath(): " + tempAvatarUri.getPath() + ", toString(): " + tempAvatarUri.toString() + ", mTempAvatarFile.getPath(): " + tempAvatarFile.getPath() + ", getAbsolutePath()" + tempAvatarFile.getAbsolutePath());
                        MyApplication.getInstance().getImageLoader().displayImage("file://" + tempAvatarCropFile.getAbsolutePath(), avatarView, options);

                    }
                    break;
                // 22239 is the code used by the camera choice. The photo was written to
                // tempAvatarUri through EXTRA_OUTPUT, so the returned intent is not needed, and
                // that Uri is cropped.
                case 22239:
                    cropAvatar(tempAvatarUri);
                    break;
                // Shows tempAvatarFile as it is, without cropping.
                case 22242:
                    loadTempAvatar();
                    break;
                default:
                    break;
            }
        }

    }

    private void cropAvatar(Uri avatar) {
        // asSquare fixes a 1:1 aspect ratio. The result comes back to onActivityResult under
        // Crop's request code and is written to tempAvatarCropFile.
        Crop.of(avatar, Uri.fromFile(tempAvatarCropFile)).asSquare().start(this);
    }

    private void loadTempAvatar() {
        // A missing file counts as a failed capture: avatarChanged is reset and a short toast is
        // shown. Toast duration 0 is LENGTH_SHORT.
        if (tempAvatarFile.exists()) {
            avatarChanged = true;
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.color.light_light_gray)
                    .cacheInMemory(false).build();
            LogUtil.e(TAG, "mTempAvatarUri.getPath(): " + tempAvatarUri.getPath() + ", toString(): " + tempAvatarUri.toString() + ", mTempAvatarFile.getPath(): " + tempAvatarFile.getPath() + ", getAbsolutePath()" + tempAvatarFile.getAbsolutePath());

            MyApplication.getInstance().getImageLoader().displayImage(tempAvatarUri.toString(), avatarView, options);
        } else {
            avatarChanged = false;
            Toast.makeText(PersonInfoActivity.this, R.string.get_pic_fail, 0).show();
        }
    }

    final void showPictureSourceDialog() {
        View view = getWindow().peekDecorView();
        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is hidden first so it does not cover the dialog.
        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own layout when it is first shown and would overwrite an earlier setContentView.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dlg_choose_picture_source);

        TextView title = (TextView) window.findViewById(R.id.tv_title);
        title.setText(R.string.update_header);

        TextView choice0 = (TextView) window.findViewById(R.id.tv_choice_0);
        choice0.setText(R.string.take_phone);
        choice0.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // take a photo into the temp file, then crop it
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The full-size photo goes to tempAvatarUri, and onActivityResult reads it from
                // there under request 22239.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, tempAvatarUri);
                startActivityForResult(intent, 22239);
            }
        });
        TextView choice1 = (TextView) window.findViewById(R.id.tv_choice_1);
        choice1.setText(R.string.from_pic);
        choice1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each choice dismisses the dialog before starting the next activity; its result
                // arrives under 9162 (gallery) or 22239 (camera).
                dialog.dismiss();
                // pick an image from the gallery, then crop it
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, 9162);
            }
        });
        TextView cancel = (TextView) window.findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 更换头像弹出层初始化
     */
    private void showAvatarPopup() {
        View view = View
                .inflate(getApplicationContext(), R.layout.paizhao_popup_menu,
                        null);
        ((Button) view.findViewById(R.id.fromcamera))
                .setOnClickListener(this);
        ((Button) view.findViewById(R.id.fromphotos))
                .setOnClickListener(this);
        ((Button) view.findViewById(R.id.cancelbtn))
                .setOnClickListener(this);
        view.startAnimation(AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.fade_in));// 这里是区域渐变透明动画

        LinearLayout ll_popu = (LinearLayout) view
                .findViewById(R.id.ll_popup);
        ll_popu.startAnimation(AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.push_bottom_in));// 底部内容动画
        if (photoMenu == null) {
            photoMenu = new PopupWindow(this);
            photoMenu.setWidth(LayoutParams.FILL_PARENT);
            photoMenu.setHeight(LayoutParams.FILL_PARENT);
            photoMenu.setBackgroundDrawable(new BitmapDrawable());
            photoMenu.setFocusable(true);
            photoMenu.setOutsideTouchable(true);
        }
        photoMenu.setContentView(view);
        photoMenu.showAtLocation((View) findViewById(R.id.rl_top_bar), Gravity.BOTTOM, 0,
                0);
        photoMenu.update();
    }

    @Override
    public void onClick(View view) {
        // Shared handler for the top bar's back and save views and the change password row. Save
        // runs the same saveProfile path as the save button.
        switch (view.getId()) {
            case R.id.iv_top_bar_back://返回按钮
                finish();
                break;
            case R.id.tv_top_bar_save://保存资料
                saveProfile();
                break;
            case R.id.rl_change_password:
                Intent intent = new Intent(this, ChangePasswordActivity.class);
                // ChangePasswordActivity receives its mode as the name string of Mode.CHANGE.
                intent.putExtra("mode", ChangePasswordActivity.Mode.CHANGE.toString());
                startActivity(intent);
                break;
            case R.id.cancelbtn:
                photoMenu.dismiss();
                break;
            case R.id.fromcamera:
                photoMenu.dismiss();
                openCamera();
                break;
            case R.id.fromphotos:
                photoMenu.dismiss();
                openGallery();
                break;
            default:
                break;
        }
    }

    /**
     * 性别选取弹出层初始化
     */
    private void showGenderPopup() {
        View view = View.inflate(context, R.layout.wechat_popuwindow, null);
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));

        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        Map<String, String> men = new HashMap<String, String>();
        men.put("id", "");
        men.put("class_name", getString(R.string.info_male));
        men.put("msg_count", "-1");

        Map<String, String> women = new HashMap<String, String>();
        women.put("id", "");
        women.put("class_name", getString(R.string.info_female));
        women.put("msg_count", "-1");

        data.add(men);
        data.add(women);

        ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(new FragmentPopupWindowSimpleAdapter(context,
                data, R.layout.wechat_popuwindow_listview_item, NormalUtil.getCurrentUserId()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                genderPopup.dismiss();
            }
        });


        if (genderPopup == null) {
            genderPopup = new PopupWindow(context);
            genderPopup.setWidth(Common.getInstance().getScreenHeight() / 4);
            genderPopup.setBackgroundDrawable(new BitmapDrawable());
            genderPopup.setFocusable(true);
            genderPopup.setOutsideTouchable(true);
        }
        final float r = 50 * Common.getInstance().getDensity();
        genderPopup.setHeight((int) (data.size() * r));
        genderPopup.setContentView(view);

        int xPos = Common.getInstance().getScreenHeight() / 8;
        genderPopup.update();
    }

    private void startCrop(Uri source, int outputX, int outputY, int request) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, source);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, request);
    }
}
