/*
 * Checks Common under Robolectric: toPrettyURL turns text into a lower-case hyphenated slug, and
 * getOpenFacebookIntent picks its URI by whether a package named com.facebook.katana is installed.
 * The web-address case is asserted before the package is installed, because the install changes
 * the result for the rest of the test.
 */
package com.elsalin.mobile.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Test
    public void toPrettyUrlMakesALowerCaseSlug() {
        assertEquals("the-movie-part-2", Common.toPrettyURL("  The Movie: Part 2!"));
        // Runs of hyphens and underscores collapse to a single hyphen, so "A--__B" becomes "a-b".
        assertEquals("a-b", Common.toPrettyURL("A--__B"));
    }

    @Test
    public void facebookIntentOpensTheAppWhenInstalledElseTheSite() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("https://www.facebook.com/anavarga", new Common().getOpenFacebookIntent(context, "anavarga").getDataString());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // This adds the package to Robolectric's shadow package manager, so the second call sees
        // the app as installed.
        shadowOf(context.getPackageManager()).installPackage(facebook);
        assertEquals("fb://page/anavarga", new Common().getOpenFacebookIntent(context, "anavarga").getDataString());
    }
}
