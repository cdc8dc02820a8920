/*
 * Inflates every file in src/main/res/layout under the AppTheme and runs a measure and layout pass
 * on each, collecting all failures so that one run reports every broken layout. Each file name is
 * mapped to its R.layout id by reflection, and a plain Activity that is built but never created
 * supplies the themed context.
 */
package com.renvenia.russula;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Every layout of src/main/res inflates and lays out with the app theme (the app's start is not needed). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflatesWithTheAppTheme() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failures = new ArrayList<>();
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.substring(0, file.indexOf('.'));
            try {
                // Passing a parent with attachToRoot false gives the root view LayoutParams from
                // its layout_ attributes without adding it to that parent.
                View view = inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(activity), false);
                // The width is exactly 480 px and the height at most 800 px, so both match_parent
                // and wrap_content resolve to finite sizes.
                view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            } catch (Throwable e) {
                failures.add(name + ": " + e);
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }
}
