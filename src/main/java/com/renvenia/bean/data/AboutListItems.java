/*
 * Rows of the About screen, each AboutItem pairing an ID with the title and content it shows.
 */
package com.renvenia.bean.data;

/**
 * The rows of the About screen.
 */
public class AboutListItems {

    public enum ID {
        INTRO, UPDATE, WEBSITE
    }

    public static class AboutItem {
        public ID id;
        public String title;
        public String content;

        public AboutItem(ID id, String title, String content) {
            this.id = id;
            this.title = title;
            this.content = content;
        }
    }
}
