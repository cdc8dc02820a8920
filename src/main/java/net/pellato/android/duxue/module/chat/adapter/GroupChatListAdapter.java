/*
 * Binds a group chat's message list to rows and handles the actions started from those rows.
 * getView reads each ChatListItem's ChatMessage and picks a layout by sender: the sender's side
 * decides the avatar, bubble background and text colour. The body type decides what the bubble
 * shows: text, an image thumbnail, voice or a chat-log line. Taps and long presses open a contact,
 * insert an @mention into the shared input box, open an image gallery, play voice clips or show a
 * copy/delete popup. The voice features share one MediaPlayer, one running AnimationDrawable and
 * the last played bubble. The host activity's sensor callback can restart the current clip on a
 * different audio stream.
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
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import net.pellato.android.duxue.module.chat.GroupChatActivity;
import net.pellato.android.duxue.module.chat.entity.ChatListItem;
import net.pellato.android.duxue.module.mine.growthfile.ShowImagesPagerActivity;

/**
 * Adapter over a caller-owned list; deleting a message through the popup removes it from that same
 * list and refreshes the rows.
 */
public class GroupChatListAdapter extends BaseAdapter {

    static final String TAG = GroupChatListAdapter.class.getSimpleName();

    /**
     * Shared with the caller, not copied, so the caller's list and this adapter see the same
     * removals.
     */
    List<ChatListItem> items;
    Contact groupContact;
    Context context;
    /**
     * Screen density factor used to turn dp sizes into pixels, for example the 120 dp image box
     * and the 5 dp name margin.
     */
    private float scale;
    /**
     * Optional; when it is null, the resend button on failed messages does nothing.
     */
    OnResendViewClickListener resendListener;
    EditText inputEdit;

