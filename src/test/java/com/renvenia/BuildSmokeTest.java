package com.renvenia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildSmokeTest {
    @Test
    public void appNameResolvesThroughGeneratedR() {
        assertEquals("app", RuntimeEnvironment.getApplication().getString(com.renvenia.russula.R.string.app_name));
    }
}
