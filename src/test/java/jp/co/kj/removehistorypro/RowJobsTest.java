/*
 * Exercises what can be done to one listed row: tapping toggles its checkbox and toasts its
 * comment, and the long-press menu offers the store page, deletion, a QR code of the store link
 * and a comment editor, in that item order. Setup records Notes and Game, then removes Game, so
 * Game is the only row, at position 0, and Notes' row stays in the table. Each test works on the
 * row through the list view and checks the result in toasts, dialogs, started intents or the
 * MT_ITEM table.
 */
package jp.co.kj.removehistorypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RowJobsTest {

    private RemoveHistoryActivity activity;
    private ListView list;

    @Before
    public void listOneRemovedApp() throws Exception {
        AppHost.install("com.example.notes", "Notes", "1.2", 3_000_000);
        AppHost.install("com.example.game", "Game", "2.0", 1536);
        AppHost.recordInstalledApps();
        AppHost.remove("com.example.game");
        activity = AppHost.start();
        list = activity.findViewById(R.id.MyListView);
    }

    @Test
    public void tapTogglesTheRowAndToastsItsCommentWhenChecked() {
        // The checkbox lives in the first row's view, so its state can be read after each tap.
        CheckBox box = list.getChildAt(0).findViewById(R.id.checkBox);
        shadowOf(list).performItemClick(0);
        assertTrue(box.isChecked());
        // A checked row toasts its comment, which defaults to "Game v2.0".
        assertEquals("Game v2.0", ShadowToast.getTextOfLatestToast());
        Toast first = ShadowToast.getLatestToast();
        int toasts = ShadowToast.shownToastCount();

        // Unchecking shows no toast, so the toast count stays the same.
        shadowOf(list).performItemClick(0);
        assertFalse(box.isChecked());
        assertEquals(toasts, ShadowToast.shownToastCount());

        shadowOf(list).performItemClick(0);
        // Checking again cancels the earlier toast and shows a new one that is not cancelled.
        assertTrue(shadowOf(first).isCancelled());
        assertFalse(shadowOf(ShadowToast.getLatestToast()).isCancelled());
    }

    @Test
    public void storeItemOpensTheStorePage() {
        AlertDialog menu = AppHost.longPress(list, 0);
        // The context menu is titled with the row's "label vVersion".
        assertEquals("Game v2.0", shadowOf(menu).getTitle().toString());
        shadowOf(menu).clickOnItem(0);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Item 0 opens the store listing through a market URI built from the package name.
        assertEquals("market://details?id=com.example.game", intent.getDataString());
    }

    @Test
    public void deleteItemRemovesTheRowAndReloads() {
        shadowOf(AppHost.longPress(list, 0)).clickOnItem(1);

        assertTrue(ShadowToast.showedToast(activity.getString(R.string.delete_item)));
        // Unlike delete-all, deleting one row keeps the adapter in place, just empty.
        assertEquals(0, list.getAdapter().getCount());
        // Only Game's row goes; Notes' row stays in the table.
        assertEquals(1, AppHost.count("PkgName = 'com.example.notes'"));
        assertEquals(0, AppHost.count("PkgName = 'com.example.game'"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrItemShowsTheStorePageAsQrCode() throws Exception {
        shadowOf(AppHost.longPress(list, 0)).clickOnItem(2);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Game v2.0", shadowOf(dialog).getTitle().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.qr)).getDrawable()).getBitmap();
        // The QR image must be 200 by 200 pixels.
        assertEquals(200, qr.getWidth());
        assertEquals(200, qr.getHeight());
        int[] pixels = new int[200 * 200];
        qr.getPixels(pixels, 0, 200, 0, 0, 200, 200);
        // ZXing reads the pixels back, which proves the image encodes the same market URI as the
        // store item.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels)));
        assertEquals("market://details?id=com.example.game", new QRCodeReader().decode(image).getText());
    }

    @Test
    public void commentItemEditsTheCommentShownOnTap() {
        shadowOf(AppHost.longPress(list, 0)).clickOnItem(3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = dialog.findViewById(R.id.dialog_edittext);
        // The editor opens holding the current comment, here the default.
        assertEquals("Game v2.0", field.getText().toString());
        field.setText("kept for later");
        // Cancel leaves the stored comment as it was.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AppHost.count("comment = 'Game v2.0'"));

        shadowOf(AppHost.longPress(list, 0)).clickOnItem(3);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edittext)).setText("old racing game");
        // OK saves the new comment and toasts done.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.done), ShadowToast.getTextOfLatestToast());

        // Tapping the row now checks it and shows the edited comment.
        shadowOf(list).performItemClick(0);
        assertEquals("old racing game", ShadowToast.getTextOfLatestToast());
    }
}
