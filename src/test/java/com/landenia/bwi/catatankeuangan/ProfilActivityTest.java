/*
 * Tests the profile screen's edit dialogs against the user table, the settings table and the
 * session. Name and username go to the user row and to Session. Email goes to one Email settings
 * row, which is updated rather than duplicated, and the security question and answer go to two
 * settings rows. Refused input toasts and leaves the dialog open, while a successful save closes
 * it. The password dialog checks its fields in a fixed order, and the stored password column is
 * compared with two fixed constants.
 */
package com.landenia.bwi.catatankeuangan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.landenia.bwi.catatankeuangan.database.TblSetting;
import com.landenia.bwi.catatankeuangan.database.TblUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

public class ProfilActivityTest extends AppDriver {
    /**
     * Password column value expected right after registration; the tests only compare it with the
     * table.
     */
    private static final String MD5_RAHASIA = "ac43724f16e9241d990427ab7c8f4228";
    /**
     * Password column value expected after the successful change typed in the last password step.
     */
    private static final String MD5_BARU123 = "4ba2c6eb5a0045c66a09a12be73e822a";

    /**
     * Row 0 is the registered user, inserted before any other user.
     */
    private static ArrayList<Object> user() {
        return rows(TblUser.getTABLE(), TblUser.getRows(), null).get(0);
    }

    /**
     * Opens the dialog of the given edit button, types into its one text field and saves,
     * returning the dialog so callers can check whether it stayed open.
     */
    private static View edit(ProfilActivity profil, int button, String value) {
        click(profil, button);
        View dialog = dialog();
        type(dialog, R.id.textNama, value);
        click(dialog, R.id.btnSimpan);
        return dialog;
    }

    private static View password(ProfilActivity profil, String lama, String baru, String ulangi) {
        click(profil, R.id.btnEditPassword);
        View dialog = dialog();
        type(dialog, R.id.passwordLama, lama);
        type(dialog, R.id.passwordBaru, baru);
        type(dialog, R.id.passwordBaruUlangi, ulangi);
        click(dialog, R.id.btnSimpan);
        return dialog;
    }

    @Test
    public void changesNameUsernameAndEmail() {
        MainActivity main = registered();
        ProfilActivity profil = (ProfilActivity) open(main, R.id.btnProfil);
        assertEquals("Budi", text(profil, R.id.textNama));
        assertEquals("budi", text(profil, R.id.textUsername));

        edit(profil, R.id.btnEditNama, "Budi Santoso");
        assertEquals(string(R.string.data_berhasil_disimpan), toast());
        edit(profil, R.id.btnEditUsername, "budis");
        edit(profil, R.id.btnEditEmail, "budi@mail.example");
        // A successful save closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        assertEquals("Budi Santoso", user().get(TblUser.getIndexNama()));
        assertEquals("budis", user().get(TblUser.getIndexUsername()));
        // Email is kept in the settings table under id Email, not in the user row.
        assertEquals("budi@mail.example", setting("Email"));
        assertEquals("Budi Santoso", Session.getUserNama());
        assertEquals("budis", Session.getUserUsername());

        profil = (ProfilActivity) open(main, R.id.btnProfil);
        assertEquals("Budi Santoso", text(profil, R.id.textNama));
        assertEquals("budis", text(profil, R.id.textUsername));
        assertEquals("budi@mail.example", text(profil, R.id.textEmail));

        edit(profil, R.id.btnEditEmail, "baru@mail.example");
        assertEquals("baru@mail.example", setting("Email"));
        // Saving a second email updates the single Email row instead of adding another.
        assertEquals(1, rows(TblSetting.getTABLE(), TblSetting.getRows(), "id='Email'").size());
    }

