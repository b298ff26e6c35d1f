/*
 * Keeps a per-month list of planned entries in TblRencanaBelanja and lets the user add one, turn
 * an open one into an expense transaction, or delete one. onCreate wires every view. The floating
 * button adds an entry for the month and year chosen in the two spinners. A tap on an entry that
 * is not yet realized opens a form that writes a "PENGELUARAN" row to TblTransaksi and its
 * category link, then marks the entry realized. A long press offers deletion. Every change and
 * every spinner selection calls refreshView, which builds the period key through getTanggal and
 * hands it to a LoadAllData task that queries in the background and rebinds the list on the UI
 * thread.
 */
package com.landenia.bwi.catatankeuangan;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.landenia.bwi.catatankeuangan.database.DatabaseManager;
import com.landenia.bwi.catatankeuangan.database.TblKategoriPengeluaran;
import com.landenia.bwi.catatankeuangan.database.TblRencanaBelanja;
import com.landenia.bwi.catatankeuangan.database.TblTransaksi;
import com.landenia.bwi.catatankeuangan.database.TblTransaksiKategori;
import com.landenia.bwi.catatankeuangan.entity.IconKategori;
import com.landenia.bwi.catatankeuangan.fungsi.Uang;
import com.landenia.bwi.catatankeuangan.fungsi.Waktu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Activity holding the period spinners, the list, and the category arrays that the realization
 * dialog rebuilds each time it opens.
 */
public class RencanaBelanjaActivity extends AppCompatActivity {
    Spinner spinnerBulan, spinnerTahun;
    ListView listView;
    ArrayList<HashMap<String, String>> listData;
    /**
     * Parallel with imageArray: index i holds the name of the i-th TblKategoriPengeluaran row, and
     * imageArray[i] holds its icon resource, both filled when a realization dialog is built.
     */
    String textArray[];
    Integer imageArray[];
    boolean load=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so the layout inflates with the chosen style;
        // views inflated earlier would keep the old one.
        Theme theme = new Theme(this);
        setTheme(theme.getStyle(false));
        setContentView(R.layout.activity_rencana_belanja);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // With permitAll, StrictMode does not flag the database work that the click handlers below
        // run directly on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Creation form; the long-press handler reuses the same layout in a read-only
                    // delete mode.
                    Dialog loginDialog = new Dialog(RencanaBelanjaActivity.this);
                    loginDialog.setContentView(R.layout.dialog_rencana);
                    loginDialog.setTitle(R.string.title_activity_rencana);

                    Button btnBatal = loginDialog.findViewById(R.id.btnBatal);
                    Button btnSubmit = loginDialog.findViewById(R.id.btnSimpan);
                    final EditText textRencana = loginDialog.findViewById(R.id.rencana);

                    btnBatal.setBackgroundResource(new Theme(RencanaBelanjaActivity.this).getColorPrimary());
                    btnSubmit.setBackgroundResource(new Theme(RencanaBelanjaActivity.this).getColorPrimary());

