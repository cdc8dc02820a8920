package net.pellato.android.duxue.module.mine.upgrabclass.videorecorder;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renvenia.russula.R;

import java.io.File;
import java.util.ArrayList;

import net.pellato.android.duxue.common.util.LogUtil;

public class Util {

    private static final String TAG = Util.class.getSimpleName();

    /**
     * Deletes the files of a recording session (takes, covers) that are no longer wanted.
     */
    public static void deleteFiles(Context context, ArrayList<String> paths) {
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            if (path != null && new File(path).delete()) {
                LogUtil.debug(TAG, "deleted " + path);
            }
        }
    }

    /**
     * A confirm dialog with one (OK) or two (cancel, OK) buttons. OK sends message 1 to the
     * handler, cancel sends 0.
     */
    public static void showDialog(Context context, String title, String content, int buttonCount, final Handler handler) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
        dialog.setContentView(view);

        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        view.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
        TextView contentView = (TextView) view.findViewById(R.id.tv_content);
        contentView.setVisibility(View.VISIBLE);
        contentView.setText(content);

        TextView leftView = (TextView) view.findViewById(R.id.tv_left);
        TextView rightView = (TextView) view.findViewById(R.id.tv_right);
        rightView.setText(R.string.ok);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                handler.sendEmptyMessage(1);
            }
        });
        if (buttonCount > 1) {
            leftView.setVisibility(View.VISIBLE);
            leftView.setText(R.string.cancel);
            leftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    handler.sendEmptyMessage(0);
                }
            });
        } else {
            leftView.setVisibility(View.GONE);
        }
        dialog.show();
    }
}
