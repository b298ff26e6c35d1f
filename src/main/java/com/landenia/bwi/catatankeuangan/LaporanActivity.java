/*
 * Shows a money report for a date range: an opening balance built from every transaction dated
 * before the start, the income and spending totals inside the range, a closing balance, and the
 * range's transactions as a list that can be filtered by category or exported to an .xls sheet.
 * Picking a date, or the first spinner entry, starts a LoadAllData task. It queries the database
 * in doInBackground, fills the activity's four long totals and a fresh list, and hands them to
 * setViewTransaksi on the UI thread. setViewTransaksi redraws the list, writes the workbook when
 * the task was made for export, and is the only place that sets the shared load flag back to true.
 * Any other spinner entry only filters the last loaded list in setViewTransaksiByKategori. PIUTANG
 * counts with income and HUTANG with spending in the opening, period and closing figures and in
 * the export's running total.
 */
package com.landenia.bwi.catatankeuangan;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.landenia.bwi.catatankeuangan.database.DatabaseManager;
import com.landenia.bwi.catatankeuangan.database.TblKategoriPemasukan;
import com.landenia.bwi.catatankeuangan.database.TblKategoriPengeluaran;
import com.landenia.bwi.catatankeuangan.database.TblTransaksi;
import com.landenia.bwi.catatankeuangan.database.TblTransaksiKategori;
import com.landenia.bwi.catatankeuangan.fungsi.Uang;
import com.landenia.bwi.catatankeuangan.fungsi.Waktu;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 * Holds the view references, the last loaded transaction list and the running totals. LoadAllData
 * writes them in its background step and the UI-thread methods below read them afterwards.
 */
public class LaporanActivity extends AppCompatActivity {
    Spinner spinnerKategori;
    RelativeLayout layoutTransaksi;
    /**
     * The two date views are more than display. Their text, in yyyy-MM-dd form, is read back as
     * the range bounds by LoadAllData and used for the export's title and file name.
     */
    TextView
            textSaldo, textSaldoAkhir,
            textTotalPemasukan, textTotalPengeluaran, textTotalKategori,
            textTanggalMulai, textTanggalSampai;
    /**
     * Each map has the string keys id, tanggal, jam, nama, jenis and jumlah, in the date-then-time
     * order the query returns. It is replaced only when a LoadAllData task actually ran its
     * queries.
     */
    ArrayList<HashMap<String, String>> listData = new ArrayList<>();
    /**
     * The entries come in a fixed order: position 0 is the "semua" text, then HUTANG and PIUTANG,
     * then one "<label> ~ <name>" per income category and one per spending category.
     * setViewTransaksiByKategori parses this text back, so the " ~ " separator and the label
     * prefixes must stay in step with it.
     */
    List<String> listKategori;
    //agar bisa query dari database hanya satu kali
    boolean load = true;
    /**
     * The Kemarin pair sums every transaction dated before the start date; the other pair covers
     * the range itself. PEMASUKAN and PIUTANG go to the Masuk side, PENGELUARAN and HUTANG to the
     * Keluar side. All four are reset only by a task that really queries.
     */
    long
            totalMasukKemarin = 0,
            totalKeluarKemarin = 0,
            totalMasuk = 0,
            totalKeluar = 0;

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult, so that answer can
     * be told apart from any other request.
     */
    static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;

