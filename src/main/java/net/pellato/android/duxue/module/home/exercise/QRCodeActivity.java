/*
 * Runs a camera scanning screen and can also decode a QR code from a picked image; either way the
 * decoded text goes to handleDecodedText. onResume creates the CameraManager and opens it through
 * initCamera2, straight away if the preview surface still exists, otherwise from surfaceCreated.
 * initCamera2 then builds the CaptureActivityHandler, and onPause stops that handler and closes
 * the camera again. A picked image is decoded on a worker thread that reports to MyHandler on the
 * main thread. When the intent extra "type" is 0 or absent, the text is submitted as a shoe
 * binding; otherwise it goes back to the caller as the "result" extra.
 */
package net.pellato.android.duxue.module.home.exercise;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.russula.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Map;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.common.widget.QRCodeTools.AmbientLightManager;
import net.pellato.android.duxue.common.widget.QRCodeTools.BeepManager;
import net.pellato.android.duxue.common.widget.QRCodeTools.FinishListener;
import net.pellato.android.duxue.common.widget.QRCodeTools.InactivityTimer;
import net.pellato.android.duxue.common.widget.QRCodeTools.IntentSource;
import net.pellato.android.duxue.common.widget.QRCodeTools.camera.CameraManager;
import net.pellato.android.duxue.common.widget.QRCodeTools.common.BitmapUtils;
import net.pellato.android.duxue.common.widget.QRCodeTools.decode.BitmapDecoder;
import net.pellato.android.duxue.common.widget.QRCodeTools.decode.CaptureActivityHandler;
import net.pellato.android.duxue.common.widget.QRCodeTools.view.ViewfinderView;
import net.pellato.android.duxue.entity.request.YunduoStudentShoeBindRequest;
import net.pellato.android.duxue.entity.response.YunduoShowStudentShoeBindResponse;

/**
 * Scans a QR code from the camera preview or from a picked image, then either
 * submits a shoe binding or returns the scanned text to the caller.
 */
