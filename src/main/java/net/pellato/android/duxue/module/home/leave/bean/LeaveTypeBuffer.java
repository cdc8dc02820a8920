/*
 * Serializable holder for one leave-type choice: a confirmed flag, a stored symptom name, an int
 * index and the list of leave types from StudentsShowLeaveTypeResponse. It has no logic; each
 * field is read and written through a plain getter and setter, and being Serializable it can be
 * put into an Intent or Bundle.
 */
package net.pellato.android.duxue.module.home.leave.bean;

import java.io.Serializable;
import java.util.List;

import net.pellato.android.duxue.entity.response.StudentsShowLeaveTypeResponse;

public class LeaveTypeBuffer implements Serializable {

    /**
     * Defaults to false until setIsConfirm is called; no other member reads or changes it.
     */
    private boolean isConfirm;

    /**
     * 暂存的症状
     */
    private String symptomName;

    /**
     * 请假下标
     */
    private int type;

    /**
     * 请假的列表
     */
    private List<StudentsShowLeaveTypeResponse.LeaveType> leaveTypes;

    public int getType() {
        return type;
    }

    public String getSymptomName() {
        return symptomName;
    }

    public void setSymptomName(String symptomName) {
        this.symptomName = symptomName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<StudentsShowLeaveTypeResponse.LeaveType> getLeaveTypes() {
        return leaveTypes;
    }

    public void setLeaveTypes(List<StudentsShowLeaveTypeResponse.LeaveType> leaveTypes) {
        this.leaveTypes = leaveTypes;
    }

    public boolean isConfirm() {
        return isConfirm;
    }

    public void setIsConfirm(boolean isConfirm) {
        this.isConfirm = isConfirm;
    }
}
