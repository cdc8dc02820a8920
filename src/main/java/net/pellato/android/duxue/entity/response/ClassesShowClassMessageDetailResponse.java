/*
 * Describes one class message parsed by Gson from the "message" key, and lets callers compare two
 * messages by calendar day. MessageDetail holds read-state flags, activity times, read and unread
 * counts, the target classes and server attachments, plus a localAttaches collection that has no
 * declared JSON key. isSameTime is the only method with logic: it renders each message's dateline
 * as day, month and year strings and reports a match only when all three agree.
 * ClassesShowClassMessagesResponse reuses MessageDetail for its list, so changes here affect both
 * responses.
 */
package net.pellato.android.duxue.entity.response;

import com.renvenia.util.TimeUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import net.pellato.android.duxue.module.classes.homework.entity.LocalAttach;

public class ClassesShowClassMessageDetailResponse extends InterfaceResponse implements Serializable {
    @SerializedName("message")
    private MessageDetail message;

    public MessageDetail getMessage() {
        return message;
    }

    public void setMessage(MessageDetail message) {
        this.message = message;
    }

    /**
     * This is an inner class of the response, so each message keeps a reference to an enclosing
     * response object, and Java serialization of a message writes that object too.
     */
    public class MessageDetail implements Serializable {
        @SerializedName("id")
        private int id;
        @SerializedName("uid")
        private int uid;
        @SerializedName("detail")
        private String detail;
        @SerializedName("from_user")
        private String fromUser;
        @SerializedName("dateline")
        private int dateline;
        /**
         * Two setters, setRead and setIsRead, both write this field. isClickRead and isAttach are
         * doubled in the same way.
         */
        @SerializedName("is_read")
        private boolean isRead;
        @SerializedName("is_click_read")
        private boolean isClickRead;
        @SerializedName("is_attach")
        private boolean isAttach;
        @SerializedName("title")
        private String title;
        @SerializedName("is_overdue")
        private boolean isOverdue;
        /**
         * Unlike the boolean flags above, is_activity and is_enter are int codes, so callers
         * compare numbers rather than test true or false.
         */
        @SerializedName("is_activity")
        private int isActivity;
        @SerializedName("activity_status")
        private int activityStatus;
        @SerializedName("max_order_num")
        private int maxOrderNum;
        @SerializedName("location")
        private String location;
        @SerializedName("unread_num")
        private int unreadNum;
        @SerializedName("read_num")
        private int readNum;
        /**
         * This is kept as a String even though read_num and unread_num are ints. Code that needs a
         * number from it must parse it and handle text that is not numeric.
         */
        @SerializedName("register_num")
        private String registerNum;
        @SerializedName("classes")
        private Collection<TeachersShowTeacherClassesResponse.Clazz> classes;
        @SerializedName("start_time")
        private int startTime;
        @SerializedName("end_time")
        private int endTime;
        @SerializedName("expires_time")
        private int expiresTime;
        @SerializedName("is_enter")
        private int isEnter;
        /**
         * Unlike the Collection-typed fields, this is declared as a concrete ArrayList, so the
         * accessors hand out a list that callers can index.
         */
        @SerializedName("attachs")
        private ArrayList<TeachersShowTeacherHomeworkResponse.Homework.Attach> attachs;

        public int getEndTime() {
            return endTime;
        }

        public void setEndTime(int endTime) {
            this.endTime = endTime;
        }

        public int getExpiresTime() {
            return expiresTime;
        }

        public void setExpiresTime(int expiresTime) {
            this.expiresTime = expiresTime;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getRegisterNum() {
            return registerNum;
        }

        public void setRegisterNum(String registerNum) {
            this.registerNum = registerNum;
        }

        public int getReadNum() {
            return readNum;
        }

        public void setReadNum(int readNum) {
            this.readNum = readNum;
        }

        public int getUnreadNum() {
            return unreadNum;
        }

        public void setUnreadNum(int unreadNum) {
            this.unreadNum = unreadNum;
        }

        public int getStartTime() {
            return startTime;
        }

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }

        public int getIsEnter() {
            return isEnter;
        }

        public void setIsEnter(int isEnter) {
            this.isEnter = isEnter;
        }