    /**
     * The context is cast to GroupChatActivity to register the sensor callback, so the adapter can
     * only be built with that activity as its context.
     */
    public GroupChatListAdapter(Context context, List<ChatListItem> items, Contact groupContact,EditText inputEdit) {
        this.context = context;
        this.items = items;
        this.groupContact = groupContact;
        scale = Common.getInstance().getDensity();
        this.inputEdit = inputEdit;
        ((GroupChatActivity)context).setSensorChangedListener(new GroupChatActivity.OnSensorChangedListener() {

            @Override
            public void onModeChanged(int sensitivity) {
                // Stores the new mode before any restart, because the same field also decides the
                // stream for every later playMusic call; only the value 2 selects the voice-call
                // stream, anything else uses the music stream.
                audioStreamType = sensitivity;
                // Acts only when a player exists and a clip is remembered as playing; playingUri
                // is cleared on completion and on failure, so finished or failed clips are never
                // restarted.
                if (mediaPlayer != null && playingUri != null) {
                    boolean isPlaying = false;
                    // isPlaying throws IllegalStateException on a player in a state where the
                    // query is not allowed, such as after release; that case counts as not
                    // playing.
                    try {
                        isPlaying = mediaPlayer.isPlaying();
                    } catch (IllegalStateException e) {
                    }
                    // Only a clip that is actually playing is switched over; a paused or idle
                    // player is left alone.
                    if (isPlaying) {
                        try {
                            // The stream type is set on a new player, so the old one is stopped
                            // and released and the same URI is replayed from the start on the
                            // chosen stream.
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = new MediaPlayer();
                            if (audioStreamType == 2) {
                                mediaPlayer
                                        .setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                            } else {
                                mediaPlayer
                                        .setAudioStreamType(AudioManager.STREAM_MUSIC);
                            }

                            // reset puts the new player in the idle state that setDataSource
                            // requires.
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(context, playingUri);
                            // Synchronous prepare, so this runs on the calling thread until the
                            // source is ready.
                            mediaPlayer.prepare();
                            LogUtil.e(TAG, "mMediaPlayer prepare ");
                            mediaPlayer.start();
                            LogUtil.e(TAG, "mMediaPlayer start ");
                            // stop animation
                            mediaPlayer
                                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        // Restores the default state when the clip ends: it
                                        // forgets the URI, frees the player and resets the bubble
                                        // icon.
                                        public void onCompletion(
                                                MediaPlayer mp) {
                                            playingUri = null;
                                            mp.release();
                                            stopVoiceAnimation();
                                            LogUtil.e(TAG,
                                                    "mMediaPlayer onCompletion ");
                                        }

                                    });

                        } catch (IllegalStateException e) {
                            // Forgetting the URI after a failure keeps later mode changes from
                            // trying to replay it.
                            playingUri = null;
                            LogUtil.e(TAG, "playMusic: " + e);
                        } catch (IOException e) {
                            playingUri = null;
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when items are removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        final ChatListItem item = items.get(position);
        final ChatMessage message = item.getMessage();
        // Inflates and looks up the child views only once per row; recycled rows get their holder
        // back from the view tag.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.group_chatting_item_msg_text, null);
            holder.contentContainer = (RelativeLayout) view
                    .findViewById(R.id.rl_chat_message);
            holder.chatLogText = (TextView) view.findViewById(R.id.tv_chat_log);
            holder.leftAvatar = (ImageView) view
                    .findViewById(R.id.iv_userheadLeft);
            holder.rightAvatar = (ImageView) view
                    .findViewById(R.id.iv_userheadRight);
            holder.timeText = (TextView) view.findViewById(R.id.tv_sendtime);
            holder.nameText = (TextView) view.findViewById(R.id.tv_username);
            holder.contentText = (TextView) view
                    .findViewById(R.id.tv_chatcontent);
            holder.contentImage = (ImageView) view
                    .findViewById(R.id.iv_chatcontent);
            holder.fileThumbnail = (ImageView) view
                    .findViewById(R.id.iv_file_thumbnail);
            holder.locationText = (TextView) view
                    .findViewById(R.id.tv_location);
            holder.contentLayout = (LinearLayout) view
                    .findViewById(R.id.container_chatcontent);
            holder.totalContainer = (RelativeLayout) view
                    .findViewById(R.id.total_container_chatcontent);
            holder.fileThumbnailContainer = (RelativeLayout) view
                    .findViewById(R.id.file_thumbnail_container);

            holder.sendStatusLayout = view.findViewById(R.id.ll_send_status);
            holder.sendingProgress = (ProgressBar) view
                    .findViewById(R.id.pb_sending);
            holder.resendButton = (ImageView) view.findViewById(R.id.iv_resend);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A new property object is made on each bind, so a recycled row never looks as if it is
        // still playing. toggleVoiceAnimation reads it from the bubble under the R.id.position
        // key.
        ContainerProperty containerProperty = new ContainerProperty();
        containerProperty.fromMe = message.isFromMe();
        containerProperty.playing = false;

        holder.contentLayout.setTag(R.id.position, containerProperty);
        // New params on each bind keep a recycled row from holding both LEFT_OF and RIGHT_OF rules
        // from earlier messages.
        RelativeLayout.LayoutParams totalParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams avatarParams = null;

        // Own messages use the right avatar and hide the name. Others use the left avatar and show
        // the sender's nickname. The unused avatar is INVISIBLE rather than GONE, so it still
        // takes its space.
        if (message.isFromMe()) {
            holder.avatar = holder.rightAvatar;
            holder.leftAvatar.setVisibility(View.INVISIBLE);

            holder.rightAvatar.setVisibility(View.VISIBLE);
            avatarParams = (RelativeLayout.LayoutParams) holder.rightAvatar
                    .getLayoutParams();
            // addRule changes the avatar's existing params object instead of making a new one.
            avatarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            holder.contentLayout
                    .setBackgroundResource(R.drawable.chatto_bg_normal);
            // Puts the bubble group to the left of the right-hand avatar.
            totalParams.addRule(RelativeLayout.LEFT_OF, holder.rightAvatar.getId());
            holder.nameText.setVisibility(View.GONE);
        } else {
            holder.avatar = holder.leftAvatar;
            holder.rightAvatar.setVisibility(View.INVISIBLE);

            holder.leftAvatar.setVisibility(View.VISIBLE);
            avatarParams = (RelativeLayout.LayoutParams) holder.leftAvatar
                    .getLayoutParams();
            avatarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            holder.contentLayout
                    .setBackgroundResource(R.drawable.chatfrom_bg_normal);
            totalParams.addRule(RelativeLayout.RIGHT_OF, holder.leftAvatar.getId());
            nameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // Example: with a density of 2.0, 5 dp gives a 10 px left margin.
            nameParams.leftMargin = (int) (5 * scale);
            holder.nameText.setLayoutParams(nameParams);
            holder.nameText.setText(message.getBodyNickName());
            holder.nameText.setVisibility(View.VISIBLE);
        }

        holder.avatar.setLayoutParams(avatarParams);
        holder.totalContainer.setLayoutParams(totalParams);

        // The timestamp is shown only for items marked selected, and it is hidden again whenever a
        // recycled row shows an unselected item.
        if (item.isSelected()) {
            showTime(item.getMessage(), holder);
        } else {
            holder.timeText.setVisibility(View.GONE);
        }

        int textColor;

        if (message.isFromMe()) {
            // set avatar
            Contact currentUser = Common.getInstance().getCurrentUser();
            // Uses the logged-in user's small avatar URL when every link in the chain is present;
            // otherwise it falls back to the default avatar.
            if (currentUser != null && currentUser.getAvatar() != null && !TextUtils.isEmpty(currentUser.getAvatar().getSmall())) {
                String photoUrl = currentUser.getAvatar().getSmall();
                ImageUtil.displayImage(holder.avatar, photoUrl, R.color.white,
                        ImageScaleType.EXACTLY, false);
            } else {
                holder.avatar.setImageResource(R.drawable.df_avatar);
            }

            textColor = context.getResources().getColor(R.color.white);
            holder.contentText.setTextColor(textColor);

            // 0: sending, 3: failed
            if (message.getDeliveryStatus() == 0
                    || message.getDeliveryStatus() == 3) {

                // The status area is shown only for the sending and failed states; any other
                // delivery status hides it.
                holder.sendStatusLayout.setVisibility(View.VISIBLE);

                // Sending shows the spinner, failed shows the resend button; only one of the two
                // is ever visible.
                if (message.getDeliveryStatus() == 0) {
                    holder.resendButton.setVisibility(View.GONE);
                    holder.sendingProgress.setVisibility(View.VISIBLE);
                } else if (message.getDeliveryStatus() == 3) {
                    holder.sendingProgress.setVisibility(View.GONE);
                    holder.resendButton.setVisibility(View.VISIBLE);
                    // Passes both the row position and the item on, so the listener can find the
                    // message and its place in the list.
                    holder.resendButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (resendListener != null) {
                                resendListener.onResendClick(position, item);
                            }
                        }
                    });
                }
            } else {
                // Delivered and other states hide the status area so a recycled row does not keep
                // a spinner.
                holder.sendStatusLayout.setVisibility(View.GONE);
            }

        } else {
            // set avatar
            String customerUrl = "";
            // For other members, the avatar comes from the locally stored contact rather than from
            // the message itself.
            Contact contact = null;
            Dao<Contact, Long> dao = DatabaseHelper.getInstance().getDao(
                    Contact.class);
            String contactId = "";
            // Prefers the numeric contact id on the message. If there is none, it takes the part
            // after the first "/" in the sender, so "abc/42" gives "42". If neither is present,
            // the lookup is skipped and the default avatar is used.
            if (message.getContactId() > 0) {
                contactId = String.valueOf(message.getContactId());
            } else if (message.getFrom().split("/").length > 1) {
                contactId = message.getFrom().split("/")[1];
            }
            // The contact must match the current user, this app's client id, the message's class
            // and the contact id; the first match wins.
            if(!TextUtils.isEmpty(contactId)){
                try {
                    contact = dao
                            .queryBuilder()
                            .where()
                            .eq("current_user_id",
                                    Common.getInstance().getCurrentUserId())
                            .and()
                            .eq("app_id", AppConfig.getInstance().getClientId())
                            .and().eq("class_id", message.getBodyClassId())
                            .and().eq("contact_id", contactId).queryForFirst();
                    // A missing contact, avatar or URL, or an SQLException, leaves customerUrl
                    // empty, which falls through to the default avatar.
                    if (contact != null && contact.getAvatar() != null && !TextUtils.isEmpty(contact.getAvatar().getSmall())) {
                        customerUrl = contact.getAvatar().getSmall();
                    }
                } catch (SQLException e) {
                }
            }

            LogUtil.e(TAG, "customerUrl: " + customerUrl);
            if (!TextUtils.isEmpty(customerUrl)) {
                ImageUtil.displayImage(holder.avatar, customerUrl, R.color.white,
                        ImageScaleType.EXACTLY, false);
            } else {
                holder.avatar.setImageResource(R.drawable.df_avatar);
            }
            // Opens the member's detail screen with a Contact built from the message fields, not
            // the database row looked up above.
            holder.avatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            ChatPersonDetailInfoActivity.class);
                    intent.putExtra("contact", toContact(message));
                    context.startActivity(intent);
                }
            });

            // Long press inserts "@name " as one span that carries the contact id. The span uses
            // SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge is not absorbed into the
            // mention.
            holder.avatar.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Contact contact = toContact(message);
                    String atInfo = "@" + contact.getScreenName()+" ";
                    SpannableString spannableString = new SpannableString(atInfo);
                    spannableString.setSpan(new GroupChatActivity.AtContactSpan(context.getResources()
                            .getColor(R.color.dark_gray_text),contact.getId(),atInfo), 0, spannableString.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // getSelectionEnd can be -1 when the box has no selection; negative values are
                    // clamped to 0 so the insert goes at the start.
                    int cursorPosition = inputEdit.getSelectionEnd();
                    inputEdit.getText().insert((cursorPosition > 0 ? cursorPosition : 0), spannableString);
                    return true;
                }
            });

            // Other members' bubbles use dark grey text; links styled below take this same colour.
            textColor = context.getResources().getColor(R.color.dark_gray_text);
            holder.contentText.setTextColor(textColor);
        }

        // body types: 0 text, 1 image, 2 voice, 4 chat log
        switch (message.getBodyType()) {
            // Plain text bubble: it hides the image parts and clears the bubble's click handlers
            // that an image or voice row might have left behind.
            case 0:
                holder.contentContainer.setVisibility(View.VISIBLE);
                holder.chatLogText.setVisibility(View.GONE);
                holder.contentText.setText(message.getBodyContent());
                holder.contentText.setVisibility(View.VISIBLE);
                holder.contentImage.setVisibility(View.GONE);
                holder.fileThumbnailContainer.setVisibility(View.GONE);
                holder.contentLayout.setOnClickListener(null);
                holder.contentLayout.setOnLongClickListener(null);
                // The item is attached as a tag so the long-press handler reads the item this row
                // shows now, not the one captured when the listener was made.
                holder.contentText.setTag(R.id.view_holder, item);
                holder.contentText
                        .setOnLongClickListener(new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {
                                if (context == null
                                        || v.getTag(R.id.view_holder) == null) {
                                    return true;
                                }
                                    v.setTag(-123456, true);
                                    showPopupMenu(
                                            v,
                                            ((ChatListItem) v
                                                    .getTag(R.id.view_holder)));

                                return true;
                            }
                        });

                // Linkify wraps web addresses and phone numbers in URLSpans, so both kinds are
                // replaced by the loop below.
                Linkify.addLinks(holder.contentText, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);

                CharSequence text = holder.contentText.getText();
                // Rebuilds the text with OpenBrowserSpan in the bubble's own text colour in place
                // of each URLSpan. clearSpans first removes every existing span, so only the
                // converted links stay.
                if (text instanceof Spannable) {
                    Spannable spannable = (Spannable) text;
                    URLSpan[] urlSpans = spannable.getSpans(0, text.length(),
                            URLSpan.class);
                    SpannableStringBuilder ssb = new SpannableStringBuilder(
                            text);
                    ssb.clearSpans();
                    for (URLSpan urlSpan : urlSpans) {
                        OpenBrowserSpan myURLSpan = new OpenBrowserSpan(context,
                                urlSpan.getURL(), textColor, true);
                        ssb.setSpan(myURLSpan, spannable.getSpanStart(urlSpan),
                                spannable.getSpanEnd(urlSpan),
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    holder.contentText.setText(ssb);
                }
                break;
            // Image bubble: a thumbnail sized to fit a 120 dp square and kept at the image's
            // aspect ratio.
            case 1:
                holder.contentContainer.setVisibility(View.VISIBLE);
                holder.chatLogText.setVisibility(View.GONE);
                holder.contentImage.setVisibility(View.GONE);
                holder.contentText.setVisibility(View.GONE);
                holder.fileThumbnail.setVisibility(View.VISIBLE);
                holder.fileThumbnailContainer.setVisibility(View.VISIBLE);

                // The default box is used when the message has no width or height, for example
                // 240×240 px at a density of 2.0.
                int measuredWidth = (int) (scale * 120);
                int measuredHeight = (int) (scale * 120);

                if (!(message.getBodyImageWidth() == 0 || message
                        .getBodyImageHeight() == 0)) {
                    measuredWidth = message.getBodyImageWidth();
                    measuredHeight = message.getBodyImageHeight();
                    // Only images larger than the box are scaled down, and the longer side is
                    // pinned. Example with a density of 2.0: 800×400 becomes 240×120, 300×600
                    // becomes 120×240, and 100×50 stays 100×50 in raw pixels.
                    if (measuredWidth > scale * 120
                            || measuredHeight > scale * 120) {
                        if (measuredWidth > measuredHeight) {
                            measuredWidth = (int) (scale * 120);
                            measuredHeight = (int) ((float) message.getBodyImageHeight()
                                    / message.getBodyImageWidth() * measuredWidth);
                        } else {
                            measuredHeight = (int) (scale * 120);
                            measuredWidth = (int) ((float) message.getBodyImageWidth()
                                    / message.getBodyImageHeight() * measuredHeight);
                        }
                    }
                }

                // Reuses the container's existing params and assumes its parent is a LinearLayout;
                // new params are made only when none are set yet.
                LinearLayout.LayoutParams fileThumbnailParams = (LinearLayout.LayoutParams) holder.fileThumbnailContainer
                        .getLayoutParams();

                if (fileThumbnailParams == null) {
                    fileThumbnailParams = new LinearLayout.LayoutParams(
                            measuredWidth, measuredHeight);
                }

                fileThumbnailParams.width = measuredWidth;
                fileThumbnailParams.height = measuredHeight;

                holder.fileThumbnailContainer
                        .setLayoutParams(fileThumbnailParams);

                // Shows the local file when the path points to an existing regular file; otherwise
                // it loads the screen-sized remote version of the image URL stored in the body.
                if (!TextUtils.isEmpty(message.getLocalPath()) && new File(Uri.parse(message.getLocalPath()).getPath()).exists() && !new File(Uri.parse(message.getLocalPath()).getPath()).isDirectory()) {
                    LogUtil.e(TAG, "getLocalPath: " + message.getLocalPath());
                    ImageUtil.displayImage(holder.fileThumbnail, message.getLocalPath(),
                            R.drawable.df_img, ImageScaleType.EXACTLY, false);
                } else {
                    ImageUtil.displayImage(holder.fileThumbnail, StringUtils.getScreenImageUrl(message.getBodyContent()),
                            R.drawable.df_img, ImageScaleType.EXACTLY, false);
                }

                // A tap opens a gallery of this room's images so the user can swipe through them,
                // starting at the tapped one.
                holder.contentLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ArrayList<ImageAttachment> attachments = new ArrayList<ImageAttachment>();
                        int currentIndex = -1;

                        QueryBuilder<ChatMessage, Long> qb;
                        Dao<ChatMessage, Long> dao = DatabaseHelper.getInstance()
                                .getDao(ChatMessage.class);
                        qb = dao.queryBuilder();
                        // Oldest first and at most 1000 rows, filtered to image messages of this
                        // app, user and room.
                        qb.orderBy("real_time", true);
                        qb.limit(1000l);

                        List<ChatMessage> chatMessages = null;
                        try {
                            chatMessages = qb.where()
                                    .eq("body_app_id",
                                            AppConfig.getInstance()
                                                    .getClientId()).and()
                                    .eq("current_user_id",
                                            Common.getInstance()
                                                    .getCurrentUserId())
                                    .and().eq("unique_id", groupContact.getRoomUuid())
                                    .and()
                                    .eq("body_type", 1)
                                    .query();
                        } catch (SQLException e) {

                        }

                        if (chatMessages != null && chatMessages.size() > 0) {
                            for (int i = 0; i < chatMessages.size(); i++) {
                                ImageAttachment imageAttachment = new ImageAttachment();
                                imageAttachment.setPhoto(chatMessages.get(i)
                                        .getBodyContent());
                                attachments.add(imageAttachment);
                                // Matches the tapped message by id. If it is not found, for
                                // example because it falls beyond the first 1000, the gallery
                                // opens on the last image.
                                if (!TextUtils.isEmpty(message.getId())
                                        && !TextUtils.isEmpty(chatMessages.get(i)
                                        .getId())
                                        && message.getId().equals(chatMessages
                                        .get(i).getId())) {
                                    currentIndex = i;
                                }
                            }
                            if (currentIndex < 0) {
                                currentIndex = chatMessages.size() - 1;
                            }
                        } else {
                            ImageAttachment imageAttachment = new ImageAttachment();
                            imageAttachment.setPhoto(message.getBodyContent());
                            attachments.add(imageAttachment);
                            currentIndex = 0;
                        }

                        Intent intent = new Intent(context, ShowImagesPagerActivity.class);

                        // 传入附件
                        intent.putExtra("attachments",
                                attachments);

                        // 传入需要显示的附件图片的位置
                        intent.putExtra("current_index",
                                currentIndex);

                        context.startActivity(intent);
                    }
                });
                // The tag lets the long-press handler read the current item, which opens the
                // delete-only menu for images.
                holder.contentLayout.setTag(R.id.view_holder, item);
                holder.contentLayout
                        .setOnLongClickListener(new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {
                                if (context == null
                                        || v.getTag(R.id.view_holder) == null) {
                                    return true;
                                }
                                    showPopupMenu(
                                            v,
                                            ((ChatListItem) v
                                                    .getTag(R.id.view_holder)));

                                return true;
                            }
                        });
                break;
            // Voice bubble: it shows the idle speaker frame for the sender's side and the clip
            // length followed by a double-quote mark, so 7 shows as 7".
            case 2:
                holder.contentContainer.setVisibility(View.VISIBLE);
                holder.chatLogText.setVisibility(View.GONE);
                if (message.isFromMe()) {
                    holder.contentImage
                            .setImageResource(R.drawable.voice_play_anim_right3);
                } else {
                    holder.contentImage
                            .setImageResource(R.drawable.voice_play_anim_left3);
                }
                holder.contentImage.setVisibility(View.VISIBLE);
                holder.contentText.setVisibility(View.VISIBLE);
                holder.fileThumbnailContainer.setVisibility(View.GONE);
                holder.contentText.setText(message.getBodyVoiceLength()
                        + "\"");

                // The animation is toggled before playback starts, so stopVoiceAnimation, which
                // playMusic calls on failure, completion or a repeat tap, always has a playing
                // view to reset.
                holder.contentLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        toggleVoiceAnimation(v);

                        if (!TextUtils.isEmpty(message.getLocalPath()) && new File(Uri.parse(message.getLocalPath()).getPath()).exists() && !new File(Uri.parse(message.getLocalPath()).getPath()).isDirectory()) {
                            playMusic(message.getLocalPath());
                        } else {
                            playMusic(message.getBodyContent());
                        }

                    }
                });
                holder.contentLayout.setTag(R.id.view_holder, item);
                holder.contentLayout
                        .setOnLongClickListener(new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {
                                if (context == null
                                        || v.getTag(R.id.view_holder) == null) {
                                    return true;
                                }
                                    showPopupMenu(
                                            v,
                                            ((ChatListItem) v
                                                    .getTag(R.id.view_holder)));

                                return true;
                            }
                        });

                break;
            // Chat-log lines replace the whole bubble area with a single text line.
            case 4:
                holder.contentContainer.setVisibility(View.GONE);
                holder.chatLogText.setVisibility(View.VISIBLE);
                holder.chatLogText.setText(message.getBodyContent());
                break;
            // Other body types change nothing, so a recycled row keeps whatever the previous
            // message set.
            default:
                break;
        }

        return view;
    }

    /**
     * Builds a Contact from the sending message alone. Integer.valueOf throws
     * NumberFormatException if the id part of the sender is not numeric.
     */
    private Contact toContact(ChatMessage message) {
        Contact contact;
        contact = new Contact();
        // With a "/" in the sender, the id is the second segment; for example "abc/42" gives 42.
        // Without one, the whole sender string is the id.
        if (message.getFrom().contains("/")) {
            contact.setId(Integer.valueOf(message.getFrom().split("/")[1]));
        } else {
            contact.setId(Integer.valueOf(message
                    .getFrom()));
            contact.setUuid(message.getBodyUuid());
        }

        contact.setType(Integer.valueOf(message
                .getBodyType()));
        contact.setScreenName(message.getBodyNickName());
        // Avatar is an inner class, so a throwaway Contact is made only to create it.
        Contact.Avatar avatar = (new Contact()).new Avatar();
        avatar.setSmall(message.getBodyProfile());
        contact.setClassId(message.getBodyClassId());
        contact.setAvatar(avatar);
        // The UUID is set here for both branches, so the value set for the no-slash case is set
        // again.
        contact.setUuid(message.getBodyUuid());
        return contact;
    }

    /**
     * Formats the message's real time into the row's time label and shows it.
     */
    public void showTime(ChatMessage message, ViewHolder holder) {
        holder.timeText.setText(StringUtils.formatDateTime(message
                .getRealTime()));
        holder.timeText.setVisibility(View.VISIBLE);
    }

    /**
     * One popup at a time. It is created lazily, and it is set back to null on dismiss or after an
     * item is chosen, so the next long press builds a new one.
     */
    PopupWindow popupWindow;

    /**
     * Builds the long-press menu. Text messages get Copy then Delete, every other type gets only
     * Delete, so the meaning of a row's position depends on the body type.
     */
    private void showPopupMenu(View v, final ChatListItem item) {

        final ChatMessage message = item.getMessage();

        final View popuView = View.inflate(context,
                R.layout.wechat_popuwindow, null);

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_top_in);
        popuView.startAnimation(animation);

        final List<Map<String, String>> list = new ArrayList<Map<String, String>>();

        // The copy entry is added only for text, which makes it row 0.
        if (message.getBodyType() == 0) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("id", "0");
            map.put("class_name",
                    context.getResources().getString(R.string.copy));
            list.add(map);
        }

        // Delete is always present: row 1 for text, row 0 otherwise.
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", "1");
        map.put("class_name",
                context.getResources().getString(R.string.delete_collection));
        list.add(map);

        final String[] from = { "class_name" };
        final int[] to = { R.id.class_name };

        ListView listView = (ListView) popuView.findViewById(R.id.list);
        SimpleAdapter listAdapter = new SimpleAdapter(context, list,
                R.layout.item_lv_view_chat_delete, from, to);
        listView.setAdapter(listAdapter);

        AdapterView.OnItemClickListener itemtListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // Row 0 is copy for text messages. For any other type the list has only the delete
                // row, so row 0 deletes.
                if (position == 0) {
                    if (message.getBodyType() == 0) {
                        TextUtil.copy(message.getBodyContent(), context);
                        Toast.makeText(context, R.string.copy_done,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Dao<ChatMessage, Long> dao = DatabaseHelper.getInstance()
                                .getDao(ChatMessage.class);
                        try {
                            // Deletes the database row first and only then removes the first
                            // matching item from the list and refreshes. Removal happens only when
                            // the database reports a deleted row; otherwise a failure toast is
                            // shown.
                            if (dao.delete(message) > 0) {
                                for (ChatListItem i : items) {
                                    if (i.getMessage().getId() == message
                                            .getId()) {
                                        items.remove(i);
                                        notifyDataSetChanged();
                                        break;
                                    }
                                }

                            } else {
                                NormalUtil.showToast(context, context
                                        .getResources().getString(
                                                R.string.copy_fail),
                                        2);
                            }
                        } catch (SQLException e) {

                        }
                    }
                } else if (position == 1) {
                    Dao<ChatMessage, Long> dao = DatabaseHelper.getInstance().getDao(
                            ChatMessage.class);
                    try {
                        // Same delete path as above, reached through row 1 of a text message's
                        // menu.
                        if (dao.delete(message) > 0) {
                            for (ChatListItem i : items) {
                                if (i.getMessage().getId() == message.getId()) {
                                    items.remove(i);
                                    notifyDataSetChanged();
                                    break;
                                }
                            }

                        } else {
                            NormalUtil.showToast(context, context
                                            .getResources().getString(R.string.copy_fail),
                                    2);
                        }
                    } catch (SQLException e) {

                    }
                }

                // Closes the menu after any choice, including when deletion failed.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        };

        listView.setOnItemClickListener(itemtListener);

        // Settings are applied only when a new window is made; a background drawable is set and
        // the window is focusable and touchable outside, so it closes when the user taps
        // elsewhere.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(context);
            popupWindow.setWidth(BaseInfoUtil.dip2px(100));
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
        }

        // Clears the shared field on every dismissal, so a popup closed by an outside tap is also
        // rebuilt next time.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (popupWindow != null) {
                    popupWindow = null;
                }
            }
        });

        // Each row is 33 dp high, so a text message's menu is 66 dp and any other is 33 dp.
        popupWindow.setHeight(BaseInfoUtil.dip2px(33) * list.size());
        popupWindow.setContentView(popuView);

        // Anchors the menu just below the pressed view.
        popupWindow.showAsDropDown(v, 0, 0);
        popupWindow.update();
    }

    /**
     * 声音动画
     */
    private AnimationDrawable voiceAnimation = null;
    /**
     * The bubble whose animation was started last; stopVoiceAnimation works on this view.
     */
    private View playingView = null;

    /**
     * On a bubble marked playing with a running animation, it shows the idle frame again and
     * stops. On any other bubble, it resets the previous bubble's icon and stops its animation,
     * then starts the frame animation on this one.
     */
    private void toggleVoiceAnimation(View view) {
        ImageView voiceImage = (ImageView) view
                .findViewById(R.id.iv_chatcontent);
        ContainerProperty containerProperty = (ContainerProperty) view
                .getTag(R.id.position);
        if (containerProperty != null && containerProperty.playing) {
            if (voiceAnimation != null && voiceAnimation.isRunning()) {
                voiceImage
                        .setImageResource(containerProperty.fromMe ? R.drawable.voice_play_anim_right3
                                : R.drawable.voice_play_anim_left3);
                voiceAnimation.stop();
                voiceAnimation = null;
                containerProperty.playing = false;
                // Stores the property as the view's plain tag as well, which is the tag
                // stopVoiceAnimation and the previous-view reset read.
                view.setTag(containerProperty);
            }
        } else {
            ContainerProperty oldProperty = null;
            if (playingView != null) {
                // Reads the plain tag that a previous start set on that view.
                oldProperty = (ContainerProperty) playingView.getTag();
                ImageView playingImage = (ImageView) playingView
                        .findViewById(R.id.iv_chatcontent);
                playingImage
                        .setImageResource(oldProperty.fromMe ? R.drawable.voice_play_anim_right3
                                : R.drawable.voice_play_anim_left3);

            }

            if (voiceAnimation != null && voiceAnimation.isRunning()) {
                voiceAnimation.stop();
                voiceAnimation = null;
                oldProperty.playing = false;
                playingView.setTag(oldProperty);
                voiceImage
                        .setImageResource(!oldProperty.fromMe ? R.drawable.voice_play_anim_left3
                                : R.drawable.voice_play_anim_right3);
            }
            if (containerProperty != null) {
                voiceImage
                        .setImageResource(containerProperty.fromMe ? R.drawable.voice_play_anim_right1
                                : R.drawable.voice_play_anim_left1);
                voiceImage
                        .setBackgroundResource(containerProperty.fromMe ? R.drawable.voice_play_anim_right
                                : R.drawable.voice_play_anim_left);
            }
            // The background set just above must be an AnimationDrawable. Calling stop before
            // start makes it replay from its first frame.
            voiceAnimation = (AnimationDrawable) voiceImage.getBackground();
            voiceAnimation.stop();
            voiceAnimation.start();
            containerProperty.playing = true;
            view.setTag(containerProperty);
            // Remembered so the next tap, completion or failure can reset this bubble.
            playingView = view;
        }
    }

    /**
     * Resets the last started bubble to its idle frame. It relies on toggleVoiceAnimation having
     * set playingView, and on the plain tag that call stored.
     */
    final void stopVoiceAnimation() {
        View view = playingView;
        ImageView voiceImage = (ImageView) view
                .findViewById(R.id.iv_chatcontent);
        ContainerProperty containerProperty = (ContainerProperty) view
                .getTag();
        if (containerProperty != null && containerProperty.playing) {
            if (voiceAnimation != null && voiceAnimation.isRunning()) {
                voiceImage
                        .setImageResource(containerProperty.fromMe ? R.drawable.voice_play_anim_right3
                                : R.drawable.voice_play_anim_left3);
                voiceAnimation.stop();
                voiceAnimation = null;
                containerProperty.playing = false;
                view.setTag(containerProperty);
            }
        }
    }

    /**
     * A single player for the whole adapter, so starting a clip stops any other.
     */
    MediaPlayer mediaPlayer = null;

    /**
     * The clip being played; the sensor callback uses it to replay on a different stream.
     */
    Uri playingUri = null;
    int audioStreamType = 0;
    /**
     * Set only after playback starts, and used to notice a second tap on the same clip.
     */
    private String playingUrl;

    /**
     * Stops whatever is playing. If the request is for that same clip, it stops there; otherwise
     * it starts the requested URL on a new player.
     */
    private void playMusic(String url) {

        boolean isPlaying = false;
        if (mediaPlayer != null) {
            try {
                isPlaying = mediaPlayer.isPlaying();
            } catch (IllegalStateException e) {

            }
        }
        // A player that is not playing is neither stopped nor released here before the new one
        // replaces it.
        if (isPlaying) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();

                // tapping the voice that is playing only stops it
                if (url != null && playingUrl != null && url.equals(playingUrl)) {
                    playingUri = null;
                    playingUrl = null;
                    stopVoiceAnimation();
                    return;
                }
            } catch (IllegalStateException e) {
                // A failure while stopping ends the request without starting the new clip.
                playingUri = null;
                LogUtil.logException(TAG, "playMusic: ", e);
                return;
            }
        }

        try {
            // A new player is made for each clip because the previous one has been released.
            mediaPlayer = new MediaPlayer();
            if (audioStreamType == 2) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            } else {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, Uri.parse(url));
            // Recorded before prepare, so a sensor change during preparation can see it; the catch
            // blocks clear it again on failure.
            playingUri = Uri.parse(url);
            mediaPlayer.prepare();
            LogUtil.e(TAG, "mMediaPlayer prepare ");
            mediaPlayer.start();
            LogUtil.e(TAG, "mMediaPlayer start ");
            // stop animation
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    playingUri = null;
                    mp.release();
                    stopVoiceAnimation();
                    LogUtil.e(TAG, "mMediaPlayer onCompletion ");
                }

            });
            // Stored only once start has succeeded, so a failed start never counts as the playing
            // clip.
            playingUrl = url;

        } catch (IllegalStateException e) {
            playingUri = null;
            LogUtil.logException(TAG, "playMusic: ", e);
            // Frees the player after a failed start and resets the bubble that was just animated.
            mediaPlayer.release();
            stopVoiceAnimation();
        } catch (IOException e) {
            playingUri = null;
            LogUtil.logException(TAG, "playMusic: ", e);
            mediaPlayer.release();
            stopVoiceAnimation();
        }
    }

    /**
     * Meant for the host to stop playback, for example when leaving the screen. It acts only while
     * playing and leaves the animation and the playingUri/playingUrl fields as they are.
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
     * Caches the row's child views so recycled rows skip repeated findViewById calls.
     */
    class ViewHolder {
        RelativeLayout contentContainer;
        TextView chatLogText;
        public ImageView leftAvatar;
        public ImageView rightAvatar;
        /**
         * Points to the left or right avatar depending on the sender of the message bound last.
         */
        ImageView avatar;
        TextView timeText;
        TextView nameText;
        TextView contentText;
        ImageView contentImage;
        ImageView fileThumbnail;
        TextView locationText;
        LinearLayout contentLayout;
        public RelativeLayout totalContainer;
        RelativeLayout fileThumbnailContainer;
        View sendStatusLayout;
        ImageView resendButton;
        ProgressBar sendingProgress;
        boolean pending;
    }

    /**
     * Per-bubble voice state: which side the bubble is on, to choose the frames, and whether its
     * animation is running.
     */
    class ContainerProperty {
        boolean fromMe;
        boolean playing;
    }

    /**
     * Callback for the resend button on failed outgoing messages.
     */
    public interface OnResendViewClickListener {
        public void onResendClick(int position, ChatListItem item);
    }

    /**
     * Can be set or replaced at any time; getView reads the field when the button is clicked, not
     * when the row is bound.
     */
    public void setOnResendViewClickListener(OnResendViewClickListener listener) {
        this.resendListener = listener;
    }
}
