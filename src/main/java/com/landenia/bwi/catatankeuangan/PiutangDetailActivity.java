/*
 * Shows one TblHutangPiutang record passed in through the launching Intent and lists the payments
 * recorded against it. The user can add, edit or delete those payments, and can edit or delete the
 * record itself. Payments are rows in the transaction table with type "PIUTANG" whose name starts
 * with "PTG-<id># ", and that prefix is how LoadAllData finds them again. LoadAllData recomputes
 * the paid total and the remaining amount off the UI thread, then publishes listData, ttlbayar,
 * sisahutang and status into the activity. The payment and edit dialogs read those fields for
 * their limits, and the delete action reads listData. Each successful payment change or record
 * edit reruns LoadAllData, so the list, the remaining amount and the add button's visibility
 * follow the database.
 */
package com.landenia.bwi.catatankeuangan;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.landenia.bwi.catatankeuangan.database.DatabaseManager;
import com.landenia.bwi.catatankeuangan.database.TblHutangPiutang;
import com.landenia.bwi.catatankeuangan.database.TblTransaksi;
import com.landenia.bwi.catatankeuangan.entity.Transaksi;
import com.landenia.bwi.catatankeuangan.fungsi.Uang;
import com.landenia.bwi.catatankeuangan.fungsi.Waktu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds the Intent extras that describe the record, plus the list and totals published by the most
 * recent completed LoadAllData run.
 */
public class PiutangDetailActivity extends AppCompatActivity {
    FloatingActionButton fab;
    ListView listView;
    TextView textNama,textKeterangan,textJumlah,textSisa;
    /**
     * Copied from the Intent extras in onCreate. A successful record edit later overwrites nama,
     * keterangan and jumlah, and jumlah is the total that LoadAllData subtracts payments from.
     */
    String id, tanggal, jam, nama, keterangan, jenis, jumlah, user;
    /**
     * Holds "LUNAS" or "BELUM LUNAS" once a load has finished, and is null before that.
     */
    String status;
    /**
     * Hold the sum of the loaded payments and what remains of jumlah after them, clamped at zero.
     * Both stay zero until the first LoadAllData finishes, and the dialogs use them as their upper
     * and lower limits.
     */
    long ttlbayar = 0, sisahutang = 0;
    /**
     * Holds the payments from the last completed load. The delete action refuses to remove the
     * record while this list is not empty.
     */
    ArrayList<Transaksi> listData = new ArrayList<>();

