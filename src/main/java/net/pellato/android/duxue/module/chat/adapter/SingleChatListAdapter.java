/*
 * Backs a chat list with one row per ChatListItem, laying each message out as an incoming or
 * outgoing bubble by its body type: text (0 and 5), image (1), voice (2) or a centred log line
 * (4). getView reuses a ViewHolder per recycled row and resets visibility, tags and click handlers
 * on every call. Voice taps first toggle the bubble's frame animation through toggleVoiceAnimation
 * and then start or stop playback in playMusic. playingView, animDrawable, mediaPlayer, playingUri
 * and playingPath are the shared playback state that the animation helpers, the completion
 * callbacks and the sensor listener read and reset. Long presses open a popup menu that can copy
 * text or delete the message from the database and from the shared items list.
 */
package net.pellato.android.duxue.module.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.ChatPersonDetailInfoActivity;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.TextUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.widget.OpenBrowserSpan;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.ChatMessage;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.module.chat.ChatActivity;
import net.pellato.android.duxue.module.chat.entity.ChatListItem;
import net.pellato.android.duxue.module.mine.growthfile.ShowImagesPagerActivity;

/**
 * Adapter for one conversation with a single contact; the Context passed in must be a
 * ChatActivity, because the constructor casts it to register for audio-mode changes.
 */
public class SingleChatListAdapter extends BaseAdapter {
    static final String TAG = SingleChatListAdapter.class.getSimpleName();
    Context context;
    /**
     * Live list shared with the caller; deleting from the popup removes entries from it directly
     * and then calls notifyDataSetChanged.
     */
    List<ChatListItem> items;
    /**
     * The other party of the conversation, used for incoming avatars and as the unique_id filter
     * when collecting images for the viewer.
     */
    Contact contact;
    /**
     * Screen density from Common, used to turn the 120dp thumbnail limit into pixels.
     */
    private float density;

    /**
     * One player at a time; it is replaced by a new instance on every new playback or mode switch,
     * and the old one is stopped and released first.
     */
    MediaPlayer mediaPlayer = null;
    Uri playingUri = null;//当前正在播放的uri
    int audioMode = 0;//当前播放模式(前台/扬声器)

    /**
     * Frame animation taken from the background of the voice icon that is currently animating, or
     * null when none runs.
     */
    private AnimationDrawable animDrawable = null;
    private View playingView = null;//当前正在播放的view

    /**
     * Path or URL passed to the last successful playMusic call; tapping the same path again while
     * it plays stops playback instead of restarting it.
     */
    private String playingPath;

