/*
 * Lists the signed-in user's PIUTANG records and lets the user add new ones. The floating button
 * opens a dialog whose amount field is re-formatted with thousand separators while typing. Saving
 * validates the fields, inserts a TblHutangPiutang row tagged PIUTANG with the current date, time
 * and Session user, and reloads the list. LoadAllData runs on every onStart and after each insert.
 * Off the UI thread it builds Hutang objects and subtracts the matching TblTransaksi payments to
 * get each remainder and LUNAS status, then installs a fresh MyAdapter. Tapping a row copies the
 * texts shown in that row into an Intent for PiutangDetailActivity.
 */
package com.landenia.bwi.catatankeuangan;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.landenia.bwi.catatankeuangan.database.DatabaseManager;
import com.landenia.bwi.catatankeuangan.database.TblHutangPiutang;
import com.landenia.bwi.catatankeuangan.database.TblTransaksi;
import com.landenia.bwi.catatankeuangan.entity.Hutang;
import com.landenia.bwi.catatankeuangan.fungsi.Uang;
import com.landenia.bwi.catatankeuangan.fungsi.Waktu;

import java.util.ArrayList;
import java.util.List;

public class PiutangActivity extends AppCompatActivity {

    ListView listView;
    /**
     * Replaced as a whole by each LoadAllData run in onPostExecute.
     */
    ArrayList<Hutang> listData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_piutang);

        ActionBar actionBar = getSupportActionBar();
        if( actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(PiutangActivity.this);
                dialog.setContentView(R.layout.dialog_hutang);
                dialog.setTitle("Tambah Piutang");

                final Button btnBatal = dialog.findViewById(R.id.btnBatal);
                final Button btnSimpan = dialog.findViewById(R.id.btnSimpan);
                final TextView textNama = dialog.findViewById(R.id.textNama);
                final TextView textKeterangan = dialog.findViewById(R.id.textKeterangan);
                // Holds the formatted amount. Uang.convertToAngka turns it back into plain digits
                // before parsing or saving.
                final EditText textJumlah = dialog.findViewById(R.id.textJumlah);

                // ribuan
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
                            if (!textJumlah.getText().toString().equals("")) {
                                // setText below would fire afterTextChanged again, so the listener
                                // is detached first to avoid endless re-entry.
                                textJumlah.removeTextChangedListener(this); // Remove listener
                                // The current text is stripped to digits, parsed as a long, and
                                // formatted again with Uang.convertToRibuan.
                                String data = new Uang().convertToRibuan(Long.parseLong(new Uang().convertToAngka(textJumlah.getText().toString())));
                                textJumlah.setText(data);
                                // setText puts the cursor at the start, so it is moved back to the
                                // end for continued typing.
                                textJumlah.setSelection(textJumlah.getText().toString().length());
                                textJumlah.addTextChangedListener(this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            textJumlah.addTextChangedListener(this);
                        }
                    }
                });

                // batal
                btnBatal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                // simpan
                btnSimpan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String tanggal =  new Waktu().getTanggal();
                        String jam = new Waktu().getJam();
                        String nama = textNama.getText().toString();
                        String keterangan = textKeterangan.getText().toString();
                        // The digits-only form of the amount is what gets validated and stored.
                        String jumlah = new Uang().convertToAngka(textJumlah.getText().toString());
                        String userId = Session.getUserId();

                        if (nama.equals("")) {
                            Toast.makeText(PiutangActivity.this, "Masukkan nama penerima piutang", Toast.LENGTH_SHORT).show();
                        } else if (jumlah.equals("") || jumlah.equals("0")) {
                            Toast.makeText(PiutangActivity.this, R.string.masukkan_jumlah, Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                // The parse only proves that the amount fits in a long. Its result
                                // is discarded.
                                Long.parseLong(jumlah);
                            } catch (Exception e) {
                                Toast.makeText(PiutangActivity.this, R.string.jumlah_tidak_valid, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            DatabaseManager db = new DatabaseManager(PiutangActivity.this);
                            // Column names and values are matched by position in the two arrays.
                            // jenis is fixed to "PIUTANG", which is the value LoadAllData filters
                            // on.
                            boolean result = db.insertRow(
                                    TblHutangPiutang.getTABLE(),
                                    new String[]{
                                            TblHutangPiutang.getTanggal(),
                                            TblHutangPiutang.getJam(),
                                            TblHutangPiutang.getNama(),
                                            TblHutangPiutang.getKeterangan(),
                                            TblHutangPiutang.getJenis(),
                                            TblHutangPiutang.getJumlah(),
                                            TblHutangPiutang.getUser()
                                    },
                                    new String[]{
                                            tanggal,
                                            jam,
                                            nama,
                                            keterangan,
                                            "PIUTANG",
                                            jumlah,
                                            userId
                                    }
                            );
                            if (result) {
                                Toast.makeText(PiutangActivity.this, R.string.data_berhasil_disimpan, Toast.LENGTH_SHORT).show();
                                // Closed before the reload because LoadAllData opens its own
                                // DatabaseManager.
                                db.close();

                                new LoadAllData().execute(); // refresh list

                                // The dialog is dismissed only on success. After a failed insert
                                // it stays open with the entered values.
                                dialog.dismiss();
                            } else {
                                Toast.makeText(PiutangActivity.this, R.string.data_gagal_disimpan, Toast.LENGTH_SHORT).show();
                                db.close();
                            }
                        }
                    }
                });

                dialog.show();
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View rowView, int i, long l) {
                // Values are read back from the row's TextViews rather than from listData. The
                // detail screen therefore receives displayed strings; jumlah, for instance,
                // arrives in its formatted form.
                String id = ((TextView)rowView.findViewById(R.id.textId)).getText().toString();
                String tanggal = ((TextView)rowView.findViewById(R.id.textTanggal)).getText().toString();
                String jam = ((TextView)rowView.findViewById(R.id.textJam)).getText().toString();
                String nama = ((TextView)rowView.findViewById(R.id.textNama)).getText().toString();
                String keterangan = ((TextView)rowView.findViewById(R.id.textKeterangan)).getText().toString();
                String jenis = ((TextView)rowView.findViewById(R.id.textJenis)).getText().toString();
                String jumlah = ((TextView)rowView.findViewById(R.id.textJumlah)).getText().toString();
                String user = ((TextView)rowView.findViewById(R.id.textUser)).getText().toString();

                Intent intent = new Intent(PiutangActivity.this, PiutangDetailActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("tanggal", tanggal);
                intent.putExtra("jam", jam);
                intent.putExtra("nama", nama);
                intent.putExtra("keterangan", keterangan);
                intent.putExtra("jenis", jenis);
                intent.putExtra("jumlah", jumlah);
                intent.putExtra("user", user);
                startActivity(intent);
            }
        });

        // The empty header and footer views make dividers appear above the first and below the
        // last item. The header shifts positions by one, which doesn't matter because the click
        // handler ignores the position.
        listView.setHeaderDividersEnabled(true);
        listView.setFooterDividersEnabled(true);
        View view = new View(this);
        listView.addHeaderView(view);
        listView.addFooterView(new View(this));

        // iklan
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the up arrow enabled on the action bar above by simply finishing.
        if (item.getItemId() == android.R.id.home) { // ketika klik back button di toolbar
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading on every start means that returning from another screen shows the current
        // data.
        new LoadAllData().execute();
    }

    class LoadAllData extends AsyncTask<String, String, String> {
        /**
         * Built off the UI thread and handed to the activity only in onPostExecute, which runs on
         * the UI thread.
         */
        ArrayList<Hutang> listData;

        @Override
        protected String doInBackground(String... strings) {

            // mengambil semua data ke arraylist
            listData = new ArrayList<>();

            DatabaseManager db = new DatabaseManager(PiutangActivity.this);
            // Selects only PIUTANG rows belonging to the Session user id, with the newest tanggal
            // first.
            ArrayList<ArrayList<Object>> data = db.ambilSemuaBaris(
                    TblHutangPiutang.getTABLE(),
                    TblHutangPiutang.getRows(),
                    TblHutangPiutang.getJenis() + "='PIUTANG' and " + TblHutangPiutang.getUser() + "=" + Session.getUserId(),
                    TblHutangPiutang.getTanggal() + " desc",
                    null
            );
            for (int i=0; i<data.size(); i++){
                ArrayList row = data.get(i);
                Hutang h;
                h = new Hutang();
                h.setId(row.get(TblHutangPiutang.getIndexId()).toString());
                h.setTanggal(row.get(TblHutangPiutang.getIndexTanggal()).toString());
                h.setJam(row.get(TblHutangPiutang.getIndexJam()).toString());
                h.setNama(row.get(TblHutangPiutang.getIndexNama()).toString());
                h.setKeterangan(row.get(TblHutangPiutang.getIndexKeterangan()).toString());
                h.setJenis(row.get(TblHutangPiutang.getIndexJenis()).toString());
                h.setJumlah(Long.parseLong(row.get(TblHutangPiutang.getIndexJumlah()).toString()));
                h.setUser(row.get(TblHutangPiutang.getIndexUser()).toString());

                // menghitung posisi hutang / piutang
                ArrayList<ArrayList<Object>> transaksi = db.ambilSemuaBaris(
                        TblTransaksi.getTABLE(),
                        TblTransaksi.getRows(),
                        TblTransaksi.getJenis() + "='PIUTANG' AND " + TblTransaksi.getNama() + " LIKE 'PTG-" + row.get(TblHutangPiutang.getIndexId()).toString() + "# %'",
                        null,
                        null
                );
                // The sum of the jumlah values of all matching payments. It stays 0 when there are
                // none.
                long totalBayar = 0;
                for (int j=0; j<transaksi.size(); j++) {
                    totalBayar = totalBayar + Long.parseLong( transaksi.get(j).get(TblTransaksi.getIndexJumlah()).toString() );
                }
                // The remainder is the record's amount minus what has been paid. For example,
                // 500000 - 200000 - 300000 = 0 gives LUNAS.
                long posisi = Long.parseLong(row.get(TblHutangPiutang.getIndexJumlah()).toString()) - totalBayar;
                // Overpayment, i.e. a negative remainder, is also treated as LUNAS with a sisa of
                // "0".
                if (posisi <= 0){
                    h.setStatus("LUNAS");
                    h.setSisa("0");
                } else {
                    h.setStatus("");
                    // sisa is kept as a string of digits. getView parses it back to a long for
                    // formatting.
                    h.setSisa(""+posisi);
                }

                listData.add(h);
            }
            // Closed only after every record's payment query has run.
            db.close();

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // A new adapter is created on every load instead of the old one being updated.
            PiutangActivity.this.listData = listData;
            MyAdapter adapter = new MyAdapter(listData);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Caches a row's views so that findViewById runs once per inflated row, not on every bind.
     */
    static class ViewHolder {
        TextView textId, textTanggal, textJam, textNama, textKeterangan, textJenis, textJumlah, textUser, textStatus, textSisa    ;
    }

    /**
     * Wraps the given list without copying it. getItem and getItemId both return the position, not
     * the Hutang.
     */
    public class MyAdapter extends BaseAdapter {

        private LayoutInflater inflater=null;
        private List<Hutang> mList;

        public MyAdapter(List<Hutang> list) {
            mList = list;
            inflater = ( LayoutInflater )getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            View vi=view;
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered. Otherwise the holder
            // stored in its tag is reused.
            if(view==null){
                vi = inflater.inflate(R.layout.list_hutang, parent, false);
                holder = new ViewHolder();
                holder.textId = vi.findViewById(R.id.textId);                       // id
                holder.textTanggal = vi.findViewById(R.id.textTanggal);             // tanggal
                holder.textJam = vi.findViewById(R.id.textJam);                     // jam
                holder.textNama = vi.findViewById(R.id.textNama);                   // nama
                holder.textKeterangan = vi.findViewById(R.id.textKeterangan);       // keterangan
                holder.textJenis = vi.findViewById(R.id.textJenis);                 // jenis
                holder.textJumlah = vi.findViewById(R.id.textJumlah);               // jumlah
                holder.textUser = vi.findViewById(R.id.textUser);                   // user
                holder.textStatus = vi.findViewById(R.id.textStatus);               // status
                holder.textSisa = vi.findViewById(R.id.textSisa);                   // sisa

                vi.setTag(holder);
            }
            else
                holder=(ViewHolder)vi.getTag();

            // SET VALUE
            Hutang h = mList.get(i);
            holder.textId.setText(h.getId()+"");
            holder.textTanggal.setText(h.getTanggal());
            holder.textJam.setText(h.getJam());
            holder.textNama.setText(h.getNama());
            holder.textKeterangan.setText(h.getKeterangan());
            holder.textJenis.setText(h.getJenis());
            // The raw long amount is shown in thousand-separated form.
            holder.textJumlah.setText(new Uang().convertToRibuan(h.getJumlah()));
            holder.textUser.setText(h.getUser());
            holder.textStatus.setText(h.getStatus());
            // sisa is always "0" or the digits of a positive remainder, as set in LoadAllData, so
            // parseLong gets a numeric string here.
            holder.textSisa.setText(new Uang().convertToRibuan(Long.parseLong(h.getSisa())));

            return vi;
        }

    }
}