    /**
     * Binds the header to the Intent extras, wires the add-payment button and the edit dialog that
     * opens on a list click, then starts the first LoadAllData and an ad request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_piutang_detail);

        ActionBar ab = getSupportActionBar();
        // getSupportActionBar returns null when the theme provides no action bar, hence the check.
        // The up arrow it enables is handled in onOptionsItemSelected.
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // get intent data
        Intent i = getIntent();

        // id piutang yang dipilih
        id = i.getStringExtra("id");
        // id goes into every payment's name prefix and into the WHERE clauses for the record edit
        // and delete, so all of them depend on this one extra.
        tanggal = i.getStringExtra("tanggal");
        jam = i.getStringExtra("jam");
        nama = i.getStringExtra("nama");
        keterangan = i.getStringExtra("keterangan");
        jenis = i.getStringExtra("jenis");
        jumlah = i.getStringExtra("jumlah");
        user = i.getStringExtra("user");

        textNama = (TextView) findViewById(R.id.textNama);
        textKeterangan = (TextView) findViewById(R.id.textKeterangan);
        textJumlah = (TextView) findViewById(R.id.textJumlah);
        textSisa = (TextView) findViewById(R.id.textSisa);

        textNama.setText(nama);
        textKeterangan.setText(keterangan);
        // The header shows the jumlah extra exactly as received. After a record edit, the same
        // view gets the value formatted through Uang.convertToRibuan instead.
        textJumlah.setText(jumlah);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Builds a fresh dialog on each tap to add a payment. It shares dialog_bayarhutang with
        // the edit dialog, so its delete button is hidden because there is no row to delete yet.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog loginDialog = new Dialog(PiutangDetailActivity.this);
                loginDialog.setContentView(R.layout.dialog_bayarhutang);
                loginDialog.setTitle("Bayar Piutang");
                Button btnBatal = (Button) loginDialog.findViewById(R.id.btnBatal);
                Button btnUbah = (Button) loginDialog.findViewById(R.id.btnSimpan);
                Button btnHapus = (Button) loginDialog.findViewById(R.id.btnHapus);
                btnHapus.setVisibility(View.GONE);

                ImageView btnKalender = (ImageView) loginDialog.findViewById(R.id.btnKalender);
                final TextView textTanggal = (TextView) loginDialog.findViewById(R.id.textTanggal);
                ImageView btnJam = (ImageView) loginDialog.findViewById(R.id.btnJam);
                final TextView textJam = (TextView) loginDialog.findViewById(R.id.textJam);
                // These locals shadow the activity's header views of the same names, so inside
                // this dialog textNama and textJumlah refer to the dialog's own fields.
                final TextView textNama = (TextView) loginDialog.findViewById(R.id.textNama);
                final EditText textJumlah = (EditText) loginDialog.findViewById(R.id.textJumlah);

                // Date and time start from the values Waktu supplies, and the picker buttons below
                // can replace them.
                textTanggal.setText(new Waktu().getTanggal());
                textJam.setText(new Waktu().getJamMenit());

                btnKalender.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The picker opens on today's date, not on the date already shown in the
                        // field.
                        final Calendar c = Calendar.getInstance();
                        new DatePickerDialog(PiutangDetailActivity.this,new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                String tanggal = "";
                                tanggal += year+"-";
                                // DatePicker months are zero-based, so one is added before
                                // formatting. A single-digit month or day gets a leading zero, so
                                // month index 0 becomes "01", giving year-MM-dd text.
                                monthOfYear=monthOfYear+1;
                                if (monthOfYear<10){
                                    tanggal += "0"+monthOfYear+"-";
                                }else {
                                    tanggal += monthOfYear+"-";
                                }
                                if (dayOfMonth<10){
                                    tanggal += "0"+dayOfMonth;
                                }else {
                                    tanggal += dayOfMonth;
                                }
                                textTanggal.setText(tanggal);
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                    }
                });

                btnJam.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Calendar c = Calendar.getInstance();
                        new TimePickerDialog(PiutangDetailActivity.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // Hour and minute are each padded to two digits, so hour 7 and
                                // minute 5 become "07:05". The picker runs in 24-hour mode and
                                // starts at the current time.
                                String jam = "";
                                if (hourOfDay<10){
                                    jam += "0"+hourOfDay+":";
                                }else {
                                    jam += hourOfDay+":";
                                }
                                if (minute<10){
                                    jam += "0"+minute;
                                }else {
                                    jam += minute;
                                }
                                textJam.setText(jam);
                            }
                        },c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE),true).show();
                    }
                });

                // Reformats the amount while the user types, using Uang to strip it to digits and
                // then format it again.
                textJumlah.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        try {
                            if (!textJumlah.getText().toString().equals("")){
                                // The watcher detaches itself before setText. Without this,
                                // setText would fire afterTextChanged again and recurse without
                                // end. It reattaches once the new text is in place.
                                textJumlah.removeTextChangedListener(this);
                                textJumlah.setText(new Uang().convertToRibuan(Long.parseLong(new Uang().convertToAngka(textJumlah.getText().toString()))));
                                // setText resets the cursor, so it is moved to the end so that
                                // typing continues after the reformatted digits.
                                textJumlah.setSelection(textJumlah.getText().toString().length());
                                textJumlah.addTextChangedListener(this);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            // If parsing throws after the watcher was removed, this reattaches it,
                            // so formatting resumes on the next edit. The text stays as typed.
                            textJumlah.addTextChangedListener(this);
                        }
                    }
                });

                //jika tombol batal di klik
                btnBatal.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        loginDialog.dismiss();
                    }
                });
                //jika tombol simpan di klik, simpan data
                btnUbah.setOnClickListener(new View.OnClickListener() {
                    // Builds the payment row from the dialog. The name gets the "PTG-<id># "
                    // prefix that LoadAllData filters on, so id 7 with the note "x" is stored as
                    // "PTG-7# x".
                    public void onClick(View v) {
                        String tanggal = textTanggal.getText().toString();
                        String jam = textJam.getText().toString();
                        String nama = "PTG-"+id+"# "+textNama.getText().toString();
                        String jumlah = new Uang().convertToAngka(textJumlah.getText().toString());
                        // The user column comes from Session when the payment is saved, not from
                        // the user extra read in onCreate.
                        String user = Session.getUserId();

                        // Checks run in this order: a description is required, then the amount
                        // must not be empty or "0", then it must parse as a long. The first
                        // failing check shows its toast and nothing is written.
                        if (textNama.getText().toString().equals("")) {
                            // validasi keterangan jika kosong
                            Toast.makeText(PiutangDetailActivity.this, "Masukkan keterangan", Toast.LENGTH_SHORT).show();
                        } else if (jumlah.equals("") || jumlah.equals("0")) {
                            // validasi jumlah jika kosong
                            Toast.makeText(PiutangDetailActivity.this, R.string.masukkan_jumlah, Toast.LENGTH_SHORT).show();
                        } else {
                            // validasi jumlah jika tidak valid
                            long jmlbayar;
                            try {
                                // Long.parseLong rejects any text that is not an integer and any
                                // value beyond the long range. In that case the handler returns
                                // before touching the database.
                                jmlbayar = Long.parseLong(jumlah);
                            } catch (Exception e) {
                                Toast.makeText(PiutangDetailActivity.this, R.string.jumlah_tidak_valid, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // A payment may not exceed the remaining amount from the last load.
                            // With sisahutang at 200000, a payment of 200000 is accepted and
                            // 200001 is rejected. An exact payoff makes the next load report LUNAS
                            // and hide the add button.
                            if (jmlbayar>sisahutang){
                                Toast.makeText(PiutangDetailActivity.this, "Jumlah bayar melebihi sisa hutang", Toast.LENGTH_SHORT).show();
                            }else {
                                // insert data ke database
                                DatabaseManager db = new DatabaseManager(PiutangDetailActivity.this);
                                // The type is written as the literal "PIUTANG", which is the other
                                // half of the LoadAllData filter. Column names and values are
                                // paired by position, so both arrays must keep the same order.
                                boolean cekinsert = db.insertRow(
                                        TblTransaksi.getTABLE(),
                                        new String[]{
                                                TblTransaksi.getTanggal(),
                                                TblTransaksi.getJam(),
                                                TblTransaksi.getNama(),
                                                TblTransaksi.getJenis(),
                                                TblTransaksi.getJumlah(),
                                                TblTransaksi.getUser()
                                        },
                                        new String[]{
                                                tanggal,
                                                jam,
                                                nama,
                                                "PIUTANG",
                                                jumlah,
                                                user
                                        }

                                );
                                if (cekinsert) {
                                    Toast.makeText(PiutangDetailActivity.this, R.string.data_berhasil_disimpan, Toast.LENGTH_SHORT).show();
                                    // The connection is closed before the refresh starts and the
                                    // dialog goes away. The failure branch closes it too.
                                    db.close();
                                    //untuk refresh data
                                    new PiutangDetailActivity.LoadAllData().execute();
                                    //jika data berhasil disimpan, dismiss dialog
                                    loginDialog.dismiss();
                                } else {
                                    //jika data gagal disimpan
                                    Toast.makeText(PiutangDetailActivity.this, R.string.data_gagal_disimpan, Toast.LENGTH_SHORT).show();
                                    db.close();
                                }
                            }
                        }
                    }
                });
                loginDialog.show();
            }
        });
        // Tapping a payment opens the same dialog layout, prefilled so that payment can be changed
        // or deleted.
        listView = (ListView) findViewById(R.id.listView);
        // untuk mengatur ketika listview di klik
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // ambil id pada list
                String idbayar = ((TextView) view.findViewById(R.id.textId)).getText().toString();
                // Values are read back from the tapped row's views, because the adapter's getItem
                // returns only the position. textId holds the transaction id that the update and
                // delete WHERE clauses use.
                String tanggallama = ((TextView) view.findViewById(R.id.textTanggal)).getText().toString();
                String jamlama = ((TextView) view.findViewById(R.id.textJam)).getText().toString();
                String ketlama = ((TextView) view.findViewById(R.id.textNama)).getText().toString();
                String jmllama = ((TextView) view.findViewById(R.id.textJumlah)).getText().toString();
                // The original amount is parsed from the formatted text shown in the row. It
                // serves as the baseline when a changed amount is checked against the remaining
                // amount.
                final long jmlawal = Long.parseLong(new Uang().convertToAngka(jmllama));
                final Dialog loginDialog = new Dialog(PiutangDetailActivity.this);
                loginDialog.setContentView(R.layout.dialog_bayarhutang);
                loginDialog.setTitle("Bayar Piutang");
                Button btnBatal = (Button) loginDialog.findViewById(R.id.btnBatal);
                Button btnUbah = (Button) loginDialog.findViewById(R.id.btnSimpan);
                Button btnHapus = (Button) loginDialog.findViewById(R.id.btnHapus);
                // All three buttons stay visible here, and the save button is relabelled for
                // updating.
                btnUbah.setText("UBAH");

                ImageView btnKalender = (ImageView) loginDialog.findViewById(R.id.btnKalender);
                final TextView textTanggal = (TextView) loginDialog.findViewById(R.id.textTanggal);
                ImageView btnJam = (ImageView) loginDialog.findViewById(R.id.btnJam);
                final TextView textJam = (TextView) loginDialog.findViewById(R.id.textJam);
                final TextView textNama = (TextView) loginDialog.findViewById(R.id.textNama);
                final EditText textJumlah = (EditText) loginDialog.findViewById(R.id.textJumlah);

                textTanggal.setText(tanggallama);
                textJam.setText(jamlama);
                // The "PTG-<id># " prefix is stripped for display and added back on save, so the
                // user edits only the free text.
                textNama.setText(ketlama.replace("PTG-"+id+"# ",""));
                // No reformatting happens on this setText, because the formatting watcher is
                // attached further down.
                textJumlah.setText(jmllama);

                btnKalender.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Calendar c = Calendar.getInstance();
                        new DatePickerDialog(PiutangDetailActivity.this,new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                String tanggal = "";
                                tanggal += year+"-";
                                monthOfYear=monthOfYear+1;
                                if (monthOfYear<10){
                                    tanggal += "0"+monthOfYear+"-";
                                }else {
                                    tanggal += monthOfYear+"-";
                                }
                                if (dayOfMonth<10){
                                    tanggal += "0"+dayOfMonth;
                                }else {
                                    tanggal += dayOfMonth;
                                }
                                textTanggal.setText(tanggal);
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                    }
                });

                btnJam.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Calendar c = Calendar.getInstance();
                        new TimePickerDialog(PiutangDetailActivity.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                String jam = "";
                                if (hourOfDay<10){
                                    jam += "0"+hourOfDay+":";
                                }else {
                                    jam += hourOfDay+":";
                                }
                                if (minute<10){
                                    jam += "0"+minute;
                                }else {
                                    jam += minute;
                                }
                                textJam.setText(jam);
                            }
                        },c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE),true).show();
                    }
                });

                textJumlah.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        try {
                            if (!textJumlah.getText().toString().equals("")){
                                textJumlah.removeTextChangedListener(this);
                                textJumlah.setText(new Uang().convertToRibuan(Long.parseLong(new Uang().convertToAngka(textJumlah.getText().toString()))));
                                textJumlah.setSelection(textJumlah.getText().toString().length());
                                textJumlah.addTextChangedListener(this);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            textJumlah.addTextChangedListener(this);
                        }
                    }
                });

                //jika tombol batal di klik
                btnBatal.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        loginDialog.dismiss();
                    }
                });
                //jika tombol ubah di klik, ubah data
                btnUbah.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String tanggal = textTanggal.getText().toString();
                        String jam = textJam.getText().toString();
                        // The prefix is rebuilt from the current record id, so the edited row
                        // still matches the LoadAllData filter.
                        String nama = "PTG-"+id+"# "+textNama.getText().toString();
                        String jumlah = new Uang().convertToAngka(textJumlah.getText().toString());
                        String user = Session.getUserId();

                        if (textNama.getText().toString().equals("")) {
                            // validasi keterangan jika kosong
                            Toast.makeText(PiutangDetailActivity.this, "Masukkan keterangan", Toast.LENGTH_SHORT).show();
                        } else if (jumlah.equals("") || jumlah.equals("0")) {
                            // validasi jumlah jika kosong
                            Toast.makeText(PiutangDetailActivity.this, R.string.masukkan_jumlah, Toast.LENGTH_SHORT).show();
                        } else {
                            // validasi jumlah jika tidak valid
                            long jmlbayar;
                            try {
                                jmlbayar = Long.parseLong(jumlah);
                            } catch (Exception e) {
                                Toast.makeText(PiutangDetailActivity.this, R.string.jumlah_tidak_valid, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Only the increase counts against the remaining amount. With an old
                            // amount of 100000 and sisahutang at 200000, a new 250000 is an
                            // increase of 150000 and passes, while 350000 is an increase of 250000
                            // and is rejected. Any decrease is negative and always passes.
                            if ((jmlbayar-jmlawal)>sisahutang){
                                Toast.makeText(PiutangDetailActivity.this, "Jumlah bayar melebihi sisa hutang", Toast.LENGTH_SHORT).show();
                            }else {
                                // ubah data di database
                                DatabaseManager db = new DatabaseManager(PiutangDetailActivity.this);
                                // Rewrites every column of the row whose id equals idbayar,
                                // including the type and the user taken from the current Session.
                                boolean cekinsert = db.updateRow(
                                        TblTransaksi.getTABLE(),
                                        new String[]{
                                                TblTransaksi.getTanggal(),
                                                TblTransaksi.getJam(),
                                                TblTransaksi.getNama(),
                                                TblTransaksi.getJenis(),
                                                TblTransaksi.getJumlah(),
                                                TblTransaksi.getUser()
                                        },
                                        new String[]{
                                                tanggal,
                                                jam,
                                                nama,
                                                "PIUTANG",
                                                jumlah,
                                                user
                                        },
                                        TblTransaksi.getId()+"='"+idbayar+"'"
                                );
                                if (cekinsert) {
                                    Toast.makeText(PiutangDetailActivity.this, R.string.data_berhasil_disimpan, Toast.LENGTH_SHORT).show();
                                    db.close();
                                    //untuk refresh data
                                    new PiutangDetailActivity.LoadAllData().execute();
                                    //jika data berhasil disimpan, dismiss dialog
                                    loginDialog.dismiss();
                                } else {
                                    //jika data gagal disimpan
                                    Toast.makeText(PiutangDetailActivity.this, R.string.data_gagal_disimpan, Toast.LENGTH_SHORT).show();
                                    db.close();
                                }
                            }
                        }
                    }
                });
                //jika tombol hapus di klik, hapus data
                btnHapus.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Deletes the tapped payment by its id without a confirmation dialog.
                        // After a successful delete the reload raises the remaining amount again
                        // and can bring back the add button.
                        DatabaseManager db = new DatabaseManager(PiutangDetailActivity.this);
                        //hapus data dari database
                        boolean cekhapus = db.deleteRow(TblTransaksi.getTABLE(), TblTransaksi.getId()+"='"+idbayar+"'");


                        if (cekhapus) {
                            Toast.makeText(PiutangDetailActivity.this, R.string.data_berhasil_dihapus, Toast.LENGTH_SHORT).show();
                            db.close();
                            //untuk refresh data
                            new PiutangDetailActivity.LoadAllData().execute();
                            //jika data berhasil dihapus, dismiss dialog
                            loginDialog.dismiss();
                        } else {
                            //jika data gagal dihapus
                            Toast.makeText(PiutangDetailActivity.this, R.string.data_gagal_dihapus, Toast.LENGTH_SHORT).show();
                            db.close();
                        }
                    }
                });
                loginDialog.show();
            }
        });

        // untuk menampilkan data di listview
        new PiutangDetailActivity.LoadAllData().execute();

        //loading iklan
        AdView adView = (AdView) this.findViewById(R.id.adView);
        // Loads an ad into the layout's AdView using a default request.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Inflates menu_aksi, which supplies the action_ubah and action_hapus items handled in
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_aksi, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local holds the menu item id and shadows the record id field, so the dialogs below
        // reach the record through PiutangDetailActivity.this.id.
        int id = item.getItemId();

        // The up arrow enabled in onCreate just finishes the activity.
        if (id == android.R.id.home){
            finish();
            return true;
        }

        // Edits the record itself through dialog_hutang, prefilled with the current name,
        // description and total.
        if (id == R.id.action_ubah) {

            // dialog ubah
            final Dialog loginDialog = new Dialog(this);
            loginDialog.setContentView(R.layout.dialog_hutang);
            loginDialog.setTitle("Ubah Piutang");
            Button btnBatal = (Button) loginDialog.findViewById(R.id.btnBatal);
            Button btnSimpan = (Button) loginDialog.findViewById(R.id.btnSimpan);
            final TextView textNama = (TextView) loginDialog.findViewById(R.id.textNama);
            final TextView textKeterangan = (TextView) loginDialog.findViewById(R.id.textKeterangan);
            final EditText textJumlah = (EditText) loginDialog.findViewById(R.id.textJumlah);
            textJumlah.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        if (!textJumlah.getText().toString().equals("")){
                            textJumlah.removeTextChangedListener(this);
                            textJumlah.setText(new Uang().convertToRibuan(Long.parseLong(new Uang().convertToAngka(textJumlah.getText().toString()))));
                            textJumlah.setSelection(textJumlah.getText().toString().length());
                            textJumlah.addTextChangedListener(this);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        textJumlah.addTextChangedListener(this);
                    }
                }
            });

            textNama.setText(nama);
            textKeterangan.setText(keterangan);
            // The watcher is already attached at this point, so setting jumlah here reformats it
            // straight away.
            textJumlah.setText(jumlah);
            btnSimpan.setText("Ubah");

            //jika tombol simpan di klik, simpan data
            btnSimpan.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String tbrnama = textNama.getText().toString();
                    String tbrketerangan = textKeterangan.getText().toString();
                    String tbrjumlah = new Uang().convertToAngka(textJumlah.getText().toString());
                    // An amount that is not an integer becomes 0 here only for the comparison
                    // below. The later parse check still rejects it.
                    long jmlhutang = tbrjumlah.matches("[-+]?[0-9]+") ? Long.parseLong(tbrjumlah) : 0;

                    // Checks run in order: a name is required, the amount must not be empty or
                    // zero, the new total must not be below what has already been paid, and the
                    // amount must parse. With ttlbayar at 300000, a new total of 250000 is
                    // refused, while 300000 is accepted and shows as LUNAS after the reload.
                    if (tbrnama.equals("")) {
                        // validasi nama jika kosong
                        Toast.makeText(PiutangDetailActivity.this, "Masukkan nama penerima piutang", Toast.LENGTH_SHORT).show();
                    } else if (tbrjumlah.equals("") || tbrjumlah.equals("0")) {
                        // validasi jumlah jika kosong
                        Toast.makeText(PiutangDetailActivity.this, R.string.masukkan_jumlah, Toast.LENGTH_SHORT).show();
                    } else if (tbrjumlah.matches("[-+]?[0-9]+") && jmlhutang<ttlbayar){
                        // validasi jumlah hutang
                        Toast.makeText(PiutangDetailActivity.this, "Jumlah hutang lebih sedikit dari pada yang sudah dibayarkan", Toast.LENGTH_SHORT).show();
                    } else {
                        // validasi jumlah jika tidak valid
                        try {
                            Long.parseLong(tbrjumlah);
                        } catch (Exception e) {
                            Toast.makeText(PiutangDetailActivity.this, R.string.jumlah_tidak_valid, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        DatabaseManager db = new DatabaseManager(PiutangDetailActivity.this);
                        // Updates only the name, description and amount columns of the
                        // TblHutangPiutang row whose id matches this record.
                        boolean cekupdate = db.updateRow(
                                TblHutangPiutang.getTABLE(),
                                new String[]{
                                        TblHutangPiutang.getNama(),
                                        TblHutangPiutang.getKeterangan(),
                                        TblHutangPiutang.getJumlah()
                                },
                                new String[]{
                                        tbrnama,
                                        tbrketerangan,
                                        tbrjumlah
                                },
                                TblHutangPiutang.getId()+"='"+PiutangDetailActivity.this.id+"'"
                        );
                        if (cekupdate) {
                            // On success the activity fields and the header are updated in memory.
                            // The reload then recomputes sisahutang from the new total without
                            // reopening the screen.
                            nama = tbrnama;
                            keterangan = tbrketerangan;
                            jumlah = tbrjumlah;
                            PiutangDetailActivity.this.textNama.setText(nama);
                            PiutangDetailActivity.this.textKeterangan.setText(keterangan);
                            // jumlah now holds the value produced by convertToAngka, so it is
                            // parsed and formatted again before display.
                            PiutangDetailActivity.this.textJumlah.setText(new Uang().convertToRibuan(Long.parseLong(jumlah)));
                            //untuk refresh data
                            new PiutangDetailActivity.LoadAllData().execute();
                            Toast.makeText(PiutangDetailActivity.this, R.string.data_berhasil_disimpan, Toast.LENGTH_SHORT).show();
                            //jika data berhasil disimpan, dismiss dialog
                            loginDialog.dismiss();
                        } else {
                            //jika data gagal disimpan
                            Toast.makeText(PiutangDetailActivity.this, R.string.data_gagal_disimpan, Toast.LENGTH_SHORT).show();
                        }
                        // Closed once here, after either branch has run.
                        db.close();
                    }
                }
            });

            //jika tombol batal di klik
            btnBatal.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    loginDialog.dismiss();
                }
            });
            loginDialog.show();
            return true;
        }

        // The record can be deleted only when the last load found no payments, so the user has to
        // remove each payment first.
        if (id == R.id.action_hapus) {
            // dialog hapus
            if (listData.isEmpty()){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle("Konfirmasi");
                builder.setMessage("Apakah anda ingin menghapus data ini?");
                builder.setPositiveButton(R.string.ya, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DatabaseManager db = new DatabaseManager(PiutangDetailActivity.this);
                        // On success the activity finishes and returns to the screen that launched
                        // it. On failure a toast is shown and the dialog closes.
                        boolean cekhapus = db.deleteRow(TblHutangPiutang.getTABLE(), TblHutangPiutang.getId() + "=" + PiutangDetailActivity.this.id);
                        if (cekhapus) {
                            Toast.makeText(PiutangDetailActivity.this, R.string.data_berhasil_dihapus, Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            finish();
                        } else {
                            Toast.makeText(PiutangDetailActivity.this, R.string.data_gagal_dihapus, Toast.LENGTH_SHORT).show();
                        }
                        db.close();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.batal, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //Tindakan akan dilakukan jika user menekan tombol batal
                        dialog.dismiss();
                    }
                });
                // The dialog cannot be cancelled, so neither the back key nor a tap outside closes
                // it. One of its two buttons must be chosen.
                builder.setCancelable(false);
                builder.create().show();
            }else {
                Toast.makeText(PiutangDetailActivity.this, "Hapus pembayaran terlebih dahulu", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        // Any other menu item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    // menampilkan data dari database
    class LoadAllData extends AsyncTask<String, String, String> {
        // filled on the worker thread, handed to the screen in onPostExecute
        ArrayList<Transaksi> listData;
        /**
         * Kept apart from the activity's fields of the same names, so the worker thread never
         * writes the state the UI reads until the copy in onPostExecute.
         */
        long ttlbayar, sisahutang;
        String status;

