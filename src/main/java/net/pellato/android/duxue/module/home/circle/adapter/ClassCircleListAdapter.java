/*
 * Binds a list of Footprint posts to feed rows: the author's avatar and name, text with clickable
 * links that folds to six lines, a photo block of one image or a three-by-three grid, a timestamp,
 * delete and more buttons, and praise and comment sections. Rows are recycled through a ViewHolder
 * kept as the view tag, so getView sets visibility and listeners again on each bind to overwrite
 * what the row's previous footprint left behind. Delete, more, comment taps and upload retries go
 * to an OnViewsClickListener set with setClickListener. Profile and image taps start activities
 * directly through the context. Upload state comes from comparing uploaded attachments with local
 * ones and from the footprints held by the shared Common singleton.
 */
package net.pellato.android.duxue.module.home.circle.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.ChatPersonDetailInfoActivity;
import com.renvenia.util.TextUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.util.TextViewParser;
import net.pellato.android.duxue.common.widget.OpenBrowserSpan;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.response.UsersShowResponse;
import net.pellato.android.duxue.module.mine.growthfile.ShowImagesPagerActivity;

public class ClassCircleListAdapter extends BaseAdapter {
	/**
	 * Log tag, used by the comment-tap handler.
	 */
	static final String tag = ClassCircleListAdapter.class.getSimpleName();
	
	/**
	 * Grid width used to work out how many rows a photo count fills; the nine grid ImageViews form
	 * three rows of this width.
	 */
	private final static int picsPerRow = 3;
	Context context;
	private List<Footprint> footprints;
	/**
	 * Read once in the constructor, so it decides which posts show the delete button for the whole
	 * life of this adapter.
	 */
	private int currentUserId;
	
	/**
	 * Shared by every image load here: cached in memory and on disk, and reset before loading so a
	 * recycled ImageView shows the gray placeholder instead of the previous row's bitmap.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.resetViewBeforeLoading(true)
	.showImageOnLoading(R.color.light_light_gray)
	.cacheOnDisk(true)
	.build();
	
	/**
	 * May stay null; every callback call below checks for null first, so taps then do nothing.
	 */
	OnViewsClickListener clickListener;

	/**
	 * Keeps the caller's list by reference, so changes the caller makes to it show after
	 * notifyDataSetChanged.
	 */
	public ClassCircleListAdapter(Context context, List<Footprint> footprints) {
		super();
		this.context = context;
		this.footprints = footprints;
		this.currentUserId = Common.getInstance().getCurrentUserId();
	}

	public void setClickListener(OnViewsClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		return footprints.size();
	}

	@Override
	public Object getItem(int position) {
		return getFootprint(position);
	}
	
	/**
	 * Typed form of getItem; throws IndexOutOfBoundsException for a position outside the list.
	 */
	public Footprint getFootprint(int position) {
		return footprints.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the footprint's own id as the row id instead of the position.
		return footprints.get(position).getId();
	}
	
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
    	// Looks up the child views only when a new row is inflated; recycled rows get them back
    	// from the tag.
    	if (convertView == null) {
    		convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_class_circle, parent, false);
    		holder = new ViewHolder();
    		holder.avatar = (ImageView) convertView.findViewById(R.id.sniv_avatar);
    		holder.name = (TextView) convertView.findViewById(R.id.tv_name);
    		holder.content = (EmojiconTextView) convertView.findViewById(R.id.etv_content);
    		holder.fullTextButton = (TextView) convertView.findViewById(R.id.tv_full_text);
    		
    		holder.onePicLayout = (LinearLayout) convertView.findViewById(R.id.ll_one_pic);
        	holder.multiPicsLayout = (TableLayout) convertView.findViewById(R.id.tl_multi_pics);
    		
    		holder.onePic = (ImageView) convertView.findViewById(R.id.iv_one_pic);
            holder.multiPic0 = (ImageView) convertView.findViewById(R.id.iv_multi_pics_0);
            holder.multiPic1 = (ImageView) convertView.findViewById(R.id.iv_multi_pics_1);
            holder.multiPic2 = (ImageView) convertView.findViewById(R.id.iv_multi_pics_2);
            holder.multiPic3 = (ImageView) convertView.findViewById(R.id.iv_multi_pics_3);
            holder.multiPic4 = (ImageView) convertView.findViewById(R.id.iv_multi_pics_4);
            holder.multiPic5 = (ImageView) convertView.findViewById(R.id.iv_multi_pics_5);
            holder.multiPic6 = (ImageView) convertView.findViewById(R.id.iv_multi_pics_6);
            holder.multiPic7 = (ImageView) convertView.findViewById(R.id.iv_multi_pics_7);
            holder.multiPic8 = (ImageView) convertView.findViewById(R.id.iv_multi_pics_8);
            
