/*
 * Shows the current month's transactions for one category, passed in as the "tipe" and "kategori"
 * intent extras, with their total, and can export that list to an .xls file. onCreate reads the
 * extras, picks the header icon and starts LoadAllData(false). The task queries on a background
 * thread into its own list and total. Its onPostExecute copies them into the activity fields and
 * calls setViewTransaksi, which draws the rows and, when cetak is true, writes the workbook. The
 * export menu path goes through a runtime storage-permission check and always starts a fresh
 * LoadAllData(true), so an export re-queries instead of reusing the displayed list.
 */
package com.landenia.bwi.catatankeuangan;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.landenia.bwi.catatankeuangan.database.DatabaseManager;
import com.landenia.bwi.catatankeuangan.database.TblKategoriPemasukan;
import com.landenia.bwi.catatankeuangan.database.TblKategoriPengeluaran;
import com.landenia.bwi.catatankeuangan.database.TblTransaksi;
import com.landenia.bwi.catatankeuangan.database.TblTransaksiKategori;
import com.landenia.bwi.catatankeuangan.entity.IconKategori;
import com.landenia.bwi.catatankeuangan.fungsi.Uang;
import com.landenia.bwi.catatankeuangan.fungsi.Waktu;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class LaporanByKategoriActivity extends AppCompatActivity {
    /**
     * The activity itself, used for DatabaseManager, Toasts and dialog builders, including from
     * inside LoadAllData.
     */
    Context context = this;
    TextView textJudul, textBulan, textTotal;
    ImageView imageKategori;
    RelativeLayout layoutTransaksi;
    /**
     * Set only by LoadAllData.onPostExecute. The export's closing Total row reads this field.
     */
    long total = 0;
    /**
     * Both come from intent extras. tipe is compared with "PEMASUKAN" and any other value takes
     * the other branch; kategori is a category name or the special values "PIUTANG"/"HUTANG".
     */
    String tipe, kategori;
    /**
     * Null until the first load finishes, so setViewTransaksi must only run after onPostExecute
     * has assigned it.
     */
    ArrayList<HashMap<String, String>> listData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be applied before setContentView so the inflated layout picks it up.
        setTheme(new Theme(this).getStyle(false));
        setContentView(R.layout.activity_laporan_by_kategori);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Relaxes StrictMode for this thread so disk work on the main thread isn't flagged, such
        // as the category query below and the file writing in setViewTransaksi, which runs from
        // onPostExecute.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        textJudul = (TextView) findViewById(R.id.textJudul);
        textBulan = (TextView) findViewById(R.id.textBulan);
        textTotal = (TextView) findViewById(R.id.textTotal);
        imageKategori = (ImageView) findViewById(R.id.imageKategori);
        layoutTransaksi = (RelativeLayout) findViewById(R.id.layoutTransaksi);

        // Current month name (Waktu called with "ID") and year; the same pair is used in the
        // export file name and sheet title.
        textBulan.setText(new Waktu().getNamaBulan("ID") + " " + new Waktu().getTahunOnly());

        Intent intent = getIntent();
        // Both extras are required: if either is missing, the equals calls below throw
        // NullPointerException.
        tipe = intent.getStringExtra("tipe");
        kategori = intent.getStringExtra("kategori");

        DatabaseManager db = new DatabaseManager(context);
        // The default icon index is size-2 of the icon list. The PIUTANG/HUTANG cases switch it to
        // size-3, and a matching category row replaces it with its stored index.
        int idIcon = new IconKategori().getIcons().size() - 2;
        if (tipe.equals("PEMASUKAN")) {
            if (kategori.equals("PIUTANG")) {
                idIcon = new IconKategori().getIcons().size() - 3;
            } else {
                // Looks the category up by name. Each single quote is doubled so a name containing
                // ' stays a valid SQL string literal.
                ArrayList<Object> kk = db.ambilBaris(TblKategoriPemasukan.getTABLE(), TblKategoriPemasukan.getRows(), TblKategoriPemasukan.getNama() + "='" + kategori.replace("'", "''") + "'");
                // If no row matches, the default icon index chosen above is kept.
                if (!kk.isEmpty()) {
                    idIcon = Integer.parseInt(kk.get(TblKategoriPemasukan.getIndexIcon()).toString());
                }
            }
        } else {
            if (kategori.equals("HUTANG")) {
                idIcon = new IconKategori().getIcons().size() - 3;
            } else {
                ArrayList<Object> kk = db.ambilBaris(TblKategoriPengeluaran.getTABLE(), TblKategoriPengeluaran.getRows(), TblKategoriPengeluaran.getNama() + "='" + kategori.replace("'", "''") + "'");
                if (!kk.isEmpty()) {
                    idIcon = Integer.parseInt(kk.get(TblKategoriPengeluaran.getIndexIcon()).toString());
                }
            }
        }
        // Closed here; LoadAllData opens its own DatabaseManager on the background thread.
        db.close();

        textJudul.setText(kategori);
        imageKategori.setImageDrawable(getResources().getDrawable(new IconKategori().getIcons().get(idIcon)));

        // The first load only displays rows; cetak=false skips the export.
        new LoadAllData(false).execute();

        AdView mAdView = (AdView) findViewById(R.id.adView);
        // The ad is requested in every case; only its visibility depends on Session.isPro.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        if (Session.isPro) {
            mAdView.setVisibility(View.GONE);
        } else {
            mAdView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_export, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action-bar up arrow enabled in onCreate just closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_excel) {
            // From API 23 on, storage access is a runtime permission. checkSelfPermission
            // returning 0 is PackageManager.PERMISSION_GRANTED. Below 23 it is granted at install,
            // so the export starts directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == 0) {
                    new LoadAllData(true).execute();
                } else {
                    // Does not export now; the grant result comes back through
                    // onRequestPermissionsResult with this request code.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
            } else {
                new LoadAllData(true).execute();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Request code shared by requestPermissions and the switch in onRequestPermissionsResult; the
     * two must match.
     */
    static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted, so the export that was asked for runs now.
                    new LoadAllData(true).execute();
                } else {
                    // On denial, shows a dialog that can't be cancelled. OK opens this app's
                    // details page in system settings, where the permission can be enabled by
                    // hand.
                    AlertDialog.Builder builder = new AlertDialog.Builder(LaporanByKategoriActivity.this);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setTitle("Warning");
                    builder.setMessage("Izinkan aplikasi mengakses media penyimpanan.\nBuka permission manager dan centang.");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:com.landenia.bwi.catatankeuangan")));
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(false);
                    builder.create().show();
                }
                return;
            }
        }
    }

    /**
     * Rebuilds the list from listData on the UI thread and, when cetak is true, also writes the
     * Excel file. An empty list shows a toast and also skips the export.
     */
    private void setViewTransaksi(boolean cetak) {
        // Clears the old rows so a reload, such as the one an export triggers, doesn't append
        // duplicates.
        layoutTransaksi.removeAllViews();
        if (listData.size() > 0) {
            // Each transaction uses four consecutive view ids: for row i (0-based), the date is
            // 4i+1, the name 4i+2, the amount 4i+3 and the border 4i+4. RelativeLayout rules refer
            // to these ids.
            int idView = 0;
            for (int i = 0; i < listData.size(); i++) {
                idView++;
                TextView valueTanggal = new TextView(this);
                valueTanggal.setId(idView);
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The first date goes to the top. Each later date sits below the previous row's
                // border (idView-1); for example, id 5 goes below id 4.
                if (idView == 1) {
                    rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    rp.addRule(RelativeLayout.BELOW, idView - 1);
                }
                valueTanggal.setLayoutParams(rp);
                valueTanggal.setTypeface(Typeface.DEFAULT_BOLD);
                valueTanggal.setText(listData.get(i).get("tanggal") + " " + listData.get(i).get("jam"));

                idView++;
                TextView valueNama = new TextView(this);
                valueNama.setId(idView);
                RelativeLayout.LayoutParams rpValueNama = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The name goes directly below the date of the same row.
                rpValueNama.addRule(RelativeLayout.BELOW, idView - 1);
                valueNama.setLayoutParams(rpValueNama);
                valueNama.setGravity(Gravity.LEFT);
                valueNama.setText(listData.get(i).get("nama"));

                idView++;
                TextView valueJumlah = new TextView(this);
                valueJumlah.setId(idView);
                RelativeLayout.LayoutParams rpValueJumlah = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The first amount (id 3) is pinned to the top. Later ones sit below the previous
                // border (idView-3); for example, id 7 goes below id 4. Right-aligned, the amount
                // shares a line with the date.
                if (idView == 3) {
                    rpValueJumlah.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    rpValueJumlah.addRule(RelativeLayout.BELOW, idView - 3);
                }
                rpValueJumlah.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                valueJumlah.setLayoutParams(rpValueJumlah);
                valueJumlah.setGravity(Gravity.RIGHT);
                // The stored amount string is parsed to a long and formatted by
                // Uang.convertToRibuan for display.
                valueJumlah.setText(new Uang().convertToRibuan(Long.parseLong("" + listData.get(i).get("jumlah"))));

                idView++;
                View borderBawah = new View(this);
                borderBawah.setId(idView);
                RelativeLayout.LayoutParams rpBd = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        convertDpToPixel(1));
                // The border sits under the name (idView-2); for example, id 4 goes below id 2,
                // and the next row stacks under it.
                rpBd.addRule(RelativeLayout.BELOW, idView - 2);
                borderBawah.setLayoutParams(rpBd);
                borderBawah.setBackgroundColor(Color.LTGRAY);

                // PEMASUKAN and PIUTANG rows are blue. PENGELUARAN and every other jenis are red.
                if (listData.get(i).get("jenis").equals("PEMASUKAN")) {
                    valueNama.setTextColor(Color.BLUE);
                    valueJumlah.setTextColor(Color.BLUE);
                } else if (listData.get(i).get("jenis").equals("PENGELUARAN")) {
                    valueNama.setTextColor(Color.RED);
                    valueJumlah.setTextColor(Color.RED);
                } else if (listData.get(i).get("jenis").equals("PIUTANG")) {
                    valueNama.setTextColor(Color.BLUE);
                    valueJumlah.setTextColor(Color.BLUE);
                } else {
                    valueNama.setTextColor(Color.RED);
                    valueJumlah.setTextColor(Color.RED);
                }

                layoutTransaksi.addView(valueTanggal);
                layoutTransaksi.addView(valueNama);
                layoutTransaksi.addView(valueJumlah);
                layoutTransaksi.addView(borderBawah);
            }
            if (cetak) {
                // Exports go to a CatatanKeuangan folder at the root of external storage; mkdirs
                // creates any missing parent folders.
                final String directory = Environment.getExternalStorageDirectory().toString() + File.separator + "CatatanKeuangan" + File.separator;
                File file = new File(directory);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // Spaces are removed only from kategori. For example, tipe PENGELUARAN with
                // kategori "Makan Siang" gives PENGELUARAN_MakanSiang_<month>_<year>.xls, so every
                // export in the same month uses the same name.
                final String namaFile = tipe + "_" + kategori.replace(" ", "") + "_" + new Waktu().getNamaBulan("ID") + "_" + new Waktu().getTahunOnly() + ".xls";

                // Free space is measured in whole MiB by integer division; anything under 5 MiB,
                // such as 4.9 MiB truncated to 4, refuses the export.
                if (Environment.getExternalStorageDirectory().getFreeSpace() / (1024 * 1024) < 5) {
                    Toast.makeText(context, R.string.memori_tidak_mencukupi, Toast.LENGTH_SHORT).show();
                } else {
                    final File excelFile = new File(file, namaFile);
                    WorkbookSettings wbSettings = new WorkbookSettings();
                    wbSettings.setLocale(new Locale("en", "EN"));
                    try {
                        WritableWorkbook workbook = Workbook.createWorkbook(excelFile, wbSettings);
                        // One sheet, named after tipe, at index 0.
                        WritableSheet sheet = workbook.createSheet(tipe, 0);

                        try {
                            // Row 0 holds the title, row 1 stays empty and row 2 holds the column
                            // headers.
                            sheet.addCell(new Label(0, 0, getResources().getString(R.string.title_activity_laporan) + " " + tipe + " " + kategori + " " + new Waktu().getNamaBulan("ID") + " " + new Waktu().getTahunOnly()));

                            sheet.addCell(new Label(0, 2, getResources().getString(R.string.tanggal)));
                            sheet.addCell(new Label(1, 2, getResources().getString(R.string.jam)));
                            sheet.addCell(new Label(2, 2, getResources().getString(R.string.transaksi)));
                            sheet.addCell(new Label(3, 2, getResources().getString(R.string.kategori)));
                            sheet.addCell(new Label(4, 2, getResources().getString(R.string.jumlah)));
                            sheet.addCell(new Label(5, 2, "Total"));

                            // This local total shadows the field and keeps a running sum for
                            // column F. For example, amounts 1000 and 2500 show 1000 and then
                            // 3500.
                            long total = 0;
                            // Starts at the header row and is incremented before each write, so
                            // data begins at row 3.
                            int bar = 2;
                            for (int i = 0; i < listData.size(); i++) {
                                total += Long.parseLong(listData.get(i).get("jumlah"));
                                bar++;
                                sheet.addCell(new Label(0, bar, listData.get(i).get("tanggal")));
                                sheet.addCell(new Label(1, bar, listData.get(i).get("jam")));
                                sheet.addCell(new Label(2, bar, listData.get(i).get("nama")));
                                // Column D repeats the selected kategori rather than a per-row
                                // value.
                                sheet.addCell(new Label(3, bar, kategori));
                                // Amounts and running totals are written as text Labels, not
                                // numeric cells.
                                sheet.addCell(new Label(4, bar, listData.get(i).get("jumlah")));
                                sheet.addCell(new Label(5, bar, "" + total));
                            }

                            bar++;
                            sheet.addCell(new Label(0, bar, getResources().getString(R.string.total)));
                            // The closing Total row takes the activity field set in onPostExecute,
                            // which sums the same list as the running total.
                            sheet.addCell(new Label(5, bar, "" + (LaporanByKategoriActivity.this.total)));

                        } catch (RowsExceededException e) {
                            // Cell errors are only logged; the workbook is still written and the
                            // success dialog can still appear.
                            e.printStackTrace();
                        } catch (WriteException e) {
                            e.printStackTrace();
                        }
                        // An IOException here reaches the outer catch, which shows the save-failed
                        // toast.
                        workbook.write();
                        try {
                            // If close throws WriteException, only a stack trace is printed and no
                            // dialog is shown.
                            workbook.close();

                            // A dialog that can't be cancelled, with three choices: open, share or
                            // close.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                            builder.setTitle("Sukses");
                            builder.setMessage("Export to excel berhasil.\nLokasi: " + directory + namaFile);
                            builder.setPositiveButton(R.string.buka, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    File file = new File(directory + namaFile);
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(
                                            Uri.fromFile(file), "application/vnd.ms-excel");

                                    if (intent.resolveActivity(getPackageManager()) != null) {
                                        startActivity(intent);
                                    } else {
                                        Toast.makeText(LaporanByKategoriActivity.this, "Silahkan install app excel", Toast.LENGTH_SHORT).show();
                                    }

                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton(R.string.kirim, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    File file = new File(directory + namaFile);
                                    Intent i = new Intent(Intent.ACTION_SEND);
                                    i.setType("*/*");
                                    // Sharing uses a FileProvider content Uri. The authority
                                    // string must match the provider registered for the app, or
                                    // getUriForFile throws.
                                    Uri uri = FileProvider.getUriForFile(
                                            LaporanByKategoriActivity.this,
                                            "com.landenia.bwi.catatankeuangan.provider",
                                            file);
                                    i.putExtra(Intent.EXTRA_STREAM, uri);
                                    if (i.resolveActivity(getPackageManager()) != null) {
                                        // The chooser is started only when at least one app can
                                        // handle ACTION_SEND.
                                        i = Intent.createChooser(i, "Kirim");
                                        startActivity(i);
                                    } else {
                                        Toast.makeText(LaporanByKategoriActivity.this, "Tidak bisa membagikan file", Toast.LENGTH_SHORT).show();
                                    }

                                    dialog.dismiss();
                                }
                            });
                            builder.setNeutralButton(R.string.tutup, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(false);
                            builder.create().show();
                        } catch (WriteException e) {
                            e.printStackTrace();
                        }
                    } catch (IOException e) {
                        // Reached when createWorkbook or write fails with IOException; the user
                        // sees the save-failed toast.
                        Toast.makeText(context, R.string.data_gagal_disimpan, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Toast.makeText(context, "Tidak ada data", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps its own total and listData so the background thread never writes the activity's
     * fields. They are handed over in onPostExecute on the UI thread.
     */
    class LoadAllData extends AsyncTask<String, String, String> {
        /**
         * Year, a dash, then month from Waktu, computed when the task is created; it is used as
         * the LIKE prefix "bln-%" on the date column.
         */
        String bln = new Waktu().getTahunOnly() + "-" + new Waktu().getBulanOnly();
        boolean cetak;
        long total;
        ArrayList<HashMap<String, String>> listData;

        public LoadAllData(boolean cetak) {
            this.cetak = cetak;
        }

        @Override
        protected String doInBackground(String... params) {
            // Reset at the start of each run, so results never pile up across loads.
            total = 0;
            listData = new ArrayList<>();
            DatabaseManager db = new DatabaseManager(context);
            // Fetches the current user's transactions for this month, ordered by date and then
            // time, so the list and the running totals follow that order.
            ArrayList<ArrayList<Object>> transaksi = db.ambilSemuaBaris(TblTransaksi.getTABLE(), TblTransaksi.getRows(), TblTransaksi.getUser() + "=" + Session.getUserId() + " AND " + TblTransaksi.getTanggal() + " LIKE '" + bln + "-%'", TblTransaksi.getTanggal() + ", " + TblTransaksi.getJam(), null);
            for (int i = 0; i < transaksi.size(); i++) {
                ArrayList<Object> row = transaksi.get(i);
                HashMap<String, String> map = new HashMap<>();
                map.put("id", row.get(TblTransaksi.getIndexId()).toString());
                map.put("tanggal", row.get(TblTransaksi.getIndexTanggal()).toString());
                map.put("jam", row.get(TblTransaksi.getIndexJam()).toString());
                map.put("nama", row.get(TblTransaksi.getIndexNama()).toString());
                map.put("jenis", row.get(TblTransaksi.getIndexJenis()).toString());
                map.put("jumlah", row.get(TblTransaksi.getIndexJumlah()).toString());

                // Stays empty if a lookup finds nothing, and an empty name then fails the filter
                // below, so the row is dropped.
                String nama_kategori = "";
                // For PIUTANG/HUTANG the jenis column stands in for the category name. Otherwise
                // the name is resolved through TblTransaksiKategori and then the income or expense
                // category table by id, which costs up to two extra queries per row.
                if (tipe.equals("PEMASUKAN")) {
                    if (kategori.equals("PIUTANG")) {
                        nama_kategori = row.get(TblTransaksi.getIndexJenis()).toString();
                    } else {
                        ArrayList<Object> tkm = db.ambilBaris(TblTransaksiKategori.getTABLE(), TblTransaksiKategori.getRows(), TblTransaksiKategori.getTransaksi() + "='" + row.get(TblTransaksi.getIndexId()).toString() + "'");
                        if (!tkm.isEmpty()) {
                            ArrayList<Object> km = db.ambilBaris(TblKategoriPemasukan.getTABLE(), TblKategoriPemasukan.getRows(), TblKategoriPemasukan.getId() + "='" + tkm.get(TblTransaksiKategori.getIndexKategori()).toString() + "'");
                            if (!km.isEmpty()) {
                                nama_kategori = km.get(TblKategoriPemasukan.getIndexNama()).toString();
                            }
                        }
                    }
                } else {
                    if (kategori.equals("HUTANG")) {
                        nama_kategori = row.get(TblTransaksi.getIndexJenis()).toString();
                    } else {
                        ArrayList<Object> tkm = db.ambilBaris(TblTransaksiKategori.getTABLE(), TblTransaksiKategori.getRows(), TblTransaksiKategori.getTransaksi() + "='" + row.get(TblTransaksi.getIndexId()).toString() + "'");
                        if (!tkm.isEmpty()) {
                            ArrayList<Object> km = db.ambilBaris(TblKategoriPengeluaran.getTABLE(), TblKategoriPengeluaran.getRows(), TblKategoriPengeluaran.getId() + "='" + tkm.get(TblTransaksiKategori.getIndexKategori()).toString() + "'");
                            if (!km.isEmpty()) {
                                nama_kategori = km.get(TblKategoriPengeluaran.getIndexNama()).toString();
                            }
                        }
                    }
                }

                // PIUTANG/HUTANG rows match on jenis alone. Other categories need jenis equal to
                // tipe and the resolved name equal to kategori.
                if (kategori.equals("HUTANG") || kategori.equals("PIUTANG")) {
                    if (nama_kategori.equals(kategori)) {
                        total += Long.parseLong(row.get(TblTransaksi.getIndexJumlah()).toString());
                        listData.add(map);
                    }
                } else {
                    if (row.get(TblTransaksi.getIndexJenis()).toString().equals(tipe) &&
                            nama_kategori.equals(kategori)) {
                        total += Long.parseLong(row.get(TblTransaksi.getIndexJumlah()).toString());
                        listData.add(map);
                    }
                }
            }
            // Closed after the loop because the per-row lookups above reuse this connection.
            db.close();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread: it publishes the results, updates the header total and then
            // renders, exporting too if cetak is true.
            LaporanByKategoriActivity.this.total = total;
            LaporanByKategoriActivity.this.listData = listData;
            textTotal.setText(new Uang().convertToRibuan(total));
            setViewTransaksi(cetak);
        }
    }

    /**
     * Converts dp to pixels using the display density, truncated to an int; for example, 1 dp at
     * density 2.625 gives 2 px.
     */
    public int convertDpToPixel(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
