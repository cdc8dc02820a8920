/*
 * Maps a teacher's homeworks into Homework entries that carry the subject, detail text, int start
 * and finish times, publisher, read and attach flags, target classes and server attachments. A
 * Homework also holds localAttaches, a LocalAttach list with no @SerializedName that code fills
 * through its setter. Setters on most fields let callers build or edit a Homework in code, and
 * ClassesShowClassHomeworksDetailResponse reuses this type for its homework lists.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.module.classes.homework.entity.LocalAttach;

public class TeachersShowTeacherHomeworkResponse extends InterfaceResponse implements Serializable {
    /**
     * A homework; localAttaches are files picked on this device and not sent yet.
     */
    public class Homework implements Serializable {
        /**
         * An attached file; size in bytes.
         */
        public class Attach implements Serializable {
            @SerializedName("id")
            private int id;

            @SerializedName("savename")
            private String saveName;

            @SerializedName("savepath")
            private String savePath;

            /**
             * size is a long, so values past 2,147,483,647 still parse.
             */
            @SerializedName("size")
            private long size;

            public int getId() {
                return id;
            }

            public String getSaveName() {
                return saveName;
            }

            public String getSavePath() {
                return savePath;
            }

            public long getSize() {
                return size;
            }
        }

        @SerializedName("id")
        private int id;

        @SerializedName("curriculum_id")
        private int curriculumId;

        @SerializedName("curriculum_name")
        private String curriculumName;

        @SerializedName("detail")
        private String detail;

        @SerializedName("sub_detail")
        private String subDetail;

        /**
         * start_time and finish_time are ints, so Gson throws on a fraction or a value above
         * 2,147,483,647; only finishTime has a setter.
         */
        @SerializedName("start_time")
        private int startTime;

        @SerializedName("finish_time")
        private int finishTime;

        @SerializedName("publish_user")
        private String publishUser;

        /**
         * Gson binds is_read only from JSON true/false or their string forms; the getter is
         * isRead() and the setter is setRead().
         */
        @SerializedName("is_read")
        private boolean isRead;

        /**
         * is_attach maps to a field named attach that has a setter but no getter; it is separate
         * from the attaches list, so nothing ties the flag to whether that list is empty.
         */
        @SerializedName("is_attach")
        private boolean attach;

        /**
         * classes reuses Clazz; setClasses replaces the whole list reference.
         */
        @SerializedName("classes")
        private List<TeachersShowTeacherClassesResponse.Clazz> classes;

        /**
         * attaches comes from the attachs key; an absent key leaves null.
         */
        @SerializedName("attachs")
        private ArrayList<Attach> attaches;

        private ArrayList<LocalAttach> localAttaches;

        public int getId() {
            return id;
        }

        public int getCurriculumId() {
            return curriculumId;
        }

        public void setCurriculumId(int curriculumId) {
            this.curriculumId = curriculumId;
        }

        public String getCurriculumName() {
            return curriculumName;
        }

        public void setCurriculumName(String curriculumName) {
            this.curriculumName = curriculumName;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public String getSubDetail() {
            return subDetail;
        }

        public int getStartTime() {
            return startTime;
        }

        public int getFinishTime() {
            return finishTime;
        }

        public void setFinishTime(int finishTime) {
            this.finishTime = finishTime;
        }

        public String getPublishUser() {
            return publishUser;
        }

        public void setPublishUser(String publishUser) {
            this.publishUser = publishUser;
        }

        public boolean isRead() {
            return isRead;
        }

        public void setRead(boolean isRead) {
            this.isRead = isRead;
        }

        public void setAttach(boolean attach) {
            this.attach = attach;
        }

        public List<TeachersShowTeacherClassesResponse.Clazz> getClasses() {
            return classes;
        }

        public void setClasses(List<TeachersShowTeacherClassesResponse.Clazz> classes) {
            this.classes = classes;
        }

        public ArrayList<Attach> getAttaches() {
            return attaches;
        }

        public ArrayList<LocalAttach> getLocalAttaches() {
            return localAttaches;
        }

        public void setLocalAttaches(ArrayList<LocalAttach> localAttaches) {
            this.localAttaches = localAttaches;
        }
    }

    @SerializedName("homeworks")
    private List<Homework> homeworks;

    public List<Homework> getHomeworks() {
        return homeworks;
    }
}