    /**
     * The order matters. The theme is set before setContentView so the layout inflates with it.
     * The spinner, both date fields and textTotalKategori must all be looked up before any
     * LoadAllData is created, because its constructor reads and changes them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set theme
        setTheme(new Theme(this).getStyle(false));
        setContentView(R.layout.activity_laporan);

        // Shows the up arrow; a tap on it arrives in onOptionsItemSelected as android.R.id.home
        // and finishes the activity.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Lifts every StrictMode restriction for the UI thread. The database reads done directly
        // on it (the spinner setup here, the category filter and the export's lookups) and the
        // file writing in setViewTransaksi then raise no StrictMode penalties.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        //inisialisasi
        textTotalPemasukan = (TextView) findViewById(R.id.textTotalPemasukan);
        textTotalPengeluaran = (TextView) findViewById(R.id.textTotalPengeluaran);
        textSaldoAkhir = (TextView) findViewById(R.id.textSaldoAkhir);
        textSaldo = (TextView) findViewById(R.id.textSaldo);
        layoutTransaksi = (RelativeLayout) findViewById(R.id.layoutTransaksi);
        spinnerKategori = (Spinner) findViewById(R.id.spinnerKategori);
        textTotalKategori = (TextView) findViewById(R.id.textTotalKategori);

        //membuat spinner kategori
        listKategori = new ArrayList<>();
        // Position 0 has to be the "all" entry. The listener treats position 0 as "reload
        // everything", and setViewTransaksiByKategori returns early for the texts SEMUA or ALL.
        listKategori.add(getResources().getString(R.string.semua));
        // These two entries carry no " ~ " part, so the filter takes the whole text as the jenis
        // and uses an empty category name.
        listKategori.add("HUTANG");
        listKategori.add("PIUTANG");

        // One DatabaseManager serves both category reads and is closed right after them.
        DatabaseManager dbManager = new DatabaseManager(LaporanActivity.this);
        // Passing null for the condition and the order reads every income category; the spinner
        // lists them in the order they are returned.
        ArrayList<ArrayList<Object>> dataPemasukan = dbManager.ambilSemuaBaris(
                TblKategoriPemasukan.getTABLE(), TblKategoriPemasukan.getRows(),
                null, null, null);
        for (int jj=0; jj<dataPemasukan.size(); ++jj) {
            ArrayList<Object> row = dataPemasukan.get(jj);
            // Joins the localized income label and the category name with " ~ ". A category named
            // Gaji becomes "<income label> ~ Gaji", and the filter later splits on that separator.
            listKategori.add(getResources().getString(R.string.pemasukan) + " ~ " +
                    row.get(TblKategoriPengeluaran.getIndexNama()).toString());
        }

        ArrayList<ArrayList<Object>> dataPengeluaran = dbManager.ambilSemuaBaris(
                TblKategoriPengeluaran.getTABLE(), TblKategoriPengeluaran.getRows(),
                null, null, null);
        for (int j=0; j<dataPengeluaran.size(); ++j) {
            ArrayList<Object> row = dataPengeluaran.get(j);
            // Spending categories follow all income ones, with the localized spending label as
            // prefix.
            listKategori.add(getResources().getString(R.string.pengeluaran) + " ~ " +
                    row.get(TblKategoriPengeluaran.getIndexNama()).toString());
        }
        dbManager.close();

        //mengisi spinner kategori dengan ArrayList kategori
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, listKategori);
        // The open dropdown uses the platform's dropdown row layout, while the closed spinner
        // shows simple_spinner_item.
        stringArrayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerKategori.setAdapter(stringArrayAdapter);

        // Position 0 reloads from the database through LoadAllData; any other position only
        // filters the list already loaded. The spinner also reports its first selection (position
        // 0) once laid out, which starts a task next to the one at the end of onCreate. The load
        // flag keeps that second task from repeating the queries.
        spinnerKategori.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView,
                                       View view, int i, long l) {
                if (spinnerKategori.getSelectedItemPosition() == 0)
                    new LoadAllData(false).execute();
                else
                    setViewTransaksiByKategori();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Both pickers open on today's date from this Calendar, not on the date currently shown in
        // their field.
        final Calendar cal = Calendar.getInstance();
        final DatePickerDialog dialogMulai = new DatePickerDialog(this,
                new Theme(this).getPickerStyle(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // The month argument is zero-based, so it is increased by one, and month
                        // and day are zero-padded to two digits. The queries compare tanggal with
                        // this text as a quoted string, and fixed-width fields keep string order
                        // equal to date order. For example, month 2 and day 5 give "03" and "05";
                        // an unpadded "3" would sort after "10".
                        String tanggal = year + "-";
                        if ( (month + 1) < 10) tanggal += "0" + (month + 1) + "-";
                        else tanggal += (month + 1) + "-";
                        if (day < 10) tanggal += "0" + day;
                        else tanggal += day;
                        textTanggalMulai.setText(tanggal);
                        // Reloads at once. The task's constructor reads this new text and also
                        // moves the spinner back to position 0.
                        new LoadAllData(false).execute();
                    }

                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        textTanggalMulai = (TextView) findViewById(R.id.textTanggalMulai);
        textTanggalMulai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMulai.show();
            }
        });
        // The default start is day 01 of the year and month from Waktu, joined with dashes to
        // match the picker's yyyy-MM-dd text.
        textTanggalMulai.setText(new Waktu().getTahunOnly()+"-"+new Waktu().getBulanOnly()+"-01");

        final DatePickerDialog dialogSampai = new DatePickerDialog(this,
                new Theme(this).getPickerStyle(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // The same padding as the start picker; this text becomes the inclusive
                        // upper bound of the range query.
                        String tanggal = year + "-";
                        if ( (month + 1) < 10) tanggal += "0" + (month + 1) + "-";
                        else tanggal += (month + 1) + "-";
                        if (day < 10) tanggal += "0" + day;
                        else tanggal += day;
                        textTanggalSampai.setText(tanggal);
                        new LoadAllData(false).execute();
                    }

                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        textTanggalSampai = (TextView) findViewById(R.id.textTanggalSampai);
        textTanggalSampai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSampai.show();
            }
        });
        // The default end is Waktu's getTanggal text. The range query uses <= on it, so
        // transactions dated that day are included.
        textTanggalSampai.setText(new Waktu().getTanggal());

        // The first load runs only after both date fields have text, because the task's
        // constructor reads them.
        new LoadAllData(false).execute();

        // The ad is always requested; only its visibility depends on Session.isPro, so a Pro
        // session keeps a loaded but hidden view.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        //iklan di hilangkan untuk level Pro
        if (Session.isPro) mAdView.setVisibility(View.GONE);
        else mAdView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu resource file.
        getMenuInflater().inflate(R.menu.menu_export, menu);
        return true;
    }

    /**
     * Export needs WRITE_EXTERNAL_STORAGE. From Android M it is checked at run time; if it is
     * missing, it is requested and the export continues in onRequestPermissionsResult. Below M the
     * export starts at once. The export is a LoadAllData(true), so the current range is queried
     * again (unless a load is still pending) before the file is written.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        //up button
        if (menuId == android.R.id.home) {
            finish();
            return true;
        }
        //export ke excel
        else if (menuId == R.id.action_excel) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(LaporanActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    new LoadAllData(true).execute();
                }
                else {
                    ActivityCompat.requestPermissions(LaporanActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
            }
            else {
                new LoadAllData(true).execute();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only a non-empty result whose first entry is granted starts the export; an empty
        // grantResults is treated like a denial. A denial shows a dialog that can't be dismissed
        // by back or outside taps, whose OK button leads to the app's settings page.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new LoadAllData(true).execute();
                }
                else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                    alertDialog.setTitle("Warning");
                    alertDialog.setMessage("Izinkan aplikasi mengakses media penyimpanan.\nBuka permission manager dan centang.");
                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Opens the system app-details screen for the package named in the
                            // package: URI, where the storage permission can be switched on.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.landenia.bwi.catatankeuangan"));
                            startActivity(intent);
                            dialogInterface.dismiss();
                        }
                    });
                    alertDialog.setCancelable(false);
                    alertDialog.create().show();
                }
            }
        }
    }

    /**
     * Reads the report data off the UI thread and shows it on the UI thread, passing the export
     * flag through to setViewTransaksi. It takes no parameters and returns nothing useful; its
     * results travel through its own listData and the activity's four total fields.
     */
    class LoadAllData extends AsyncTask<String, String, String> {
        String mulai, sampai;
        boolean export;
        /**
         * Shadows the activity's list. It stays null when doInBackground skips the queries, and
         * onPostExecute then keeps the previous list.
         */
        ArrayList<HashMap<String, String>> listData;
        /**
         * Must be created on the UI thread because it touches views. It snapshots the date range
         * so later picker changes don't affect this task. It clears the filter total and selects
         * the "all" entry because the list it produces is unfiltered.
         */
        public LoadAllData(boolean excel) {
            this.mulai = textTanggalMulai.getText().toString();
            this.sampai = textTanggalSampai.getText().toString();
            textTotalKategori.setText("");
            spinnerKategori.setSelection(0);
            this.export = excel;
        }

