/*
 * Reads the "phrases" array into a List of the Phrase type nested in
 * UsersCreateTeacherPhraseResponse, so each listed item has the same fields as a newly created
 * phrase. The field name is singular although it holds many phrases.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 老师常用语
 */
public class UsersShowTeacherPhrasesResponse extends InterfaceResponse {

	/**
	 * "app_id": 6, "id": 7, "dateline": 1396429575, "teacher_id": "0", "phrase"
	 * : "不想交作业也可以，但是这个行为我们是不接受的。"
	 */
	@SerializedName("phrases")
	private List<UsersCreateTeacherPhraseResponse.Phrase> phrase;

	public List<UsersCreateTeacherPhraseResponse.Phrase> getPhrase() {
		return phrase;
	}

	public void setPhrase(List<UsersCreateTeacherPhraseResponse.Phrase> phrase) {
		this.phrase = phrase;
	}

}
