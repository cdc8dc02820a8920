/*
 * Holds the list of footprint types read from "types", each an id and a name with getters only.
 * getTypes() is null if the key is absent and empty for an empty array.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UsersShowStudentFootprintTypeResponse extends InterfaceResponse implements Serializable {
    public class Type implements Serializable {
        @SerializedName("id")
        private int id;

        @SerializedName("name")
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    @SerializedName("types")
    private List<Type> types;

    public List<Type> getTypes() {
        return types;
    }
}
