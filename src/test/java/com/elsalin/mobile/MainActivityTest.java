/*
 * Runs MainActivity under Robolectric in the JVM and prints every visible text of its view tree to
 * standard output. It then clicks each button and checks the class of the activity that click
 * started.
 */
package com.elsalin.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the launcher activity, prints the text its screen shows, and follows its two ways in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static void printTexts(View view) {
        // Button extends TextView, so button labels print too. A hidden ViewGroup is still walked,
        // since only TextViews are checked for visibility.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void homeOpensTodayInHistoryAndReleaseYears() {
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        System.out.println("MainActivity (" + activity.getTitle() + ") shows:");
        printTexts(activity.getWindow().getDecorView());

        activity.findViewById(R.id.today_button).performClick();
        // getNextStartedActivity removes the intent it returns, so the second check sees only the
        // second click's intent.
        assertEquals(TodayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.release_year_button).performClick();
        assertEquals(ReleaseYearActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
