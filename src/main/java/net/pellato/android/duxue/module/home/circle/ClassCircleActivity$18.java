/*
 * Share button in the footprint popup. It records the footprint as the activity's pendingFootprint
 * and closes the popup. It then shows the uploading message, shares the footprint through
 * ShareUtil, or says the content cannot be shared.
 */
package net.pellato.android.duxue.module.home.circle;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import net.pellato.android.duxue.common.util.ShareUtil;
import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.entity.bean.ImageAttachment;

/**
 * 点击分享——按钮
 */
class ClassCircleActivity$18 implements View.OnClickListener {
    final ClassCircleActivity activity;
    final Footprint footprint;
    final PopupWindow popWindow;

    ClassCircleActivity$18(ClassCircleActivity activity, Footprint footprint, PopupWindow popupWindow) {
        this.activity = activity;
        this.footprint = footprint;
        this.popWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        // Set before sharing because the share call reads the detail and short url back through
        // pendingFootprint, and the photo url through getPendingPhotoUrl.
        this.activity.pendingFootprint = this.footprint;
        this.popWindow.dismiss();
        // Only the first attachment is checked: if its photo path lacks an http prefix, the
        // uploading message is shown and the isShare flag is never consulted.
        if (this.footprint.getAttachments() != null && this.footprint.getAttachments().size() > 0 && !((ImageAttachment) this.footprint.getAttachments().get(0)).getPhoto().startsWith("http")) {
            Toast.makeText(MyApplication.getInstance(), R.string.this_content_uploading, Toast.LENGTH_SHORT).show();
        } else if (this.footprint.isShare()) {
            ShareUtil.share(this.activity, this.activity.getResources().getString(com.qiniu.android.R.string.app_name) + this.activity.getResources().getString(R.string.is_class_circle), this.activity.pendingFootprint.getDetail(), this.activity.getPendingPhotoUrl(), this.activity.pendingFootprint.getShortUrl(), "");
        } else {
            Toast.makeText(MyApplication.getInstance(), R.string.this_no_share, Toast.LENGTH_SHORT).show();
        }
    }
}
