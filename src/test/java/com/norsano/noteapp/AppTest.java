/*
 * Shared Robolectric base for the app's UI tests: it reads the same private preferences store the
 * app uses, starts activities from intents the way the system would, and drives views by id.
 * launch builds the manifest's launcher intent and hands it to open, while next takes the intent
 * an activity last started so a test can open that screen in turn. Every view lookup goes through
 * view, which first idles the main looper, and type, tap, text and shows all build on it.
 */
package com.norsano.noteapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app's activities as the manifest and intents join them, and types and taps on their views. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static SharedPreferences prefs() {
        // The "MY_DATA" private store that tests seed before launching and read back after acting;
        // commit() writes at once, so the next launch sees the change.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MY_DATA", Context.MODE_PRIVATE);
    }

    /** The activity that the manifest's launcher intent names, started from that intent. */
    static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        return open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Starts the activity that an intent names, as the system would. */
    static Activity open(Intent intent) {
        try {
            // Requires an explicit intent: the component's class name is loaded by reflection and
            // checked to be an Activity subclass.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() drives the activity through create, start and resume and makes it visible,
            // so its views are attached and can take clicks.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into a test failure, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** The number that LoginActivity's card writes in Turkish words. */
    static int numberShown(Activity login) {
        String words = text(login, R.id.tv_dogrulamaNo);
        // Tries every n from 0 up to, but not including, MAX_NUMBER and returns the first whose
        // words equal the card's text exactly; a card reading numberToWord(42) gives 42.
        for (int n = 0; n < LoginActivity.MAX_NUMBER; n++) {
            if (ConvertNumbersToString.numberToWord(n).equals(words)) return n;
        }
        throw new AssertionError("no number 0..999 is written " + words);
    }

    static Intent next(Activity activity) {
        // The shadow hands out each started intent once and then returns null, so two calls give
        // two different intents, or null when nothing more was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    static <T extends View> T view(Activity activity, int id) {
        // Runs the main looper's pending work first, so changes the app posted are visible before
        // the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(id);
    }

    static void type(Activity activity, int id, String text) {
        View field = view(activity, id);
        // An id that names a TextInputLayout resolves to its inner edit text; any other id must
        // name a TextView itself.
        TextView editText = field instanceof TextInputLayout ? ((TextInputLayout) field).getEditText() : (TextView) field;
        editText.setText(text);
    }

    static void tap(Activity activity, int id) {
        view(activity, id).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    static boolean shows(Activity activity, int id) {
        // Both INVISIBLE and GONE count as not shown.
        return view(activity, id).getVisibility() == View.VISIBLE;
    }
}
