/*
 * Test helper that plays the device for the app. It fakes installs backed by real files of a
 * chosen size, drives the PackageInsert service to record what is installed, launches the activity
 * and waits for its delayed scan, and reads results back from the MT_ITEM table and from the list
 * adapter's row views. Every method is static and works on Robolectric's single application
 * context, so packages, database rows and preferences carry over between calls within one test.
 */
package jp.co.kj.removehistorypro;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays Android's part for the app: installs and removes packages on Robolectric's device and
 * starts RemoveHistoryActivity as the launcher does, waiting out its 4 s scan.
 */
final class AppHost {

    private AppHost() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a non-system package whose package file has the given size in bytes. */
    static void install(String packageName, String label, String version, long size) throws IOException {
        // The file goes in the cache directory under the package name, so installing the same
        // package again reuses and resizes the same file.
        File apk = new File(context().getCacheDir(), packageName + ".apk");
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            // setLength makes a file of exactly size bytes without writing any data, so a
            // 3,000,000-byte package costs nothing to create. The tests expect the listed size to
            // follow this length, for example 1536 bytes shown as 1.5 KB.
            file.setLength(size);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel gives the package manager a label without needing a string resource.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(context().getPackageManager()).installPackage(info);
    }

    static void remove(String packageName) {
        shadowOf(context().getPackageManager()).removePackage(packageName);
    }

    /** Records every installed package through the PackageInsert service, as a PACKAGE_ADDED broadcast does. */
    static void recordInstalledApps() {
        // Each call builds and creates a fresh service instance and starts it with no flags and
        // start id 1.
        Robolectric.buildService(PackageInsert.class).create().startCommand(0, 1);
    }

    /** Long-presses a row as a user does and gives back the context menu's dialog. */
    static AlertDialog longPress(ListView list, int position) {
        // getChildAt counts only attached children, so position must be a row that is currently
        // laid out. Robolectric shows the context menu as an AlertDialog, which is why the latest
        // dialog is the menu.
        list.showContextMenuForChild(list.getChildAt(position));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Starts the launcher activity and waits until its scan has filled the list. */
    static RemoveHistoryActivity start() throws InterruptedException {
        RemoveHistoryActivity activity = Robolectric.buildActivity(RemoveHistoryActivity.class).setup().get();
        waitForScan();
        return activity;
    }

    /** The scan thread sleeps 4 s of real time before it posts to the main looper. */
    static void waitForScan() throws InterruptedException {
        // 4300 ms covers the 4 s sleep with a margin; idle then runs what the scan posted. A scan
        // slower than this would leave the list unfilled when the test reads it.
        Thread.sleep(4300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many MT_ITEM rows match the condition. */
    static long count(String where) {
        // Each call opens its own connection through a new helper and closes it in finally, even
        // when the query throws. where is a raw SQL condition; null counts every row.
        SQLiteDatabase db = new HistoryDatabaseHelper(context()).getReadableDatabase();
        try {
            return DatabaseUtils.queryNumEntries(db, "MT_ITEM", where);
        } finally {
            db.close();
        }
    }

    /** Each listed row as "name | date | size". */
    static List<String> rows(RemoveHistoryActivity activity) {
        ListView list = activity.findViewById(R.id.MyListView);
        List<String> rows = new ArrayList<>();
        // The adapter is null when nothing was listed, which gives an empty list. Each row view is
        // built fresh through getView with no view to reuse.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A removed Game 2.0 of 1536 bytes reads as "Game v2.0 | <record date> |  1.5 KB"; the
            // size text carries its own leading space.
            rows.add(text(row, R.id.list_item) + " | " + text(row, R.id.list_item2) + " | " + text(row, R.id.list_item3));
        }
        return rows;
    }

    private static String text(View row, int id) {
        // Throws if the row has no TextView with that id.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