        /**
         * Selects transactions of type PIUTANG whose name starts with "PTG-<id># ", builds a
         * Transaksi for each row, and adds each row's amount to ttlbayar.
         */
        protected String doInBackground(String... args) {

            listData = new ArrayList<>();
            ttlbayar = 0;
            sisahutang = 0;
            // ambil data dari database
            DatabaseManager db = new DatabaseManager(PiutangDetailActivity.this);
            ArrayList<ArrayList<Object>> saving_cursor =
                    db.ambilSemuaBaris(
                            TblTransaksi.getTABLE(),
                            TblTransaksi.getRows(),
                            TblTransaksi.getJenis()+"='PIUTANG' AND "+TblTransaksi.getNama()+" LIKE 'PTG-"+id+"# %'",
                            null,
                            null
                    );
            for (int i = 0; i < saving_cursor.size(); i++) {
                ArrayList<Object> row = saving_cursor.get(i);

                Transaksi ctk=new Transaksi();
                ctk.setId(row.get(TblTransaksi.getIndexId()).toString());
                ctk.setTanggal(row.get(TblTransaksi.getIndexTanggal()).toString());
                ctk.setJam(row.get(TblTransaksi.getIndexJam()).toString());
                ctk.setNama(row.get(TblTransaksi.getIndexNama()).toString());
                // Each stored amount is parsed as a long, so it must be an integer string or
                // parseLong throws.
                ctk.setJumlah(Long.parseLong(row.get(TblTransaksi.getIndexJumlah()).toString()));

                listData.add(ctk);
                ttlbayar += Long.parseLong(row.get(TblTransaksi.getIndexJumlah()).toString());
            }
            // The remaining amount is the record total minus the payments. A total of 500000 with
            // payments of 200000 and 100000 leaves 200000, marked BELUM LUNAS. Payments of 500000
            // or more leave zero or less, which is clamped to 0 and marked LUNAS.
            sisahutang = Long.parseLong(new Uang().convertToAngka(jumlah))-ttlbayar;
            if (sisahutang<=0){
                status = "LUNAS";
                sisahutang=0;
            }else {
                status = "BELUM LUNAS";
            }
            db.close();
            return null;
        }

