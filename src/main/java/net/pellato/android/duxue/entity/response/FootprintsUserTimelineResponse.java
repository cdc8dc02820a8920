package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;

import net.pellato.android.duxue.entity.bean.Footprint;

public class FootprintsUserTimelineResponse extends InterfaceResponse
        implements Serializable {

    /**
     * The key must stay "footpoints" to match the reply. Gson binds by this annotation, not by the
     * Java field name.
     */
    @SerializedName("footpoints")
    private Collection<Footprint> footprints;

    public Collection<Footprint> getFootprints() {
        return footprints;
    }

    public void setFootprints(Collection<Footprint> footprints) {
        this.footprints = footprints;
    }

}
