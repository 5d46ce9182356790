/*
 * Drives the options menu of a started activity that lists two removed apps, Alpha and Beta, while
 * Notes stays installed. Most actions open a confirming dialog that answer() resolves with one
 * button before the main looper is run. Results are then read from the list, the latest toast, the
 * MT_ITEM table and the backup file on external storage. The setup leaves a gap between the two
 * records, so ordering by record time and ordering by name give different results.
 */
package jp.co.kj.removehistorypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {

    private RemoveHistoryActivity activity;
    private File backup;

    /** Beta is recorded before Alpha; both are gone, Notes stays installed. */
    @Before
    public void listTwoRemovedApps() throws Exception {
        // Notes stays installed so the tests can show that rows of installed apps are kept.
        AppHost.install("com.example.notes", "Notes", "1.2", 3_000_000);
        AppHost.install("com.example.beta", "Beta", "1.0", 2048);
        AppHost.recordInstalledApps();
        AppHost.remove("com.example.beta");
        // The short sleep makes Alpha's record time later than Beta's.
        Thread.sleep(10);
        AppHost.install("com.example.alpha", "Alpha", "3.1", 4096);
        AppHost.recordInstalledApps();
        AppHost.remove("com.example.alpha");
        activity = AppHost.start();
        // This is the file export writes and import reads back.
        backup = new File(Environment.getExternalStorageDirectory(), activity.getPackageName() + "/REMHIS_DB");
    }

    @Test
    public void exportCopiesTheDatabaseOnYesOnly() {
        answer(R.id.export, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(backup.exists());

        answer(R.id.export, DialogInterface.BUTTON_POSITIVE);
        assertTrue(backup.length() > 0);
        assertEquals(activity.getString(R.string.export_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportToastsFailureWhenTheBackupCannotBeWritten() throws Exception {
        // mkdirs returns false when the directory already exists, so isDirectory also accepts that
        // case. A plain file is then created where the backup's parent directory should be, so the
        // export cannot write its file and must report failure.
        assertTrue(backup.getParentFile().getParentFile().mkdirs() || backup.getParentFile().getParentFile().isDirectory());
        assertTrue(backup.getParentFile().createNewFile());

        answer(R.id.export, DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.export_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importRestoresExportedRowsOrToastsFailureWithoutBackup() throws Exception {
        // No backup exists yet, so import fails and both rows stay listed.
        answer(R.id.imp, DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.import_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(2, names().size());

        // Export, delete everything, then refuse the import: the Alpha row must stay gone.
        answer(R.id.export, DialogInterface.BUTTON_POSITIVE);
        answer(R.id.all_delete, DialogInterface.BUTTON_POSITIVE);
        answer(R.id.imp, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, AppHost.count("PkgName = 'com.example.alpha'"));

        answer(R.id.imp, DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.import_done), ShadowToast.getTextOfLatestToast());
        // The list is read only after a scan wait, so it shows the restored rows.
        AppHost.waitForScan();
        assertEquals(Arrays.asList("Alpha v3.1", "Beta v1.0"), names());
    }

    @Test
    public void deleteAllRemovesTheListedRowsOnYesOnly() {
        answer(R.id.all_delete, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, names().size());

        // Both listed rows are removed, so the no_item toast shows and the adapter is dropped
        // rather than left empty.
        answer(R.id.all_delete, DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.no_item), ShadowToast.getTextOfLatestToast());
        assertNull(list().getAdapter());
        assertEquals(0, AppHost.count("PkgName in ('com.example.alpha', 'com.example.beta')"));
        // The Notes row of the still-installed app survives the deletion.
        assertEquals(1, AppHost.count("PkgName = 'com.example.notes'"));
    }

    @Test
    public void deleteCheckedRemovesOnlyTheCheckedRows() {
        // Nothing is checked yet, so the delete only shows a toast.
        shadowOf(activity).clickMenuItem(R.id.select_delete);
        assertEquals(activity.getString(R.string.no_selected_item), ShadowToast.getTextOfLatestToast());
        assertEquals(2, names().size());

        // Runs pending main-looper work before the row is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 is Beta in the starting order, so Beta is the only row deleted.
        shadowOf(list()).performItemClick(1);
        shadowOf(activity).clickMenuItem(R.id.select_delete);
        assertEquals(activity.getString(R.string.delete_item), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Alpha v3.1"), names());
        assertEquals(0, AppHost.count("PkgName = 'com.example.beta'"));

        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list()).performItemClick(0);
        shadowOf(activity).clickMenuItem(R.id.select_delete);
        assertTrue(names().isEmpty());
        // The reset clears earlier toasts, so showedToast sees only what the last empty delete
        // shows.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.select_delete);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.no_selected_item)));
    }

    @Test
    public void sortChoicesOrderTheListAndHoldAtTheNextStart() throws Exception {
        List<String> alphaFirst = Arrays.asList("Alpha v3.1", "Beta v1.0");
        List<String> betaFirst = Arrays.asList("Beta v1.0", "Alpha v3.1");
        // Each menu choice is paired with the order it must produce. Choices 2 and 3 give opposite
        // orders, as do 0 and 1, and the last pick, 1, must hold after a restart.
        int[] choices = {2, 3, 0, 1};
        List<?>[] orders = {betaFirst, alphaFirst, alphaFirst, betaFirst};
        for (int i = 0; i < choices.length; i++) {
            shadowOf(activity).clickMenuItem(R.id.menu_sort);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choices[i]);
            assertEquals("choice " + choices[i], orders[i], names());
        }

        // A new activity must apply the sort flag saved for choice 1, which lists Beta first.
        activity = AppHost.start();
        assertEquals(betaFirst, names());
    }

    @Test
    public void aboutShowsTheVersion() {
        // The about dialog must show the version string 1.4.1.
        shadowOf(activity).clickMenuItem(R.id.info);
        TextView version = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.version);
        assertEquals("1.4.1", version.getText().toString());
    }

    /**
     * Opens the menu item's confirmation dialog, presses the given button, then idles the main
     * looper so the button's effects have run before the caller checks anything.
     */
    private void answer(int menuItem, int button) {
        shadowOf(activity).clickMenuItem(menuItem);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView list() {
        return activity.findViewById(R.id.MyListView);
    }

    /**
     * Keeps each row's text before the first " | ", which is the "label vVersion" part.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (String row : AppHost.rows(activity)) {
            names.add(row.substring(0, row.indexOf(" | ")));
        }
        return names;
    }
}
