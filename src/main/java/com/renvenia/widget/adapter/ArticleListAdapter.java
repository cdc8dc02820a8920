/*
 * Feeds a ListView of articles in one of two modes, chosen by the static
 * ArticlesListActivity.isGroupedMode flag that getCount, getItem and getView each read. In grouped
 * mode each row is a list of articles laid out in up to four half-screen cells, and tapping a cell
 * opens WebViewActivity with that article. In flat mode each row is one article with its title,
 * trimmed subtitle, time and cover, and the row height depends on whether a cover photo exists.
 * Rows are inflated fresh on each call, and widths are derived from the screen size in pixels and
 * the display density.
 */
package com.renvenia.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.ArticlesListActivity;
import com.renvenia.ui.activity.WebViewActivity;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TextUtil;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.entity.bean.Article;

public class ArticleListAdapter extends BaseAdapter {

    Context context;
    List<Article> articles;
    /**
     * Layout for flat rows that have a cover photo; rows without one use the no-picture layout.
     */
    int layoutResId;
    private float density;
    LayoutInflater inflater;
    protected int screenWidth, screenHeight;
    ArrayList<List<Article>> groupedArticles = new ArrayList<List<Article>>();
    /**
     * Starts as the constructor's expectedSize, but each flat row overwrites it with 270dp or
     * 120dp before applying it, so it holds the height of the last flat row built.
     */
    int itemHeight;
    /**
     * Pixel width of one CJK character in the subtitle's paint, measured when flat row 0 is built
     * and reused to size the subtitle cut-off for later rows.
     */
    private int charWidth;

