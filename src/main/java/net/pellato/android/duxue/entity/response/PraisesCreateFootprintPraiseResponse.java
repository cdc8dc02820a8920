/*
 * Wraps the reply to creating a praise. Gson fills the praise key into the inner Praise type,
 * whose fields give the praise id, the uid, a dateline and the related item's id and type.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PraisesCreateFootprintPraiseResponse extends InterfaceResponse
        implements Serializable {

    @SerializedName("praise")
    private Praise praise;

    public Praise getPraise() {
        return praise;
    }

    public void setPraise(Praise praise) {
        this.praise = praise;
    }

    public class Praise implements Serializable {

        /**
         * dateline is read as a long straight from JSON, with no unit conversion here.
         */
        @SerializedName("dateline")
        private long dateline;

        @SerializedName("praise_id")
        private int praiseId;

        /**
         * relate_id is an int and relate_type a String, and the class does not check that the two
         * agree.
         */
        @SerializedName("relate_id")
        private int relateId;

        @SerializedName("relate_type")
        private String relateType;

        @SerializedName("uid")
        private int uid;

        public long getDateline() {
            return dateline;
        }

        public void setDateline(long dateline) {
            this.dateline = dateline;
        }

        public int getPraiseId() {
            return praiseId;
        }

        public void setPraiseId(int praiseId) {
            this.praiseId = praiseId;
        }

        public int getRelateId() {
            return relateId;
        }

        public void setRelateId(int relateId) {
            this.relateId = relateId;
        }

        public String getRelateType() {
            return relateType;
        }

        public void setRelateType(String relateType) {
            this.relateType = relateType;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

    }

}
