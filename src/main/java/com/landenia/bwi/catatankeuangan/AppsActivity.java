/*
 * Shows a list of apps and opens each one's store page when its row is tapped. LoadAllApp fills
 * the shared appList on a background thread from a JSON list fetched over HTTP. It falls back to
 * six built-in entries when there is no network, no response, or the server does not report
 * success. onPostExecute then wraps that list in a new MyAdapter, and pulling the
 * SwipeRefreshLayout reruns the same task. A tapped row's package id is read back from its id text
 * view, and the banner ad is hidden when Session.isPro is set.
 */
package com.landenia.bwi.catatankeuangan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.landenia.bwi.catatankeuangan.fungsi.AppController;
import com.landenia.bwi.catatankeuangan.fungsi.HttpConnection;
import com.landenia.bwi.catatankeuangan.fungsi.Network;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppsActivity extends AppCompatActivity {

    /**
     * Rebuilt from scratch by each LoadAllApp run and handed to a new adapter in onPostExecute, so
     * it holds only the latest load.
     */
    ArrayList<App> appList;
    ListView listView;
    ImageView btnGoogleplay;
    SwipeRefreshLayout swipe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the layout inflates with that style.
        Theme theme = new Theme(this);
        setTheme(theme.getStyle(false));
        setContentView(R.layout.activity_apps);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        btnGoogleplay = (ImageView) findViewById(R.id.btnGoogleplay);
        btnGoogleplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the developer listing page with ACTION_VIEW, so whichever app handles the
                // link shows it.
                Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDev");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The package id comes from the row's textId view, which getView fills from
                // App.getId(). If that view is removed from list_apps, this lookup fails.
                String item = ((TextView)view.findViewById(R.id.textId)).getText().toString();
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="+item);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull starts a new task; onPreExecute turns the spinner on and onPostExecute
                // turns it off.
                new LoadAllApp().execute();
            }
        });
        swipe.measure(View.MEASURED_SIZE_MASK,16);
        // The first load runs as soon as the screen is created, without waiting for a pull.
        new LoadAllApp().execute();

        AdView mAdView = (AdView) findViewById(R.id.adView);
        // The ad is always requested; the pro check below only changes whether the view is shown.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        if (Session.isPro) {
            mAdView.setVisibility(View.GONE);
        }else {
            mAdView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Called from doInBackground to choose between the network request and the built-in list.
     */
    public boolean isNetworkAvaileble(){
        return new Network(this).isNetworkAvaileble();
    }


    /**
     * One list entry. "from" is "INTERNET" for fetched entries and "APP" for built-in ones, and
     * resource holds a drawable id. getView reads only id, nama, deskripsi and icon.
     */
    class App{
        String id, nama, deskripsi, icon, from;
        int resource;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNama() {
            return nama;
        }

        public void setNama(String nama) {
            this.nama = nama;
        }

        public String getDeskripsi() {
            return deskripsi;
        }

        public void setDeskripsi(String deskripsi) {
            this.deskripsi = deskripsi;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public int getResource() {
            return resource;
        }

        public void setResource(int resource) {
            this.resource = resource;
        }
    }

    /**
     * Keeps the row's child views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView id,nama,deskripsi;
        NetworkImageView icon;
    }

    /**
     * Binds appList entries to list_apps rows, reusing recycled rows through ViewHolder.
     */
    public class MyAdapter extends BaseAdapter {

        private List<App> mList;
        private LayoutInflater inflater = null;
        ImageLoader imageLoader;

        public MyAdapter(final List<App> list){
            mList = list;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the App, so code that needs the entry must index
            // mList.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The shared image loader is fetched on the first getView call and reused for every
            // later row.
            if (imageLoader == null)
                imageLoader = AppController.getInstance().getImageLoader();

            final ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_apps, parent, false);

                holder = new ViewHolder();
                holder.id = (TextView) convertView.findViewById(R.id.textId);
                holder.nama = (TextView) convertView.findViewById(R.id.textNama);
                holder.deskripsi = (TextView) convertView.findViewById(R.id.textDeskripsi);
                holder.icon = (NetworkImageView) convertView.findViewById(R.id.imageviewIcon);

                convertView.setTag(holder);
            } else {
                // A recycled row already carries its holder as a tag, set when it was first
                // inflated.
                holder = (ViewHolder) convertView.getTag();
            }

            App app = mList.get(position);
            holder.id.setText(app.getId());
            holder.nama.setText(app.getNama());
            holder.deskripsi.setText(app.getDeskripsi());
            // The default drawable shows while the URL loads, and the error drawable is set for a
            // failed load. Both are set on every bind because the row may be recycled.
            holder.icon.setDefaultImageResId(R.drawable.logo_msapp);
            holder.icon.setImageUrl(app.getIcon(),imageLoader);
            holder.icon.setErrorImageResId(R.drawable.logo_msapp);

            return convertView;
        }
    }

    /**
     * Runs the fetch off the main thread and publishes the result to listView on the main thread.
     * The String result is not used.
     */
    class LoadAllApp extends AsyncTask<String,String,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner even for the first load, which was not started by a pull.
            swipe.setRefreshing(true);
        }

        @Override
        protected String doInBackground(String... args) {
            // A new list each run means a refresh replaces the old entries rather than appending
            // to them.
            appList = new ArrayList<AppsActivity.App>();
            boolean inetAvail = isNetworkAvaileble();
            boolean sukses = false;
            if (inetAvail) {
                ArrayList params = new ArrayList<>();
                HttpConnection con = new HttpConnection();
                // A GET with an empty parameter list. A null result sends control to the built-in
                // list.
                JSONObject json = con.makeHttpRequest("http://apps.example/myapp/allapps.php", "GET", params);
                if (json != null){
                    int success;
                    try {
                        // Only sukses equal to 1 counts as success; any other value leads to the
                        // built-in list.
                        success = json.getInt("sukses");
                        if (success == 1){
                            sukses = true;
                            JSONArray data = json.getJSONArray("myapp");
                            for (int i = 0; i < data.length(); i++){
                                JSONObject obj = data.getJSONObject(i);
                                String id = obj.getString("id");
                                String nama = obj.getString("nama");
                                String deskripsi = obj.getString("deskripsi");
                                String icon = obj.getString("icon");

                                App app = new App();
                                app.setId(id);
                                app.setNama(nama);
                                app.setDeskripsi(deskripsi);
                                // The server sends only an image file name, which is joined to the
                                // image base URL to make the URL NetworkImageView loads.
                                app.setIcon("http://apps.example/myapp/gambar/"+icon);
                                app.setFrom("INTERNET");
                                app.setResource(R.drawable.app);

                                appList.add(app);

                            }
                        }else {
                            // any other result falls back to the built-in list
                            sukses = false;
                        }
                    } catch (JSONException e) {
                        // If parsing fails after the sukses check, sukses is already true, so
                        // entries parsed before the error are kept and no built-in list is added.
                        // If reading sukses itself fails, sukses stays false and the built-in list
                        // follows.
                        e.printStackTrace();
                    }
                }else {
                    sukses = false;
                }
            }else {
                sukses = false;
            }

            // Six fixed entries with local drawables and empty icon URLs, so their rows show the
            // default image instead of a downloaded one.
            if (!sukses){
                App app = new App();
                app.setId("com.exampledev.bwi.catatankeuangan");
                app.setNama("Catatan Keuangan");
                app.setDeskripsi("Kontrol pengeluaran mu, hidup lebih hemat dengan Catatan Keuangan");
                app.setIcon("");
                app.setFrom("APP");
                app.setResource(R.drawable.logo_catatankeuangan_200);
                appList.add(app);

                app = new App();
                app.setId("com.exampledev.bwi.kedaiku");
                app.setNama("Kedai Ku");
                app.setDeskripsi("Kelola usaha anda dengan aplikasi Kedai Ku");
                app.setIcon("");
                app.setFrom("APP");
                app.setResource(R.drawable.logo_kedaiku);
                appList.add(app);

                app = new App();
                app.setId("com.exampledev.bwi.tukik");
                app.setNama("Tukik");
                app.setDeskripsi("Kurangi kecanduan smartphone, manfaatkan waktu anda untuk hal yang lebih berguna");
                app.setIcon("");
                app.setFrom("APP");
                app.setResource(R.drawable.logo_tukik);
                appList.add(app);

                app = new App();
                app.setId("com.exampledev.bwi.enjoybanyuwangi");
                app.setNama("Enjoy Banyuwangi");
                app.setDeskripsi("Informasi wisata, budaya, dan event di Banyuwangi");
                app.setIcon("");
                app.setFrom("APP");
                app.setResource(R.drawable.logo_enjoybwi);
                appList.add(app);

                app = new App();
                app.setId("bwi.exampledev.ulartangga");
                app.setNama("Ular Tangga");
                app.setDeskripsi("Game klasik yang menjadi legenda di masa kecil");
                app.setIcon("");
                app.setFrom("APP");
                app.setResource(R.drawable.logo_ulartangga);
                appList.add(app);

                app = new App();
                app.setId("com.exampledev.bwi.getapkfile");
                app.setNama("Get Apk File");
                app.setDeskripsi("Easy to get and share apk file of your apps");
                app.setIcon("");
                app.setFrom("APP");
                app.setResource(R.drawable.logo_getapkfile);
                appList.add(app);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread, so touching the views here is allowed; a new adapter is
            // built for each load.
            swipe.setRefreshing(false);
            MyAdapter adapter = new MyAdapter(appList);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the activity directly instead of relying on the default back handling.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in onCreate arrives as android.R.id.home and closes the screen just
        // as back does.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
