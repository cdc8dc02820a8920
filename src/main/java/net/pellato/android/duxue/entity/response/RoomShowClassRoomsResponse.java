/*
 * Holds a class's rooms, which Gson decodes from the rooms key into Contact beans. A missing key
 * leaves the collection null.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;

import net.pellato.android.duxue.entity.bean.Contact;

public class RoomShowClassRoomsResponse extends InterfaceResponse
        implements Serializable {

    /**
     * Typed as Contact, not RoomCreateRoomResponse.Room, so room entries here use the Contact
     * shape.
     */
    @SerializedName("rooms")
    private Collection<Contact> rooms;

    public Collection<Contact> getRooms() {
        return rooms;
    }

    public void setRooms(Collection<Contact> rooms) {
        this.rooms = rooms;
    }

}
