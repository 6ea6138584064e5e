/*
 * Follows the first start. The splash screen sends a user with no stored consent to FirstActivity,
 * agreeing stores firstUse as false and starts the splash again, and the splash then moves on to
 * MainActivity. A second test clicks the consent text's second link and follows it into the
 * protocol page's title and web view. Started activities are read from the application.
 */
package com.evvinix.camera.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.evvinix.camera.magic.ui.FirstActivity;
import com.evvinix.camera.magic.ui.SettingProtocolActivity;
import com.evvinix.camera.magic.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Robolectric hands back started intents oldest first and removes each one it returns, so
     * calls must follow the order of the starts.
     */
    private Intent nextStarted() {
        return shadowOf(MyApp.instance).getNextStartedActivity();
    }

    @Test
    public void firstStartAsksConsentAndAgreeGoesThroughSplashToMain() {
        // No consent is stored yet, so the splash starts FirstActivity.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(FirstActivity.class.getName(), nextStarted().getComponent().getClassName());

        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        first.findViewById(R.id.yes).performClick();
        // The flag is read with a default of true, so false proves that the click wrote it.
        assertFalse(MyApp.instance.sharedPreferences.getBoolean("firstUse", true));
        Intent splashIntent = nextStarted();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        assertTrue(first.isFinishing());

        // The stand-in ad SDK fills no splash ad: its failure (701) takes the app on to the main screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        // Idling delivers the ad failure that sends the splash on to MainActivity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void consentLinksOpenTheProtocolPage() throws Exception {
        // The server starts first, so the policy link's URL points at it.
        String server = ApiServer.forApp().url;
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        TextView desc = first.findViewById(R.id.desc);
        Spanned text = (Spanned) desc.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Two clickable spans are expected. The second one is clicked, and its title and server
        // URL are checked.
        assertEquals(2, links.length);

        links[1].onClick(desc);
        Intent page = nextStarted();
        assertEquals(SettingProtocolActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("隐私政策", page.getStringExtra("title"));
        assertEquals(server + "/cys/camera/privacy", page.getStringExtra("url"));

        SettingProtocolActivity protocol = Robolectric.buildActivity(SettingProtocolActivity.class, page).setup().get();
        // The title is in the custom action bar view, not in the activity's own layout.
        TextView title = protocol.getSupportActionBar().getCustomView().findViewById(R.id.mind_actionbar_title);
        assertEquals("隐私政策", title.getText().toString());
        WebView webView = protocol.findViewById(R.id.web_view);
        // The web view must load exactly the URL passed in the intent extra.
        assertEquals(page.getStringExtra("url"), shadowOf(webView).getLastLoadedUrl());
    }
}
