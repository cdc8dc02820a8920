/*
 * Bundles default encoder settings for video and audio recording in one mutable object whose
 * getters and setters read and write fields directly. Its container-dependent defaults come from a
 * single static flag shared by all instances.
 */
package net.pellato.android.duxue.module.mine.upgrabclass.videorecorder;

import android.os.Build;

public class RecorderParameters {
	/**
	 * Computed once when the class loads: true on Android API level 10 (GINGERBREAD_MR1) or later.
	 */
	private static boolean mp4Supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;

	private int videoEncoder = 13;
	private int frameRate = 30;
	private int iFrameInterval = 12;
	/**
	 * These two initializers read the static flag when each instance is built, so setMp4Supported
	 * changes them only for instances created afterwards, and existing objects keep their
	 * extension and buffer size. For example, on API 10 a new instance gets mp4 and 86018.
	 */
	private int frameBufferSize = mp4Supported ? 86018 : 73728;
	private String fileExtension = mp4Supported ? "mp4" : "3gp";

	// Audio
	private int audioChannelCount = 1;
	private int audioBitRate = 96000;
	private int videoBitRate = 500000;
	private int audioSampleRate = 44100;

	/**
	 * 获取MP4格式
	 */
	public static boolean getMp4Supported() {
		return mp4Supported;
	}

	/**
	 * 设置mp4格式
	 */
	public static void setMp4Supported(boolean mp4Supported) {
		RecorderParameters.mp4Supported = mp4Supported;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	public int getAudioSampleRate() {
		return audioSampleRate;
	}

	public void setAudioSampleRate(int audioSampleRate) {
		this.audioSampleRate = audioSampleRate;
	}


	public int getVideoEncoder() {
		return videoEncoder;
	}

	public void setVideoEncoder(int videoEncoder) {
		this.videoEncoder = videoEncoder;
	}

	public int getFrameRate() {
		return frameRate;
	}

	public void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}

	public int getIFrameInterval() {
		return iFrameInterval;
	}

	public void setIFrameInterval(int frameInterval) {
		iFrameInterval = frameInterval;
	}

	public int getFrameBufferSize() {
		return frameBufferSize;
	}

	public void setFrameBufferSize(int frameBufferSize) {
		this.frameBufferSize = frameBufferSize;
	}

	public int getAudioChannelCount() {
		return audioChannelCount;
	}

	public void setAudioChannelCount(int audioChannelCount) {
		this.audioChannelCount = audioChannelCount;
	}

	public int getAudioBitRate() {
		return audioBitRate;
	}

	public void setAudioBitRate(int audioBitRate) {
		this.audioBitRate = audioBitRate;
	}

	public int getVideoBitRate() {
		return videoBitRate;
	}

	public void setVideoBitRate(int videoBitRate) {
		this.videoBitRate = videoBitRate;
	}

}
