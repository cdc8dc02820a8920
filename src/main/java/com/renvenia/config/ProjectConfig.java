package com.renvenia.config;

/**
 * The school website: footprint links are built on it, and it is the website shown in About.
 */
public class ProjectConfig {

    private static final String SITE_URL = "http://www.school.example/";

    public static String getAppConfig() {
        return SITE_URL;
    }
}
