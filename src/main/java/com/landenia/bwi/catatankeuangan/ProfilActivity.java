/*
 * Shows the signed-in user's profile and lets them edit their name, username, password, email and
 * security question and answer. Name and username are read from Session and written both to the
 * user table and back to Session. Email and the security question and answer live in the settings
 * table as key/value rows. Each field has an edit icon that opens a dialog; Save validates the
 * input, opens a DatabaseManager, writes, and closes it. The security question has no dialog: its
 * button switches the fields between view and edit mode.
 */
package com.landenia.bwi.catatankeuangan;

import android.app.Dialog;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.landenia.bwi.catatankeuangan.database.DatabaseManager;
import com.landenia.bwi.catatankeuangan.database.TblSetting;
import com.landenia.bwi.catatankeuangan.database.TblUser;
import com.landenia.bwi.catatankeuangan.entity.Config;
import com.landenia.bwi.catatankeuangan.fungsi.GeneralFunction;

import java.util.ArrayList;

public class ProfilActivity extends AppCompatActivity {

    /**
     * Header labels. The dialogs write new values back into these after a successful save, so a
     * change shows without reloading the screen.
     */
    TextView textNama,
            textUsername,
            textPassword,
            textEmail;
    /**
     * Edit icons; each one builds a fresh Dialog on every click, so nothing typed in an earlier
     * dialog carries over.
     */
    ImageView btnEditNama, btnEditUsername, btnEditPassword, btnEditEmail;

    /**
     * Security question and answer inputs, kept disabled except while the button reads "SIMPAN".
     */
    EditText textPertanyaan, textJawaban;
    Button btnSimpanPertanyaan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView, so the layout inflated next picks up its
        // style.
        setTheme(new Theme(this).getStyle(false));
        setContentView(R.layout.activity_profil);

        // getSupportActionBar can be null if the theme has no action bar. The up arrow enabled
        // here is handled in onOptionsItemSelected.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Replaces this thread's StrictMode policy with one that permits everything, so the
        // database reads done on the main thread below are not reported.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The ad request is always sent; Session.isPro then only decides whether the view is shown
        // or hidden.
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        if (Session.isPro){
            adView.setVisibility(View.GONE);
        }else{
            adView.setVisibility(View.VISIBLE);
        }

        textNama = (TextView) findViewById(R.id.textNama);
        textUsername = (TextView) findViewById(R.id.textUsername);
        textPassword = (TextView) findViewById(R.id.textPassword);
        textEmail = (TextView) findViewById(R.id.textEmail);

        // Name and username come from Session rather than a database query. The password is never
        // read back; a fixed mask is shown instead.
        textNama.setText(Session.getUserNama());
        textUsername.setText(Session.getUserUsername());
        textPassword.setText("********");

        btnEditNama = (ImageView) findViewById(R.id.btnEditNama);
        btnEditUsername = (ImageView) findViewById(R.id.btnEditUsername);
        btnEditPassword = (ImageView) findViewById(R.id.btnEditPassword);
        btnEditEmail = (ImageView) findViewById(R.id.btnEditEmail);

        // Name dialog: the new value goes to the user row whose id matches Session.getUserId().
        btnEditNama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog loginDialog = new Dialog(ProfilActivity.this);
                loginDialog.setContentView(R.layout.dialog_gantinama);
                loginDialog.setTitle("Ubah Nama");

                Button btnBatal = (Button) loginDialog.findViewById(R.id.btnBatal);
                Button btnSimpan = (Button) loginDialog.findViewById(R.id.btnSimpan);

                btnBatal.setBackgroundResource(new Theme(ProfilActivity.this).getColorPrimary());
                btnSimpan.setBackgroundResource(new Theme(ProfilActivity.this).getColorPrimary());

                // This local EditText shadows the textNama field, which is why the header label
                // below is reached through ProfilActivity.this.textNama.
                final EditText textNama = (EditText) loginDialog.findViewById(R.id.textNama);

