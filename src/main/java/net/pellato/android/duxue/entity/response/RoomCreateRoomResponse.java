/*
 * Wraps the reply to room creation. Gson fills the room key into the inner Room type, which holds
 * the room's ids, name, intro, owner flag, members text and class id, exposed only through plain
 * accessors.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RoomCreateRoomResponse extends InterfaceResponse
        implements Serializable {

    @SerializedName("room")
    private Room room;

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    public class Room implements Serializable {

        @SerializedName("id")
        private int id;

        /**
         * The JSON key is rome_uuid, and the field and accessors follow it as romeUuid. The
         * annotation string must match the server key for the value to bind.
         */
        @SerializedName("rome_uuid")
        private String romeUuid;

        @SerializedName("room_name")
        private String roomName;

        @SerializedName("intro")
        private String intro;

        /**
         * This boolean named isOwner gets the accessors isOwner() and setOwner(), not getIsOwner.
         * A missing key reads as false.
         */
        @SerializedName("is_owner")
        private boolean isOwner;

        /**
         * A single String, so Gson expects a JSON string under this camelCase key; an array or
         * object here fails parsing.
         */
        @SerializedName("roomMembers")
        private String roomMembers;

        @SerializedName("class_id")
        private int classId;

        /**
         * Another String id beside the int id and romeUuid. The three are stored separately and
         * not checked against each other.
         */
        @SerializedName("easemob_id")
        private String easemobId;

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

        public String getRoomMembers() {
            return roomMembers;
        }

        public void setRoomMembers(String roomMembers) {
            this.roomMembers = roomMembers;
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

        public String getEasemobId() {
            return easemobId;
        }

        public void setEasemobId(String easemobId) {
            this.easemobId = easemobId;
        }

    }

}
