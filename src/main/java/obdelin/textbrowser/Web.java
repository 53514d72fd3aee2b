/*
 * Runs a text-only web browser in a WebView. It loads a URL typed by the user or passed in by the
 * launching intent, and sends any other text as a DuckDuckGo HTML search. JavaScript and automatic
 * image loading are off, and every http(s) request that is not for the main frame gets an empty
 * response. Typed inputs are kept in the "inputhistory" preferences and fed back as dropdown
 * suggestions. The nested WebViewClient and the chrome client push a progress bar forward and keep
 * the page hidden until it commits. After three days from first install, unless "bought_items"
 * already marks plus, a Play Billing connection checks ownership; if nothing is owned, a blocking
 * dialog leads to purchase and acknowledgement.
 */
package obdelin.textbrowser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the billing purchase and acknowledgement callbacks itself, so the BillingClient
 * listener and acknowledgePurchase both receive `this`; the item-click listener is attached to the
 * suggestion dropdown in updateAutoComp.
 */
public class Web extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener, AdapterView.OnItemClickListener {
    private WebView myWebView;
    private ProgressBar pbar;
    private AutoCompleteTextView ac;
    private BillingClient billingClient;
    private Toolbar toolbar;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    private BillingFlowParams billingFlowParams;
    /**
     * Backing list for the suggestion adapter. updateAutoComp clears and refills it and wraps it
     * in a fresh ArrayAdapter each time.
     */
    private List<String> history = new ArrayList<>();
    /**
     * The "bought_items" store. It is assigned in onCreate before the billing callbacks that write
     * "plus" through it can run.
     */
    private SharedPreferences boughtprefs;
    /**
     * Gates every Log.d call; with false, nothing is logged.
     */
    private boolean debug = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //A special input unlocks plus
        Bundle extras = getIntent().getExtras();
        // Text to open at start; when absent it stays null and nothing loads unless shared text
        // replaces it below.
        String input = extras.getString("input");
        // One specific input records plus, which makes the trial check later in onCreate skip
        // billing. Because input stays non-null, the same text is also passed to navigateOrSearch
        // and, having no http(s) prefix, becomes a search.
        if (input != null && input.equals("451320plus")) {
            boughtprefs = getSharedPreferences("bought_items", 0);
            SharedPreferences.Editor editor = boughtprefs.edit();
            editor.putString("plus", "plus");
            editor.commit();
        }

        //If started from another app, open the shared text
        Intent intent = getIntent();
        String action = intent.getAction();
        if (debug) Log.d("mydebug", "action" + action);
        String type = intent.getType();
        if (debug) Log.d("mydebug", "type " + type);

        // Shared plain text replaces any "input" extra; other share types keep the extra's value.
        if ((Intent.ACTION_SEND.equals(action) && type != null)) {
            if ("text/plain".equals(type)) {
                input = intent.getStringExtra(Intent.EXTRA_TEXT);
            }
        }


        //creating enveronment
        setContentView(R.layout.web);

        myWebView = findViewById(R.id.webview);
        pbar = findViewById(R.id.pB1);
        mySwipeRefreshLayout = findViewById(R.id.swiperefresh);

