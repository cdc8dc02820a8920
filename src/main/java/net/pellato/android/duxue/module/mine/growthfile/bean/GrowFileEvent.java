/*
 * Carries a change to a growth-file footprint as a serializable value: a type code from the ADD,
 * EDIT, DELETE and PIC_UPLOADED constants plus either the footprint itself or only its id. The
 * footprint constructor copies the id from the footprint, so both forms can be read through
 * getFootprintId; a null footprint leaves the id at 0.
 */
package net.pellato.android.duxue.module.mine.growthfile.bean;

import java.io.Serializable;

import net.pellato.android.duxue.entity.response.UsersPublicTimeLineResponse.Footprint;

public class GrowFileEvent implements Serializable {

    /**
     * The type field is expected to hold one of these four codes, though the constructors and
     * setType accept any int.
     */
    public final static int ADD = 1;
    public final static int EDIT = 2;
    public final static int DELETE = 3;
    public static final int PIC_UPLOADED = 4;

    private Footprint footprint;
    private int footprintId;
    private int type;

    public GrowFileEvent(Footprint footprint, int type) {
        this.footprint = footprint;
        if(footprint != null) {
            footprintId = footprint.getId();
        }
        this.type = type;
    }

    public  GrowFileEvent(int footprintId, int type) {
        this.footprintId = footprintId;
        this.type = type;
    }

    public Footprint getFootprint() {
        return footprint;
    }

    public void setFootprint(Footprint footprint) {
        this.footprint = footprint;
    }

    public int getFootprintId() {
        return footprintId;
    }

    public void setFootprintId(int footprintId) {
        this.footprintId = footprintId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
