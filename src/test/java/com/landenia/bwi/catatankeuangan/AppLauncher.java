package com.landenia.bwi.catatankeuangan;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The app's start under Robolectric, its host here: opens the launcher, SplashActivity, lets the splash time pass,
// follows the screen it opens and prints that screen's name and visible texts.
// Not part of the test run; started by: mvn -q test -Dtest=AppLauncher
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() {
        // This class does not extend AppDriver, so its @Before steps do not run. Session keeps its
        // defaults, and AsyncTasks use their normal executor.
        Activity screen = AppDriver.start();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private void print(View view) {
        // Hidden and gone views are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets instead.
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
