package obdelin.textbrowser;

import static obdelin.textbrowser.MainActivityTest.prefs;
import static obdelin.textbrowser.WebTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Robolectric's host reports the app as installed long ago, so every start is past the trial. */
@RunWith(RobolectricTestRunner.class)
public class TrialTest {

    @After
    public void unpaid() {
        BillingClient.setPurchase(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog trialEnded() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Free trial ended", shadowOf(dialog).getMessage());
        assertFalse(shadowOf(dialog).isCancelable());
        return dialog;
    }

    /** Taps Buy and runs that tap alone: the page and bar hide before billing answers. */
    private static void buy(Web web) {
        trialEnded().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertFalse(shows(web));
    }

    private static boolean shows(Web web) {
        return web.findViewById(R.id.webview).getVisibility() == View.VISIBLE
                && web.findViewById(R.id.toolbar).getVisibility() == View.VISIBLE;
    }

    @Test
    public void trialEndedOffersBuyAndCancelCloses() {
        Web web = open("https://example.org/");

        trialEnded().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        assertTrue(web.isFinishing());
        assertNull(prefs("bought_items").getString("plus", null));
    }

    @Test
    public void backOnTheTrialDialogCloses() {
        Web web = open("https://example.org/");
        AlertDialog dialog = trialEnded();

        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(web.isFinishing());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(web.isFinishing());
    }

    @Test
    public void anOwnedPurchaseIsStoredAndNoDialogShows() {
        BillingClient.setPurchase(new Purchase("token"));

        Web web = open("https://example.org/");

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("plus", prefs("bought_items").getString("plus", null));
        assertFalse(web.isFinishing());
    }

    @Test
    public void aLostBillingConnectionCloses() {
        Web web = open("https://example.org/");

        BillingClient.loseConnection();

        assertTrue(web.isFinishing());
    }

    @Test
    public void buyingUnpaidIsCanceledAndCloses() {
        Web web = open("https://example.org/");

        buy(web);
        idle();

        assertEquals("Canceled", ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());
        assertNull(prefs("bought_items").getString("plus", null));
    }

    @Test
    public void aPaidPurchaseIsAcknowledgedStoredAndShowsThePage() {
        Web web = open("https://example.org/");
        Purchase purchase = new Purchase("token");
        BillingClient.setPurchase(purchase);

        buy(web);
        idle();

        assertTrue(purchase.isAcknowledged());
        assertEquals("plus", prefs("bought_items").getString("plus", null));
        assertTrue(shows(web));
        assertFalse(web.isFinishing());
    }

    @Test
    public void alreadyOwnedShowsThePageAndOtherAnswersClose() {
        Web web = open("https://example.org/");
        buy(web);

        web.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED), null);
        assertEquals("item is already owned", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(web));
        assertFalse(web.isFinishing());

        web.onPurchasesUpdated(new BillingResult(6), null);
        assertEquals("Fatal error during the API action", ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());
    }
}
