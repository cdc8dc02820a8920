/*
 * Runs a group chat screen for one room: it loads stored messages page by page from the local
 * ORMLite database, shows them through GroupChatListAdapter, and appends or refreshes rows as
 * ChatMessageEvent posts on EventBus and local broadcasts arrive. Outgoing text, pictures and
 * voice clips are wrapped as JSON bodies, turned into a ChatMessage and queued as a SendMessageJob
 * on the application's job manager. The input bar switches among keyboard, hold-to-talk, emoji and
 * extra panels by toggling view visibility. Typing '@' opens a contact chooser, and the chosen
 * name is kept as an AtContactSpan whose ids travel with the message. The chatItems list is the
 * shared state: history pages are prepended to it, live messages are appended, and its size is the
 * database offset for the next page.
 */
package net.pellato.android.duxue.module.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.renvenia.application.MyApplication;
import com.renvenia.cache.FileCache;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.ui.activity.ChatInfosActivity;
import com.renvenia.ui.activity.ShowWebImageActivity;
import com.renvenia.ui.activity.TeacherPhraseActivity;
import com.renvenia.ui.activity.XiangCeActivity;
import com.renvenia.ui.fragment.FragmentOnline;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.NotificationUtil;
import com.renvenia.util.SoftKeyboard;
import com.renvenia.util.SoundMeter;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import com.renvenia.util.NetUtil;
import net.pellato.android.duxue.common.util.FileUtils;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.PictureUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.ContactDao;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.ViewUtils;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.ChatMessage;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.PictureInfo;
import net.pellato.android.duxue.entity.bean.SchoolClass;
import net.pellato.android.duxue.entity.request.RoomShowRoomUuidRequest;
import net.pellato.android.duxue.entity.response.RoomShowRoomUuidResponse;
import net.pellato.android.duxue.module.chat.adapter.GroupChatListAdapter;
import net.pellato.android.duxue.module.chat.entity.ChatListItem;
import net.pellato.android.duxue.module.chat.event.ChatConnectionEvent;
import net.pellato.android.duxue.module.chat.event.ChatMessageEvent;
import net.pellato.android.duxue.module.chat.job.SendMessageJob;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, list touches, sensor readings, emoji picks and resend taps.
 * Each callback below is therefore told apart by view id or event type rather than by separate
 * listener objects.
 */
public class GroupChatActivity extends BaseActivity implements SensorEventListener, View.OnClickListener, View.OnTouchListener,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, GroupChatListAdapter.OnResendViewClickListener {
    /**
     * Delay between volume-meter samples while recording; amplitudeUpdater reposts itself at this
     * period.
     */
    private static final int VOICE_UPDATE_INTERVAL_MS = 300;
    /**
     * Sub-directory name passed to FileUtils.getFile for the camera temp file, for picture info
     * and for the voice file sent.
     */
    public static final String CHAT_DIR = "chat";
    final static String TAG = GroupChatActivity.class.getSimpleName();
    /**
     * Rows fetched per history page; loadHistory uses it as the query limit.
     */
    private static int PAGE_SIZE = 20;
    Button moreBtn;
    Button foldBtn;
    private LinearLayout del_re;
    LinearLayout loadingHint;
    LinearLayout recordingHint;
    LinearLayout tooShortHint;
    LinearLayout moreLayout;
    View faceChooseLayout;
    private ImageView volumeImage;
    View recordPopup;
    private ImageView img1;
    private ImageView sc_img1;
    private LinearLayout photoLayout;
    private LinearLayout cameraLayout;
    private LinearLayout extraLayout;
    /**
     * Wall-clock start of the current clip; it names the file and, with endTime, gives the voice
     * length in whole seconds.
     */
    private long startTime;
    private long endTime;
    /**
     * File name of the clip being recorded, built from the start time plus .amr. It is reused to
     * delete a cancelled clip or to send a finished one.
     */
    private String voiceName;
    SoundMeter mSensor;
    private LoadMoreListView mList;
    private Context mContext;
    Contact contact;
    private ChatMessage chatMessage;
    GroupChatListAdapter adapter;
    private int contactId;
    /**
     * Rows on screen, oldest first. Its size is also the offset of the next history page, so only
     * rows of this room belong here.
     */
    private List<ChatListItem> chatItems;
    TextView titleText;
    /**
     * Fixed camera output file. openCamera deletes it before each capture, so if it exists in
     * onActivityResult, a new photo was written.
     */
    private File tempCaptureFile;
    private Uri tempCaptureUri;
    private SwipeRefreshLayout swipeRefresh;
    private AudioManager audioManager;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    /**
     * Optional single listener told of speaker or earpiece switches; setSensorChangedListener
     * replaces any earlier one.
     */
    private OnSensorChangedListener sensorListener;
    private TextView errorText;
    public String extra;

    EditText mEditTextContent;
    Button mSendView;
    Handler handler = new Handler();
    /**
     * Set while the too-short hint is shown, so the delayed 300 ms runnable does not replace that
     * hint with the recording hint.
     */
    boolean tooShort = false;
    /**
     * Recording state read by onTouchEvent: 1 is idle and 2 is recording. A press is acted on only
     * in state 1; release and cancel are acted on only in state 2.
     */
    private int recordState = 1;
    private TextView mBtnRcd;
    private Button voiceView;
    private Button faceView;
    private Button keyboardFaceBtn;
    private Button keyboardSoundBtn;
    /**
     * Registered in onCreate or onNewIntent and unregistered in onDestroy; the null checks there
     * prevent a second registration.
     */
    private NewMessageBroadcastReceiver receiver = null;

    /**
     * Launches the screen for a room. With a null contact no extra is set, and onCreate finishes
     * the activity at once.
     */
    public static void start(Activity activity, Contact contact) {
        Intent intent = new Intent();
        if (contact != null) {
            intent.putExtra("contact", contact);
        }
        intent.setClass(activity, GroupChatActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Reads the room from the intent and quits if it is missing, since nearly every later step
     * reads contact. Views must exist before initAdapter binds the list, and the adapter before
     * loadHistory fills chatItems. EventBus registration comes after the first page, so live
     * messages are appended after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_chat);
        // Publishes this instance on the application object; onDestroy clears it only if it still
        // points here.
        MyApplication.getInstance().groupChatActivity = this;
        mContext = this;
        Intent intent = getIntent();
        if (intent.hasExtra("contact") && intent.getSerializableExtra("contact") != null) {
            contact = (Contact) intent.getSerializableExtra("contact");
            contactId = contact.getId();
        }
        if (intent.hasExtra("chat_message") && intent.getSerializableExtra("chat_message") != null) {
            chatMessage = (ChatMessage) intent.getSerializableExtra("chat_message");
        }
        if (contact == null) {
            finish();
            return;
        }

        showEmojiFragment(false);
        initViews();

        if (receiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("new_group_chat_message_received");
            filter.addAction("contacts_updated");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            receiver = new NewMessageBroadcastReceiver();
            // Registering with a broadcast permission means only senders holding
            // Constant.BROADCAST.chatMessagePermission reach this receiver.
            this.registerReceiver(receiver, filter, Constant.BROADCAST.chatMessagePermission, null);
        }
        initAdapter();
        mSensor = new SoundMeter();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        loadHistory();
        EventBus.getDefault().register(this);

        // The camera writes into this fixed file through its Uri, and PictureUtils later reads the
        // photo back through the same Uri.
        tempCaptureFile = FileUtils.getFile(CHAT_DIR, "tempCapture.jpg");
        tempCaptureUri = Uri.fromFile(tempCaptureFile);

        fetchContactInfo();

        // 如果切换到其他班级与该聊天的班级不一致，继续聊天的时候，切换到当前班级
        if (contact.getClassId() > 0 && contact.getClassId() != Common.getInstance().getCurrentClassId() && Common.getInstance().getSchoolClasses() != null &&
                Common.getInstance().getSchoolClasses().size() > 0) {
            // The current class changes only if the school class list has a class with the
            // contact's class id; otherwise it stays as it was.
            for (SchoolClass sc : Common.getInstance().getSchoolClasses()) {
                if (sc.getId() == contact.getClassId()) {
                    Common.getInstance().setCurrentClass(sc);
                    break;
                }
            }
        }

    }

