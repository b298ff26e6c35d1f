/*
 * Checks where the splash screen leads: with no remembered user it opens login, and with one it
 * waits, then opens the main screen with that user's session restored.
 */
package com.landenia.bwi.catatankeuangan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class SplashActivityTest extends AppDriver {
    @Test
    public void withoutRememberedUserOpensLogin() {
        assertEquals(LoginActivity.class, login().getClass());
    }

    @Test
    public void rememberedUserOpensMainAfterTheSplashTime() {
        registered();
        // Starts from a fresh session, so budi's username and language at the end come from what
        // registration stored.
        freshSession();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Nothing has started after 2 seconds of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        // By 4 seconds in total, the main screen has been launched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class, follow(splash).getClass());
        assertEquals("budi", Session.getUserUsername());
        assertEquals("in", Session.getBahasa());
    }
}
