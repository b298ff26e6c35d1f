/*
 * Builds a month-by-month balance report for the year chosen in a spinner, from the current user's
 * TblTransaksi rows. LoadAllData first sums every transaction dated before that year to get an
 * opening balance. It then walks the months one by one, adding each month's totals to a running
 * balance. Each month becomes a map whose keys SimpleAdapter binds to list_laporan_bulanan. A
 * reload runs when the activity is created and again each time a year is selected.
 */
package com.landenia.bwi.catatankeuangan;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.landenia.bwi.catatankeuangan.database.DatabaseManager;
import com.landenia.bwi.catatankeuangan.database.TblTransaksi;
import com.landenia.bwi.catatankeuangan.fungsi.Uang;
import com.landenia.bwi.catatankeuangan.fungsi.Waktu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LaporanBulananActivity extends AppCompatActivity {

    Spinner spinnerTahun;
    ListView listKeuangan;

    ArrayList<HashMap<String, String>> listData;

    /**
     * Keeps its own result list and assigns it to the activity field only in onPostExecute, on the
     * UI thread.
     */
    class LoadAllData extends AsyncTask<String, String, String>{
        String tahun;
        ArrayList<HashMap<String, String>> listData;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The spinner is read here on the UI thread because doInBackground runs on a worker
            // thread.
            tahun = spinnerTahun.getSelectedItem().toString();
        }

        @Override
        protected String doInBackground(String... param) {
            listData = new ArrayList<HashMap<String, String>>();

            DatabaseManager manager = new DatabaseManager(LaporanBulananActivity.this);
            // tanggal is compared as text, so "before <year>-01-01" is correct only when dates are
            // stored in year-month-day order.
            ArrayList<ArrayList<Object>> listTransaksi = manager.ambilSemuaBaris(
                    TblTransaksi.getTABLE(), TblTransaksi.getRows(),
                    TblTransaksi.getUser()+"="+ Session.getUserId()+" and "+ TblTransaksi.getTanggal() + "<'" + tahun + "-01-01'", null, null
            );
            long saldo = 0;
            // PEMASUKAN and PIUTANG add to the balance, PENGELUARAN subtracts, and every other
            // jenis also subtracts.
            for (int i = 0; i < listTransaksi.size(); i++){
                ArrayList<Object> row = listTransaksi.get(i);
                if (row.get(TblTransaksi.getIndexJenis()).toString().equals("PEMASUKAN")){
                    saldo += Long.parseLong(row.get(TblTransaksi.getIndexJumlah()).toString());
                } else if (row.get(TblTransaksi.getIndexJenis()).toString().equals("PENGELUARAN")){
                    saldo -= Long.parseLong(row.get(TblTransaksi.getIndexJumlah()).toString());
                } else if (row.get(TblTransaksi.getIndexJenis()).toString().equals("PIUTANG")){
                    saldo += Long.parseLong(row.get(TblTransaksi.getIndexJumlah()).toString());
                } else {
                    saldo -= Long.parseLong(row.get(TblTransaksi.getIndexJumlah()).toString());
                }
            }

            // For the current year, only months up to the current month are listed; any other year
            // lists all 12.
            int bulanSelected = tahun.equals(new Waktu().getTahunOnly()) ? Integer.parseInt(new Waktu().getBulanOnly()) : 12;
            for (int i = 1; i <= bulanSelected; i++){
                String bln = i+"";
                // Pads the month to two digits, so month 3 becomes "03" and the pattern matches
                // "<year>-03-…" dates.
                if (i < 10){
                    bln = "0"+i;
                }

                long saldoBulanIni = 0;
                // Captures the running balance before this month's rows are applied, so it is the
                // balance carried over from the previous month.
                if (i <= bulanSelected){
                    saldoBulanIni = saldo;
                }

                listTransaksi = manager.ambilSemuaBaris(
                        TblTransaksi.getTABLE(), TblTransaksi.getRows(),
                        TblTransaksi.getUser()+"="+ Session.getUserId()+" and "+ TblTransaksi.getTanggal() + " like '" + tahun + "-" + bln + "-%'", null, null
                );
                long totalPemasukan = 0, totalPengeluaran = 0;
                // Uses the same jenis rules as the opening balance. For example, carried 1000000,
                // income 200000, spending 50000 gives a closing balance of 1150000, which becomes
                // next month's carried balance.
                for (int j = 0; j < listTransaksi.size(); j++){
                    ArrayList<Object> row = listTransaksi.get(j);
                    if (row.get(TblTransaksi.getIndexJenis()).toString().equals("PEMASUKAN")){
                        totalPemasukan += Long.parseLong(row.get(TblTransaksi.getIndexJumlah()).toString());
                        saldo += Long.parseLong(row.get(TblTransaksi.getIndexJumlah()).toString());
                    } else if (row.get(TblTransaksi.getIndexJenis()).toString().equals("PENGELUARAN")){
                        totalPengeluaran += Long.parseLong(row.get(TblTransaksi.getIndexJumlah()).toString());
                        saldo -= Long.parseLong(row.get(TblTransaksi.getIndexJumlah()).toString());
                    } else if (row.get(TblTransaksi.getIndexJenis()).toString().equals("PIUTANG")){
                        totalPemasukan += Long.parseLong(row.get(TblTransaksi.getIndexJumlah()).toString());
                        saldo += Long.parseLong(row.get(TblTransaksi.getIndexJumlah()).toString());
                    } else {
                        totalPengeluaran += Long.parseLong(row.get(TblTransaksi.getIndexJumlah()).toString());
                        saldo -= Long.parseLong(row.get(TblTransaksi.getIndexJumlah()).toString());
                    }
                }

                // The month title is taken from Waktu in the language set in Session.
                String judul = new Waktu().getNamaBulan(i, Session.getBahasa());

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("textJudul", judul);
                map.put("textSaldoSebelumnya", new Uang().convertToRibuan(Long.parseLong(""+saldoBulanIni)));
                map.put("textTotalPemasukan", new Uang().convertToRibuan(Long.parseLong(""+totalPemasukan)));
                map.put("textTotalPengeluaran", new Uang().convertToRibuan(Long.parseLong(""+totalPengeluaran)));
                map.put("textSaldoAkhir", new Uang().convertToRibuan(Long.parseLong(""+saldo)));

                listData.add(map);
            }
            manager.close();

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The SimpleAdapter keys match the map keys filled above, one to one with the row view
            // ids.
            LaporanBulananActivity.this.listData = listData;
            SimpleAdapter adapter = new SimpleAdapter(
                    LaporanBulananActivity.this,
                    listData,
                    R.layout.list_laporan_bulanan,
                    new String[]{"textJudul", "textSaldoSebelumnya", "textTotalPemasukan", "textTotalPengeluaran", "textSaldoAkhir"},
                    new int[]{R.id.textJudul, R.id.textSaldoSebelumnya, R.id.textTotalPemasukan, R.id.textTotalPengeluaran, R.id.textSaldoAkhir}
            );

            listKeuangan.setAdapter(adapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout uses it.
        setTheme(new Theme(LaporanBulananActivity.this).getStyle(false));
        setContentView(R.layout.activity_laporan_bulanan);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        spinnerTahun = (Spinner) findViewById(R.id.spinnerTahun);
        List<String> listTahun = new ArrayList<String>();
        listTahun.add("2015");
        listTahun.add("2016");
        listTahun.add("2017");
        listTahun.add("2018");
        listTahun.add("2019");
        listTahun.add("2020");
        listTahun.add("2021");
        listTahun.add("2022");
        listTahun.add("2023");
        listTahun.add("2024");
        listTahun.add("2025");
        // Appends every year after the fixed list up to the current year, so the spinner grows as
        // time passes.
        for (int tahun = 2026; tahun <= new Waktu().getTahunOnlyInt(); tahun++) listTahun.add("" + tahun);
        ArrayAdapter<String> adapterTahun = new ArrayAdapter<String>(LaporanBulananActivity.this, android.R.layout.simple_spinner_item, listTahun);
        adapterTahun.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTahun.setAdapter(adapterTahun);
        // Preselects the current year so the first report is for this year.
        int selectedTahun = adapterTahun.getPosition(new Waktu().getTahunOnly());
        spinnerTahun.setSelection(selectedTahun);
        spinnerTahun.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each selection starts a new LoadAllData, which reads the spinner again in
                // onPreExecute.
                new LoadAllData().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        listKeuangan = (ListView) findViewById(R.id.listKeuangan);
        listKeuangan.setHeaderDividersEnabled(true);
        listKeuangan.setFooterDividersEnabled(true);
        View spacer = new View(this);
        listKeuangan.addHeaderView(spacer);
        listKeuangan.addFooterView(new View(this));

        new LoadAllData().execute();

        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Pro users still get an ad request, but the ad view is hidden.
        if (Session.isPro){
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
