/*
 * Shows and edits a monthly budget for each spending category. A month spinner selects the month,
 * and every selection calls refreshView, which starts a LoadAllData task. That task reads all
 * spending categories and each one's budget row for the chosen month number, then hands the list
 * to MyAdapter and shows the total. Tapping a row opens a dialog whose amount field is reformatted
 * while typing. Saving inserts a budget row when none exists for that month and category, or
 * updates the existing one, and then reloads the list. Rows are keyed by the category id and the
 * month number returned by getTanggal.
 */
package com.landenia.bwi.catatankeuangan;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.landenia.bwi.catatankeuangan.database.DatabaseManager;
import com.landenia.bwi.catatankeuangan.database.TblAnggaran;
import com.landenia.bwi.catatankeuangan.database.TblKategoriPengeluaran;
import com.landenia.bwi.catatankeuangan.entity.IconKategori;
import com.landenia.bwi.catatankeuangan.fungsi.Uang;
import com.landenia.bwi.catatankeuangan.fungsi.Waktu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnggaranActivity extends AppCompatActivity {

    TextView textJudul, textTotalAnggaran;
    ListView listView;
    ArrayList<HashMap<String, String>> listData;
    Spinner spinnerBulan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(new Theme(this).getStyle(false));
        setContentView(R.layout.activity_anggaran);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        // With every thread check permitted, the database reads and writes that the save handler
        // performs on the main thread are not flagged by StrictMode.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        textJudul = (TextView) findViewById(R.id.textJudul);
        // This first title uses the current month; onPostExecute later replaces it with the month
        // the spinner has selected.
        textJudul.setText(getResources().getString(R.string.title_activity_anggaran) + " " + new Waktu().getNamaBulan(Session.getBahasa()) + " " + new Waktu().getTahunOnly());


        textTotalAnggaran = (TextView) findViewById(R.id.textTotalAnggaran);

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The row's values are read back from the list item's text views, which MyAdapter
                // fills (including the id, category id and icon fields), and not from listData.
                String idAnggaran = ((TextView) view.findViewById(R.id.textId)).getText().toString();
                final String idkategori = ((TextView) view.findViewById(R.id.textIdKategori)).getText().toString();
                String namaKategori = ((TextView) view.findViewById(R.id.textNama)).getText().toString();
                String iconKategori = ((TextView) view.findViewById(R.id.textIcon)).getText().toString();
                String anggaran = ((TextView) view.findViewById(R.id.textAnggaran)).getText().toString();

                final Dialog loginDialog = new Dialog(AnggaranActivity.this);
                loginDialog.setContentView(R.layout.dialog_anggaran);
                loginDialog.setTitle(R.string.kategori);

                final TextView textNama = (TextView) loginDialog.findViewById(R.id.textNama);
                final ImageView imageviewIcon = (ImageView) loginDialog.findViewById(R.id.imageviewIcon);
                final EditText textAnggaran = (EditText) loginDialog.findViewById(R.id.textAnggaran);

                textNama.setText(namaKategori);
                // The default icon is the last one in the IconKategori list; if the stored icon
                // text is not a number, that default stays, so with 20 icons a value of "x" shows
                // index 19.
                int indexIcon = new IconKategori().getIcons().size() - 1;
                try {
                    indexIcon = Integer.parseInt(iconKategori);
                } catch (Exception e) {
                }

                imageviewIcon.setImageResource(new IconKategori().getIcons().get(indexIcon));

                // The current budget appears only as a hint, so the field starts empty; saving
                // without typing yields an empty value and the "enter an amount" toast.
                textAnggaran.setHint(anggaran);
                textAnggaran.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Format angka dengan pemisah ribuan
                        try {
                            if (!textAnggaran.getText().toString().equals("")) {
                                // The listener is removed before setText so that rewriting the
                                // text does not call afterTextChanged again. The text goes through
                                // convertToAngka, Long.parseLong and convertToRibuan, and the
                                // cursor is then moved to the end before the listener is added
                                // back.
                                textAnggaran.removeTextChangedListener(this);
                                textAnggaran.setText(new Uang().convertToRibuan(Long.parseLong(new Uang().convertToAngka(textAnggaran.getText().toString()))));
                                textAnggaran.setSelection(textAnggaran.getText().toString().length());
                                textAnggaran.addTextChangedListener(this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Adding the listener back here keeps later edits formatted when the
                            // failure happened after the listener had been removed.
                            textAnggaran.addTextChangedListener(this);
                        }
                    }
                });


                final Button buttonBatal = (Button) loginDialog.findViewById(R.id.btnBatal);
                final Button buttonSimpan = (Button) loginDialog.findViewById(R.id.btnSimpan);
                buttonBatal.setBackgroundResource(new Theme(AnggaranActivity.this).getColorPrimary());
                buttonSimpan.setBackgroundResource(new Theme(AnggaranActivity.this).getColorPrimary());

                buttonBatal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loginDialog.dismiss();

                    }
                });
                buttonSimpan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The stored value is the digit string from convertToAngka, which
                        // LoadAllData and MyAdapter later read with Long.parseLong.
                        String nilai = new Uang().convertToAngka(textAnggaran.getText().toString());
                        if (nilai.equals("")) {
                            Toast.makeText(AnggaranActivity.this, R.string.masukkan_jumlah_anggaran, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            DatabaseManager dBase = new DatabaseManager(AnggaranActivity.this);
                            // The lookup uses the selected month number and this category's id.
                            // With no matching row a new one is inserted with category, month and
                            // amount; otherwise only the amount column of the matching row is
                            // updated. On success the list is reloaded and the dialog closed; on
                            // failure a toast is shown and the dialog stays open.
                            ArrayList<Object> rowAnggaran = dBase.ambilBaris(TblAnggaran.getTABLE(),
                                    TblAnggaran.getRows(), TblAnggaran.getBulan() + "='" + getTanggal() +
                                            "' AND " + TblAnggaran.getKategori() + "='" + idkategori + "'");
                            if (rowAnggaran.isEmpty()) {
                                //Insert jumlah

                                if (dBase.insertRow(TblAnggaran.getTABLE(), new String[]{TblAnggaran.getKategori(), TblAnggaran.getBulan(), TblAnggaran.getAnggaran()},
                                        new String[]{idkategori, getTanggal() + "", nilai})) {
                                    Toast.makeText(AnggaranActivity.this, R.string.data_berhasil_disimpan, Toast.LENGTH_SHORT).show();
                                    refreshView();
                                    loginDialog.dismiss();
                                } else {
                                    Toast.makeText(AnggaranActivity.this, R.string.data_gagal_disimpan, Toast.LENGTH_SHORT).show();
                                }
                            } else {

                                if (dBase.updateRow(TblAnggaran.getTABLE(), new String[]{TblAnggaran.getAnggaran()}, new String[]{nilai},
                                        TblAnggaran.getBulan() + "='" + getTanggal() + "' AND " + TblAnggaran.getKategori() + "='" + idkategori + "'")) {
                                    Toast.makeText(AnggaranActivity.this, R.string.data_berhasil_disimpan, Toast.LENGTH_SHORT).show();
                                    refreshView();
                                    loginDialog.dismiss();
                                } else {
                                    Toast.makeText(AnggaranActivity.this, R.string.data_gagal_disimpan, Toast.LENGTH_SHORT).show();
                                }

                            }
                            // The database is closed after either branch, whether the insert or
                            // update succeeded or not.
                            dBase.close();


                        }

                    }
                });


                loginDialog.show();
            }
        });

        // The months are added 1 to 12 in order, so spinner position p stands for month p + 1; the
        // names use the language from Session.getBahasa.
        List<String> spinnerArray = new ArrayList<>();
        spinnerArray.add(new Waktu().getNamaBulan(1, Session.getBahasa()));
        spinnerArray.add(new Waktu().getNamaBulan(2, Session.getBahasa()));
        spinnerArray.add(new Waktu().getNamaBulan(3, Session.getBahasa()));
        spinnerArray.add(new Waktu().getNamaBulan(4, Session.getBahasa()));
        spinnerArray.add(new Waktu().getNamaBulan(5, Session.getBahasa()));
        spinnerArray.add(new Waktu().getNamaBulan(6, Session.getBahasa()));
        spinnerArray.add(new Waktu().getNamaBulan(7, Session.getBahasa()));
        spinnerArray.add(new Waktu().getNamaBulan(8, Session.getBahasa()));
        spinnerArray.add(new Waktu().getNamaBulan(9, Session.getBahasa()));
        spinnerArray.add(new Waktu().getNamaBulan(10, Session.getBahasa()));
        spinnerArray.add(new Waktu().getNamaBulan(11, Session.getBahasa()));
        spinnerArray.add(new Waktu().getNamaBulan(12, Session.getBahasa()));

        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerBulan = (Spinner) findViewById(R.id.spinnerBulan);
        spinnerBulan.setAdapter(adapter);
        // Each month selection, including the programmatic one below, reloads the list for that
        // month.
        spinnerBulan.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        refreshView();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        //Set Spinner Bulan ke bulan sekarang
        spinnerBulan.setSelection(adapter.getPosition(new Waktu().getNamaBulan(Session.getBahasa())));
        // Loads the selected month right away; later spinner selections reload it through the
        // listener.
        refreshView();

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        if (Session.isPro)
            mAdView.setVisibility(View.GONE);
        else
            mAdView.setVisibility(View.VISIBLE);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The month is read from the spinner now and passed to the task's constructor, so a task keeps
     * its month even if the spinner changes while it runs.
     */
    private void refreshView() {

        String bulan = getTanggal();

        new LoadAllData(bulan).execute();

    }

    /**
     * Maps the spinner's displayed month name back to its number with Waktu.getBulanInt and
     * returns it as a string, such as "3" for the third month; this same string is stored in the
     * month column and used in every lookup.
     */
    private String getTanggal() {
        String tanggal = "";
        int bulanInt = new Waktu().getBulanInt(spinnerBulan.getSelectedItem().toString());
        tanggal = bulanInt + "";


        return tanggal;
    }

    /**
     * Reads categories and budgets in doInBackground and publishes the list, total and title in
     * onPostExecute on the UI thread.
     */
    class LoadAllData extends AsyncTask<String, String, String> {

        String bulan = "";
        /**
         * Summed in doInBackground and shown in onPostExecute; it starts at 0 for each new task.
         */
        long totalAnggaran = 0;
        // each load fills its own list: a later load never replaces or fills the list an earlier one shows
        ArrayList<HashMap<String, String>> listData;

        LoadAllData(String bulan) {
            this.bulan = bulan;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        /**
         * Mengambil anggaran tiap kategori pengeluaran dari database
         */
        @Override
        protected String doInBackground(String... args) {

            listData = new ArrayList<>();
            DatabaseManager dBase = new DatabaseManager(AnggaranActivity.this);

            // GET data
            ArrayList<ArrayList<Object>> _listKategori = dBase.ambilSemuaBaris(TblKategoriPengeluaran.getTABLE(),
                    TblKategoriPengeluaran.getRows(), null, TblKategoriPengeluaran.getId(), null);
            for (int i = 0; i < _listKategori.size(); i++) {
                ArrayList<Object> row = _listKategori.get(i);
                ArrayList<Object> rowAnggaran = dBase.ambilBaris(TblAnggaran.getTABLE(), TblAnggaran.getRows(),
                        TblAnggaran.getBulan() + "='" + bulan + "' AND " + TblAnggaran.getKategori() + "='" +
                                row.get(TblKategoriPengeluaran.getIndexId()).toString() + "'");

                // A category with no budget row gets id "0" and amount "0", so every category
                // appears in the list.
                String idAnggaran = "0", nilai = "0";
                if (!rowAnggaran.isEmpty()) {
                    idAnggaran = rowAnggaran.get(TblAnggaran.getIndexId()).toString();
                    nilai = rowAnggaran.get(TblAnggaran.getIndexAnggaran()).toString();
                }


                HashMap<String, String> map = new HashMap<String, String>();
                // adding each child node to HashMap key => value
                map.put("id", idAnggaran);
                map.put("idkategori", row.get(TblKategoriPengeluaran.getIndexId()).toString());
                map.put("namakategori", row.get(TblKategoriPengeluaran.getIndexNama()).toString());
                map.put("iconkategori", row.get(TblKategoriPengeluaran.getIndexIcon()).toString());
                map.put("anggaran", nilai);

                listData.add(map);

                // For example, budgets of 500000 and 250000 plus a category without a row give a
                // total of 750000.
                totalAnggaran += Long.parseLong(nilai);
            }

            dBase.close();

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {

            // The activity's listData field is replaced only here, on the UI thread, once the
            // task's own list is complete.
            AnggaranActivity.this.listData = listData;
            MyAdapter adapter = new MyAdapter(listData);
            listView.setAdapter(adapter);

            // set total anggaran
            textTotalAnggaran.setText(new Uang().convertToRibuan(totalAnggaran));
            // The title is rebuilt from the task's month number parsed back to an int, together
            // with the current year.
            textJudul.setText(getResources().getString(R.string.title_activity_anggaran) + " " + new Waktu().getNamaBulan(Integer.parseInt(bulan), Session.getBahasa()) + " " + new Waktu().getTahunOnly());
        }
    }

    /**
     * Binds each map in the list to a list_anggaran row; getItem and getItemId both return the
     * position and not the map.
     */
    public class MyAdapter extends BaseAdapter {
        private List<HashMap<String, String>> mList;
        private LayoutInflater inflater = null;

        public MyAdapter(List<HashMap<String, String>> l) {
            mList = l;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View vi = convertView;
            final ViewHolder holder;
            // A new row view is inflated only when none is recycled; its views are cached in a
            // ViewHolder tag so reused rows skip findViewById.
            if (convertView == null) {
                vi = inflater.inflate(R.layout.list_anggaran, parent, false);
                holder = new ViewHolder();
                holder.textId = (TextView) vi.findViewById(R.id.textId);
                holder.textIdKategori = (TextView) vi.findViewById(R.id.textIdKategori);
                holder.textNama = (TextView) vi.findViewById(R.id.textNama);
                holder.textIcon = (TextView) vi.findViewById(R.id.textIcon);
                holder.textAnggaran = (TextView) vi.findViewById(R.id.textAnggaran);
                holder.imageviewIcon = (ImageView) vi.findViewById(R.id.imageviewIcon);

                vi.setTag(holder);
            } else
                holder = (ViewHolder) vi.getTag();

            HashMap<String, String> mitem = mList.get(position);

            // The id, category id and icon text are written into the row's text views because the
            // item click handler reads them back from there.
            holder.textId.setText(mitem.get("id"));
            holder.textIdKategori.setText(mitem.get("idkategori"));
            holder.textNama.setText(mitem.get("namakategori"));
            holder.textIcon.setText(mitem.get("iconkategori"));
            // The stored amount digits are parsed to a long and shown with thousand formatting.
            holder.textAnggaran.setText(new Uang().convertToRibuan(Long.parseLong(mitem.get("anggaran"))));

            // The icon falls back to the last entry of the list when the stored icon text is not a
            // number, the same rule the dialog uses.
            int indexIcon = new IconKategori().getIcons().size() - 1;
            try {
                indexIcon = Integer.parseInt(mitem.get("iconkategori"));
            } catch (Exception e) {
            }

            holder.imageviewIcon.setImageResource(new IconKategori().getIcons().get(indexIcon));


            return vi;
        }


    }

    /**
     * Static and holding only views, so each holder belongs to the single row view it is tagged
     * on.
     */
    static class ViewHolder {
        TextView textId, textIdKategori, textNama, textIcon, textAnggaran;
        ImageView imageviewIcon;
    }

}
