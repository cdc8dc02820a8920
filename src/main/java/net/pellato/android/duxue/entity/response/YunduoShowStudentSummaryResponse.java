/*
 * Holds students' exercise summaries read from "studentYunduoSummarys". Each StudentYunduoSummary
 * has totals for steps, miles and calories, a tracing string and praise state, and may nest a list
 * of the same type for its days. The praise count and flag have setters, so a caller can update
 * them locally after a praise without reloading.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class YunduoShowStudentSummaryResponse extends InterfaceResponse implements Serializable {
    /**
     * A student's exercise; studentYunduoSummaries are its days, oldest first.
     */
    public class StudentYunduoSummary implements Serializable {
        @SerializedName("student_id")
        private int studentId;

        @SerializedName("student_name")
        private String studentName;

        @SerializedName("student_avatar")
        private String studentAvatar;

        @SerializedName("class_name")
        private String className;

        @SerializedName("steps")
        private int steps;

        @SerializedName("miles")
        private int miles;

        /**
         * calorific is a double while steps and miles are ints, so a fractional steps or miles
         * value in the JSON fails to parse.
         */
        @SerializedName("calorific")
        private double calorific;

        @SerializedName("tracing")
        private String tracing;

        @SerializedName("praise_count")
        private int praiseCount;

        @SerializedName("is_praise")
        private boolean praise;

        /**
         * Nested entries are the same class, so each day can itself carry a list. A missing key
         * leaves it null, not empty.
         */
        @SerializedName("student_yunduo_summaries")
        private List<StudentYunduoSummary> studentYunduoSummaries;

        public int getStudentId() {
            return studentId;
        }

        public String getStudentName() {
            return studentName;
        }

        public String getStudentAvatar() {
            return studentAvatar;
        }

        public String getClassName() {
            return className;
        }

        public int getSteps() {
            return steps;
        }

        public int getMiles() {
            return miles;
        }

        public double getCalorific() {
            return calorific;
        }

        public String getTracing() {
            return tracing;
        }

        public int getPraiseCount() {
            return praiseCount;
        }

        public void setPraiseCount(int praiseCount) {
            this.praiseCount = praiseCount;
        }

        public boolean isPraise() {
            return praise;
        }

        public void setPraise(boolean praise) {
            this.praise = praise;
        }

        public List<StudentYunduoSummary> getStudentYunduoSummaries() {
            return studentYunduoSummaries;
        }
    }

    /**
     * The outer key ends in "Summarys" and the inner key in "summaries"; each spelling must match
     * the server exactly.
     */
    @SerializedName("studentYunduoSummarys")
    private List<StudentYunduoSummary> studentYunduoSummarys;

    public List<StudentYunduoSummary> getStudentYunduoSummarys() {
        return studentYunduoSummarys;
    }
}
