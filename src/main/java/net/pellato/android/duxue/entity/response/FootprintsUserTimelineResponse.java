/*
 * Holds a user's timeline as a list of Footprint beans, kept in JSON array order.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.pellato.android.duxue.entity.bean.Footprint;

public class FootprintsUserTimelineResponse extends InterfaceResponse
        implements Serializable {

    /**
     * The JSON key is footpoints while the field is footprints. The annotation does the mapping,
     * so renaming the field is harmless, but changing the key string stops binding.
     */
    @SerializedName("footpoints")
    private List<Footprint> footprints;

    public List<Footprint> getFootprints() {
        return footprints;
    }

    public void setFootprints(List<Footprint> footprints) {
        this.footprints = footprints;
    }

}
