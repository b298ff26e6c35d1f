/*
 * Drives the registration screen through the shared AppDriver helpers and checks both what a
 * registration stores and what it refuses. The success case reads the user row and the setting
 * rows straight from the database after registering. The refusal case reuses one login screen to
 * open the register form three times, and registers once in between so that the last attempt meets
 * a taken username.
 */
package com.landenia.bwi.catatankeuangan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.landenia.bwi.catatankeuangan.database.TblSetting;
import com.landenia.bwi.catatankeuangan.database.TblUser;

import org.junit.Test;

import java.util.ArrayList;

public class RegisterActivityTest extends AppDriver {
    @Test
    public void registerStoresTheUserRemembersItAndOpensMain() {
        registered();
        // A null selection reads every row of the user table, and exactly one must exist after a
        // single registration.
        ArrayList<ArrayList<Object>> users = rows(TblUser.getTABLE(), TblUser.getRows(), null);
        assertEquals(1, users.size());
        assertEquals("budi", users.get(0).get(TblUser.getIndexUsername()));
        assertEquals("aca8bf10e246aab3ebf66f7e3717f379", users.get(0).get(TblUser.getIndexPassword()));
        assertEquals("Budi", Session.getUserNama());
        assertEquals("in", Session.getBahasa());
        String id = users.get(0).get(TblUser.getIndexId()).toString();
        // Each pair is a setting id and its expected value; the User setting must hold the id just
        // read, which ties the remembered login to this account.
        String[][] expected = {{"Login Otomatis", "YA"}, {"User", id}, {"Bahasa", "in"},
                {"Pertanyaan Keamanan", "Nama kucing?"}, {"Jawaban Keamanan", "Kitty"}};
        for (String[] setting : expected) {
            // Each setting is fetched by its id, and column 1 of a setting row holds its value.
            assertEquals(setting[1], rows(TblSetting.getTABLE(), TblSetting.getRows(), "id='" + setting[0] + "'").get(0).get(1));
        }
    }

    @Test
    public void refusesIncompleteFormWrongConfirmationAndTakenUsername() {
        LoginActivity login = login();
        RegisterActivity register = fillRegister(login, "budi", "rahasia", "rahasia");
        // Clearing only the security answer is enough for the form to count as incomplete.
        type(register, R.id.textJawaban, "");
        click(register, R.id.btnRegister);
        assertEquals(string(R.string.lengkapi_form), toast());

        register = fillRegister(login, "budi", "rahasia", "lain");
        click(register, R.id.btnRegister);
        assertEquals(string(R.string.konfirmasi_password_salah), toast());
        // A mismatched confirmation starts no activity and writes no user row.
        assertNull(shadowOf(register).getNextStartedActivity());
        assertEquals(0, rows(TblUser.getTABLE(), TblUser.getRows(), null).size());

        // Registers budi for real, so the next attempt with the same username is refused and the
        // user count stays at 1.
        register(login);
        register = fillRegister(login, "budi", "lain", "lain");
        click(register, R.id.btnRegister);
        assertEquals(string(R.string.username_sudah_terdaftar), toast());
        assertEquals(1, rows(TblUser.getTABLE(), TblUser.getRows(), null).size());
    }
}
