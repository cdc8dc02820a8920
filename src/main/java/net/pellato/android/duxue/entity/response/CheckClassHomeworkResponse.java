/*
 * Carries a list of HomeworkFlag entries from the JSON key homeworkFlags. Each entry pairs an int
 * datetime with a boolean read from is_flag.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CheckClassHomeworkResponse extends InterfaceResponse {

        @SerializedName("homeworkFlags")
        private List<HomeworkFlag> homeworkFlags;

    public List<HomeworkFlag> getHomeworkFlags() {
        return homeworkFlags;
    }

    public void setHomeworkFlags(List<HomeworkFlag> homeworkFlags) {
        this.homeworkFlags = homeworkFlags;
    }

    public class HomeworkFlag implements Serializable {
            /**
             * Stored as an int, not a date object.
             */
            @SerializedName("datetime")
			private int datetime;
			@SerializedName("is_flag")
			private boolean isFlag;

			public int getDatetime() {
				return datetime;
			}

			public void setDatetime(int datetime) {
				this.datetime = datetime;
			}

			/**
			 * The accessors follow boolean-property naming, isFlag() and setFlag(), while the JSON
			 * key is is_flag.
			 */
			public boolean isFlag() {
				return isFlag;
			}

			public void setFlag(boolean isFlag) {
				this.isFlag = isFlag;
			}
    }
}
