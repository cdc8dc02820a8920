/*
 * Carries one chat room's details decoded by Gson. The outer response holds a single Room under
 * the "room" key, and Room maps each JSON key onto a private field read through plain accessors.
 * Callers read getRoom() and then the Room getters, and room stays null when the key is absent.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import net.pellato.android.duxue.entity.bean.Contact;

/**
 * 聊天室信息数据实体
 * 
 */
public class RoomShowRoomResponse extends InterfaceResponse implements Serializable{

	@SerializedName("room")
	public Room room;
	
	
	public Room getRoom() {
		return room;
	}

	public void setRoom(Room room) {
		this.room = room;
	}

	/**
	 * Room is a non-static inner class, so Java serialization of a Room also writes the enclosing
	 * response, which itself implements Serializable.
	 */
	public class Room implements Serializable{
		@SerializedName("id")
		private int id;
		/**
		 * The JSON key is "rome_uuid" exactly, so the server must send that key for this field to
		 * fill.
		 */
		@SerializedName("rome_uuid")
		private String romeUuid;
		@SerializedName("room_name")
		private String roomName;
		@SerializedName("intro")
		private String intro;
		@SerializedName("is_owner")
		private boolean isOwner;
		@SerializedName("classId")
		private int classId;
		/**
		 * Gson fills this ArrayList from the "roomMembers" array; an empty array yields an empty
		 * list and a missing key leaves it null.
		 */
		@SerializedName("roomMembers")
		private ArrayList<Contact> roomMembers;
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getRomeUuid() {
			return romeUuid;
		}
		public void setRomeUuid(String romeUuid) {
			this.romeUuid = romeUuid;
		}
		public String getRoomName() {
			return roomName;
		}
		public void setRoomName(String roomName) {
			this.roomName = roomName;
		}
		public String getIntro() {
			return intro;
		}
		public void setIntro(String intro) {
			this.intro = intro;
		}
		public boolean isOwner() {
			return isOwner;
		}
		public void setOwner(boolean isOwner) {
			this.isOwner = isOwner;
		}
		public int getClassId() {
			return classId;
		}
		public void setClassId(int classId) {
			this.classId = classId;
		}
		public ArrayList<Contact> getRoomMembers() {
			return roomMembers;
		}
		public void setRoomMembers(ArrayList<Contact> roomMembers) {
			this.roomMembers = roomMembers;
		}
	}
}
