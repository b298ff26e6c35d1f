/*
 * Runs the login screen for accounts stored in the local user table. The login button looks the
 * typed username up in TblUser and compares the MD5 of the typed password with the stored value.
 * On a match it puts the user's id, username and name into Session, opens MainActivity and
 * finishes. The forgot-password link loads a question and answer from TblSetting, asks the
 * question in a dialog, and on a matching answer overwrites that user's password with the MD5 of a
 * fixed default. Back must be pressed twice within two seconds to leave.
 */
package com.landenia.bwi.catatankeuangan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landenia.bwi.catatankeuangan.database.DatabaseManager;
import com.landenia.bwi.catatankeuangan.database.TblSetting;
import com.landenia.bwi.catatankeuangan.database.TblUser;
import com.landenia.bwi.catatankeuangan.entity.Config;
import com.landenia.bwi.catatankeuangan.fungsi.GeneralFunction;

import java.util.ArrayList;

public class LoginActivity extends Activity {
    /**
     * Held as a field so the anonymous listeners below can pass the activity to Toast, since
     * inside them `this` is the listener.
     */
    Context context = this;
    EditText username, password;
    Button btnLogin, btnRegister;
    TextView btnLupaPassword;
    /**
     * Filled by the forgot-password handler and only assigned when a settings row is found. The
     * empty start value is what keeps the reset dialog hidden when no question exists.
     */
    String pertanyaan = "", jawaban = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the views inflated from the layout pick
        // it up.
        setTheme( new Theme(this).getStyle(false));
        setContentView(R.layout.activity_login);

