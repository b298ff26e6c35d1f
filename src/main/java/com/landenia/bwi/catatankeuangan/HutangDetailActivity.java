/*
 * Shows one debt record passed in through Intent extras, together with the payment transactions
 * linked to it, and lets the user add, edit and delete those payments and edit or delete the debt
 * itself. Payments are transaction rows with jenis "HUTANG" whose nama starts with "HTG-<id># ",
 * and that prefix is the only link between a payment and its debt. LoadAllData reads the payments
 * on a worker thread, sums them, and then publishes listData, ttlbayar, sisahutang and status into
 * the activity's fields. The dialogs check their input against those fields. LoadAllData runs at
 * the end of onCreate and again after every successful write, so each check uses the totals from
 * the last load that finished.
 */
package com.landenia.bwi.catatankeuangan;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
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

public class HutangDetailActivity extends AppCompatActivity {
    /**
     * Filled from the Intent extras in onCreate. After a successful debt edit, nama, keterangan
     * and jumlah are overwritten, and jumlah then holds the digit string produced by
     * convertToAngka. The field status is written only by LoadAllData.onPostExecute.
     */
    String id, tanggal, jam, nama, keterangan, jenis, jumlah, user, status;
    TextView textNama, textKeterangan, textJumlah, textSisa;
    FloatingActionButton fab;
    ListView listView;

