/*
 * Maps the room object of a room-update reply into a Room with its natural name and intro.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RoomUpdateRoomResponse extends InterfaceResponse implements Serializable {
    /**
     * Holds only two strings; Gson ignores any other keys of the room object.
     */
    public class Room implements Serializable {
        @SerializedName("natural_name")
        private String naturalName;

        @SerializedName("intro")
        private String intro;

        public String getNaturalName() {
            return naturalName;
        }

        public String getIntro() {
            return intro;
        }
    }

    @SerializedName("room")
    private Room room;

    public Room getRoom() {
        return room;
    }
}
