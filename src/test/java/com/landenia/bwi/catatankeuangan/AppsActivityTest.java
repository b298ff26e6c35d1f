/*
 * Tests the apps screen. It lists the apps described in the stub server's apps.tsv, one per line
 * with package, name, description and icon file separated by tabs. It loads each icon from the
 * server and opens the store page of a tapped app. When there is no network, the server is stopped
 * or the file is missing, the screen lists six built-in apps instead. Icons arrive from other
 * threads, so checks on them poll.
 */
package com.landenia.bwi.catatankeuangan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppsActivityTest extends AppDriver {
    @Rule
    public final StubServerRule server = new StubServerRule();

    /**
     * Lines are joined with "\n" and written as UTF-8, with no trailing newline.
     */
    private void apps(String... lines) throws Exception {
        Files.write(server.file("apps.tsv").toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    }

    private static ListView list(Activity apps) {
        // Idling first lets the fetch result, posted to the main looper, fill the adapter before
        // the list is read.
        idle();
        return (ListView) apps.findViewById(R.id.listView);
    }

    // the rows the list shows: laid out and attached, so each fetches its icon, and one that Volley
    // has already cached reaches the row through the message the row posts
    private static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static Drawable icon(View row) {
        return ((ImageView) row.findViewById(R.id.imageviewIcon)).getDrawable();
    }

    // names the bitmap each row shows
    private static List<String> icons(List<View> rows) {
        List<String> icons = new ArrayList<>();
        for (View row : rows) {
            // The shadow bitmap's description tells where the bitmap came from: a byte count for a
            // downloaded image, a resource name for the default one. A row with no drawable gives
            // null.
            icons.add(icon(row) == null ? null : shadowOf(((BitmapDrawable) icon(row)).getBitmap()).getDescription());
        }
        return icons;
    }

    // a row shows the default icon while its own loads: waits (bounded) for the expected icons
    private static void assertIcons(List<String> expected, List<View> rows) throws InterruptedException {
        // Polls up to 40 rounds. Each round sleeps 100 ms of real time for the loading threads and
        // then moves the looper ahead 200 ms, so the wait lasts about four seconds in all before
        // the final assertion reports any difference.
        for (int i = 0; i < 40 && !expected.equals(icons(rows)); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertEquals(expected, icons(rows));
    }

    @Test
    public void listsTheServersAppsWithTheirIconsAndOpensTheStorePageOfTheTappedOne() throws Exception {
        apps("com.example.satu\tSatu\tAplikasi pertama\tsatu.png",
                "com.example.dua\tDua\tAplikasi kedua\ttidakada.png");
        // The path is relative to the working directory the tests run in.
        byte[] png = Files.readAllBytes(Paths.get("stubs/server/data/catatankeuangan.png"));
        Files.write(server.file("satu.png").toPath(), png);
        Activity apps = open(registered(), R.id.btnApps);
        ListView list = list(apps);
        List<View> rows = rows(list);
        assertEquals(Arrays.asList("Satu", "Dua"), texts(rows, R.id.textNama));
        assertEquals("Aplikasi kedua", text(rows.get(1), R.id.textDeskripsi));
        // The expected byte count is the length of the png written to the server, so the first row
        // shows the downloaded image.
        assertIcons(Arrays.asList("Bitmap for " + png.length + " bytes", "Bitmap for resource:com.landenia.bwi.catatankeuangan:drawable/logo_msapp"),
                rows);

        // Index 1 is the second app, so its package id ends up in the started intent's data.
        clickRow(list, 1);
        Intent store = shadowOf(apps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.dua", store.getDataString());
    }

    @Test
    public void withoutNetworkServerOrListShowsTheBuiltInApps() throws Exception {
        List<String> builtIn = Arrays.asList("Catatan Keuangan", "Kedai Ku", "Tukik", "Enjoy Banyuwangi", "Ular Tangga", "Get Apk File");
        MainActivity main = registered();
        // First case: the server is running, but apps.tsv has not been written yet.
        assertEquals(builtIn, texts(rowViews(list(open(main, R.id.btnApps))), R.id.textNama));

        apps("com.example.satu\tSatu\tAplikasi pertama\tsatu.png");
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Second case: the file now exists, but there is no active network, so the built-in list
        // shows without any fetch.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(builtIn, texts(rowViews(list(open(main, R.id.btnApps))), R.id.textNama));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Third case: the network is back but the server is stopped; the built-in rows still open
        // their own store pages, checked here on row 2.
        server.stop();
        Activity apps = open(main, R.id.btnApps);
        ListView list = list(apps);
        List<View> rows = rowViews(list);
        assertEquals(builtIn, texts(rows, R.id.textNama));
        clickRow(list, 2);
        assertEquals("https://play.google.com/store/apps/details?id=com.exampledev.bwi.tukik", shadowOf(apps).getNextStartedActivity().getDataString());
    }
}
