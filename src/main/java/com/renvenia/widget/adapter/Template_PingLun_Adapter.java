/*
 * Binds a list of footprints into list rows. Each row shows the author's avatar and name, the
 * detail text, the time, an image grid of up to nine pictures, praise avatars and a comment list
 * fetched per row over Volley. Comment entry uses an EditText and send button that belong to the
 * hosting PingLunListActivity. Sending posts a create request; on success it sets needsRefresh and
 * requests a list layout, and the global layout listener then appends the new comment to the row
 * at selectedPosition. selectedPosition, replyCommentId and replyComment carry state between the
 * comment click, the send and the append steps.
 */
package com.renvenia.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.ChatPersonDetailInfoActivity;
import com.renvenia.ui.activity.PingLunListActivity;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.SoftKeyboard;
import com.renvenia.util.TextUtil;
import com.renvenia.util.TimeUtil;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.util.TextViewParser;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.request.CommentsCreateFootprintCommentRequest;
import net.pellato.android.duxue.entity.request.CommentsShowFootprintCommentsRequest;
import net.pellato.android.duxue.entity.response.CommentsCreateFootprintCommentResponse;
import net.pellato.android.duxue.entity.response.CommentsShowFootprintCommentsResponse;
import net.pellato.android.duxue.entity.response.UsersShowResponse;
import net.pellato.android.duxue.module.home.circle.adapter.ClassCircleListAdapter;
import net.pellato.android.duxue.module.mine.album.AlbumListActivity;
import net.pellato.android.duxue.module.mine.growthfile.ShowImagesPagerActivity;