    public ArticleListAdapter(Context context, List<Article> articles,
	    ArrayList<List<Article>> groupedArticles, int layoutResId, int expectedSize) {
	this.itemHeight = expectedSize;
	this.context = context;
	this.density = context.getResources().getDisplayMetrics().density;
	this.articles = articles;
	// Replaces the empty list created at the field declaration, so the caller's grouped list is
	// the one counted and shown.
	this.groupedArticles = groupedArticles;
	this.layoutResId = layoutResId;
	this.screenWidth = Common.getInstance().getScreenWidth();
	this.screenHeight = Common.getInstance().getScreenHeight();
	this.inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {

	// Grouped mode has one row per inner list, while flat mode has one row per article.
	return ArticlesListActivity.isGroupedMode ? groupedArticles.size() : articles.size();
    }

    @Override
    public Object getItem(int position) {

	return ArticlesListActivity.isGroupedMode ? groupedArticles.get(position) : articles.get(position);
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

	View view = null;
	LinearLayout layout1;
	LinearLayout layout2;
	LinearLayout layout3;
	LinearLayout layout4;
	final List<Article> nArticles;

	if (ArticlesListActivity.isGroupedMode) {
	    nArticles = groupedArticles.get(position);

	    // Row 0 uses its own template, then odd and even rows alternate; for example, position 3
	    // gets cast2 and position 4 gets cast3.
	    if (position == 0) {
		view = inflater.inflate(R.layout.item_channel_template_2_cast1, null);
	    } else if (position % 2 == 1) {
		view = inflater.inflate(R.layout.item_channel_template_2_cast2, null);
	    } else {
		view = inflater.inflate(R.layout.item_channel_template_2_cast3, null);
	    }
	    List<View> views = new ArrayList<>();

	    layout1 = (LinearLayout) view.findViewById(R.id.LinearLayout1);
	    layout2 = (LinearLayout) view.findViewById(R.id.LinearLayout2);
	    layout3 = (LinearLayout) view.findViewById(R.id.LinearLayout3);
	    layout4 = (LinearLayout) view.findViewById(R.id.LinearLayout4);

	    // The cells are children inside the inflated tree, so their params come from their parent,
	    // and this cast needs each cell's parent to be a RelativeLayout.
	    RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) layout1.getLayoutParams();
	    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) layout2.getLayoutParams();
	    RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) layout3.getLayoutParams();
	    RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) layout4.getLayoutParams();
	    // Each cell gets half the screen after subtracting 40dp; for example, a 1080px screen at
	    // density 2 gives (1080 - 80) / 2 = 500px.
	    int width = (int) ((screenWidth - (40 * density)) / 2);
	    params1.width = params2.width = params3.width = params4.width = width;
	    layout1.setLayoutParams(params1);
	    layout2.setLayoutParams(params2);
	    layout3.setLayoutParams(params3);
	    layout4.setLayoutParams(params4);
	    views.add(layout1);
	    views.add(layout2);
	    views.add(layout3);
	    views.add(layout4);

	    // All four cells are hidden first, so a group with fewer than four articles leaves its
	    // unused cells hidden.
	    for (View v : views) {
		v.setVisibility(View.GONE);
	    }

	    // Only indices 0 to 3 have a cell, so articles past the fourth fall to the default branch
	    // and are not shown.
	    for (int i = 0; i < nArticles.size(); i++) {
		switch (i) {
		case 0:
		    final Article a1 = nArticles.get(0);
		    final LinearLayout item0 = (LinearLayout) views.get(0);
		    ((TextView) item0.getChildAt(1)).setText(a1.getTitle());
		    // Each cell expects its ImageView as child 0 and its title TextView as child 1; an
		    // article with no cover photo passes an empty URL.
		    ImageUtil.displayImage((ImageView) item0.getChildAt(0),
			    (a1.getCover() != null && a1.getCover().getPhoto() != null) ? StringUtils
				    .getMiddleImageUrl(a1.getCover().getPhoto()) : "", 0, ImageScaleType.EXACTLY, false);
		    item0.setVisibility(View.VISIBLE);
		    item0.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			    Intent intent = new Intent(context, WebViewActivity.class);
			    // The cast needs the article to be Serializable at runtime; otherwise it throws
			    // ClassCastException before the activity starts.
			    intent.putExtra("org_main_dataTag", (Serializable) nArticles.get(0));
			    intent.putExtra("isJingPin", false);
			    context.startActivity(intent);
			}
		    });
		    break;
		case 1:
		    Article a = nArticles.get(1);
		    final LinearLayout item1 = (LinearLayout) views.get(1);
		    ((TextView) item1.getChildAt(1)).setText(a.getTitle());
		    ImageUtil.displayImage((ImageView) item1.getChildAt(0),
			    (a.getCover() != null && a.getCover().getPhoto() != null) ? StringUtils.getMiddleImageUrl(a
				    .getCover().getPhoto()) : "", 0, ImageScaleType.EXACTLY, false);
		    item1.setVisibility(View.VISIBLE);
		    item1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			    Intent intent = new Intent(context, WebViewActivity.class);
			    intent.putExtra("org_main_dataTag", (Serializable) nArticles.get(1));
			    intent.putExtra("isJingPin", false);
			    context.startActivity(intent);
			}
		    });
		    break;

		case 2:
		    Article a2 = nArticles.get(2);
		    LinearLayout item2 = (LinearLayout) views.get(2);
		    ((TextView) item2.getChildAt(1)).setText(a2.getTitle());
		    ImageUtil.displayImage((ImageView) item2.getChildAt(0),
			    (a2.getCover() != null && a2.getCover().getPhoto() != null) ? StringUtils.getMiddleImageUrl(a2
				    .getCover().getPhoto()) : "", 0, ImageScaleType.EXACTLY, false);
		    item2.setVisibility(View.VISIBLE);
		    item2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			    Intent intent = new Intent(context, WebViewActivity.class);
			    intent.putExtra("org_main_dataTag", (Serializable) nArticles.get(2));
			    intent.putExtra("isJingPin", false);
			    context.startActivity(intent);
			}
		    });
		    break;
		case 3:
		    Article a3 = nArticles.get(3);
		    LinearLayout item3 = (LinearLayout) views.get(3);
		    ((TextView) item3.getChildAt(1)).setText(a3.getTitle());
		    ImageUtil.displayImage((ImageView) item3.getChildAt(0),
			    (a3.getCover() != null && a3.getCover().getPhoto() != null) ? StringUtils.getMiddleImageUrl(a3
				    .getCover().getPhoto()) : "", 0, ImageScaleType.EXACTLY, false);
		    item3.setVisibility(View.VISIBLE);
		    item3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			    Intent intent = new Intent(context, WebViewActivity.class);
			    intent.putExtra("org_main_dataTag", (Serializable) nArticles.get(3));
			    intent.putExtra("isJingPin", false);
			    context.startActivity(intent);
			}
		    });
		    break;
		default:
		    break;
		}
	    }
	} else {
	    Article article = articles.get(position);
	    if (article.getCover() != null) {
		LogUtil.e("cover", article.getCover().getPhoto());
	    }
	    // A cover counts only when the photo string is non-null and non-empty. Such rows use
	    // layoutResId at 270dp, and the rest use the no-picture layout at 120dp.
	    if ((article.getCover() != null && article.getCover().getPhoto() != null)
		    && !"".equals(article.getCover().getPhoto())) {
		view = inflater.inflate(layoutResId, null);
		this.itemHeight = (int) (270 * density);
	    } else {
		view = inflater.inflate(R.layout.item_channel_template_2_nopic, null);
		this.itemHeight = (int) (120 * density);
	    }
	    // 创建并初始化Holder
	    ViewHolder holder = new ViewHolder();
	    holder.cover = (ImageView) view.findViewById(R.id.imageView1);
	    holder.title = ((TextView) view.findViewById(R.id.textView1));
	    holder.subtitle = ((TextView) view.findViewById(R.id.textView2));
	    holder.time = (TextView) view.findViewById(R.id.textView5);
	    view.setTag(holder);
	    // 获取用于显示的数据
	    holder = (ViewHolder) view.getTag();

	    String title = article.getTitle();
	    String subtitle = article.getSubtitle();
	    String time = article.getDisplayTime();
	    // The title is limited to two thirds of the screen after subtracting 20dp; for example,
	    // (1080 - 40) * 2 / 3 = 693px at density 2.
	    holder.title.setWidth((int) ((screenWidth - (20 * density)) * 2 / 3));
	    holder.title.setText(title);

	    // charWidth is measured only on row 0, so later rows reuse the width taken from that row's
	    // subtitle paint.
	    if (position == 0) {
		Rect bounds = new Rect();
		TextPaint tp = ((TextView) view.findViewById(R.id.textView2)).getPaint();
		String character = "我";
		tp.getTextBounds(character, 0, character.length(), bounds);
		charWidth = bounds.width();
	    }

	    if (!(subtitle == null || subtitle.equals(""))) {
		// The greedy pattern removes everything from the first "[img=" to the last "]" on a line;
		// for example, "a[img=x]b[img=y]c" becomes "ac".
		String regex = "\\[img=.*\\]";
		subtitle = subtitle.replaceAll(regex, "");
		subtitle = TextUtil.formatText(subtitle);

		// Allows three lines' worth of CJK characters across the screen minus 25dp. With a 1080px
		// screen, density 2 and charWidth 40, this gives 1030 / 40 * 3 = 77.25, so 77 characters
		// are kept before "...".
		int count = (int) (((screenWidth - (15 * density) - (10 * density)) / charWidth) * 3);
		if (count < subtitle.length()) {
		    subtitle = subtitle.substring(0, count) + "...";
		}
	    }

	    holder.subtitle.setText(subtitle);
	    holder.time.setText(time);
	    String cover = "";
	    if (article.getCover() != null && article.getCover().getPhoto() != null) {
		cover = StringUtils.getMiddleImageUrl(article.getCover().getPhoto());
	    }
	    // The cover is center-cropped to the screen width less 15dp, by 150dp high.
	    BitmapProcessor processor = ImageUtil.centerCropProcessor(screenWidth - 15 * density, 150 * density);
	    ImageUtil.displayImage(holder.cover, cover, 0, ImageScaleType.EXACTLY, processor, false);
	    // 设置View的高度
	    AbsListView.LayoutParams params = (AbsListView.LayoutParams) view.getLayoutParams();
	    // Inflating with a null root leaves the view with no layout params, so new AbsListView
	    // params are created before the computed height is set.
	    if (params == null) {
		params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
			AbsListView.LayoutParams.MATCH_PARENT);
	    }
	    params.height = itemHeight;
	    view.setLayoutParams(params);
	}

	return view;
    }

    class ViewHolder {

	ImageView cover;
	TextView title, subtitle, time;
    }

    /**
     * Estimates display width in units of one wide character: characters above 255 count 1 and
     * others count 0.5, so "ab中" gives 2.0. The total is formatted to one decimal with US symbols,
     * which keeps the '.' separator that Double.valueOf parses back.
     */
    public static double getStringWidth(String s) {
	double valueLength = 0;
	DecimalFormat df = new DecimalFormat("#0.0", DecimalFormatSymbols.getInstance(Locale.US));
	for (int i = 0; i < s.length(); i++) {
	    if (s.charAt(i) > 255) {
		valueLength += 1;
	    } else {
		valueLength += 0.5;
	    }
	}
	return Double.valueOf(df.format(valueLength));
    }
}