                btnBatal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loginDialog.dismiss();
                    }
                });

                btnSimpan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String nilai = textNama.getText().toString();
                        // Only an exactly empty string is rejected, so input made only of spaces
                        // passes and is saved.
                        if(nilai.equals("")){
                            Toast.makeText(ProfilActivity.this, "Lengkapi Form", Toast.LENGTH_SHORT).show();
                        }else{
                            DatabaseManager dbManager = new DatabaseManager(ProfilActivity.this);
                            // Confirms the current user's row still exists. An empty list means no
                            // match, and the update is then skipped with a failure toast.
                            ArrayList<Object> arrayUser = dbManager.ambilBaris(TblUser.getTABLE(), TblUser.getRows(), TblUser.getId() + "='" + Session.getUserId() + "'");
                            if(arrayUser.isEmpty()){
                                Toast.makeText(ProfilActivity.this, R.string.data_gagal_disimpan, Toast.LENGTH_SHORT).show();
                            }else{
                                // On success, Session is updated as well as the label, so code
                                // that reads the name from Session sees the new value. The dialog
                                // closes only on success, so a failed save can be retried without
                                // retyping.
                                if(dbManager.updateRow(TblUser.getTABLE(), new String[]{ TblUser.getNama() }, new String[]{ nilai }, TblUser.getId() + "='" + Session.getUserId() +"'")){
                                    Session.setUserNama(nilai);
                                    ProfilActivity.this.textNama.setText(nilai);
                                    Toast.makeText(ProfilActivity.this, R.string.data_berhasil_disimpan, Toast.LENGTH_SHORT).show();
                                    loginDialog.dismiss();
                                }else{
                                    Toast.makeText(ProfilActivity.this, R.string.data_gagal_disimpan, Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Reached on every path after the manager is opened, so the connection
                            // is closed whether the save succeeded or not.
                            dbManager.close();
                        }
                    }
                });


                loginDialog.show();

            }
        });

        // Username dialog. It reuses the name layout, so its input is still looked up by the id
        // textNama.
        btnEditUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog loginDialog = new Dialog(ProfilActivity.this);
                loginDialog.setContentView(R.layout.dialog_gantinama);
                loginDialog.setTitle("Ubah Username");

                Button btnBatal = (Button) loginDialog.findViewById(R.id.btnBatal);
                Button btnSimpan = (Button) loginDialog.findViewById(R.id.btnSimpan);

                btnBatal.setBackgroundResource(new Theme(ProfilActivity.this).getColorPrimary());
                btnSimpan.setBackgroundResource(new Theme(ProfilActivity.this).getColorPrimary());

                final EditText textNama = (EditText) loginDialog.findViewById(R.id.textNama);

                btnBatal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loginDialog.dismiss();
                    }
                });

                btnSimpan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String nilai = textNama.getText().toString();
                        if(nilai.equals("")){
                            Toast.makeText(ProfilActivity.this, "Lengkapi Form", Toast.LENGTH_SHORT).show();
                        }else{
                            DatabaseManager dbManager = new DatabaseManager(ProfilActivity.this);
                            ArrayList<Object> arrayUser = dbManager.ambilBaris(TblUser.getTABLE(), TblUser.getRows(), TblUser.getId() + "='" + Session.getUserId() + "'");
                            if(arrayUser.isEmpty()){
                                Toast.makeText(ProfilActivity.this, R.string.data_gagal_disimpan, Toast.LENGTH_SHORT).show();
                            }else if(!dbManager.ambilBaris(TblUser.getTABLE(), TblUser.getRows(), TblUser.getUsername() + "='" + nilai.replace("'", "''") + "' and " + TblUser.getId() + "<>'" + Session.getUserId() + "'").isEmpty()){
                                // another user has this username: login could no longer tell the two apart
                                Toast.makeText(ProfilActivity.this, R.string.username_sudah_terdaftar, Toast.LENGTH_SHORT).show();
                            }else{
                                // Reached only when the user row exists and no other row holds the
                                // same username. For example, user 5 saving "budi" checks
                                // username='budi' and id<>'5': a row with id 7 blocks the save,
                                // but user 5 re-saving their own name passes. Single quotes are
                                // doubled in that check so a name like O'Neil stays one literal.
                                if(dbManager.updateRow(TblUser.getTABLE(), new String[]{ TblUser.getUsername() }, new String[]{ nilai }, TblUser.getId() + "='" + Session.getUserId() +"'")){
                                    // Session is updated together with the table, matching how the
                                    // header got its initial value.
                                    Session.setUserUsername(nilai);
                                    ProfilActivity.this.textUsername.setText(nilai);
                                    Toast.makeText(ProfilActivity.this, R.string.data_berhasil_disimpan, Toast.LENGTH_SHORT).show();
                                    loginDialog.dismiss();
                                }else{
                                    Toast.makeText(ProfilActivity.this, R.string.data_gagal_disimpan, Toast.LENGTH_SHORT).show();
                                }
                            }
                            dbManager.close();
                        }
                    }
                });

                loginDialog.show();

            }
        });

        // Password dialog: a separate layout with current, new and repeated-new fields.
        btnEditPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog loginDialog = new Dialog(ProfilActivity.this);
                loginDialog.setContentView(R.layout.dialog_gantipassword);
                loginDialog.setTitle(R.string.action_password);

                Button btnBatal = (Button) loginDialog.findViewById(R.id.btnBatal);
                Button btnSimpan = (Button) loginDialog.findViewById(R.id.btnSimpan);

                btnBatal.setBackgroundResource(new Theme(ProfilActivity.this).getColorPrimary());
                btnSimpan.setBackgroundResource(new Theme(ProfilActivity.this).getColorPrimary());

                final EditText passwordLama = (EditText) loginDialog.findViewById(R.id.passwordLama);
                final EditText passwordBaru = (EditText) loginDialog.findViewById(R.id.passwordBaru);
                final EditText passwordBaruUlangi = (EditText) loginDialog.findViewById(R.id.passwordBaruUlangi);

                btnBatal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loginDialog.dismiss();
                    }
                });

                btnSimpan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String nilaiLama = passwordLama.getText().toString();
                        String nilaiBaru = passwordBaru.getText().toString();
                        String nilaiBaruUlangi = passwordBaruUlangi.getText().toString();

                        // Checks run in order and only the first failure is reported. An empty
                        // repeat field and a mismatch show the same message.
                        if(nilaiLama.equals("")){
                            Toast.makeText(ProfilActivity.this, R.string.masukkan_password_saat_ini, Toast.LENGTH_SHORT).show();
                        }else if(nilaiBaru.equals("")){
                            Toast.makeText(ProfilActivity.this, R.string.nasukkan_password_baru, Toast.LENGTH_SHORT).show();
                        }else if(nilaiBaruUlangi.equals("")){
                            Toast.makeText(ProfilActivity.this, R.string.ulangi_password_baru_dengan_benar, Toast.LENGTH_SHORT).show();
                        }else if(!nilaiBaru.equals(nilaiBaruUlangi)){
                            Toast.makeText(ProfilActivity.this, R.string.ulangi_password_baru_dengan_benar, Toast.LENGTH_SHORT).show();
                        }else{
                            DatabaseManager dbManager = new DatabaseManager(ProfilActivity.this);
                            // The row is read here, not just updated, because the stored password
                            // must be compared before any write.
                            ArrayList<Object> arrayUser = dbManager.ambilBaris(TblUser.getTABLE(), TblUser.getRows(), TblUser.getId() + "='" + Session.getUserId() + "'");
                            if(arrayUser.isEmpty()){
                                Toast.makeText(ProfilActivity.this, R.string.data_gagal_disimpan, Toast.LENGTH_SHORT).show();
                            }else{
                                // The row comes back as a flat list of column values, so the
                                // password sits at TblUser.getIndexPassword(). The stored value is
                                // compared with the md5 output for the typed current password. The
                                // new password is stored in the same md5 form so later comparisons
                                // against it work.
                                if(arrayUser.get(TblUser.getIndexPassword()).toString().equals(new GeneralFunction(ProfilActivity.this).md5(nilaiLama))){
                                    if(dbManager.updateRow(TblUser.getTABLE(), new String[]{ TblUser.getPassword() }, new String[]{ new GeneralFunction(ProfilActivity.this).md5(nilaiBaru) }, TblUser.getId() + "='" + Session.getUserId() +"'")){
                                        // Neither Session nor the masked label changes, since the
                                        // password is never displayed.
                                        Toast.makeText(ProfilActivity.this, R.string.data_berhasil_disimpan, Toast.LENGTH_SHORT).show();
                                        loginDialog.dismiss();
                                    }else{
                                        Toast.makeText(ProfilActivity.this, R.string.data_gagal_disimpan, Toast.LENGTH_SHORT).show();
                                    }
                                }else {
                                    Toast.makeText(ProfilActivity.this, R.string.password_salah, Toast.LENGTH_SHORT).show();
                                }
                            }
                            dbManager.close();
                        }
                    }
                });


                loginDialog.show();

            }
        });

        // Email dialog. It reuses the name layout, but the value goes to the settings table under
        // the email key, not to the user row.
        btnEditEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog loginDialog = new Dialog(ProfilActivity.this);
                loginDialog.setContentView(R.layout.dialog_gantinama);
                loginDialog.setTitle("Ubah Email");

                Button btnBatal = (Button) loginDialog.findViewById(R.id.btnBatal);
                Button btnSimpan = (Button) loginDialog.findViewById(R.id.btnSimpan);

                btnBatal.setBackgroundResource(new Theme(ProfilActivity.this).getColorPrimary());
                btnSimpan.setBackgroundResource(new Theme(ProfilActivity.this).getColorPrimary());

                final EditText textNama = (EditText) loginDialog.findViewById(R.id.textNama);

                btnBatal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loginDialog.dismiss();
                    }
                });

                btnSimpan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String nilai = textNama.getText().toString();
                        if(nilai.equals("")){
                            Toast.makeText(ProfilActivity.this, "Lengkapi Form", Toast.LENGTH_SHORT).show();
                        }else{
                            DatabaseManager dbManager = new DatabaseManager(ProfilActivity.this);
                            // Insert-or-update: if no row exists for the email key, one is
                            // inserted with the key and value; otherwise only the value column is
                            // updated. Both branches give the same toasts and close the dialog
                            // only on success.
                            ArrayList<Object> arrayData = dbManager.ambilBaris(TblSetting.getTABLE(), TblSetting.getRows(), TblSetting.getId() + "='" + new Config().getKey_email() + "'");
                            if(arrayData.isEmpty()){
                                if(dbManager.insertRow(TblSetting.getTABLE(), new String[] { TblSetting.getId(), TblSetting.getNILAI() }, new String[]{ new Config().getKey_email(), nilai })){
                                    ProfilActivity.this.textEmail.setText(nilai);
                                    Toast.makeText(ProfilActivity.this, R.string.data_berhasil_disimpan, Toast.LENGTH_SHORT).show();
                                    loginDialog.dismiss();
                                }else{
                                    Toast.makeText(ProfilActivity.this, R.string.data_gagal_disimpan, Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                if(dbManager.updateRow(TblSetting.getTABLE(), new String[]{ TblSetting.getNILAI() }, new String[]{ nilai }, TblSetting.getId() + "='" + new Config().getKey_email() +"'")){
                                    ProfilActivity.this.textEmail.setText(nilai);
                                    Toast.makeText(ProfilActivity.this, R.string.data_berhasil_disimpan, Toast.LENGTH_SHORT).show();
                                    loginDialog.dismiss();
                                }else{
                                    Toast.makeText(ProfilActivity.this, R.string.data_gagal_disimpan, Toast.LENGTH_SHORT).show();
                                }
                            }
                            dbManager.close();
                        }
                    }
                });


                loginDialog.show();

            }
        });


        // Security question inputs and their single save/edit button.
        textPertanyaan = (EditText) findViewById(R.id.textPertanyaan);
        textJawaban = (EditText) findViewById(R.id.textJawaban);

        btnSimpanPertanyaan = (Button) findViewById(R.id.btnSimpanPertanyaan);

        btnSimpanPertanyaan.setBackgroundResource(new Theme(this).getColorPrimary());

        // Start in view mode. The button text "UBAH" is the only record of that mode, and the
        // click handler tests it.
        textPertanyaan.setEnabled(false);
        textJawaban.setEnabled(false);

        btnSimpanPertanyaan.setText("UBAH");


        // Fills the email, question and answer from settings rows. A missing row leaves its field
        // empty; an existing row supplies the value at TblSetting.getIndexNilai(). All three reads
        // share one manager, which is closed afterwards.
        DatabaseManager dbManager = new DatabaseManager(ProfilActivity.this);
        ArrayList<Object> arrayData = dbManager.ambilBaris(TblSetting.getTABLE(), TblSetting.getRows(), TblSetting.getId() + "='" + new Config().getKey_email() + "'");
        if(arrayData.isEmpty()){
            this.textEmail.setText("");
        }else{
            this.textEmail.setText(arrayData.get(TblSetting.getIndexNilai()).toString());
        }

        arrayData = dbManager.ambilBaris(TblSetting.getTABLE(), TblSetting.getRows(), TblSetting.getId() + "='" + new Config().getKey_pertanyaan_keamanan() +"'");
        if(arrayData.isEmpty()){
            this.textPertanyaan.setText("");
        }else{
            this.textPertanyaan.setText(arrayData.get(TblSetting.getIndexNilai()).toString());
        }

        arrayData = dbManager.ambilBaris(TblSetting.getTABLE(), TblSetting.getRows(), TblSetting.getId() + "='" + new Config().getKey_jawaban_keamanan() +"'");
        if(arrayData.isEmpty()){
            this.textJawaban.setText("");
        }else{
            this.textJawaban.setText(arrayData.get(TblSetting.getIndexNilai()).toString());
        }

        dbManager.close();

        // The button label tells whether the security question fields are in view or edit mode
        btnSimpanPertanyaan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label decides the action. On "UBAH", the fields are enabled, the question
                // gets focus and the label becomes "SIMPAN". On "SIMPAN", the input is validated
                // and saved.
                if(ProfilActivity.this.btnSimpanPertanyaan.getText().toString().equals("UBAH")){
                    ProfilActivity.this.textPertanyaan.setEnabled(true);
                    ProfilActivity.this.textJawaban.setEnabled(true);

                    ProfilActivity.this.textPertanyaan.requestFocus();

                    ProfilActivity.this.btnSimpanPertanyaan.setText("SIMPAN");
                }else{
                    String nilai1 = ProfilActivity.this.textPertanyaan.getText().toString();
                    String nilai2 = ProfilActivity.this.textJawaban.getText().toString();

                    // Both fields must be non-empty. On failure the fields stay enabled and the
                    // label stays "SIMPAN", so the user can correct and press again.
                    if(nilai1.equals("")){
                        Toast.makeText(ProfilActivity.this, R.string.lengkapi_form, Toast.LENGTH_SHORT).show();
                    }else if(nilai2.equals("")){
                        Toast.makeText(ProfilActivity.this, R.string.lengkapi_form, Toast.LENGTH_SHORT).show();
                    }else{
                        DatabaseManager dbManager = new DatabaseManager(ProfilActivity.this);
                        // The question and the answer are each inserted or updated on their own by
                        // the same lookup-then-write pattern as the email, question first. So a
                        // setup with only one of the two rows still ends with both present.
                        ArrayList<Object> arrayData = dbManager.ambilBaris(TblSetting.getTABLE(), TblSetting.getRows(), TblSetting.getId() + "='" + new Config().getKey_pertanyaan_keamanan() +"'");
                        if(arrayData.isEmpty()){
                            dbManager.insertRow(TblSetting.getTABLE(), new String[]{ TblSetting.getId(), TblSetting.getNILAI() }, new String[] { new Config().getKey_pertanyaan_keamanan(), nilai1 });
                        }else{
                            dbManager.updateRow(TblSetting.getTABLE(), new String[]{ TblSetting.getNILAI() }, new String[] { nilai1 }, TblSetting.getId() + "='" + new Config().getKey_pertanyaan_keamanan() +"'");
                        }

                        arrayData = dbManager.ambilBaris(TblSetting.getTABLE(), TblSetting.getRows(), TblSetting.getId() + "='" + new Config().getKey_jawaban_keamanan() +"'");
                        if(arrayData.isEmpty()){
                            dbManager.insertRow(TblSetting.getTABLE(), new String[]{ TblSetting.getId(), TblSetting.getNILAI() }, new String[] { new Config().getKey_jawaban_keamanan(), nilai2 });
                        }else{
                            dbManager.updateRow(TblSetting.getTABLE(), new String[]{ TblSetting.getNILAI() }, new String[] { nilai2 }, TblSetting.getId() + "='" + new Config().getKey_jawaban_keamanan() +"'");
                        }
                        dbManager.close();
                        // The success toast and the switch back to view mode follow the writes.
                        // The return values of insertRow and updateRow are not checked here.
                        Toast.makeText(ProfilActivity.this, R.string.data_berhasil_disimpan, Toast.LENGTH_SHORT).show();

                        // Disabling the fields and restoring "UBAH" returns the button to its
                        // first state for the next click.
                        ProfilActivity.this.textPertanyaan.setEnabled(false);
                        ProfilActivity.this.textJawaban.setEnabled(false);

                        ProfilActivity.this.btnSimpanPertanyaan.setText("UBAH");
                    }

                }
            }
        });

    }

    /**
     * The action bar up arrow (android.R.id.home) finishes this activity, returning to whatever
     * started it. Any other item is passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
