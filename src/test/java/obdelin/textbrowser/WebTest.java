package obdelin.textbrowser;

import static obdelin.textbrowser.MainActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebTest {

    static Web open(String input) {
        return Robolectric.buildActivity(Web.class, new Intent().putExtra("input", input)).setup().get();
    }

    private static WebView page(Web web) {
        return web.findViewById(R.id.webview);
    }

    private static String field(Web web) {
        return ((AutoCompleteTextView) web.findViewById(R.id.myEditText)).getText().toString();
    }

    private static String lastLoaded(Web web) {
        return shadowOf(page(web)).getLastLoadedUrl();
    }

    private static void back(Web web) {
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void addressesAreLoadedAsTheyAreAndOtherTextIsSearched() {
        Web web = open("https://example.org/a?b=1");
        assertEquals("https://example.org/a?b=1", lastLoaded(web));
        assertEquals("https://example.org/a?b=1", field(web));

        web = open("http://example.org");
        assertEquals("http://example.org", lastLoaded(web));

        web = open("rock & roll example.org/x");
        assertEquals("https://html.duckduckgo.com/html?q=rock+%26+roll+example.org%2Fx", lastLoaded(web));
        assertEquals("rock & roll example.org/x", field(web));
    }

    @Test
    public void textSharedFromAnotherAppIsOpened() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://shared.org/");
        String target = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(send, 0).get(0).activityInfo.name;
        assertEquals(Web.class.getName(), target);

        Web web = Robolectric.buildActivity(Web.class, send).setup().get();

        assertEquals("https://shared.org/", lastLoaded(web));
        assertEquals("https://shared.org/", field(web));
    }

    @Test
    public void enterInTheAddressBarLoadsAndSavesTheInput() {
        Web web = open("https://example.org/");
        AutoCompleteTextView field = web.findViewById(R.id.myEditText);

        field.setText("weather");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        assertEquals("https://html.duckduckgo.com/html?q=weather", lastLoaded(web));
        assertEquals("weather", prefs("inputhistory").getString("weather", null));
    }

    @Test
    public void menuSharesRefreshesBookmarksAndGoesHome() {
        Web web = open("https://example.org/");
        Toolbar toolbar = web.findViewById(R.id.toolbar);

        toolbar.getMenu().performIdentifierAction(R.id.share, 0);
        Intent chooser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://example.org/", send.getStringExtra(Intent.EXTRA_TEXT));

        toolbar.getMenu().performIdentifierAction(R.id.refresh, 0);
        assertEquals(WebSettings.LOAD_DEFAULT, page(web).getSettings().getCacheMode());
        assertEquals("https://example.org/", lastLoaded(web));

        toolbar.getMenu().performIdentifierAction(R.id.bookmark, 0);
        assertEquals("https://example.org/", prefs("bookmarks").getString("https://example.org/", null));
        assertEquals("Bookmarked: https://example.org/", ShadowToast.getTextOfLatestToast());

        toolbar.getMenu().performIdentifierAction(R.id.home, 0);
        assertEquals(MainActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pullingDownReloadsThePageOrStepsBackFromABlankOne() {
        // The pull ends in the layout's own animation, which runs only when views are really drawn.
        ShadowView.setUseRealViewAnimations(true);
        ShadowView.setUseRealDrawTraversals(true);
        Web web = open("https://a.org/");
        shadowOf(page(web)).performSuccessfulPageLoadClientCallbacks();
        shadowOf(page(web)).pushEntryToHistory("https://b.org/");
        SwipeRefreshLayout swipe = web.findViewById(R.id.swiperefresh);

        pullDown(swipe);
        assertEquals("https://b.org/", lastLoaded(web));
        assertEquals(WebSettings.LOAD_DEFAULT, page(web).getSettings().getCacheMode());
        assertFalse(swipe.isRefreshing());

        shadowOf(page(web)).pushEntryToHistory("about:blank");
        pullDown(swipe);
        assertEquals("https://b.org/", page(web).getUrl());
        ShadowView.setUseRealViewAnimations(false);
        ShadowView.setUseRealDrawTraversals(false);
    }

    private static void pullDown(SwipeRefreshLayout swipe) {
        long now = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 400; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 400, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void backGoesBackInHistoryThenCloses() {
        Web web = open("https://a.org/");
        shadowOf(page(web)).pushEntryToHistory("https://a.org/");
        shadowOf(page(web)).pushEntryToHistory("https://b.org/");

        back(web);
        assertEquals("https://a.org/", page(web).getUrl());
        assertFalse(web.isFinishing());

        back(web);
        assertTrue(web.isFinishing());
    }

    @Test
    public void backSkipsABlankPage() {
        Web web = open("https://a.org/");
        for (String url : new String[] {"https://a.org/", "https://b.org/", "about:blank"}) {
            shadowOf(page(web)).pushEntryToHistory(url);
        }
        back(web);
        assertEquals("https://a.org/", page(web).getUrl());
        assertFalse(web.isFinishing());

        web = open("https://b.org/");
        shadowOf(page(web)).pushEntryToHistory("https://b.org/");
        shadowOf(page(web)).pushEntryToHistory("data:text/html;charset=utf-8;base64,");
        back(web);
        assertTrue(web.isFinishing());
    }

    @Test
    public void onlyTheMainFrameLoadsAndLinksStayInTheView() throws InterruptedException {
        Web web = open("https://example.org/");
        shadowOf(page(web)).performSuccessfulPageLoadClientCallbacks();
        WebViewClient client = shadowOf(page(web)).getWebViewClient();
        ProgressBar progress = web.findViewById(R.id.pB1);

        assertTrue(client.shouldOverrideUrlLoading(page(web), request("https://example.org/next", true)));
        assertEquals("https://example.org/next", lastLoaded(web));
        assertEquals("https://example.org/next", field(web));
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertEquals(View.VISIBLE, page(web).getVisibility());

        // The progress bar's blink changes it on the main thread only.
        client.onLoadResource(page(web), "https://example.org/next");
        Thread.sleep(500);
        assertNull(progress.getProgressTintList());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.parseColor("#87cefa"), progress.getProgressTintList().getDefaultColor());

        assertNull(client.shouldInterceptRequest(page(web), request("https://example.org/next", true)));
        assertNull(client.shouldInterceptRequest(page(web), request("https://cdn.org/a.png", false)).getData());
        assertNull(client.shouldInterceptRequest(page(web), request("data:image/png;base64,AA", false)));
    }
}