    /**
     * Binds the input bar and the list. It runs again from onNewIntent, so the text watcher is
     * removed before being added, which keeps one instance attached.
     */
    private void initViews() {
        initTopBar();
        errorText = (TextView) findViewById(R.id.tv_server_error);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        int resourceId = ThemeUtils.resolveAttribute(this, R.attr.highlightedTextColor).resourceId;
        swipeRefresh.setColorSchemeResources(resourceId);
        // Pull-to-refresh stays disabled; older pages load instead when the list's first item
        // becomes visible.
        swipeRefresh.setEnabled(false);

        mBtnRcd = (TextView) findViewById(R.id.btn_rcd);
        mEditTextContent = (EditText) findViewById(R.id.msg_input);
        mSendView = (Button) findViewById(R.id.msg_send);
        voiceView = (Button) findViewById(R.id.sound_btn);
        moreBtn = (Button) findViewById(R.id.more_btn);
        foldBtn = (Button) findViewById(R.id.fold_btn);
        faceView = (Button) findViewById(R.id.face_btn);
        keyboardFaceBtn = (Button) findViewById(R.id.keyboard_face);
        keyboardSoundBtn = (Button) findViewById(R.id.keyboard_sound);
        img1 = (ImageView) findViewById(R.id.img1);
        sc_img1 = (ImageView) findViewById(R.id.sc_img1);
        del_re = (LinearLayout) findViewById(R.id.del_re);
        recordingHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
        loadingHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
        tooShortHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
        recordPopup = findViewById(R.id.rcChat_popup);
        volumeImage = (ImageView) findViewById(R.id.volume);
        moreLayout = (LinearLayout) findViewById(R.id.more_layout);
        faceChooseLayout = findViewById(R.id.ll_facechoose);
        photoLayout = (LinearLayout) findViewById(R.id.photo);
        cameraLayout = (LinearLayout) findViewById(R.id.camera);
        mSendView.setOnClickListener(this);
        voiceView.setOnClickListener(this);
        moreBtn.setOnClickListener(this);
        foldBtn.setOnClickListener(this);
        faceView.setOnClickListener(this);
        keyboardFaceBtn.setOnClickListener(this);
        keyboardSoundBtn.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        extraLayout = (LinearLayout) findViewById(R.id.phrase);
        // The phrase entry is shown and clickable only for users of type 1, the same type that
        // getNickname tags with the teacher suffix.
        if (Common.getInstance().getCurrentUser().getType() == 1) {
            extraLayout.setVisibility(View.VISIBLE);
            extraLayout.setOnClickListener(this);
        }
        mEditTextContent.removeTextChangedListener(textWatcher);
        mEditTextContent.addTextChangedListener(textWatcher);

        // Touching the input forces the keyboard up, closes an open emoji panel through
        // switchToKeyboard and hides the extra panel. Returning false leaves cursor placement to
        // the EditText.
        mEditTextContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                imm.showSoftInput(mEditTextContent, InputMethodManager.SHOW_FORCED);
                if (faceChooseLayout.getVisibility() == View.VISIBLE)
                    switchToKeyboard();
                moreLayout.setVisibility(View.GONE);
                return false;
            }
        });
        // Returns false so this listener does not consume the touch; the hold-to-talk gesture is
        // read in the activity's onTouchEvent from window coordinates.
        mBtnRcd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        mList = (LoadMoreListView) findViewById(R.id.lmlv_chat);
        mList.setOnTouchListener(this);
        // Each time the top row scrolls into view, the next older page is requested. Once the
        // query returns no rows, loadHistory changes nothing.
        mList.setOnFirstItemVisibleListener(new LoadMoreListView.OnFirstItemVisibleListener() {
            @Override
            public void onFirstItemVisible() {
                LogUtil.e(TAG, "onFirstItemVisible");
                loadHistory();
            }
        });

    }

    /**
     * Shows the room name as the title; fetchContactInfo and the room info result may later
     * replace it.
     */
    private void initTopBar() {
        titleText = (TextView) findViewById(R.id.tv_top_bar_title);
        titleText.setText(contact.getRoomName());
        ImageView topBarBack = (ImageView) findViewById(R.id.iv_top_bar_back);
        topBarBack.setOnClickListener(this);
        ImageView topBarSetting = (ImageView) findViewById(R.id.iv_top_bar_info);
        topBarSetting.setImageResource(ThemeUtils.resolveAttribute(this, R.attr.topBarGroupInfoImageView).resourceId);
        topBarSetting.setOnClickListener(this);
    }

    /**
     * Creates a fresh chatItems list on each call, so after onNewIntent the next loadHistory
     * starts again at offset 0. Later code changes chatItems in place and then calls
     * notifyDataSetChanged.
     */
    private void initAdapter() {
        chatItems = new ArrayList<>();
        adapter = new GroupChatListAdapter(GroupChatActivity.this, chatItems, contact, mEditTextContent);
        adapter.setOnResendViewClickListener(this);
        mList.setAdapter(adapter);
    }

    /**
     * Dispatches every registered click by view id; most branches only swap which input-bar
     * controls are visible.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                // Clears the room's new-at-me flag before leaving, as onBackPressed also does.
                markAsRead();
                ViewUtils.hideSoftInput(this);
                finish();
                break;

            case R.id.iv_top_bar_info:
                Intent intent = new Intent(this, ChatInfosActivity.class);
                intent.putExtra("contact", contact);
                // Request code 22227 is matched in onActivityResult to pick up a renamed room or a
                // clear-log flag.
                startActivityForResult(intent, 22227);
                break;

            case R.id.sound_btn:

                // Toggles between text entry and hold-to-talk. From text mode it hides the
                // keyboard and emoji panel and shows the record button; otherwise it brings the
                // EditText back. Both paths then reset the face, send and more buttons and close
                // the extra panel.
                if (mEditTextContent.getVisibility() == View.VISIBLE) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            mEditTextContent.getWindowToken(), 0);
                    faceChooseLayout.setVisibility(View.GONE);
                    mBtnRcd.setVisibility(View.VISIBLE);
                    mEditTextContent.setVisibility(View.GONE);
                    voiceView.setVisibility(View.GONE);
                    keyboardSoundBtn.setVisibility(View.VISIBLE);
                } else {
                    mBtnRcd.setVisibility(View.GONE);
                    mEditTextContent.setVisibility(View.VISIBLE);
                }
                keyboardFaceBtn.setVisibility(View.GONE);
                faceView.setVisibility(View.VISIBLE);
                mSendView.setVisibility(View.GONE);
                moreBtn.setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.GONE);
                break;

            // Returns from hold-to-talk to text entry, focuses the field and toggles the soft
            // keyboard.
            case R.id.keyboard_sound:
                mBtnRcd.setVisibility(View.GONE);
                mEditTextContent.setVisibility(View.VISIBLE);
                mEditTextContent.setFocusable(true);
                mEditTextContent.setSelected(true);
                mEditTextContent.requestFocus();
                // 显示软键盘
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
                voiceView.setVisibility(View.VISIBLE);
                keyboardSoundBtn.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);
                break;

            // Opens the extra panel (album, camera, phrase) and forces text mode, with the fold
            // button taking the more button's place.
            case R.id.more_btn:
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        mEditTextContent.getWindowToken(), 0);

                moreBtn.setVisibility(View.GONE);
                foldBtn.setVisibility(View.VISIBLE);
                faceView.setVisibility(View.VISIBLE);
                keyboardFaceBtn.setVisibility(View.GONE);
                moreLayout.setVisibility(View.VISIBLE);
                faceChooseLayout.setVisibility(View.GONE);

                keyboardSoundBtn.setVisibility(View.GONE);
                voiceView.setVisibility(View.VISIBLE);
                mBtnRcd.setVisibility(View.GONE);
                mEditTextContent.setVisibility(View.VISIBLE);
                break;

            // Closing the panel brings back the send button only if there is text, otherwise the
            // more button, matching afterTextChanged.
            case R.id.fold_btn:
                if (mEditTextContent.getText().length() > 0) {
                    mSendView.setVisibility(View.VISIBLE);
                    moreBtn.setVisibility(View.GONE);
                } else {
                    mSendView.setVisibility(View.GONE);
                    moreBtn.setVisibility(View.VISIBLE);
                }
                foldBtn.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);
                mEditTextContent.requestFocus();
                break;

            // Collects the ids of every @ mention that still carries an AtContactSpan into a
            // comma-wrapped list. For ids 12 and 34, uids is ",12,34,"; with no mentions it stays
            // null, so sendText leaves the field out.
            case R.id.msg_send:
                if (!TextUtils.isEmpty(mEditTextContent.getText().toString())) {
                    Editable spannable = mEditTextContent.getText();
                    AtContactSpan[] atContactSpans = spannable.getSpans(0, spannable.length(), AtContactSpan.class);
                    String uids = null;
                    if (atContactSpans != null && atContactSpans.length > 0) {
                        StringBuilder sb = new StringBuilder(",");
                        for (int i = 0; i < atContactSpans.length; i++) {
                            sb.append(atContactSpans[i].getContactId()).append(",");
                        }
                        uids = sb.toString();
                    }
                    // The text is read before the field is cleared, and every backslash is
                    // doubled, so a single backslash typed by the user is sent as two.
                    String content = mEditTextContent.getText().toString();
                    // Clearing the field runs afterTextChanged with empty text, which swaps the
                    // send button back to the more button.
                    mEditTextContent.setText("");
                    sendText(content.replace("\\", "\\\\"), uids);
                }
                break;

            // Hides the keyboard and extra panel and switches to text mode with the emoji panel
            // open. The panel itself is made visible 100 ms later through a post on moreLayout.
            case R.id.face_btn:
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        mEditTextContent.getWindowToken(), 0);

                moreLayout.setVisibility(View.GONE);

                moreLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        faceChooseLayout.setVisibility(View.VISIBLE);
                    }
                }, 100);
                mBtnRcd.setVisibility(View.GONE);
                mEditTextContent.setVisibility(View.VISIBLE);
                mEditTextContent.setFocusable(true);
                mEditTextContent.setSelected(true);
                mEditTextContent.requestFocus();
                if (mEditTextContent.getText().length() > 0) {
                    mSendView.setVisibility(View.VISIBLE);
                    moreBtn.setVisibility(View.GONE);
                    foldBtn.setVisibility(View.GONE);
                } else {
                    mSendView.setVisibility(View.GONE);
                    moreBtn.setVisibility(View.VISIBLE);
                    foldBtn.setVisibility(View.GONE);
                }

                faceView.setVisibility(View.GONE);
                keyboardFaceBtn.setVisibility(View.VISIBLE);
                keyboardSoundBtn.setVisibility(View.GONE);
                voiceView.setVisibility(View.VISIBLE);

                faceView.setVisibility(View.GONE);
                keyboardFaceBtn.setVisibility(View.VISIBLE);
                break;

            case R.id.keyboard_face:
                switchToKeyboard();
                break;

            // Resets the bar to its empty state before opening the album picker; the picked images
            // return under request code 22238.
            case R.id.photo:
                mSendView.setVisibility(View.GONE);
                foldBtn.setVisibility(View.GONE);
                moreBtn.setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.GONE);
                openAlbum();
                break;

            // Resets the bar the same way, then starts the camera; the photo returns under request
            // code 22239.
            case R.id.camera:
                mSendView.setVisibility(View.GONE);
                foldBtn.setVisibility(View.GONE);
                moreBtn.setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.GONE);
                openCamera();
                break;

            // Opens the teacher phrase list; the chosen phrase returns under request code 10002.
            case R.id.phrase:
                moreLayout.setVisibility(View.GONE);
                startTeacherPhrase();
                break;

            default:
                break;
        }
    }

    /**
     * Net effect: the emoji panel is hidden, the face button is shown, the keyboard button is
     * hidden and the soft keyboard is toggled.
     */
    public void switchToKeyboard() {
        faceView.setVisibility(View.GONE);
        keyboardFaceBtn.setVisibility(View.VISIBLE);
        faceChooseLayout.setVisibility(View.GONE);
        keyboardFaceBtn.setVisibility(View.GONE);
        faceView.setVisibility(View.VISIBLE);
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

	/**
	 * Handles results for the camera (22239), mention chooser (22237), album (22238), room info
	 * (22227) and teacher phrases (10002). Only RESULT_OK is acted on. Every result, a cancel
	 * included, ends by hiding the fold button and the extra panel.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.e(TAG, "onActivityResult: requestCode: " + requestCode + ", resultCode: " + resultCode + ", data != null: " + (data != null));

        if (resultCode == RESULT_OK) {
            // The camera case is tested before the data null check because the photo is read from
            // tempCaptureFile, not from the returned intent.
            if (requestCode == 22239) {
                if (tempCaptureFile.exists()) {
                    PictureInfo pictureInfo = PictureUtils.getPictureInfo(CHAT_DIR, tempCaptureUri);
                    if (pictureInfo == null) {
                        Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get, Toast.LENGTH_SHORT).show();
                    } else {
                        sendPicture(pictureInfo);
                    }
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get, Toast.LENGTH_SHORT).show();
                }
            } else if (data != null) {
                if (requestCode == 22237) {
                    if (data.hasExtra("contact") && data.getSerializableExtra("contact") != null) {
                        Contact atContact = (Contact) data.getSerializableExtra("contact");
                        // The mention text ends in a space. afterTextChanged compares against this
                        // exact keyword to detect edits inside the span.
                        String keyWord = "@" + atContact.getScreenName() + " ";

                        SpannableString ss = new SpannableString(keyWord);
                        ss.setSpan(new AtContactSpan(mContext.getResources().getColor(R.color.dark_gray_text), atContact.getId(), keyWord), 0, ss.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Replaces the '@' just typed with the styled mention.
                        int index = mEditTextContent.getSelectionEnd(); // 获取光标所在位置
                        int deleteCount = 0;
                        if (index > 0) {
                            deleteCount = index - 1;
                        }
                        // With "hi @" and the cursor at 4, delete(3, 4) removes the '@' and the
                        // span is inserted at 3, giving "hi @Ann ". With the cursor at 1,
                        // delete(0, 1) removes the '@' and the insertion is at 0. With the cursor
                        // at 0, nothing is deleted.
                        mEditTextContent.getText().delete(deleteCount, index);
                        if (deleteCount > 0) {
                            index = deleteCount;
                        } else {
                            index = 0;
                        }
                        mEditTextContent.getText().insert(index, ss); // 光标所在位置插入文字
                    }
                } else if (requestCode == 22238) {
                    // Each chosen image is converted on its own. A failed one shows a toast, and
                    // the others are still sent in the returned order.
                    ArrayList<Uri> pictureUris = data.getParcelableArrayListExtra("uris");
                    for (Uri pictureUri : pictureUris) {
                        LogUtil.e(TAG, "uri: " + pictureUri);
                    }
                    for (Uri pictureUri : pictureUris) {
                        PictureInfo pictureInfo = PictureUtils.getPictureInfo(CHAT_DIR, pictureUri);
                        if (pictureInfo == null) {
                            Toast.makeText(MyApplication.getInstance(),
                                    getResources().getString(R.string.error_pic_get) + "，" + getResources().getString(R.string.please_change_pic),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            sendPicture(pictureInfo);
                        }
                    }
                    moreBtn.setVisibility(View.VISIBLE);
                    mSendView.setVisibility(View.GONE);
                } else if (requestCode == 22227) {
                    if (data.hasExtra("contact") && data.getSerializableExtra("contact") != null) {
                        // The info screen may return an edited contact; the title follows its room
                        // name.
                        contact = (Contact) data.getSerializableExtra("contact");
                        titleText.setText(contact.getRoomName());
                    }
                    // Only the on-screen list is emptied. chatItems then has size 0, so the next
                    // history page starts again from offset 0.
                    if (data.hasExtra("clear_chat_log") && data.getBooleanExtra("clear_chat_log", false)) {
                        chatItems.clear();
                        adapter.notifyDataSetChanged();
                    }
                    moreBtn.setVisibility(View.VISIBLE);
                    mSendView.setVisibility(View.GONE);
                } else if (requestCode == 10002) {
                    if (data.hasExtra("teacher_phrase_insert") && !TextUtils.isEmpty(data.getStringExtra("teacher_phrase_insert"))) {
                        // The phrase is appended to the current text, the cursor moves to the end,
                        // and the send button is shown.
                        mEditTextContent.setText(mEditTextContent.getText() + data.getStringExtra("teacher_phrase_insert"));
                        mEditTextContent.setSelection(mEditTextContent.getText().length());
                        moreBtn.setVisibility(View.GONE);
                        mSendView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        foldBtn.setVisibility(View.GONE);
        moreLayout.setVisibility(View.GONE);

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the phrase list in normal mode and asks for the pick as a result under request code
     * 10002.
     */
    private void startTeacherPhrase() {
        Intent intent = new Intent();
        intent.setClass(this, TeacherPhraseActivity.class);
        intent.putExtra("teacher_phrase_mode", TeacherPhraseActivity.Mode.NORMAL.toString());
        startActivityForResult(intent, 10002);
    }

    /**
     * Implements hold-to-talk at the activity level. A press inside the record button while idle
     * starts a clip. Release sends the clip unless the finger is over the cancel area, and a
     * cancel event stops recording without sending. After that, every event updates the cancel cue
     * based on whether the finger is above the button.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int[] location = new int[2];
        mBtnRcd.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
        int btn_rc_Y = location[1];
        int btn_rc_X = location[0];
        int[] del_location = new int[2];
        int btn_rc_width = mBtnRcd.getWidth();
        int btn_rc_height = mBtnRcd.getHeight();
        del_re.getLocationInWindow(del_location); // 获取在当前窗口内的绝对坐标
        int del_Y = del_location[1];
        int del_x = del_location[0];
        if (event.getAction() == MotionEvent.ACTION_DOWN && recordState == 1) {
            // Recording needs external storage; without it a long toast is shown and no recording
            // starts.
            if (!Environment.getExternalStorageDirectory().exists()) {
                Toast.makeText(this, R.string.hint_no_card_no_voice, Toast.LENGTH_LONG).show();
                return false;
            }
            if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X && event.getX() < btn_rc_X + btn_rc_width
                    && event.getY() < btn_rc_Y + btn_rc_height) {
                LogUtil.e("xxxx", "开始录音");
                mBtnRcd.setBackgroundResource(ThemeUtils.resolveAttribute(mContext, R.attr.holdToSpeakTextViewBackgroundPressed).resourceId);
                recordPopup.setVisibility(View.VISIBLE);

                loadingHint.setVisibility(View.VISIBLE);
                recordingHint.setVisibility(View.GONE);
                tooShortHint.setVisibility(View.GONE);
                // 延迟一段时间，如果短于300毫秒则不显示录音图标
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // The recording hint replaces the loading hint only if the release has not
                        // already flagged the clip as too short.
                        if (!tooShort) {
                            loadingHint.setVisibility(View.GONE);
                            recordingHint.setVisibility(View.VISIBLE);
                        }
                    }
                }, 300);

                img1.setVisibility(View.VISIBLE);
                del_re.setVisibility(View.GONE);
                startTime = System.currentTimeMillis();
                // The name comes from the start time; a start of 1234 ms would give 1234.amr.
                voiceName = startTime + ".amr";
                startRecording(voiceName);
                recordState = 2;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP && recordState == 2) {
            mBtnRcd.setBackgroundResource(ThemeUtils.resolveAttribute(mContext, R.attr.holdToSpeakTextViewBackgroundNormal).resourceId);
            // Releasing inside the cancel area discards the clip instead of sending it.
            if (event.getY() >= del_Y && event.getY() <= del_Y + del_re.getHeight() && event.getX() >= del_x && event.getX() <= del_x + del_re.getWidth()) {
                LogUtil.e("xxxx", "录音取消");
                recordPopup.setVisibility(View.GONE);
                img1.setVisibility(View.VISIBLE);
                del_re.setVisibility(View.GONE);
                stopRecording();
                recordState = 1;
                // The cancelled clip's file is removed from the cache path.
                File file = new File(FileCache.getCachePath() + voiceName);
                if (file.exists()) {
                    file.delete();
                }
            } else {
                LogUtil.e("xxxx", "录音完成");
                recordingHint.setVisibility(View.GONE);
                stopRecording();
                endTime = System.currentTimeMillis();
                recordState = 1;
                // Length in whole seconds, truncated: 1800 ms gives 1 and is sent, while 900 ms
                // gives 0 and is rejected as too short.
                int time = (int) ((endTime - startTime) / 1000);
                if (time < 1) {
                    tooShort = true;
                    loadingHint.setVisibility(View.GONE);
                    recordingHint.setVisibility(View.GONE);
                    tooShortHint.setVisibility(View.VISIBLE);
                    // The too-short hint stays 500 ms; then the popup closes and tooShort is
                    // cleared for the next attempt.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            tooShortHint.setVisibility(View.GONE);
                            recordPopup.setVisibility(View.GONE);
                            tooShort = false;
                        }
                    }, 500);
                    return false;
                }
                recordPopup.setVisibility(View.GONE);
                sendVoice(time);
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL && recordState == 2) {
            mBtnRcd.setBackgroundResource(ThemeUtils.resolveAttribute(mContext, R.attr.holdToSpeakTextViewBackgroundNormal).resourceId);
            recordPopup.setVisibility(View.GONE);
            stopRecording();
            recordState = 1;
        }
        if (event.getY() < btn_rc_Y) {// 手势按下的位置不在语音录制按钮的范围内
            Log.e("xxxx", "按的不是录音范围内 5 ");
            // Above the record button, the cancel area replaces the microphone icon. It is
            // highlighted and its icon animated while the finger is over it.
            Animation mLitteAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc);
            Animation mBigAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc2);
            img1.setVisibility(View.GONE);
            del_re.setVisibility(View.VISIBLE);
            del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
            if (event.getY() >= del_Y && event.getY() <= del_Y + del_re.getHeight() && event.getX() >= del_x && event.getX() <= del_x + del_re.getWidth()) {
                del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
                sc_img1.startAnimation(mLitteAnimation);
                sc_img1.startAnimation(mBigAnimation);
            }
        } else {

            // At or below the button's top edge, the microphone icon returns and the cancel
            // highlight is cleared.
            img1.setVisibility(View.VISIBLE);
            del_re.setVisibility(View.GONE);
            del_re.setBackgroundResource(0);
        }
        // Returning false leaves the event unconsumed.
        return false;
    }

    /**
     * Starts the meter and schedules the first volume sample; stopRecording removes the same
     * Runnable so sampling stops.
     */
    private void startRecording(String fileName) {
        mSensor.startRecording(fileName);
        handler.postDelayed(amplitudeUpdater, VOICE_UPDATE_INTERVAL_MS);
    }

    /**
     * Removes pending samples before stopping the meter so no further sample is scheduled, then
     * resets the icon to the lowest level.
     */
    private void stopRecording() {
        handler.removeCallbacks(amplitudeUpdater);
        mSensor.stopRecording();
        volumeImage.setImageResource(R.drawable.amp1);
    }

    /**
     * Truncates the amplitude and maps each pair of values to one of seven icons. For example, 5.7
     * becomes 5 and shows amp3, and 12 or more shows amp7; a value of -1 or below also falls to
     * the default amp7.
     */
    private void updateVolumeIcon(double amplitude) {
        switch ((int) amplitude) {
            case 0:
            case 1:
                volumeImage.setImageResource(R.drawable.amp1);
                break;
            case 2:
            case 3:
                volumeImage.setImageResource(R.drawable.amp2);
                break;
            case 4:
            case 5:
                volumeImage.setImageResource(R.drawable.amp3);
                break;
            case 6:
            case 7:
                volumeImage.setImageResource(R.drawable.amp4);
                break;
            case 8:
            case 9:
                volumeImage.setImageResource(R.drawable.amp5);
                break;
            case 10:
            case 11:
                volumeImage.setImageResource(R.drawable.amp6);
                break;
            default:
                volumeImage.setImageResource(R.drawable.amp7);
                break;
        }
    }

    /**
     * Samples the raw amplitude, updates the icon and reposts itself every 300 ms until
     * stopRecording removes it.
     */
    Runnable amplitudeUpdater = new Runnable() {
        @Override
        public void run() {
            double amp = mSensor.getRawAmplitude();
            updateVolumeIcon(amp);
            handler.postDelayed(amplitudeUpdater, VOICE_UPDATE_INTERVAL_MS);
        }
    };

    /**
     * Drives the @ mention feature and the swap between the send and more buttons.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            LogUtil.e("", "beforeTextChanged  " + mEditTextContent.getText().toString());
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            LogUtil.e(TAG, "onTextChanged: s: " + s + ", s.length()" + s.length() + ", start: " + start + ", before: " + before + ", count: " + count);
            // Characters that make a preceding '@' look like part of a word or address: letters,
            // digits, underscore, hyphen and dot.
            Pattern p = Pattern.compile("[a-zA-Z0-9_\\-\\.]");
            // The last character just inserted; one character typed at position 3 gives start 3,
            // count 1 and index 3.
            int index = start + count - 1;
            LogUtil.e(TAG, "onTextChanged: index: " + index);
            if (s.length() > 0 && count > 0) {
                LogUtil.e(TAG, "s.charAt(index): " + s.charAt(index));
            }
            if (s.length() > 0 && count > 0 && s.charAt(index) == '@') {
                // The chooser opens when the new '@' is the whole text, the first character, or
                // follows a space; otherwise it opens only if the previous character is outside
                // the pattern. So "abc@" does not open it, while "hi,@" does.
                if (s.length() == 1 || (s.length() >= 2 && index == 0) || (s.length() >= 2 && s.charAt(index - 1) == ' ')) {

                } else {
                    if (s.length() >= 2) {
                        if (p.matcher(String.valueOf(s.charAt(index - 1))).matches()) {
                            return;
                        }
                    } else {
                        return;
                    }
                }
                Intent intent = new Intent(GroupChatActivity.this, ChoiceContactActivity.class);
                intent.putExtra("contact", contact);
                startActivityForResult(intent, 22237);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            LogUtil.e(TAG, "afterTextChanged: " + s.toString());

            // Non-empty text shows the send button in place of the more and fold buttons.
            if (s.toString().length() > 0) {
                moreBtn.setVisibility(View.GONE);
                foldBtn.setVisibility(View.GONE);
                mSendView.setVisibility(View.VISIBLE);

                // Checks every mention span against the keyword it was created with. If the
                // covered text now equals the keyword without its trailing space, the user has
                // just backspaced into the mention, and the whole mention is deleted: "@Ann "
                // becoming "@Ann" removes it all. Any other change drops only the span, leaving
                // plain text that is no longer sent as a mention id.
                AtContactSpan[] atContactSpans = s.getSpans(0, s.length(), AtContactSpan.class);
                for (int i = 0; i < atContactSpans.length; i++) {
                    int start = s.getSpanStart(atContactSpans[i]);
                    int end = s.getSpanEnd(atContactSpans[i]);
                    LogUtil.e(TAG, "i: , start: " + start + ", end: " + end + ", s.toString().substring(start, end): " + s.toString().substring(start, end)
                            + ", a[i].getKeyWords() " + atContactSpans[i].getKeyWord());
                    if (!s.toString().substring(start, end).equals(atContactSpans[i].getKeyWord())) {
                        LogUtil.e(TAG, "s.removeSpan(a[i])");
                        if (s.toString().substring(start, end).equals(atContactSpans[i].getKeyWord().trim())) {
                            s.removeSpan(atContactSpans[i]);
                            // Deleting here changes the Editable, so the watcher runs again with
                            // the shorter text.
                            s.delete(start, end);
                        } else {
                            s.removeSpan(atContactSpans[i]);
                        }
                    }
                }
            } else {
                moreBtn.setVisibility(View.VISIBLE);
                foldBtn.setVisibility(View.GONE);
                mSendView.setVisibility(View.GONE);
            }
        }
    };


    /**
     * Loads the next older page for this room, app and user. Rows are ordered by _id descending,
     * skip as many as are already shown, and are limited to PAGE_SIZE. With 45 rows on screen, the
     * 46th to 65th newest rows are fetched, reversed to oldest first and prepended.
     */
    final void loadHistory() {
        LogUtil.e(TAG, "getData: " + chatItems.size());

        Dao<ChatMessage, Integer> messageDao = DatabaseHelper.getHelper().getDao(ChatMessage.class);
        try {
            QueryBuilder<ChatMessage, Integer> queryBuilder = messageDao.queryBuilder();
            queryBuilder.orderBy("_id", false);
            queryBuilder.offset((long) chatItems.size()).limit((long) PAGE_SIZE);
            List<ChatMessage> messages = queryBuilder.where().eq("body_app_id", AppConfig.getInstance().getClientId()).and()
                    .eq("current_user_id", Common.getInstance().getCurrentUserId()).and()
                    .eq("unique_id", contact.getRoomUuid()).query();
            if (messages != null && messages.size() > 0) {
                Collections.reverse(messages);

                List<ChatListItem> temp = new ArrayList<>();
                for (int i = 0; i < messages.size(); i++) {
                    ChatMessage item = messages.get(i);
                    ChatListItem listItem = new ChatListItem(item);
                    // The first row of each page is flagged selected, as is any row more than two
                    // minutes (120000 ms) after the previous one. A gap of 180000 ms is flagged; a
                    // gap of 90000 ms is not.
                    if (i == 0) {
                        listItem.setSelected(true);
                    } else {
                        ChatMessage preItem = messages.get(i - 1);
                        if ((item.getRealTime().getTime() - preItem.getRealTime().getTime()) > (2 * 60L * 1000L)) {
                            listItem.setSelected(true);
                        }
                    }
                    temp.add(listItem);
                }

                chatItems.addAll(0, temp);
                adapter.notifyDataSetChanged();
                // Moves the list to the newest row of the inserted page, just above the rows shown
                // before.
                mList.setSelection(messages.size() - 1);

                // Every undelivered (status 0) row of this room, not just the loaded page, is set
                // to status 1.
                UpdateBuilder<ChatMessage, Integer> entityUpdateBuilder = messageDao.updateBuilder();
                entityUpdateBuilder.where()
                        .eq("body_app_id", AppConfig.getInstance().getClientId())
                        .and()
                        .eq("current_user_id", Common.getInstance().getCurrentUserId())
                        .and()
                        .eq("unique_id", contact.getRoomUuid())
                        .and()
                        .eq("delivery_status", 0);
                entityUpdateBuilder.updateColumnValue("delivery_status", 1);
                entityUpdateBuilder.update();

                // Clears the room's notification, whose id NotificationUtil builds from the
                // groupchat tag and the contact id.
                NormalUtil.cancelNotification(Integer.valueOf(NotificationUtil.getNotifyId("groupchat", contact.getId())));

                markAsRead();
            }
        } catch (SQLException e) {
            LogUtil.e(TAG, "loadHistory failed: " + e.getMessage());
        }
    }

    /**
     * Clears the contact's new-at-me flag and stores it. Any failure is ignored, leaving the
     * stored flag as it was.
     */
    private void markAsRead() {
        try {
            Dao<Contact, Integer> dao = DatabaseHelper.getHelper().getDao(Contact.class);
            contact.setNewAtMe(false);
            dao.update(contact);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the JSON body of a text message, with type "0" as a string. uuid and uids are added
     * only when non-empty. A JSONException leaves a partly filled object, which is still passed to
     * sendMessage.
     */
    private void sendText(String content, String uids) {
        JSONObject object = new JSONObject();
        try {
            object.put("app_id", AppConfig.getInstance().getClientId());
            object.put("class_id", contact.getClassId());
            object.put("nickname", getNickname());
            object.put("profile", Common.getInstance().getCurrentUser().getAvatar().getSmall());
            object.put("type", String.valueOf(0));
            object.put("content", content);
            object.put("room_uuid", contact.getRoomUuid());
            if (!TextUtils.isEmpty(Common.getInstance().getCurrentUser().getUuid())) {
                object.put("uuid", Common.getInstance().getCurrentUser().getUuid());
            }
            if (!TextUtils.isEmpty(uids)) {
                object.put("uids", uids);
            }
        } catch (JSONException e) {
        }
        sendMessage(object);
    }

    /**
     * Builds a picture message, type "1". Its content is the file Uri of the picture prepared by
     * PictureUtils, with width and height for the bubble.
     */
    private void sendPicture(PictureInfo pictureInfo) {
        JSONObject object = new JSONObject();
        try {
            object.put("app_id", AppConfig.getInstance().getClientId());
            object.put("class_id", contact.getClassId());
            object.put("nickname", getNickname());
            object.put("profile", Common.getInstance().getCurrentUser().getAvatar().getSmall());
            object.put("type", String.valueOf(1));
            String content = Uri.fromFile(pictureInfo.getFile()).toString();
            object.put("content", content);
            object.put("image_width", pictureInfo.getWidth());
            object.put("image_height", pictureInfo.getHeight());
            object.put("room_uuid", contact.getRoomUuid());
            if (!TextUtils.isEmpty(Common.getInstance().getCurrentUser().getUuid())) {
                object.put("uuid", Common.getInstance().getCurrentUser().getUuid());
            }
        } catch (JSONException e) {

        }
        sendMessage(object);
    }

    /**
     * Builds a voice message, type "2", with the clip's file Uri as content and its length in
     * whole seconds.
     */
    private void sendVoice(int voiceLength) {
        JSONObject object = new JSONObject();
        try {
            object.put("app_id", AppConfig.getInstance().getClientId());
            object.put("class_id", contact.getClassId());
            object.put("nickname", getNickname());
            object.put("profile", Common.getInstance().getCurrentUser().getAvatar().getSmall());
            object.put("type", String.valueOf(2));
            String voiceFileUri = Uri.fromFile(FileUtils.getFile(CHAT_DIR, voiceName)).toString();
            object.put("content", voiceFileUri);
            object.put("voice_length", voiceLength);
            object.put("room_uuid", contact.getRoomUuid());
            if (!TextUtils.isEmpty(Common.getInstance().getCurrentUser().getUuid())) {
                object.put("uuid", Common.getInstance().getCurrentUser().getUuid());
            }
        } catch (JSONException e) {

        }
        sendMessage(object);
    }

    /**
     * Opens the image viewer for a picture path or URL passed as the "path" extra.
     */
    public static void startWebImage(Activity activity, String url) {
        Intent intent = new Intent();
        intent.putExtra("path", url);
        intent.setClass(activity, ShowWebImageActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Back first collapses any open extra panel, fold state or emoji panel and hides the keyboard,
     * consuming the key. Only when all are closed does it fall through to default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (foldBtn.getVisibility() == View.GONE && moreLayout.getVisibility() == View.GONE && faceChooseLayout.getVisibility() == View.GONE) {
                result = super.onKeyDown(keyCode, event);
            } else {
                if (moreBtn != null) {
                    moreBtn.setVisibility(View.VISIBLE);
                }
                if (foldBtn != null) {
                    foldBtn.setVisibility(View.GONE);
                }
                if (moreLayout != null) {
                    moreLayout.setVisibility(View.GONE);
                }
                if (faceChooseLayout != null) {
                    faceChooseLayout.setVisibility(View.GONE);
                }
                SoftKeyboard.hideKeyboard(mEditTextContent);
                result = true;
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Touching the message list resets the input bar to match the text and closes the panels and
     * the keyboard. Returning false lets the list still scroll.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mEditTextContent.getText().toString().length() > 0) {
            moreBtn.setVisibility(View.GONE);
            foldBtn.setVisibility(View.GONE);
            mSendView.setVisibility(View.VISIBLE);
        } else {
            moreBtn.setVisibility(View.VISIBLE);
            foldBtn.setVisibility(View.GONE);
            mSendView.setVisibility(View.GONE);
        }
        if (moreLayout != null) {
            moreLayout.setVisibility(View.GONE);
        }
        if (faceChooseLayout != null) {
            faceChooseLayout.setVisibility(View.GONE);
        }
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0);
        return false;
    }

    /**
     * Stops a recording left running, removes the receiver and the EventBus subscription, then
     * clears the app's reference only if it still points here, since another chat screen may have
     * replaced it.
     */
    @Override
    protected void onDestroy() {
        if (recordState == 2) {
            stopRecording();
            recordState = 1;
        }
        if (receiver != null) {
            try {
                this.unregisterReceiver(receiver);
                receiver = null;
            } catch (final IllegalArgumentException e) {
                if (e.getMessage().contains("Receiver not registered")) {
                }
            }
        }
        EventBus.getDefault().unregister(this);
        if (MyApplication.getInstance().groupChatActivity == this) {
            MyApplication.getInstance().groupChatActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Stops playback and publishes that no chat is open. It also stops proximity updates and, if
     * the sensor left audio in call mode, restores normal mode.
     */
    @Override
    protected void onPause() {
        adapter.stopMusic();
        Common.getInstance().getChatStatus().setConnected(false);
        Common.getInstance().getChatStatus().setStatusMessage(null);
        Common.getInstance().getChatStatus().setStatusDetail(null);
        sensorManager.unregisterListener(this);
        if (audioManager.getMode() == AudioManager.MODE_IN_CALL) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        super.onPause();
    }

    /**
     * Publishes this room's uuid as the open group chat and calls the chat login when the user is
     * logged in. It then resumes proximity updates and refreshes the connection banner from the
     * stored retry count.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Common.getInstance().getChatStatus().setStatusMessage("groupchat");
        Common.getInstance().getChatStatus().setStatusDetail(contact.getRoomUuid());
        Common.getInstance().getChatStatus().setConnected(true);
        if (NormalUtil.isLoggedIn()) {
            FragmentOnline.loginOnlineTalk2();
        }

        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);

        updateConnectionStatus(Common.getInstance().getRetryCount(), errorText);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Places the emoji picker fragment into its container, replacing any earlier one.
     */
    private void showEmojiFragment(boolean show) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.emojicons, EmojiconsFragment.newInstance(show))
                .commit();
    }

    /**
     * Inserts the picked emoji into the input at the cursor; the text watcher then updates the
     * buttons.
     */
    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(mEditTextContent, emojicon);
    }

    /**
     * Deletes backwards in the input as a keyboard backspace would.
     */
    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(mEditTextContent);
    }

    public int getContactId() {
        return contactId;
    }

    /**
     * Repeats most of onCreate for a room delivered to the running activity. Views are rebound, a
     * new adapter and empty list replace the old ones, history reloads from the newest page and
     * room info is fetched again. The receiver and EventBus subscription from onCreate stay, and
     * if the new intent has no contact, the earlier contact is kept.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.hasExtra("contact") && intent.getSerializableExtra("contact") != null) {
            contact = (Contact) intent.getSerializableExtra("contact");
            contactId = contact.getId();
        }
        if (contact == null) {
            finish();
            return;
        }

        showEmojiFragment(false);
        initViews();

        if (receiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("new_group_chat_message_received");
            filter.addAction("contacts_updated");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            receiver = new NewMessageBroadcastReceiver();
            this.registerReceiver(receiver, filter, Constant.BROADCAST.chatMessagePermission, null);
        }
        initAdapter();
        mSensor = new SoundMeter();

        loadHistory();

        fetchContactInfo();

        // 如果切换到其他班级与该聊天的班级不一致，继续聊天的时候，切换到当前班级
        if (contact.getClassId() > 0 && contact.getClassId() != Common.getInstance().getCurrentClassId() && Common.getInstance().getSchoolClasses() != null &&
                Common.getInstance().getSchoolClasses().size() > 0) {
            for (SchoolClass sc : Common.getInstance().getSchoolClasses()) {
                if (sc.getId() == contact.getClassId()) {
                    Common.getInstance().setCurrentClass(sc);
                    break;
                }
            }
        }
    }

    /**
     * Handles chat messages posted on EventBus on the main thread. Events for other rooms, or
     * without a message, are dropped by comparing the message's unique id with the room uuid.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(ChatMessageEvent event) {
        LogUtil.e(TAG, "onEventMainThread: type: " + event.getType());

        if (event == null || event.getMessage() == null || !event.getMessage().getUniqueId().equals(String.valueOf(contact.getRoomUuid()))) {
            LogUtil.e(TAG, "onEventMainThread: return: ");
            return;
        }

        ChatMessage message = event.getMessage();
        LogUtil.e(TAG, "onEventMainThread: id: " + message.getId());

        switch (event.getType()) {
            case ADD:
                // Appends using the same two-minute rule as loadHistory, comparing against the
                // last shown row.
                ChatListItem chatListItem = new ChatListItem(message);
                if (chatItems.size() == 0) {
                    chatListItem.setSelected(true);
                } else {
                    ChatMessage preItem = chatItems.get(chatItems.size() - 1).getMessage();
                    if ((message.getRealTime().getTime() - preItem.getRealTime().getTime()) > (2 * 60L * 1000L)) {
                        chatListItem.setSelected(true);
                    }
                }
                chatItems.add(chatListItem);
                adapter.notifyDataSetChanged();

                // An incoming message seen here counts as delivered: status 0 becomes 1 and is
                // saved, and save errors are ignored.
                if (!message.isFromMe() && message.getDeliveryStatus() == 0) {
                    message.setDeliveryStatus(1);
                    try {
                        DatabaseHelper.getHelper().getDao(ChatMessage.class).update(message);
                    } catch (SQLException e) {
                    }
                }
                break;
            case UPDATE:
                LogUtil.e(TAG, "onEventMainThread: case UPDATE: ");
                // Searches from the newest row backwards and replaces the message of the first row
                // with the same id; nothing is added if no row matches.
                for (int i = chatItems.size() - 1; i >= 0; i--) {
                    if (chatItems.get(i).getMessage().getId().equals(message.getId())) {
                        chatItems.get(i).setMessage(message);
                        LogUtil.e(TAG, "mAdapter.notifyDataSetChanged(): DeliveryStatus: " + message.getDeliveryStatus());

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });

                        break;
                    }
                }
                break;
        }
    }

    /**
     * Appends the teacher string to the screen name for type 1 users, unless the name already
     * contains it; "Name" becomes "Name" plus that string.
     */
    private String getNickname() {
        String nickname = Common.getInstance().getCurrentUser().getScreenName();
        if (Common.getInstance().getCurrentUser().getType() == 1 && !nickname.contains(getResources().getString(R.string.teacher))) {
            nickname = nickname + getResources().getString(R.string.teacher);
        }
        return nickname;
    }

    /**
     * Colored span that marks an inserted @ mention. It carries the mentioned contact's id and the
     * exact inserted text, trailing space included. The send path reads the ids, and
     * afterTextChanged compares the text.
     */
    public static class AtContactSpan extends ForegroundColorSpan {
        private int contactId;
        protected String keyWord;

        public AtContactSpan(int color, int contactId, String keyWord) {
            super(color);
            this.contactId = contactId;
            this.keyWord = keyWord;
        }

        public int getContactId() {
            return contactId;
        }

        public void setContactId(int contactId) {
            this.contactId = contactId;
        }

        public String getKeyWord() {
            return keyWord;
        }

        public void setKeyWord(String keyWord) {
            this.keyWord = keyWord;
        }
    }

    /**
     * Asks for confirmation in a full-width dialog padded by 20 dp. On confirm, the chat login is
     * called and the same ChatMessage, with its existing id, is queued again; no new row is added
     * to chatItems.
     */
    @Override
    public void onResendClick(int position, final ChatListItem item) {
        LogUtil.e(TAG, "onResendViewClick: " + item.getMessage().getId());
        final ChatMessage message = item.getMessage();
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
        dialog.setContentView(view);
        dialog.show();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        int padding = BaseInfoUtil.dip2px(MyApplication.getInstance(), 20);
        window.getDecorView().setPadding(padding, padding, padding, padding);
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.hint);
        tvTitle.setVisibility(View.GONE);
        View viewDivider = view.findViewById(R.id.view_divider);
        viewDivider.setVisibility(View.GONE);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        tvContent.setVisibility(View.VISIBLE);
        tvContent.setText(R.string.ask_resend);
        TextView tvLeft = (TextView) view.findViewById(R.id.tv_left);
        tvLeft.setText(R.string.cancel);
        TextView tvRight = (TextView) view.findViewById(R.id.tv_right);
        tvRight.setText(R.string.resend);
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                FragmentOnline.loginOnlineTalk2();
                MyApplication.getInstance().getJobManager().addJobInBackground(new SendMessageJob(message));
            }
        });
    }

    /**
     * Opens the album picker, allowing up to 9 images, and asks for them as a result under request
     * code 22238.
     */
    private void openAlbum() {
        Intent intent = new Intent(this, XiangCeActivity.class);
        intent.putExtra("canSelectCount", 9);
        intent.putExtra("isSetResult", true);
        startActivityForResult(intent, 22238);
    }

    /**
     * Starts the system camera with tempCaptureUri as its output. Deleting the old file first
     * makes the existence check in onActivityResult tell a new capture from a stale one.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定调用相机拍照后照片的储存路径
        if (tempCaptureFile.exists()) {
            tempCaptureFile.delete();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempCaptureUri);
        startActivityForResult(intent, 22239);
    }

    /**
     * Turns the JSON body into a ChatMessage for the room with a fresh 32-character id: a random
     * UUID with its dashes removed. It then calls the chat login and queues a SendMessageJob in
     * the background. A creation error shows a failure toast, and nothing is queued.
     */
    private void sendMessage(JSONObject options) {
        try {
            ChatMessage message = SendMessageJob.createChatMessage("groupchat", contact.getRoomUuid(),
                    UUID.randomUUID().toString().replaceAll("-", ""), options.toString(), contact.getEasemobId());
            SendMessageJob job = new SendMessageJob(message);
            FragmentOnline.loginOnlineTalk2();
            MyApplication.getInstance().getJobManager().addJobInBackground(job);
        } catch (SQLException | JSONException e) {
            LogUtil.e(TAG, "sendMessage failed: " + e.getMessage());
            Toast.makeText(MyApplication.getInstance(), R.string.operate_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the new-at-me flag before the default back handling closes the screen.
     */
    @Override
    public void onBackPressed() {
        markAsRead();
        super.onBackPressed();
    }

    /**
     * A reading equal to the sensor's maximum range is treated as nothing near the phone and
     * routes audio to the speaker. Any smaller reading switches to in-call mode with the speaker
     * off, so audio plays through the earpiece. The listener, if set, is told the new mode.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_PROXIMITY:
                if (event.values[0] == proximitySensor.getMaximumRange()) {
                    LogUtil.e(TAG, "正常模式");
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setSpeakerphoneOn(true);
                    if (sensorListener != null) {
                        sensorListener.onModeChanged(AudioManager.MODE_NORMAL);
                    }
                } else {

                    LogUtil.e(TAG, "听筒模式");
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                    audioManager.setSpeakerphoneOn(false);
                    if (sensorListener != null) {
                        sensorListener.onModeChanged(AudioManager.MODE_IN_CALL);
                    }
                }
                break;
        }

    }

    /**
     * Accuracy changes need no handling.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Lets another component follow speaker and earpiece switches, such as a voice player that
     * must react to the mode.
     */
    public void setSensorChangedListener(OnSensorChangedListener sensorListener) {
        this.sensorListener = sensorListener;
    }

    /**
     * Requests the room by uuid through Volley with caching turned off. Only the success callback
     * acts; the cache callback reaches an empty handler, and the others are empty.
     */
    private void fetchContactInfo() {
        LogUtil.e(TAG, "getContactInfo: TYPE_GROUP_CHAT: " + contact.getRoomUuid());
        RoomShowRoomUuidRequest roomShowRoomUuidRequest = new RoomShowRoomUuidRequest(contact.getRoomUuid(), new ResponseListener() {
            @Override
            public void onSuccess(Object response) {
                RoomShowRoomUuidResponse getContactInfoResponse = (RoomShowRoomUuidResponse) response;
                updateRoomInfo(getContactInfoResponse);
            }

            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onFinish2() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onCache(Object response) {
                RoomShowRoomUuidResponse getContactInfoResponse = (RoomShowRoomUuidResponse) response;
                handleEmptyResponse(getContactInfoResponse);
            }

            public void handleEmptyResponse(RoomShowRoomUuidResponse getContactInfoResponse) {
            }

            // Updates the title, the in-memory contact and the stored contact when the room name
            // or the intro differs. A null intro counts as different from any non-null one, so
            // null versus an empty string is a change.
            public void updateRoomInfo(RoomShowRoomUuidResponse getContactInfoResponse) {
                Contact newContact = getContactInfoResponse.getContact();
                if (!contact.getRoomName().equals(newContact.getRoomName()) ||
                        ((contact.getIntro() == null && newContact.getIntro() != null) || (contact.getIntro() != null && newContact.getIntro() == null)) ||
                        ((contact.getIntro() != null && newContact.getIntro() != null && !contact.getIntro().equals(newContact.getIntro())))) {
                    contact.setRoomName(newContact.getRoomName());
                    contact.setIntro(newContact.getIntro());
                    titleText.setText(contact.getRoomName());
                    ContactDao.save(newContact);
                }
            }
        });
        roomShowRoomUuidRequest.setShouldCache(false);
        VolleyUtil.addToRequestQueue(roomShowRoomUuidRequest, "GET_USER_INFO_" + contact.getIntro());
    }

    /**
     * Callback carrying the new AudioManager mode, MODE_NORMAL or MODE_IN_CALL.
     */
    public interface OnSensorChangedListener {
        public void onModeChanged(int mode);
    }

    /**
     * 监听聊天连接状态事件
     */
    @Subscribe
    public void onEventMainThread(ChatConnectionEvent event) {
        // The status is applied only while the activity is not finishing.
        LogUtil.e(TAG, "ChatConnectionEvent: " + event.getStatus());
        if (!isFinishing()) {
            updateConnectionStatus(event.getStatus(), errorText);
        }
    }

    /**
     * Chooses the banner text. With no network, a network error is shown with an icon. With a
     * network but the chat not connected or not logged in, statuses 0, 4 and 5 show "connecting"
     * without an icon, and any other status shows a server failure with an icon. Connected and
     * logged in hides the banner.
     */
    private void updateConnectionStatus(int connectionStatus, TextView errorText) {
        if (!NetUtil.isNetworkAvailable()) { // 无网络模式
            errorText.setText("当前网络不可用，请检查您的网络设置");
            errorText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_error, 0, 0, 0);
            errorText.setVisibility(View.VISIBLE);
        } else {
            if (!EMChatManager.getInstance().isConnected() || !EMChat.getInstance().isLoggedIn()) {
                if (connectionStatus == 0
                        || connectionStatus == 5 || connectionStatus == 4) {
                    errorText.setText("连接中");
                    errorText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    errorText.setVisibility(View.VISIBLE);
                } else {
                    errorText.setText("连接聊天服务器失败");
                    errorText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_error, 0, 0, 0);
                    errorText.setVisibility(View.VISIBLE);
                }
            } else {
                errorText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles room messages delivered by local broadcast. With IS_UPDATE true, the row with the
     * same id is replaced by a new item that keeps its divider flag. If no row matches, or the
     * flag is absent, the message is appended under the two-minute rule. Incoming undelivered
     * messages are then marked delivered.
     */
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e(TAG, "NewMessageBroadcastReceiver.onReceive");
            String action = intent.getAction();
            if (action.equals("new_group_chat_message_received")) {
                LogUtil.e(TAG, "NewMessageBroadcastReceiver.onReceive.Constant.action.equals(Constant.BROADCAST.NEW_CHAT_MESSAGE_RECEIVED)");
                if (intent.hasExtra("chat_message") && intent.getSerializableExtra("chat_message") != null
                        && intent.getSerializableExtra("chat_message") instanceof ChatMessage) {
                    ChatMessage message = (ChatMessage) intent.getSerializableExtra("chat_message");
                    if (message.getUniqueId().equals(contact.getRoomUuid())) {
                        LogUtil.e(TAG, "intent.getBooleanExtra(Constant.ARG.KEY.IS_UPDATE, false): " + intent
                                .getBooleanExtra("IS_UPDATE", false));
                        boolean isUpdate = false;
                        if (intent.hasExtra("IS_UPDATE") && intent.getBooleanExtra("IS_UPDATE", false)) {

                            for (int i = chatItems.size() - 1; i >= 0; i--) {
                                if (chatItems.get(i).getMessage().getId().equals(message.getId())) {
                                    ChatListItem item = new ChatListItem(message);
                                    item.setMessage(message);
                                    item.setSelected(chatItems.get(i).isSelected());
                                    chatItems.set(i, item);
                                    isUpdate = true;
                                    break;
                                }
                            }
                        }

                        if (!isUpdate) {
                            ChatListItem chatListItem = new ChatListItem(message);
                            if (chatItems.size() == 0) {
                                chatListItem.setSelected(true);
                            } else {
                                ChatMessage preItem = chatItems.get(chatItems.size() - 1).getMessage();
                                if ((message.getRealTime().getTime() - preItem.getRealTime().getTime()) > (2 * 60L * 1000L)) {
                                    chatListItem.setSelected(true);
                                }
                            }
                            chatItems.add(chatListItem);
                        }
                        adapter.notifyDataSetChanged();

                        if (message.getDeliveryStatus() == 0 && !message.isFromMe()) {
                            message.setDeliveryStatus(1);
                            try {
                                DatabaseHelper.getHelper().getDao(ChatMessage.class).update(message);
                            } catch (SQLException e) {
                            }
                        }
                    }
                }
            } else if (action.equals("contacts_updated")) {
                // The contacts update action is only logged here.
                LogUtil.e(TAG, "NewMessageBroadcastReceiver.onReceive.Constant.action.equals(Constant.BROADCAST.CONTACTS_UPDATED)");
            }
        }
    }
}
