/*
 * Sets up the home screen and keeps its category report list current. onCreate applies the theme,
 * seeds the default expense categories into an empty table, copies the stored mode setting into
 * Session, links each menu button to its screen and starts CKeuanganService. onResume rebuilds one
 * button per income and expense category, plus fixed PIUTANG and HUTANG entries, so categories
 * changed on other screens show up on return. Each of these buttons opens
 * LaporanByKategoriActivity with the type and category as extras.
 */
package com.landenia.bwi.catatankeuangan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.landenia.bwi.catatankeuangan.database.DatabaseManager;
import com.landenia.bwi.catatankeuangan.database.TblKategoriPemasukan;
import com.landenia.bwi.catatankeuangan.database.TblKategoriPengeluaran;
import com.landenia.bwi.catatankeuangan.database.TblSetting;
import com.landenia.bwi.catatankeuangan.entity.Config;
import com.landenia.bwi.catatankeuangan.entity.Kategori;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    LinearLayout layoutLaporanKategori;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView, or the inflated views would not pick up the
        // chosen style.
        setTheme(new Theme(this).getStyle(false));
        setContentView(R.layout.activity_main);

        // One handle serves both the seeding and the setting lookup, and is closed after both.
        DatabaseManager dbManager = new DatabaseManager(this);
        // kategori pengeluaran awal bila masih kosong
        if (dbManager.ambilSemuaBaris(TblKategoriPengeluaran.getTABLE(), TblKategoriPengeluaran.getRows(), null, null, null).isEmpty()) {
            // Runs only while the table is empty, so later launches neither duplicate nor
            // overwrite edited categories. The int id and icon are turned into text with "" + to
            // match the String[] row, whose order must follow TblKategoriPengeluaran.getRows().
            for (Kategori kategori : new Config().getKategori()) {
                dbManager.insertRow(TblKategoriPengeluaran.getTABLE(), TblKategoriPengeluaran.getRows(),
                        new String[]{"" + kategori.getId(), kategori.getNama(), "" + kategori.getIcon()});
            }
        }
        // The WHERE clause is built by string concatenation, so it matches the row whose id equals
        // Config's mode key, quoted.
        ArrayList<Object> mode = dbManager.ambilBaris(TblSetting.getTABLE(), TblSetting.getRows(), TblSetting.getId() + "='" + new Config().getKey_mode() + "'");
        // If no mode row is stored, the list is empty and Session keeps whatever mode it already
        // held.
        if (!mode.isEmpty()) {
            Session.setMode(mode.get(TblSetting.getIndexNilai()).toString());
        }
        dbManager.close();

        // Each call binds one button id to one screen; a click starts a new instance of that
        // activity.
        buka(R.id.btnPengeluaran, PengeluaranActivity.class);
        buka(R.id.btnKategori, KategoriActivity.class);
        buka(R.id.btnAnggaran, AnggaranActivity.class);
        buka(R.id.btnRencana, RencanaBelanjaActivity.class);
        buka(R.id.btnHutang, HutangActivity.class);
        buka(R.id.btnPiutang, PiutangActivity.class);
        buka(R.id.btnLaporan, LaporanActivity.class);
        buka(R.id.btnLaporanBulanan, LaporanBulananActivity.class);
        buka(R.id.btnProfil, ProfilActivity.class);
        buka(R.id.btnSetting, SettingActivity.class);
        buka(R.id.btnAbout, AboutActivity.class);
        buka(R.id.btnApps, AppsActivity.class);
        // Kept as a field because onResume fills it, and onResume always runs after onCreate.
        layoutLaporanKategori = (LinearLayout) findViewById(R.id.layoutLaporanKategori);

        // Called on every onCreate; if the service is already running, Android delivers another
        // start request to it rather than creating a second instance.
        startService(new Intent(this, CKeuanganService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opened fresh on each resume and closed at the end. The layout is emptied first so each
        // resume rebuilds the buttons instead of appending a second set.
        DatabaseManager dbManager = new DatabaseManager(this);
        // laporan per kategori: tiap kategori pemasukan dan pengeluaran, serta hutang dan piutang
        layoutLaporanKategori.removeAllViews();
        ArrayList<ArrayList<Object>> pemasukan = dbManager.ambilSemuaBaris(TblKategoriPemasukan.getTABLE(), TblKategoriPemasukan.getRows(), null, TblKategoriPemasukan.getNama(), null);
        for (int i = 0; i < pemasukan.size(); i++) {
            tambahLaporanKategori("PEMASUKAN", pemasukan.get(i).get(TblKategoriPemasukan.getIndexNama()).toString());
        }
        // Buttons appear in this order: income categories, PIUTANG, expense categories, then
        // HUTANG.
        tambahLaporanKategori("PEMASUKAN", "PIUTANG");
        ArrayList<ArrayList<Object>> pengeluaran = dbManager.ambilSemuaBaris(TblKategoriPengeluaran.getTABLE(), TblKategoriPengeluaran.getRows(), null, TblKategoriPengeluaran.getNama(), null);
        for (int i = 0; i < pengeluaran.size(); i++) {
            tambahLaporanKategori("PENGELUARAN", pengeluaran.get(i).get(TblKategoriPengeluaran.getIndexNama()).toString());
        }
        tambahLaporanKategori("PENGELUARAN", "HUTANG");
        dbManager.close();
    }

    /**
     * screen is final so the anonymous listener can capture it.
     */
    private void buka(int id, final Class<?> screen) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    /**
     * Builds a label such as "PENGELUARAN ~ HUTANG" and passes both parts unchanged under the
     * extras "tipe" and "kategori".
     */
    private void tambahLaporanKategori(final String tipe, final String kategori) {
        Button button = new Button(this);
        button.setText(tipe + " ~ " + kategori);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, LaporanByKategoriActivity.class);
                intent.putExtra("tipe", tipe);
                intent.putExtra("kategori", kategori);
                startActivity(intent);
            }
        });
        layoutLaporanKategori.addView(button);
    }
}
