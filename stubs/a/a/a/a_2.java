// Stand-in for an app-rating prompt library that can't be had here. It counts starts in
// SharedPreferences and, at the start whose count equals the number set with a(int), shows a
// plain AlertDialog; the pressed button's value goes to the IntValueListener.
package a.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import lib.ui.callback.IntValueListener;

public class a_2 {

    private static final String COUNT = "starts";
    private static a_2 current;

    private final SharedPreferences preferences;
    private int showAt;
    private IntValueListener listener;

    private a_2(Context context) {
        preferences = context.getSharedPreferences("rating_prompt", Context.MODE_PRIVATE);
    }

    /** The prompt for this context. */
    public static a_2 a(Context context) {
        current = new a_2(context);
        return current;
    }

    /** Sets at which start the prompt shows. */
    public a_2 a(int starts) {
        showAt = starts;
        return this;
    }

    public a_2 b(int value) {
        return this;
    }

    public a_2 c(int value) {
        return this;
    }

    public a_2 a(boolean value) {
        return this;
    }

    public a_2 b(boolean value) {
        return this;
    }

    public a_2 a(IntValueListener listener) {
        this.listener = listener;
        return this;
    }

    /** Counts one start. */
    public void a() {
        preferences.edit().putInt(COUNT, preferences.getInt(COUNT, 0) + 1).commit();
    }

    /** Shows the prompt when the counted starts equal the set number. */
    public static void a(Activity activity) {
        if (current == null || current.preferences.getInt(COUNT, 0) != current.showAt) {
            return;
        }
        final IntValueListener listener = current.listener;
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onValue(which);
                }
            }
        };
        new AlertDialog.Builder(activity)
                .setMessage("Do you like this app? Please rate it.")
                .setPositiveButton("Rate now", onClick)
                .setNeutralButton("Later", onClick)
                .setNegativeButton("No, thanks", onClick)
                .show();
    }
}
