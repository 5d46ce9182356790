/*
 * Covers two flows that do not depend on the list. The first resets the rating library's
 * singleton, backdates its install date by ten days and calls setUpRatingPrompt as each start
 * would, checking that the prompt opens only on the tenth call, that its button is logged, and
 * that it does not open again. The second delivers an ACTION_PACKAGE_ADDED intent to every
 * receiver the manifest declares for it and then runs the PackageInsert service the receivers
 * started. It checks that the new app is recorded and that a comment already edited on another row
 * survives.
 */
package jp.co.kj.removehistorypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import hotchemi.android.rate.AppRate;

@RunWith(RobolectricTestRunner.class)
public class PromptAndPackageAddedTest {

    @Test
    public void ratingPromptShowsAtTheTenthStartTenDaysOnAndLogsThePressedButton() throws Exception {
        // the library keeps its first context for the whole run; this run starts from a new install
        Field singleton = AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        // This start counts as the first.
        RemoveHistoryActivity activity = AppHost.start();
        AlertDialog scanDialog = ShadowAlertDialog.getLatestAlertDialog();
        // Backdating the library's stored install date by ten days meets the prompt's day
        // condition, so only the start count still holds the prompt back.
        AppHost.context().getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(10)).commit();
        // Calls 2 through 9 act as further starts; none may open a dialog, so the latest dialog is
        // still the scan dialog.
        for (int start = 2; start < 10; start++) {
            activity.setUpRatingPrompt();
        }
        assertTrue(scanDialog == ShadowAlertDialog.getLatestAlertDialog());

        // The tenth call opens the rating prompt.
        activity.setUpRatingPrompt();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt != scanDialog && prompt.isShowing());
        // Pressing the positive button makes the listener log -1 under the activity's class name.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.valueOf(DialogInterface.BUTTON_POSITIVE),
                ShadowLog.getLogsForTag(RemoveHistoryActivity.class.getName()).get(0).msg);

        // Once the prompt has been answered, a further call must not open another dialog.
        activity.setUpRatingPrompt();
        assertTrue(prompt == ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void packageAddedBroadcastRecordsEveryAppAndKeepsEditedComments() throws Exception {
        AppHost.install("com.example.notes", "Notes", "1.2", 3_000_000);
        AppHost.recordInstalledApps();
        ContentValues edited = new ContentValues();
        edited.put("comment", "my notes");
        // Gives every recorded row, here only Notes, a comment that differs from the default, so
        // an overwrite would show.
        new HistoryDatabaseHelper(AppHost.context()).getWritableDatabase().update("MT_ITEM", edited, null, null);
        // Game is installed after the recording, so only the broadcast below can record it.
        AppHost.install("com.example.game", "Game", "2.0", 1536);

        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"));
        // Each receiver declared for the intent is created by reflection and called directly, as
        // the system would call it.
        for (ResolveInfo receiver : AppHost.context().getPackageManager().queryBroadcastReceivers(added, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(AppHost.context(), added);
        }
        // The receiver must have started PackageInsert; its intent is then passed to the service.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PackageInsert.class.getName(), started.getComponent().getClassName());
        ServiceController<PackageInsert> service = Robolectric.buildService(PackageInsert.class, started).create().startCommand(0, 1);

        // For 1536 bytes the Name column is "Game v2.0 / 1.5 KB", and a new row's comment defaults
        // to "Game v2.0".
        assertEquals(1, AppHost.count("PkgName = 'com.example.game' and Name = 'Game v2.0 / 1.5 KB' and comment = 'Game v2.0'"));
        assertEquals(1, AppHost.count("PkgName = 'com.example.notes' and comment = 'my notes'"));
        // The service must stop itself once its work is done.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
