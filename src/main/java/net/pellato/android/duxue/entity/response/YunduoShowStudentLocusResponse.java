package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Track of a student's shoes; dateline is the server time.
 */
public class YunduoShowStudentLocusResponse extends InterfaceResponse implements Serializable {
    /**
     * A place the shoes stayed at, "lat,lng", from start to end (0 while still there).
     * Static, because it is also parsed on its own from the stored list.
     */
    public static class StudentYunduoLocuse implements Serializable {
        @SerializedName("coor")
        private String coor;

        @SerializedName("start")
        private int start;

        @SerializedName("end")
        private int end;

        @SerializedName("place")
        private String place;

        @SerializedName("battery")
        private String battery;

        public String getCoor() {
            return coor;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        public String getPlace() {
            return place;
        }

        public String getBattery() {
            return battery;
        }
    }

    @SerializedName("dateline")
    private int dateline;

    @SerializedName("studentYunduoLocuses")
    private ArrayList<StudentYunduoLocuse> studentYunduoLocuses;

    public int getDateline() {
        return dateline;
    }

    public ArrayList<StudentYunduoLocuse> getStudentYunduoLocuses() {
        return studentYunduoLocuses;
    }
}
