/*
 * Wraps one teacher phrase read from the "phrase" key into the nested Phrase class, whose getters
 * and setters keep the snake_case JSON names. The phrase list response reuses Phrase for each of
 * its elements.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 创建老师常用语
 */
public class UsersCreateTeacherPhraseResponse extends InterfaceResponse {

	/**
	 * "app_id": 6, "id": 7, "dateline": 1396429575, "teacher_id": "0",
	 * "phrase": "不想交作业也可以，但是这个行为我们是不接受的。"
	 */
	@SerializedName("phrase")
	private Phrase phrase;

	public Phrase getPhrase() {
		return phrase;
	}

	public void setPhrase(Phrase phrase) {
		this.phrase = phrase;
	}

	public class Phrase implements Serializable {
		@SerializedName("app_id")
		private int app_id;
		@SerializedName("id")
		private int id;
		/**
		 * dateline is an int, so it holds values up to 2147483647, and a larger number in the JSON
		 * makes the Gson parse fail.
		 */
		@SerializedName("dateline")
		private int dateline;
		/**
		 * Kept as a String to match the quoted value in the sample. A bare JSON number also parses
		 * here, because Gson's String adapter accepts numbers.
		 */
		@SerializedName("teacher_id")
		private String teacher_id;
		@SerializedName("phrase")
		private String phrase;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getApp_id() {
			return app_id;
		}

		public void setApp_id(int app_id) {
			this.app_id = app_id;
		}

		public int getDateline() {
			return dateline;
		}

		public void setDateline(int dateline) {
			this.dateline = dateline;
		}

		public String getTeacher_id() {
			return teacher_id;
		}

		public void setTeacher_id(String teacher_id) {
			this.teacher_id = teacher_id;
		}

		public String getPhrase() {
			return phrase;
		}

		public void setPhrase(String phrase) {
			this.phrase = phrase;
		}
	}

}