        LinearLayout layoutUtama = findViewById(R.id.layoutUtama);
        layoutUtama.setBackgroundResource(new Theme(this).getColorPrimary());

        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String user = username.getText().toString();
                String pass = password.getText().toString();
                // This check only decides whether to call login(), which runs the same empty-field
                // check again itself.
                if(user.equals("") || pass.equals("") ){
                    Toast.makeText(context, R.string.lengkapi_form, Toast.LENGTH_SHORT).show();
                }else{
                    login();
                }
            }
        });

        btnRegister = findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });

        btnLogin.setBackgroundResource(new Theme(this).getColorPrimaryDark());
        btnRegister.setBackgroundResource(new Theme(this).getColorPrimaryDark());

        btnLupaPassword = findViewById(R.id.btnLupaPassword);
        btnLupaPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reset flow needs the username first, because every lookup and the final
                // update are keyed on it.
                if(username.getText().toString().equalsIgnoreCase("")){
                    Toast.makeText(context, "Silahkan isi username terlebih dahulu", Toast.LENGTH_SHORT).show();
                }
                else {
                    DatabaseManager db = new DatabaseManager(LoginActivity.this);
                    // Single quotes are doubled so the typed name stays inside the SQL string
                    // literal, e.g. O'Neil becomes 'O''Neil'. An empty result list is taken to
                    // mean there is no such user.
                    ArrayList<Object> pengguna = db.ambilBaris(
                            TblUser.getTABLE(),
                            TblUser.getRows(),
                            TblUser.getUsername() + "='" + username.getText().toString().replace("'", "''") + "'"
                    );
                    if(pengguna.isEmpty()){
                        Toast.makeText(LoginActivity.this, "User tidak ditemukan", Toast.LENGTH_SHORT).show();
                        // The database is closed here as well, because the close further down only
                        // runs on the found-user branch.
                        db.close();
                    }
                    else{
                        // The settings rows are chosen by id against the two Config keys, not by
                        // username. Every user therefore gets the same question and answer. The
                        // column at getIndexNilai() holds the text.
                        ArrayList<Object> data = db.ambilBaris(
                                TblSetting.getTABLE(),
                                TblSetting.getRows(),
                                TblSetting.getId() + "='" + new Config().getKey_pertanyaan_keamanan() + "'"
                        );
                        if (!data.isEmpty())
                            pertanyaan = data.get(TblSetting.getIndexNilai()).toString();

                        data = db.ambilBaris(
                                TblSetting.getTABLE(),
                                TblSetting.getRows(),
                                TblSetting.getId() + "='" + new Config().getKey_jawaban_keamanan() + "'"
                        );
                        if (!data.isEmpty())
                            jawaban = data.get(TblSetting.getIndexNilai()).toString();

                        // Closed before the dialog is built. The reset button opens its own
                        // DatabaseManager when clicked.
                        db.close();

                        final Dialog dialog = new Dialog(LoginActivity.this);
                        dialog.setContentView(R.layout.dialog_reset_password);
                        dialog.setTitle("Reset Password");

                        final Button btnReset = dialog.findViewById(R.id.btnReset);
                        final Button btnBatal = dialog.findViewById(R.id.btnBatal);

                        btnReset.setBackgroundResource(new Theme(LoginActivity.this).getColorPrimary());
                        btnBatal.setBackgroundResource(new Theme(LoginActivity.this).getColorPrimary());

                        final TextView textPertanyaan = dialog.findViewById(R.id.textPertanyaan);
                        final EditText textJawaban = dialog.findViewById(R.id.textJawaban);

                        textPertanyaan.setText(pertanyaan);
                        textJawaban.setText("");

                        btnReset.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The comparison is exact and case-sensitive, so "Jakarta" typed
                                // against a stored "jakarta" fails.
                                if (textJawaban.getText().toString().equals(jawaban)) {
                                    DatabaseManager db = new DatabaseManager(LoginActivity.this);
                                    String where = TblUser.getUsername() + "='" + username.getText().toString().replace("'", "''") + "'";
                                    // Writes the MD5 of the fixed default to the password column
                                    // of the user matched by `where`. login() hashes with the same
                                    // GeneralFunction.md5, so that default then works as the
                                    // password.
                                    boolean result = db.updateRow(
                                            TblUser.getTABLE(),
                                            new String[]{
                                                    TblUser.getPassword()
                                            },
                                            new String[]{
                                                    new GeneralFunction(LoginActivity.this).md5("1234")
                                            },
                                            where
                                    );
                                    if (result){
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoginActivity.this);
                                        alertDialog.setIcon(android.R.drawable.ic_dialog_info);
                                        alertDialog.setMessage(R.string.text_password_standar);
                                        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int i) {
                                                dialog.dismiss();
                                            }
                                        });
                                        // The alert can't be cancelled, so the user must
                                        // acknowledge it with OK.
                                        alertDialog.setCancelable(false);
                                        alertDialog.create().show();
                                        // The reset dialog is closed only on success. On either
                                        // failure toast it stays open for another try.
                                        dialog.dismiss();
                                    } else
                                        Toast.makeText(LoginActivity.this, R.string.text_reset_password_gagal, Toast.LENGTH_SHORT).show();
                                    db.close();
                                } else {
                                    Toast.makeText(LoginActivity.this, R.string.text_reset_password_gagal, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        btnBatal.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        // When no question was loaded, only a toast appears and the prepared
                        // dialog is never shown.
                        if (pertanyaan.equals(""))
                            Toast.makeText(LoginActivity.this, R.string.text_pertanyaan_tidakada, Toast.LENGTH_SHORT).show();
                        else
                            dialog.show();
                    }
                }
            }
        });
    }

    /**
     * An unknown username and a wrong password both end in the same login_gagal toast, so the
     * screen doesn't reveal which one failed.
     */
    private void login(){
        String user = username.getText().toString();
        String pass = password.getText().toString();
        if(user.equals("") || pass.equals("") ){
            Toast.makeText(this, R.string.lengkapi_form, Toast.LENGTH_SHORT).show();
        }else{
            DatabaseManager db = new DatabaseManager(this);
            ArrayList<Object> data = db.ambilBaris(
                    TblUser.getTABLE(),
                    TblUser.getRows(),
                    TblUser.getUsername() + "='" + user.replace("'", "''") + "'"
            );
            if(data.isEmpty()){
                Toast.makeText(this, R.string.login_gagal, Toast.LENGTH_SHORT).show();
            }else{
                // The stored value is compared with md5(pass). Passwords are never compared in
                // plain form.
                if( data.get(TblUser.getIndexPassword()).toString().equals(new GeneralFunction(this).md5(pass)) ){
                    // These static Session values are what other screens read later, e.g.
                    // PiutangActivity filters its rows by Session.getUserId().
                    Session.setUserId(data.get(TblUser.getIndexId()).toString());
                    Session.setUserUsername(data.get(TblUser.getIndexUsername()).toString());
                    Session.setUserNama(data.get(TblUser.getIndexNama()).toString());
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    // finish() removes the login screen, so pressing back in MainActivity doesn't
                    // return here.
                    finish();
                }else{
                    Toast.makeText(this, R.string.login_gagal, Toast.LENGTH_SHORT).show();
                }
            }
            // Runs on both outcomes, including after MainActivity has already been started.
            db.close();
        }
    }

    private void register(){
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    /**
     * Set by the first back press and cleared by the delayed Runnable below.
     */
    boolean backPressedToExitOnce = false;

    @Override
    public void onBackPressed() {
        if (backPressedToExitOnce) {
            // This branch is reached only when the flag is still set from a press less than 2000
            // ms earlier.
            this.finish();
            super.onBackPressed();
        } else {
            this.backPressedToExitOnce = true;
            Toast.makeText(this, "Press BACK again to exit", Toast.LENGTH_SHORT).show();
        }
        // A reset is posted on every press, including the exiting one. For example, a press at 0 s
        // shows the toast, a press at 1.5 s exits, and a press at 2.5 s after a single earlier one
        // just shows the toast again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedToExitOnce = false;
            }
        }, 2000);
    }
}
