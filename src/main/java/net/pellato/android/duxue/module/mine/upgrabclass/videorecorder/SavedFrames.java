/*
 * Carries one captured frame's bytes, timestamp, path and length, and lets Android pass it through
 * a Parcel; CREATOR builds an empty object and fills it through readFromParcel.
 */
package net.pellato.android.duxue.module.mine.upgrabclass.videorecorder;

import android.os.Parcel;
import android.os.Parcelable;

public class SavedFrames implements Parcelable {

	public static final Creator<SavedFrames> CREATOR = new Creator<SavedFrames>() {
		@Override
		public SavedFrames createFromParcel(Parcel source) {
			return createFrames(source);
		}

		@Override
		public SavedFrames[] newArray(int size) {
			return createFramesArray(size);
		}

		public SavedFrames createFrames(Parcel parcel) {
			SavedFrames frames = new SavedFrames();
			frames.readFromParcel(parcel);
			return frames;
		}

		public SavedFrames[] createFramesArray(int size) {
			return new SavedFrames[size];
		}
	};

	byte[] frameData = null;
	long timestamp = 0;
	String path = null;
	int dataLength = 0;

	/**
	 * Starts with an empty array rather than null.
	 */
	public SavedFrames() {
		dataLength = 0;
		frameData = new byte[0];
		timestamp = 0;
		path = null;
	}

	public SavedFrames(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Leaves dataLength at 0 and path null, so dataLength must be set to the array length before
	 * the object is parcelled.
	 */
	public SavedFrames(byte[] data, long timestamp) {
		this.frameData = data;
		this.timestamp = timestamp;
	}

	public byte[] getFrameData() {
		return frameData;
	}

	public void setFrameData(byte[] frameData) {
		this.frameData = frameData;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getDataLength() {
		return dataLength;
	}

	public void setDataLength(int dataLength) {
		this.dataLength = dataLength;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeLong(timestamp);
		parcel.writeInt(dataLength);
		parcel.writeByteArray(frameData);
		parcel.writeString(path);
	}

	/**
	 * Must read in the same order writeToParcel writes. The array is sized from dataLength, and
	 * readByteArray needs that size to equal the written array's, so a 1024-byte frame needs
	 * dataLength 1024.
	 */
	private void readFromParcel(Parcel in) {
		timestamp = in.readLong();
		dataLength = in.readInt();
		frameData = new byte[dataLength];
		in.readByteArray(frameData);
		path = in.readString();
	}

}