                    btnBatal.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loginDialog.dismiss();
                            }
                        }
                    );

                    btnSubmit.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String rencana = textRencana.getText().toString();
                                // Empty text only shows a toast and leaves the dialog open, so
                                // nothing is written.
                                if (rencana.equals("")) {
                                    Toast.makeText(RencanaBelanjaActivity.this, R.string.masukkan_rencana_belanja, Toast.LENGTH_SHORT).show();
                                } else {
                                    DatabaseManager databaseManager = new DatabaseManager(RencanaBelanjaActivity.this);
                                    // The row is stored under the period from getTanggal, such as
                                    // a key ending in "-03" for the third month, with status "0".
                                    // LoadAllData shows that status as empty text, so a tap on the
                                    // row later opens the realization form.
                                    boolean result = databaseManager.insertRow(
                                            TblRencanaBelanja.getTABLE(),
                                            new String[]{TblRencanaBelanja.getBulan(), TblRencanaBelanja.getRencana(), TblRencanaBelanja.getStatus()},
                                            new String[]{getTanggal(), rencana, "0"}
                                    );

                                    if (result) {
                                        Toast.makeText(RencanaBelanjaActivity.this, R.string.data_berhasil_disimpan, Toast.LENGTH_SHORT).show();
                                        // The reload uses the same spinner period the row was
                                        // stored under, so the new entry appears at once.
                                        refreshView();
                                        loginDialog.dismiss();
                                    } else {
                                        Toast.makeText(RencanaBelanjaActivity.this, R.string.data_gagal_disimpan, Toast.LENGTH_SHORT).show();
                                    }

                                    // Closed on both branches; on failure the dialog stays open so
                                    // the user can try again.
                                    databaseManager.close();
                                }
                            }
                        }
                    );

                    loginDialog.show();
                }
            }
        );

        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Values are read back from the row's text views as LoadAllData's
                    // SimpleAdapter bound them. idRencana is the stored id as text, and status is
                    // "" unless the row's status column held "1".
                    final String idRencana = ((TextView) view.findViewById(R.id.textId)).getText().toString();
                    final String namaRencana = ((TextView) view.findViewById(R.id.textRencana)).getText().toString();
                    String status = ((TextView) view.findViewById(R.id.textStatus)).getText().toString();

                    // Only entries not yet realized open the form; a tap on a realized entry does
                    // nothing, and a long press can still delete it.
                    if (status.equals("")){
                        final Dialog loginDialog = new Dialog(RencanaBelanjaActivity.this);
                        loginDialog.setContentView(R.layout.dialog_transaksipengeluaran);
                        loginDialog.setTitle(R.string.realisasi);

                        Button btnBatal = loginDialog.findViewById(R.id.btnBatal);
                        Button btnSubmit = loginDialog.findViewById(R.id.btnSimpan);

                        btnBatal.setBackgroundResource(new Theme(RencanaBelanjaActivity.this).getColorPrimary());
                        btnSubmit.setBackgroundResource(new Theme(RencanaBelanjaActivity.this).getColorPrimary());

                        ImageView btnKalender = loginDialog.findViewById(R.id.btnKalender);
                        final TextView textTanggal = loginDialog.findViewById(R.id.textTanggal);

                        ImageView btnJam = loginDialog.findViewById(R.id.btnJam);
                        final TextView textJam = loginDialog.findViewById(R.id.textJam);

                        final TextView textNama = loginDialog.findViewById(R.id.nama);
                        final EditText textJumlah = loginDialog.findViewById(R.id.jumlah);
                        final Spinner spinnerKategori = loginDialog.findViewById(R.id.kategori);

                        btnKalender.setBackgroundResource(new Theme(RencanaBelanjaActivity.this).getColorPrimary());
                        btnJam.setBackgroundResource(new Theme(RencanaBelanjaActivity.this).getColorPrimary());

                        // Both fields default to the current date and time from Waktu; the pickers
                        // overwrite them, and submit stores whatever text they hold.
                        textTanggal.setText(new Waktu().getTanggal());
                        textJam.setText(new Waktu().getJamMenit());

                        btnKalender.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The picker always opens at today's date, not at the date
                                    // currently shown in textTanggal.
                                    Calendar c = Calendar.getInstance();

                                    new DatePickerDialog(RencanaBelanjaActivity.this, new Theme(RencanaBelanjaActivity.this).getPickerStyle(),
                                        new DatePickerDialog.OnDateSetListener() {
                                            @Override
                                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                                // Builds year-month-day with zero padding.
                                                // DatePicker months are zero-based, so monthOfYear 2
                                                // with day 5 gives text ending "-03-05", and
                                                // monthOfYear 10 with day 21 gives "-11-21".
                                                String thn = year + "-";
                                                if (monthOfYear + 1 < 10) {
                                                    thn = thn + "0" + (monthOfYear + 1) + "-";
                                                } else {
                                                    thn = thn + (monthOfYear + 1) + "-";
                                                }
                                                if (dayOfMonth < 10) {
                                                    thn = thn + "0" + dayOfMonth;
                                                } else {
                                                    thn = thn + dayOfMonth;
                                                }
                                                textTanggal.setText(thn);
                                            }
                                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                                }
                            }
                        );

                        btnJam.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Calendar c = Calendar.getInstance();

                                    new TimePickerDialog(RencanaBelanjaActivity.this, new Theme(RencanaBelanjaActivity.this).getPickerStyle(),
                                        new TimePickerDialog.OnTimeSetListener() {
                                            @Override
                                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                                // Builds a 24-hour HH:mm string to match the
                                                // picker's 24-hour mode; hour 9 and minute 7 give
                                                // "09:07", and hour 14 and minute 30 give "14:30".
                                                String thn = "";
                                                if (hourOfDay < 10){
                                                    thn = thn + "0" + hourOfDay + ":";
                                                } else {
                                                    thn = thn + hourOfDay + ":";
                                                }
                                                if (minute < 10) {
                                                    thn = thn + "0" + minute;
                                                } else {
                                                    thn = thn + minute;
                                                }
                                                textJam.setText(thn);
                                            }
                                        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
                                }
                            }
                        );

                        textJumlah.addTextChangedListener(
                            new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {}

                                @Override
                                public void afterTextChanged(Editable editable) {
                                    // Reformats the amount as the user types. convertToAngka
                                    // strips the text to plain digits, the result is parsed as a
                                    // long and written back in grouped form by convertToRibuan,
                                    // and the cursor is moved to the end.
                                    try {
                                        if (! textJumlah.getText().toString().equals("")) {
                                            // The watcher is detached first because setText would
                                            // call afterTextChanged again and recurse without end.
                                            textJumlah.removeTextChangedListener(this);
                                            textJumlah.setText(new Uang().convertToRibuan(Long.parseLong(new Uang().convertToAngka(textJumlah.getText().toString()))));
                                            textJumlah.setSelection(textJumlah.getText().toString().length());
                                            textJumlah.addTextChangedListener(this);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // Any failure here comes after the removal at 234, so the
                                        // watcher is re-attached to keep formatting later edits;
                                        // the text is left as typed.
                                        textJumlah.addTextChangedListener(this);
                                    }
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int i, int i1, int i2) {}
                            }
                        );

                        btnBatal.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loginDialog.dismiss();
                                }
                            }
                        );

                        // The transaction name starts as the entry's text, and submit reads it
                        // back from this view.
                        textNama.setText(namaRencana);

                        List<String> categories = new ArrayList<>();
                        // A short-lived connection reads every category. listKategori outlives it
                        // and is used again at submit time to map the chosen name back to an id.
                        final DatabaseManager databaseManager = new DatabaseManager(RencanaBelanjaActivity.this);
                        final ArrayList<ArrayList<Object>> listKategori = databaseManager.ambilSemuaBaris(
                                TblKategoriPengeluaran.getTABLE(),
                                TblKategoriPengeluaran.getRows(),
                                null, null, null
                        );

                        textArray = new String[listKategori.size()];
                        imageArray = new Integer[listKategori.size()];

                        for (int i = 0; i < listKategori.size(); i++){
                            ArrayList<Object> hasil = listKategori.get(i);

                            categories.add(hasil.get(TblKategoriPengeluaran.getIndexNama()).toString());

                            textArray[i] = hasil.get(TblKategoriPengeluaran.getIndexNama()).toString();
                            // The stored icon column is parsed as an int and used as an index into
                            // IconKategori's icon list, so it must hold a number.
                            imageArray[i] = new IconKategori().getIcons().get(Integer.parseInt(hasil.get(TblKategoriPengeluaran.getIndexIcon()).toString()));
                        }
                        databaseManager.close();

                        // Positions in the adapter line up with listKategori, so the selected item
                        // is the category name at the same index.
                        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(RencanaBelanjaActivity.this, R.layout.spinner_with_icon, textArray, imageArray);
                        spinnerKategori.setAdapter(spinnerAdapter);

                        btnSubmit.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String nama = textNama.getText().toString();
                                    // The grouped display text is turned back into plain digits,
                                    // and the checks and insert below see only those digits.
                                    String jumlah = new Uang().convertToAngka(textJumlah.getText().toString());
                                    String tanggal = textTanggal.getText().toString();
                                    String jam = textJam.getText().toString();
                                    String kategori = spinnerKategori.getSelectedItem().toString();

                                    // Takes the id of the category whose name matches the
                                    // selection. With duplicate names the last match wins, and "0"
                                    // stays if nothing matches.
                                    String idKategori = "0";
                                    for (int i = 0; i < listKategori.size(); i++) {
                                        ArrayList<Object> arrayList = listKategori.get(i);
                                        if (arrayList.get(TblKategoriPengeluaran.getIndexNama()).toString().equals(kategori)) {
                                            idKategori = arrayList.get(TblKategoriPengeluaran.getIndexId()).toString();
                                        }
                                    }

                                    // Checks run in order and stop at the first failure with a
                                    // toast, leaving the dialog open for correction.
                                    if (nama.equals("")) {
                                        Toast.makeText(RencanaBelanjaActivity.this, R.string.masukkan_transaksi, Toast.LENGTH_SHORT).show();
                                    } else if (jumlah.equals("") || jumlah.equals("0")) {
                                        Toast.makeText(RencanaBelanjaActivity.this, R.string.masukkan_jumlah, Toast.LENGTH_SHORT).show();
                                    } else if (kategori.equals("")){
                                        Toast.makeText(RencanaBelanjaActivity.this, R.string.pilih_kategori, Toast.LENGTH_SHORT).show();
                                    } else {
                                        try {
                                            // Rejects any amount that does not fit in an int. The
                                            // watcher parses as a long, so the field can show
                                            // larger values, but a value such as 2147483648 stops
                                            // here with a toast.
                                            Integer.parseInt(jumlah);
                                        } catch (Exception e) {
                                            Toast.makeText(RencanaBelanjaActivity.this, R.string.jumlah_tidak_valid, Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                        // One connection serves the whole realization sequence and
                                        // is closed on both branches below.
                                        DatabaseManager databaseManager = new DatabaseManager(RencanaBelanjaActivity.this);

                                        /** Menyimpan transaksi */
                                        boolean result = databaseManager.insertRow(
                                            TblTransaksi.getTABLE(),
                                            new String[]{TblTransaksi.getTanggal(), TblTransaksi.getJam(), TblTransaksi.getNama(), TblTransaksi.getJenis(), TblTransaksi.getJumlah(), TblTransaksi.getUser()},
                                            new String[]{tanggal, jam, nama, "PENGELUARAN", jumlah, Session.getUserId()}
                                        );

                                        // The later steps run only after the transaction insert
                                        // succeeds. On failure the entry keeps status "0" and no
                                        // category link is written.
                                        if (result) {
                                            /** Mengubah status rencana */
                                            databaseManager.updateRow(
                                                TblRencanaBelanja.getTABLE(),
                                                new String[]{TblRencanaBelanja.getStatus()},
                                                new String[]{"1"},
                                                TblRencanaBelanja.getId() + "='" + idRencana + "'"
                                            );

                                            /** Ambil data terakhir, untuk mengetahui id transaksi */
                                            ArrayList<Object> hasilLast = databaseManager.ambilBaris(
                                                    TblTransaksi.getTABLE(),
                                                    TblTransaksi.getRows(),
                                                    TblTransaksi.getTanggal() + "='" + tanggal + "' AND " + TblTransaksi.getJam() + "='" + jam + "'"
                                                    + " AND " + TblTransaksi.getId() + "=(SELECT MAX(" + TblTransaksi.getId() + ") FROM " + TblTransaksi.getTABLE() + ")"
                                            );

                                            /** Menyimpan data kategori */
                                            if (!hasilLast.isEmpty()) {
                                                // Links the chosen category id to the new
                                                // transaction's id. The lookup above finds a row
                                                // only when the highest id in TblTransaksi also
                                                // carries the date and time just entered; when it
                                                // finds none, the link is skipped and the success
                                                // toast still shows.
                                                databaseManager.insertRow(
                                                        TblTransaksiKategori.getTABLE(),
                                                        new String[]{TblTransaksiKategori.getKategori(), TblTransaksiKategori.getTransaksi()},
                                                        new String[]{idKategori, hasilLast.get(TblTransaksi.getIndexId()).toString()}
                                                );
                                            }

                                            Toast.makeText(RencanaBelanjaActivity.this, R.string.data_berhasil_disimpan, Toast.LENGTH_SHORT).show();
                                            // After the reload the entry shows as realized, so
                                            // further taps on it open nothing.
                                            refreshView();
                                            loginDialog.dismiss();
                                        } else {
                                            Toast.makeText(RencanaBelanjaActivity.this, R.string.data_gagal_disimpan, Toast.LENGTH_SHORT).show();
                                        }
                                        databaseManager.close();
                                    }
                                }
                            }
                        );

                        // The listeners are already attached, but the dialog is shown only when at
                        // least one category exists; otherwise the category spinner would be empty
                        // and a toast asks for a category first.
                        if (categories.isEmpty()){
                            Toast.makeText(RencanaBelanjaActivity.this, R.string.buat_kategori_dulu, Toast.LENGTH_SHORT).show();
                        } else {
                            loginDialog.show();
                        }
                    }
                }
            }
        );
        listView.setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        // A long press works on any row, realized or not, and takes the id and
                        // text the adapter bound.
                        String idRencana = ((TextView) view.findViewById(R.id.textId)).getText().toString();
                        String namaRencana = ((TextView) view.findViewById(R.id.textRencana)).getText().toString();

                        // Reuses the creation layout read-only: the id field is filled, the text
                        // is disabled, save is hidden, and delete is shown.
                        final Dialog loginDialog = new Dialog(RencanaBelanjaActivity.this);
                        loginDialog.setContentView(R.layout.dialog_rencana);
                        loginDialog.setTitle(R.string.title_activity_rencana);

                        Button btnBatal = loginDialog.findViewById(R.id.btnBatal);
                        Button btnSubmit = loginDialog.findViewById(R.id.btnSimpan);
                        Button btnHapus = loginDialog.findViewById(R.id.btnHapus);

                        btnBatal.setBackgroundResource(new Theme(RencanaBelanjaActivity.this).getColorPrimary());
                        btnSubmit.setBackgroundResource(new Theme(RencanaBelanjaActivity.this).getColorPrimary());
                        btnHapus.setBackgroundResource(new Theme(RencanaBelanjaActivity.this).getColorPrimary());

                        final EditText textId = loginDialog.findViewById(R.id.id);
                        final EditText textRencana = loginDialog.findViewById(R.id.rencana);

                        textId.setText(idRencana);
                        textRencana.setText(namaRencana);

                        textRencana.setEnabled(false);
                        btnSubmit.setVisibility(View.GONE);
                        btnHapus.setVisibility(View.VISIBLE);

                        btnBatal.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loginDialog.dismiss();
                                    }
                                }
                        );

                        btnHapus.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String id = textId.getText().toString();
                                        // An empty id means no value was bound to the row, so
                                        // nothing is deleted.
                                        if (id.equals("")) {
                                            Toast.makeText(RencanaBelanjaActivity.this, R.string.data_gagal_dihapus, Toast.LENGTH_SHORT).show();
                                        } else {
                                            DatabaseManager databaseManager = new DatabaseManager(RencanaBelanjaActivity.this);
                                            // Removes only the entry's row. Nothing in this
                                            // handler touches TblTransaksi or
                                            // TblTransaksiKategori, so rows already created from
                                            // the entry remain.
                                            boolean result = databaseManager.deleteRow(
                                                    TblRencanaBelanja.getTABLE(),
                                                    TblRencanaBelanja.getId() + "='" + id + "'"
                                            );

                                            if (result) {
                                                Toast.makeText(RencanaBelanjaActivity.this, R.string.data_berhasil_dihapus, Toast.LENGTH_SHORT).show();
                                                refreshView();
                                                loginDialog.dismiss();
                                            } else {
                                                Toast.makeText(RencanaBelanjaActivity.this, R.string.data_gagal_dihapus, Toast.LENGTH_SHORT).show();
                                            }

                                            databaseManager.close();
                                        }
                                    }
                                }
                        );

                        loginDialog.show();

                        // Returning true consumes the long press, so the ListView does not also
                        // deliver an item click.
                        return true;
                    }
                }
        );

        /** Spinner Bulan */
        List<String> labelsBulan = new ArrayList<String>();
        // Month labels come from Waktu in the session's language, in month order. getTanggal maps
        // the selected label back to a number by name through getBulanInt, not by its position.
        labelsBulan.add(new Waktu().getNamaBulan(1, Session.getBahasa()));
        labelsBulan.add(new Waktu().getNamaBulan(2, Session.getBahasa()));
        labelsBulan.add(new Waktu().getNamaBulan(3, Session.getBahasa()));
        labelsBulan.add(new Waktu().getNamaBulan(4, Session.getBahasa()));
        labelsBulan.add(new Waktu().getNamaBulan(5, Session.getBahasa()));
        labelsBulan.add(new Waktu().getNamaBulan(6, Session.getBahasa()));
        labelsBulan.add(new Waktu().getNamaBulan(7, Session.getBahasa()));
        labelsBulan.add(new Waktu().getNamaBulan(8, Session.getBahasa()));
        labelsBulan.add(new Waktu().getNamaBulan(9, Session.getBahasa()));
        labelsBulan.add(new Waktu().getNamaBulan(10, Session.getBahasa()));
        labelsBulan.add(new Waktu().getNamaBulan(11, Session.getBahasa()));
        labelsBulan.add(new Waktu().getNamaBulan(12, Session.getBahasa()));

        ArrayAdapter<String> dataAdapterBulan = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labelsBulan);
        dataAdapterBulan.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerBulan = findViewById(R.id.spinnerBulan);
        spinnerBulan.setAdapter(dataAdapterBulan);
        // Every selection, including the preselection made below, reloads the list for the new
        // period.
        spinnerBulan.setOnItemSelectedListener(
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    refreshView();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            }
        );

        /** Spinner Tahun */
        List<String> labelsTahun = new ArrayList<String>();
        // Years begin with fixed labels, and the loop appends each later year up to the current
        // one. When the current year is 2025 or earlier, the loop adds nothing.
        labelsTahun.add("2016");
        labelsTahun.add("2017");
        labelsTahun.add("2018");
        labelsTahun.add("2019");
        labelsTahun.add("2020");
        labelsTahun.add("2021");
        labelsTahun.add("2022");
        labelsTahun.add("2023");
        labelsTahun.add("2024");
        labelsTahun.add("2025");
        for (int tahun = 2026; tahun <= new Waktu().getTahunOnlyInt(); tahun++) labelsTahun.add("" + tahun);

        ArrayAdapter<String> dataAdapterTahun = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labelsTahun);
        dataAdapterTahun.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerTahun = findViewById(R.id.spinnerTahun);
        spinnerTahun.setAdapter(dataAdapterTahun);
        spinnerTahun.setOnItemSelectedListener(
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    refreshView();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            }
        );

        // Preselects the current month and year by looking up their labels. These selections fire
        // the listeners, so with the explicit call below several loads can be queued; each
        // onPostExecute replaces the adapter, so the list shows whichever load completes last.
        spinnerBulan.setSelection(dataAdapterBulan.getPosition(new Waktu().getNamaBulan(Session.getBahasa())));
        spinnerTahun.setSelection(dataAdapterTahun.getPosition(new Waktu().getTahunOnly()));

        // This load fills the list without waiting for the spinner callbacks.
        refreshView();

        // The ad is always requested, and the pro flag only decides whether the view is shown.
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        if (Session.isPro) {
            mAdView.setVisibility(View.GONE);
        } else {
            mAdView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow enabled in onCreate arrives as android.R.id.home and closes this screen;
        // every other item goes to the superclass.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the year-month key that entries are stored and queried under. The month name becomes
     * a number through Waktu.getBulanInt and is zero-padded, so 3 gives "-03" and 11 gives "-11",
     * and stored and queried keys match as equal strings. Both spinners must have a selection when
     * this runs.
     */
    private String getTanggal(){
        String tahun = spinnerTahun.getSelectedItem().toString();
        String bulan = spinnerBulan.getSelectedItem().toString();

        int intBulan = new Waktu().getBulanInt(bulan);

        if (intBulan < 10) {
            return tahun + "-0" + intBulan;
        } else {
            return tahun + "-" + intBulan;
        }
    }

    /**
     * Each call starts a new background load; earlier loads are not cancelled.
     */
    private void refreshView() {
        String tanggal = getTanggal();
        new LoadAllData(tanggal).execute();
    }

    /**
     * Category spinner adapter that shows an icon beside each name, in both the closed view and
     * the dropdown.
     */
    private class SpinnerAdapter extends ArrayAdapter<String>{
        private Context ctx;
        private Integer[] imageArray;
        private String[] contentArray;

        public SpinnerAdapter(Context context, int textViewResourceId, String[] objects, Integer[] objectsImages) {
            // The name array goes to ArrayAdapter, so getSelectedItem returns the plain name that
            // submit compares against listKategori.
            super(context, R.layout.spinner_with_icon, R.id.spinnerTextView, objects);

            ctx = context;
            contentArray = objects;
            imageArray = objectsImages;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * Inflates a row for position and fills it from both arrays at that index, so they must be
         * as long as the adapter's item list. The text colour is fixed to black whatever the
         * theme.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.spinner_with_icon, parent, false);

            TextView label = (TextView)row.findViewById(R.id.spinnerTextView);
            label.setText(contentArray[position]);
            label.setTextColor(Color.BLACK);

            ImageView icon = (ImageView)row.findViewById(R.id.spinnerImages);
            icon.setImageResource(imageArray[position]);

            return row;
        }
    }

    /**
     * Loads one period's entries. doInBackground turns the query result into row maps off the UI
     * thread, and onPostExecute binds them to listView on the UI thread.
     */
    class LoadAllData extends AsyncTask<String, String, String> {
        String bulan;
        // each load has its own flag and list: a load queued while an earlier one's list waits to be shown still
        // reads its own month, and never replaces or fills the earlier one's list
        ArrayList<HashMap<String, String>> listData;
        boolean load = true;

        LoadAllData(String bulan){
            this.bulan = bulan;
        }

        @Override
        protected String doInBackground(String... args) {
            // The flag is cleared while querying and restored in onPostExecute; a new instance
            // always starts with it set.
            if (load) {
                load = false;
                listData = new ArrayList<HashMap<String, String>>();

                DatabaseManager databaseManager = new DatabaseManager(RencanaBelanjaActivity.this);
                // Selects the rows whose month column equals this task's year-month key exactly.
                ArrayList<ArrayList<Object>> listBarang = databaseManager.ambilSemuaBaris(
                    TblRencanaBelanja.getTABLE(),
                    TblRencanaBelanja.getRows(),
                    TblRencanaBelanja.getBulan() + "='" + bulan + "'",
                    TblRencanaBelanja.getId(),
                    null
                );
                
                for(int i = 0; i < listBarang.size(); i++){
                    ArrayList<Object> s = listBarang.get(i);

                    // Status "1" shows the localized realized label, and any other value shows
                    // empty text, which the item click treats as an open entry.
                    String statusText = "";

                    String status = s.get(TblRencanaBelanja.getIndexStatus()).toString();
                    if (status.equals("1")) {
                        statusText = getResources().getString(R.string.terealisasi);
                    }

                    // These keys must match the keys array in onPostExecute, or the column stays
                    // blank.
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("id", s.get(TblRencanaBelanja.getIndexId()).toString());
                    map.put("bulan", s.get(TblRencanaBelanja.getIndexBulan()).toString());
                    map.put("rencana", s.get(TblRencanaBelanja.getIndexRencana()).toString());
                    map.put("status", statusText);

                    listData.add(map);
                }

                databaseManager.close();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // listData is null only when doInBackground skipped its body, and then the current
            // adapter stays in place.
            if (listData != null) {
                // The activity field then holds the list currently on screen.
                RencanaBelanjaActivity.this.listData = listData;
                // keys[i] is shown in ids[i]. The click handlers read textId, textRencana and
                // textStatus back from each row, so those three mappings must stay.
                String[] keys = {"id", "bulan", "rencana", "status"};
                int[] ids = {R.id.textId, R.id.textBulan, R.id.textRencana, R.id.textStatus};

                SimpleAdapter adapter = new SimpleAdapter(
                        RencanaBelanjaActivity.this,
                        listData,
                        R.layout.list_rencana,
                        keys,
                        ids
                );

                listView.setAdapter(adapter);
            }

            // Restored after binding, so the guard is clear again once the result is shown.
            load = true;
        }
    }
}
