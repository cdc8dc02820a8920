/*
 * Maps a cookbook reply: the cookbooks array becomes Cookbook entries, each a week_day number, a
 * type, a summary and a cover string.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SchoolShowCookBookResponse extends InterfaceResponse implements Serializable {
    /**
     * One meal of a week day (1 = Monday).
     */
    public class Cookbook implements Serializable {
        /**
         * weekDay is the raw int; entries are neither grouped nor sorted by it here, so Gson keeps
         * the array order.
         */
        @SerializedName("week_day")
        private int weekDay;

        @SerializedName("type")
        private String type;

        @SerializedName("summary")
        private String summary;

        /**
         * Unlike the Cover objects of other replies, cover here is a plain string.
         */
        @SerializedName("cover")
        private String cover;

        public int getWeekDay() {
            return weekDay;
        }

        public String getType() {
            return type;
        }

        public String getSummary() {
            return summary;
        }

        public String getCover() {
            return cover;
        }
    }

    @SerializedName("cookbooks")
    private ArrayList<Cookbook> cookbooks;

    public ArrayList<Cookbook> getCookbooks() {
        return cookbooks;
    }
}
