package com.renvenia;

import static org.junit.Assert.assertTrue;

import com.renvenia.russula.R;

import net.pellato.android.duxue.module.launch.register.RegisterActivity;

import org.junit.Test;

/**
 * The app's start (README): the backend stand-in, then the app from its launcher, printing each
 * screen it settles on. With -Duser=... -Dpassword=... it logs in through LoginActivity's form and
 * prints MainActivity's home. As a test it logs in as the seeded parent.
 */
public class AppStart extends AppTest {

    @Test
    public void startsAndLogsIn() {
        printScreens = true;
        String user = System.getProperty("user", System.getProperty("start.command") == null ? "13900000001" : null);
        if (user == null) {
            start();
            top(RegisterActivity.class);
            return;
        }
        login(user, System.getProperty("password", "parent123"));
        follow(1000);
        System.out.println(screen());
        assertTrue(texts(view(R.id.gv_home_categories)).contains("Class circle"));
    }
}
