/*
 * Shows one cookbook entry passed in by the launching intent under the "cook_book" extra. Its type
 * and summary appear as text, and its cover image is loaded with Universal Image Loader. The extra
 * must be present, because onCreate reads its fields without a null check. onAction handles the
 * top bar back button.
 */
package com.renvenia.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.orhanobut.logger.Logger;

import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.entity.response.SchoolShowCookBookResponse;

public class DetailsCookBookActivity extends BaseActivity {

    private SchoolShowCookBookResponse.Cookbook cookbook;
    private ImageView coverView;
    /**
     * While the image loads the view shows a light gray placeholder, and the loaded bitmap is
     * stretched to fill the view exactly.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.color.light_light_gray)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated layout picks it up.
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_food_details);
        cookbook = (SchoolShowCookBookResponse.Cookbook) getIntent().getSerializableExtra("cook_book");
        coverView = (ImageView)findViewById(R.id.img_details);
        TextView nameTV = (TextView)findViewById(R.id.tv_time_name);
        TextView foodNameTv = (TextView)findViewById(R.id.tv_time_name_food);
        nameTV.setText(cookbook.getType());
        foodNameTv.setText(cookbook.getSummary());
        // The raw cover value is turned into a screen-sized image URL before loading, and that URL
        // is logged.
        String url = StringUtils.getScreenImageUrl(cookbook.getCover());
        Logger.d(url,new Object[0]);
        ImageLoader.getInstance().displayImage(url, coverView, displayOptions);
    }

    /**
     * Only the back button id is handled, and any other view passed in is ignored.
     */
    public void onAction(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
        }
    }

}
