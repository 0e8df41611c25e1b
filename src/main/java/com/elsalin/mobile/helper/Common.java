/*
 * Static helpers that read an Android Context: connectivity through ConnectivityManager and
 * colours from a resource array, plus a pure slug function. getOpenFacebookIntent alone is an
 * instance method; it picks between two VIEW intents.
 */
package com.elsalin.mobile.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.util.Locale;

/**
 * Helpers shared by the screens: connectivity, colours, URL slugs and the Facebook intent.
 */
public class Common {

    /**
     * True when the active network is connected.
     */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and the null check
        // turns that into false.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * A colour picked at random from the material colours of the given shade, such as "400",
     * which ship as the array resource "mdcolor_" + shade.
     */
    public static int getRandomMaterialColor(String typeColor, Context context) {
        // getIdentifier finds the array by name at run time, so typeColor must match an existing
        // mdcolor_ array.
        int arrayId = context.getResources().getIdentifier("mdcolor_" + typeColor, "array", context.getPackageName());
        TypedArray colors = context.getResources().obtainTypedArray(arrayId);
        // Math.random() is in [0, 1), so the index runs from 0 to length - 1; with 10 colours and
        // 0.57 it is 5. Color.GRAY is the fallback when that entry is not a colour.
        int returnColor = colors.getColor((int) (Math.random() * colors.length()), Color.GRAY);
        colors.recycle();
        return returnColor;
    }

    /**
     * The text as a URL slug: lower case, each run of other characters one hyphen, none at the
     * ends. For example, "The Movie: Part 2" gives "the-movie-part-2".
     */
    public static String toPrettyURL(String string) {
        // Locale.ROOT keeps lower-casing the same in every device locale. Only a-z and 0-9
        // survive, so accented letters also become hyphens. After the first replace each end has
        // at most one hyphen: "  Hi--There! " gives "-hi-there-", then "hi-there".
        return string.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    /**
     * Opens the id's page in the Facebook app when it is installed, else on the Facebook site.
     */
    public Intent getOpenFacebookIntent(Context context, String id) {
        try {
            // getPackageInfo throws NameNotFoundException when the app is absent, and that
            // exception is what picks the web intent.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + id));
        } catch (PackageManager.NameNotFoundException e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + id));
        }
    }
}
