/*
 * Uploads one local file with the Qiniu UploadManager under the given key and token, then reports
 * only whether it succeeded through the caller's OnUploadListener.
 */
package com.renvenia.http;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

/**
 * 上传文件到七牛服务器
 */
public class HttpUpLoadFile {
	
	public interface OnUploadListener {
		/**
		 * 上传成功或失败回调
		 * @param b 是否成功
		 */
		void onUploaded(Boolean b);
	}
	/**
	 * 
	 * @param key
	 * 		文件命名
	 * @param token
	 * 		token
	 * @param filepath
	 * 		文件本地路径
	 * @param listener
	 * 		回调接口
	 */
	public static void uploadFile(String key, String token, String filepath, final OnUploadListener listener, UploadOptions opts) {
		UploadManager uploadManager = new UploadManager();
        uploadManager.put(filepath, key, token, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				// Only info.isOK() reaches the listener; the response JSON is dropped, and a null
				// listener would throw here.
				listener.onUploaded(info.isOK());
			}
		}, opts);
	}

}
