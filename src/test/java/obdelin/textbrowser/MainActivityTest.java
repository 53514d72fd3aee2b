/*
 * Robolectric tests that drive MainActivity and Web through their views and check the results in
 * started intents, shared preference files, alert dialogs and list rows. Helpers seed a preference
 * file before an activity is built, because the activity reads that file while it is set up. They
 * then read back the text rows of the scrollviewlayout list or the items of an autocomplete
 * adapter, sorting them where the tests do not rely on stored order.
 */
package obdelin.textbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Text of the row that the tests expect at index 0 on a first launch, above the bookmark rows.
     */
    private static final String FIRST_RUN_LINE = "This app is free for 3 days\n(long tap to delete)";

    static SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE, opening the named file of the test application.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /**
     * Each word is stored as both key and value, so tests can look an entry up by its own text and
     * count entries with getAll.
     */
    static void save(String name, String... words) {
        SharedPreferences.Editor editor = prefs(name).edit();
        for (String word : words) {
            editor.putString(word, word);
        }
        // commit writes synchronously, so an activity built right after this call sees the
        // entries.
        editor.commit();
    }

    /**
     * Collects every adapter item as a String and sorts the list, so assertions do not depend on
     * the order the adapter holds them in.
     */
    private static List<String> suggestions(AutoCompleteTextView field) {
        ListAdapter adapter = field.getAdapter();
        List<String> words = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            words.add((String) adapter.getItem(i));
        }
        Collections.sort(words);
        return words;
    }

    /**
     * Each row is a ViewGroup whose first child is the TextView with the text; a first-run line
     * plus two bookmarks gives three strings.
     */
    private static List<String> rows(MainActivity activity) {
        LinearLayout list = activity.findViewById(R.id.scrollviewlayout);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return texts;
    }

    /**
     * Seeds the bookmarks before building, since setup runs the activity through create and
     * resume, which fill the list.
     */
    private static MainActivity launchWithBookmarks() {
        save("bookmarks", "https://a.org/", "https://b.org/");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Sorts in place only the entries from index 1 on and leaves row 0 where it is, so [line, b,
     * a] becomes [line, a, b].
     */
    private static List<String> sortedAfterFirst(List<String> rows) {
        Collections.sort(rows.subList(1, rows.size()));
        return rows;
    }

    @Test
    public void enterOpensWebWithTheInputAndSavesIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AutoCompleteTextView field = activity.findViewById(R.id.myEditText);
        KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);

        // With an empty field, Enter must start no activity.
        field.dispatchKeyEvent(enter);
        assertNull(shadowOf(activity).getNextStartedActivity());

        field.setText("cheap flights");
        field.dispatchKeyEvent(enter);
        // getNextStartedActivity removes the intent it returns, so each started intent is checked
        // once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Web.class.getName(), started.getComponent().getClassName());
        assertEquals("cheap flights", started.getStringExtra("input"));
        assertEquals("cheap flights", prefs("inputhistory").getString("cheap flights", null));
        // After sending, the field is expected to be cleared.
        assertEquals("", field.getText().toString());
    }

    @Test
    public void launcherShowsBookmarksAndTheFirstRunLineOnlyOnce() {
        save("bookmarks", "https://a.org/", "https://b.org/");
        // Confirms that the launcher intent resolves to MainActivity, then launches with that same
        // intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("obdelin.textbrowser");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        LinearLayout list = controller.get().findViewById(R.id.scrollviewlayout);

        assertEquals(Arrays.asList(FIRST_RUN_LINE, "https://a.org/", "https://b.org/"), sortedAfterFirst(rows(controller.get())));
        // The first-run row must not react to taps the way bookmark rows do.
        assertFalse(list.getChildAt(0).hasOnClickListeners());

        // A pause and resume redraws the list, and the first-run line must not come back.
        controller.pause().resume();
        assertEquals(Arrays.asList("https://a.org/", "https://b.org/"), sortedAfterFirst(rows(controller.get())));
    }

    @Test
    public void tappingABookmarkOpensItInWeb() {
        MainActivity activity = launchWithBookmarks();
        LinearLayout list = activity.findViewById(R.id.scrollviewlayout);
        // Rows are found by text because the stored bookmark order is not fixed.
        int row = rows(activity).indexOf("https://b.org/");

        list.getChildAt(row).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Web.class.getName(), started.getComponent().getClassName());
        assertEquals("https://b.org/", started.getStringExtra("input"));
    }

    @Test
    public void longTapAsksThenDeletesOnlyOnOk() {
        MainActivity activity = launchWithBookmarks();
        LinearLayout list = activity.findViewById(R.id.scrollviewlayout);

        list.getChildAt(rows(activity).indexOf("https://a.org/")).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this bookmark?", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs queued main-looper work so the effects of the dialog button apply before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // Three rows means Cancel kept the first-run line and both bookmarks.
        assertEquals(3, list.getChildCount());
        assertEquals(2, prefs("bookmarks").getAll().size());

        list.getChildAt(rows(activity).indexOf("https://a.org/")).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With one bookmark left, the rows can be compared without sorting.
        assertEquals(Arrays.asList(FIRST_RUN_LINE, "https://b.org/"), rows(activity));
        assertEquals(Collections.singleton("https://b.org/"), prefs("bookmarks").getAll().keySet());
    }

    @Test
    public void addressFieldsOnBothScreensSuggestEarlierInputs() {
        save("inputhistory", "news", "https://c.org/");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Web gets the "input" extra the same way MainActivity sends it.
        Web web = Robolectric.buildActivity(Web.class, new Intent().putExtra("input", "news")).setup().get();

        // Both screens must offer the same history, read from the shared inputhistory file.
        assertEquals(Arrays.asList("https://c.org/", "news"), suggestions(main.findViewById(R.id.myEditText)));
        assertEquals(Arrays.asList("https://c.org/", "news"), suggestions(web.findViewById(R.id.myEditText)));
    }
}