        /**
         * Runs five queries on one DatabaseManager. Four sum the amounts dated strictly before
         * mulai, one per jenis; the fifth fetches the inclusive range. Example: before the range,
         * PEMASUKAN 500000, PENGELUARAN 200000, PIUTANG 100000 and HUTANG 50000 give
         * totalMasukKemarin 600000 and totalKeluarKemarin 250000, an opening balance of 350000.
         */
        @Override
        protected String doInBackground(String... strings) {
            //pastikan kalau load data hanya 1 kali
            if (!load) return null;
            // Cleared here and set back to true only in setViewTransaksi. A task that starts
            // before the previous results are shown therefore returns at once with listData null,
            // and the totals keep their last values.
            load = false;

            // Reset only on this querying path, so a skipped task shows the figures of the last
            // finished query again.
            totalMasukKemarin = 0;
            totalKeluarKemarin = 0;
            totalMasuk = 0;
            totalKeluar = 0;
            listData = new ArrayList<>();

            DatabaseManager dbManager = new DatabaseManager(LaporanActivity.this);

            //<editor-fold desc="Total Transaksi Sebelum Periode Ini">
            ArrayList<ArrayList<Object>> dataListPemasukanKemarin = dbManager.ambilSemuaBaris(
                    TblTransaksi.getTABLE(), TblTransaksi.getRows(),
                    TblTransaksi.getUser()+"="+Session.getUserId() +" AND " +
                            TblTransaksi.getTanggal()+"<'"+mulai+"' AND " +
                            TblTransaksi.getJenis()+"="+"'PEMASUKAN'",
                    TblTransaksi.getTanggal()+", "+TblTransaksi.getJam(), null);

            // Each amount is parsed from its text as a long; a non-numeric jumlah would throw
            // NumberFormatException out of doInBackground.
            for (int i=0; i<dataListPemasukanKemarin.size(); ++i) {
                ArrayList<Object> row = dataListPemasukanKemarin.get(i);
                totalMasukKemarin += Long.parseLong(row.get(TblTransaksi.getIndexJumlah()).toString());
            }

            ArrayList<ArrayList<Object>> dataListPengeluaranKemarin = dbManager.ambilSemuaBaris(
                    TblTransaksi.getTABLE(), TblTransaksi.getRows(),
                    TblTransaksi.getUser()+"="+Session.getUserId() +" AND " +
                            TblTransaksi.getTanggal()+"<'"+mulai+"' AND " +
                            TblTransaksi.getJenis()+"="+"'PENGELUARAN'",
                    TblTransaksi.getTanggal()+", "+TblTransaksi.getJam(), null);

            for (int i=0; i<dataListPengeluaranKemarin.size(); ++i) {
                ArrayList<Object> row = dataListPengeluaranKemarin.get(i);
                totalKeluarKemarin += Long.parseLong(row.get(TblTransaksi.getIndexJumlah()).toString());
            }

            ArrayList<ArrayList<Object>> dataListPiutangKemarin = dbManager.ambilSemuaBaris(
                    TblTransaksi.getTABLE(), TblTransaksi.getRows(),
                    TblTransaksi.getUser()+"="+Session.getUserId() +" AND " +
                            TblTransaksi.getTanggal()+"<'"+mulai+"' AND " +
                            TblTransaksi.getJenis()+"="+"'PIUTANG'",
                    TblTransaksi.getTanggal()+", "+TblTransaksi.getJam(), null);

            // PIUTANG amounts go to the incoming side, like PEMASUKAN.
            for (int i=0; i<dataListPiutangKemarin.size(); ++i) {
                ArrayList<Object> row = dataListPiutangKemarin.get(i);
                totalMasukKemarin += Long.parseLong(row.get(TblTransaksi.getIndexJumlah()).toString());
            }

            ArrayList<ArrayList<Object>> dataListHutangKemarin = dbManager.ambilSemuaBaris(
                    TblTransaksi.getTABLE(), TblTransaksi.getRows(),
                    TblTransaksi.getUser()+"="+Session.getUserId() +" AND " +
                            TblTransaksi.getTanggal()+"<'"+mulai+"' AND " +
                            TblTransaksi.getJenis()+"="+"'HUTANG'",
                    TblTransaksi.getTanggal()+", "+TblTransaksi.getJam(), null);

            // HUTANG amounts go to the outgoing side, like PENGELUARAN.
            for (int i=0; i<dataListHutangKemarin.size(); ++i) {
                ArrayList<Object> row = dataListHutangKemarin.get(i);
                totalKeluarKemarin += Long.parseLong(row.get(TblTransaksi.getIndexJumlah()).toString());
            }
            //</editor-fold>

            //<editor-fold desc="Transaksi Periode Ini">
            ArrayList<ArrayList<Object>> dataList = dbManager.ambilSemuaBaris(
                TblTransaksi.getTABLE(), TblTransaksi.getRows(),
                TblTransaksi.getUser()+"="+Session.getUserId() +" AND " +
                        TblTransaksi.getTanggal()+" >= '"+mulai+"' AND " +
                        TblTransaksi.getTanggal()+" <= '"+sampai+"'",
                        TblTransaksi.getTanggal()+", "+TblTransaksi.getJam(), null);

            // Both bounds are inclusive, so a transaction dated exactly on mulai counts here and
            // not in the opening sums, which use < mulai. A jenis outside the four adds to neither
            // total but is still listed.
            for (int i=0; i<dataList.size(); ++i) {
                ArrayList<Object> row = dataList.get(i);
                if (row.get(TblTransaksi.getIndexJenis()).toString().equals("PEMASUKAN"))
                    totalMasuk += Long.parseLong(row.get(TblTransaksi.getIndexJumlah()).toString());
                else if (row.get(TblTransaksi.getIndexJenis()).toString().equals("PENGELUARAN"))
                    totalKeluar += Long.parseLong(row.get(TblTransaksi.getIndexJumlah()).toString());
                else if (row.get(TblTransaksi.getIndexJenis()).toString().equals("PIUTANG"))
                    totalMasuk += Long.parseLong(row.get(TblTransaksi.getIndexJumlah()).toString());
                else if (row.get(TblTransaksi.getIndexJenis()).toString().equals("HUTANG"))
                    totalKeluar += Long.parseLong(row.get(TblTransaksi.getIndexJumlah()).toString());

                // Every column is copied as a string, the form the list view, the filter and the
                // export all read. The id is kept for their category lookups.
                HashMap<String, String> map = new HashMap<>();
                map.put("id", row.get(TblTransaksi.getIndexId()).toString());
                map.put("tanggal", row.get(TblTransaksi.getIndexTanggal()).toString());
                map.put("jam", row.get(TblTransaksi.getIndexJam()).toString());
                map.put("nama", row.get(TblTransaksi.getIndexNama()).toString());
                map.put("jenis", row.get(TblTransaksi.getIndexJenis()).toString());
                map.put("jumlah", row.get(TblTransaksi.getIndexJumlah()).toString());
                //menambahkan data ke ArrayList
                listData.add(map);
            }
            //</editor-fold>

            dbManager.close();
            return null;
        }

