/*
 * Decodes a city list. Gson reads the "citys" array into citys, and each element becomes a
 * Location filled from area_name, area_number, screenPingYing and type. Only getters and setters
 * follow, with no sorting or grouping done here.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class SchoolShowCitiesResponse extends InterfaceResponse implements
		Serializable {
	
	/**
	 * 地区
	 * 	area_name 地区名称
	 *  area_number 地区代码城市
	 *  screenPingying	首拼
     *  type 0为普通 1为热门
	 */
	@SerializedName("citys")
	private List<Location> citys;
	
	public class Location implements Serializable{
		@SerializedName("area_name")
		private String areaName;
		@SerializedName("area_number")
		private int areaNumber;
		private String screenPingYing;
		private int type;
		public String getScreenPingYing() {
			return screenPingYing;
		}
		public void setScreenPingYing(String screenPingYing) {
			this.screenPingYing = screenPingYing;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public int getAreaNumber() {
			return areaNumber;
		}
		public void setAreaNumber(int areaNumber) {
			this.areaNumber = areaNumber;
		}
		public String getAreaName() {
			return areaName;
		}
		public void setAreaName(String areaName) {
			this.areaName = areaName;
		}
	}

	public List<Location> getCitys() {
		return citys;
	}

	public void setCitys(List<Location> citys) {
		this.citys = citys;
	}
	
	

}