    @Test
    public void emptyNameUsernameOrEmailOrATakenUsernameIsRefused() {
        ProfilActivity profil = (ProfilActivity) open(registered(), R.id.btnProfil);
        for (int button : new int[]{R.id.btnEditNama, R.id.btnEditUsername, R.id.btnEditEmail}) {
            // Each empty field gets the same toast, and the dialog stays open.
            edit(profil, button, "");
            assertEquals("Lengkapi Form", toast());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        // Another user named ani makes that username taken.
        insert(TblUser.getTABLE(), new String[]{TblUser.getUsername(), TblUser.getPassword(), TblUser.getNama()}, "ani", "x", "Ani");
        edit(profil, R.id.btnEditUsername, "ani");
        assertEquals(string(R.string.username_sudah_terdaftar), toast());
        assertEquals("Budi", user().get(TblUser.getIndexNama()));
        assertEquals("budi", user().get(TblUser.getIndexUsername()));
        // A refused save creates no Email row.
        assertEquals(null, setting("Email"));
        assertEquals("Budi", text(profil, R.id.textNama));
    }

    @Test
    public void passwordChangesOnlyWithTheRightOldPasswordAndARepeatedNewOne() {
        ProfilActivity profil = (ProfilActivity) open(registered(), R.id.btnProfil);
        // Checks run in order: current password empty, new password empty, repeat empty or
        // different, then a wrong current password. Each gets its own toast and leaves the stored
        // column unchanged.
        password(profil, "", "baru123", "baru123");
        assertEquals(string(R.string.masukkan_password_saat_ini), toast());
        password(profil, "rahasia", "", "");
        assertEquals(string(R.string.nasukkan_password_baru), toast());
        password(profil, "rahasia", "baru123", "");
        assertEquals(string(R.string.ulangi_password_baru_dengan_benar), toast());
        password(profil, "rahasia", "baru123", "baru321");
        assertEquals(string(R.string.ulangi_password_baru_dengan_benar), toast());
        password(profil, "salah", "baru123", "baru123");
        assertEquals(string(R.string.password_salah), toast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(MD5_RAHASIA, user().get(TblUser.getIndexPassword()));

        password(profil, "rahasia", "baru123", "baru123");
        assertEquals(string(R.string.data_berhasil_disimpan), toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(MD5_BARU123, user().get(TblUser.getIndexPassword()));
    }

    @Test
    public void securityQuestionIsEditedAfterUbahAndNeedsBothFields() {
        // The login screen is kept so the forgot-password dialog at the end can show that the
        // question saved here is the one asked.
        LoginActivity login = login();
        ProfilActivity profil = (ProfilActivity) open(register(login), R.id.btnProfil);
        assertEquals("Nama kucing?", text(profil, R.id.textPertanyaan));
        assertEquals("Kitty", text(profil, R.id.textJawaban));
        // Question and answer fields stay read-only until the UBAH button is pressed once.
        assertFalse(profil.findViewById(R.id.textPertanyaan).isEnabled());

        click(profil, R.id.btnSimpanPertanyaan);
        assertTrue(profil.findViewById(R.id.textPertanyaan).isEnabled());
        assertTrue(profil.findViewById(R.id.textJawaban).isEnabled());
        type(profil, R.id.textPertanyaan, "Kota lahir?");
        type(profil, R.id.textJawaban, "");
        // The second press saves; with an empty answer it is refused and both settings keep their
        // registration values.
        click(profil, R.id.btnSimpanPertanyaan);
        assertEquals(string(R.string.lengkapi_form), toast());
        assertEquals("Kitty", setting("Jawaban Keamanan"));
        assertEquals("Nama kucing?", setting("Pertanyaan Keamanan"));

        type(profil, R.id.textJawaban, "Malang");
        click(profil, R.id.btnSimpanPertanyaan);
        assertEquals(string(R.string.data_berhasil_disimpan), toast());
        assertEquals("Kota lahir?", setting("Pertanyaan Keamanan"));
        assertEquals("Malang", setting("Jawaban Keamanan"));
        assertFalse(profil.findViewById(R.id.textJawaban).isEnabled());
        // After a save the fields lock again and the button label returns to UBAH.
        assertEquals("UBAH", text(profil, R.id.btnSimpanPertanyaan));

        type(login, R.id.username, "budi");
        click(login, R.id.btnLupaPassword);
        assertEquals("Kota lahir?", text(dialog(), R.id.textPertanyaan));
    }
}