    public SingleChatListAdapter(Context context, List<ChatListItem> items, final Contact contact) {
        super();
        this.context = context;
        this.items = items;
        this.contact = contact;
        density = Common.getInstance().getDensity();

        ((ChatActivity) context).setOnSensorChangedListener(new ChatActivity.OnSensorChangedListener() {
            @Override
            public void onModeChanged(int mode) {
                // Only reacts to a real mode change while a uri is loaded; if the player is
                // mid-playback it is torn down and rebuilt on the new stream, which restarts the
                // clip from its beginning because no seek position is kept.
                if (audioMode != mode) {
                    audioMode = mode;
                    if (mediaPlayer != null && playingUri != null) {
                        // isPlaying throws IllegalStateException on a released player (for example
                        // after onCompletion released it), so that case counts as not playing.
                        boolean isPlaying = false;
                        try {
                            isPlaying = mediaPlayer.isPlaying();
                        } catch (IllegalStateException e) {
                        }

                        if (isPlaying) {
                            try {

                                mediaPlayer.stop();
                                mediaPlayer.release();

                                // The stream type must be set before setDataSource and prepare, so
                                // a fresh MediaPlayer is created rather than reusing the released
                                // one.
                                mediaPlayer = new MediaPlayer();
                                // Mode 2 routes audio to the voice-call stream; every other mode
                                // value uses the music stream.
                                if (audioMode == 2) {
                                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                                } else {
                                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                }
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(SingleChatListAdapter.this.context, playingUri);
                                // prepare is synchronous, so start can follow directly; a failure
                                // lands in the catch blocks below, which clear playingUri so later
                                // mode changes do nothing.
                                mediaPlayer.prepare();
                                LogUtil.e(TAG, "mMediaPlayer prepare ");
                                mediaPlayer.start();
                                LogUtil.e(TAG, "mMediaPlayer start ");
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        // Clearing playingUri on completion stops the sensor
                                        // listener from restarting a clip that has already
                                        // finished.
                                        playingUri = null;
                                        mp.release();
                                        stopVoiceAnimation();
                                        LogUtil.e(TAG, "mMediaPlayer onCompletion ");
                                    }
                                });
                            } catch (IllegalStateException e) {
                                // A failed restart leaves playingUri null, so later mode changes
                                // skip the rebuild entirely.
                                playingUri = null;
                                LogUtil.e(TAG, "playMusic: " + e);
                            } catch (IOException e) {
                                playingUri = null;
                            }
                        }
                    }
                }
            }
        });

    }

    @Override
    public int getCount() {
        // One row per ChatListItem, including log rows of body type 4.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id, so ids are not stable across deletions.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Row content comes from the wrapped ChatMessage; every branch below reads it.
        final ChatListItem item = items.get(position);
        final ChatMessage chatMessage = item.getMessage();

        final ViewHolder holder;
        // Standard view recycling: child views are looked up once and cached in a ViewHolder
        // stored as the row's tag, so every later call must reset any state the previous message
        // left behind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.single_chatting_item_msg_text, null);
            holder.containerLayout = (RelativeLayout) convertView.findViewById(R.id.rl_chat_message);
            holder.logText = (TextView) convertView.findViewById(R.id.tv_chat_log);
            holder.leftAvatar = (ImageView) convertView.findViewById(R.id.iv_userheadLeft);
            holder.rightAvatar = (ImageView) convertView.findViewById(R.id.iv_userheadRight);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_sendtime);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            holder.contentImage = (ImageView) convertView.findViewById(R.id.iv_chatcontent);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_file_thumbnail);
            holder.locationText = (TextView) convertView.findViewById(R.id.tv_location);
            holder.totalContainer = (RelativeLayout) convertView.findViewById(R.id.total_container_chatcontent);
            holder.contentContainer = (LinearLayout) convertView.findViewById(R.id.container_chatcontent);
            holder.thumbnailContainer = (RelativeLayout) convertView.findViewById(R.id.file_thumbnail_container);
            holder.sendStatus = convertView.findViewById(R.id.ll_send_status);
            holder.sendingProgress = (ProgressBar) convertView.findViewById(R.id.pb_sending);
            holder.resendButton = (ImageView) convertView.findViewById(R.id.iv_resend);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A fresh ContainerProperty per bind records the bubble side and a not-playing state under
        // the R.id.position key, which toggleVoiceAnimation reads on tap.
        ContainerProperty containerProperty = new ContainerProperty();
        containerProperty.fromMe = chatMessage.isFromMe();
        containerProperty.playing = false;
        holder.contentContainer.setTag(R.id.position, containerProperty);

        // New layout params on each bind drop the LEFT_OF or RIGHT_OF rule a recycled row may
        // still carry from the opposite side.
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams headerParams, rightParams;
        // Incoming messages use the left avatar and the "from" bubble background, and the content
        // sits to the right of that avatar; outgoing ones mirror this on the right.
        if (!chatMessage.isFromMe()) {
            holder.avatar = holder.leftAvatar;
            holder.rightAvatar.setVisibility(View.GONE);
            holder.leftAvatar.setVisibility(View.VISIBLE);

            headerParams = (RelativeLayout.LayoutParams) holder.leftAvatar.getLayoutParams();
            headerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            holder.avatar.setLayoutParams(headerParams);

            holder.contentContainer.setBackgroundResource(R.drawable.chatfrom_bg_normal);
            containerParams.addRule(RelativeLayout.RIGHT_OF, holder.leftAvatar.getId());
        } else {
            holder.avatar = holder.rightAvatar;
            holder.leftAvatar.setVisibility(View.GONE);
            holder.rightAvatar.setVisibility(View.VISIBLE);

            rightParams = (RelativeLayout.LayoutParams) holder.rightAvatar.getLayoutParams();
            rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.avatar.setLayoutParams(rightParams);

            holder.contentContainer.setBackgroundResource(R.drawable.chatto_bg_normal);
            containerParams.addRule(RelativeLayout.LEFT_OF, holder.rightAvatar.getId());
        }
        // Applying the params places the whole content block beside whichever avatar was made
        // visible above.
        holder.totalContainer.setLayoutParams(containerParams);

        // The timestamp row is shown only for items flagged as selected; all others hide it, which
        // also clears a time left over on a recycled row.
        if (!item.isSelected()) {
            holder.timeText.setVisibility(View.GONE);
        } else {
            showTime(chatMessage, holder);
        }

        int textColor;
        if (chatMessage.isFromMe()) {
            // Outgoing bubbles show the signed-in user's small avatar, falling back to the default
            // drawable when there is no user, no avatar or an empty small URL.
            final Contact contact = Common.getInstance().getCurrentUser();
            if (contact == null || contact.getAvatar() == null || TextUtils.isEmpty(contact.getAvatar().getSmall())) {
                holder.avatar.setImageResource(R.drawable.df_avatar);
            } else {
                String avatar = contact.getAvatar()
                        .getSmall();
                ImageUtil.displayImageSimple(holder.avatar, avatar, R.color.white,
                        ImageScaleType.EXACTLY, false);
            }
            textColor = context.getResources().getColor(R.color.white);

            holder.contentText.setTextColor(textColor);
            // 0: sending, 3: send failed
            if (chatMessage.getDeliveryStatus() == 0 || chatMessage.getDeliveryStatus() == 3) {
                // The status area is visible only while sending or after a failure; the spinner
                // and the resend button are mutually exclusive inside it.
                holder.sendStatus.setVisibility(View.VISIBLE);
                if (chatMessage.getDeliveryStatus() == 0) {
                    holder.resendButton.setVisibility(View.GONE);
                    holder.sendingProgress.setVisibility(View.VISIBLE);
                } else if (chatMessage.getDeliveryStatus() == 3) {
                    holder.sendingProgress.setVisibility(View.GONE);
                    holder.resendButton.setVisibility(View.VISIBLE);
                    // The resend callback receives the row position and the item; nothing happens
                    // when no listener has been registered.
                    holder.resendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (resendListener != null) {
                                resendListener.onResendClick(position, item);
                            }
                        }
                    });
                }
            } else {
                holder.sendStatus.setVisibility(View.GONE);
            }
        } else {
            String avatar = "";
            // The incoming avatar prefers the contact's small avatar and falls back to the profile
            // URL carried in the message body.
            if (contact != null && contact.getAvatar() != null && !TextUtils.isEmpty(contact.getAvatar().getSmall())) {
                avatar = contact.getAvatar().getSmall();
            } else if (!TextUtils.isEmpty(chatMessage.getBodyProfile())) {
                avatar = chatMessage.getBodyProfile();
            }
            // Only strings matching the Patterns.WEB_URL regex are loaded; anything else,
            // including an empty value, shows the default avatar.
            if (TextUtils.isEmpty(avatar) || !Patterns.WEB_URL.matcher(avatar).matches()) {
                holder.avatar.setImageResource(R.drawable.df_avatar);
            } else {
                ImageUtil.displayImageSimple(holder.avatar, avatar, R.color.white,
                        ImageScaleType.EXACTLY, false);
            }
            textColor = context.getResources().getColor(R.color.dark_gray_text);
            holder.contentText.setTextColor(textColor);
            // Tapping an incoming avatar builds a Contact from the message fields alone and opens
            // the person detail screen with it as the "contact" extra.
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ChatPersonDetailInfoActivity.class);
                    Contact contact = new Contact();
                    // The sender id is the part before "@" when present, for example "1024@host"
                    // gives 1024; a plain "1024" is parsed as is, so the from value must start
                    // with a decimal integer.
                    if (chatMessage.getFrom().contains("@")) {

                        contact.setId(Integer.valueOf(chatMessage.getFrom().split("@")[0]));
                    } else {
                        contact.setId(Integer.valueOf(chatMessage.getFrom()));
                    }

                    // The message body type is stored as the contact's type here.
                    contact.setType(Integer.valueOf(chatMessage.getBodyType()));
                    contact.setScreenName(chatMessage.getBodyNickName());
                    Contact.Avatar avatar = new Contact().new Avatar();
                    avatar.setSmall(chatMessage.getBodyProfile());
                    contact.setAvatar(avatar);
                    contact.setClassId(chatMessage.getBodyClassId());
                    contact.setUuid(chatMessage.getBodyUuid());
                    intent.putExtra("contact", contact);
                    context.startActivity(intent);
                }
            });
            holder.sendStatus.setVisibility(View.GONE);
        }
        // Each body type sets visibility for every content view it touches, because recycled rows
        // may come from a different type; unlisted types leave the row as it was.
        switch (chatMessage.getBodyType()) {
            case 0:
            case 5:
                // Text types 0 and 5 show only the text view, and the container's click and
                // long-click handlers and tag are cleared so ones set by an image or voice row do
                // not fire.
                holder.containerLayout.setVisibility(View.VISIBLE);
                holder.logText.setVisibility(View.GONE);
                holder.contentText.setText(chatMessage.getBodyContent());
                holder.contentText.setVisibility(View.VISIBLE);
                holder.contentImage.setVisibility(View.GONE);
                holder.thumbnailContainer.setVisibility(View.GONE);
                // The item is tagged on the text view itself, because the long-press menu for text
                // is attached there rather than to the container.
                holder.contentText.setTag(R.id.view_holder, item);
                holder.contentContainer.setTag(R.id.view_holder, null);
                holder.contentContainer.setOnClickListener(null);
                holder.contentContainer.setOnLongClickListener(null);
                holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (context != null && view.getTag(R.id.view_holder) != null) {
                            view.setTag(-123456, true);
                            showPopupMenu(view, (ChatListItem) view.getTag(R.id.view_holder));
                        }
                        return true;
                    }
                });
                // Linkify wraps web URLs and phone numbers in URLSpans, which the block below
                // replaces.
                Linkify.addLinks(holder.contentText, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);

                CharSequence text = holder.contentText.getText();
                if (text instanceof Spannable) {
                    Spannable s = (Spannable) text;
                    URLSpan[] urls = s.getSpans(0, text.length(), URLSpan.class);
                    // The text is copied, stripped of every span, and each former URLSpan range
                    // gets an OpenBrowserSpan in the bubble's text colour, so links match white
                    // outgoing or dark gray incoming text.
                    SpannableStringBuilder style = new SpannableStringBuilder(text);
                    style.clearSpans();//should clear old spans
                    for (URLSpan url : urls) {
                        OpenBrowserSpan myURLSpan = new OpenBrowserSpan(context, url.getURL(), textColor, true);
                        style.setSpan(myURLSpan, s.getSpanStart(url), s.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    holder.contentText.setText(style);
                }

                break;
            case 1:
                holder.containerLayout.setVisibility(View.VISIBLE);
                holder.logText.setVisibility(View.GONE);
                holder.contentImage.setVisibility(View.GONE);
                holder.contentText.setVisibility(View.GONE);
                holder.thumbnail.setVisibility(View.VISIBLE);
                holder.thumbnailContainer.setVisibility(View.VISIBLE);

                // The default box is 120dp square; with density 2.0 that is 240 by 240 pixels.
                int thumbnailWidth = (int) (120 * density);
                int thumbnailHeight = (int) (120 * density);

                // Known dimensions are used as pixel sizes and, when either side exceeds the
                // limit, scaled so the longer side equals it: with max 240, 800x400 becomes
                // 240x120 and 300x600 becomes 120x240, while 200x100 stays unscaled.
                if (chatMessage.getBodyImageWidth() != 0 && chatMessage.getBodyImageHeight() != 0) {
                    thumbnailWidth = chatMessage.getBodyImageWidth();
                    thumbnailHeight = chatMessage.getBodyImageHeight();
                    int max = (int) (120 * density);
                    if (thumbnailWidth > max || thumbnailHeight > max) {
                        if (thumbnailWidth > thumbnailHeight) {
                            thumbnailWidth = max;
                            thumbnailHeight = (int) ((float) thumbnailHeight / chatMessage.getBodyImageWidth() * max);
                        } else {
                            thumbnailHeight = max;
                            thumbnailWidth = (int) ((float) thumbnailWidth / chatMessage.getBodyImageHeight() * max);
                        }
                    }
                }
                // The existing params object is reused when present, so the container's other
                // layout settings are kept and only width and height change.
                LinearLayout.LayoutParams inLayoutParams = (LinearLayout.LayoutParams) holder.thumbnailContainer.getLayoutParams();
                if (inLayoutParams == null) {
                    inLayoutParams = new LinearLayout.LayoutParams(thumbnailWidth, thumbnailHeight);
                }
                inLayoutParams.width = thumbnailWidth;
                inLayoutParams.height = thumbnailHeight;
                holder.thumbnailContainer.setLayoutParams(inLayoutParams);

                Logger.d("chatMessage.getBodyContent(): " + chatMessage.getBodyContent());

                // A local copy is shown when its path resolves to an existing regular file;
                // otherwise, or with no local path, the screen-sized URL derived from the body
                // content is loaded.
                if (!TextUtils.isEmpty(chatMessage.getLocalPath())) {
                    File file = new File(Uri.parse(chatMessage.getLocalPath()).getPath());
                    if (file.exists() && !file.isDirectory()) {
                        LogUtil.e(TAG, "getLocalPath: " + chatMessage.getLocalPath());
                        ImageUtil.displayImageSimple(holder.thumbnail, chatMessage.getLocalPath(), R.drawable.df_img, ImageScaleType.EXACTLY, false);
                    } else {
                        ImageUtil.displayImageSimple(holder.thumbnail, StringUtils.getScreenImageUrl(chatMessage.getBodyContent()), R.drawable.df_img, ImageScaleType.EXACTLY, false);
                    }
                } else {
                    ImageUtil.displayImageSimple(holder.thumbnail, StringUtils.getScreenImageUrl(chatMessage.getBodyContent()), R.drawable.df_img, ImageScaleType.EXACTLY, false);
                }
                // Tapping an image opens a pager over this conversation's image messages so the
                // user can swipe to neighbouring pictures.
                holder.contentContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<ImageAttachment> attachments = new ArrayList<ImageAttachment>();
                        int realIndex = -1;

                        // The query fetches image messages (body_type 1) for this client id,
                        // signed-in user and contact, oldest first by real_time, capped at 1000
                        // rows.
                        Dao<ChatMessage, Integer> dao = DatabaseHelper.getInstance().getDao(ChatMessage.class);
                        QueryBuilder<ChatMessage, Integer> queryBuilder = dao.queryBuilder();
                        queryBuilder.orderBy("real_time", true);
                        queryBuilder.limit(1000L);
                        List<ChatMessage> list = null;

                        try {
                            list = queryBuilder.where().eq("body_app_id", AppConfig.getInstance().getClientId()).and().eq("current_user_id", Common.getInstance().getCurrentUserId()).and().eq("unique_id", contact.getId()).and().eq
                                    ("body_type", 1).query();
                        } catch (SQLException e) {
                        }

                        if (list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                ImageAttachment attachment = new ImageAttachment();
                                attachment.setPhoto(list.get(i).getBodyContent());
                                attachments.add(attachment);

                                // The start index is the position of the tapped message in that
                                // list; for three images where the tapped one is second, realIndex
                                // is 1.
                                if (chatMessage
                                        .getId().equals((list.get(i)).getId())) {
                                    realIndex = i;
                                }
                            }
                            // A tapped message missing from the result, for example outside the
                            // first 1000 rows, opens the pager on the last image instead.
                            if (realIndex < 0) {
                                realIndex = list.size() - 1;
                            }
                        } else {
                            // With no stored image messages the pager gets a single attachment
                            // built from this message and starts at 0.
                            ImageAttachment attachment = new ImageAttachment();
                            attachment.setPhoto(chatMessage.getBodyContent());
                            attachments.add(attachment);
                            realIndex = 0;
                        }

                        Intent intent = new Intent(context, ShowImagesPagerActivity.class);
                        intent.putExtra("attachments", attachments);
                        intent.putExtra("current_index", realIndex);
                        context.startActivity(intent);
                    }
                });

                // The item is tagged on the container, which owns the long-press menu for image
                // rows.
                holder.contentContainer.setTag(R.id.view_holder, item);
                holder.contentContainer.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (context != null && view.getTag(R.id.view_holder) != null) {
                            showPopupMenu(view, (ChatListItem) view.getTag(R.id.view_holder));
                        }
                        return true;
                    }
                });
                break;
            case 2:
                holder.containerLayout.setVisibility(View.VISIBLE);
                holder.logText.setVisibility(View.GONE);

                // The idle voice icon uses the last animation frame on the side matching the
                // bubble, so a recycled row does not show a mid-animation frame.
                if (chatMessage.isFromMe()) {
                    holder.contentImage.setImageResource(R.drawable.voice_play_anim_right3);
                } else {
                    holder.contentImage.setImageResource(R.drawable.voice_play_anim_left3);
                }
                holder.contentImage.setVisibility(View.VISIBLE);
                holder.contentText.setVisibility(View.VISIBLE);
                holder.thumbnailContainer.setVisibility(View.GONE);
                // Voice length is shown followed by a double-quote mark, for example 7 becomes 7".
                holder.contentText.setText(String.valueOf(chatMessage.getBodyVoiceLength()) + "\"");

                holder.contentContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The animation is toggled before playback is decided, and both sides of
                        // the toggle depend on the same tap; playMusic then either starts this
                        // clip or, if the same path was already playing, stops it.
                        toggleVoiceAnimation(v);
                        // Playback prefers an existing local file and otherwise passes the body
                        // content, which is parsed as a Uri by playMusic.
                        if (!TextUtils.isEmpty(chatMessage.getLocalPath())) {
                            File file = new File(Uri.parse(chatMessage.getLocalPath()).getPath());
                            if (file.exists() && !file.isDirectory()) {
                                playMusic(chatMessage.getLocalPath());
                            } else {
                                playMusic(chatMessage.getBodyContent());
                            }
                        } else {
                            playMusic(chatMessage.getBodyContent());
                        }

                    }
                });

                holder.contentContainer.setTag(R.id.view_holder, item);
                holder.contentContainer.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        if (context != null && v.getTag(R.id.view_holder) != null) {
                            showPopupMenu(v, (ChatListItem) v.getTag(R.id.view_holder));
                        }
                        return true;
                    }
                });
                break;
            case 4:
                // Log rows hide the whole bubble layout and show only the centred log text;
                // handlers on the hidden container are left as they were.
                holder.containerLayout.setVisibility(View.GONE);
                holder.logText.setVisibility(View.VISIBLE);
                holder.logText.setText(chatMessage.getBodyContent());

                break;
        }
        return convertView;
    }

    /**
     * Formats the message's real_time with StringUtils.formatDateTime and makes the time row
     * visible.
     */
    public void showTime(ChatMessage chatMessage, ViewHolder holder) {
        holder.timeText.setText(StringUtils.formatDateTime(chatMessage.getRealTime()));
        holder.timeText.setVisibility(View.VISIBLE);
    }

    /**
     * The open menu, if any; it is nulled on dismiss and after an item is chosen so the next long
     * press builds a new window.
     */
    PopupWindow popupWindow;

    /**
     * Builds a drop-down menu under the pressed view: a copy row appears only for body type 0,
     * followed by a delete row that every type gets.
     */
    private void showPopupMenu(View parentView, final ChatListItem item) {
        final ChatMessage message = item.getMessage();
        // Create PopupMenu
        View topView = View.inflate(context, R.layout.wechat_popuwindow, null);
        topView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_top_in));
        final List<Map<String, String>> menuItems = new ArrayList<Map<String, String>>();
        // Type 5 text does not get a copy entry, so its first row is delete.
        if (message.getBodyType() == 0) {
            Map<String, String> menuItem = new HashMap<String, String>();
            menuItem.put("id", "0");
            menuItem.put("class_name", context.getResources().getString(R.string.copy));
            menuItems.add(menuItem);
        }
        Map<String, String> menuItem = new HashMap<String, String>();
        menuItem.put("id", "1");
        menuItem.put("class_name", context.getResources().getString(R.string.delete_collection));
        menuItems.add(menuItem);

        String[] From = {"class_name"};
        int[] To = {R.id.class_name};
        ListView list = (ListView) topView.findViewById(R.id.list);
        // SimpleAdapter binds each map's class_name value to the row's R.id.class_name view; the
        // id values in the maps are not read when a row is clicked.
        ListAdapter adapter = new SimpleAdapter(context, menuItems, R.layout.item_lv_view_chat_delete, From, To);

        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int paramInt, long id) {

                // Rows are told apart by position: position 0 is copy only for type 0 messages,
                // otherwise it is the delete row.
                if (paramInt == 0) {
                    if (message.getBodyType() == 0) {
                        TextUtil.copy(message.getBodyContent(), context);
                        Toast.makeText(context, R.string.copy_done, Toast.LENGTH_LONG).show();
                    } else {
                        // Delete removes the database row first and only then the matching list
                        // entry; a zero row count shows the copy_fail string as a toast instead.
                        Dao<ChatMessage, Integer> dao = DatabaseHelper.getInstance().getDao(ChatMessage.class);

                        try {
                            if (dao.delete(message) > 0) {
                                // The loop breaks right after the removal, so the list is never
                                // iterated again after being modified.
                                for (ChatListItem item : items) {
                                    if (item.getMessage().getId() == message.getId()) {
                                        items.remove(item);
                                        notifyDataSetChanged();
                                        break;
                                    }
                                }
                            } else {
                                NormalUtil.showToast(context, context.getResources().getString(R.string.copy_fail), 2);
                            }
                        } catch (SQLException e) {
                        }
                    }
                } else if (paramInt == 1) {
                    // Same delete path as above, reached when a copy row occupies position 0 and
                    // delete sits at position 1.
                    Dao<ChatMessage, Integer> dao = DatabaseHelper.getInstance().getDao(ChatMessage.class);

                    try {
                        if (dao.delete(message) > 0) {
                            for (ChatListItem item : items) {
                                if (item.getMessage().getId() == message.getId()) {
                                    items.remove(item);
                                    notifyDataSetChanged();
                                    break;
                                }
                            }
                        } else {
                            NormalUtil.showToast(context, context.getResources().getString(R.string.copy_fail), 2);
                        }
                    } catch (SQLException e) {
                    }
                }

                // Dismissing after any choice also fires the dismiss listener, which nulls the
                // field as well.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

            }

        });

        // A window is created only when none is held; width is fixed at 100dp, and it is focusable
        // and outside-touchable so taps elsewhere close it.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(context);
            popupWindow.setWidth(BaseInfoUtil.dip2px(100f));

            // A non-null background is what lets PopupWindow close on outside touches and the back
            // key on older Android releases.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
        }
        // Nulling the field on dismiss makes the next long press reach the creation branch above.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popupWindow != null) {
                    popupWindow = null;
                }
            }
        });
        // Height is 33dp per row: one row gives 33dp, copy plus delete gives 66dp.
        popupWindow.setHeight(BaseInfoUtil.dip2px(33f) * menuItems.size());
        popupWindow.setContentView(topView);
        // The menu drops down directly under the pressed view with no offset, then update applies
        // the size set above.
        popupWindow.showAsDropDown(parentView, 0, 0);

        popupWindow.update();
    }

    /**
     * Starts or stops the voice frame animation on the tapped bubble container, keeping only one
     * bubble animating across the list.
     */
    private void toggleVoiceAnimation(View rootView) {

        ImageView imgView = (ImageView) rootView.findViewById(R.id.iv_chatcontent);
        // This reads the keyed ContainerProperty set in getView; the method also stores it as the
        // view's plain tag, which is where stopVoiceAnimation and the previous-view branch read
        // it.
        ContainerProperty containerProperty = (ContainerProperty) rootView.getTag(R.id.position);

        Logger.d((containerProperty != null && containerProperty.playing) + "");
        // A second tap on the playing bubble resets its icon to the idle frame, stops and forgets
        // the animation and marks it not playing.
        if (containerProperty != null && containerProperty.playing) {
            if (animDrawable != null && animDrawable.isRunning()) {
                imgView.setImageResource(containerProperty.fromMe ? R.drawable.voice_play_anim_right3 : R.drawable.voice_play_anim_left3);
                animDrawable.stop();
                animDrawable = null;

                containerProperty.playing = false;
                rootView.setTag(containerProperty);
            }
        } else {

            ContainerProperty lastContainerProperty = null;
            // Another bubble was playing: its icon is reset to its idle frame before this one
            // starts.
            if (playingView != null) {
                lastContainerProperty = (ContainerProperty) playingView.getTag();
                ((ImageView) playingView.findViewById(R.id.iv_chatcontent)).setImageResource(lastContainerProperty.fromMe ? R.drawable.voice_play_anim_right3 : R.drawable.voice_play_anim_left3);

            }
            // A still-running animation belongs to the previous bubble, so it is stopped and that
            // bubble's property is marked not playing.
            if (animDrawable != null && animDrawable.isRunning()) {

                {
                    animDrawable.stop();
                    animDrawable = null;

                    lastContainerProperty.playing = false;
                    playingView.setTag(lastContainerProperty);

                    imgView.setImageResource(lastContainerProperty.fromMe ? R.drawable.voice_play_anim_right3 : R.drawable.voice_play_anim_left3);

                }
            }

            // The first frame is set as the image and the animation-list drawable as the
            // background for the bubble's side.
            if (containerProperty != null) {
                imgView.setImageResource(containerProperty.fromMe ? R.drawable.voice_play_anim_right1 : R.drawable.voice_play_anim_left1);
                imgView.setBackgroundResource(containerProperty.fromMe ? R.drawable.voice_play_anim_right : R.drawable.voice_play_anim_left);
            }

            // The animation runs from the view's background, so the getBackground cast relies on
            // the background resource set just above.
            animDrawable = (AnimationDrawable) imgView.getBackground();
            // Calling stop before start restarts the animation from its first frame even if the
            // drawable was already running.
            animDrawable.stop();
            animDrawable.start();
            containerProperty.playing = true;
            rootView.setTag(containerProperty);
            // Remembering the container lets the next tap or stopVoiceAnimation find the bubble to
            // reset.
            playingView = rootView;
        }
    }

    /**
     * Resets the remembered bubble to its idle frame when its animation is running; it is called
     * on playback completion, on a repeat tap and on playback failure.
     */
    public void stopVoiceAnimation() {
        View rootView = playingView;
        ImageView imgView = (ImageView) rootView.findViewById(R.id.iv_chatcontent);
        ContainerProperty containerProperty = (ContainerProperty) rootView.getTag();

        // Only a bubble marked playing with a running animation is touched, so a call after the
        // user already toggled it off changes nothing.
        if (containerProperty != null && containerProperty.playing) {
            if (animDrawable != null && animDrawable.isRunning()) {
                imgView.setImageResource(containerProperty.fromMe ? R.drawable.voice_play_anim_right3 : R.drawable.voice_play_anim_left3);
                animDrawable.stop();
                animDrawable = null;

                containerProperty.playing = false;
                rootView.setTag(containerProperty);
            }

        }
    }

    /**
     * Plays a local path or remote URL; a second call with the path that is still playing stops it
     * instead, which gives a tap-to-stop toggle.
     */
    private void playMusic(String path) {

        // A released or uninitialised player throws IllegalStateException from isPlaying, which is
        // treated as not playing.
        boolean isPlaying = false;
        if (mediaPlayer != null) {
            try {
                isPlaying = mediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
            }
        }
        // Any current playback is stopped and released first, so only one clip plays at a time.
        if (isPlaying) {

            try {
                mediaPlayer.stop();
                mediaPlayer.release();

                // A different or null path falls through to start the new clip; the same path
                // clears the playback state and returns, leaving playback stopped.
                if (path == null || playingPath == null || !path.equals(playingPath)) {

                } else {
                    playingUri = null;
                    playingPath = null;
                    stopVoiceAnimation();
                    return;
                }
            } catch (IllegalStateException e) {
                playingUri = null;
                LogUtil.e(TAG, "playMusic: " + e);
                return;
            }
        }
        try {
            mediaPlayer = new MediaPlayer();
            // The stream follows the last sensor mode: 2 uses the voice-call stream, any other
            // value the music stream.
            if (audioMode == 2) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            } else {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            mediaPlayer.reset();
            // The path is parsed as a Uri, so both file paths and http URLs are accepted by
            // setDataSource.
            mediaPlayer.setDataSource(context, Uri.parse(path));
            // playingUri is recorded before prepare so the sensor listener can rebuild playback on
            // this uri after a mode change.
            playingUri = Uri.parse(path);
            mediaPlayer.prepare();
            LogUtil.e(TAG, "mMediaPlayer prepare ");
            mediaPlayer.start();
            LogUtil.e(TAG, "mMediaPlayer start ");
            // On completion the player is released and the bubble animation stopped, and the
            // cleared playingUri keeps mode changes from restarting it.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playingUri = null;
                    mp.release();
                    stopVoiceAnimation();
                    LogUtil.e(TAG, "mMediaPlayer onCompletion ");
                }
            });

            // playingPath is set only after a successful start, so a failed attempt is not treated
            // as the playing clip on the next tap.
            playingPath = path;
        } catch (IllegalStateException e) {
            // On a failed prepare or start the new player is released and the animation started by
            // the tap is stopped.
            playingUri = null;
            mediaPlayer.release();
            stopVoiceAnimation();
            LogUtil.e(TAG, "playMusic: " + e);
        } catch (IOException e) {
            playingUri = null;
            mediaPlayer.release();
            stopVoiceAnimation();
            LogUtil.logException(TAG, "playMusic: ", e);
        }
    }

    /**
     * Stops and releases the player only if it is currently playing; playingUri, playingPath and
     * the animation are left unchanged.
     */
    public void stopMusic() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Cached child views of one row; avatar points at whichever of leftAvatar or rightAvatar the
     * current message uses.
     */
    class ViewHolder {
        boolean selected;
        ImageView avatar;
        public ImageView leftAvatar;
        public ImageView rightAvatar;
        TextView logText;
        TextView timeText;
        TextView contentText, locationText;
        ImageView contentImage;
        ImageView thumbnail;
        LinearLayout contentContainer;
        RelativeLayout thumbnailContainer;
        RelativeLayout containerLayout;
        View sendStatus;
        ProgressBar sendingProgress;
        ImageView resendButton;
        public RelativeLayout totalContainer;
    }

    /**
     * Per-bubble voice state: which side the bubble is on, choosing left or right drawables, and
     * whether its animation is running.
     */
    class ContainerProperty {
        boolean fromMe;
        boolean playing;
    }

    /**
     * Optional callback for the resend button on failed outgoing messages; it may stay null.
     */
    OnResendViewClickListener resendListener;

    /**
     * Called with the row position and its list item when a failed message's resend button is
     * tapped.
     */
    public interface OnResendViewClickListener {
        void onResendClick(int position, ChatListItem chatMessage);
    }

    /**
     * Replaces any earlier listener; passing null turns resend taps into no-ops.
     */
    public void setOnResendViewClickListener(OnResendViewClickListener listener) {
        this.resendListener = listener;
    }
}
