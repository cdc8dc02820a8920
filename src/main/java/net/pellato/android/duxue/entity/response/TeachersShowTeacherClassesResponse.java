/*
 * Maps a teacher's classes into Clazz id/name pairs, a type also reused by the flip and homework
 * replies for their class lists.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TeachersShowTeacherClassesResponse extends InterfaceResponse implements Serializable {
    public class Clazz implements Serializable {
        @SerializedName("id")
        private int id;

        @SerializedName("class_name")
        private String className;

        public int getId() {
            return id;
        }

        /**
         * Setters let callers fill a Clazz in code without parsing one.
         */
        public void setId(int id) {
            this.id = id;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        /** The row text of ChooseSchoolClassActivity's ArrayAdapter. */
        @Override
        public String toString() {
            // Returns className unchanged, so an entry without class_name gives null as its text.
            return className;
        }
    }

    @SerializedName("classes")
    private List<Clazz> classes;

    public List<Clazz> getClasses() {
        return classes;
    }
}
