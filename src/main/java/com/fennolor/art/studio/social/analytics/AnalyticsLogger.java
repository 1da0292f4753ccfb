/*
 * Sends Firebase Analytics records for the app: the name of the current screen, or a "cas_event"
 * event that carries either a user id or an event name. Each method does nothing when it is given
 * a null Activity or Context. Each one also catches any exception, so analytics can never
 * interrupt the caller, and writes the exception message to the Crashlytics log instead.
 */
package com.fennolor.art.studio.social.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger
{
    public static void logScreen(Activity activity, String name)
    {
        try
        {
            if (activity != null)
            {
                // The third argument is null, so Firebase uses the activity's own class name as
                // the screen class.
                FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, name, null /* class override */);
            }
        }
        catch (Exception e)
        {
            Crashlytics.log("Exception in log-screen analytics "+e.getMessage());
        }
    }

    /**
     * Sends the user id under "user_id", together with a fixed "crash" string, under the same
     * event name that logEvent uses, so the two kinds of event differ only in their parameters.
     */
    public static void logUserEvent(Context context, String userId)
    {
        try
        {
            if (context != null)
            {
                Bundle bundle = new Bundle();
                bundle.putString("user_id", userId);
                bundle.putString("crash", "Unexpected cks");

                FirebaseAnalytics.getInstance(context).logEvent("cas_event", bundle);
            }
        }
        catch (Exception e)
        {
            Crashlytics.log("Exception in log-screen analytics "+e.getMessage());
        }
    }

    public static void logEvent(Activity activity, String eventName)
    {
        try
        {
            if (activity != null)
            {
                Bundle bundle = new Bundle();
                bundle.putString("event_name", eventName);
                FirebaseAnalytics.getInstance(activity).logEvent("cas_event", bundle);
            }
        }
        catch (Exception e)
        {
            Crashlytics.log("Exception in log-screen analytics "+e.getMessage());
        }
    }
}
