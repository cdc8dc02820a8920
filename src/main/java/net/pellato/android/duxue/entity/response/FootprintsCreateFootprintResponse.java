/*
 * Wraps the reply to creating a footprint. Gson binds the footprint key to a Footprint bean, and
 * the field stays null if the key is absent.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.pellato.android.duxue.entity.bean.Footprint;

public class FootprintsCreateFootprintResponse extends InterfaceResponse
        implements Serializable {

    @SerializedName("footprint")
    private Footprint footprint;

    public Footprint getFootprint() {
        return footprint;
    }

    public void setFootprint(Footprint footprint) {
        this.footprint = footprint;
    }

}
