/*
 * Shows that a start lists only apps that were recorded before and are no longer installed. The
 * first start records Notes and Game and lists nothing, so it shows the no_item toast. After Game
 * is removed, the second start lists Game alone with today's date and its size.
 */
package jp.co.kj.removehistorypro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Test
    public void listsOnlyTheAppsRemovedSinceTheLastScan() throws Exception {
        AppHost.install("com.example.notes", "Notes", "1.2", 3_000_000);
        AppHost.install("com.example.game", "Game", "2.0", 1536);

        RemoveHistoryActivity first = AppHost.start();
        assertEquals(Collections.emptyList(), AppHost.rows(first));
        assertEquals(first.getString(R.string.no_item), ShadowToast.getTextOfLatestToast());

        AppHost.remove("com.example.game");
        // The expected date uses US month abbreviations in the "MMM. dd, yyyy" pattern.
        String today = new SimpleDateFormat("MMM. dd, yyyy", Locale.US).format(new Date());
        RemoveHistoryActivity second = AppHost.start();
        // The size text " 1.5 KB" has a leading space for 1536 bytes.
        assertEquals(Collections.singletonList("Game v2.0 | " + today + " |  1.5 KB"), AppHost.rows(second));
    }
}