    /**
     * Both stay 0 until the first LoadAllData finishes. Before then the new-payment check jum >
     * sisahutang rejects any positive amount, and the debt-edit check against ttlbayar lets any
     * amount through.
     */
    long ttlbayar = 0;
    long sisahutang = 0;
    /**
     * Replaced as a whole by each load, not updated in place. The delete-debt menu uses its
     * emptiness to decide whether deleting is allowed.
     */
    ArrayList<Transaksi> listData = new ArrayList<Transaksi>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hutang_detail);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // menerima data dari intent
        Intent i = getIntent();
        id = i.getStringExtra("id");
        tanggal = i.getStringExtra("tanggal");
        jam = i.getStringExtra("jam");
        nama = i.getStringExtra("nama");
        keterangan = i.getStringExtra("keterangan");
        jenis = i.getStringExtra("jenis");
        jumlah = i.getStringExtra("jumlah");
        user = i.getStringExtra("user");


        // These header views are fields because the debt-edit dialog and LoadAllData write to them
        // after onCreate has returned.
        textNama = (TextView) findViewById(R.id.textNama);
        textKeterangan = (TextView) findViewById(R.id.textKeterangan);
        textJumlah = (TextView) findViewById(R.id.textJumlah);
        textSisa = (TextView) findViewById(R.id.textSisa);

        textNama.setText(nama);
        textKeterangan.setText(keterangan);
        // Shows jumlah exactly as it was received. It is reformatted with convertToRibuan only
        // after the debt has been edited.
        textJumlah.setText(jumlah);


        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Opens the dialog for a new payment against this debt. LoadAllData hides this button once
        // the debt has status LUNAS.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog loginDialog = new Dialog(HutangDetailActivity.this);
                loginDialog.setContentView(R.layout.dialog_bayarhutang);
                loginDialog.setTitle("Bayar Hutang");
                Button btnBatal = (Button) loginDialog.findViewById(R.id.btnBatal);
                Button btnSimpan = (Button) loginDialog.findViewById(R.id.btnSimpan);
                Button btnHapus = (Button) loginDialog.findViewById(R.id.btnHapus);
                // A payment that is not yet saved has no row to delete, so the delete button is
                // hidden. The edit dialog further down uses the same layout and keeps the button
                // visible.
                btnHapus.setVisibility(View.GONE);
                final ImageView btnKalender = (ImageView) loginDialog.findViewById(R.id.btnKalender);
                final TextView textTanggal = (TextView) loginDialog.findViewById(R.id.textTanggal);
                final ImageView btnJam = (ImageView) loginDialog.findViewById(R.id.btnJam);
                final TextView textJam = (TextView) loginDialog.findViewById(R.id.textJam);
                final TextView textNama = (TextView) loginDialog.findViewById(R.id.textNama);
                final EditText textJumlah = (EditText) loginDialog.findViewById(R.id.textJumlah);

                // Defaults to the current date and time as formatted by Waktu. The pickers below
                // overwrite this text when the user chooses a value.
                textTanggal.setText(new Waktu().getTanggal());
                textJam.setText(new Waktu().getJamMenit());
                btnKalender.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The picker always opens on today's date, not on the date already shown
                        // in the dialog.
                        Calendar mcurrentDate = Calendar.getInstance();
                        int mYear = mcurrentDate.get(Calendar.YEAR);
                        int mMonth = mcurrentDate.get(Calendar.MONTH);
                        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                        DatePickerDialog dialog = new DatePickerDialog(HutangDetailActivity.this, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int tahun, int bulan, int tanggal) {
                                String hasil1 = tahun+"-";
                                // DatePicker reports months starting from 0, so bulan is
                                // incremented before it is padded. For example, a month index of 2
                                // becomes 3 and is written "03", and a day of 5 is written "05",
                                // which gives a year-03-05 string.
                                if (++bulan < 10) {
                                    hasil1 += "0"+bulan+"-";
                                } else {
                                    hasil1 += bulan+"-";
                                }

                                if (tanggal < 10) {
                                    hasil1 += "0"+tanggal;
                                } else {
                                    hasil1 += tanggal;
                                }
                                textTanggal.setText(hasil1);
                            }
                        }, mYear, mMonth, mDay);
                        dialog.show();
                    }
                });

                btnJam.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Calendar mcurrentDate = Calendar.getInstance();
                        int mJam = mcurrentDate.get(Calendar.HOUR_OF_DAY);
                        int mMenit = mcurrentDate.get(Calendar.MINUTE);


                        // The final true argument selects 24-hour mode. Both parts are padded to
                        // two digits, so jam 9 and menit 7 give "09:07".
                        TimePickerDialog dialog = new TimePickerDialog(HutangDetailActivity.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker tp, int jam, int menit) {
                                String hasil1 = "";
                                if (jam < 10) {
                                    hasil1 += "0"+jam;
                                } else {
                                    hasil1 += jam;
                                }

                                hasil1 += ":";

                                if (menit < 10) {
                                    hasil1 += "0"+menit;
                                } else {
                                    hasil1 += menit;
                                }

                                textJam.setText(hasil1);
                            }
                        }, mJam, mMenit, true);
                        dialog.show();
                    }
                });

                // Reformats the amount on every edit. The watcher removes itself before calling
                // setText because setText would otherwise call afterTextChanged again without end,
                // and it adds itself back afterwards.
                textJumlah.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int i, int i2, int i3) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        try {
                            if (!textJumlah.getText().toString().equals("")) {
                                textJumlah.removeTextChangedListener(this);
                                // The text is converted with convertToAngka, parsed as a long and
                                // formatted again with convertToRibuan. If Long.parseLong throws,
                                // for example on a value beyond the long range, the catch below
                                // only adds the watcher back and leaves the text as it is.
                                textJumlah.setText(new Uang().convertToRibuan(Long.parseLong(new Uang().convertToAngka(textJumlah.getText().toString()))));
                                // setText moves the cursor to the start, so it is placed at the
                                // end again to let the user keep typing.
                                textJumlah.setSelection(textJumlah.getText().toString().length());  //penempatan cursor di akhir
                                textJumlah.addTextChangedListener(this);
                            }
                        } catch(Exception ex) {
                            ex.printStackTrace();
                            textJumlah.addTextChangedListener(this);
                        }
                    }
                });



                btnBatal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loginDialog.dismiss();
                    }
                });

                btnSimpan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tanggal = textTanggal.getText().toString();
                        String jam = textJam.getText().toString();
                        // This prefix is exactly what the LIKE filter in LoadAllData matches and
                        // what the edit dialog strips before showing the text. All three places
                        // must keep the same format, or saved payments stop appearing under this
                        // debt.
                        String nama = "HTG-"+id+"# "+textNama.getText().toString();
                        String jumlah = new Uang().convertToAngka(textJumlah.getText().toString());
                        String user = Session.getUserId();

                        // validasi form
                        if (textNama.getText().toString().equals("")){
                            Toast.makeText(HutangDetailActivity.this, "Masukkan keterangan", Toast.LENGTH_SHORT).show();
                        }
                        else if (jumlah.equals("") || jumlah.equals("0")) {
                            Toast.makeText(HutangDetailActivity.this, R.string.masukkan_jumlah, Toast.LENGTH_SHORT).show();
                        }
                        else {
                            //memastikan bahwa jumlah ditulis dengan angka
                            long jum = 0;
                            try {
                                // A non-numeric value, or one beyond the long range, shows a toast
                                // and returns with the dialog still open.
                                jum = Long.parseLong(jumlah);
                            } catch (Exception e){
                                Toast.makeText(HutangDetailActivity.this, R.string.jumlah_tidak_valid, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Limits the payment to the remaining balance from the last load. For
                            // example, with sisahutang 50000 an entry of 60000 is rejected, while
                            // 50000 is accepted and the next load marks the debt LUNAS.
                            if (jum > sisahutang) {
                                Toast.makeText(HutangDetailActivity.this, "Jumlah bayar melebihi sisa hutang", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // database manager
                            DatabaseManager db = new DatabaseManager(HutangDetailActivity.this);
                            // menyimpan data ke db
                            boolean result = db.insertRow(TblTransaksi.getTABLE(),
                                    new String[]{TblTransaksi.getTanggal(), TblTransaksi.getJam(),
                                            TblTransaksi.getNama(), TblTransaksi.getJenis(),
                                            TblTransaksi.getJumlah(), TblTransaksi.getUser()},
                                    new String[]{tanggal, jam, nama, "HUTANG", jumlah, user});
                            // On success the database is closed, the list and totals are reloaded,
                            // and the dialog is closed. On failure the dialog stays open so the
                            // entry is not lost.
                            if (result == true) {
                                Toast.makeText(HutangDetailActivity.this, R.string.data_berhasil_disimpan, Toast.LENGTH_SHORT).show();
                                db.close();

                                // load data baru
                                new LoadAllData().execute();

                                // close dialog
                                loginDialog.dismiss();
                            } else {
                                Toast.makeText(HutangDetailActivity.this, R.string.data_gagal_disimpan, Toast.LENGTH_SHORT).show();
                                db.close();
                            }
                        }
                    }
                });
                loginDialog.show();
            }
        });

        // Tapping a payment row opens the same dialog in edit mode for that payment.
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The payment's values are read back from the row's TextViews, not from listData.
                // idbayar is the text that MyAdapter wrote from Transaksi.getId().
                TextView textId = (TextView) view.findViewById(R.id.textId);
                TextView textTanggal = (TextView) view.findViewById(R.id.textTanggal);
                TextView textJam = (TextView) view.findViewById(R.id.textJam);
                TextView textNama = (TextView) view.findViewById(R.id.textNama);
                TextView textJml = (TextView) view.findViewById(R.id.textJumlah);
                final String idbayar = textId.getText().toString();
                final String tgl = textTanggal.getText().toString();
                final String jm = textJam.getText().toString();
                final String nm = textNama.getText().toString();
                final String jml = textJml.getText().toString();
                // The original amount is parsed from the row's formatted text. The save check uses
                // it to count only the net change against the remaining balance.
                final long jmlAwal = Long.parseLong(new Uang().convertToAngka(jml));

                final Dialog loginDialog = new Dialog(HutangDetailActivity.this);
                loginDialog.setContentView(R.layout.dialog_bayarhutang);
                loginDialog.setTitle("Bayar Hutang");

                Button btnBatal = (Button) loginDialog.findViewById(R.id.btnBatal);
                Button btnSimpan = (Button) loginDialog.findViewById(R.id.btnSimpan);
                Button btnHapus = (Button) loginDialog.findViewById(R.id.btnHapus);
                // Same layout as the new-payment dialog, but the save button is relabelled and the
                // delete button stays visible.
                btnSimpan.setText("UBAH");

                final ImageView btnKalender = (ImageView) loginDialog.findViewById(R.id.btnKalender);
                final TextView textTanggal1 = (TextView) loginDialog.findViewById(R.id.textTanggal);
                final ImageView btnJam = (ImageView) loginDialog.findViewById(R.id.btnJam);
                final TextView textJam1 = (TextView) loginDialog.findViewById(R.id.textJam);
                final TextView textNama1 = (TextView) loginDialog.findViewById(R.id.textNama);
                final EditText textJumlah = (EditText) loginDialog.findViewById(R.id.textJumlah);

                textTanggal1.setText(tgl);
                textJam1.setText(jm);
                // Strips this debt's prefix so the user edits only their own text. The prefix is
                // added again when the payment is saved.
                String kt = nm.replace("HTG-"+HutangDetailActivity.this.id+"# ", "");
                textNama1.setText(kt);
                // The amount is set before its watcher is attached further down, so this text is
                // shown as the row already formatted it and is not reformatted here.
                textJumlah.setText(jml);

                btnKalender.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Calendar mcurrentDate = Calendar.getInstance();
                        int mYear = mcurrentDate.get(Calendar.YEAR);
                        int mMonth = mcurrentDate.get(Calendar.MONTH);
                        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                        DatePickerDialog dialog = new DatePickerDialog(HutangDetailActivity.this, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int tahun, int bulan, int tanggal) {
                                String hasil1 = tahun+"-";
                                if (++bulan < 10) {
                                    hasil1 += "0"+bulan+"-";
                                } else {
                                    hasil1 += bulan+"-";
                                }

                                if (tanggal < 10) {
                                    hasil1 += "0"+tanggal;
                                } else {
                                    hasil1 += tanggal;
                                }
                                textTanggal1.setText(hasil1);
                            }
                        }, mYear, mMonth, mDay);
                        dialog.show();
                    }
                });

                btnJam.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Calendar mcurrentDate = Calendar.getInstance();
                        int mJam = mcurrentDate.get(Calendar.HOUR_OF_DAY);
                        int mMenit = mcurrentDate.get(Calendar.MINUTE);


                        TimePickerDialog dialog = new TimePickerDialog(HutangDetailActivity.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker tp, int jam, int menit) {
                                String hasil1 = "";
                                if (jam < 10) {
                                    hasil1 += "0"+jam;
                                } else {
                                    hasil1 += jam;
                                }

                                hasil1 += ":";

                                if (menit < 10) {
                                    hasil1 += "0"+menit;
                                } else {
                                    hasil1 += menit;
                                }

                                textJam1.setText(hasil1);
                            }
                        }, mJam, mMenit, true);
                        dialog.show();
                    }
                });

                textJumlah.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int i, int i2, int i3) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        try {
                            if (!textJumlah.getText().toString().equals("")) {
                                textJumlah.removeTextChangedListener(this);
                                textJumlah.setText(new Uang().convertToRibuan(Long.parseLong(new Uang().convertToAngka(textJumlah.getText().toString()))));
                                textJumlah.setSelection(textJumlah.getText().toString().length());  //penempatan cursor di akhir
                                textJumlah.addTextChangedListener(this);
                            }
                        } catch(Exception ex) {
                            ex.printStackTrace();
                            textJumlah.addTextChangedListener(this);
                        }
                    }
                });




                btnBatal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loginDialog.dismiss();
                    }
                });

                btnSimpan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tanggal = textTanggal1.getText().toString();
                        String jam = textJam1.getText().toString();
                        // The prefix is added again so the edited payment still matches this
                        // debt's LIKE filter.
                        String nama = "HTG-"+HutangDetailActivity.this.id+"# "+textNama1.getText().toString();
                        String jumlah = new Uang().convertToAngka(textJumlah.getText().toString());
                        String user = Session.getUserId();

                        // validasi form
                        if (textNama1.getText().toString().equals("")){
                            Toast.makeText(HutangDetailActivity.this, "Masukkan keterangan", Toast.LENGTH_SHORT).show();
                        }
                        else if (jumlah.equals("") || jumlah.equals("0")) {
                            Toast.makeText(HutangDetailActivity.this, R.string.masukkan_jumlah, Toast.LENGTH_SHORT).show();
                        }
                        else {
                            //memastikan bahwa jumlah ditulis dengan angka
                            long jum = 0;
                            try {
                                jum = Long.parseLong(jumlah);
                            } catch (Exception e){
                                Toast.makeText(HutangDetailActivity.this, R.string.jumlah_tidak_valid, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Only the increase over the original amount is compared with the
                            // remaining balance, and a lower amount always passes. For example,
                            // with sisahutang 20000 and an original 30000, a new 45000 (increase
                            // 15000) is accepted and 55000 (increase 25000) is rejected.
                            if ((jum-jmlAwal) > sisahutang) {
                                Toast.makeText(HutangDetailActivity.this, "Jumlah bayar melebihi sisa hutang", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // database manager
                            DatabaseManager db = new DatabaseManager(HutangDetailActivity.this);
                            // menyimpan data ke db
                            boolean result = db.updateRow(TblTransaksi.getTABLE(),
                                    new String[]{TblTransaksi.getTanggal(), TblTransaksi.getJam(),
                                            TblTransaksi.getNama(), TblTransaksi.getJenis(),
                                            TblTransaksi.getJumlah(), TblTransaksi.getUser()},
                                    new String[]{tanggal, jam, nama, "HUTANG", jumlah, user},
                                    TblTransaksi.getId()+"="+DatabaseUtils.sqlEscapeString(idbayar));
                            if (result == true) {
                                Toast.makeText(HutangDetailActivity.this, R.string.data_berhasil_disimpan, Toast.LENGTH_SHORT).show();
                                db.close();

                                // load data baru
                                new LoadAllData().execute();

                                // close dialog
                                loginDialog.dismiss();
                            } else {
                                Toast.makeText(HutangDetailActivity.this, R.string.data_gagal_disimpan, Toast.LENGTH_SHORT).show();
                                db.close();
                            }
                        }
                    }
                });

                // Deletes the payment at once, with no confirmation step. The debt deletion
                // further down asks first.
                btnHapus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // database manager
                        DatabaseManager db = new DatabaseManager(HutangDetailActivity.this);
                        // menghapus data dari db
                        boolean result = db.deleteRow(TblTransaksi.getTABLE(),
                                TblTransaksi.getId()+"="+DatabaseUtils.sqlEscapeString(idbayar));
                        if (result == true) {
                            Toast.makeText(HutangDetailActivity.this, R.string.data_berhasil_dihapus, Toast.LENGTH_SHORT).show();
                            db.close();

                            // load data baru
                            new LoadAllData().execute();

                            // close dialog
                            loginDialog.dismiss();
                        } else {
                            Toast.makeText(HutangDetailActivity.this, R.string.data_gagal_dihapus, Toast.LENGTH_SHORT).show();
                            db.close();
                        }
                    }
                });
                loginDialog.show();
            }
        });

        // Started after every listener is in place. Until it finishes, listData is empty and the
        // totals are 0.
        new LoadAllData().execute();

        // memuat iklan banner
        AdView adView = (AdView) this.findViewById(R.id.adView);
        // Requests a banner ad through the Google Mobile Ads SDK for the AdView in the layout.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_aksi, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id hides the field id, so the code below refers to the debt's id as
        // HutangDetailActivity.this.id.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The action-bar up arrow closes the screen.
                finish();
                return true;

            // menu ubah
            case R.id.action_ubah:
                final Dialog loginDialog = new Dialog(HutangDetailActivity.this);
                // Opens the debt-edit dialog, prefilled with the current nama, keterangan and
                // jumlah fields.
                loginDialog.setContentView(R.layout.dialog_hutang);
                loginDialog.setTitle("Ubah Hutang");
                Button btnBatal = (Button) loginDialog.findViewById(R.id.btnBatal);
                Button btnSimpan = (Button) loginDialog.findViewById(R.id.btnSimpan);
                final TextView textNama = (TextView) loginDialog.findViewById(R.id.textNama);
                final TextView textKeterangan = (TextView) loginDialog.findViewById(R.id.textKeterangan);
                final EditText textJumlah = (EditText) loginDialog.findViewById(R.id.textJumlah);


                // Here the watcher is attached before the amount is set below, so the raw jumlah
                // from the Intent or from an earlier edit is formatted as soon as it is shown.
                textJumlah.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int i, int i2, int i3) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        try {
                            if (!textJumlah.getText().toString().equals("")) {
                                textJumlah.removeTextChangedListener(this);
                                textJumlah.setText(new Uang().convertToRibuan(Long.parseLong(new Uang().convertToAngka(textJumlah.getText().toString()))));
                                textJumlah.setSelection(textJumlah.getText().toString().length());  //penempatan cursor di akhir
                                textJumlah.addTextChangedListener(this);
                            }
                        } catch(Exception ex) {
                            ex.printStackTrace();
                            textJumlah.addTextChangedListener(this);
                        }
                    }
                });


                textNama.setText(nama);
                textKeterangan.setText(keterangan);
                textJumlah.setText(jumlah);
                btnSimpan.setText("Ubah");

                btnSimpan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String nma = textNama.getText().toString();
                        String ket = textKeterangan.getText().toString();
                        String jml = new Uang().convertToAngka(textJumlah.getText().toString());

                        // validasi form
                        if (nma.equals("")){
                            Toast.makeText(HutangDetailActivity.this, "Masukkan nama pemberi hutang", Toast.LENGTH_SHORT).show();
                        }
                        else if (jml.equals("") || jml.equals("0")) {
                            Toast.makeText(HutangDetailActivity.this, R.string.masukkan_jumlah, Toast.LENGTH_SHORT).show();
                        }
                        else if (jml.matches("[-+]?[0-9]+") && Long.parseLong(jml) < ttlbayar) {
                            Toast.makeText(HutangDetailActivity.this, "Jumlah hutang lebih sedikit dari pada yang sudah dibayarkan", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            //memastikan bahwa jumlah ditulis dengan angka
                            try {
                                // The parsed value is discarded. The parse only checks that the
                                // text is a valid long.
                                Long.parseLong(jml);
                            } catch (Exception e){
                                Toast.makeText(HutangDetailActivity.this, R.string.jumlah_tidak_valid, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // database manager
                            DatabaseManager db = new DatabaseManager(HutangDetailActivity.this);
                            // Updates only nama, keterangan and jumlah of the debt row whose id
                            // equals the escaped debt id.
                            boolean result = db.updateRow(TblHutangPiutang.getTABLE(),
                                    new String[]{TblHutangPiutang.getNama(), TblHutangPiutang.getKeterangan(),
                                            TblHutangPiutang.getJumlah()},
                                    new String[]{nma, ket, jml},
                                    TblHutangPiutang.getId()+"="+DatabaseUtils.sqlEscapeString(HutangDetailActivity.this.id));
                            // The activity fields are updated before the reload starts, because
                            // LoadAllData reads jumlah to compute sisahutang. The header amount is
                            // formatted here because jml is a bare digit string.
                            if (result == true) {
                                HutangDetailActivity.this.nama = nma;
                                HutangDetailActivity.this.keterangan = ket;
                                HutangDetailActivity.this.jumlah = jml;
                                HutangDetailActivity.this.textNama.setText(nma);
                                HutangDetailActivity.this.textKeterangan.setText(ket);
                                HutangDetailActivity.this.textJumlah.setText(new Uang().convertToRibuan(Long.parseLong(jml)));
                                new LoadAllData().execute();

                                Toast.makeText(HutangDetailActivity.this, R.string.data_berhasil_disimpan, Toast.LENGTH_SHORT).show();
                                // close dialog
                                loginDialog.dismiss();
                            } else {
                                Toast.makeText(HutangDetailActivity.this, R.string.data_gagal_disimpan, Toast.LENGTH_SHORT).show();
                            }
                            // Closed on both the success path and the failure path.
                            db.close();
                        }
                    }
                });

                btnBatal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loginDialog.dismiss();
                    }
                });
                loginDialog.show();
                return true;

            // menu hapus
            case R.id.action_hapus:
                // A debt can be deleted only when the last load found no payments for it, so
                // payments must be deleted first.
                if (listData.isEmpty()) {
                    //membuat dialog konfirmasi
                    AlertDialog.Builder adb = new AlertDialog.Builder(this);
                    adb.setIcon(android.R.drawable.ic_dialog_alert);
                    adb.setTitle("Konfirmasi");
                    adb.setMessage("Apakah anda ingin menghapus data ini?");

                    //konfirmasi ya yang akan menjalankan query delete ke db
                    adb.setPositiveButton(R.string.ya, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DatabaseManager db = new DatabaseManager(HutangDetailActivity.this);
                            // On success the activity finishes, because the record it shows no
                            // longer exists. On failure the screen stays open and only the alert
                            // is closed.
                            boolean result = db.deleteRow(TblHutangPiutang.getTABLE(),
                                    TblHutangPiutang.getId()+"="+DatabaseUtils.sqlEscapeString(HutangDetailActivity.this.id));
                            if (result == true) {
                                Toast.makeText(HutangDetailActivity.this, R.string.data_berhasil_dihapus, Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                                finish();
                            } else {
                                Toast.makeText(HutangDetailActivity.this, R.string.data_gagal_dihapus, Toast.LENGTH_SHORT).show();
                            }
                            db.close();
                            dialog.dismiss();
                        }
                    });
                    //konfirmasi tidak untuk membatalkan
                    adb.setNegativeButton(R.string.batal, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // The dialog cannot be dismissed with back or with a tap outside it, so the
                    // user has to choose one of the two buttons.
                    adb.setCancelable(false);
                    adb.create().show();
                } else {
                    Toast.makeText(this, "Hapus pembayaran terlebih dahulu", Toast.LENGTH_SHORT).show();
                }
                return true;
        }
        // Menu items not handled above are passed to the default handling.
        return super.onOptionsItemSelected(item);
    }

    // class ViewHolder untuk merancang model data yang akan digunakan pada listview
    static class ViewHolder {
        /**
         * Holds the five views of one row so that a recycled row does not need findViewById again.
         */
        TextView textId;
        TextView textTanggal;
        TextView textJam;
        TextView textNama;
        TextView textJumlah;
    }

    // class MyAdapter untuk mencetak tampilan listview
    public class MyAdapter extends BaseAdapter {
        /**
         * Holds the same list object that LoadAllData passed in. The adapter does not copy it.
         */
        private List<Transaksi> mList;

        // Hold a reference to the LayoutInflater
        private LayoutInflater inflater = null;

        public MyAdapter(List<Transaksi> list) {
            // copy reference to list
            mList = list;
            inflater = (LayoutInflater) HutangDetailActivity.this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Get the number of items in the list
            return mList.size();
        }

        /**
         * Returns the position, not the Transaksi. The click listener reads its data from the row
         * views instead.
         */
        @Override
        public Object getItem(int position) {
            // Get the item in the list at position
            return position;
        }

        @Override
        public long getItemId(int position) {
            // Get the ID for the item at position
            return position;
        }

        /**
         * Inflates list_bayarhutang only when there is no view to recycle, and keeps its
         * ViewHolder in the view's tag. Every field is set again on each call because a recycled
         * row still shows the values of its previous item.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // First let's verify the convertView is not null
            if (view == null) {
                // This a new view we inflate the new layout
                view = inflater.inflate(R.layout.list_bayarhutang, parent, false);
                // Now we can fill the layout with the right values
                TextView textId = (TextView) view.findViewById(R.id.textId);
                TextView textTanggal = (TextView) view.findViewById(R.id.textTanggal);
                TextView textJam = (TextView) view.findViewById(R.id.textJam);
                TextView textNama = (TextView) view.findViewById(R.id.textNama);
                TextView textJumlah = (TextView) view.findViewById(R.id.textJumlah);

                //implementasi kelas ViewHolder
                holder = new ViewHolder();
                holder.textId = textId;
                holder.textTanggal = textTanggal;
                holder.textJam = textJam;
                holder.textNama = textNama;
                holder.textJumlah = textJumlah;

                view.setTag(holder);

            } else {
                // view already defined, retrieve view holder
                holder = (ViewHolder) view.getTag();
            }

            Transaksi data = mList.get(position);
            // The id is written as text into a row view so the click listener can read it back as
            // idbayar.
            holder.textId.setText(data.getId()+"");
            holder.textTanggal.setText(data.getTanggal());
            holder.textJam.setText(data.getJam());
            holder.textNama.setText(data.getNama());
            // Amounts are stored as long values and are formatted with convertToRibuan only for
            // display.
            holder.textJumlah.setText(new Uang().convertToRibuan(data.getJumlah()));

            return view;
        }
    }

    // class LoadAllData untuk load semua data dari database dan memasukkannya kedalam array
    class LoadAllData extends AsyncTask<String, String, String> {
        // filled on the worker thread, handed to the screen in onPostExecute
        ArrayList<Transaksi> listData;
        /**
         * These are the task's own copies of the results. They are built on the worker thread and
         * copied to the activity's fields only in onPostExecute, on the UI thread, so the dialogs
         * never see a half-filled list.
         */
        long ttlbayar, sisahutang;
        String status;

        @Override
        protected String doInBackground(String... args) {
            // Reset at the start of each run so the totals are always rebuilt from the database.
            listData = new ArrayList<>();
            ttlbayar = 0;
            sisahutang = 0;
            // query ke db untuk load semua data
            DatabaseManager db = new DatabaseManager(HutangDetailActivity.this);
            // Selects the transactions with jenis "HUTANG" whose nama starts with "HTG-<id># ".
            // sqlEscapeString quotes the pattern, and the trailing % matches any text after the
            // prefix.
            ArrayList<ArrayList<Object>> data = db.ambilSemuaBaris(TblTransaksi.getTABLE(),
                    TblTransaksi.getRows(),
                    TblTransaksi.getJenis()+"='HUTANG' AND " +
                            TblTransaksi.getNama()+" LIKE "+DatabaseUtils.sqlEscapeString("HTG-"+id+"# %"),
                    null, null);
            for (int i=0; i < data.size(); i++) {
                ArrayList<Object> row = data.get(i);
                Transaksi b = new Transaksi();
                // Columns are read by index using the TblTransaksi index constants, which must
                // match the column order of TblTransaksi.getRows().
                b.setId(row.get(TblTransaksi.getIndexId()).toString());
                b.setTanggal(row.get(TblTransaksi.getIndexTanggal()).toString());
                b.setJam(row.get(TblTransaksi.getIndexJam()).toString());
                b.setNama(row.get(TblTransaksi.getIndexNama()).toString());
                b.setJumlah(Long.parseLong(row.get(TblTransaksi.getIndexJumlah()).toString()));
                listData.add(b);

                // Adds up every payment. For example, with a debt of 100000 and payments of 30000
                // and 20000, ttlbayar is 50000 and sisahutang is 50000, so the status is "BELUM
                // LUNAS".
                ttlbayar += Long.parseLong(row.get(TblTransaksi.getIndexJumlah()).toString());
            }
            // Reads the activity's jumlah field from the worker thread. The debt-edit save updates
            // that field before it starts this task.
            sisahutang = Long.parseLong(new Uang().convertToAngka(jumlah)) - ttlbayar;
            // A negative balance is clamped to 0, and the debt counts as LUNAS. For example,
            // jumlah 40000 with ttlbayar 50000 gives -10000, which is stored as 0.
            if (sisahutang <= 0) {
                status = "LUNAS";
                sisahutang = 0;
            } else {
                status = "BELUM LUNAS";
            }
            db.close();
            return null;
        }

        @Override
        protected void onPostExecute(String args) {
            // Runs on the UI thread, so the shared fields that the dialogs check are replaced here
            // in one step.
            HutangDetailActivity.this.listData = listData;
            HutangDetailActivity.this.ttlbayar = ttlbayar;
            HutangDetailActivity.this.sisahutang = sisahutang;
            HutangDetailActivity.this.status = status;
            // membuat adapter dan memasukkan ke listview
            MyAdapter adapter = new MyAdapter(listData);
            // A new adapter is built for every load instead of refreshing the old one.
            listView.setAdapter(adapter);
            textSisa.setText(new Uang().convertToRibuan(sisahutang));

            // mengontrol tombol fab apakah akan ditampilkan atau tidak
            if (status.equals("LUNAS")) {
                // A LUNAS debt takes no new payments, so the add button is hidden. Existing
                // payments can still be edited or deleted from the list, and the button shows
                // again if the balance rises above 0.
                fab.setVisibility(View.GONE);
            } else {
                fab.setVisibility(View.VISIBLE);
            }
        }
    }
}
