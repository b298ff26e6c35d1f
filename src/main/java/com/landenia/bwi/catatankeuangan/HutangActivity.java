/*
 * Shows the signed-in user's HUTANG rows from TblHutangPiutang as a list, with each row's
 * remaining amount and status derived from matching TblTransaksi rows. LoadAllData runs the
 * queries off the UI thread and hands its finished list to MyAdapter in onPostExecute. It runs
 * from onStart and again after each save, so the list is rebuilt whenever the screen becomes
 * visible or a record is added. The floating button opens a dialog that validates and inserts a
 * new HUTANG row. Tapping a row copies the values shown in its TextViews into an Intent for
 * HutangDetailActivity.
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

public class HutangActivity extends AppCompatActivity {

    ListView listView;
    /**
     * Replaced only in LoadAllData.onPostExecute on the UI thread, so it holds the list from the
     * most recent completed load.
     */
    ArrayList<Hutang> listData;

    /**
     * Caches one inflated row's TextViews so findViewById runs once per row view; it is stored as
     * the row's tag and read back when the row is recycled.
     */
    static class ViewHolder {
        TextView textId;
        TextView textTanggal;
        TextView textJam;
        TextView textNama;
        TextView textKeterangan;
        TextView textJenis;
        TextView textJumlah;
        TextView textUser;
        TextView textStatus;
        TextView textSisa;
    }

    /**
     * Binds each Hutang to one list_hutang row, formatting jumlah and sisa through
     * Uang.convertToRibuan; it reads the list it was given and never changes it.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater=null;
        private List<Hutang> mList;

        public MyAdapter(List<Hutang> mList){
            this.mList = mList;
            inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the Hutang object, so anything that calls
            // getItem receives an index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView;
            final ViewHolder holder;

            // A null convertView means there is no recycled row, so a new row is inflated and its
            // holder is built; otherwise the holder is taken from the recycled row's tag.
            if (convertView == null) {
                rowView = inflater.inflate(R.layout.list_hutang, parent,false);

                holder = new ViewHolder();
                holder.textId = (TextView) rowView.findViewById(R.id.textId);
                holder.textTanggal = (TextView) rowView.findViewById(R.id.textTanggal);
                holder.textJam = (TextView) rowView.findViewById(R.id.textJam);
                holder.textNama = (TextView) rowView.findViewById(R.id.textNama);
                holder.textKeterangan = (TextView) rowView.findViewById(R.id.textKeterangan);
                holder.textJenis = (TextView) rowView.findViewById(R.id.textJenis);
                holder.textJumlah = (TextView) rowView.findViewById(R.id.textJumlah);
                holder.textUser = (TextView) rowView.findViewById(R.id.textUser);
                holder.textStatus = (TextView) rowView.findViewById(R.id.textStatus);
                holder.textSisa = (TextView) rowView.findViewById(R.id.textSisa);
                rowView.setTag(holder);
            } else{
                rowView = (View) convertView;
                holder = (ViewHolder) rowView.getTag();
            }

            Hutang c = mList.get(position);
            // The id is written into the row so the item click handler can read it back from the
            // view.
            holder.textId.setText(""+c.getId());
            holder.textTanggal.setText(c.getTanggal());
            holder.textJam.setText(c.getJam());
            holder.textNama.setText(c.getNama());
            holder.textKeterangan.setText(c.getKeterangan());
            holder.textJenis.setText(c.getJenis());
            holder.textJumlah.setText(new Uang().convertToRibuan(c.getJumlah()));
            holder.textUser.setText(c.getUser());
            holder.textStatus.setText(c.getStatus());
            // sisa is kept as a digit string ("0" or a positive amount) by LoadAllData and is
            // parsed back to long here for formatting.
            holder.textSisa.setText(new Uang().convertToRibuan(Long.parseLong(c.getSisa())));

            return rowView;
        }
    }

    /**
     * Builds its own list in the background and publishes it to the activity's field only in
     * onPostExecute, so the adapter never sees a half-filled list.
     */
    class LoadAllData extends AsyncTask<String, String, String>{
        ArrayList<Hutang> listData;

        @Override
        protected String doInBackground(String... param) {
            listData = new ArrayList<Hutang>();

            DatabaseManager manager = new DatabaseManager(HutangActivity.this);
            // Selects rows whose jenis is 'HUTANG' and whose user equals the session user id,
            // newest tanggal first; the user id is appended to the condition without quotes.
            ArrayList<ArrayList<Object>> data = manager.ambilSemuaBaris(TblHutangPiutang.getTABLE(), TblHutangPiutang.getRows(), TblHutangPiutang.getJenis()+"='HUTANG' and "+ TblHutangPiutang.getUser()+"="+ Session.getUserId(), TblHutangPiutang.getTanggal()+" desc", null);
            for (int i = 0; i < data.size(); i++){
                ArrayList<Object> row = data.get(i);

                Hutang hutang = new Hutang();
                hutang.setId(row.get(TblHutangPiutang.getIndexId()).toString());
                hutang.setTanggal(row.get(TblHutangPiutang.getIndexTanggal()).toString());
                hutang.setJam(row.get(TblHutangPiutang.getIndexJam()).toString());
                hutang.setNama(row.get(TblHutangPiutang.getIndexNama()).toString());
                hutang.setKeterangan(row.get(TblHutangPiutang.getIndexKeterangan()).toString());
                hutang.setJenis(row.get(TblHutangPiutang.getIndexJenis()).toString());
                hutang.setJumlah(Long.parseLong(row.get(TblHutangPiutang.getIndexJumlah()).toString()));
                hutang.setUser(row.get(TblHutangPiutang.getIndexUser()).toString());

                // Finds the transaction rows linked to this record: jenis 'HUTANG' and nama
                // beginning with "HTG-", then the record id, then "# ". The "#" after the id keeps
                // id 1 from also matching rows for id 12.
                ArrayList<ArrayList<Object>> listPembayaran = manager.ambilSemuaBaris(TblTransaksi.getTABLE(), TblTransaksi.getRows(), TblTransaksi.getJenis()+"='HUTANG' AND "+ TblTransaksi.getNama() +" LIKE 'HTG-"+row.get(TblHutangPiutang.getIndexId()).toString()+"# %'", null, null);
                long totalPembayaran = 0;
                for (int j = 0; j < listPembayaran.size(); j++){
                    totalPembayaran += Long.parseLong(listPembayaran.get(j).get(TblTransaksi.getIndexJumlah()).toString());
                }

                // Remaining amount is jumlah minus the sum of linked transactions; for example
                // 500000 - (200000 + 100000) = 200000, giving status "" and sisa "200000", while
                // payments totalling 500000 or more give "LUNAS" and "0".
                long sisaHutang = Long.parseLong(row.get(TblHutangPiutang.getIndexJumlah()).toString()) - totalPembayaran;
                if (sisaHutang <= 0){
                    hutang.setStatus("LUNAS");
                    hutang.setSisa("0");
                } else {
                    hutang.setStatus("");
                    hutang.setSisa(""+sisaHutang);
                }

                listData.add(hutang);
            }
            // One DatabaseManager serves the outer query and every per-row payment query, and it
            // is closed only after the loop ends.
            manager.close();

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            HutangActivity.this.listData = listData;
            // A new adapter is built on each load instead of refreshing the old one.
            MyAdapter adp = new MyAdapter(listData); listView.setAdapter(adp);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Loading here rather than in onCreate means the list is queried again each time the
        // activity returns to the foreground, for example after HutangDetailActivity closes.
        new LoadAllData().execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hutang);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh Dialog and new listeners are created on every tap, so no input from an
                // earlier dialog carries over.
                final Dialog d = new Dialog(HutangActivity.this);
                d.setContentView(R.layout.dialog_hutang);
                d.setTitle("Tambah Hutang");
                final Button btnBatal = (Button) d.findViewById(R.id.btnBatal);
                final Button btnSimpan = (Button) d.findViewById(R.id.btnSimpan);
                final TextView textNama = (TextView) d.findViewById(R.id.textNama);
                final TextView textKeterangan = (TextView) d.findViewById(R.id.textKeterangan);
                final EditText textJumlah = (EditText) d.findViewById(R.id.textJumlah);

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
                            // Reformats the amount as the user types; the listener is removed
                            // before setText because setText would otherwise trigger
                            // afterTextChanged again and recurse.
                            if (!textJumlah.getText().toString().equals("")){
                                textJumlah.removeTextChangedListener(this);
                                textJumlah.setText(new Uang().convertToRibuan(Long.parseLong(new Uang().convertToAngka(textJumlah.getText().toString()))));
                                // Keeps the cursor at the end, since replacing the text would
                                // otherwise move it.
                                textJumlah.setSelection(textJumlah.getText().toString().length());
                                textJumlah.addTextChangedListener(this);
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                            textJumlah.addTextChangedListener(this);
                        }
                    }
                });

                btnBatal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        d.dismiss();
                    }
                });

                btnSimpan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String tanggal = new Waktu().getTanggal();
                        String jam = new Waktu().getJam();
                        String nama = textNama.getText().toString();
                        String keterangan = textKeterangan.getText().toString();
                        // The displayed text is formatted, so convertToAngka is applied before the
                        // amount is validated and stored.
                        String jumlah = new Uang().convertToAngka(textJumlah.getText().toString());
                        String valUser = Session.getUserId();

                        // Checks run in order: empty nama, then an empty or "0" amount, then
                        // whether the amount parses as a long; the first failure shows a toast and
                        // nothing is saved.
                        if (nama.equals("")){
                            Toast.makeText(HutangActivity.this, "Masukkan nama pemberi hutang", Toast.LENGTH_SHORT).show();
                        } else if (jumlah.equals("") || jumlah.equals("0")){
                            Toast.makeText(HutangActivity.this, R.string.masukkan_jumlah, Toast.LENGTH_SHORT).show();
                        } else {
                            // only checks that the amount is a valid integer
                            try {
                                Long.parseLong(jumlah);
                            } catch (Exception e){
                                Toast.makeText(HutangActivity.this, R.string.jumlah_tidak_valid, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            DatabaseManager manager = new DatabaseManager(HutangActivity.this);

                            // jenis is fixed to "HUTANG" so the new row matches the LoadAllData
                            // query; tanggal and jam come from Waktu at the moment of saving.
                            boolean result = manager.insertRow(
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
                                            "HUTANG",
                                            jumlah,
                                            valUser
                                    }
                            );

                            if (result){
                                Toast.makeText(HutangActivity.this, R.string.data_berhasil_disimpan, Toast.LENGTH_SHORT).show();
                                manager.close();

                                // Reloads the list before closing the dialog so the new row shows
                                // up; on failure the dialog stays open with the input intact.
                                new LoadAllData().execute();

                                d.dismiss();
                            } else {
                                Toast.makeText(HutangActivity.this, R.string.data_gagal_disimpan, Toast.LENGTH_SHORT).show();
                                manager.close();
                            }
                        }
                    }
                });

                d.show();
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Values are read from the tapped row's TextViews rather than from listData by
                // position, so the header view added below does not shift which record is opened.
                String id = ((TextView)view.findViewById(R.id.textId)).getText().toString();
                String tanggal = ((TextView)view.findViewById(R.id.textTanggal)).getText().toString();
                String jam = ((TextView)view.findViewById(R.id.textJam)).getText().toString();
                String nama = ((TextView)view.findViewById(R.id.textNama)).getText().toString();
                String keterangan = ((TextView)view.findViewById(R.id.textKeterangan)).getText().toString();
                String jenis = ((TextView)view.findViewById(R.id.textJenis)).getText().toString();
                String jumlah = ((TextView)view.findViewById(R.id.textJumlah)).getText().toString();
                String user = ((TextView)view.findViewById(R.id.textUser)).getText().toString();

                Intent detail = new Intent(HutangActivity.this, HutangDetailActivity.class);
                detail.putExtra("id", id);
                detail.putExtra("tanggal", tanggal);
                detail.putExtra("jam", jam);
                detail.putExtra("nama", nama);
                detail.putExtra("keterangan", keterangan);
                detail.putExtra("jenis", jenis);
                // jumlah is passed as the formatted display text, not the raw number stored in the
                // database.
                detail.putExtra("jumlah", jumlah);
                detail.putExtra("user", user);
                startActivity(detail);
            }
        });

        listView.setHeaderDividersEnabled(true);
        listView.setFooterDividersEnabled(true);
        View spacer = new View(this);
        // The empty header and footer views add spacing before the first and after the last row,
        // and the divider flags draw lines next to them.
        listView.addHeaderView(spacer);
        listView.addFooterView(new View(this));

        // Requests a banner ad into the layout's AdView each time the activity is created.
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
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
