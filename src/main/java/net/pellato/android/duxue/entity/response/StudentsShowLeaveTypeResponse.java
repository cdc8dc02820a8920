/*
 * Maps leave types: the array under schoolClassStudentLeaveTypes becomes a flat list of LeaveType
 * entries, each with id, name, parent_id, display_order and a flag.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class StudentsShowLeaveTypeResponse extends InterfaceResponse implements Serializable {
    /**
     * A node of the leave type tree; parentId 0 is a top level type.
     */
    public class LeaveType implements Serializable {
        @SerializedName("id")
        private int id;

        @SerializedName("name")
        private String name;

        /**
         * Gson keeps the list flat in JSON order; any nesting by parentId or sorting by
         * displayOrder has to be built by the caller.
         */
        @SerializedName("parent_id")
        private int parentId;

        @SerializedName("display_order")
        private int displayOrder;

        @SerializedName("flag")
        private boolean flag;

        public int getId() {
            return id;
        }

        /**
         * id and name have setters, so callers can build or relabel entries in code; the other
         * fields stay as parsed.
         */
        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getParentId() {
            return parentId;
        }

        public int getDisplayOrder() {
            return displayOrder;
        }

        public boolean isFlag() {
            return flag;
        }
    }

    @SerializedName("schoolClassStudentLeaveTypes")
    private ArrayList<LeaveType> leaveTypes;

    public ArrayList<LeaveType> getLeaveTypes() {
        return leaveTypes;
    }
}
