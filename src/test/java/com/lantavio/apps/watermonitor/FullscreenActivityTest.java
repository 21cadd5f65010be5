/*
 * Drives FullscreenActivity under Robolectric and checks it from the outside. It covers the
 * WebView's settings and clients, the URL each bottom tab loads, and the swap between the page
 * area and the settings panel. It also covers back-key handling, in-page links, geolocation
 * prompts and a tab's icon-and-word layout. Each test gets a freshly built activity from start()
 * and reads page loads through the shadow kept in webView. The helper assertions check several
 * views at once, so every tab test also proves the other tabs were cleared.
 */
package com.lantavio.apps.watermonitor;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {
    /**
     * Prefix of every page URL the tabs load, followed by a page name and an empty userid query,
     * as in HOST + "map3?userid=".
     */
    private static final String HOST = "http://203.0.113.20:8002/home/";
    /**
     * Order matters: the first four line up with the page names in
     * eachTabLoadsItsPageAndIsTheOnlyOneSelected, and settingButton, which loads no page, comes
     * last.
     */
    private static final int[] TABS = {R.id.waterButton, R.id.airButton, R.id.regionRank, R.id.attentionBtn, R.id.settingButton};
    private FullscreenActivity activity;
    private ShadowWebView webView;

    @Before
    public void start() {
        // setup() takes the activity through create, start, resume and visible, so the first page
        // load has already happened.
        activity = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        webView = shadowOf((WebView) activity.findViewById(R.id.webView));
    }

    private void assertPageShown(boolean shown) {
        // The page container and the settings panel must always be in opposite states, one VISIBLE
        // and the other GONE.
        assertEquals(shown ? View.VISIBLE : View.GONE, activity.findViewById(R.id.mliner).getVisibility());
        assertEquals(shown ? View.GONE : View.VISIBLE, activity.findViewById(R.id.settingLinearLayout).getVisibility());
    }

    private void assertOnlySelected(int tab) {
        for (int id : TABS) assertEquals(id == tab, activity.findViewById(id).isSelected());
    }

    @Test
    public void startsWithTheWaterMapInAConfiguredWebView() {
        WebSettings settings = ((WebView) activity.findViewById(R.id.webView)).getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getDatabaseEnabled());
        assertTrue(settings.getAllowFileAccess());
        // WebSettings has no getter for geolocation, so the Robolectric settings object is cast to
        // read it.
        assertTrue(((RoboWebSettings) settings).getGeolocationEnabled());
        assertTrue(webView.getWebViewClient() instanceof InAppWebViewClient);
        assertEquals(HOST + "map3?userid=", webView.getLastLoadedUrl());
        assertPageShown(true);
    }

    @Test
    public void eachTabLoadsItsPageAndIsTheOnlyOneSelected() {
        String[] pages = {"map3", "ranking_air", "ranking_air_region", "myattention"};
        for (int i = 0; i < pages.length; i++) {
            // Opening settings first hides the page area and moves the selection away, so each tab
            // click must restore both.
            activity.findViewById(R.id.settingButton).performClick();
            activity.findViewById(TABS[i]).performClick();
            assertEquals(HOST + pages[i] + "?userid=", webView.getLastLoadedUrl());
            assertOnlySelected(TABS[i]);
            assertPageShown(true);
        }
    }

    @Test
    public void settingsShowsItsPanelAndExplainBringsTheIndexPageBack() {
        activity.findViewById(R.id.airButton).performClick();
        activity.findViewById(R.id.settingButton).performClick();
        assertOnlySelected(R.id.settingButton);
        assertPageShown(false);
        activity.findViewById(R.id.explainBtn).performClick();
        assertEquals("http://203.0.113.10:8002/home/map3?userid=", webView.getLastLoadedUrl());
        assertPageShown(true);
    }

    @Test
    public void backKeyMovesTheTaskBackWithoutFinishing() {
        // A key other than back is not consumed and leaves the task in place.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void linksInAPageLoadInTheSameWebView() {
        WebView view = activity.findViewById(R.id.webView);
        // true means the client handled the link itself by loading it into the same view.
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(view, HOST + "detail?id=7"));
        assertEquals(HOST + "detail?id=7", webView.getLastLoadedUrl());
    }

    @Test
    public void geolocationIsGrantedOnlyWhenTheUserAllowsIt() {
        // A one-element array lets the lambda record the decision, and null means the callback has
        // not run yet.
        Boolean[] granted = {null};
        for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            granted[0] = null;
            webView.getWebChromeClient().onGeolocationPermissionsShowPrompt("http://203.0.113.20:8002",
                    (origin, allow, retain) -> granted[0] = allow && !retain && origin.equals("http://203.0.113.20:8002"));
            assertNull(granted[0]);
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            // Runs the click handling posted to the main looper before the result is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(button == AlertDialog.BUTTON_POSITIVE, granted[0]);
        }
    }

    @Test
    public void tabShowsItsIconAboveItsWordAndPassesSelectionToBoth() {
        ImageButton_Define tab = activity.findViewById(R.id.waterButton);
        assertEquals(LinearLayout.VERTICAL, tab.getOrientation());
        ImageView icon = (ImageView) tab.getChildAt(0);
        TextView word = (TextView) tab.getChildAt(1);
        assertNotNull(icon.getDrawable());
        assertEquals(activity.getString(R.string.water), word.getText().toString());
        assertTrue(tab.isClickable());
        // Captured before selection so the check below proves the word's color follows its
        // selected state.
        int unselectedColor = word.getCurrentTextColor();
        tab.setSelected(true);
        assertTrue(icon.isSelected() && word.isSelected());
        assertNotEquals(unselectedColor, word.getCurrentTextColor());
    }
}
