/*
 * Decodes a footprint timeline. Gson reads the "schoolStudentFootprints" array into a Collection
 * of the nested Footprint class, and the create and update footprint responses reuse that class
 * for single items. Each Footprint maps JSON keys onto fields: some are renamed by
 * @SerializedName, the rest are read from keys equal to their names, and the image attachments
 * come as a list. The file holds no logic beyond the accessors, and the Collection is null when
 * the key is missing.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import net.pellato.android.duxue.entity.bean.ImageAttachment;

/**
 * 成长足迹列表
 */
@SuppressWarnings("serial")
public class UsersPublicTimeLineResponse extends InterfaceResponse implements
		Serializable {

	@SerializedName("schoolStudentFootprints")
	private Collection<Footprint> footprints;

	public Collection<Footprint> getFootprints() {
		return footprints;
	}

	public void setFootprints(Collection<Footprint> footprints) {
		this.footprints = footprints;
	}

	/**
	 * 成长足迹Item
	 * 
	 * 
	 */
	public class Footprint implements Serializable {
		@SerializedName("student_id")
		private int studentId;
		private int id;
		private int uid;
		@SerializedName("come_from")
		private String comeFrom;
		private String title;
		private String detail;
		/**
		 * The field is a long while setDateline takes an int, which widens on assignment, so only
		 * JSON parsing can place a value beyond the int range here.
		 */
		private long dateline;
		/**
		 * Read from "is_attach". This flag arrives separately from the "attachs" list, and nothing
		 * here keeps the two in step.
		 */
		@SerializedName("is_attach")
		private boolean isAttach;
		@SerializedName("type_name")
		private String typeName;

		public String getTypeName() {
			return typeName;
		}

		public void setTypeName(String typeName) {
			this.typeName = typeName;
		}

		@SerializedName("attachs")
		private ArrayList<ImageAttachment> attachments;

		@SerializedName("app_id")
		private int appId;

		public long getDateline() {
			return dateline;
		}

		public void setDateline(int dateline) {
			this.dateline = dateline;
		}

		public String getDetail() {
			return detail;
		}

		public void setDetail(String detail) {
			this.detail = detail;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public boolean isAttach() {
			return isAttach;
		}

		public void setAttach(boolean isAttach) {
			this.isAttach = isAttach;
		}

		public int getStudentId() {
			return studentId;
		}

		public void setStudentId(int studentId) {
			this.studentId = studentId;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public int getUid() {
			return uid;
		}

		public void setUid(int uid) {
			this.uid = uid;
		}

		public ArrayList<ImageAttachment> getAttachments() {
			return attachments;
		}

		public void setAttachments(ArrayList<ImageAttachment> attachments) {
			this.attachments = attachments;
		}

		public int getAppId() {
			return appId;
		}

		public void setAppId(int appId) {
			this.appId = appId;
		}

		public String getComeFrom() {
			return comeFrom;
		}

		public void setComeFrom(String comeFrom) {
			this.comeFrom = comeFrom;
		}
	}
}