    		holder.dateTime = (TextView) convertView.findViewById(R.id.tv_date_time);
    		holder.deleteButton = (TextView) convertView.findViewById(R.id.tv_delete);
    		holder.moreButton = (ImageView) convertView.findViewById(R.id.iv_more);
    		holder.praiseAndCommentLayout = (LinearLayout) convertView.findViewById(R.id.ll_praise_and_comment);
    		holder.praiseLayout = (LinearLayout) convertView.findViewById(R.id.ll_praise);
    		holder.praiseText = (TextView) convertView.findViewById(R.id.tv_praise);
    		holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.ll_comment);
    		holder.failureIcon = (ImageView) convertView.findViewById(R.id.ic_failure);
    		holder.uploadProgress = (ProgressBar) convertView.findViewById(R.id.pb_uploading);
    		
    		convertView.setTag(holder);
    	} else {
    		holder = (ViewHolder) convertView.getTag();
    	}
    	final Footprint footprint = footprints.get(position);
    	
        // Dateline is counted in seconds; the long literal keeps the multiplication in long
        // arithmetic, so a large seconds value does not overflow int.
        Date date = new Date(footprint.getDateline() * 1000L);// 单位是ms
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        
        if(footprint.getUser() != null){
        	final UsersShowResponse user = footprint.getUser();
        	// Loads the small avatar only when a URL exists. Otherwise it cancels any load still
        	// pending for this recycled ImageView, so it cannot later replace the default avatar.
        	if(user.getAvatar() != null && !TextUtils.isEmpty(user.getAvatar().getSmall())){
        		ImageLoader.getInstance().displayImage(user.getAvatar().getSmall(), holder.avatar, imageOptions);
        	} else {
        		ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
        		holder.avatar.setImageResource(R.drawable.df_avatar);
        	}
        	
        	holder.avatar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens a profile only for someone other than the current user. If either side
					// lacks a uuid, the numeric ids are compared; otherwise the uuids are. For
					// example, with both uuids present and equal, nothing happens even when the
					// ids differ.
					if(Common.getInstance().getCurrentUser() == null || footprint.getUser() == null 
							|| TextUtils.isEmpty(footprint.getUser().getUuid()) 
							|| TextUtils.isEmpty(Common.getInstance().getCurrentUser().getUuid()) ? 
							footprint.getUser().getId() != Common.getInstance().getCurrentUserId() :
							!footprint.getUser().getUuid().equals(Common.getInstance().getCurrentUser().getUuid())){
						Intent intent = new Intent(context, ChatPersonDetailInfoActivity.class);
						// Copies the author's id, name, small avatar, uuid and the footprint's
						// class id into a Contact, which travels to the profile screen as the
						// "contact" extra.
						Contact contact = new Contact();
            			contact.setId(footprint.getUser().getId());
            			contact.setScreenName(footprint.getUser().getScreenName());
            			Contact.Avatar avatar = new Contact().new Avatar();
            			if(footprint.getUser().getAvatar() != null){
            				avatar.setSmall(footprint.getUser().getAvatar().getSmall());
            			}
            			contact.setAvatar(avatar);
						contact.setClassId(footprint.getClassId());
            			contact.setUuid(footprint.getUser().getUuid());
            			intent.putExtra("contact", contact);
                    	context.startActivity(intent);
					}
				}
				
			});
        	
        	holder.name.setText(user.getScreenName());
        	
        	Logger.d("item.isUnfinished(): " + footprint.isUnfinished(), new Object[]{});
        	if(Common.getInstance().getBlockedUserIds().contains(footprint.getId())){
        		footprint.setIsUnfinished(false);
        	} else if(footprint.getLocalAttachments() != null && !footprint.getLocalAttachments().isEmpty()){
        		//已上传的附件少于本地附件时判定为未完成
        		if(!TextUtils.isEmpty(footprint.getShortUrl()) && (footprint.getAttachments() == null || 
        				footprint.getAttachments().isEmpty() || footprint.getAttachments().size() < footprint.getLocalAttachments().size())){
        			footprint.setIsUnfinished(true);
        		}
        	} else if(footprint.getAttachNumber() > 0 && (footprint.getAttachments() == null || 
        			footprint.getAttachments().isEmpty() || footprint.getAttachments().size() < footprint.getAttachNumber())){
        		//已上传的附件少于附件数时判定为未完成
        		footprint.setIsUnfinished(true);
        	}
        	// A post counts as uploading when the shared Common footprints list holds an entry
        	// with the same id and the same current user id. The loop only ever moves the flag
        	// from false to true, so one match is enough.
        	boolean isUploading = false;
        	if(!Common.getInstance().getFootprints().isEmpty()){
        		for(Footprint uie : Common.getInstance().getFootprints()){
            		isUploading = uie.getId() == footprint.getId() && uie.getCurrentUserId() == footprint.getCurrentUserId()
            				? true : isUploading;
            	}
        	}
        	
    		Logger.d("item.isUnfinished(): " + footprint.isUnfinished() + ", isUploading: " + isUploading, new Object[]{});
        	// The retry icon appears only for unfinished posts that are not in the upload list.
        	// The progress bar is hidden in both branches.
        	if(footprint.isUnfinished() && !isUploading){
        		holder.uploadProgress.setVisibility(View.GONE);
            	holder.failureIcon.setVisibility(View.VISIBLE);
            	// Captures this bind's position and footprint; the listener is cleared in the
            	// other branch so a recycled row cannot retry a stale post.
            	holder.failureIcon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(clickListener != null){
							clickListener.onRetryClick(position, footprint);
						}
					}
				});
        	} else {
        		holder.uploadProgress.setVisibility(View.GONE);
            	holder.failureIcon.setVisibility(View.GONE);
            	holder.failureIcon.setOnClickListener(null);
        	}
        }
        
        // Hidden first; it reappears only if the text turns out to need folding.
        holder.fullTextButton.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(footprint.getDetail())){
        	holder.content.setVisibility(View.VISIBLE);
        	holder.content.setText(footprint.getDetail());
        	
        	// A long press opens a one-choice dialog that reuses the picture-source layout. Every
        	// element except the first choice is hidden, and that choice is relabeled as copy.
        	holder.content.setOnLongClickListener(new View.OnLongClickListener() {

    			@Override
    			public boolean onLongClick(View v) {
    				v.setTag(-123456, true);
    				final Dialog dialog = new AlertDialog.Builder(context).create();
    				dialog.show();
    				Window window = dialog.getWindow();
    				window.setContentView(R.layout.dlg_choose_picture_source);
    				dialog.setCanceledOnTouchOutside(true);
    				
    				window.findViewById(R.id.tv_title).setVisibility(View.GONE);
    				window.findViewById(R.id.iv_title_divider).setVisibility(View.GONE);
    				window.findViewById(R.id.iv_choice_0_divider).setVisibility(View.GONE);
    				window.findViewById(R.id.tv_choice_1).setVisibility(View.GONE);
    				window.findViewById(R.id.iv_choice_1_divider).setVisibility(View.GONE);
    				window.findViewById(R.id.tv_cancel).setVisibility(View.GONE);
    				
    				TextView choice0Button = (TextView) window.findViewById(R.id.tv_choice_0);
    				choice0Button.setText(R.string.copy);
    				choice0Button.setOnClickListener(new View.OnClickListener() {
    					
    					@Override
    					public void onClick(View v) {
    						// Copies the raw detail text, not the styled text, then confirms with
    						// a toast and closes the dialog.
    						TextUtil.copy(footprint.getDetail(), context);
    	                	Toast.makeText(MyApplication.getInstance(), R.string.copy_done, Toast.LENGTH_SHORT).show();
    	                	dialog.cancel();
    					}
    				});
    				
    				window.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
    					
    					@Override
    					public void onClick(View v) {
    						dialog.cancel();
    					}
    				});
    				return true;
    			}
    		});
        	
        	
            // 识别电话、网址等
            Linkify.addLinks(holder.content, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
            // 动态设置url文本点击事件
            CharSequence text = holder.content.getText();
            // Linkify leaves URLSpans on the text. They are rebuilt here as OpenBrowserSpans in
            // the link color, at the same start and end offsets. The copy has all spans cleared
            // first, so only the new link spans remain.
            if (text instanceof Spannable) {
                Spannable spannable = (Spannable) text;
                URLSpan[] urlSpans = spannable.getSpans(0, text.length(), URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.clearSpans();
                for (URLSpan urlSpan : urlSpans) {
                    OpenBrowserSpan openBrowserSpan = new OpenBrowserSpan(context, urlSpan.getURL(),
                            context.getResources().getColor(R.color.link_blue), true);
                    style.setSpan(openBrowserSpan, spannable.getSpanStart(urlSpan), spannable.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                holder.content.setText(style);
            }
        	
        	final ViewTreeObserver viewTreeObserver = holder.content.getViewTreeObserver();
        	
        	// The expanded or collapsed state is stored on the footprint, so a post the user
        	// expanded stays expanded when its row is recycled and bound again.
        	if(footprint.isFullText()){
        		holder.content.setMaxLines(Integer.MAX_VALUE);
        		holder.fullTextButton.setVisibility(View.VISIBLE);
        		holder.fullTextButton.setText(R.string.pack_up);
        		holder.fullTextButton.setOnClickListener(new View.OnClickListener() {
        			
        			@Override
        			public void onClick(View v) {
        				// The button's current label is the toggle state. Showing the full-text
        				// label means expand to unlimited lines; showing the pack-up label means
        				// fold back to six lines. The new choice is saved to the footprint.
        				if(holder.fullTextButton.getText().toString().equals(context.getResources().getString(R.string.full_text))){
        					holder.content.setMaxLines(Integer.MAX_VALUE);
        					holder.fullTextButton.setText(context.getResources().getString(R.string.pack_up));
        					footprint.setIsFullText(true);
        				} else if(holder.fullTextButton.getText().toString().equals(context.getResources().getString(R.string.pack_up))){
    						holder.content.setMaxLines(6);
        					holder.fullTextButton.setText(context.getResources().getString(R.string.full_text));
        					footprint.setIsFullText(false);
        				}
        			}
        		});
        	} else {
        		
				// The line count is known only after layout, so the check runs just before the
				// first draw. The listener removes itself so it runs once per bind.
				viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						holder.content.getViewTreeObserver().removeOnPreDrawListener(this);
						// Only text longer than six lines gets folded and the full-text button;
						// shorter text hides the button.
						if(holder.content.getLineCount() > 6){
							holder.content.setMaxLines(6);
							holder.fullTextButton.setVisibility(View.VISIBLE);
							holder.fullTextButton.setText(context.getResources().getString(R.string.full_text));
							holder.fullTextButton.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if(holder.fullTextButton.getText().toString().equals(context.getResources().getString(R.string.full_text))){
				    					holder.content.setMaxLines(Integer.MAX_VALUE);
				    					holder.fullTextButton.setText(context.getResources().getString(R.string.pack_up));
				    					footprint.setIsFullText(true);
				    				} else if(holder.fullTextButton.getText().toString().equals(context.getResources().getString(R.string.pack_up))){
			    						holder.content.setMaxLines(6);
				    					holder.fullTextButton.setText(context.getResources().getString(R.string.full_text));
				    					footprint.setIsFullText(false);
				    				}
								}
							});
						} else {
							holder.fullTextButton.setVisibility(View.GONE);
						}
						// Returning false cancels this draw pass, so the frame is drawn again with
						// the new max line count and button.
						return false;
					}
				});
        	}
        } else {
        	// With no text, both the content and its toggle are hidden, so a recycled row does not
        	// show the previous post's text.
        	holder.content.setVisibility(View.GONE);
        	holder.fullTextButton.setVisibility(View.GONE);
        }
        
        // The photo count prefers the local attachment list and falls back to the uploaded list.
        // For example, 3 local and 2 uploaded gives 3, and no local with 5 uploaded gives 5. Each
        // list stays null when it is null or empty.
        ArrayList<ImageAttachment> localAttachments = null;
        int count = 0;
        if(footprint.getLocalAttachments() != null && !footprint.getLocalAttachments().isEmpty()){
        	Logger.d("item.getLocalAttachments().size(): " + footprint.getLocalAttachments().size(), new Object[]{});
            for(ImageAttachment ia : footprint.getLocalAttachments()){
            	Logger.d("ia.getLocalPath(): " + ia.getLocalPath(), new Object[]{});
            }
        	localAttachments = footprint.getLocalAttachments();
            count = localAttachments.size();
        }
        
        ArrayList<ImageAttachment> attachments = null;
        if(footprint.getAttachments() != null && !footprint.getAttachments().isEmpty()){
        	Logger.d("item.getAttachments().size(): " + footprint.getAttachments().size(), new Object[]{});
            for(ImageAttachment ia : footprint.getAttachments()){
            	Logger.d("ia.getPhoto(): " + ia.getPhoto(), new Object[]{});
            }
        	attachments = footprint.getAttachments();
            count = count == 0 ? attachments.size() : count;
        }
        
        if(count == 0){
        	holder.onePic.setVisibility(View.GONE);
        	holder.multiPicsLayout.setVisibility(View.GONE);
        }else if(count == 1){
        	holder.onePic.setVisibility(View.VISIBLE);
        	holder.multiPicsLayout.setVisibility(View.GONE);
        	String imgUrl = "";
        	// An uploaded photo wins over a local file. A local path is used only when the file it
        	// points to still exists on disk.
        	if(attachments != null && attachments.size() >= 1 && !TextUtils.isEmpty(attachments.get(0).getPhoto())){
        		imgUrl = StringUtils.toImageUrl(attachments.get(0).getPhoto());
        		
        		holder.onePic.setOnClickListener(new OnPicClickListener(attachments, 0));
        	} else if(localAttachments != null && localAttachments.size() >= 1 && !TextUtils.isEmpty(localAttachments.get(0).getLocalPath())
        			&& new File(Uri.parse(localAttachments.get(0).getLocalPath()).getPath()).exists()){
        		imgUrl = localAttachments.get(0).getLocalPath();
        		
        		holder.onePic.setOnClickListener(new OnPicClickListener(localAttachments, 0));
        	}
        	Logger.d("imgUrl: " + imgUrl, new Object[]{});
        	ImageLoader.getInstance().displayImage(imgUrl, holder.onePic, imageOptions);
        }else if(count == 4){
        	holder.onePic.setVisibility(View.GONE);
        	holder.multiPicsLayout.setVisibility(View.VISIBLE);
        	ArrayList<ImageView> multiPics = new ArrayList<ImageView>();
        	multiPics.add(holder.multiPic0);
        	multiPics.add(holder.multiPic1);
        	multiPics.add(holder.multiPic2);
        	multiPics.add(holder.multiPic3);
        	multiPics.add(holder.multiPic4);
        	multiPics.add(holder.multiPic5);
        	multiPics.add(holder.multiPic6);
        	multiPics.add(holder.multiPic7);
        	multiPics.add(holder.multiPic8);
        	int leftMove = 0;
        	for(int i=0; i<multiPics.size(); i++){
        		// Every slot starts GONE, so only the slots that pass the checks below become
        		// visible on this bind.
        		multiPics.get(i).setVisibility(View.GONE);
        		//四张图时第三列留空占位，每行两张
        		if(i == 2 || i == 5){
        			multiPics.get(i).setVisibility(View.INVISIBLE);
        			leftMove = -1;
        			continue;
        		}
        		if(i + leftMove >= count){
        			continue;
        		}
        		multiPics.get(i).setVisibility(View.VISIBLE);
        		String imgUrl = "";
        		if(attachments != null && attachments.size() >= i + leftMove + 1 && !TextUtils.isEmpty(attachments.get(i + leftMove).getPhoto())){
        			imgUrl = StringUtils.toImageUrl(attachments.get(i + leftMove).getPhoto());
        			
        			// When the uploaded URL is shown but a local copy exists at the same index, a
        			// tap opens the local list. Otherwise it opens the uploaded list.
        			if(localAttachments != null && localAttachments.size() >= i + leftMove + 1 && !TextUtils.isEmpty(localAttachments.get(i + leftMove).getLocalPath())){
        				multiPics.get(i).setOnClickListener(new OnPicClickListener(localAttachments, i + leftMove));
        			} else {
        				multiPics.get(i).setOnClickListener(new OnPicClickListener(attachments, i + leftMove));
        			}
        		} else if(localAttachments != null && localAttachments.size() >= i + leftMove + 1 && !TextUtils.isEmpty(localAttachments.get(i + leftMove).getLocalPath())
        				&& new File(Uri.parse(localAttachments.get(i + leftMove).getLocalPath()).getPath()).exists()){
        			imgUrl = localAttachments.get(i + leftMove).getLocalPath();
        			
        			multiPics.get(i).setOnClickListener(new OnPicClickListener(localAttachments, i + leftMove));
        		}
        		Logger.d("imgUrl: " + imgUrl, new Object[]{});
        		ImageLoader.getInstance().displayImage(imgUrl, multiPics.get(i), imageOptions);
        	}
        }else{
        	holder.onePic.setVisibility(View.GONE);
        	holder.multiPicsLayout.setVisibility(View.VISIBLE);
        	ArrayList<ImageView> multiPics = new ArrayList<ImageView>();
        	multiPics.add(holder.multiPic0);
        	multiPics.add(holder.multiPic1);
        	multiPics.add(holder.multiPic2);
        	multiPics.add(holder.multiPic3);
        	multiPics.add(holder.multiPic4);
        	multiPics.add(holder.multiPic5);
        	multiPics.add(holder.multiPic6);
        	multiPics.add(holder.multiPic7);
        	multiPics.add(holder.multiPic8);
        	// Rows used by the photos, rounded up. For example, 5 photos give ceil(5/3) = 2 rows.
        	int rows = (int) Math.ceil(count / (double)picsPerRow);
        	for(int i=0; i<multiPics.size(); i++){
        		if(i >= count){
        			// An empty slot inside a used row stays INVISIBLE, so the photos before it
        			// keep their width and left alignment. Slots in rows below the last used row
        			// are GONE. With 5 photos, slot 5 is in row 2 (INVISIBLE) and slots 6 to 8 are
        			// in row 3 (GONE).
        			if((int) Math.ceil((i + 1) / (double)picsPerRow) <= rows){
        				//还没到一行显示完，显示占位图，保证照片是顶格对齐的
                    	multiPics.get(i).setVisibility(View.INVISIBLE);
        			} else {
                    	multiPics.get(i).setVisibility(View.GONE);
        			}
                	continue;
        		}
        		multiPics.get(i).setVisibility(View.VISIBLE);
        		String imgUrl = "";
        		// Chooses the source the same way as the single-photo case. The tapped index is
        		// the slot index, since no spacer slots exist in this layout.
        		if(attachments != null && attachments.size() >= i + 1 && !TextUtils.isEmpty(attachments.get(i).getPhoto())){
        			imgUrl = StringUtils.toImageUrl(attachments.get(i).getPhoto());

        			if(localAttachments != null && localAttachments.size() >= i + 1 && !TextUtils.isEmpty(localAttachments.get(i).getLocalPath())){
        				multiPics.get(i).setOnClickListener(new OnPicClickListener(localAttachments, i));
        			} else {
        				multiPics.get(i).setOnClickListener(new OnPicClickListener(attachments, i));
        			}
        		} else if(localAttachments != null && localAttachments.size() >= i + 1 && !TextUtils.isEmpty(localAttachments.get(i).getLocalPath())
        				&& new File(Uri.parse(localAttachments.get(i).getLocalPath()).getPath()).exists()){
        			imgUrl = localAttachments.get(i).getLocalPath();
        			
        			multiPics.get(i).setOnClickListener(new OnPicClickListener(localAttachments, i));
        		}
        		Logger.d("imgUrl: " + imgUrl, new Object[]{});
        		ImageLoader.getInstance().displayImage(imgUrl, multiPics.get(i), imageOptions);
        	}
        }
    	
    	holder.dateTime.setText(StringUtils.formatDateTime(date));
    	
    	// Only the author sees delete. INVISIBLE instead of GONE keeps the button's space, so the
    	// row layout stays the same for every post.
    	if(footprint.getUser() != null && footprint.getUser().getId() == currentUserId){
    		holder.deleteButton.setVisibility(View.VISIBLE);
    		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(clickListener != null) {
						clickListener.onDeleteClick(position, footprint);
					}
				}
			});
    	} else {
        	holder.deleteButton.setVisibility(View.INVISIBLE);
    	}
    	// The more button is passed to the callback as an anchor, for example to place a popup
    	// beside it.
    	holder.moreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(clickListener != null){
					clickListener.onMoreClick(position, footprint, holder.moreButton);
				}
			}
		});
    	
    	// The praise-and-comment block appears when either list has entries. Each part inside it
    	// is then shown or hidden on its own.
    	if((footprint.getPraises() != null && footprint.getPraises().size() > 0) 
    			|| (footprint.getComments() != null && footprint.getComments().size() > 0)){
    		holder.praiseAndCommentLayout.setVisibility(View.VISIBLE);
    		if(footprint.getPraises() != null && footprint.getPraises().size() > 0){
    			// Builds a plain comma-separated list of names, skipping praises with no user or
    			// an empty name. The check on length greater than 2 removes only a trailing ", "
    			// that was really appended.
    			StringBuilder praises = new StringBuilder();
    			for(Footprint.Praise praise : footprint.getPraises()){
    				if(praise.getUser() != null && !TextUtils.isEmpty(praise.getUser().getScreenName())){
    					praises.append(praise.getUser().getScreenName()).append(", ");
    				}
    			}
    			if(praises.length() > 2){
    				praises.delete(praises.length() - 2, praises.length());
    			}
    			if(praises.length() > 0){
	    			holder.praiseLayout.setVisibility(View.VISIBLE);
	    			holder.praiseText.setText(praises.toString());
    			} else {
	    			holder.praiseLayout.setVisibility(View.GONE);
    				holder.praiseText.setText("");
    			}
    		} else {
    			holder.praiseLayout.setVisibility(View.GONE);
    			holder.praiseText.setText("");
    		}
    		
    		// Replaces the plain text with styled, clickable names built by TextViewParser. Each
    		// name opens that user's profile. The separator depends only on the index, so none
    		// follows the last praise in the list.
    		if(footprint.getPraises() != null && footprint.getPraises().size() > 0){
    			TextViewParser tvp = new TextViewParser();
    			for(int i=0; i<footprint.getPraises().size(); i++){
    				final Footprint.Praise praise = footprint.getPraises().get(i);
    				if(praise.getUser() != null && !TextUtils.isEmpty(praise.getUser().getScreenName())){
    					tvp.appendClickableText(praise.getUser().getScreenName(), BaseInfoUtil.dpToPx(16.0F), context.getResources().getColor(R.color.light_blue_1), new View.OnClickListener() {
    						
    						@Override
    						public void onClick(View v) {
    							Intent intent = new Intent(context, ChatPersonDetailInfoActivity.class);
    	            			Contact contact = new Contact();
    	            			contact.setId(praise.getUser().getId());
    	            			contact.setScreenName(praise.getUser().getScreenName());
    	            			Contact.Avatar avatar = new Contact().new Avatar();
    	            			if(praise.getUser().getAvatar() != null){
    	            				avatar.setSmall(praise.getUser().getAvatar().getSmall());
    	            			}
    	            			contact.setAvatar(avatar);
    	            			contact.setClassId(footprint.getClassId());
    	            			contact.setUuid(praise.getUser().getUuid());
    	            			intent.putExtra("contact", contact);
                            	context.startActivity(intent);
    						}
    					});
    				}
    				if(i < footprint.getPraises().size() - 1){
    					tvp.appendText(", ", BaseInfoUtil.dpToPx(16.0F), context.getResources().getColor(R.color.dark_gray_text));
    				}
    			}
    			tvp.applyTo(holder.praiseText);
    			holder.praiseLayout.setVisibility(View.VISIBLE);
    		} else {
    			holder.praiseLayout.setVisibility(View.GONE);
    			holder.praiseText.setText("");
    		}
    		
    		if(footprint.getComments() != null && footprint.getComments().size() > 0){
    			holder.commentLayout.setVisibility(View.VISIBLE);
    			// Comment views are created on each bind, so the ones added for the row's previous
    			// footprint are removed first.
    			holder.commentLayout.removeAllViews();
    			for(final Footprint.Comment comment : footprint.getComments()){
    				// A comment with no author or an empty author name is skipped entirely.
    				if(comment.getUser() == null || TextUtils.isEmpty(comment.getUser().getScreenName())){
        				continue;
        			}
    				TextViewParser tvp = new TextViewParser();
    				// Each comment gets its own text view: author name, an optional reply marker
    				// and the replied-to name, then the body. Both names open profiles.
    				EmojiconTextView etv = new EmojiconTextView(context);
    				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    				etv.setLayoutParams(lp);
    				tvp.appendClickableText(comment.getUser().getScreenName(), BaseInfoUtil.dpToPx(16.0F), context.getResources().getColor(R.color.light_blue_1), new View.OnClickListener() {
    					
    					@Override
    					public void onClick(View v) {
    						Intent intent = new Intent(context, ChatPersonDetailInfoActivity.class);
        	            			Contact contact = new Contact();
        	            			contact.setId(comment.getUser().getId());
        	            			contact.setScreenName(comment.getUser().getScreenName());
        	            			Contact.Avatar avatar = new Contact().new Avatar();
        	            			if(comment.getUser().getAvatar() != null){
        	            				avatar.setSmall(comment.getUser().getAvatar().getSmall());
        	            			}
        	            			contact.setAvatar(avatar);
        	            			contact.setClassId(footprint.getClassId());
    	            			contact.setUuid(comment.getUser().getUuid());
        	            			intent.putExtra("contact", contact);
                            	context.startActivity(intent);
    					}
    				});
    				if(comment.getReplyUser() != null && !TextUtils.isEmpty(comment.getReplyUser().getScreenName())){
    					tvp.appendText(context.getResources().getString(R.string.reply), BaseInfoUtil.dpToPx(16.0F), context.getResources().getColor(R.color.dark_gray_text));
    					tvp.appendClickableText(comment.getReplyUser().getScreenName(), BaseInfoUtil.dpToPx(16.0F), context.getResources().getColor(R.color.light_blue_1), new View.OnClickListener() {
    						
    						@Override
    						public void onClick(View v) {
    							Intent intent = new Intent(context, ChatPersonDetailInfoActivity.class);
        	            			Contact contact = new Contact();
        	            			contact.setId(comment.getReplyUser().getId());
        	            			contact.setScreenName(comment.getReplyUser().getScreenName());
        	            			Contact.Avatar avatar = new Contact().new Avatar();
        	            			if(comment.getReplyUser().getAvatar() != null){
        	            				avatar.setSmall(comment.getReplyUser().getAvatar().getSmall());
        	            			}
        	            			contact.setAvatar(avatar);
        	            			contact.setClassId(footprint.getClassId());
    	            			contact.setUuid(comment.getReplyUser().getUuid());
        	            			intent.putExtra("contact", contact);
                            	context.startActivity(intent);
    						}
    					});
    				}
    				// The body, prefixed with ": ", is clickable as well and reports the tapped
    				// comment, with the row's position and footprint, to the callback.
    				tvp.appendClickableText(": " + comment.getDetail(), BaseInfoUtil.dpToPx(16.0F), context.getResources().getColor(R.color.dark_gray_text), new View.OnClickListener() {
    					
    					@Override
    					public void onClick(View v) {
    						LogUtil.e(tag, "onClick: ScreenName: " + comment.getUser().getScreenName());
    						if(clickListener != null){
        						clickListener.onCommentClick(position, footprint, comment);
        					}
    					}
    				});
    				tvp.applyTo(etv);
    				holder.commentLayout.addView(etv);
    			}
    		} else {
    			holder.commentLayout.setVisibility(View.GONE);
    		}
    	} else {
    		holder.praiseAndCommentLayout.setVisibility(View.GONE);
    	}
    	
        return convertView;
    }

    /**
     * Opens the image pager on the given list, starting at the tapped index. The list and index
     * are fixed when the listener is created during a bind.
     */
    private class OnPicClickListener implements View.OnClickListener {
		ArrayList<ImageAttachment> attachments;
		int index;
		
		public OnPicClickListener(ArrayList<ImageAttachment> attachments, int index) {
			this.attachments = attachments;
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, ShowImagesPagerActivity.class);
			intent.putExtra("attachments", attachments);
			intent.putExtra("current_index", index);
			context.startActivity(intent);
		}
    }
    
    /**
     * Child views looked up once when a row is inflated and kept as the row's tag for reuse. The
     * nine multiPic fields are the three-by-three grid in row-major order.
     */
    static final class ViewHolder {
        ImageView avatar;
        TextView name;
        EmojiconTextView content;
        TextView fullTextButton;
        
        LinearLayout onePicLayout;
        TableLayout multiPicsLayout;
        ImageView onePic;
        ImageView multiPic0;
        ImageView multiPic1;
        ImageView multiPic2;
        ImageView multiPic3;
        ImageView multiPic4;
        ImageView multiPic5;
        ImageView multiPic6;
        ImageView multiPic7;
        ImageView multiPic8;
        
        TextView dateTime;
        TextView deleteButton;
        ImageView moreButton;
        LinearLayout praiseAndCommentLayout;
        LinearLayout praiseLayout;
        TextView praiseText;
        LinearLayout commentLayout;
        ImageView failureIcon;
        ProgressBar uploadProgress;
	}
    
    /**
     * Callbacks for actions the host handles. Each receives the row position and the footprint
     * bound when the tap listener was set.
     */
    public interface OnViewsClickListener{
    	void onDeleteClick(int position, Footprint footprint);
		void onMoreClick(int position, Footprint footprint, View anchor);
		void onCommentClick(int position, Footprint footprint, Footprint.Comment comment);
		void onRetryClick(int position, Footprint item);
    }

}
