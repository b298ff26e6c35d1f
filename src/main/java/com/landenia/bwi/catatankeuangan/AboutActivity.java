/*
 * Builds the about screen: it shows the app version and a description, and wires four themed image
 * buttons. One button opens the app's store listing, one shares a text through the system chooser,
 * one opens a web page, and one opens a suggestion dialog. The suggestion dialog checks that the
 * text is filled in, that an addition question is answered correctly and that a network is
 * available. It then posts the suggestion from an AsyncTask and reports the server's "sukses"
 * field with a toast. Last, an ad banner is requested and is hidden when Session.isPro is set.
 */
package com.landenia.bwi.catatankeuangan;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.landenia.bwi.catatankeuangan.fungsi.GeneralFunction;
import com.landenia.bwi.catatankeuangan.fungsi.HttpConnection;
import com.landenia.bwi.catatankeuangan.fungsi.Network;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends AppCompatActivity {

    TextView textVersi, textTentang;
    ImageView btnBeriBintang, btnSaran, btnShare, btnWebsite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the views inflated from the layout
        // pick up its attributes.
        setTheme(new Theme(this).getStyle(false));
        setContentView(R.layout.activity_about);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        textVersi = (TextView)findViewById(R.id.textVersi);
        // The version name from GeneralFunction is appended after a fixed app name and "v".
        textVersi.setText("Catatan Keuangan v"+new GeneralFunction(AboutActivity.this).getAppVersionName());

        textTentang = (TextView)findViewById(R.id.textTentang);
        textTentang.setText(R.string.text_tentang);

        btnBeriBintang = (ImageView)findViewById(R.id.btnBeriBintang);
        btnBeriBintang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens this package's store listing in whatever app handles ACTION_VIEW for the
                // URL.
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.landenia.bwi.catatankeuangan");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        btnShare = (ImageView)findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A plain-text ACTION_SEND puts the fixed app name in the subject and the
                // share_text resource in the body; createChooser makes the system show its picker
                // every time.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "Catatan Keuangan";
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareBody);
                String shareSub = getResources().getString(R.string.share_text);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareSub);

                startActivity(Intent.createChooser(sharingIntent, "Share"));
            }
        });


        btnSaran = (ImageView)findViewById(R.id.btnSaran);
        btnSaran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A new dialog and a new question are built on every tap, so each opening of the
                // dialog asks a different sum.
                final Dialog loginDialog = new Dialog(AboutActivity.this);
                loginDialog.setContentView(R.layout.dialog_saran);
                loginDialog.setTitle(R.string.kritik_dan_saran);

                final Button buttonBatal = (Button) loginDialog.findViewById(R.id.btnBatal);
                final Button buttonSimpan = (Button) loginDialog.findViewById(R.id.btnSimpan);
                buttonBatal.setBackgroundResource(new Theme(AboutActivity.this).getColorPrimary());
                buttonSimpan.setBackgroundResource(new Theme(AboutActivity.this).getColorPrimary());
                final EditText textSaran = (EditText)loginDialog.findViewById(R.id.textSaran);
                final EditText textJawaban = (EditText)loginDialog.findViewById(R.id.textJawaban);
                final TextView textCapta = (TextView)loginDialog.findViewById(R.id.textCapta);

                buttonBatal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loginDialog.dismiss();

                    }
                });

                // Soal penjumlahan sederhana sebagai captcha
                final Random rnd = new Random();
                // These are final so the save listener below can read the expected answer.
                final int angka1, angka2, hasil;

                // Each operand is between 1 and 10, so hasil is between 2 and 20; for example 3
                // and 7 show "3 + 7 =" and expect 10.
                angka1 = rnd.nextInt(10) + 1;
                angka2 = rnd.nextInt(10) + 1;
                hasil = angka1+angka2;

                textCapta.setText(angka1+" + "+angka2+" =");

                buttonSimpan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String saran = textSaran.getText().toString();
                        String jawaban = textJawaban.getText().toString();
                        // Input that is not a number leaves jawabanAngka at 0, and since hasil is
                        // at least 2 it is always rejected as a wrong answer.
                        int jawabanAngka = 0;

                        try{
                            jawabanAngka = Integer.parseInt(jawaban);
                        }
                        catch (Exception e){}


                        // The checks run in order (empty suggestion, empty answer, wrong sum); the
                        // first one that fails shows its toast and returns, leaving the dialog
                        // open.
                        if(saran.equals("")){
                            Toast.makeText(AboutActivity.this, R.string.masukkan_saran_anda, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        else if(jawaban.equals("")){
                            Toast.makeText(AboutActivity.this, R.string.jawab_pertanyaan_penjumlahan_tersebut, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        else if(jawabanAngka != hasil){
                            Toast.makeText(AboutActivity.this, R.string.jawaban_anda_salah, Toast.LENGTH_SHORT).show();
                            return;
                        }


                        // Without a network, no request is built; a toast is shown and the dialog
                        // stays open.
                        Network network = new Network(AboutActivity.this);
                        if(network.isNetworkAvaileble())
                        {
                            final HttpConnection httpConnection = new HttpConnection();
                            // Each parameter is a two-element name and value array handed to
                            // HttpConnection.
                            final List params = new ArrayList();
                            params.add(new String[]{"saran", saran});
                            params.add(new String[]{"app", "Catatan Keuangan"});

                            // request dikirim di background agar layar tidak macet; hasilnya ditampilkan di onPostExecute
                            new AsyncTask<String, String, JSONObject>() {
                                @Override
                                protected JSONObject doInBackground(String... args) {
                                    // The POST runs on the background thread, and its JSONObject
                                    // result is passed to onPostExecute on the UI thread.
                                    return httpConnection.makeHttpRequest("http://saran-server.example/myapp/saran.php", "POST", params);
                                }

                                @Override
                                protected void onPostExecute(JSONObject jsonObj) {
                            // The outer catch turns any other failure into the same failure toast;
                            // if jsonObj is null, for example, getInt throws a
                            // NullPointerException that lands here.
                            try {
                                int sukses = 0;
                                try {
                                    sukses = jsonObj.getInt("sukses");
                                    // Only sukses equal to 1 closes the dialog; any other value,
                                    // or a missing key (which throws JSONException), shows the
                                    // failure toast and keeps the dialog open for a retry.
                                    if(sukses == 1){
                                        Toast.makeText(AboutActivity.this, R.string.terimakasih, Toast.LENGTH_SHORT).show();
                                        loginDialog.dismiss();
                                        return;
                                    }
                                    else{
                                        Toast.makeText(AboutActivity.this, R.string.data_gagal_disimpan, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                } catch (JSONException e2) {
                                    Toast.makeText(AboutActivity.this, R.string.data_gagal_disimpan, Toast.LENGTH_SHORT).show();
                                    e2.printStackTrace();
                                    return;
                                }


                            }
                            catch (Exception e){
                                Toast.makeText(AboutActivity.this, R.string.data_gagal_disimpan, Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                                }
                            }.execute();
                        }
                        else{
                            Toast.makeText(AboutActivity.this, R.string.sambungan_internet_tidak_tersedia, Toast.LENGTH_SHORT).show();
                            return;
                        }

                    }
                });


                // The dialog is shown only after all of its listeners are attached.
                loginDialog.show();
            }
        });


        btnWebsite = (ImageView)findViewById(R.id.btnWebsite);
        btnWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the app's web page in the handler for ACTION_VIEW.
                Uri uri = Uri.parse("http://saran-server.example/index.php?app=catatan_keuangan");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        // All four buttons use the theme's primary color resource, the same as the suggestion
        // dialog buttons.
        btnBeriBintang.setBackgroundResource(new Theme(this).getColorPrimary());
        btnSaran.setBackgroundResource(new Theme(this).getColorPrimary());
        btnShare.setBackgroundResource(new Theme(this).getColorPrimary());
        btnWebsite.setBackgroundResource(new Theme(this).getColorPrimary());

        // The ad request is built and loaded first, and visibility is then set from Session.isPro:
        // GONE when it is true, VISIBLE otherwise.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        if(Session.isPro)
            mAdView.setVisibility(View.GONE);
        else
            mAdView.setVisibility(View.VISIBLE);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home item is the up arrow enabled in onCreate; it closes this screen, and every
        // other item goes to the superclass.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



}
