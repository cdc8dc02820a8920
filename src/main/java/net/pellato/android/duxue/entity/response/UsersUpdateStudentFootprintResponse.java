/*
 * Wraps the updated footprint read from "schoolStudentFootprint" into the Footprint type nested in
 * UsersPublicTimeLineResponse. Its key, type and accessors match the create footprint response.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("serial")
public class UsersUpdateStudentFootprintResponse extends InterfaceResponse
		implements Serializable {

	@SerializedName("schoolStudentFootprint")
	private UsersPublicTimeLineResponse.Footprint footprint;

	public UsersPublicTimeLineResponse.Footprint getFootprint() {
		return footprint;
	}

	public void setFootprint(UsersPublicTimeLineResponse.Footprint footprint) {
		this.footprint = footprint;
	}
}
