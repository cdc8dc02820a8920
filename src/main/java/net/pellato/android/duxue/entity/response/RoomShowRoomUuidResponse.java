/*
 * Maps one chat room object into a Contact bean.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.pellato.android.duxue.entity.bean.Contact;

/**
 * A chat room, as a contact of type 3.
 */
public class RoomShowRoomUuidResponse extends InterfaceResponse implements Serializable {
    /**
     * The JSON key is room, but the field and getter are named contact.
     */
    @SerializedName("room")
    private Contact contact;

    public Contact getContact() {
        return contact;
    }
}
