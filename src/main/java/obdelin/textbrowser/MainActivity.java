/*
 * Shows a start screen with a text input and a list of saved bookmarks, and sends any chosen text
 * to the Web activity under the extra "input". Each time the screen returns, onResume rebuilds the
 * bookmark rows from the "bookmarks" preferences and refreshes the input's dropdown from the
 * "inputhistory" preferences. Submitted text is written to that history before Web is launched, so
 * it appears as a suggestion after the next onResume. Long-pressing a row asks for confirmation,
 * then removes the row and the stored key equal to the row's tag.
 */
package obdelin.textbrowser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener  {

    /**
     * Holds one RelativeLayout row per bookmark; it is emptied and refilled on every onResume.
     */
    private LinearLayout scrollviewlayout;
    private AutoCompleteTextView ac;
    /**
     * Backs the dropdown adapter and is refilled by updateAutoComp, so its order follows the map
     * from getAll, not the order the text was entered.
     */
    private List<String> history = new ArrayList<>();
    /**
     * When true, lifecycle and preference events are logged under the tag "mydebug".
     */
    private boolean debug = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        scrollviewlayout = findViewById(R.id.scrollviewlayout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ac = findViewById(R.id.myEditText);
        // Labels the soft keyboard's action key "go"; the listener below runs for that action.
        ac.setImeActionLabel("go", KeyEvent.KEYCODE_ENTER);

        if(debug)Log.d("mydebug", "main create");

        // actions when user hits enter
        ac.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Empty input is ignored, so no Web activity starts and no blank key is added to
                // the history.
                if(!ac.getText().toString().equals("") ){
                    Intent startwebActivityIntent = new Intent(getApplicationContext(), Web.class);
                    startwebActivityIntent.putExtra("input", ac.getText().toString());
                    addAutoComp(ac.getText().toString());
                    // The text has already been copied into the intent and the history, so
                    // clearing the field here does not affect what Web receives.
                    ac.getText().clear();
                    startActivity(startwebActivityIntent);
                }
                // Returning false leaves the event unconsumed, so the editor's default action
                // handling still runs.
                return false;
            }
        });
    }

    // update view when activity goes back to main view
    // this happens every time a user comes back from a website (any scrolling is lost)
    @Override
    public void onResume(){
        super.onResume();
        // remove all previous bookmark views
        scrollviewlayout.removeAllViews();

        // load all key value pairs
        SharedPreferences sharedPreferences = getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
        SharedPreferences constant_prefs = getSharedPreferences("constant", Context.MODE_PRIVATE);
        Map<String,?> allEntries = sharedPreferences.getAll();
        if(debug)Log.d("mydebug", "keys" + Integer.toString(allEntries.size()));

        // add initial bookmark only once
        if(constant_prefs.getString("addedInitialText", "notyet").equals("notyet")) {
            // Passing false gives this row no tap listener, so it can be deleted by long press but
            // not opened.
            addbookmark("This app is free for 3 days\n(long tap to delete)", false);

            SharedPreferences.Editor editor_con = constant_prefs.edit();
            editor_con.putString("addedInitialText", "done");
            // commit writes synchronously, so the flag is stored before a later onResume reads it.
            editor_con.commit();
        }

        // add bookmarks
        for (Map.Entry<String,?> entry : allEntries.entrySet()) {
            // Each stored value becomes a row and its tag, so a later delete removes the key equal
            // to this value.
            addbookmark(entry.getValue().toString(), true);
        }

        updateAutoComp();
    }

    /**
     * Example: with a display density of 2.0, in_px(15) returns 30; the cast drops any fractional
     * part.
     */
    public int in_px(int size){
        // integer conversion of dp to px
        Resources r = getResources();
        return  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, r.getDisplayMetrics());
    }

    public void addbookmark(String text, boolean onclicklistener_on){
        RelativeLayout layout = new RelativeLayout(this);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        layout.setPadding(in_px(0), in_px(15), in_px(0), in_px(15));
        // The handlers below receive only the View, so the tag is how they get the bookmark text
        // back.
        layout.setTag(text);
        scrollviewlayout.addView(layout);

        // bookmark text
        TextView tv = new TextView(this);
        tv.setId(View.generateViewId());
        tv.setText(text);
        tv.setTextSize(20);
        tv.setTextColor(Color.parseColor("#87cefa"));
        tv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_START);
        tv.setLayoutParams(lp);
        layout.addView(tv);

        if(onclicklistener_on) {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's tag, which is the displayed text, becomes the input that Web
                    // receives.
                    String url = (String) v.getTag();
                    Intent startwebActivityIntent = new Intent(getApplicationContext(), Web.class);
                    startwebActivityIntent.putExtra("input", url);
                    startActivity(startwebActivityIntent);
                }
            });
        }

        layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                if(debug)Log.d("mydebug", "delete"+view.getTag().toString());

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage("Delete this bookmark?")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Delete functionality
                                scrollviewlayout.removeView(view);
                                SharedPreferences sharedPref = getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                // This key matches a stored entry only when the bookmark's key
                                // equals its value.
                                editor.remove(view.getTag().toString()); // will delete key value
                                editor.commit();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });


                // Create the AlertDialog object and show it
                builder.create();
                builder.show();

                // Returning true consumes the long press, so no tap click follows it.
                return true;
            }
        });

    }


    public void addAutoComp(String word){
        SharedPreferences sharedPref = getSharedPreferences("inputhistory", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // the word is its own key, so repeated input is stored only once
        editor.putString(word, word); // will save key value to inputhistory
        editor.apply(); // apply over a commit since there is no return required
    }


    public void updateAutoComp(){
        // Clearing first keeps repeated onResume calls from duplicating suggestions.
        history.clear();

        SharedPreferences sharedPrefAut = getSharedPreferences("inputhistory", Context.MODE_PRIVATE);
        Map<String,?> allEntries = sharedPrefAut.getAll();
        if(debug)Log.d("mydebug", "keys" + Integer.toString(allEntries.size()));
        for (Map.Entry<String,?> entry : allEntries.entrySet()) {
            if(debug)Log.d("mydebug", "word "+entry.getValue().toString());
            history.add(entry.getValue().toString());
        }


        ac = findViewById(R.id.myEditText);
        // A new adapter is created on each call, so the dropdown reflects the history as it was
        // just loaded.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, history);
        ac.setAdapter(adapter);

        ac.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }



}
