/*
 * Models a class timetable that Gson parses from the "classcurriculumschedules" array into Lessons
 * rows. Each row carries its own id, the class id, a type code with a display name, a time string
 * and a section number. These are followed by seven day slots from Monday to Sunday, each paired
 * with a star flag. Gson fills the fields directly by their annotated keys, so the JSON mapping
 * does not depend on accessor names. Rows hold no derived values, so consumers pick the day column
 * themselves.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;

public class ClassesShowClassCurriculumResponse extends InterfaceResponse implements Serializable {
    /**
     * The Java name lessonsList differs from the key it is filled from, and the key string is what
     * must match the server. Because the field is typed as Collection, callers can iterate it but
     * cannot fetch a row by index without first copying it into a List.
     */
    @SerializedName("classcurriculumschedules")
    private Collection<Lessons> lessonsList;

    public Collection<Lessons> getLessonsList() {
        return lessonsList;
    }

    public void setLessonsList(Collection<Lessons> lessonsList) {
        this.lessonsList = lessonsList;
    }

    /**
     * This is an inner class of the response, so each row holds a reference to an enclosing
     * response object. Java serialization of a row also writes that object, so both classes must
     * stay Serializable.
     */
    public class Lessons implements Serializable {
        @SerializedName("id")
        private int id;
        @SerializedName("class_id")
        private int classId;
        @SerializedName("type")
        private int type;
        @SerializedName("type_name")
        private String typeName;
        @SerializedName("time_value")
        private String timeValue;
        /**
         * This is the row's section number as an int. A missing key leaves it at 0, which callers
         * cannot tell apart from a real 0.
         */
        @SerializedName("section")
        private int section;

        /**
         * Each weekday follows the same pattern: a String for that day's entry under the
         * three-letter key, and a boolean under the "is_" key with "star" appended. An absent day
         * string stays null and an absent flag stays false, so display code must handle null text.
         */
        @SerializedName("mon")
        private String mon;
        @SerializedName("is_monstar")
        private boolean isMonStar;
        @SerializedName("tue")
        private String tue;
        @SerializedName("is_tuestar")
        private boolean isTueStar;
        @SerializedName("wed")
        private String wed;
        @SerializedName("is_wedstar")
        private boolean isWedStar;
        @SerializedName("thu")
        private String thu;
        @SerializedName("is_thustar")
        private boolean isThuStar;
        @SerializedName("fri")
        private String fri;
        @SerializedName("is_fristar")
        private boolean isFriStar;
        @SerializedName("sat")
        private String sat;
        @SerializedName("is_satstar")
        private boolean isSatStar;
        @SerializedName("sun")
        private String sun;
        @SerializedName("is_sunstar")
        private boolean isSunStar;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getClassId() {
            return classId;
        }

        public void setClassId(int classId) {
            this.classId = classId;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public String getTimeValue() {
            return timeValue;
        }

        public void setTimeValue(String timeValue) {
            this.timeValue = timeValue;
        }

        public int getSection() {
            return section;
        }

        public void setSection(int section) {
            this.section = section;
        }

        public String getMon() {
            return mon;
        }

        public void setMon(String mon) {
            this.mon = mon;
        }

        /**
         * Boolean accessors use the isX/setX form and drop the field's own "is" prefix from the
         * setter, so setMonStar writes isMonStar. The other six days work the same way.
         */
        public boolean isMonStar() {
            return isMonStar;
        }

        public void setMonStar(boolean monStar) {
            isMonStar = monStar;
        }

        public String getTue() {
            return tue;
        }

        public void setTue(String tue) {
            this.tue = tue;
        }

        public boolean isTueStar() {
            return isTueStar;
        }

        public void setTueStar(boolean tueStar) {
            isTueStar = tueStar;
        }

        public String getWed() {
            return wed;
        }

        public void setWed(String wed) {
            this.wed = wed;
        }

        public boolean isWedStar() {
            return isWedStar;
        }

        public void setWedStar(boolean wedStar) {
            isWedStar = wedStar;
        }

        public String getThu() {
            return thu;
        }

        public void setThu(String thu) {
            this.thu = thu;
        }

        public boolean isThuStar() {
            return isThuStar;
        }

        public void setThuStar(boolean thuStar) {
            isThuStar = thuStar;
        }

        public String getFri() {
            return fri;
        }

        public void setFri(String fri) {
            this.fri = fri;
        }

        public boolean isFriStar() {
            return isFriStar;
        }

        public void setFriStar(boolean friStar) {
            isFriStar = friStar;
        }

        public String getSat() {
            return sat;
        }

        public void setSat(String sat) {
            this.sat = sat;
        }

        public boolean isSatStar() {
            return isSatStar;
        }

        public void setSatStar(boolean satStar) {
            isSatStar = satStar;
        }

        public String getSun() {
            return sun;
        }

        public void setSun(String sun) {
            this.sun = sun;
        }

        public boolean isSunStar() {
            return isSunStar;
        }

        public void setSunStar(boolean sunStar) {
            isSunStar = sunStar;
        }

    }
}