        /**
         * Runs on the UI thread: it publishes the results to the activity, builds a new adapter,
         * shows the remaining amount and hides the add button once the status is LUNAS.
         */
        protected void onPostExecute(String file_url) {
            PiutangDetailActivity.this.listData = listData;
            PiutangDetailActivity.this.ttlbayar = ttlbayar;
            PiutangDetailActivity.this.sisahutang = sisahutang;
            PiutangDetailActivity.this.status = status;

            // update UI from background thread
            MyAdapter adapter = new MyAdapter(listData);
            listView.setAdapter(adapter);
            textSisa.setText(new Uang().convertToRibuan(sisahutang));
            if (status.equals("LUNAS")){
                fab.setVisibility(View.GONE);
            }else {
                fab.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Caches the child views of one row and is stored as that row view's tag.
     */
    static class ViewHolder {
        public TextView textId, textTanggal, textJam, textNama, textJumlah;
    }

    /**
     * Binds a list of Transaksi to list_bayarhutang rows. It keeps a reference to the list it is
     * given, and onPostExecute builds a new adapter on each reload.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater=null;
        private List<Transaksi> mList;

        public MyAdapter(List<Transaksi> list){
            // Save the passed values to instance variables
            mList = list;
            // Get the LayoutInflater service
            inflater = (LayoutInflater) PiutangDetailActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return mList.size();
        }

        /**
         * Returns the position itself, not the Transaksi. The click handler in onCreate reads a
         * payment's values from the row views instead.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unnecessary calls
            // to findViewById() on each row
            PiutangDetailActivity.ViewHolder holder;

            // When convertView is not null, we can reuse it
            // directly, there is no need to re-inflate it.
            // We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_bayarhutang, parent, false);
                // Creates a ViewHolder and store references to the children views
                // we want to bind data to.
                holder = new PiutangDetailActivity.ViewHolder();
                holder.textId = (TextView) convertView.findViewById(R.id.textId);
                holder.textTanggal = (TextView) convertView.findViewById(R.id.textTanggal);
                holder.textJam = (TextView) convertView.findViewById(R.id.textJam);
                holder.textNama = (TextView) convertView.findViewById(R.id.textNama);
                holder.textJumlah = (TextView) convertView.findViewById(R.id.textJumlah);

                // Bind the data efficiently with the holder.
                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (PiutangDetailActivity.ViewHolder) convertView.getTag();
            }

            // Get the bean
            Transaksi detail = mList.get(position);
            // Setting the bean
            holder.textId.setText(""+detail.getId());
            holder.textTanggal.setText(detail.getTanggal());
            holder.textJam.setText(detail.getJam());
            holder.textNama.setText(detail.getNama());
            // The amount is formatted for display. The edit dialog turns this same text back into
            // a number with convertToAngka to get the original amount.
            holder.textJumlah.setText(new Uang().convertToRibuan(detail.getJumlah()));
            return convertView;
        }
    }
}
