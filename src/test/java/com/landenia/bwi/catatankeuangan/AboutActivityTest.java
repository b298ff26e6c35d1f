/*
 * Drives the About screen, opened from the main screen of a newly registered user. It covers the
 * feedback dialog, with its addition question, its refusals and its post to the stub server, and
 * it checks the version label and the intents started by the rate, website and share buttons. The
 * StubServerRule sends the app's http traffic to a local server whose data folder the tests read
 * back.
 */
package com.landenia.bwi.catatankeuangan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AboutActivityTest extends AppDriver {
    @Rule
    public final StubServerRule server = new StubServerRule();

    // opens the feedback dialog, types the suggestion and the sum plus `wrongBy`
    private View feedback(Activity about, String saran, int wrongBy) {
        click(about, R.id.btnSaran);
        View dialog = dialog();
        // The question text is split into two addends by dropping "=" and splitting on "+". For
        // example, "3 + 4 =" gives "3 " and " 4 ", which are trimmed and summed to 7, and a
        // wrongBy of 1 makes the typed answer 8.
        String[] sum = text(dialog, R.id.textCapta).replace("=", "").split("\\+");
        int answer = Integer.parseInt(sum[0].trim()) + Integer.parseInt(sum[1].trim()) + wrongBy;
        type(dialog, R.id.textSaran, saran);
        type(dialog, R.id.textJawaban, "" + answer);
        return dialog;
    }

    @Test
    public void feedbackWithTheRightSumIsPostedAndThanked() throws Exception {
        Activity about = open(registered(), R.id.btnAbout);
        View dialog = feedback(about, "Tambah grafik", 0);
        click(dialog, R.id.btnSimpan);
        assertEquals(string(R.string.terimakasih), toast());
        // A correct answer closes the dialog, and the server stores the app name and the
        // suggestion, separated by a tab and ending in a newline, in saran.txt.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Catatan Keuangan\tTambah grafik\n", new String(Files.readAllBytes(server.file("saran.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void emptyFeedbackMissingOrWrongSumAreRefusedAndNothingIsPosted() {
        Activity about = open(registered(), R.id.btnAbout);
        // The checks are hit in order: an empty suggestion is refused even with the right answer,
        // then an empty answer, then a wrong one.
        View dialog = feedback(about, "", 0);
        click(dialog, R.id.btnSimpan);
        assertEquals(string(R.string.masukkan_saran_anda), toast());

        type(dialog, R.id.textSaran, "Tambah grafik");
        type(dialog, R.id.textJawaban, "");
        click(dialog, R.id.btnSimpan);
        assertEquals(string(R.string.jawab_pertanyaan_penjumlahan_tersebut), toast());

        // feedback() clicks the button again and takes the latest dialog, so this last step works
        // on a dialog with fresh fields and a new question.
        dialog = feedback(about, "Tambah grafik", 1);
        click(dialog, R.id.btnSimpan);
        assertEquals(string(R.string.jawaban_anda_salah), toast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // After each refusal the dialog stays open, and the server never writes a file.
        assertFalse(server.file("saran.txt").exists());
    }

    @Test
    public void withoutNetworkOrServerTheFeedbackIsNotSent() {
        Activity about = open(registered(), R.id.btnAbout);
        ConnectivityManager connectivity = (ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The active NetworkInfo is saved first so it can be restored later; with no active
        // network the app refuses before sending anything.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        View dialog = feedback(about, "Tambah grafik", 0);
        click(dialog, R.id.btnSimpan);
        assertEquals(string(R.string.sambungan_internet_tidak_tersedia), toast());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back but the server stopped, the same dialog, still filled in, is sent
        // again. The failure toast appears and the dialog stays open.
        server.stop();
        click(dialog, R.id.btnSimpan);
        assertEquals(string(R.string.data_gagal_disimpan), toast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void showsTheVersionAndOpensRateWebsiteAndShare() {
        Activity about = open(registered(), R.id.btnAbout);
        assertEquals("Catatan Keuangan v1.0", text(about, R.id.textVersi));

        click(about, R.id.btnBeriBintang);
        Intent rate = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.landenia.bwi.catatankeuangan", rate.getDataString());

        click(about, R.id.btnWebsite);
        Intent website = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("http://saran-server.example/index.php?app=catatan_keuangan", website.getDataString());

        click(about, R.id.btnShare);
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(string(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
        // Each click started exactly one activity, so nothing is left queued after the three
        // checked intents.
        assertNull(shadowOf(about).getNextStartedActivity());
    }
}