        /**
         * Runs on the UI thread and swaps in the new list only if a query ran. Each figure is
         * shown through Uang().convertToRibuan.
         */
        @Override
        protected void onPostExecute(final String result){
            if (listData != null) LaporanActivity.this.listData = listData;
            textSaldo.setText(new Uang().convertToRibuan(totalMasukKemarin - totalKeluarKemarin));
            textTotalPemasukan.setText(new Uang().convertToRibuan(totalMasuk));
            textTotalPengeluaran.setText(new Uang().convertToRibuan(totalKeluar));
            // Closing balance = opening + income − spending. Continuing the example, range totals
            // of 300000 in and 100000 out give 350000 + 300000 − 100000 = 550000.
            textSaldoAkhir.setText(new Uang().convertToRibuan(
                    (totalMasukKemarin - totalKeluarKemarin) + totalMasuk - totalKeluar));
            // Always ends in setViewTransaksi, which redraws the list, writes the file when export
            // is set and releases the load flag.
            setViewTransaksi(export);
        }
    }

    /**
     * Redraws the list as plain views in a RelativeLayout, four per transaction, with ids counted
     * up from 1: for the k-th row (from 0) the date is 4k+1, the name 4k+2, the amount 4k+3 and
     * the divider 4k+4. It then exports if asked and finally sets load back to true.
     */
    private void setViewTransaksi(boolean export) {
        //<editor-fold desc="set view transaksi periode ini">
        layoutTransaksi.removeAllViews();
        // An empty list leaves the layout cleared and the export, if requested, still runs with
        // only the header and balance rows.
        if (listData.size()>0) {
            int lastId = 0;
            for (int i=0; i<listData.size(); ++i) {
                TextView textTanggal = new TextView(this);
                textTanggal.setId(++lastId);
                RelativeLayout.LayoutParams paramsTanggal = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The first date line is pinned to the top; each later one sits below the previous
                // row's divider (lastId−1). For example, date id 5 goes below divider id 4.
                if (lastId==1)
                    paramsTanggal.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                else
                    paramsTanggal.addRule(RelativeLayout.BELOW, lastId-1);
                textTanggal.setLayoutParams(paramsTanggal);
                textTanggal.setTypeface(Typeface.DEFAULT_BOLD);
                textTanggal.setText(listData.get(i).get("tanggal") + " " + listData.get(i).get("jam"));

                TextView textNama = new TextView(this);
                textNama.setId(++lastId);
                RelativeLayout.LayoutParams paramsNama = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The name spans the full width directly below its own date line.
                paramsNama.addRule(RelativeLayout.BELOW, lastId-1);
                textNama.setLayoutParams(paramsNama);
                textNama.setGravity(Gravity.LEFT);
                textNama.setText(listData.get(i).get("nama"));

                TextView textJumlah = new TextView(this);
                textJumlah.setId(++lastId);
                RelativeLayout.LayoutParams paramsJumlah = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The amount sits at the right on the date line. The first one (id 3) is pinned to
                // the top like date id 1; later ones go below lastId−3, the previous row's
                // divider, so amount 7 lines up with date 5 under divider 4.
                if (lastId==3)
                    paramsJumlah.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                else
                    paramsJumlah.addRule(RelativeLayout.BELOW, lastId-3);
                paramsJumlah.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                textJumlah.setLayoutParams(paramsJumlah);
                textJumlah.setGravity(Gravity.RIGHT);
                textJumlah.setText(new Uang().convertToRibuan(
                        Long.parseLong(""+listData.get(i).get("jumlah"))));

                View view = new View(LaporanActivity.this);
                view.setId(++lastId);
                RelativeLayout.LayoutParams viewParam = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, convertDpToPixel(1));
                // A 1dp divider goes below the name (lastId−2), for example divider 8 below name
                // 6, and the next row is placed below it.
                viewParam.addRule(RelativeLayout.BELOW, lastId - 2);
                view.setLayoutParams(viewParam);
                view.setBackgroundColor(Color.LTGRAY);

                // PEMASUKAN and PIUTANG rows are blue; PENGELUARAN is red, and HUTANG or any other
                // jenis falls through to the last branch, also red.
                if (listData.get(i).get("jenis").equals("PEMASUKAN")) {
                    textNama.setTextColor(Color.BLUE);
                    textJumlah.setTextColor(Color.BLUE);
                }
                else if (listData.get(i).get("jenis").equals("PENGELUARAN")) {
                    textNama.setTextColor(Color.RED);
                    textJumlah.setTextColor(Color.RED);
                }
                else if (listData.get(i).get("jenis").equals("PIUTANG")) {
                    textNama.setTextColor(Color.BLUE);
                    textJumlah.setTextColor(Color.BLUE);
                }
                else {
                    textNama.setTextColor(Color.RED);
                    textJumlah.setTextColor(Color.RED);
                }

                layoutTransaksi.addView(textTanggal);
                layoutTransaksi.addView(textNama);
                layoutTransaksi.addView(textJumlah);
                layoutTransaksi.addView(view);
            }
        }
        //</editor-fold>

