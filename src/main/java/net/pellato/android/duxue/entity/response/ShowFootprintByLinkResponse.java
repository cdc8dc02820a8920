/*
 * Holds one Footprint bean read from the "footpoint" key. The Java field keeps that key's spelling
 * and is null if the key is absent.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import net.pellato.android.duxue.entity.bean.Footprint;

/**
 * 成长足迹详情
 * 
 */
public class ShowFootprintByLinkResponse extends InterfaceResponse {
	@SerializedName("footpoint")
	private Footprint footpoint;

	public Footprint getFootpoint() {
		return footpoint;
	}

	public void setFootpoint(Footprint footpoint) {
		this.footpoint = footpoint;
	}

}
