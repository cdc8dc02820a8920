/*
 * A Dialog whose window is sized in density-independent units and centred, with an optional
 * message written into the layout's message text view just before showing. Every constructor
 * funnels into the five-argument one, which sets the content view and window size; only the
 * two-argument one stores a message. Cancelling also sets the application-wide updating flag and
 * shows a long toast saying the request was cancelled.
 */
package com.renvenia.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

public class CustomDialog extends Dialog{
    private static int default_width = 260; // 默认宽度  
    private static int default_height = 120;// 默认高度  
    private String message;
    /** 
     * 自定义布局的构造方法 
     *  
     * @param act 
     */  
    public CustomDialog(Context act,String msg) {  
        this(act, default_width, default_height, R.layout.common_dialog,R.style.Theme_dialog);
        this.message = msg;
    }  
  
    public CustomDialog(Context context, int layoutRes, int themeres) {  
        this(context, default_width, default_height, layoutRes, themeres);
    }  
  
    /** 
     * 自定义布局 
     */  
    public CustomDialog(Context context, int width, int height,
            int layoutRes, int themeres) {  
        super(context, themeres);
        setContentView(layoutRes);  
        // 设置window属性  
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();  
        float density = getDensity(context);  
        // Width and height are dp values scaled by screen density, for example the default 260 by
        // 120 at density 2.0 becomes 520 by 240 pixels.
        attributes.width = (int) (width * density);
        attributes.height =  (int) (height * density);
        attributes.gravity = Gravity.CENTER;

        window.setAttributes(attributes);
    }  
  
    private float getDensity(Context context) {  
        DisplayMetrics displayMetrics = context.getResources()  
                .getDisplayMetrics();  
        return displayMetrics.density;  
    }  
    
    
    @Override
    public void show() {
    	// With no stored message the layout's own text is left unchanged.
    	if(this.message != null){
    		TextView tv = (TextView)this.findViewById(R.id.message);
    		tv.setText(message);
    	}
    	super.show();
    }

	@Override
	public void cancel() {
		MyApplication.isUpdating = true;
		Toast.makeText(MyApplication.getInstance(), "请求已取消", Toast.LENGTH_LONG).show();
		super.cancel();
	}
    
    
}
