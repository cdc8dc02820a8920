/*
 * Carries the list read from "schoolPrincipalMailResults", each item decoded as a ParkManagerMail.
 * Gson builds the List as an ArrayList, leaves it null when the key is absent and makes it empty
 * for an empty array.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.pellato.android.duxue.entity.bean.ParkManagerMail;

/**
 * 首页--园长信箱
 */
public class ShowSchoolStudentMailListResponse extends InterfaceResponse{
	
	@SerializedName("schoolPrincipalMailResults")
	private List<ParkManagerMail> parkManagerMailList;

	public List<ParkManagerMail> getParkManagerMailList() {
		return parkManagerMailList;
	}

	public void setParkManagerMailList(List<ParkManagerMail> parkManagerMailList) {
		this.parkManagerMailList = parkManagerMailList;
	}

	

}