        if (export) {
            //create folder if not exists
            String path = Environment.getExternalStorageDirectory().toString()
                    +File.separator+"CatatanKeuangan"+File.separator;

            // Creates the CatatanKeuangan folder, with any missing parents, under the external
            // storage root on the first export; later exports reuse it.
            File fileFolder = new File(path);
            if(!fileFolder.exists()){
                fileFolder.mkdirs();
            }

            //nama file
            String fileName = "CatatanKeuangan_"+
                    textTanggalMulai.getText().toString()+
                    "_"+
                    textTanggalSampai.getText().toString()+
                    ".xls";

            //memeriksa ruang memori yang kurang dari 5MB
            File freeMemory = Environment.getExternalStorageDirectory();
            // Free space in whole megabytes, by integer division by 1048576 (1024×1024), so
            // 5,000,000 free bytes give 4 and stop the export. This early return skips the
            // method's last line, which is why load is reset here too.
            long freeMemInMB = freeMemory.getFreeSpace() / 1048576L;
            if (freeMemInMB < 5) {
                Toast.makeText(this, R.string.memori_tidak_mencukupi, Toast.LENGTH_SHORT).show();
                load = true;
                return;
            }

            // The name is CatatanKeuangan_<start>_<end>.xls built from the date texts, so
            // exporting the same range again targets the same file name.
            File file = new File(fileFolder, fileName);

            WorkbookSettings wbSettings = new WorkbookSettings();

            // The jxl workbook settings are given the language en and country EN.
            wbSettings.setLocale(new Locale("en", "EN"));

            WritableWorkbook workbook;
            try {
                // createWorkbook and write can throw IOException, handled by the outer catch with
                // a toast; cell errors are caught inside.
                workbook = Workbook.createWorkbook(file, wbSettings);
                //Excel sheet name. 0 represents first sheet
                WritableSheet sheet = workbook.createSheet("Laporan", 0);
                try {
                    //Baris 1
                    String judulLaporan = getResources().getString(R.string.laporan_keuangan) + " " +
                            textTanggalMulai.getText().toString() + " " +
                            textTanggalSampai.getText().toString();
                    // Sheet layout (column, row, both zero-based): row 0 holds the title with both
                    // dates, row 1 stays empty, row 2 has seven headers, row 3 the opening balance
                    // in column 6, transactions start at row 4, and the closing balance is on the
                    // row after the last one.
                    sheet.addCell(new Label(0, 0, judulLaporan));
                    //Baris 3
                    sheet.addCell(new Label(0, 2, getResources().getString(R.string.tanggal)));
                    sheet.addCell(new Label(1, 2, getResources().getString(R.string.jam)));
                    sheet.addCell(new Label(2, 2, getResources().getString(R.string.transaksi)));
                    sheet.addCell(new Label(3, 2, getResources().getString(R.string.kategori)));
                    // Column 4 (kredit header) receives incoming amounts and column 5 (debet
                    // header) outgoing ones, with "0" in the other; column 6 is the running
                    // balance.
                    sheet.addCell(new Label(4, 2, getResources().getString(R.string.kredit)));
                    sheet.addCell(new Label(5, 2, getResources().getString(R.string.debet)));
                    sheet.addCell(new Label(6, 2, "Total"));
                    //Baris 4
                    long subTotal = totalMasukKemarin - totalKeluarKemarin;
                    // subTotal starts at the opening balance, 350000 in the example, and each row
                    // then adds or subtracts. Every cell is a jxl Label, so numbers land in the
                    // sheet as text.
                    sheet.addCell(new Label(0, 3, getResources().getString(R.string.saldo_bulan_lalu)));
                    sheet.addCell(new Label(6, 3, subTotal+""));

                    // A separate manager for the per-row category name lookups, closed after the
                    // loop.
                    DatabaseManager dbManager = new DatabaseManager(LaporanActivity.this);
                    // lastRow holds the last filled row, starting at 3. It is increased at the top
                    // of each pass, so the first transaction lands on row 4, and once more after
                    // the loop for the closing row. A jenis outside the four still advances it,
                    // leaving a blank row.
                    int lastRow = 3;    //Baris 5 (baris ke 4 sudah diisi)
                    if (listData.size()>0) {
                        for (int i=0; i<listData.size(); ++i) {
                            ++lastRow;
                            if (listData.get(i).get("jenis").equals("PEMASUKAN")) {
                                //mencari record di tabel transaksi kategori
                                String kategori = "";

                                // Finds the category link row by transaction id, then the name in
                                // the income category table by the linked id. If either lookup
                                // finds nothing, column 3 stays empty.
                                ArrayList<Object> dataTransaksiKategori = dbManager.ambilBaris(
                                        TblTransaksiKategori.getTABLE(), TblTransaksiKategori.getRows(),
                                        TblTransaksiKategori.getTransaksi()+"='"+listData.get(i).get("id")+"'");
                                if (!dataTransaksiKategori.isEmpty()) {
                                    ArrayList<Object> dataKategoriPemasukan = dbManager.ambilBaris(
                                            TblKategoriPemasukan.getTABLE(),
                                            TblKategoriPemasukan.getRows(),
                                            TblKategoriPemasukan.getId()+"='"+
                                                    dataTransaksiKategori.get(TblTransaksiKategori.getIndexKategori()).toString()+"'");
                                    if (!dataKategoriPemasukan.isEmpty()) {
                                        kategori = dataKategoriPemasukan.get(
                                                TblKategoriPemasukan.getIndexNama()).toString();
                                    }
                                }
                                // Example: from 350000, an income of 300000 makes column 6 show
                                // 650000.
                                subTotal += Long.parseLong(listData.get(i).get("jumlah"));
                                sheet.addCell(new Label(0, lastRow, listData.get(i).get("tanggal")));
                                sheet.addCell(new Label(1, lastRow, listData.get(i).get("jam")));
                                sheet.addCell(new Label(2, lastRow, listData.get(i).get("nama")));
                                sheet.addCell(new Label(3, lastRow, kategori));
                                sheet.addCell(new Label(4, lastRow, listData.get(i).get("jumlah")));
                                sheet.addCell(new Label(5, lastRow, "0"));
                                sheet.addCell(new Label(6, lastRow, subTotal+""));
                            }
                            else if (listData.get(i).get("jenis").equals("PENGELUARAN")) {
                                //mencari record di tabel transaksi kategori
                                String kategori = "";

                                ArrayList<Object> dataTransaksiKategori = dbManager.ambilBaris(
                                        TblTransaksiKategori.getTABLE(), TblTransaksiKategori.getRows(),
                                        TblTransaksiKategori.getTransaksi()+"='"+listData.get(i).get("id")+"'");
                                if (!dataTransaksiKategori.isEmpty()) {
                                    ArrayList<Object> dataKategoriPengeluaran = dbManager.ambilBaris(
                                            TblKategoriPengeluaran.getTABLE(),
                                            TblKategoriPengeluaran.getRows(),
                                            TblKategoriPengeluaran.getId()+"='"+
                                                    dataTransaksiKategori.get(TblTransaksiKategori.getIndexKategori()).toString()+"'");
                                    if (!dataKategoriPengeluaran.isEmpty()) {
                                        kategori = dataKategoriPengeluaran.get(
                                                TblKategoriPengeluaran.getIndexNama()).toString();
                                    }
                                }
                                // Continuing: a spending of 100000 lowers the running balance to
                                // 550000, the same as the closing figure on screen.
                                subTotal -= Long.parseLong(listData.get(i).get("jumlah"));
                                sheet.addCell(new Label(0, lastRow, listData.get(i).get("tanggal")));
                                sheet.addCell(new Label(1, lastRow, listData.get(i).get("jam")));
                                sheet.addCell(new Label(2, lastRow, listData.get(i).get("nama")));
                                sheet.addCell(new Label(3, lastRow, kategori));
                                sheet.addCell(new Label(4, lastRow, "0"));
                                sheet.addCell(new Label(5, lastRow, listData.get(i).get("jumlah")));
                                sheet.addCell(new Label(6, lastRow, subTotal+""));
                            }
                            else if (listData.get(i).get("jenis").equals("PIUTANG")) {
                                //mencari record di tabel transaksi kategori
                                String kategori = "";

                                ArrayList<Object> dataTransaksiKategori = dbManager.ambilBaris(
                                        TblTransaksiKategori.getTABLE(), TblTransaksiKategori.getRows(),
                                        TblTransaksiKategori.getTransaksi()+"='"+listData.get(i).get("id")+"'");
                                if (!dataTransaksiKategori.isEmpty()) {
                                    ArrayList<Object> dataKategoriPemasukan = dbManager.ambilBaris(
                                            TblKategoriPemasukan.getTABLE(),
                                            TblKategoriPemasukan.getRows(),
                                            TblKategoriPemasukan.getId()+"='"+
                                                    dataTransaksiKategori.get(TblTransaksiKategori.getIndexKategori()).toString()+"'");
                                    if (!dataKategoriPemasukan.isEmpty()) {
                                        kategori = dataKategoriPemasukan.get(
                                                TblKategoriPemasukan.getIndexNama()).toString();
                                    }
                                }
                                // PIUTANG is handled like PEMASUKAN: its name comes from the
                                // income category table, the amount goes to column 4 and is added.
                                subTotal += Long.parseLong(listData.get(i).get("jumlah"));
                                sheet.addCell(new Label(0, lastRow, listData.get(i).get("tanggal")));
                                sheet.addCell(new Label(1, lastRow, listData.get(i).get("jam")));
                                sheet.addCell(new Label(2, lastRow, listData.get(i).get("nama")));
                                sheet.addCell(new Label(3, lastRow, kategori));
                                sheet.addCell(new Label(4, lastRow, listData.get(i).get("jumlah")));
                                sheet.addCell(new Label(5, lastRow, "0"));
                                sheet.addCell(new Label(6, lastRow, subTotal+""));
                            }
                            else if (listData.get(i).get("jenis").equals("HUTANG")) {
                                //mencari record di tabel transaksi kategori
                                String kategori = "";

                                ArrayList<Object> dataTransaksiKategori = dbManager.ambilBaris(
                                        TblTransaksiKategori.getTABLE(), TblTransaksiKategori.getRows(),
                                        TblTransaksiKategori.getTransaksi()+"='"+listData.get(i).get("id")+"'");
                                if (!dataTransaksiKategori.isEmpty()) {
                                    ArrayList<Object> dataKategoriPengeluaran = dbManager.ambilBaris(
                                            TblKategoriPengeluaran.getTABLE(),
                                            TblKategoriPengeluaran.getRows(),
                                            TblKategoriPengeluaran.getId()+"='"+
                                                    dataTransaksiKategori.get(TblTransaksiKategori.getIndexKategori()).toString()+"'");
                                    if (!dataKategoriPengeluaran.isEmpty()) {
                                        kategori = dataKategoriPengeluaran.get(
                                                TblKategoriPengeluaran.getIndexNama()).toString();
                                    }
                                }
                                // HUTANG is handled like PENGELUARAN: its name comes from the
                                // spending category table, the amount goes to column 5 and is
                                // subtracted.
                                subTotal -= Long.parseLong(listData.get(i).get("jumlah"));
                                sheet.addCell(new Label(0, lastRow, listData.get(i).get("tanggal")));
                                sheet.addCell(new Label(1, lastRow, listData.get(i).get("jam")));
                                sheet.addCell(new Label(2, lastRow, listData.get(i).get("nama")));
                                sheet.addCell(new Label(3, lastRow, kategori));
                                sheet.addCell(new Label(4, lastRow, "0"));
                                sheet.addCell(new Label(5, lastRow, listData.get(i).get("jumlah")));
                                sheet.addCell(new Label(6, lastRow, subTotal+""));
                            }
                        }
                    }
                    dbManager.close();

                    ++lastRow;
                    // After the loop, subTotal equals the opening balance plus every listed
                    // incoming amount minus every outgoing one, which for the four jenis matches
                    // textSaldoAkhir for the same data.
                    sheet.addCell(new Label(0, lastRow, getResources().getString(R.string.saldo_akhir)));
                    sheet.addCell(new Label(6, lastRow, subTotal+""));
                }
                catch (RowsExceededException e) {
                    // Cell errors are only printed; the code still goes on to write() and close(),
                    // so the file keeps the cells added before the error.
                    e.printStackTrace();
                }
                catch (WriteException e) {
                    e.printStackTrace();
                }
                // write() has to run before close(). A failing write goes to the outer IOException
                // catch; a WriteException from close is caught below and no success dialog is
                // shown.
                workbook.write();
                try {
                    workbook.close();

                    // Copied into final locals so the anonymous button listeners can read them.
                    final String finalPath = path;
                    final String finalFileName = fileName;
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                    alertDialog.setTitle("Sukses");
                    alertDialog.setMessage("Export to excel berhasil.\nLokasi: "+finalPath+finalFileName);
                    // The open button sends ACTION_VIEW with the file's Uri and the Excel MIME
                    // type. If no app resolves the intent, a toast appears instead of calling
                    // startActivity, which would throw ActivityNotFoundException.
                    alertDialog.setPositiveButton(R.string.buka, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            File file = new File(finalPath+finalFileName);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            } else {
                                Toast.makeText(LaporanActivity.this, "Silahkan install app excel", Toast.LENGTH_SHORT).show();
                            }
                            dialogInterface.dismiss();
                        }
                    });
                    alertDialog.setNegativeButton(R.string.kirim, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            File file = new File(finalPath+finalFileName);
                            //menggunakan share intent
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("*/*");
                            Uri uri = FileProvider.getUriForFile(LaporanActivity.this,
                                    "com.landenia.bwi.catatankeuangan.provider",
                                    file);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                Intent createChooser = Intent.createChooser(intent, "Kirim");
                                startActivity(createChooser);
                            } else {
                                Toast.makeText(LaporanActivity.this, "Tidak bisa membagikan file",
                                        Toast.LENGTH_SHORT).show();
                            }
                            dialogInterface.dismiss();
                        }
                    });
                    alertDialog.setNeutralButton(R.string.tutup, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    // The dialog can't be cancelled, so it closes only through one of its three
                    // buttons.
                    alertDialog.setCancelable(false);
                    alertDialog.create().show();
                }
                catch (WriteException e) {
                    e.printStackTrace();
                }
            }
            catch (IOException e) {
                // Failing to create or write the workbook shows a toast, and no success dialog
                // appears.
                Toast.makeText(this, R.string.data_gagal_disimpan, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        // Releases the load flag for the next task, on every path except the low-memory return,
        // which resets it itself.
        load = true;
    }

    /**
     * Converts dp to pixels with the display density; the int cast truncates, so 1dp gives 1px at
     * density 1.5 (1.5 → 1) and 2px at density 2.0. Used for the 1dp dividers.
     */
    public int convertDpToPixel(float dp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Filters the list from the last LoadAllData without querying transactions again. It shows
     * only rows of the selected kind and category and puts the sum of their amounts into
     * textTotalKategori.
     */
    private void setViewTransaksiByKategori() {
        String selectedItem = spinnerKategori.getSelectedItem().toString();
        // The "all" entry needs no filtering here; the listener reloads for position 0 instead.
        if (selectedItem.equals("SEMUA") || selectedItem.equals("ALL")) {
            return;
        }

        String jenisKategori = "";
        String namaKategori = "";
        // The HUTANG and PIUTANG entries select by jenis alone, and namaKategori stays "".
        if (selectedItem.equals("HUTANG") || selectedItem.equals("PIUTANG")) {
            jenisKategori = selectedItem;
        }
        else {
            // For category entries, the label before " ~ " is uppercased to give the jenis, and
            // the text after it is the category name.
            String[] split = selectedItem.split(" ~ ");
            jenisKategori = split[0].toUpperCase();
            namaKategori = split[1];
        }

        // The uppercased labels INCOME and SPENDING are mapped to the stored jenis values; any
        // other label is used as it is after uppercasing.
        if (jenisKategori.equals("INCOME")) jenisKategori = "PEMASUKAN";
        else if (jenisKategori.equals("SPENDING")) jenisKategori = "PENGELUARAN";

        //<editor-fold desc="set view transaksi periode ini">
        layoutTransaksi.removeAllViews();
        // One jenis is shown at a time, so the amounts are simply added with no sign.
        long totalJumlah = 0;

        DatabaseManager dbManager = new DatabaseManager(LaporanActivity.this);

        if (listData.size()>0) {
            int lastId = 0;
            for (int i=0; i<listData.size(); ++i) {
                // Rows of another jenis are skipped. For a matching row, two ids are compared: the
                // category linked to the transaction, and the category found by name for the
                // selected entry; −1 marks "none found" on either side.
                if (listData.get(i).get("jenis").equals(jenisKategori)) {
                    ArrayList<Object> idKategoriFromTransKategori = dbManager.ambilBaris(
                            TblTransaksiKategori.getTABLE(), TblTransaksiKategori.getRows(),
                            TblTransaksiKategori.getTransaksi()+"='"+listData.get(i).get("id")+"'");

                    int idKategori = -1;
                    if (!idKategoriFromTransKategori.isEmpty()) {
                        idKategori = Integer.parseInt(
                                idKategoriFromTransKategori.get(
                                        TblTransaksiKategori.getIndexKategori()).toString());
                    }

                    // PEMASUKAN looks up the name in the income categories; every other jenis,
                    // HUTANG and PIUTANG included, uses the spending categories. Single quotes are
                    // doubled for the SQL literal, so it's becomes 'it''s'.
                    ArrayList<Object> kategori;
                    if (jenisKategori.equals("PEMASUKAN")) {
                        kategori = dbManager.ambilBaris(
                                TblKategoriPemasukan.getTABLE(), TblKategoriPemasukan.getRows(),
                                TblKategoriPemasukan.getNama() + "='" + namaKategori.replace("'", "''") + "'");
                    }
                    else {
                        kategori = dbManager.ambilBaris(
                                TblKategoriPengeluaran.getTABLE(), TblKategoriPengeluaran.getRows(),
                                TblKategoriPengeluaran.getNama() + "='" + namaKategori.replace("'", "''") + "'");
                    }

                    int idKategoriFromKategori = -1;
                    if (!kategori.isEmpty()) {
                        idKategoriFromKategori = Integer.parseInt(
                                kategori.get(TblKategoriPengeluaran.getIndexId()).toString());
                    }

                    // Example: a transaction linked to category 4, with the name lookup also
                    // giving 4, is shown; one linked to 7 is skipped. For HUTANG or PIUTANG with
                    // no link and no category named "", both ids are −1 and the row is shown.
                    if (idKategori != idKategoriFromKategori) {
                        continue;
                    }

                    // The same id scheme as setViewTransaksi (4k+1 to 4k+4), counted only over
                    // shown rows, so the first shown row gets ids 1 to 4 even if earlier rows were
                    // skipped.
                    TextView textTanggal = new TextView(this);
                    textTanggal.setId(++lastId);
                    RelativeLayout.LayoutParams paramsTanggal = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (lastId==1)
                        paramsTanggal.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    else
                        paramsTanggal.addRule(RelativeLayout.BELOW, lastId-1);
                    textTanggal.setLayoutParams(paramsTanggal);
                    textTanggal.setTypeface(Typeface.DEFAULT_BOLD);
                    textTanggal.setText(listData.get(i).get("tanggal") + " " + listData.get(i).get("jam"));

                    TextView textNama = new TextView(this);
                    textNama.setId(++lastId);
                    // The name is width 0, stretched between the parent's left edge and LEFT_OF id
                    // lastId+1, the amount view created next. It takes the remaining width and
                    // wraps before the amount; RelativeLayout resolves that forward id at layout
                    // time.
                    RelativeLayout.LayoutParams paramsNama = new RelativeLayout.LayoutParams(
                            0,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    paramsNama.addRule(RelativeLayout.BELOW, lastId-1);
                    paramsNama.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    paramsNama.addRule(RelativeLayout.LEFT_OF, lastId+1);
                    textNama.setLayoutParams(paramsNama);
                    textNama.setGravity(Gravity.LEFT);
                    textNama.setText(listData.get(i).get("nama"));

                    TextView textJumlah = new TextView(this);
                    textJumlah.setId(++lastId);
                    // The amount is 150 raw pixels wide (not dp), aligned right and placed below
                    // the date (lastId−2), so it shares the name's line; for example, amount 3
                    // goes below date 1.
                    RelativeLayout.LayoutParams paramsJumlah = new RelativeLayout.LayoutParams(
                            150,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    paramsJumlah.addRule(RelativeLayout.BELOW, lastId - 2);
                    paramsJumlah.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    textJumlah.setLayoutParams(paramsJumlah);
                    textJumlah.setGravity(Gravity.RIGHT);
                    textJumlah.setText(new Uang().convertToRibuan(
                            Long.parseLong("" + listData.get(i).get("jumlah"))));

                    View view = new View(LaporanActivity.this);
                    view.setId(++lastId);
                    RelativeLayout.LayoutParams viewParam = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, convertDpToPixel(1));
                    // The divider goes below the name (lastId−2), and the next date line is placed
                    // below the divider.
                    viewParam.addRule(RelativeLayout.BELOW, lastId - 2);
                    view.setLayoutParams(viewParam);
                    view.setBackgroundColor(Color.LTGRAY);

                    // The colour follows the selected jenis: blue only for PEMASUKAN, red for
                    // PENGELUARAN, HUTANG and PIUTANG.
                    if (jenisKategori.equals("PEMASUKAN")) {
                        textNama.setTextColor(Color.BLUE);
                        textJumlah.setTextColor(Color.BLUE);
                    } else {
                        textNama.setTextColor(Color.RED);
                        textJumlah.setTextColor(Color.RED);
                    }

                    // Counted only for rows that passed both the jenis and the category check.
                    totalJumlah += Long.parseLong(listData.get(i).get("jumlah"));
                    layoutTransaksi.addView(textTanggal);
                    layoutTransaksi.addView(textNama);
                    layoutTransaksi.addView(textJumlah);
                    layoutTransaksi.addView(view);
                }
            }
        }
        //</editor-fold>

        textTotalKategori.setText("Total " + new Uang().convertToRibuan(totalJumlah));

        // Closed once after all lookups, so a single manager serves every row.
        dbManager.close();
    }
}