public final class QRCodeActivity extends Activity implements
        SurfaceHolder.Callback ,View.OnClickListener{

    private static final String TAG = QRCodeActivity.class.getSimpleName();

    private static final int REQUEST_CODE_PICK_IMAGE = 100;

    private CameraManager cameraManager;
    /**
     * Created in initCamera2 once the camera opens and set back to null in onResume and onPause,
     * so it is non-null only while the camera is running.
     */
    private CaptureActivityHandler captureHandler;
    /**
     * Holds a result passed to decodeOrStoreSavedResult before captureHandler exists; once the
     * handler is ready the result is sent and cleared.
     */
    private Result savedResult;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private AmbientLightManager ambientLightManager;
    private ViewfinderView viewfinderView;
    /**
     * Whether the preview surface exists. surfaceCreated sets it and surfaceDestroyed clears it,
     * and it decides whether onResume opens the camera itself or waits for the callback.
     */
    private boolean hasSurface;
    private IntentSource intentSource;
    private Collection<BarcodeFormat> decodeFormats;
    private Map<DecodeHintType, ?> decodeHints;
    private String characterSet;
    /**
     * Non-null after a camera decode; while it is set, the back key restarts the preview instead
     * of leaving. resetStatusView clears it.
     */
    private Result lastResult;
    /**
     * Whether the torch was last switched on through the toggle view.
     */
    private boolean flashOn;
    /**
     * Path of the picked image. It is set on the main thread and read by the worker thread that
     * decodes it.
     */
    String imagePath;
    private static final int MSG_DECODE_SUCCEEDED = 200;
    private static final int MSG_DECODE_FAILED = 300;
    /**
     * Built during construction on the main thread, so it uses the main looper; this lets the
     * decoding worker thread hand results back to code that shows dialogs and toasts.
     */
    Handler handler = new MyHandler(this);
    /**
     * Main-thread handler used here to run a Post after a delay.
     */
    private Handler postHandler = new Handler();

    private TextView lightToggleView;

    /**
     * If the camera is running, sends the capture handler a restart_preview message after delayMS
     * milliseconds. It always resets the status view, which clears lastResult so the back key
     * leaves normally again.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        if (captureHandler != null) {
            captureHandler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
        resetStatusView();
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public CameraManager getCameraManager(){
        return cameraManager;
    }

    private void resetStatusView() {
        viewfinderView.setVisibility(View.VISIBLE);
        lastResult = null;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_qrcode);

        // Starts false, so on first launch onResume waits for surfaceCreated before opening the
        // camera.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        ambientLightManager = new AmbientLightManager(this);

        findViewById(R.id.tv_top_bar_right).setOnClickListener(this);


        lightToggleView = (TextView) findViewById(R.id.tv_open_light);
        lightToggleView.setOnClickListener(this);

        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new CameraManager is made on every resume, and the viewfinder is pointed at it.
        cameraManager = new CameraManager(getApplication());

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);

        captureHandler = null;
        lastResult = null;

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera2(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceHolder.addCallback(this);
        }

        beepManager.updatePrefs();
        ambientLightManager.start(cameraManager);

        inactivityTimer.onResume();

        // Reset on every resume and not assigned anywhere else here, so the back-key check in
        // onKeyDown sees NONE.
        intentSource = IntentSource.NONE;
        decodeFormats = null;
        characterSet = null;
    }

    @Override
    protected void onPause() {
        // The capture handler is stopped before the camera driver is closed, and it is nulled so
        // the next resume builds a new one.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        inactivityTimer.onPause();
        ambientLightManager.stop();
        beepManager.close();
        cameraManager.closeDriver();
        // The torch goes off with the driver, so the toggle state and label are reset to match.
        flashOn = false;
        lightToggleView.setText(getString(R.string.open_light));
        // Without a surface, the callback added in onResume is still waiting and is removed. With
        // a surface it stays registered so surfaceDestroyed can still clear hasSurface.
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    /**
     * Handle scan result
     *
     * @param result
     * @param barcode
     * @param scaleFactor
     */
    public void handleDecode(Result result, Bitmap barcode,
                             float scaleFactor) {
        // Entry point for a successful camera decode: it notes activity for the inactivity timer,
        // records the result, draws the captured bitmap and beeps or vibrates.
        inactivityTimer.onActivity();
        lastResult = result;
        viewfinderView.drawResultBitmap(barcode);
        beepManager.playBeepSoundAndVibrate();
        // ResultParser turns the raw Result into text, which then follows the same path as text
        // from a picked image.
        handleDecodedText(ResultParser.parseResult(result).toString());
    }

    /**
     * 0表示绑定二维码，1表示查询二维码
     */
    public void handleDecodedText(String url){
        // The type extra defaults to 0, so a caller that sets nothing gets the binding path; an
        // empty decode is ignored there and nothing is submitted or finished.
        if(getIntent().getIntExtra("type",0)==0){
            if (!url.isEmpty()) {
                // This dialog is dismissed in submitBinding's onFinish2, which also closes the
                // activity.
                ProgressDialog.getInstance().show(QRCodeActivity.this, R.string.wait_for_submit);
                submitBinding(url);
            }
        }else{
            // Any other type returns the text with RESULT_OK and closes the scanner without
            // contacting the server.
            Intent intent=new Intent();
            intent.putExtra("result",url);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    /**
     * 提交鞋子绑定
     * @param result
     */
    private void submitBinding(String result){
        // Sends the scanned text with the current user id. The reply only decides which toast
        // appears, and the activity finishes in onFinish2.
        YunduoStudentShoeBindRequest request=new YunduoStudentShoeBindRequest(
                Common.getInstance().getCurrentUserId(),
                result,
                new ResponseAdapter<YunduoShowStudentShoeBindResponse>() {
                    @Override
                    public void onSuccess(YunduoShowStudentShoeBindResponse rsp) {
                        // A reply without a binding object is shown as a failed binding.
                        if(rsp.getStudentYunduoBind()!=null){
                            Toast.makeText(QRCodeActivity.this,getString(R.string.binding_success),Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(QRCodeActivity.this,getString(R.string.binding_fail),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFinish2() {
                        ProgressDialog.getInstance().dismiss();
                        finish();
                    }
                }
        );
        VolleyUtil.add(request);
    }

    /**
     * Delayed task from MyHandler that closes the wait dialog and passes the picked-image text to
     * handleDecodedText on the main thread.
     */
    private class Post implements Runnable{
        private String text;

        public Post(String text){
            this.text=text;
        }

        @Override
        public void run() {
            ProgressDialog.getInstance().dismiss();
            handleDecodedText(text);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Focus and camera keys are consumed so they have no effect on this screen, and the volume
        // keys zoom the camera instead of changing volume.
        switch (keyCode) {
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CAMERA:
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                cameraManager.zoomOut();
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                cameraManager.zoomIn();
                return true;

            case KeyEvent.KEYCODE_BACK:
                // After a scan result, back restarts the preview with no delay instead of leaving
                // the screen.
                if (intentSource == IntentSource.NONE && lastResult != null) {
                    restartPreviewAfterDelay(0L);
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initCamera2(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // A second call while the camera is already open returns early, so a late surface callback
        // does not reopen it.
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // Created at most once per resume, because onResume and onPause both reset it to null.
            if (captureHandler == null) {
                captureHandler = new CaptureActivityHandler(this, decodeFormats,
                        decodeHints, characterSet, cameraManager);
            }
            // With null arguments this only sends a result stored earlier, before the handler
            // existed.
            decodeOrStoreSavedResult(null, null);
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            showCameraError();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            showCameraError();
        }
    }

    private void decodeOrStoreSavedResult(Bitmap barcode, Result result) {
        // Before the handler exists the result is only stored, replacing any earlier one. Once it
        // exists, a new or stored result is sent as a decode_succeeded message and the store is
        // cleared.
        if (captureHandler == null) {
            // Wait until we're ready to start
            savedResult = result;
        } else {
            if (result != null) {
                savedResult = result;
            }
            if (savedResult != null) {
                Message message = Message.obtain(captureHandler, R.id.decode_succeeded, savedResult);
                captureHandler.sendMessage(message);
            }
            savedResult = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent imageReturnedIntent) {
        switch (requestCode) {
            case REQUEST_CODE_PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    Cursor cursor = getContentResolver().query(imageReturnedIntent.getData(), null, null, null, null);
                    // The picked URI is turned into a file path through the DATA column. With no
                    // path found, the scan is reported as failed.
                    imagePath = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        // getColumnIndex returns -1 when the DATA column is missing, which leaves
                        // imagePath null and leads to the failure toast.
                        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (idx >= 0) {
                            imagePath = cursor.getString(idx);
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (imagePath == null) {
                        Toast.makeText(QRCodeActivity.this, "解析图片失败", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Modal dialog that the user cannot cancel while the worker thread decodes.
                    final android.app.ProgressDialog dialog = new android.app.ProgressDialog(QRCodeActivity.this);
                    dialog.setMessage("正在扫描...");
                    dialog.setCancelable(false);
                    dialog.show();
                    // Loading and decoding the bitmap run off the main thread; only the parsed
                    // text or a failure code comes back through handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 加载选中的图片并解码
                            Bitmap scanBitmap = BitmapUtils.loadBitmap(imagePath);
                            Result result = new BitmapDecoder(QRCodeActivity.this).decode(scanBitmap);
                            if (result != null) {
                                Message m = handler.obtainMessage();
                                m.what = MSG_DECODE_SUCCEEDED;
                                m.obj = ResultParser.parseResult(result).toString();
                                handler.sendMessage(m);

                            } else {
                                Message m = handler.obtainMessage();
                                m.what = MSG_DECODE_FAILED;
                                handler.sendMessage(m);
                            }
                            dialog.dismiss();
                        }
                    }).start();
                }


                break;
        }

    }


    class MyHandler extends Handler {
        private WeakReference<Activity> activityRef;

        public MyHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DECODE_SUCCEEDED:
                    ProgressDialog.getInstance().show(QRCodeActivity.this, R.string.wait_for_submit);
                    // String concatenation turns the message object into the text that is passed
                    // on.
                    Post post = new Post("" + msg.obj);
                    // Example: for a decoded picked image, the wait dialog shows, and 1500 ms
                    // later Post dismisses it and hands over the text; in binding mode
                    // handleDecodedText then shows the dialog again until the request finishes.
                    postHandler.postDelayed(post, 1500);
                    break;
                case MSG_DECODE_FAILED:
                    // The failure toast gets its context from the weak activity reference.
                    Toast.makeText(activityRef.get(), "解析图片失败", Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // The flag makes only the first surfaceCreated since it was cleared open the camera;
        // repeated callbacks do not.
        if (!hasSurface) {
            hasSurface = true;
            initCamera2(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that the next onResume registers the callback and waits for a new surface.
        hasSurface = false;
    }

    /**
     * Returns the capture handler, which is null until initCamera2 has opened the camera and null
     * again after onPause.
     */
    public Handler getHandler() {
        return captureHandler;
    }





    /**
     * Shown when the camera cannot be opened. The OK button and cancelling both go to a
     * FinishListener for this activity.
     */
    private void showCameraError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(com.qiniu.android.R.string.app_name));
        builder.setMessage(getString(R.string.msg_camera_framework_bug));
        builder.setPositiveButton(R.string.ok, new FinishListener(this));
        builder.setOnCancelListener(new FinishListener(this));
        builder.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_top_bar_right:
                // Lets the user pick any image through a chooser; the pick comes back in
                // onActivityResult under REQUEST_CODE_PICK_IMAGE.
                Intent photoPickerIntent=new Intent(Intent.ACTION_GET_CONTENT);
                photoPickerIntent.setType("image/*");
                photoPickerIntent = Intent.createChooser(photoPickerIntent, "选择二维码图片");
                startActivityForResult(photoPickerIntent, REQUEST_CODE_PICK_IMAGE);
                break;
            case R.id.tv_open_light:
                // The torch is switched through the camera manager, and the label then names the
                // opposite action.
                if(flashOn){
                    cameraManager.setTorch(false);
                    flashOn=false;
                    lightToggleView.setText(getString(R.string.open_light));
                }else{
                    cameraManager.setTorch(true);
                    flashOn=true;
                    lightToggleView.setText(getString(R.string.close_light));
                }
                break;
        }
    }
}
