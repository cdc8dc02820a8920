/*
 * Maps the members array of a chat room into Contact beans.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import net.pellato.android.duxue.entity.bean.Contact;

public class RoomRoomMembersResponse extends InterfaceResponse implements Serializable {
    /**
     * Declared as ArrayList, so Gson builds an ArrayList directly; an absent key gives null.
     */
    @SerializedName("members")
    private ArrayList<Contact> members;

    public ArrayList<Contact> getMembers() {
        return members;
    }
}
