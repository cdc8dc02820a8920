/*
 * Wraps the created footprint read from the "schoolStudentFootprint" key into the Footprint type
 * nested in UsersPublicTimeLineResponse. The footprint update response uses the same key and type.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("serial")
public class UsersCreateStudentFootprintResponse extends InterfaceResponse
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
