/*
 * Gson parses the leave types from "schoolClassStudentLeaveTypes", each with an app id, a
 * dateline, an id and a name. toString returns the name, so any code that turns one of these
 * objects into text shows that name instead of the default class-and-hash form.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;

public class ClassesShowStudentLeaveTypeResponse extends InterfaceResponse implements Serializable {
    @SerializedName("schoolClassStudentLeaveTypes")
    private Collection<SchoolClassStudentLeaveTypes> schoolClassStudentLeaveTypes;

    public Collection<SchoolClassStudentLeaveTypes> getSchoolClassStudentLeaveTypes() {
        return schoolClassStudentLeaveTypes;
    }

    public void setSchoolClassStudentLeaveTypes(Collection<SchoolClassStudentLeaveTypes> schoolClassStudentLeaveTypes) {
        this.schoolClassStudentLeaveTypes = schoolClassStudentLeaveTypes;
    }

    public class SchoolClassStudentLeaveTypes implements Serializable {
        /**
         * Field and accessor names keep the underscore of the JSON key app_id, unlike the
         * camelCase used in the other classes here.
         */
        @SerializedName("app_id")
        private int app_id;
        @SerializedName("dateline")
        private int dateline;
        @SerializedName("id")
        private int id;
        @SerializedName("name")
        private String name;

        public int getApp_id() {
            return app_id;
        }

        public void setApp_id(int app_id) {
            this.app_id = app_id;
        }

        public int getDateline() {
            return dateline;
        }

        public void setDateline(int dateline) {
            this.dateline = dateline;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Returns the bare name, which is null when the JSON had no "name" key. String
         * concatenation then prints "null", and calling a method on the result throws
         * NullPointerException.
         */
        @Override
        public String toString() {
            return name;
        }
    }
}
