/*
 * Holds leave statistics. Gson reads the "statistics" object into Statistics, which pairs a count,
 * leavenum, with a list of Leave periods, each bounded by start_time and end_time.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UsersShowLeaveStatisticsResponse extends InterfaceResponse implements Serializable {
    public class Statistics implements Serializable {
        public class Leave implements Serializable {
            @SerializedName("start_time")
            private int startTime;

            @SerializedName("end_time")
            private int endTime;

            public int getStartTime() {
                return startTime;
            }

            public int getEndTime() {
                return endTime;
            }
        }

        /**
         * leavenum is taken as sent and is never checked against leaves.size(), so the two can
         * differ.
         */
        @SerializedName("leavenum")
        private int leavenum;

        @SerializedName("leaves")
        private List<Leave> leaves;

        public int getLeavenum() {
            return leavenum;
        }

        public List<Leave> getLeaves() {
            return leaves;
        }
    }

    @SerializedName("statistics")
    private Statistics statistics;

    public Statistics getStatistics() {
        return statistics;
    }
}
