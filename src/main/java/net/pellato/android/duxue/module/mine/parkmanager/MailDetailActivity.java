/*
 * Shows one mailbox message, picked by the mail_id extra, and lets the user reply to it or delete
 * it. onCreate reads the extras, binds the views and two adapters to the shared attachList and
 * replyList, then requests the detail. The cached response and the network response both clear
 * those lists and redraw through showMail. A reply is typed in a bottom dialog, stored in
 * replyContent and sent by sendReply; on success it is appended to the loaded mail before the
 * screen is redrawn. Deleting asks for confirmation, then returns RESULT_OK with type 1 and the
 * caller's row position before finishing.
 */
package net.pellato.android.duxue.module.mine.parkmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.util.volley.ViewUtils;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.bean.PrincipalMail;
import net.pellato.android.duxue.entity.request.CreateSchoolStudentMailReplyRequest;
import net.pellato.android.duxue.entity.request.DeleteSchoolStudentMailRequest;
import net.pellato.android.duxue.entity.request.ShowSchoolStudentMailDetailRequest;
import net.pellato.android.duxue.entity.response.CreateSchoolStudentMailReplyResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.entity.response.ShowSchoolStudentMailDetailResponse;
import net.pellato.android.duxue.module.mine.growthfile.ShowImagesPagerActivity;
import net.pellato.android.duxue.module.mine.parkmanager.adapter.AttachListAdapter;
import net.pellato.android.duxue.module.mine.parkmanager.adapter.ReplyAdapter;

/**
 * 园长信箱详情页
 *
 */
public class MailDetailActivity extends BaseActivity implements View.OnClickListener {

    // ******** view related**************//
    private RelativeLayout deleteButton;
    private RelativeLayout replyButton;

    /**
     * Mail id from the mail_id extra, 0 when the extra is absent; it is the key for the detail,
     * delete and reply requests.
     */
    private int mailId;
    private TextView fromText;

    private TextView schoolText;

    private TextView dateText;

    private TextView titleText;

    private TextView contentText;

    private TextView replyText;

    private GridView pictureGrid;
    private ListView replyListView;

    // 要显示的图片列表
    ArrayList<PrincipalMail.Attach> attachList;

    AttachListAdapter attachAdapter;

    // 要显示的回复列表
    List<PrincipalMail.Reply> replyList;

    ReplyAdapter replyAdapter;

    Activity activity;

    /**
     * Row index the list screen passed in; it is only echoed back in the delete result so the
     * caller knows which row to remove.
     */
    int position;

    /**
     * Text taken from the reply dialog; it is set just before sendReply runs, and sendReply reads
     * it when it builds its request.
     */
    String replyContent;

    boolean replied = false;

