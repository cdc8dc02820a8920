/*
 * Runs a one-to-one chat screen for a single contact. It pages that contact's stored messages out
 * of the local database into a list adapter, newest page on top of the list. It keeps the list
 * current from a permission-guarded broadcast and from event-bus events. It turns typed text and
 * emoji, gallery or camera photos, and hold-to-record voice clips into JSON payloads that become
 * send jobs on the application's background job manager. onCreate reads the contact extra, builds
 * views and adapter, registers the receiver and bus subscription, then loads the first page;
 * onNewIntent repeats most of this for a new contact, and onDestroy undoes the registrations.
 * onResume and onPause publish into Common's shared chat status and start or stop the proximity
 * sensor that switches playback between speaker and earpiece.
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
import android.os.PowerManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.renvenia.application.MyApplication;
import com.renvenia.cache.FileCache;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.ChatPersonDetailInfoActivity;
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
import com.j256.ormlite.stmt.Where;
import com.orhanobut.logger.Logger;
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

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import com.renvenia.util.NetUtil;
import net.pellato.android.duxue.common.util.FileUtils;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.PictureUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.ViewUtils;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.ChatMessage;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.PictureInfo;
import net.pellato.android.duxue.entity.bean.SchoolClass;
import net.pellato.android.duxue.module.chat.adapter.SingleChatListAdapter;
import net.pellato.android.duxue.module.chat.entity.ChatListItem;
import net.pellato.android.duxue.module.chat.event.ChatConnectionEvent;
import net.pellato.android.duxue.module.chat.event.ChatMessageEvent;
import net.pellato.android.duxue.module.chat.job.SendMessageJob;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天页面
 */
