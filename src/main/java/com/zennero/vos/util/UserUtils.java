/*
 * Stores one User as JSON under the "user" key of the default shared preferences and reads it back
 * with Gson. Each method first reassigns the static sharedPrefs from the given Activity, so no
 * call depends on an earlier one.
 */
package com.zennero.vos.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.zennero.vos.model.User;

public class UserUtils {
    /**
     * Overwritten on every call; it holds whichever instance was fetched last.
     */
    private static SharedPreferences sharedPrefs;

    /**
     * Load User Guid.
     */
    public static String loadUserGuid(final Activity context) {
        User user;
        String userGuid = "";
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = sharedPrefs.getString("user", null);
        Gson gson = new Gson();
        // An absent or empty value yields "" rather than null.
        if (json != null && !json.isEmpty()) {
            user = gson.fromJson(json, User.class);
            userGuid = user.getGuid();
        }
        return userGuid;
    }

    /**
     * Load User.
     */
    public static User loadUser(final Activity context) {
        User user;
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = sharedPrefs.getString("user", null);
        Gson gson = new Gson();
        // Gson returns null for a null string, so this gives null when nothing was saved.
        user = gson.fromJson(json, User.class);
        return user;
    }

    /**
     * Save User.
     */
    public static User saveUser(final Activity context, final User user) {
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(user);
        prefsEditor.putString("user", json);
        // commit writes synchronously before returning.
        prefsEditor.commit();
        // Returns the same object passed in, not one read back.
        return user;
    }
}