public class Template_PingLun_Adapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<Footprint> footprints;
	PopupWindow popupWindow;
	/**
	 * Keys for keyed view tags: the row's ViewHolder is stored under viewHolderKey, and the row
	 * position under positionKey.
	 */
	private static final int viewHolderKey = R.id.view_holder;
	/**
	 * The position under this key is written only when getView inflates a new row; appendComment
	 * reads it back to pick the footprint.
	 */
	private static final int positionKey = R.id.position;
	int itemLayoutId;
	TextView sendButton;
	/**
	 * Comment returned by the last successful create request; appendComment renders it and
	 * resetCommentInput clears it.
	 */
	Footprint.Comment replyComment;
	private float density;
	int extra;
	protected int screenWidth;
	protected int screenHeight;
	private int highlightColor;
	PingLunListActivity activity;
	public View currentView;
	public LinearLayout currentLayout;
	public ViewHolder currentHolder;
	/**
	 * Set by scheduleLayoutRefresh and consumed once by layoutListener, so a layout pass appends a
	 * comment only after a send succeeds.
	 */
	boolean needsRefresh = false;
	EditText commentEdit;
	protected boolean pending = false;
	/**
	 * Reply target sent with the next create request; 0 after resetCommentInput, set when a
	 * comment's text is clicked while viewsClickListener is registered.
	 */
	protected int replyCommentId = 0;
	/**
	 * Starts at 1 and rises by one for every comments response that carries a comment list.
	 */
	public int page =1;
	/**
	 * When true, getView binds only the header and images, with no praises or comment request.
	 */
	private boolean commentsHidden;
	protected LinearLayout faceInputLayout;
	// 当前操作的条目位置
	protected int selectedPosition;
	/**
	 * Runs after every layout pass of the list. The needsRefresh guard makes it act once per
	 * scheduled refresh, then clears the input box after appendComment has run.
	 */
	ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			if (needsRefresh) {
				needsRefresh = false;
				appendComment(commentEdit.getText().toString());
				commentEdit.setText("");
			}
		}
	};

	/**
	 * The activity's contentList, used to map selectedPosition to an on-screen child.
	 */
	private ListView listView;

	/**
	 * The context must be a PingLunListActivity, or the cast throws. Density, screen size and the
	 * theme's highlighted text color are read once here and reused for every row.
	 */
	public Template_PingLun_Adapter(Context context,
			List<Footprint> footprints, int itemLayoutId, int extra,
			boolean commentsHidden) {
		this.extra = extra;
		this.context = context;
		density = context.getResources().getDisplayMetrics().density;
		this.footprints = footprints;
		this.itemLayoutId = itemLayoutId;
		screenWidth = Common.getInstance().getScreenWidth();
		screenHeight = Common.getInstance().getScreenHeight();
		highlightColor = ThemeUtils.resolveThemeAttr(this.context,
				R.attr.highlightedTextColor).data;
		this.inflater = LayoutInflater.from(context);
		this.activity = ((PingLunListActivity) context);
		this.listView = this.activity.contentList;
		this.commentsHidden = commentsHidden;

	}

	@Override
	public int getCount() {
		return footprints.size();
	}

	@Override
	public Object getItem(int arg0) {
		return footprints.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Binds one row in a fixed order: view lookup, time, one-time input wiring, layout listener,
	 * avatar click, header, praises and comments, then the image grid.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final Footprint footprint = footprints.get(position);
		View layoutView = null;
		// createItemView sets only keyed tags, so the plain tag of the rows it makes stays null. A
		// row is reused only when it carries a plain tag.
		if (convertView == null || convertView.getTag() == null) {
			layoutView = createItemView(convertView, null);
			holder = (ViewHolder) layoutView.getTag(viewHolderKey);
			layoutView.setTag(positionKey, position);
		} else {
			holder = (ViewHolder) convertView.getTag(viewHolderKey);
			layoutView = convertView;
		}

		// The dateline is in seconds. Appending "000" gives a millisecond string for TimeUtil,
		// e.g. "5" becomes "5000". A zero dateline leaves the previous text in place.
		if (footprint.getDateline() != 0) {
			String time = TimeUtil.formatTime(footprint.getDateline() + "000");
			holder.createTimeText.setText(time);
		}

		// The input box and send button live on the activity, so they are looked up once, on the
		// first getView call.
		if (commentEdit == null) {
			commentEdit = (EditText) activity.findViewById(R.id.et_comment);
			// 弹出键盘
			commentEdit.setFocusable(true);
			commentEdit.requestFocus();
		}
		// The send listener is attached only once; it posts to the footprint at selectedPosition.
		if (sendButton == null) {
			sendButton = (TextView) activity.findViewById(R.id.tv_comment_send);
			sendButton.setOnClickListener(createSendClickListener(footprint,
					layoutView));
		}
		// getView runs for every row. Removing the listener before adding it keeps exactly one
		// registration on the observer.
		listView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
		listView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		// The contact extra is added only when the author isn't the current user. The author
		// object is turned into a Contact by a JSON round trip.
		holder.headImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AlbumListActivity.class);
				if (Common.getInstance().getCurrentUserId() != footprint.getUser().getId()) {
					JsonUtil<Object> jsonUtil = new JsonUtil<Object>();
					String s = jsonUtil.toJson(footprint.getUser());
					Contact cc = (Contact) new JsonUtil().fromJson(s, Contact.class.getName());
					intent.putExtra("contact", cc);
				}
				context.startActivity(intent);
			}
		});

		LinearLayout linearLayout = (LinearLayout) layoutView
				.findViewById(R.id.totalpinglunLinearLayout);
		LinearLayout pingLunLinearLayout = (LinearLayout) layoutView
				.findViewById(R.id.totalpinglunLinearLayout2);
		// A TextView in the first child slot of the comment area is hidden on every bind.
		View pinglunTextView = linearLayout.getChildAt(0);
		if (pinglunTextView instanceof TextView) {
			pinglunTextView.setVisibility(View.GONE);
		}
		// Clears comment views left from an earlier bind before the new request fills the layout
		// again.
		pingLunLinearLayout.removeAllViews();
		// 内容与头像
		bindHeader(footprint, holder);
		if (!commentsHidden) {
			// 赞列表
			bindPraises(footprint, holder);
			// 评论列表
			loadComments(layoutView, footprint, pingLunLinearLayout, holder);
		}

		// 图片
		List<ImageAttachment> images = footprint.getAttachments() == null ? new ArrayList<ImageAttachment>()
				: footprint.getAttachments();
		// Width available for the grid: the screen width minus 75dp. Example: 1080px at density 3
		// gives 1080 - 225 = 855px.
		int mWidth = (int) (screenWidth - 60 * density - 5 * density - 10
				* density);

		// 网格布局的图片视图
		List<ImageView> imageViews = new ArrayList<ImageView>();
		// Fills imageViews in display order and shows only the grid rows that the image count
		// needs.
		bindImageGrid(holder, images, imageViews);

		final Footprint fp = footprint;
		// Hides every candidate view first, so slots past the image count stay hidden.
		for (int i = 0; i < imageViews.size(); i++) {
			ImageView view = (ImageView) imageViews.get(i);
			view.setScaleType(ScaleType.CENTER_CROP);
			view.setVisibility(View.GONE);
		}

		for (int i = 0; i < images.size(); i++) {
			ImageAttachment attachment = images.get(i);
			ImageView view = (ImageView) imageViews.get(i);
			view.setVisibility(View.VISIBLE);
			LayoutParams lp = (LayoutParams) view.getLayoutParams();
			// A single picture gets two thirds of mWidth and the rest get one third, each less
			// 3dp. With 855px at density 3 that is 570 - 9 = 561px, against 285 - 9 = 276px.
			if (i == 0 && images.size() == 1) {
				lp.height = (int) (mWidth * 2 / 3.0F - 3 * density);
				lp.width = (int) (mWidth * 2 / 3.0F - 3 * density);
			} else {
				lp.height = (int) (mWidth * (1) / 3.0F - 3 * density);
				lp.width = (int) (mWidth * (1) / 3.0F - 3 * density);
			}

			view.setLayoutParams(lp);
			// A missing photo yields an empty URL for the image loader.
			String url = (attachment.getPhoto() != null) ? StringUtils
					.getScreenImageUrl(attachment.getPhoto()) : "";
			// The index stored here is parsed back as current_index by the click listener.
			view.setTag(i);
			view.setOnClickListener(createImageClickListener(fp));
			ImageUtil.displayImageSimple(view, url, 0,
					ImageScaleType.EXACTLY, false);
		}
		layoutView.setPadding(0, (int) (5 * density), 0, (int) (5 * density));
		return layoutView;
	}

	/**
	 * Opens the image pager on all of this footprint's attachments. The clicked view's tag must
	 * hold its integer index, as getView sets it.
	 */
	public OnClickListener createImageClickListener(final Footprint f) {
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ShowImagesPagerActivity.class);
				intent.putExtra("attachments", f.getAttachments());
				intent.putExtra("current_index", Integer.parseInt(v.getTag()
						.toString()));
				context.startActivity(intent);
			}
		};
		return clickListener;
	}

	/**
	 * Always inflates a fresh row and makes a new holder. The arguments are overwritten, not
	 * reused. The image1 to image3 ids appear in both firstRow and firstRowSmall, so each is
	 * looked up inside its own row.
	 */
	private View createItemView(View convertView, ViewHolder holder) {
		convertView = inflater.inflate(itemLayoutId, null);
		holder = new ViewHolder();
		holder.headImage = (ImageView) convertView.findViewById(R.id.head);
		holder.titleText = (TextView) convertView.findViewById(R.id.title);
		holder.timeText = (TextView) convertView.findViewById(R.id.time);
		holder.contentText = (TextView) convertView.findViewById(R.id.content);
		holder.createTimeText = (TextView) convertView
				.findViewById(R.id.createat);
		holder.deleteText = (TextView) convertView.findViewById(R.id.delete);

		holder.praiseImageContainer = (LinearLayout) convertView
				.findViewById(R.id.ll_praise_image);
		holder.praiseContainer = (LinearLayout) convertView
				.findViewById(R.id.zancontainer);
		holder.commentContainer = (LinearLayout) convertView
				.findViewById(R.id.plcontainer);

		holder.firstRow = (LinearLayout) convertView
				.findViewById(R.id.firstrow);
		holder.firstRowImage1 = (ImageView) holder.firstRow
				.findViewById(R.id.image1);
		holder.firstRowImage2 = (ImageView) holder.firstRow
				.findViewById(R.id.image2);
		holder.firstRowImage3 = (ImageView) holder.firstRow
				.findViewById(R.id.image3);

		holder.firstRowSmall = (LinearLayout) convertView
				.findViewById(R.id.firstrowSmall);
		holder.firstRowSmallImage1 = (ImageView) holder.firstRowSmall
				.findViewById(R.id.image1);
		holder.firstRowSmallImage2 = (ImageView) holder.firstRowSmall
				.findViewById(R.id.image2);
		holder.firstRowSmallImage3 = (ImageView) holder.firstRowSmall
				.findViewById(R.id.image3);

		holder.secondRow = (LinearLayout) convertView
				.findViewById(R.id.secondrow);
		holder.secondRowImage4 = (ImageView) holder.secondRow
				.findViewById(R.id.image4);
		holder.secondRowImage5 = (ImageView) holder.secondRow
				.findViewById(R.id.image5);
		holder.secondRowImage6 = (ImageView) holder.secondRow
				.findViewById(R.id.image6);

		holder.thirdRow = (LinearLayout) convertView
				.findViewById(R.id.thirdrow);
		holder.thirdRowImage7 = (ImageView) holder.thirdRow
				.findViewById(R.id.image7);
		holder.thirdRowImage8 = (ImageView) holder.thirdRow
				.findViewById(R.id.image8);
		holder.thirdRowImage9 = (ImageView) holder.thirdRow
				.findViewById(R.id.image9);

		convertView.setTag(viewHolderKey, holder);
		return convertView;
	}

	/**
	 * Picks visible rows by image count and appends views to out in display order. One image uses
	 * firstRowImage1 alone, then the second and third rows; otherwise the three small first-row
	 * views come first. Example: 4 images show firstRowSmall and secondRow, and images 0 to 2 fill
	 * the small row while image 3 lands in image4. Zero images or more than nine hide every row.
	 */
	public void bindImageGrid(ViewHolder holder2,
			List<ImageAttachment> images, List<ImageView> out) {
		boolean isOnlyOneImage = false;
		if (images.size() == 1) {
			isOnlyOneImage = true;
			out.add(holder2.firstRowImage1);

			holder2.firstRow.setVisibility(View.VISIBLE);
			holder2.firstRowSmall.setVisibility(View.GONE);
			holder2.secondRow.setVisibility(View.GONE);
			holder2.thirdRow.setVisibility(View.GONE);
		} else if (images.size() > 1 && images.size() <= 3) {
			// 只显示第一层
			holder2.firstRow.setVisibility(View.GONE);
			holder2.firstRowSmall.setVisibility(View.VISIBLE);
			holder2.secondRow.setVisibility(View.GONE);
			holder2.thirdRow.setVisibility(View.GONE);
		} else if (images.size() > 3 && images.size() <= 6) {
			// 显示第一层和第二层
			holder2.firstRow.setVisibility(View.GONE);
			holder2.firstRowSmall.setVisibility(View.VISIBLE);
			holder2.secondRow.setVisibility(View.VISIBLE);
			holder2.thirdRow.setVisibility(View.GONE);
		} else if (images.size() > 6 && images.size() <= 9) {
			// 显示三层全部
			holder2.firstRow.setVisibility(View.GONE);
			holder2.firstRowSmall.setVisibility(View.VISIBLE);
			holder2.secondRow.setVisibility(View.VISIBLE);
			holder2.thirdRow.setVisibility(View.VISIBLE);
		} else {
			holder2.firstRow.setVisibility(View.GONE);
			holder2.firstRowSmall.setVisibility(View.GONE);
			holder2.secondRow.setVisibility(View.GONE);
			holder2.thirdRow.setVisibility(View.GONE);
		}

		// 绑定第一行的图片
		if (!isOnlyOneImage) {
			out.add(holder2.firstRowSmallImage1);
			out.add(holder2.firstRowSmallImage2);
			out.add(holder2.firstRowSmallImage3);
		}
		out.add(holder2.secondRowImage4);
		out.add(holder2.secondRowImage5);
		out.add(holder2.secondRowImage6);
		out.add(holder2.thirdRowImage7);
		out.add(holder2.thirdRowImage8);
		out.add(holder2.thirdRowImage9);

	}

	/**
	 * Falls back to an empty avatar URL when the user, avatar or small size is missing. The name
	 * is blanked when there is no user.
	 */
	public void bindHeader(Footprint footprint, ViewHolder holder) {
		String img_url = "";
		if (footprint.getUser() != null) {
			if (footprint.getUser().getAvatar() != null
					&& footprint.getUser().getAvatar().getSmall() != null)
				img_url = footprint.getUser().getAvatar().getSmall();
			holder.titleText.setText(footprint.getUser().getScreenName());
		} else {
			holder.titleText.setText("");
		}

		ImageUtil.displayRoundedImage(holder.headImage, img_url, 0,
				ImageScaleType.EXACTLY, 10, false);
		holder.contentText.setText(footprint.getDetail());

	}

	/**
	 * Hides the praise area when the list is null and builds avatar rows of imgPerRow each. Every
	 * praise must have a user with an avatar, because those are read without checks.
	 */
	public void bindPraises(Footprint footprint, ViewHolder holder) {
		List<Footprint.Praise> praises = footprint.getPraises();
		if (praises == null) {
			praises = new ArrayList<Footprint.Praise>();
			holder.praiseContainer.setVisibility(View.GONE);
		} else {
			holder.praiseContainer.setVisibility(View.VISIBLE);
		}
		// Avatars that fit in 80% of the screen width at 35dp each. Example: 1080px at density 3
		// gives 864 / 105 = 8.2, so 8 per row.
		int imgPerRow = (int) (0.8 * screenWidth / (35 * density));

		LinearLayout layout = null;
		for (int i = 0; i < praises.size(); i++) {
			// Starts a new full-width horizontal row before the first avatar and after every
			// imgPerRow avatars.
			if (i % imgPerRow == 0) {
				layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				LayoutParams lp = new LayoutParams(-1, -2);
				layout.setLayoutParams(lp);
				holder.praiseImageContainer.addView(layout);
			}
			final Footprint.Praise praise = praises.get(i);
			NetworkImageView imageView = new NetworkImageView(context);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (32 * density),
					(int) (30 * density));
			imageView.setLayoutParams(params);
			imageView.setPadding((int) (5 * density), 0, 0, 0);
			imageView.setImageUrl(praise.getUser().getAvatar().getSmall(),
					VolleyUtil.getImageLoader());
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ChatPersonDetailInfoActivity.class);
					UsersShowResponse user = praise.getUser();
					// Clicking your own avatar does nothing; others open the detail screen with a
					// Contact copied field by field from the user.
					if (user.getId() != Common.getInstance().getCurrentUserId()) {
						Contact contact = new Contact();
						contact.setId(user.getId());
						contact.setScreenName(user.getScreenName());
						contact.setType(user.getType());
						Contact.Avatar avatar = new Contact().new Avatar();
						avatar.setSmall(user.getAvatar().getSmall());
						avatar.setLarge(user.getAvatar().getLarge());
						contact.setAvatar(avatar);
						contact.setBackground(user.getBackground());
						contact.setTelephone(user.getTelephone());
						contact.setLocationId(user.getLocationId());
						contact.setLocation(user.getLocation());
						contact.setClassId(footprint.getClassId());
						contact.setBackground(user.getBackground());
						contact.setUuid(user.getUuid());
						intent.putExtra("contact", contact);
						context.startActivity(intent);
					}
				}
			});
			layout.addView(imageView);
		}
	}

	/**
	 * Records the row being loaded. Any held comments are dropped so the first-page response
	 * replaces them.
	 */
	public void loadComments(View view, Footprint footprint,
			LinearLayout layout, ViewHolder holder) {
		// getView calls this for every row, so these fields end up holding the most recently bound
		// row.
		currentView = view;
		currentLayout = layout;
		currentHolder = holder;
		// Both branches leave the footprint with an empty, non-null list, which showComments
		// relies on.
		if (footprint.getComments() == null) {
			footprint.setComments(new ArrayList<Footprint.Comment>());
		} else {
			footprint.getComments().clear();
		}
		requestComments(view, footprint, layout, holder);
	}

	/**
	 * Asks for page 1 with size 10 for this footprint. onStart and onFinish2 drive the activity's
	 * swipe refresh indicator.
	 */
	private void requestComments(final View view, final Footprint footprint,
			final LinearLayout layout, final ViewHolder holder) {
		// Requests the first page of 10 comments for this footprint.
		final CommentsShowFootprintCommentsRequest request = new CommentsShowFootprintCommentsRequest(
				footprint.getId(), 1, 10,
				new ResponseListener<CommentsShowFootprintCommentsResponse>() {
					@Override
					public void onStart() {
						activity.swipeRefresh.setRefreshing(true);
					}
					@Override
					public void onFinish2 () {
						activity.swipeRefresh.setRefreshing(false);
					}

					@Override
					public void onCache(
							CommentsShowFootprintCommentsResponse response) {
						onCacheResponse(response);
					}

					@Override
					public void onSuccess(
							CommentsShowFootprintCommentsResponse response) {
						 showComments(response);

					}

					@Override
					public void onError(VolleyError error) {

					}

					public void onCacheResponse(CommentsShowFootprintCommentsResponse response) {
					}

					// Adds the fetched comments, shows the container only when any exist, and
					// rebuilds the row's comment views from the whole list.
					public void showComments(CommentsShowFootprintCommentsResponse response){
						if(response!=null ){
							if(response.getComments()!=null) {
							// The page advances only when the response has a comment list.
							page++;
								footprint.getComments().addAll(response.getComments());
						  }
						}
						if (footprint.getComments().size()==0) {
							holder.commentContainer.setVisibility(View.GONE);
						}else{
							holder.commentContainer.setVisibility(View.VISIBLE);
						}
						if (footprint.getComments() != null
								&& footprint.getComments().size() > 0) {
							layout.removeAllViews();
							for (int i = 0; i < footprint.getComments().size(); i++) {
								final Footprint.Comment comment = footprint
										.getComments().get(i);
								// Comments without a user or with an empty screen name are skipped
								// and get no view.
								if (comment.getUser() == null || TextUtils.isEmpty(comment.getUser().getScreenName())) {
									continue;
								}
								TextViewParser parser = new TextViewParser();
								EmojiconTextView textView = new EmojiconTextView(
										context);
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										RelativeLayout.LayoutParams.WRAP_CONTENT);
								textView.setLayoutParams(params);
								// The author's name is a clickable highlighted span that opens the
								// detail screen with a Contact carrying id, name, small avatar,
								// class id and uuid.
								parser.appendClickableText(comment.getUser()
										.getScreenName(), BaseInfoUtil.dip2px(16.0F),
										ThemeUtils.resolveThemeAttr(context,
												R.attr.highlightedTextColor).data,
										new OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(context, ChatPersonDetailInfoActivity.class);
												Contact contact = new Contact();
												contact.setId(comment.getUser().getId());
												contact.setScreenName(comment
														.getUser()
														.getScreenName());
												Contact.Avatar avatar = new Contact().new Avatar();
												avatar.setSmall(comment
														.getUser()
														.getAvatar()
														.getSmall());
												contact.setAvatar(avatar);
												contact.setClassId(footprint.getClassId());
												contact.setUuid(comment.getUser().getUuid());
												LogUtil.e("classid",""+contact.getClassId());
												intent.putExtra("contact",
														contact);
												context.startActivity(intent);
											}
										});
								// The "回复" marker and the reply user's clickable name are added
								// only when the reply user has a non-empty name.
								if (comment.getReplyUser() != null && !TextUtils.isEmpty(comment.getReplyUser().getScreenName()))	{
									parser.appendText("回复", BaseInfoUtil.dip2px(16.0F), context.getResources().getColor(R.color.dark_gray_text));
									parser.appendClickableText(comment.getReplyUser().getScreenName(), BaseInfoUtil.dip2px(16.0F),
											ThemeUtils.resolveThemeAttr(context,R.attr.highlightedTextColor).data,
											new OnClickListener() {
												@Override
												public void onClick(View v) {
													Intent intent = new Intent(context, ChatPersonDetailInfoActivity.class);
													Contact contact = new Contact();
													contact.setId(comment
															.getReplyUser()
															.getId());
													contact.setScreenName(comment.getReplyUser().getScreenName());
													Contact.Avatar avatar = new Contact().new Avatar();
													avatar.setSmall(comment.getReplyUser().getAvatar().getSmall());
													contact.setAvatar(avatar);
													contact.setClassId(footprint.getClassId());
													contact.setUuid(comment.getReplyUser().getUuid());
													intent.putExtra("contact",contact);
													context.startActivity(intent);
												}
											});
								}
								// Copies the loop index so the click listener sees this comment's
								// own index.
								final int p = i;
								parser.appendClickableText(
										": " + comment.getDetail(),
										BaseInfoUtil.dip2px(16.0F), context
												.getResources().getColor(
														R.color.dark_gray_text),
										new android.view.View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// The reply target and selectedPosition are recorded
												// only when a listener is registered. indexOf
												// returns the first footprint equal to this one.
												if (viewsClickListener != null) {
													viewsClickListener
															.onCommentClick(p,
																	footprint,
																	comment);
													replyCommentId = comment.getId();
													selectedPosition = footprints.indexOf(footprint);
												}
											}
										});
								parser.applyTo(textView);
								layout.addView(textView);
							}
						}
					}
				});
		// Both requests in this adapter disable Volley caching, so every bind fetches comments
		// from the network.
		request.setShouldCache(false);
		VolleyUtil.addRequest(request);
	}

	/**
	 * Builds either "user回复replyUser：detail" or "user：detail" with the name parts colored. An
	 * empty string is returned when the comment, its detail or the user's name is missing.
	 * Example: user "Ann", reply user "Bo", detail "hi" gives a 10-character text. The spans cover
	 * 0 to 3 ("Ann") and 5 to 8 ("Bo：").
	 */
	public Spanned buildCommentText(Footprint.Comment comment) {
		SpannableString ss = null;
		if (comment == null || comment.getDetail() == null) {
			ss = new SpannableString("");
			return ss;
		}
		if (comment.getUser() != null && comment.getReplyUser() != null
				&& comment.getUser().getScreenName() != null
				&& comment.getReplyUser().getScreenName() != null) {
			String userName = comment.getUser().getScreenName();
			String replyUserName = comment.getReplyUser().getScreenName();
			String text = userName + "回复" + replyUserName + "：" + comment.getDetail();
			ss = new SpannableString(text);
			ss.setSpan(new ForegroundColorSpan(highlightColor), 0, userName.length(),
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(highlightColor), userName.length() + 2,
					text.length() - comment.getDetail().length(),
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			return ss;
		} else {
			if (comment.getUser() != null && comment.getUser().getScreenName() != null) {
				String userName = comment.getUser().getScreenName();
				String text = userName + "：" + comment.getDetail();
				ss = new SpannableString(text);
				// In the plain form the span covers the name plus the full-width colon, e.g. 0 to
				// 4 for "Ann：".
				ss.setSpan(new ForegroundColorSpan(highlightColor), 0, userName.length() + 1,
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);

				return ss;
			}
		}
		return new SpannableString("");
	}

	/**
	 * Wraps the name in an HTML font tag whose color string comes from the usernamecolor resource.
	 */
	public String formatUserName(String userName) {
		return "<font color=\""
				+ context.getResources().getString(R.string.usernamecolor)
				+ "\">" + userName + "</font>";
	}

	/**
	 * Toggles the bar between VISIBLE and INVISIBLE, so its space is kept while hidden. Showing it
	 * also hides the activity's ll_face_input, looked up once and cached.
	 */
	public OnClickListener createFaceToggleListener(final LinearLayout faceBar) {
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faceBar.getVisibility() == View.VISIBLE) {
					faceBar.setVisibility(View.INVISIBLE);
					faceBar.startAnimation(AnimationUtils.loadAnimation(
							context, R.anim.fade_out));
				}else{
					faceBar.startAnimation(AnimationUtils.loadAnimation(
							context, R.anim.fade_in));
					faceBar.setVisibility(View.VISIBLE);
					if(faceInputLayout==null){
						faceInputLayout = (LinearLayout) activity.findViewById(R.id.ll_face_input);
					}
					faceInputLayout.setVisibility(View.GONE);
				}
			}
		};
		return listener;
	}

	/**
	 * Renders replyComment, not the passed text, into the comment area of the row at
	 * selectedPosition. It then resets the input and shows the comment container. When that row is
	 * off-screen nothing happens and the input is not reset.
	 */
	public void appendComment(String detail) {
		final View itemView = findCurrentItemView();

		if (itemView != null) {
			LinearLayout layout = (LinearLayout) itemView
					.findViewById(R.id.totalpinglunLinearLayout2);
			final EmojiconTextView textView = new EmojiconTextView(context);
			textView.setTextSize(15);
			textView.setTextColor(textView.getResources().getColor(R.color.black));
			textView.setText(buildCommentText(replyComment));
			final Footprint.Comment y = replyComment;
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Gray background marks the pressed comment; the popup's dismiss listener
					// clears it.
					v.setBackgroundColor(Color.parseColor("#999999"));
					showCommentPopup(v,y,itemView,footprints.get(Integer.parseInt(itemView.getTag(R.id.position).toString())));
				}
			});
			layout.addView(textView);
			layout.requestLayout();
			layout.invalidate();
			resetCommentInput();
			LinearLayout plcontainer = (LinearLayout) itemView.findViewById(R.id.plcontainer);
			plcontainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Maps an adapter position to a visible child by subtracting the first visible position and
	 * adding header count. Example: selected 7, first visible 5, one header gives child 3.
	 * ViewGroup.getChildAt returns null for an index outside the children.
	 */
	public View findCurrentItemView() {
		final int firstPos = listView.getFirstVisiblePosition();
		int hc = listView.getHeaderViewsCount();
		View itemView = listView.getChildAt((selectedPosition - firstPos) + hc);
		return itemView;

	}

	/**
	 * Requests a layout and sets needsRefresh, so the global layout listener appends the new
	 * comment after that pass.
	 */
	public void scheduleLayoutRefresh() {
		listView.requestLayout();
		listView.invalidate();
		needsRefresh = true;
	}

	/**
	 * Clears the reply target so the next create request carries 0, re-enables send and hides the
	 * keyboard.
	 */
	public void resetCommentInput() {
		replyCommentId = 0;
		replyComment = null;
		sendButton.setEnabled(true);
		SoftKeyboard.hideKeyboard(commentEdit);
	}

	/**
	 * Both arguments go unused. The target is read from selectedPosition at click time, which
	 * starts at 0, and empty text sends nothing.
	 */
	public OnClickListener createSendClickListener(final Footprint footprint,
			final View v) {
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				String detail = commentEdit.getText().toString();
				if(!"".equals(detail)){
					submitComment(footprints.get(selectedPosition), detail);
				}
			}
		};
		return listener;
	}


	public void submitComment(final Footprint footprint, String detail) {
		sendCommentRequest(detail, footprint);
	}

	/**
	 * Send is disabled from onStart until onFinish2. On success the new comment goes to the front
	 * of the footprint's list, becomes replyComment and triggers the layout-driven append. Failure
	 * shows a centered toast.
	 */
	private void sendCommentRequest(String detail, final Footprint footprint) {
		ResponseListener<CommentsCreateFootprintCommentResponse> responseListener = new ResponseListener<CommentsCreateFootprintCommentResponse>() {
			@Override
			public void onStart() {
				sendButton.setEnabled(false);
			}

			@Override
			public void onCache(CommentsCreateFootprintCommentResponse response) {
				onCacheResponse(response);
			}

			@Override
			public void onSuccess(CommentsCreateFootprintCommentResponse response) {
				  addNewComment(response);
			}

			@Override
			public void onError(VolleyError error) {
				GravityToast.show(MyApplication.getInstance(), "发表评论失败，请检查网络连接或稍后再试", Toast.LENGTH_SHORT, Gravity.CENTER);
			}

			public void addNewComment(CommentsCreateFootprintCommentResponse response) {
				if (response == null || response.getComment() == null)
					return;
				if (footprint.getComments() == null) {
					footprint.setComments(new ArrayList<Footprint.Comment>());
				}
				footprint.getComments().add(0, response.getComment());
				replyComment = response.getComment();
				commentEdit.setHint("");
				scheduleLayoutRefresh();
			}

			public void onCacheResponse(CommentsCreateFootprintCommentResponse response) {
			}

			@Override
			public void onFinish2() {
				 sendButton.setEnabled(true);
			}
		};
		// replyCommentId is read when the request is built, so a reply target picked earlier goes
		// with this send.
		CommentsCreateFootprintCommentRequest request = new CommentsCreateFootprintCommentRequest(footprint.getId(), replyCommentId,
				detail, responseListener);
		request.setShouldCache(false);
		VolleyUtil.addRequest(request);
	}

	/**
	 * Holds view references found once per inflated row. It is stored on the row under
	 * viewHolderKey.
	 */
	public class ViewHolder {
		LinearLayout praiseImageContainer;
		ImageView headImage;
		TextView titleText;
		TextView timeText;
		TextView contentText;
		public TextView createTimeText;
		public LinearLayout firstRow;
		public LinearLayout secondRow;
		public LinearLayout thirdRow;
		public TextView deleteText;

		public ImageView firstRowImage1;
		public ImageView firstRowImage2;
		public ImageView firstRowImage3;

		public ImageView firstRowSmallImage1;
		public ImageView firstRowSmallImage2;
		public ImageView firstRowSmallImage3;

		public ImageView secondRowImage4;
		public ImageView secondRowImage5;
		public ImageView secondRowImage6;

		public ImageView thirdRowImage7;
		public ImageView thirdRowImage8;
		public ImageView thirdRowImage9;

		public LinearLayout firstRowSmall;

		LinearLayout praiseContainer;

		LinearLayout commentContainer;

		ViewHolder() {
		}

	}

	/**
	 * When null, clicking comment text neither notifies anyone nor sets the reply target and
	 * selected row.
	 */
	ClassCircleListAdapter.OnViewsClickListener viewsClickListener;

	public void setViewsClickListener(ClassCircleListAdapter.OnViewsClickListener viewsClickListener) {
		this.viewsClickListener = viewsClickListener;
	}

	/* 点击评论之后的弹出框 */
	private void showCommentPopup(final View view,
								  Footprint.Comment comment,final View itemView,final Footprint footprint) {
		// Shows a two-entry popup under the clicked comment. Position 0 copies the view's text to
		// the clipboard, toasts and dismisses.
		View popView = View.inflate(context, R.layout.wechat_popuwindow, null);
		Animation push_t_in = AnimationUtils.loadAnimation(context,
				R.anim.push_top_in);
		popView.startAnimation(push_t_in);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// Builds the two menu rows, each a map of id and class_name, bound to R.id.class_name
		// through SimpleAdapter.
		for (int i = 0; i < 2; i++) {
			if (i == 0) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", "" + i);
				map.put("class_name", "复制");
				list.add(map);
			}
			if (i == 1) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", "" + i);
				map.put("class_name", "删除");
				list.add(map);
			}
		}

		String[] name = { "class_name"};
		int[] id = { R.id.class_name};
		// A local list inside the popup layout, distinct from the adapter's listView field.
		ListView listView = (ListView) popView.findViewById(R.id.list);
		listView.setAdapter(new SimpleAdapter(context, list,
				R.layout.wechat_popuwindow_listview_item, name, id));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
				if (position == 0) {
					if (view instanceof TextView) {
						TextUtil.copy(((TextView) view).getText().toString(),
								context);
						Toast.makeText(context, "成功复制到剪贴板", Toast.LENGTH_LONG)
								.show();
					}
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				}
			}
		});

		// The popup is created once and reused: 150dp wide and 50dp per entry, so 100dp tall. The
		// background drawable, focus and outside touch let a tap outside dismiss it.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(context);
			popupWindow
					.setWidth((int) (150 * density));
			popupWindow.setHeight((int) (50 * density * list
					.size()));
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
		}

		// Replaced on every show so dismissal clears the background of the view clicked this time.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				view.setBackground(null);
			}
		});
		popupWindow.setContentView(popView);
		// Anchors the popup directly below the clicked comment view, then update applies the new
		// content and listener.
		popupWindow.showAsDropDown(view, 0, 0);
		popupWindow.update();
	}



}
