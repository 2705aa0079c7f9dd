/*
 * Checks LoginActivity and RegisterActivity end to end, and the number-to-words converter. A
 * stored "MY_PASSWORD" decides whether the register button appears at start. Logging in takes two
 * steps: typing a password and tapping btn_login opens the cv_dogrulama card with a number in
 * words, which the test reads back through numberShown and types as digits. Results are judged
 * from the latest toast and from the next started intent.
 */
package com.norsano.noteapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The start, registering, logging in past the number, numbers in words. */
public class LoginTest extends AppTest {

    @Test
    public void startShowsRegisterButtonOnlyWithoutPassword() {
        // With no stored password, the launcher opens LoginActivity with the register button shown
        // and the number card hidden.
        Activity login = launch();
        assertTrue(login instanceof LoginActivity);
        assertTrue(shows(login, R.id.til_password));
        assertTrue(shows(login, R.id.btn_login));
        assertTrue(shows(login, R.id.btn_goToRegister));
        assertFalse(shows(login, R.id.cv_dogrulama));

        // Once a password exists, a fresh launch must hide the register button.
        prefs().edit().putString("MY_PASSWORD", "gizli").commit();
        assertFalse(shows(launch(), R.id.btn_goToRegister));
    }

    @Test
    public void registerStoresPasswordAndOpensNotes() {
        Activity login = launch();
        tap(login, R.id.btn_goToRegister);
        Activity register = open(next(login));
        // The surrounding spaces check that the saved password is trimmed.
        type(register, R.id.til_password, " gizli ");
        tap(register, R.id.cv_register);
        assertEquals("gizli", prefs().getString("MY_PASSWORD", null));
        Activity main = open(next(register));
        assertTrue(main instanceof MainActivity);
        // With a password stored, MainActivity starts nothing further.
        assertNull(next(main));

        // An empty password still leads on to MainActivity, which must then send the user to
        // RegisterActivity and finish itself.
        type(register, R.id.til_password, "");
        tap(register, R.id.cv_register);
        main = open(next(register));
        assertEquals(RegisterActivity.class.getName(), next(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /** Taps btn_login and returns the number that the card writes in words. */
    private static int askNumber(Activity login, String password) {
        type(login, R.id.til_password, password);
        tap(login, R.id.btn_login);
        // While the number is being asked, the card replaces the login button.
        assertTrue(shows(login, R.id.cv_dogrulama));
        assertFalse(shows(login, R.id.btn_login));
        int topMargin = ((ViewGroup.MarginLayoutParams) view(login, R.id.cv_dogrulama).getLayoutParams()).topMargin;
        // The card's top margin must lie from 0 up to, but not including, MAX_marginTop.
        assertTrue(topMargin >= 0 && topMargin < LoginActivity.MAX_marginTop);
        return numberShown(login);
    }

    @Test
    public void loginPastNumberCheck() {
        prefs().edit().putString("MY_PASSWORD", "gizli").commit();
        Activity login = launch();

        // Four rounds on one activity: right password and number, wrong password, wrong number,
        // then an empty answer. Each round expects the card to close afterwards so the next round
        // can start.
        int number = askNumber(login, "gizli");
        type(login, R.id.et_dogrula, String.valueOf(number));
        tap(login, R.id.btn_dogrula);
        // Compared exactly, trailing space included.
        assertEquals("Doğrulama Başarılı ", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        assertFalse(shows(login, R.id.cv_dogrulama));
        assertTrue(shows(login, R.id.btn_login));

        // A wrong password is reported only after the number step, even with the correct number
        // typed.
        number = askNumber(login, "yanlis");
        type(login, R.id.et_dogrula, String.valueOf(number));
        tap(login, R.id.btn_dogrula);
        assertEquals("Şifre Hatalı", ShadowToast.getTextOfLatestToast());
        assertNull(next(login));

        number = askNumber(login, "gizli");
        // (number + 1) % MAX_NUMBER is always a different value in range: 41 gives 42, and
        // MAX_NUMBER - 1 wraps to 0.
        type(login, R.id.et_dogrula, String.valueOf((number + 1) % LoginActivity.MAX_NUMBER));
        tap(login, R.id.btn_dogrula);
        assertEquals("Lütfen bir daha deneyiniz.", ShadowToast.getTextOfLatestToast());
        assertNull(next(login));
        assertFalse(shows(login, R.id.cv_dogrulama));
        assertTrue(shows(login, R.id.btn_login));

        askNumber(login, "gizli");
        // An empty answer closes the card and restores the button; no toast text is checked.
        type(login, R.id.et_dogrula, "");
        tap(login, R.id.btn_dogrula);
        assertFalse(shows(login, R.id.cv_dogrulama));
        assertTrue(shows(login, R.id.btn_login));
    }

    @Test
    public void numbersInTurkishWords() {
        // Covers single digits, teens, tens, joined tens and units, hundreds, thousands, millions
        // and a negative, and pins the exact letter case, hyphens and trailing spaces the
        // converter produces.
        assertEquals("sıfır", ConvertNumbersToString.numberToWord(0));
        assertEquals("yedi", ConvertNumbersToString.numberToWord(7));
        assertEquals("On beş", ConvertNumbersToString.numberToWord(15));
        assertEquals("on Dokuz", ConvertNumbersToString.numberToWord(19));
        assertEquals("yirmi", ConvertNumbersToString.numberToWord(20));
        assertEquals("Kırk-İki", ConvertNumbersToString.numberToWord(42));
        assertEquals("bir yüz ", ConvertNumbersToString.numberToWord(100));
        assertEquals("üç yüz Doksan-dokuz", ConvertNumbersToString.numberToWord(399));
        assertEquals("İki bin on bir", ConvertNumbersToString.numberToWord(2011));
        assertEquals("bir milyon yedi yüz ", ConvertNumbersToString.numberToWord(1000700));
        assertEquals("minus elli-üç", ConvertNumbersToString.numberToWord(-53));
    }
}
