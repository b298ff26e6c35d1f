/*
 * Checks the login screen against a user created through the registration flow. Right credentials
 * open the main screen and fill the session, while empty fields, a wrong password or an unknown
 * user only toast. Forgot-password shows the stored security question and resets the password only
 * on the matching answer. Each test starts from loginWithUser, which registers and then calls
 * freshSession so the login runs from a logged-out state.
 */
package com.landenia.bwi.catatankeuangan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.landenia.bwi.catatankeuangan.database.TblUser;

import org.junit.Test;

public class LoginActivityTest extends AppDriver {
    private LoginActivity loginWithUser() {
        LoginActivity login = login();
        register(login);
        // Comes after register so that the Session checks below read what this login set, not what
        // registration left.
        freshSession();
        return login;
    }

    @Test
    public void rightPasswordOpensMainWithTheSession() {
        LoginActivity login = loginWithUser();
        type(login, R.id.username, "budi");
        type(login, R.id.password, "rahasia");
        assertEquals(MainActivity.class, open(login, R.id.btnLogin).getClass());
        assertEquals("budi", Session.getUserUsername());
        assertEquals("Budi", Session.getUserNama());
    }

    @Test
    public void emptyFieldWrongPasswordAndUnknownUserAreRefused() {
        LoginActivity login = loginWithUser();
        type(login, R.id.username, "budi");
        // Username alone with an empty password is refused as an incomplete form.
        click(login, R.id.btnLogin);
        assertEquals(string(R.string.lengkapi_form), toast());

        type(login, R.id.password, "salah");
        click(login, R.id.btnLogin);
        assertEquals(string(R.string.login_gagal), toast());

        type(login, R.id.username, "siapa");
        type(login, R.id.password, "rahasia");
        click(login, R.id.btnLogin);
        assertEquals(string(R.string.login_gagal), toast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // After the three refusals no activity was started and the session user id is still empty.
        assertEquals("", Session.getUserId());
    }

    @Test
    public void forgotPasswordResetsTo1234OnTheRightAnswerOnly() {
        LoginActivity login = loginWithUser();
        type(login, R.id.username, "siapa");
        click(login, R.id.btnLupaPassword);
        assertEquals("User tidak ditemukan", toast());

        type(login, R.id.username, "budi");
        click(login, R.id.btnLupaPassword);
        View dialog = dialog();
        assertEquals("Nama kucing?", text(dialog, R.id.textPertanyaan));
        type(dialog, R.id.textJawaban, "Tom");
        click(dialog, R.id.btnReset);
        assertEquals(string(R.string.text_reset_password_gagal), toast());
        // A wrong answer leaves the stored password column at the value registration wrote.
        assertEquals("aca8bf10e246aab3ebf66f7e3717f379", rows(TblUser.getTABLE(), TblUser.getRows(), null).get(0).get(TblUser.getIndexPassword()));

        // The answer given at registration resets the password, so 1234 now logs in.
        type(dialog, R.id.textJawaban, "Kitty");
        click(dialog, R.id.btnReset);
        type(login, R.id.password, "1234");
        assertEquals(MainActivity.class, open(login, R.id.btnLogin).getClass());
    }
}
