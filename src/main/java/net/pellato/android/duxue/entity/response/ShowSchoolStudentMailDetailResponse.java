/*
 * Wraps a single PrincipalMail decoded from the "schoolPrincipalMail" key and exposes it as
 * principalMail. It implements Serializable, so the whole response can be written with Java
 * serialization.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.pellato.android.duxue.entity.bean.PrincipalMail;

/**
 * 首页--园长信箱的详情 / 响应式
 */
@SuppressWarnings("serial")
public class ShowSchoolStudentMailDetailResponse extends InterfaceResponse implements Serializable{
	
	@SerializedName("schoolPrincipalMail")
	private PrincipalMail principalMail;

	public PrincipalMail getPrincipalMail() {
		return principalMail;
	}

	public void setPrincipalMail(PrincipalMail principalMail) {
		this.principalMail = principalMail;
	}

}