        // The bar only moves forward. Below 90 each update adds at least 3, above 90 at least 1,
        // or jumps to WebView's reported progress if that is higher. Example: bar at 40 with
        // newProgress 20 gives 43; bar at 40 with newProgress 70 gives 70.
        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // erstellen eines Fortschritt
                if (pbar.getProgress() < 90) {
                    pbar.setProgress(Math.max(pbar.getProgress() + 3, newProgress));
                } else {
                    pbar.setProgress(Math.max(pbar.getProgress() + 1, newProgress));

                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A received title adds 5. ProgressBar clamps values above its maximum.
                pbar.setProgress(pbar.getProgress() + 5);
            }

        };

        myWebView.setWebChromeClient(chromeClient);

        myWebView.setWebViewClient(new MyWebViewClient());


        myWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Cached copies are served even when stale. myUpdateOperation switches to LOAD_DEFAULT so
        // that a refresh reaches the network.
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        WebSettings settings = myWebView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        // With scripts and automatic image loading off, pages load as text and links only.
        myWebView.getSettings().setJavaScriptEnabled(false);
        settings.setLoadsImagesAutomatically(false);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ac = findViewById(R.id.myEditText);


        if (input != null) {
            if (debug) Log.d("mydebug", "passed " + input);
            // Loads the start text. navigateOrSearch already writes it into the address bar, so
            // the following setText repeats that.
            navigateOrSearch(input);
            ac.setText(input);
        }

        ac.setImeActionLabel("go", KeyEvent.KEYCODE_ENTER);
        // On the IME action, the typed text is navigated to and then saved raw as a suggestion.
        // Returning false leaves the default editor handling in place.
        ac.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String url = ac.getText().toString();
                // handle the enter action
                navigateOrSearch(url);
                addAutoComp(ac.getText().toString());
                return false;
            }
        });


        // Built on every start, but connected only when the trial check below passes. Purchase
        // results arrive in onPurchasesUpdated through setListener(this).
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();


        boughtprefs = getSharedPreferences("bought_items", 0);
        // The "error" default means any stored value other than "plus" counts as not bought.
        String prefitem = boughtprefs.getString("plus", "error");
        if (debug) Log.d("mydebug", "prefitem" + prefitem);

        if (debug) Log.d("mydebug", "inst" + installTime());
        if (debug) Log.d("mydebug", "current" + System.currentTimeMillis());
        // Computed only for the debug log.
        long installtime = System.currentTimeMillis() - installTime();
        if (debug) Log.d("mydebug", "diff" + installtime);

        // Sets the refresh listener for the SwipeRefreshLayout
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        myUpdateOperation();
                    }
                });


        //connect to billing if install time is 3 days+
        if (installTime() < System.currentTimeMillis() - 259200000 && !prefitem.equals("plus")) {

            if (debug) Log.d("mydebug", "connecting to billing");
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (debug) Log.d("mydebug", "onBillingSetupFinished");
                    // Only an OK setup goes on to the ownership check; any other setup result
                    // leaves the browser usable with no dialog.
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        if (debug) Log.d("mydebug", "onBillingSetupFinished OK");
                        // bought() queries purchases synchronously and, when it finds one, also
                        // records plus in preferences.
                        if (bought()) {
                            if (debug) Log.d("mydebug", "not showing alert");
                        } else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Web.this);
                            // The dialog is non-cancelable, and its key listener consumes every
                            // key. The only exits are Buy, Cancel, or Back, which finishes the
                            // activity on key-up.
                            alertDialog.setCancelable(false);
                            alertDialog.setMessage("Free trial ended")
                                    .setPositiveButton("Buy", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Browser and toolbar stay hidden during the purchase.
                                            // They reappear in onPurchasesUpdated on
                                            // ITEM_ALREADY_OWNED or in
                                            // onAcknowledgePurchaseResponse.
                                            myWebView.setVisibility(View.GONE);
                                            toolbar.setVisibility(View.GONE);
                                            initiatePurchase();
                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .setOnKeyListener(new DialogInterface.OnKeyListener() {

                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode,
                                                             KeyEvent event) {
                                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                if (event.getAction() == KeyEvent.ACTION_UP) {
                                                    finish();
                                                }
                                            }
                                            return true;
                                        }
                                    });
                            AlertDialog alert = alertDialog.create();
                            alert.show();
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    if (debug) Log.d("mydebug", "onBillingServiceDisconnected");
                    // Losing the billing service at any time after connecting closes the activity.
                    finish();
                }

            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes suggestions so entries saved since the last resume appear.
        updateAutoComp();
    }

    private void navigateOrSearch(String input) {
        ac.setText(input);
        Pattern pattern = Pattern.compile("^https?://[^/]*");
        Matcher matcher = pattern.matcher(input);
        if (matcher.find()) {
            // Prints the matched scheme-and-host prefix to standard output.
            System.out.println(matcher.group());
            myWebView.loadUrl(input);
        } else {
            try {
                input = URLEncoder.encode(input, "UTF-8");
                String q = "https://html.duckduckgo.com/html?q=";
                input = q + input;
                myWebView.loadUrl(input);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Takes a snapshot of the WebView's back-forward list. The loop only logs entries; onKeyDown
     * uses the returned copy for its current index.
     */
    public WebBackForwardList getBackForwardList() {
        WebBackForwardList mWebBackForwardList = myWebView.copyBackForwardList();
        String historyUrl = "";
        final int listSize = mWebBackForwardList.getSize();
        for (int i = 0; i < listSize; i++) {
            historyUrl = mWebBackForwardList.getItemAtIndex(i).getUrl();
            if (debug) Log.d("mydebug", "The URL at index: " + Integer.toString(i) + " is " + historyUrl);
        }
        if (debug) Log.d("mydebug", "currentindex" + mWebBackForwardList.getCurrentIndex());
        return mWebBackForwardList;
    }


    //save url input to sharedpreferences
    public void addAutoComp(String input) {
        // Stores the input as both key and value, so repeated inputs collapse into one entry.
        // apply() writes asynchronously.
        SharedPreferences auto = getSharedPreferences("inputhistory", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = auto.edit();
        editor.putString(input, input);
        editor.apply();
    }

    /**
     * Rebuilds the suggestion list from every stored entry, in whatever order getAll's map yields
     * them.
     */
    public void updateAutoComp() {
        history.clear();
        SharedPreferences auto = getSharedPreferences("inputhistory", Context.MODE_PRIVATE);

        Map<String, ?> keys = auto.getAll();
        if (debug) Log.d("mydebug", "keys" + keys.size());

        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            history.add(entry.getValue().toString());
        }

        ac = findViewById(R.id.myEditText);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, history);

        ac.setAdapter(adapter);
        ac.setOnItemClickListener(this);

    }


    /**
     * Runs synchronously on a client that has already reported OK setup. Any non-empty INAPP
     * purchase list with an OK result counts as owned, and plus is committed immediately. An empty
     * list, a null list, or another response code returns false.
     */
    public boolean bought() {
        if (debug) Log.d("mydebug", "ready?" + billingClient.isReady());
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchasesList = purchasesResult.getPurchasesList();
        if (debug) Log.d("mydebug", "owning check" + purchasesResult.getBillingResult().getResponseCode());
        if (purchasesResult.getBillingResult().getResponseCode() == BillingResponseCode.OK && purchasesList != null && purchasesList.size() != 0) {
            if (debug) Log.d("mydebug", "list" + purchasesResult.getPurchasesList().size());
            for (Purchase purchase : purchasesResult.getPurchasesList()) {
            }
            if (debug) Log.d("mydebug", "owning plus");

            SharedPreferences.Editor editor = boughtprefs.edit();
            editor.putString("plus", "plus");
            editor.commit();
            return true;
        }
        return false;


    }


    /**
     * Reads firstInstallTime from this package's PackageInfo by reflection and returns it in
     * milliseconds. Any lookup or reflection failure returns 0, which onCreate treats as an
     * install older than three days.
     */
    public long installTime() {
        Context context = getApplicationContext();
        PackageManager pm = context.getPackageManager();
        try {
            final PackageInfo pi = pm.getPackageInfo("obdelin.textbrowser", 0);
            Field field = PackageInfo.class.getField("firstInstallTime");
            long timestamp = field.getLong(pi);

            if (debug) Log.d("mydebug", "timestamp " + timestamp);
            Date date = new Date(timestamp);
            if (debug) Log.d("mydebug", "date " + date);
            return timestamp;
        } catch (PackageManager.NameNotFoundException | IllegalAccessException | IllegalArgumentException | NoSuchFieldException | SecurityException e) {
        }

        return 0;
    }


    /**
     * Shared by the swipe gesture and the refresh menu item. The refreshing spinner stays on until
     * onPageFinished clears it.
     */
    public void myUpdateOperation() {
        if (debug) Log.d("mydebug", "currentURL " + myWebView.getUrl());
        mySwipeRefreshLayout.setRefreshing(true);


        // On a blank page (the empty data URL or about:blank), refresh steps back one entry
        // instead of reloading the blank page.
        if (myWebView.getUrl().equals("data:text/html;charset=utf-8;base64,") || myWebView.getUrl().equals("about:blank")) {
            myWebView.goBack();
            if (debug) Log.d("mydebug", "refreshing/going back once");
        } else {
            // Switches to normal cache rules for this reload and every later load in this
            // activity. Only onCreate sets cache-first again.
            myWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            myWebView.loadUrl(myWebView.getUrl());
            // Hides the page until onPageCommitVisible shows the reloaded content, and restarts
            // the bar at 5.
            myWebView.setVisibility(View.INVISIBLE);
            pbar.setVisibility(View.VISIBLE);
            pbar.setProgress(5);
            if (debug) Log.d("mydebug", "Uptadeprogress5");
            pbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.web_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        String urlString = ac.getText().toString();

        switch (item.getItemId()) {

            // Shares the address-bar text. onPageFinished sets that text to the loaded URL, but
            // the user may have edited it since.
            case R.id.share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, urlString);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, null));
                return true;
            case R.id.refresh:
                myUpdateOperation();
                return true;
            // Saves the address-bar text as both key and value in "bookmarks", so bookmarking the
            // same text twice keeps one entry.
            case R.id.bookmark:
                if (debug) Log.d("mydebug", urlString);
                SharedPreferences bookprefs = getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
                SharedPreferences.Editor bookeditor = bookprefs.edit();
                bookeditor.putString(urlString, urlString);
                bookeditor.commit();
                Toast.makeText(getApplicationContext(), "Bookmarked: " + urlString, Toast.LENGTH_SHORT).show();
                return true;
            case R.id.home:
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back handling: on a blank page, step back two entries, or close when the current index
        // is 0 or 1 because there are not two earlier entries. Otherwise go back once, or close
        // when there is no history. Every path returns true, so the default back action never
        // runs.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (debug) Log.d("mydebug", "getURL " + myWebView.getUrl());
            if (debug) Log.d("mydebug", "getogURL " + myWebView.getOriginalUrl());
            if (debug) Log.d("mydebug", "cIndex " + getBackForwardList().getCurrentIndex());

            if (myWebView.getUrl().equals("data:text/html;charset=utf-8;base64,") || myWebView.getUrl().equals("about:blank")) {

                if (getBackForwardList().getCurrentIndex() <= 1) {
                    finish();
                } else {
                    myWebView.goBackOrForward(-2);

                    if (debug) Log.d("mydebug", "going back twice");
                }

                return true;
            } else if (!myWebView.canGoBack()) {
                //if can't go back close
                finish();
                return true;


            }

            //otherwise go back
            myWebView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (debug) Log.d("mydebug", "onPurchasesUpdated");
        if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
            if (debug) Log.d("mydebug", "onPurchasesUpdated OK");
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() ==
                BillingResponseCode.USER_CANCELED) {
            toastBillingResponse(billingResult.getResponseCode());
            if (debug) Log.d("mydebug", "onPurchasesUpdated USER_CANCELED");
            finish();
        } else if (billingResult.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) {
            if (debug) Log.d("mydebug", "onPurchasesUpdated ITEM_ALREADY_OWNED");
            toastBillingResponse(billingResult.getResponseCode());
            myWebView.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
        } else {
            if (debug) Log.d("mydebug", "onPurchasesUpdated Other error" + billingResult.getResponseCode());
            toastBillingResponse(billingResult.getResponseCode());
            // Handle any other error codes.
            finish();
        }
    }

    void handlePurchase(Purchase purchase) {
        // Only purchased, unacknowledged items are acknowledged; pending or already-acknowledged
        // purchases get no action here.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);

            }
        }
    }


    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        if (debug) Log.d("mydebug", "onAcknowledgePurchaseResponse" + billingResult.getResponseCode());
        myWebView.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        SharedPreferences.Editor editor = boughtprefs.edit();
        editor.putString("plus", "plus");
        editor.commit();

    }


    /**
     * Looks up the "plus" INAPP product. On OK with a non-null list, it launches the billing flow
     * with the first entry, and the outcome arrives in onPurchasesUpdated. A failed lookup only
     * shows a toast.
     */
    private void initiatePurchase() {
        List<String> skuList = new ArrayList<>();
        skuList.add("plus");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        if (debug) Log.d("mydebug", "skuList " + skuList.toString());
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if (debug) Log.d("mydebug", "onSkuDetailsResponse");
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            if (debug) Log.d("mydebug", "onSkuDetailsResponse OK");
                            if (skuDetailsList != null) {
                                if (debug) Log.d("mydebug", "skuDetailsList!=null");
                                billingFlowParams =
                                        BillingFlowParams.newBuilder()
                                                .setSkuDetails(skuDetailsList.get(0))
                                                .build();
                                int responseCode = billingClient.launchBillingFlow(Web.this, billingFlowParams).getResponseCode();
                                if (debug) Log.d("mydebug", "onSkuDetailsResponse" + responseCode);
                            }
                        } else {
                            if (debug) Log.d("mydebug", "purchase fail");
                            toastBillingResponse(billingResult.getResponseCode());
                        }
                    }
                });

    }

    /**
     * Turns a billing response code into a short toast; any code not listed shows "error".
     */
    public void toastBillingResponse(int responseCode) {
        String resp;
        switch (responseCode) {
            case -3:
                resp = "SERVICE_TIMEOUT";
                break;
            case -2:
                resp = "Requested feature is not supported";
                break;
            case -1:
                resp = "Play Store service is not connected";
                break;
            case BillingResponseCode.OK:
                resp = "Success";
                break;
            case BillingResponseCode.USER_CANCELED:
                resp = "Canceled";
                break;
            case 2:
                resp = "Network connection is down";
                break;
            case 3:
                resp = "BILLING_UNAVAILABLE";
                break;
            case 4:
                resp = "Requested product is not available for purchase";
                break;
            case 5:
                resp = "Invalid arguments provided to the API";
                break;
            case 6:
                resp = "Fatal error during the API action";
                break;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                resp = "item is already owned";
                break;
            case BillingResponseCode.ITEM_NOT_OWNED:
                resp = "item is not owned";
                break;
            default:
                resp = "error";
                break;
        }
        Toast.makeText(getApplicationContext(),
                resp, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * Shared between onLoadResource, which clears it, and onPageCommitVisible, which sets it. The
     * blink timers read it to know when to stop.
     */
    private boolean commitvisible = true;

    class MyWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            String url = request.getUrl().toString();
            if (debug) Log.d("mydebug", "failed " + url);
            if (debug) Log.d("mydebug", "showingerrorpage");
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            ac.setText(url);
            if (debug) Log.d("mydebug", "OverrideUrl" + url);
            myWebView.setVisibility(View.INVISIBLE);
            pbar.setVisibility(View.VISIBLE);
            pbar.setProgress(5);
            myWebView.loadUrl(url);
            return true;
        }


        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

            if (request != null && request.getUrl() != null) {
                String scheme = request.getUrl().getScheme().trim();
                if (debug) Log.d("mydebug", "intercepting " + request.getUrl().toString());
                if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
                    pbar.setProgress(pbar.getProgress() + 5);
                    if (debug) Log.d("mydebug", "MAINFRAME" + request.isForMainFrame());
                    if (!request.isForMainFrame()) {
                        if (debug) Log.d("mydebug", "blocked request" + request.getUrl());
                        // empty response blocks everything but the main frame
                        return new WebResourceResponse("text/html", "UTF-8", null);
                    }
                    pbar.setProgress(pbar.getProgress() + 5);
                }
            }

            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (debug) Log.d("mydebug", "onLoadResource " + url);
            if (debug) Log.d("mydebug", "progress10");
            pbar.setVisibility(View.VISIBLE);
            commitvisible = false;

            pbar.setProgress(pbar.getProgress() + 5);


            try {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    // Per-timer toggle selecting which of the two tint colors comes next.
                    boolean changed = false;
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // blink the progress bar between two colors while loading
                                if(changed){pbar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#87cefa")));changed=false;}else{pbar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#869af9")));changed=true;}

                                // Stop condition: once loading completes or the page is visible,
                                // the tint is left on one color and this timer cancels itself.
                                if(pbar.getProgress()>=100||commitvisible){
                                    if (debug) Log.d("mydebug", "commitvisible " + commitvisible);
                                    pbar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#87cefa")));
                                    // stop blinking once the page is shown
                                    timer.cancel();
                                }
                            }
                        });
                    }
                }, 0, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (debug) Log.d("mydebug", "onPageStarted");
            // Sets the bar to 25 even if it was higher, so a new page starts from a known value.
            pbar.setVisibility(View.VISIBLE);
            pbar.setProgress(25);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (debug) Log.d("mydebug", "onPageFinished" + url);
            if (debug) Log.d("mydebug", "progress100");
            pbar.setProgress(100);
            mySwipeRefreshLayout.setRefreshing(false);
            ac.setText(url);
            ac.clearFocus();
            pbar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            myWebView.setVisibility(View.VISIBLE);
            commitvisible = true;
            pbar.setProgress(95);
            if (debug) Log.d("mydebug", "onPageCommitVisible");
            updateAutoComp();
            getBackForwardList();
        }


        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            pbar.setProgress(pbar.getProgress() + 5);
        }


    }
}