        private Collection<LocalAttach> localAttaches;

        public Collection<LocalAttach> getLocalAttaches() {
            return localAttaches;
        }

        public Collection<TeachersShowTeacherClassesResponse.Clazz> getClasses() {
            return classes;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setClasses(Collection<TeachersShowTeacherClassesResponse.Clazz> classes) {
            this.classes = classes;
        }

        public void setLocalAttaches(Collection<LocalAttach> localAttaches) {
            this.localAttaches = localAttaches;
        }

        public boolean isClickRead() {
            return isClickRead;
        }

        public void setClickRead(boolean clickRead) {
            isClickRead = clickRead;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public ArrayList<TeachersShowTeacherHomeworkResponse.Homework.Attach> getAttachs() {
            return attachs;
        }

        public void setAttachs(ArrayList<TeachersShowTeacherHomeworkResponse.Homework.Attach> attachs) {
            this.attachs = attachs;
        }

        public boolean isRead() {
            return isRead;
        }

        public void setRead(boolean read) {
            isRead = read;
        }

        public boolean isAttach() {
            return isAttach;
        }

        public void setAttach(boolean attach) {
            isAttach = attach;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIsRead(boolean isRead) {
            this.isRead = isRead;
        }

        public void setIsClickRead(boolean isClickRead) {
            this.isClickRead = isClickRead;
        }

        public void setIsAttach(boolean isAttach) {
            this.isAttach = isAttach;
        }

        public int getDateline() {
            return dateline;
        }

        public void setDateline(int dateline) {
            this.dateline = dateline;
        }

        public String getFromUser() {
            return fromUser;
        }

        public void setFromUser(String fromUser) {
            this.fromUser = fromUser;
        }

        public boolean isOverdue() {
            return isOverdue;
        }

        public void setIsOverdue(boolean overdue) {
            isOverdue = overdue;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getIsActivity() {
            return isActivity;
        }

        public void setIsActivity(int isActivity) {
            this.isActivity = isActivity;
        }

        public int getMaxOrderNum() {
            return maxOrderNum;
        }

        public void setMaxOrderNum(int maxOrderNum) {
            this.maxOrderNum = maxOrderNum;
        }

        public int getActivityStatus() {
            return activityStatus;
        }

        public void setActivityStatus(int activityStatus) {
            this.activityStatus = activityStatus;
        }


        /**
         * Returns true when both messages fall on the same day, month and year as rendered from
         * their datelines. A dateline of 0 on either side is treated as unset and gives false. The
         * date argument must not be null, because its getDateline is called in the first check.
         */
        public boolean isSameTime(MessageDetail date) {
            if (dateline == 0 || date.getDateline() == 0)
                return false;
            // Datelines are treated as seconds and multiplied by 1000L to get the milliseconds the
            // formatters take. The long literal makes the product a long, so a dateline of
            // 1,700,000,000 becomes 1,700,000,000,000 instead of overflowing the int maximum of
            // 2,147,483,647.
            String dateFormat = TimeUtil.getDayOfMonth(1000L * dateline);
            String targetFormat = TimeUtil.getDayOfMonth(1000L * date.getDateline());

            // The day string is compared first. Matching days still need the month and year checks
            // below, because the same day of the month recurs every month.
            if (!dateFormat.equals(targetFormat)) {
                return false;
            }
            // A new SimpleDateFormat is built on each call, so no formatter instance is shared
            // between calls. "MM" yields the two-digit month in the default time zone.
            SimpleDateFormat dateFormat1 = new SimpleDateFormat("MM");
            String everyFormat = dateFormat1.format(new Date(1000L * dateline));
            String targetFormat2 = dateFormat1.format(new Date(1000L * date.getDateline()));

            if (!everyFormat.equals(targetFormat2)) {
                return false;
            }

            // The year is compared last, and the method reaches true only when the day, month and
            // year strings are all equal.
            String everyFormat2 = TimeUtil.getYear(dateline * 1000L);
            String targetFormat3 = TimeUtil.getYear(date.getDateline() * 1000L);

            if (!everyFormat2.equals(targetFormat3))
                return false;

            return true;
        }

    }
}