    /**
     * Last mail loaded from a detail response; it stays null until one arrives, and
     * handleReplyResult checks that before appending a reply.
     */
    PrincipalMail mail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_mail_detail);
        activity = this;

        // Both extras default to 0 when missing.
        position = getIntent().getIntExtra("position", 0);
        mailId = getIntent().getIntExtra("mail_id", 0);
        // Views and adapters must exist before requestDetail, because its callbacks write into the
        // lists and text views.
        initViews();
        requestDetail();

    }

    private void initViews() {

        fromText = (TextView) findViewById(R.id.tv_mail_from);
        schoolText = (TextView) findViewById(R.id.tv_owner_school);
        dateText = (TextView) findViewById(R.id.tv_publish_date);
        titleText = (TextView) findViewById(R.id.tv_mail_title);
        contentText = (TextView) findViewById(R.id.tv_content);
        replyText = (TextView) findViewById(R.id.tv_reply);


        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);

        deleteButton = (RelativeLayout) findViewById(R.id.rl_btn_delete);
        deleteButton.setOnClickListener(this);

        replyButton = (RelativeLayout) findViewById(R.id.rl_btn_reply);
        replyButton.setOnClickListener(this);


        pictureGrid = (GridView) findViewById(R.id.gv_pictures);
        attachList = new ArrayList<>();
        attachAdapter = new AttachListAdapter(activity, attachList);
        pictureGrid.setAdapter(attachAdapter);

        replyListView = (ListView) findViewById(R.id.lv_reply);
        replyList = new ArrayList<>();
        replyAdapter = new ReplyAdapter(activity, replyList);
        replyListView.setAdapter(replyAdapter);


        pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The check below is case-sensitive and matches only the end of the name, so a tap
                // on any other attachment does nothing.
                String photoName = attachAdapter.getAttach(position).getPhoto();
                //只处理 jpg/png/jpeg 格式的图片
                if (photoName.endsWith("jpg") || photoName.endsWith("png") || photoName.endsWith("jpeg")) {
                    // Every attachment, not only the images, is copied into the viewer list, so
                    // current_index (the tapped grid position) points at the same item in both
                    // lists.
                    ArrayList<ImageAttachment> ats = new ArrayList<>();
                    for (PrincipalMail.Attach attach : attachList) {
                        ImageAttachment attachment = new ImageAttachment();
                        attachment.setPhoto(attach.getPhoto());
                        attachment.setId(attach.getId());
                        attachment.setHeight(attach.getHeight());
                        attachment.setWidth(attach.getWidth());
                        ats.add(attachment);
                    }
                    Intent intent = new Intent(activity, ShowImagesPagerActivity.class);
                    intent.putExtra("attachments", ats);
                    intent.putExtra("current_index", position);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Fills the text views from the mail and appends its attachments and replies to the shared
     * lists. It never clears them, so each caller clears both lists first or the items would
     * repeat.
     */
    private void showMail(PrincipalMail mail) {
        fromText.setText(getString(R.string.from_is) + mail.getUserName());
        // The school line uses the current class name from Common, not a field of the mail.
        schoolText.setText(getString(R.string.belong_to_is) + Common.getInstance().getCurrentClass().getClassName());
        // Dateline is in seconds; the long multiply turns, for example, 1500000000 into
        // 1500000000000 ms without int overflow.
        dateText.setText(TimeUtil.formatDateTime(mail.getDateline() * 1000L));

        titleText.setText(mail.getTitle());
        contentText.setText(mail.getDetail());

        //图片
        if (mail.getIs_attach() == 0) {
            // An is_attach of 0 hides the grid; any other value shows it and appends
            // getAttachList.
            pictureGrid.setVisibility(View.GONE);
        } else {
            pictureGrid.setVisibility(View.VISIBLE);
            attachList.addAll(mail.getAttachList());
            attachAdapter.notifyDataSetChanged();
        }

        //回复
        if (mail.getReplyList() != null && mail.getReplyList().size() > 0) {
            // Replies are added only when the list is non-null and non-empty, so a null reply list
            // leaves replyList empty.
            replyList.addAll(mail.getReplyList());
            replyAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Loads the mail by mailId with caching on, so a cached copy can be drawn through onCache and
     * the network answer through onSuccess. A progress dialog shows from onStart until onFinish2.
     */
    private void requestDetail() {
        ShowSchoolStudentMailDetailRequest detailRequest = new ShowSchoolStudentMailDetailRequest(mailId, new ResponseListener() {
            @Override
            public void onStart() {
                ProgressDialog.getInstance().show(activity, R.string.progressing);
            }

            @Override
            public void onFinish2() {
                ProgressDialog.getInstance().dismiss();
            }

            @Override
            public void onSuccess(Object response) {
                refreshDetail((ShowSchoolStudentMailDetailResponse) response);
            }

            @Override
            public void onCache(Object response) {
                showDetail((ShowSchoolStudentMailDetailResponse) response);
            }

            @Override
            public void onError(VolleyError error) {
                showError(error);
            }

            // A null response, or one without a mail, leaves the screen as it is; otherwise both
            // lists are cleared before showMail appends.
            public void showDetail(ShowSchoolStudentMailDetailResponse response) {
                if (response != null && response.getPrincipalMail() != null) {
                    attachList.clear();
                    attachAdapter.notifyDataSetChanged();
                    replyList.clear();
                    replyAdapter.notifyDataSetChanged();
                    mail = response.getPrincipalMail();
                    showMail(mail);
                }
            }

            // Does the same work as showDetail. The clear must come before showMail, which only
            // appends.
            public void refreshDetail(ShowSchoolStudentMailDetailResponse response) {
                if (response != null && response.getPrincipalMail() != null) {
                    mail = response.getPrincipalMail();
                    attachList.clear();
                    attachAdapter.notifyDataSetChanged();
                    replyList.clear();
                    replyAdapter.notifyDataSetChanged();
                    showMail(mail);
                }
            }
        });
        detailRequest.setShouldCache(true);
        VolleyUtil.addRequest(detailRequest);
    }

    private void showError(VolleyError error) {
        VolleyUtil.showError(error);
    }

    /**
     * Sends the delete for mailId with caching off. onCache goes to an empty handler, so only a
     * network result can close the screen.
     */
    final void deleteMail() {
        DeleteSchoolStudentMailRequest deleteRequest = new DeleteSchoolStudentMailRequest(mailId, new ResponseListener() {
            @Override
            public void onStart() {
                ProgressDialog.getInstance().show(activity, R.string.deleting);
            }

            @Override
            public void onFinish2() {
                ProgressDialog.getInstance().dismiss();
            }

            @Override
            public void onSuccess(Object response) {
                handleDeleteResult((ResultResponse) response);
            }

            @Override
            public void onCache(Object response) {
                ignoreDeleteResult((ResultResponse) response);
            }

            @Override
            public void onError(VolleyError error) {
                showError(error);
            }

            public void ignoreDeleteResult(ResultResponse response) {

            }

            // Any non-null response counts as success: the result carries type 1 and the row
            // position to the list screen, which removes that row, and then the screen finishes.
            public void handleDeleteResult(ResultResponse response) {
                if (response != null) {
                    Toast.makeText(MyApplication.getInstance(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("type", 1);
                    setResult(Activity.RESULT_OK, intent);
                    intent.putExtra("position", position);
                    finish();
                }
            }
        });

        deleteRequest.setShouldCache(false);
        VolleyUtil.addRequest(deleteRequest);
    }

    /**
     * Posts replyContent for mailId under the current client id, with caching off, so only
     * onSuccess can add the reply.
     */
    final void sendReply() {
        CreateSchoolStudentMailReplyRequest replyRequest = new CreateSchoolStudentMailReplyRequest(Integer.valueOf(AppConfig.getInstance().getClientId()), 0, mailId, replyContent, new ResponseListener() {

            @Override
            public void onStart() {
                ProgressDialog.getInstance().show(activity, R.string.replying);
            }

            @Override
            public void onFinish2() {
                ProgressDialog.getInstance().dismiss();
            }

            @Override
            public void onSuccess(Object response) {
                handleReplyResult((CreateSchoolStudentMailReplyResponse) response);
            }

            @Override
            public void onCache(Object response) {
                ignoreReplyResult((CreateSchoolStudentMailReplyResponse) response);
            }

            @Override
            public void onError(VolleyError error) {
                showError(error);
            }

            public void ignoreReplyResult(CreateSchoolStudentMailReplyResponse response) {

            }

            // Appends the new reply to the loaded mail and redraws it. If no detail response has
            // set mail yet, only the toast is shown.
            public void handleReplyResult(CreateSchoolStudentMailReplyResponse response) {
                if (response != null && response.getReply() != null) {
                    replied = true;
                    Toast.makeText(MyApplication.getInstance(), R.string.reply_success, Toast.LENGTH_SHORT).show();
                    if (mail == null) {
                        return;
                    }
                    // A mail loaded without replies gets an empty list here, so the add below
                    // cannot hit null.
                    if (mail.getReplyList() == null) {
                        ArrayList<PrincipalMail.Reply> replys = new ArrayList<>();
                        mail.setReplyList(replys);
                    }
                    // showMail appends, so both lists are cleared first. The new reply then goes
                    // onto the mail's own reply list, and that whole list is drawn again.
                    attachList.clear();
                    attachAdapter.notifyDataSetChanged();
                    replyList.clear();
                    replyAdapter.notifyDataSetChanged();
                    mail.getReplyList().add(response.getReply());
                    showMail(mail);
                }

            }
        });
        replyRequest.setShouldCache(false);
        VolleyUtil.addRequest(replyRequest);
    }

    @Override
    public void onClick(View v) {

        // Back closes the screen, delete asks for confirmation first, and reply opens the input
        // dialog.
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;

            case R.id.rl_btn_delete:
                showDeleteDialog();
                break;

            case R.id.rl_btn_reply:
                showReplyDialog();
                break;
        }
    }

    /**
     * Builds a dialog anchored to the bottom from the leave_msg layout. show() runs before the
     * window is set up, and the width is set to the screen width while the window keeps its
     * current height.
     */
    private void showReplyDialog() {
        final Dialog dialog;
        dialog = new Dialog(activity, R.style.AppTheme_Dialog);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.leave_msg);
        window.setLayout(Common.getInstance().getScreenWidth(), window.getAttributes().height);
        window.setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);

        final EditText contentEdit = (EditText) window.findViewById(R.id.et_reply_detail);

        TextView cancelButton = (TextView) window.findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        TextView okButton = (TextView) window.findViewById(R.id.tv_confirm);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // replyContent is set first because sendReply reads the field. Empty text keeps
                // the dialog open with a hint toast; any other text, even spaces only, closes the
                // dialog, sends the reply and hides the keyboard.
                replyContent = contentEdit.getText().toString();
                if (!TextUtils.isEmpty(replyContent)) {
                    dialog.cancel();
                    sendReply();
                    ViewUtils.hideKeyboard(contentEdit);
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.please_input_reply_content, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Only the positive button calls deleteMail; the negative button adds nothing beyond the
     * dialog's own dismissal.
     */
    private void showDeleteDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.are_you_want_delete)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteMail();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();

    }

}