public class ChatActivity extends BaseActivity implements SensorEventListener, View.OnClickListener,
        View.OnTouchListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        SingleChatListAdapter.OnResendViewClickListener {
    /**
     * Tag passed to every LogUtil call in this class, so log lines can be filtered by the
     * activity's simple class name.
     */
    static final String TAG = ChatActivity.class.getSimpleName();

    /**
     * Milliseconds between amplitude polls while recording; startRecording also uses it as the
     * delay before the first poll.
     */
    private static final int VOLUME_POLL_INTERVAL = 300;

    private Button keyboardSoundBtn;

    Button moreBtn;

    Button foldBtn;

    private LinearLayout deleteArea;

    LinearLayout voiceLoadingHint;

    LinearLayout voiceRecordingHint;

    LinearLayout voiceTooShortHint;

    LinearLayout moreLayout;

    View faceLayout;

    private ImageView volumeImage;

    View recordPopup;

    private ImageView recordImage;

    private ImageView cancelAnimImage;

    private LinearLayout photoLayout;

    private LinearLayout cameraLayout;

    /**
     * Set on the ACTION_DOWN that starts a recording; the clip length is (recordEndTime -
     * recordStartTime) / 1000, truncated to whole seconds.
     */
    private long recordStartTime;

    private long recordEndTime;

    /**
     * Built as the start time in milliseconds plus ".amr", e.g. 12345 gives "12345.amr". The same
     * name is handed to SoundMeter, deleted under FileCache's path on cancel, and resolved through
     * FileUtils.getFile("chat", …) when the voice message is built.
     */
    private String recordFileName;

    SoundMeter soundMeter;

    private LoadMoreListView listView;

    private Context appContext;

    /**
     * Maximum rows per history page; the offset of each page is the number of rows already in
     * messageList.
     */
    private static int PAGE_SIZE = 20;

    /**
     * The contact id as a string, passed as the target to SendMessageJob.createChatMessage for
     * every outgoing message.
     */
    private String chatUserId;

    private String chatKey;

    private Contact contact;

    private ChatMessage pendingMessage;

    SingleChatListAdapter messageAdapter;

    /**
     * Backing list shared with messageAdapter, kept oldest first. loadHistory prepends older
     * pages, the receiver and ChatMessageEvent handler append or replace rows, and its size
     * doubles as the offset of the next database query.
     */
    private List<ChatListItem> messageList;

    /**
     * Message type passed to createChatMessage and PictureUtils, used to derive the notification
     * id, and published as the chat status message while this screen is resumed.
     */
    public final static String CHAT_TYPE = "chat";

    private File captureFile;// 设置拍照后图像保存的路径

    private Uri captureUri;// 设置图像文件保存的路径对应的URI

    private SwipeRefreshLayout swipeRefresh;

    private AudioManager audioManager;

    private SensorManager sensorManager;

    private Sensor proximitySensor;

    /**
     * Optional callback told whenever the proximity sensor switches the audio mode; may stay null,
     * and every call site checks for that.
     */
    private OnSensorChangedListener sensorListener;

    private TextView errorText;

    public String subtitle;

    /**
     * Set from the contact before initViews runs, because initTopBar reads it for the title.
     */
    public String chatTitle;

    EditText inputEditText;

    private TextView voiceButton;

    Button sendBtn;

    private Button soundBtn;

    private Button faceBtn;

    private Button keyboardFaceBtn;

    /**
     * Created during construction, so it posts to the main thread's looper; it carries the delayed
     * record hints and the repeating volume poll.
     */
    Handler handler = new Handler();

    /**
     * Set while the "too short" hint is showing so that a still-pending 300 ms runnable does not
     * swap in the recording hint; cleared by the 500 ms runnable that hides the popup.
     */
    boolean cancelRecord = false;

    /**
     * onTouchEvent starts a recording only in state 1 and stops one only in state 2, so a second
     * ACTION_DOWN during a recording is ignored.
     */
    private int recordState = 1; // 1：准备录音  2:正在录音

    /**
     * Null means not registered. onCreate and onNewIntent register only when it is null, and
     * onDestroy nulls it after unregistering, so the receiver is registered at most once.
     */
    private NewMessageBroadcastReceiver newMessageReceiver = null;

    private PowerManager powerManager = null;

    private PowerManager.WakeLock wakeLock = null;

    // 根据输入框是否有内容，切换发送按钮和更多按钮
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the field rather than the Editable argument; the fold button is hidden in both
            // branches, so any edit closes the folded state and leaves either send or more
            // showing.
            if (inputEditText.getText().length() > 0) {
                moreBtn.setVisibility(View.GONE);
                foldBtn.setVisibility(View.GONE);
                sendBtn.setVisibility(View.VISIBLE);
            } else {
                moreBtn.setVisibility(View.VISIBLE);
                foldBtn.setVisibility(View.GONE);
                sendBtn.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Passes the contact as a serializable extra. onCreate dereferences that contact with no null
     * check, so callers need to supply a non-null one for the screen to open.
     */
    public static void start(Activity activity, Contact contact) {
        Intent intent = new Intent();
        if (contact != null) {
            intent.putExtra("contact", contact);
        }
        intent.setClass(activity, ChatActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_chat);
        appContext = this;
        {
            // 获取传递数据
            Intent intent = getIntent();
            // Each extra is taken only when present and non-null, so a missing extra leaves the
            // field at its previous value, which is null in a fresh activity.
            if (intent.hasExtra("contact") && intent.getSerializableExtra("contact") != null) {
                contact = (Contact) intent.getSerializableExtra("contact");
            }
            if (intent.hasExtra("chat_message") && intent.getSerializableExtra("chat_message") != null) {
                pendingMessage = (ChatMessage) intent.getSerializableExtra("chat_message");
            }
            // Title and chat id both come from the contact and must be set before initViews,
            // because initTopBar puts chatTitle into the top bar.
            chatTitle = contact.getScreenName();
            chatUserId = String.valueOf(contact.getId());
        }
        // Puts a fresh emoji grid fragment into the emojicons container; its click and backspace
        // callbacks come back to this activity through the two Emojicon listener interfaces.
        initEmojiFragment(false);
        initViews();
        //注册广播接收者
        if (newMessageReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("new_chat_message_received");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            newMessageReceiver = new NewMessageBroadcastReceiver();
            registerReceiver(newMessageReceiver, intentFilter, Constant.BROADCAST.chatMessagePermission, null);
        }
        // Must follow initViews, which finds listView, and precede loadHistory, which reads
        // messageList and notifies the adapter.
        initAdapter();
        soundMeter = new SoundMeter();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The proximity sensor listener is only registered in onResume and unregistered in
        // onPause, so it runs just while the screen is in front.
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // First page: messageList is still empty, so the query starts at offset 0 and returns the
        // newest PAGE_SIZE rows.
        loadHistory();
        // 注册为订阅者
        EventBus.getDefault().register(this);
        // One fixed capture file is reused for every photo; openCamera deletes it before each shot
        // and onActivityResult checks that it exists afterwards.
        captureFile = FileUtils.getFile("chat", "tempCapture.jpg");
        captureUri = Uri.fromFile(captureFile);
        {
            // 如果发送对象不属于当前的班级，则改变当前班级
            if (contact.getClassId() > 0) {
                // Switches the shared current class only when the contact has a positive class id
                // that differs from the current one and the class list is non-empty. The first
                // class with a matching id wins, and no match leaves the current class unchanged.
                if (contact.getClassId() != Common.getInstance().getCurrentClassId() && Common.getInstance().getSchoolClasses() != null && Common.getInstance().getSchoolClasses().size() > 0) {
                    for (SchoolClass item : Common.getInstance().getSchoolClasses()) {
                        if (item.getId() == contact.getClassId()) {
                            Common.getInstance().setCurrentClass(item);
                            break;
                        }
                    }
                }
            }
        }
    }

    private void initViews() {
        initTopBar();
        errorText = (TextView) findViewById(R.id.tv_server_error);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // The theme attribute resolves to a color resource id that colours the refresh spinner;
        // pulling is then disabled, because older pages load when the first row becomes visible,
        // not on a swipe.
        final int textHighlightedColorResId = ThemeUtils.resolveThemeAttr(this, R.attr.highlightedTextColor).resourceId;
        swipeRefresh.setColorSchemeResources(textHighlightedColorResId);
        swipeRefresh.setEnabled(false);

        voiceButton = (TextView) findViewById(R.id.btn_rcd);
        inputEditText = (EditText) findViewById(R.id.msg_input);
        sendBtn = (Button) findViewById(R.id.msg_send);
        soundBtn = (Button) findViewById(R.id.sound_btn);
        moreBtn = (Button) findViewById(R.id.more_btn);
        foldBtn = (Button) findViewById(R.id.fold_btn);
        faceBtn = (Button) findViewById(R.id.face_btn);
        keyboardFaceBtn = (Button) findViewById(R.id.keyboard_face);
        keyboardSoundBtn = (Button) findViewById(R.id.keyboard_sound);

        recordImage = (ImageView) findViewById(R.id.img1);
        cancelAnimImage = (ImageView) findViewById(R.id.sc_img1);
        deleteArea = (LinearLayout) findViewById(R.id.del_re);
        voiceRecordingHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
        voiceLoadingHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
        voiceTooShortHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
        recordPopup = (View) findViewById(R.id.rcChat_popup);
        volumeImage = (ImageView) findViewById(R.id.volume);

        moreLayout = (LinearLayout) findViewById(R.id.more_layout);
        faceLayout = findViewById(R.id.ll_facechoose);
        photoLayout = (LinearLayout) findViewById(R.id.photo);
        cameraLayout = (LinearLayout) findViewById(R.id.camera);

        sendBtn.setOnClickListener(this);
        soundBtn.setOnClickListener(this);
        moreBtn.setOnClickListener(this);
        foldBtn.setOnClickListener(this);
        faceBtn.setOnClickListener(this);
        keyboardFaceBtn.setOnClickListener(this);
        keyboardSoundBtn.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        // Quick-reply phrases are a teacher's.
        if (Common.getInstance().getCurrentUser().getType() == 1) {
            findViewById(R.id.phrase).setVisibility(View.VISIBLE);
            findViewById(R.id.phrase).setOnClickListener(this);
        }

        inputEditText.addTextChangedListener(textWatcher);
        // Touching the input asks for the soft keyboard, closes the emoji panel through
        // toggleFaceKeyboard if it is open, and hides the more panel. Returning false lets the
        // EditText still handle the touch for focus and cursor placement.
        inputEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputEditText, InputMethodManager.RESULT_SHOWN);
                if (faceLayout.getVisibility() == View.VISIBLE) {
                    toggleFaceKeyboard();
                }
                moreLayout.setVisibility(View.GONE);
                return false;
            }
        });
        // Returns false so the voice button consumes nothing; the hold-to-record gesture is
        // tracked in the activity's onTouchEvent, using the button's window position.
        voiceButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        listView = (LoadMoreListView) findViewById(R.id.lmlv_chat);
        // The activity's own onTouch runs on every list touch and collapses the panels and the
        // keyboard.
        listView.setOnTouchListener(this);
        // Scrolling up to the first row loads the next older page, which loadHistory inserts in
        // front of the current rows.
        listView.setOnFirstItemVisibleListener(new LoadMoreListView.OnFirstItemVisibleListener() {
            @Override
            public void onFirstItemVisible() {
                LogUtil.e(TAG, "onFirstItemVisible");
                loadHistory();
            }
        });
        // A contact whose id is 1 gets no input bar at all, so nothing can be typed or recorded to
        // it from this screen; every other contact gets the bar.
        if (contact.getId() == 1) {
            findViewById(R.id.rl_bottom).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rl_bottom).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads chatTitle, so the contact fields must already be filled in when initViews calls this
     * method.
     */
    private void initTopBar() {
        TextView titleMiddle = (TextView) findViewById(R.id.tv_top_bar_title);
        titleMiddle.setText(chatTitle);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        ImageView titleRight = (ImageView) findViewById(R.id.iv_top_bar_info);
        titleRight.setImageResource(ThemeUtils.resolveThemeAttr(this, R.attr.topBarUserInfoImageView).resourceId);
        titleRight.setOnClickListener(this);
    }


    /**
     * 初始化
     */
    private void initAdapter() {
        // Allocates a new empty list on each call, so onNewIntent drops the previous contact's
        // rows before loadHistory refills the list from offset 0.
        messageList = new ArrayList<ChatListItem>();
        messageAdapter = new SingleChatListAdapter(this, messageList, contact);
        messageAdapter.setOnResendViewClickListener(this);
        listView.setAdapter(messageAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_top_bar_back:
                ViewUtils.beforeFinish(this);
                finish();
                break;
            case R.id.iv_top_bar_info:
                {
                    LogUtil.e(TAG, "R.id.iv_top_bar_info");
                    Intent intent = new Intent(this, ChatPersonDetailInfoActivity.class);
                    intent.putExtra("contact", contact);
                    startActivity(intent);
                }
                break;
            case R.id.sound_btn: //显示语音图标按钮
                // When the text field is showing, hides the keyboard and emoji panel and swaps the
                // field for the hold-to-speak button. Otherwise it only swaps back to text,
                // leaving the sound and keyboard-sound buttons unchanged.
                if (inputEditText.getVisibility() == View.VISIBLE) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            inputEditText.getWindowToken(), 0);
                    faceLayout.setVisibility(View.GONE);
                    voiceButton.setVisibility(View.VISIBLE);
                    inputEditText.setVisibility(View.GONE);
                    soundBtn.setVisibility(View.GONE);
                    keyboardSoundBtn.setVisibility(View.VISIBLE);
                } else {
                    voiceButton.setVisibility(View.GONE);
                    inputEditText.setVisibility(View.VISIBLE);
                }
                break;

            // Returns to text entry and focuses the field. toggleSoftInput shows the keyboard when
            // it is hidden, and the sound button is restored in place of the keyboard-sound
            // button.
            case R.id.keyboard_sound: // 显示文字输入按钮
                voiceButton.setVisibility(View.GONE);
                inputEditText.setVisibility(View.VISIBLE);
                inputEditText.setFocusable(true);
                inputEditText.setSelected(true);
                inputEditText.requestFocus();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
                soundBtn.setVisibility(View.VISIBLE);
                keyboardSoundBtn.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);
                break;
            // Hides the keyboard, opens the more panel and replaces the more button with fold. It
            // also resets the face and voice toggles to their text-mode state so only one panel is
            // ever open.
            case R.id.more_btn: // 显示增加按钮布局
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        inputEditText.getWindowToken(), 0);
                moreBtn.setVisibility(View.GONE);
                foldBtn.setVisibility(View.VISIBLE);
                faceBtn.setVisibility(View.VISIBLE);
                keyboardFaceBtn.setVisibility(View.GONE);
                moreLayout.setVisibility(View.VISIBLE);
                faceLayout.setVisibility(View.GONE);
                keyboardSoundBtn.setVisibility(View.GONE);
                soundBtn.setVisibility(View.VISIBLE);
                voiceButton.setVisibility(View.GONE);
                inputEditText.setVisibility(View.VISIBLE);
                break;
            case R.id.fold_btn: // 显示折叠按钮
                // Uses the same rule as textWatcher: text present shows send, empty shows more.
                // Folding also closes the panel and refocuses the field.
                if (inputEditText.getText().length() > 0) {
                    sendBtn.setVisibility(View.VISIBLE);
                    moreBtn.setVisibility(View.GONE);
                } else {
                    sendBtn.setVisibility(View.GONE);
                    moreBtn.setVisibility(View.VISIBLE);
                }
                foldBtn.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);
                inputEditText.requestFocus();
                break;
            case R.id.msg_send: // 点击发送按钮(发文字和表情)
                // The field is cleared before sending, which fires textWatcher and brings back the
                // more button. Backslashes are doubled first, e.g. a\b becomes a\\b.
                if (inputEditText.getText().toString() != null) {
                    String s = inputEditText.getText().toString();
                    inputEditText.setText("");
                    sendTextMessage(s.replace("\\", "\\\\"));
                }
                break;
            case R.id.face_btn: // 点击笑脸按钮，显示表情选择框
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        inputEditText.getWindowToken(), 0);
                moreLayout.setVisibility(View.GONE);
                // The emoji panel appears 100 ms after the keyboard hide request and the more
                // panel closes at once, while the rest of the bar switches to text mode
                // immediately.
                moreLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        faceLayout.setVisibility(View.VISIBLE);
                    }
                }, 100);
                voiceButton.setVisibility(View.GONE);
                inputEditText.setVisibility(View.VISIBLE);
                inputEditText.setFocusable(true);
                inputEditText.setSelected(true);
                inputEditText.requestFocus();
                // Same send-or-more rule as textWatcher, chosen from the current text length.
                if (inputEditText.getText().length() > 0) {
                    sendBtn.setVisibility(View.VISIBLE);
                    moreBtn.setVisibility(View.GONE);
                    foldBtn.setVisibility(View.GONE);
                } else {
                    sendBtn.setVisibility(View.GONE);
                    moreBtn.setVisibility(View.VISIBLE);
                    foldBtn.setVisibility(View.GONE);
                }
                faceBtn.setVisibility(View.GONE);
                keyboardFaceBtn.setVisibility(View.VISIBLE);
                keyboardSoundBtn.setVisibility(View.GONE);
                soundBtn.setVisibility(View.VISIBLE);
                faceBtn.setVisibility(View.GONE);
                keyboardFaceBtn.setVisibility(View.VISIBLE);
                break;

            case R.id.keyboard_face: // 点击笑脸盘旁边的小键盘按钮
                toggleFaceKeyboard();
                break;

            // Resets the bar to its collapsed state with more visible before leaving for the
            // picker; the chosen pictures come back in onActivityResult.
            case R.id.photo: // 相册按钮
                sendBtn.setVisibility(View.GONE);
                foldBtn.setVisibility(View.GONE);
                moreBtn.setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.GONE);
                openAlbum();
                break;

            // Same reset as the album case; the photo itself is read from captureFile in
            // onActivityResult.
            case R.id.camera: // 拍照按钮
                sendBtn.setVisibility(View.GONE);
                foldBtn.setVisibility(View.GONE);
                moreBtn.setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.GONE);
                openCamera();
                break;

            // Only reachable for type-1 users, since initViews attaches this listener only for
            // them.
            case R.id.phrase:
                moreLayout.setVisibility(View.GONE);
                openTeacherPhrase();
                break;
            default:
                break;
        }
    }

    /**
     * The later visibility calls take effect, so the result is panel hidden, face button shown and
     * keyboard-face button hidden. toggleSoftInput then shows the keyboard if it was hidden, or
     * hides it if it was shown.
     */
    public void toggleFaceKeyboard() {
        faceBtn.setVisibility(View.GONE);
        keyboardFaceBtn.setVisibility(View.VISIBLE);
        faceLayout.setVisibility(View.GONE); // 隐藏表情选择框
        keyboardFaceBtn.setVisibility(View.GONE);
        faceBtn.setVisibility(View.VISIBLE);

        // 切换软键盘
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.e(TAG, "onActivityResult: " + "requestCode: " + requestCode + ", resultCode: " + resultCode + ", data != null: " + (data != null));
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results send nothing, but the trailing lines still hide the fold button and the
        // more panel.
        if (resultCode == RESULT_OK) { // 此处的RESULT_OK是系统自定义得一个常量
            // Request code set by openCamera. The picture is read from captureUri rather than from
            // data, because the camera was told to write to that URI through EXTRA_OUTPUT.
            if (requestCode == 22239) {//摄像机
                if (captureFile.exists()) {
                    PictureInfo pictureInfo = PictureUtils.getPictureInfo(CHAT_TYPE, captureUri);
                    if (pictureInfo == null) {
                        Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get, Toast.LENGTH_SHORT).show();
                    } else {
                        sendImageMessage(pictureInfo);
                    }
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get, Toast.LENGTH_SHORT).show();
                }
                moreBtn.setVisibility(View.VISIBLE);
                sendBtn.setVisibility(View.GONE);

            } else if (data != null) {
                // Request code set by openAlbum. Each returned URI becomes its own image message,
                // in list order, and a URI that yields no PictureInfo shows a toast without
                // stopping the rest.
                if (requestCode == 22238) { // 发送照片
                    ArrayList<Uri> uris = data.getParcelableArrayListExtra("uris");
                    for (Uri uri : uris) {
                        LogUtil.e(TAG, "uri: " + uri);
                    }
                    for (Uri uri : uris) {
                        PictureInfo pictureInfo = PictureUtils.getPictureInfo(CHAT_TYPE, uri);
                        if (pictureInfo == null) {
                            Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get, Toast.LENGTH_SHORT).show();
                        } else {
                            sendImageMessage(pictureInfo);
                        }
                    }
                    moreBtn.setVisibility(View.VISIBLE);
                    sendBtn.setVisibility(View.GONE);
                } else if (requestCode == 10002) { // 老师发消息用语
                    if (data.hasExtra("teacher_phrase_insert") && !TextUtils.isEmpty(data.getStringExtra("teacher_phrase_insert"))) {
                        inputEditText.setText(inputEditText.getText() + data.getStringExtra("teacher_phrase_insert"));
                        inputEditText.setSelection(inputEditText.getText().length());
                        moreBtn.setVisibility(View.GONE);
                        sendBtn.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // Runs for every result, cancelled ones included, so returning from any launched screen
        // leaves the more panel closed.
        foldBtn.setVisibility(View.GONE);
        moreLayout.setVisibility(View.GONE);
    }

    /**
     * 发送老师发消息用语界面
     */
    private void openTeacherPhrase() {
        // Starts the phrase screen in NORMAL mode; its answer comes back through onActivityResult
        // under request code 10002.
        Intent intent = new Intent();
        intent.setClass(this, TeacherPhraseActivity.class);
        intent.putExtra("teacher_phrase_mode", TeacherPhraseActivity.Mode.NORMAL.toString());
        startActivityForResult(intent, 10002);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Window positions of the voice button and the delete area are read on every event and
        // compared with the event's coordinates to decide start, cancel and highlight.
        int[] location = new int[2];
        voiceButton.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
        int btn_rc_Y = location[1];
        int btn_rc_X = location[0];
        int[] del_location = new int[2];
        int width = voiceButton.getWidth();
        int height = voiceButton.getHeight();
        deleteArea.getLocationInWindow(del_location);
        int del_Y = del_location[1];
        int del_x = del_location[0];

        // A recording starts only from the idle state. The device's external storage directory
        // must exist, and the press must fall strictly inside the voice button's bounds; otherwise
        // nothing starts.
        if (event.getAction() == MotionEvent.ACTION_DOWN && recordState == 1) {
            if (!Environment.getExternalStorageDirectory().exists()) {
                Toast.makeText(this, R.string.hint_no_card_no_voice, Toast.LENGTH_LONG).show();
                return false;
            }
            if ((event.getY() > btn_rc_Y) && (event.getX() > btn_rc_X) && (event.getX() < (btn_rc_X + width))
                    && (event.getY() < btn_rc_Y + height)) {

                LogUtil.e(TAG, "开始录音");
                voiceButton.setBackgroundResource(
                        ThemeUtils.resolveThemeAttr(appContext, R.attr.holdToSpeakTextViewBackgroundPressed).resourceId);
                recordPopup.setVisibility(View.VISIBLE);
                voiceLoadingHint.setVisibility(View.VISIBLE);
                voiceRecordingHint.setVisibility(View.GONE);
                voiceTooShortHint.setVisibility(View.GONE);
                // 延迟显示视图(语音录制界面)
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (!cancelRecord) {
                            voiceLoadingHint.setVisibility(View.GONE);
                            voiceRecordingHint.setVisibility(View.VISIBLE);
                        }
                    }
                }, 300);

                recordImage.setVisibility(View.VISIBLE);
                deleteArea.setVisibility(View.GONE);
                recordStartTime = System.currentTimeMillis();
                recordFileName = recordStartTime + ".amr";

                startRecording(recordFileName);

                // Moving to state 2 lets the matching UP or CANCEL stop this recording and makes
                // further DOWN events be ignored.
                recordState = 2;
            }
        } else if ((event.getAction() == MotionEvent.ACTION_UP) && recordState == 2) {
            voiceButton.setBackgroundResource(
                    ThemeUtils.resolveThemeAttr(appContext, R.attr.holdToSpeakTextViewBackgroundNormal).resourceId);

            // Releasing inside the delete area cancels: the popup closes, recording stops and the
            // clip file is deleted, with nothing sent.
            if (event.getY() >= del_Y && event.getY() <= (del_Y + deleteArea.getHeight()) && event.getX() >= del_x
                    && event.getX() <= (del_x + deleteArea.getWidth())) {

                LogUtil.e(TAG, "录音取消");
                recordPopup.setVisibility(View.GONE);
                recordImage.setVisibility(View.VISIBLE);
                deleteArea.setVisibility(View.GONE);

                stopRecording();
                recordState = 1;
                File file = new File(FileCache.getCachePath() + recordFileName);
                if (file.exists()) {
                    file.delete();
                }

            } else {
                LogUtil.e(TAG, "录音完成");
                voiceRecordingHint.setVisibility(View.GONE);
                stopRecording();
                recordEndTime = System.currentTimeMillis();
                recordState = 1;
                // Truncating division, e.g. 2400 ms gives 2 and 999 ms gives 0, which is treated
                // as too short.
                int recordTime = (int) ((recordEndTime - recordStartTime) / 1000);
                if (recordTime < 1) {
                    // 时间太短
                    cancelRecord = true;
                    voiceLoadingHint.setVisibility(View.GONE);
                    voiceRecordingHint.setVisibility(View.GONE);
                    voiceTooShortHint.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            voiceTooShortHint.setVisibility(View.GONE);
                            recordPopup.setVisibility(View.GONE);
                            cancelRecord = false;
                        }
                    }, 500);
                    return false;
                }
                recordPopup.setVisibility(View.GONE);
                // The clip length goes out in whole seconds as voice_length.
                sendVoiceMessage(recordTime);
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL && recordState == 2) {
            voiceButton.setBackgroundResource(
                    ThemeUtils.resolveThemeAttr(appContext, R.attr.holdToSpeakTextViewBackgroundNormal).resourceId);
            recordPopup.setVisibility(View.GONE);
            stopRecording();
            recordState = 1;
        }

        // Runs for every event whatever the record state. Above the voice button's top edge the
        // delete area replaces the microphone image and is highlighted and animated while the
        // finger is over it; back at or below the edge the microphone image returns.
        if (event.getY() < btn_rc_Y) { // 手势按下的位置不在语音录制按钮的范围内
            // 删除动画
            Animation mLitteAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc);
            Animation mBigAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc2);
            recordImage.setVisibility(View.GONE);
            deleteArea.setVisibility(View.VISIBLE);
            deleteArea.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
            if (event.getY() >= del_Y && event.getY() <= del_Y + deleteArea.getHeight() && event.getX() >= del_x
                    && event.getX() <= del_x + deleteArea.getWidth()) {
                deleteArea.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
                cancelAnimImage.startAnimation(mLitteAnimation);
                cancelAnimImage.startAnimation(mBigAnimation);
            }
        } else {
            recordImage.setVisibility(View.VISIBLE);
            deleteArea.setVisibility(View.GONE);
            deleteArea.setBackgroundResource(0);
        }

        // Always returns false, in every branch.
        return false;
    }

    private void startRecording(String fileName) {
        // Starts the meter, then schedules the first amplitude poll; volumeRunnable keeps
        // reposting itself every VOLUME_POLL_INTERVAL ms until stopRecording removes it.
        soundMeter.startRecording(fileName);
        handler.postDelayed(volumeRunnable, VOLUME_POLL_INTERVAL);
    }

    private void stopRecording() {
        // Callbacks are removed before the meter stops, so no poll reads a stopped meter, and the
        // icon drops back to its lowest level.
        handler.removeCallbacks(volumeRunnable);
        soundMeter.stopRecording();
        volumeImage.setImageResource(R.drawable.amp1);
    }

    /**
     * Reads the raw amplitude, updates the icon, then reposts itself, forming a 300 ms loop for as
     * long as a recording runs.
     */
    Runnable volumeRunnable = new Runnable() {
        public void run() {
            double amp = soundMeter.getRawAmplitude();
            updateVolumeIcon(amp);
            handler.postDelayed(volumeRunnable, VOLUME_POLL_INTERVAL);
        }
    };

    /**
     * 根据音量的大小，更新图标
     */
    private void updateVolumeIcon(double amp) {
        // The amplitude is truncated to an int and pairs of values share an icon: 0–1 gives amp1,
        // up to 10–11 giving amp6. Any other value, including 12 and above or a negative number,
        // falls to amp7; e.g. 5.9 becomes 5 and gives amp3.
        int amp2 = (int) amp;
        switch (amp2) {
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
     * 加载聊天记录
     */
    final void loadHistory() {
        LogUtil.e(TAG, "getData: " + messageList.size());
        List<ChatMessage> list = null;
        Dao<ChatMessage, Integer> dao = DatabaseHelper.getInstance().getDao(ChatMessage.class);
        try {
            // Newest rows first by _id, skipping as many rows as are already shown, at most
            // PAGE_SIZE. For example, with 20 rows shown the query returns rows 21 to 40 counted
            // from the newest, restricted to this app's client id, the current user and this
            // contact.
            QueryBuilder<ChatMessage, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("_id", false);
            queryBuilder.offset((long) messageList.size());
            queryBuilder.limit((long) PAGE_SIZE);
            Where<ChatMessage, Integer> where = queryBuilder.where();
            where.eq("body_app_id", AppConfig.getInstance().getClientId())
                    .and()
                    .eq("current_user_id", Common.getInstance().getCurrentUserId())
                    .and()
                    .eq("unique_id", contact.getId());
            list = where.query();
            if (list != null && list.size() > 0) {
                // 数据库中按时间降序查询的，因此需要反转列表
                Collections.reverse(list);
                List<ChatListItem> itemList = new ArrayList<ChatListItem>();
                for (int i=0; i<list.size(); i++) {
                    ChatMessage chatMessage = list.get(i);
                    ChatListItem item = new ChatListItem(chatMessage);
                    // Flags a row to start a new time group: the first row of every page, and any
                    // row more than 120000 ms after its predecessor. Rows 120001 ms apart are
                    // flagged, while rows exactly 120000 ms apart are not.
                    if (i == 0) {
                        item.setSelected(true);
                    } else {
                        ChatMessage preChatMessage = list.get(i - 1);
                        if (chatMessage.getRealTime().getTime() - preChatMessage.getRealTime().getTime() > 120000L) {
                            item.setSelected(true);
                        }
                    }
                    itemList.add(item);
                }
                // The page goes in front so the list stays oldest first. Selecting list.size() -
                // 1, e.g. position 19 for a full page of 20, keeps the view at the last row of the
                // new page, just above the rows seen before.
                messageList.addAll(0, itemList);
                messageAdapter.notifyDataSetChanged();
                listView.setSelection(list.size() - 1);
                // After any non-empty page, every incoming row of this contact with
                // delivery_status 0 is set to 1 in one update, not just the rows of this page.
                UpdateBuilder<ChatMessage, Integer> updateBuilder = dao.updateBuilder();
                Where<ChatMessage, Integer> where1 = updateBuilder.where();
                where1.eq("body_app_id", AppConfig.getInstance().getClientId())
                        .and()
                        .eq("current_user_id", Common.getInstance().getCurrentUserId())
                        .and()
                        .eq("unique_id", contact.getId())
                        .and()
                        .eq("delivery_status", 0)
                        .and()
                        .eq("from_me", false);
                updateBuilder.updateColumnValue("delivery_status", 1);
                updateBuilder.update();
                // 取消此联系人的通知栏通知
                NormalUtil.updateWechatMessageBadge(NotificationUtil.getNotifyId(CHAT_TYPE, contact.getId()));
            }
        } catch (SQLException e) {
            LogUtil.e(TAG, "loadHistory failed: " + e.getMessage());
        }
    }

    /**
     * 发送文字消息
     */
    private void sendTextMessage(String text) {
        // Payload fields shared by all three send methods: app id, the contact's class id,
        // nickname, small avatar and the optional user uuid. Type is the string "0" for text, and
        // the text goes in as content.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_id", AppConfig.getInstance().getClientId());
            jsonObject.put("class_id", contact.getClassId());
            jsonObject.put("nickname", getNickname());
            jsonObject.put("profile", Common.getInstance().getCurrentUser().getAvatar().getSmall());
            jsonObject.put("type", String.valueOf(0));
            jsonObject.put("content", text);
            if (!TextUtils.isEmpty(Common.getInstance().getCurrentUser().getUuid())) {
                jsonObject.put("uuid", Common.getInstance().getCurrentUser().getUuid());
            }
        } catch (JSONException e) {
        }
        enqueueMessage(jsonObject);
    }

    /**
     * 发送图片消息
     */
    private void sendImageMessage(PictureInfo pictureInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_id", AppConfig.getInstance().getClientId());
            jsonObject.put("class_id", contact.getClassId());
            jsonObject.put("nickname", getNickname());
            jsonObject.put("profile", Common.getInstance().getCurrentUser().getAvatar().getSmall());
            jsonObject.put("type", String.valueOf(1));
            // The content is the local picture's file URI as a string, sent along with the
            // picture's width and height from PictureInfo.
            jsonObject.put("content", Uri.fromFile(pictureInfo.getFile()).toString());
            jsonObject.put("image_width", pictureInfo.getWidth());
            jsonObject.put("image_height", pictureInfo.getHeight());
            if (!TextUtils.isEmpty(Common.getInstance().getCurrentUser().getUuid())) {
                jsonObject.put("uuid", Common.getInstance().getCurrentUser().getUuid());
            }
        } catch (JSONException e) {
        }
        enqueueMessage(jsonObject);
    }

    /**
     * 发送语音消息
     */
    private void sendVoiceMessage(int voiceTime) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_id", AppConfig.getInstance().getClientId());
            jsonObject.put("class_id", contact.getClassId());
            jsonObject.put("nickname", getNickname());
            jsonObject.put("profile", Common.getInstance().getCurrentUser().getAvatar().getSmall());
            jsonObject.put("type", String.valueOf(2));
            // Reads recordFileName, so it must run before another recording replaces that field;
            // onTouchEvent calls it right after stopping.
            jsonObject.put("content", Uri.fromFile(FileUtils.getFile("chat", recordFileName)).toString());
            jsonObject.put("voice_length", voiceTime);
            if (!TextUtils.isEmpty(Common.getInstance().getCurrentUser().getUuid())) {
                jsonObject.put("uuid", Common.getInstance().getCurrentUser().getUuid());
            }
        } catch (JSONException e) {
        }
        enqueueMessage(jsonObject);
    }

    /**
     * 显示大图片
     */
    public static void startImagePreview(Activity activity, String url) {
        Intent intent = new Intent();
        intent.putExtra("path", url);
        intent.setClass(activity, ShowWebImageActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back first closes whatever is open (fold state, more panel or emoji panel), hides
            // the keyboard and consumes the key. Only when all three are GONE does back reach the
            // default handling.
            if (foldBtn.getVisibility() != View.GONE || moreLayout.getVisibility() != View.GONE
                    || faceLayout.getVisibility() != View.GONE) {
                if (moreBtn != null) {
                    moreBtn.setVisibility(View.VISIBLE);
                }
                if (foldBtn != null) {
                    foldBtn.setVisibility(View.GONE);
                }
                if (moreLayout != null) {
                    moreLayout.setVisibility(View.GONE);
                }
                if (faceLayout != null) {
                    faceLayout.setVisibility(View.GONE);
                }
                SoftKeyboard.hideKeyboard(inputEditText);// 隐藏虚拟软键盘
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // List touch: the bar's send or more button is reset by the text rule, both panels close
        // and the keyboard hides. Returning false lets the list still scroll.
        if (inputEditText.getText().toString().length() > 0) { // 输入文字后的状态
            moreBtn.setVisibility(View.GONE);
            foldBtn.setVisibility(View.GONE);
            sendBtn.setVisibility(View.VISIBLE);
        } else {
            moreBtn.setVisibility(View.VISIBLE);
            foldBtn.setVisibility(View.GONE);
            sendBtn.setVisibility(View.GONE);
        }
        if (moreLayout != null) {
            moreLayout.setVisibility(View.GONE);
        }

        if (faceLayout != null) {
            faceLayout.setVisibility(View.GONE);
        }
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                inputEditText.getWindowToken(), 0);
        return false;
    }

    @Override
    protected void onDestroy() {
        // Stops any voice playback in the adapter and, if a recording is running, stops it so the
        // volume loop stops posting.
        messageAdapter.stopMusic();
        if (recordState == 2) {
            stopRecording();
            recordState = 1;
        }
        // 注销广播接收者
        if (newMessageReceiver != null) {
            // Unregisters once and nulls the field; an IllegalArgumentException from
            // unregisterReceiver is caught and ignored.
            try {
                unregisterReceiver(newMessageReceiver);
                newMessageReceiver = null;
            } catch (IllegalArgumentException e) {
                if (e.getMessage().contains("Receiver not registered")) {
                    // Ignore this exception. This is exactly what is desired
                }
            }
        }
        // 反注册
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Clears the shared chat status so other code no longer sees this chat as open while it is
        // paused.
        Common.getInstance().getChatStatus().setConnected(false);
        Common.getInstance().getChatStatus().setStatusMessage(null);
        Common.getInstance().getChatStatus().setStatusDetail(null);
        sensorManager.unregisterListener(this);
        // If the proximity sensor left the audio in earpiece mode, normal mode is restored before
        // the screen goes to the background.
        if (audioManager.getMode() == AudioManager.MODE_IN_CALL) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Publishes that the "chat" screen for this contact id is in front; onPause clears the
        // same three fields.
        Common.getInstance().getChatStatus().setStatusMessage(CHAT_TYPE);
        Common.getInstance().getChatStatus().setStatusDetail(String.valueOf(contact.getId()));
        Common.getInstance().getChatStatus().setConnected(true);
        // FragmentOnline.loginOnlineTalk2 runs only when NormalUtil reports a logged-in user.
        if (NormalUtil.isLoggedIn()) {
            FragmentOnline.loginOnlineTalk2();
        }
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        // Passes Common's retry count as the status argument, so the hint reflects the state at
        // resume time before any ChatConnectionEvent arrives.
        updateConnectionHint(Common.getInstance().getRetryCount(), errorText);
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
     * Replaces whatever emoji fragment is already in the container, so calling it again from
     * onNewIntent does not stack fragments.
     */
    private void initEmojiFragment(boolean alternativeStyle) {
        getSupportFragmentManager().beginTransaction().replace(R.id.emojicons, EmojiconsFragment.newInstance(alternativeStyle)).commit();
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Inserts the emoji at the cursor of the input field, which fires textWatcher and shows
        // send.
        EmojiconsFragment.input(inputEditText, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View view) {
        EmojiconsFragment.backspace(inputEditText);
    }

    /**
     * 处理进行哪个activity之外的请求
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Repeats onCreate's setup for the contact in the new intent: views and adapter are
        // rebuilt with an empty list, a new SoundMeter is made and history reloads from offset 0.
        // The bus subscription, audio and sensor managers and the capture file from onCreate are
        // kept, and the receiver is not registered again because its field is still set.
        super.onNewIntent(intent);
        {
            // 获取传递数据
            if (intent.hasExtra("contact") && intent.getSerializableExtra("contact") != null) {
                contact = (Contact) intent.getSerializableExtra("contact");
            }
            if (intent.hasExtra("chat_message") && intent.getSerializableExtra("chat_message") != null) {
                pendingMessage = (ChatMessage) intent.getSerializableExtra("chat_message");
            }
            chatTitle = contact.getScreenName();
            chatUserId = String.valueOf(contact.getId());
        }
        initEmojiFragment(false);
        initViews();
        //注册广播接收者
        if (newMessageReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("new_chat_message_received");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            newMessageReceiver = new NewMessageBroadcastReceiver();
            registerReceiver(newMessageReceiver, intentFilter, Constant.BROADCAST.chatMessagePermission, null);
        }
        initAdapter();
        soundMeter = new SoundMeter();
        loadHistory();
        {
            // 如果发送对象不属于当前的班级，则改变当前班级
            if (contact.getClassId() > 0) {
                if (contact.getClassId() != Common.getInstance().getCurrentClassId() && Common.getInstance().getSchoolClasses() != null && Common.getInstance().getSchoolClasses().size() > 0) {
                    for (SchoolClass item : Common.getInstance().getSchoolClasses()) {
                        if (item.getId() == contact.getClassId()) {
                            Common.getInstance().setCurrentClass(item);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取用户群昵称
     */
    private String getNickname() {
        // With no current user the result is empty. Otherwise it is the user's screen name, and
        // for type 1 the teacher string is appended unless the name already contains it.
        String name = "";
        if (Common.getInstance().getCurrentUser() == null) {
            name = "";
        } else {
            name = Common.getInstance().getCurrentUser().getScreenName();
            if (Common.getInstance().getCurrentUser().getType() == 1 /*老师*/
                    && !name.contains(getResources().getString(R.string.teacher))) {
                name = name + getResources().getString(R.string.teacher);
            }
        }
        return name;
    }

    /**
     * Receives the new_chat_message_received broadcasts registered in onCreate and applies them to
     * messageList for the open contact only.
     */
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e(TAG, "NewMessageBroadcastReceiver.onReceive");
            // Acts only on the expected action and on a ChatMessage extra whose unique id equals
            // this contact's id as a string; anything else is dropped.
            if (intent.getAction().equals("new_chat_message_received")) {
                LogUtil.e(TAG, "NewMessageBroadcastReceiver.onReceive.Constant.action.equals(Constant.BROADCAST.NEW_CHAT_MESSAGE_RECEIVED)");
                // 获取消息
                if (intent.hasExtra("chat_message") && intent.getSerializableExtra("chat_message") != null) {
                    if (intent.getSerializableExtra("chat_message") instanceof ChatMessage) {
                        ChatMessage chatMessage = (ChatMessage) intent.getSerializableExtra("chat_message");
                        if (chatMessage.getUniqueId().equals(String.valueOf(contact.getId()))) {
                            LogUtil.e(TAG, "intent.getBooleanExtra(Constant.ARG.KEY.IS_UPDATE, false): " + intent.getBooleanExtra("IS_UPDATE", false));
                            boolean handled = false;
                            // With IS_UPDATE set, the list is scanned from the newest row for the
                            // same message id. A match is replaced by a new item that keeps the
                            // old row's time-group flag; with no match, the message is appended as
                            // new.
                            if (intent.hasExtra("IS_UPDATE") && intent.getBooleanExtra("IS_UPDATE", false)) {
                                for (int i = messageList.size() - 1; i >= 0; i--) {
                                    if (messageList.get(i).getMessage().getId().equals(chatMessage.getId())) {
                                        ChatListItem item = new ChatListItem(chatMessage);
                                        item.setMessage(chatMessage);
                                        item.setSelected(messageList.get(i).isSelected());
                                        messageList.set(i, item);
                                        handled = true;
                                        break;
                                    }
                                }
                            }
                            if (!handled) {
                                ChatListItem item = new ChatListItem(chatMessage);
                                // Appending uses the same grouping rule as loadHistory: the first
                                // row in an empty list, or a gap of more than 120000 ms after the
                                // last row, starts a group.
                                if (messageList.size() == 0) {
                                    item.setSelected(true);
                                } else {
                                    ChatMessage preChatMessage = messageList.get(messageList.size() - 1).getMessage();
                                    if (chatMessage.getRealTime().getTime() - preChatMessage.getRealTime().getTime() > 120000L) {
                                        item.setSelected(true);
                                    }
                                }
                                LogUtil.e(TAG, "mList.add(chatMessage);");
                                messageList.add(item);
                            }
                            messageAdapter.notifyDataSetChanged();
                            // 更新阅读状态
                            if (chatMessage.getDeliveryStatus() == 0 && !chatMessage.isFromMe()) {
                                chatMessage.setDeliveryStatus(1);
                                try {
                                    Dao<ChatMessage, Integer> dao = DatabaseHelper.getInstance().getDao(ChatMessage.class);
                                    dao.update(chatMessage);
                                } catch (SQLException e) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * eventbus收到消息
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(ChatMessageEvent event) {
        LogUtil.e(TAG, "onEventMainThread: type: " + event.getType());
        // Events for other contacts, or without a message, are only logged.
        if (event != null && event.getMessage() != null &&
                event.getMessage().getUniqueId().equals(String.valueOf(contact.getId()))) {
            ChatMessage message = event.getMessage();
            LogUtil.e(TAG, "onEventMainThread: id: " + message.getId());
            switch (event.getType()) {
                // ADD appends with the same grouping rule as the receiver and marks an incoming
                // unread message read in the database.
                case ADD:
                    ChatListItem item = new ChatListItem(message);
                    if (messageList.size() == 0) {
                        item.setSelected(true);
                    } else {
                        ChatMessage preChatMessage = messageList.get(messageList.size() - 1).getMessage();
                        if (message.getRealTime().getTime() - preChatMessage.getRealTime().getTime() > 120000L) {
                            item.setSelected(true);
                        }
                    }
                    messageList.add(item);
                    messageAdapter.notifyDataSetChanged();


                    // 更新阅读状态
                    if (!message.isFromMe() && message.getDeliveryStatus() == 0) {
                        message.setDeliveryStatus(1);
                        try {
                            Dao<ChatMessage, Integer> dao = DatabaseHelper.getInstance().getDao(ChatMessage.class);
                            dao.update(message);
                        } catch (SQLException e) {
                        }
                    }
                    break;
                case UPDATE:
                    // 查找替换
                    LogUtil.e(TAG, "onEventMainThread: case UPDATE: ");
                    // UPDATE swaps the message inside the matching existing item, keeping its
                    // group flag; with no matching id nothing changes.
                    for (int i = messageList.size() - 1; i >= 0; i--) {
                        if (messageList.get(i).getMessage().getId().equals(message.getId())) {
                            messageList.get(i).setMessage(message);
                            LogUtil.e(TAG, "mAdapter.notifyDataSetChanged()" + ": DeliveryStatus: " + message.getDeliveryStatus());
                            // The subscriber already runs on the main thread, so runOnUiThread
                            // performs the notify immediately instead of queuing it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    messageAdapter.notifyDataSetChanged();
                                }
                            });
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            LogUtil.e(TAG, "onEventMainThread: return: ");
        }
    }

    @Override
    public void onResendClick(int position, ChatListItem item) { // 重新发送
        final ChatMessage message = item.getMessage();
        // 弹出对话框确认用户是否需要重新发送
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
        dialog.setContentView(view);
        dialog.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // 20 dp converted to pixels pads all four sides of the dialog's decor view.
        int padding = BaseInfoUtil.dip2px(MyApplication.getInstance(), 20f);
        window.getDecorView().setPadding(padding, padding, padding, padding);
        // Starts from the window's current attributes and overrides only width and height, so the
        // dialog spans the width and wraps its content.
        lp.copyFrom(window.getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        TextView titleTextView = (TextView) view.findViewById(R.id.tv_title);
        titleTextView.setText(R.string.hint);
        titleTextView.setVisibility(View.GONE);
        View view_divider = view.findViewById(R.id.view_divider);
        titleTextView.setVisibility(View.GONE);
        TextView contentTextView = (TextView) view.findViewById(R.id.tv_content);
        contentTextView.setVisibility(View.VISIBLE);
        contentTextView.setText(R.string.ask_resend);
        TextView cancelTextView = (TextView) view.findViewById(R.id.tv_left);
        cancelTextView.setText(R.string.cancel);
        TextView confirmTextView = (TextView) view.findViewById(R.id.tv_right);
        confirmTextView.setText(R.string.chat_resend);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // 重新发送
                FragmentOnline.loginOnlineTalk2();
                // Mirrors enqueueMessage: a login attempt through FragmentOnline, then the job is
                // added in the background.
                MyApplication.getInstance().getJobManager().addJobInBackground(new SendMessageJob(message));
            }
        });
    }

    private void openAlbum() {
        Intent intent = new Intent(ChatActivity.this, XiangCeActivity.class);
        // Allows up to 9 pictures; the selection comes back under request code 22238 as the "uris"
        // list read in onActivityResult.
        intent.putExtra("canSelectCount", 9); // 可以选择的图片个数
        intent.putExtra("isSetResult", true); // 是否需要设置返回信息
        startActivityForResult(intent, 22238);
    }

    private void openCamera() {
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // Deleting the previous capture makes the existence check in onActivityResult reflect only
        // this shot.
        if (captureFile.exists()) {
            captureFile.delete();
        }
        cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, captureUri);
        startActivityForResult(cameraIntent, 22239);
    }

    private void enqueueMessage(JSONObject jsonObject) {
        LogUtil.e(TAG, "addSendMessageJob: " + jsonObject);
        try {
            // The id is a random UUID with its four dashes removed, 32 hex characters. If
            // createChatMessage throws, the catch below shows a toast and no job is queued.
            ChatMessage message = SendMessageJob.createChatMessage(CHAT_TYPE, chatUserId, UUID.randomUUID().toString().replaceAll("-", ""), jsonObject.toString(), null);
            SendMessageJob job = new SendMessageJob(message);
            // 尝试登陆聊天服务器
            FragmentOnline.loginOnlineTalk2();
            MyApplication.getInstance().getJobManager().addJobInBackground(job);
        } catch (SQLException | JSONException e) {
            LogUtil.e(TAG, "addSendMessageJob failed: " + e.getMessage());
            Toast.makeText(MyApplication.getInstance(), R.string.operate_fail, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * @see android.hardware.SensorEventListener#onSensorChanged(android.hardware.SensorEvent)
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        switch (event.sensor.getType()) {
            case Sensor.TYPE_PROXIMITY:
                // values[0] is the measured distance. At or beyond the sensor's maximum range
                // audio goes to the speaker in normal mode; nearer, it switches to in-call mode
                // with the speaker off.
                float range = event.values[0];
                float maxRange = proximitySensor.getMaximumRange();
                Logger.d("maximumRange(): %s, range: %s", maxRange, range);
                // For one device brand that reports 3 or 5, the maximum is forced to 5, so 5
                // counts as far and 3 as near.
                if (BaseInfoUtil.getDeviceBrand().toLowerCase().contains("coolpad") && (range == 3 || range == 5)) {
                    maxRange = 5;
                }
                Logger.d("maximumRange(): %s, range: %s", maxRange, range);
                if (range >= maxRange) {
                    //正常模式
                    LogUtil.e(TAG, "正常模式");
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setSpeakerphoneOn(true);
                    // The optional listener learns the new mode after the audio manager has been
                    // switched.
                    if (sensorListener != null) {
                        sensorListener.onModeChanged(AudioManager.MODE_NORMAL);
                    }
                } else {
                    // 听筒模式
                    LogUtil.e(TAG, "听筒模式");
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                    audioManager.setSpeakerphoneOn(false);
                    if (sensorListener != null) {
                        sensorListener.onModeChanged(AudioManager.MODE_IN_CALL);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * @see android.hardware.SensorEventListener#onAccuracyChanged(android.hardware.Sensor, int)
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * 模式改变的监听
     */
    public interface OnSensorChangedListener {
        /**
         * 模式改变
         *
         * @param newMode AudioManager.MODE_NORMAL or AudioManager.MODE_IN_CALL
         */
        void onModeChanged(int newMode);
    }

    /**
     * Replaces any earlier listener; passing null stops the notifications.
     */
    public void setOnSensorChangedListener(OnSensorChangedListener sensorListener) {
        this.sensorListener = sensorListener;
    }

    /**
     * 聊天页面：根据网络和聊天服务器连接状态显示提示
     */
    @Subscribe
    public void onEventMainThread(ChatConnectionEvent chatConnectionEvent) {
        LogUtil.e(TAG, "ChatConnectionEvent: " + chatConnectionEvent.getStatus());
        // Skipped once the activity is finishing; otherwise the event's status goes to
        // updateConnectionHint.
        if (!isFinishing()) {
            updateConnectionHint(chatConnectionEvent.getStatus(), errorText);
        }
    }

    private void updateConnectionHint(int status, TextView hintTextView) {
        // Checks in priority order: no network shows the error text with an icon, a connected and
        // logged-in chat SDK hides the hint, statuses 0, 5 and 4 show "connecting" without an
        // icon, and any other status shows the failure text with the icon.
        if (!NetUtil.isNetworkAvailable()) { // 无网络
            hintTextView.setText("当前网络不可用，请检查您的网络设置");
            hintTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_error, 0, 0, 0);
            hintTextView.setVisibility(View.VISIBLE);
        } else if (EMChatManager.getInstance().isConnected() && EMChat.getInstance().isLoggedIn()) {
            hintTextView.setVisibility(View.GONE);
        } else if (status == 0
                || status == 5
                || status == 4) {
            hintTextView.setText("连接中");
            hintTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            hintTextView.setVisibility(View.VISIBLE);
        } else { // 有网络，但是登陆失败
            hintTextView.setText("连接聊天服务器失败");
            hintTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_error, 0, 0, 0);
            hintTextView.setVisibility(View.VISIBLE);
        }
    }
}
