/*
 * Checks MainActivity's note list and the note screen opened from it, always reaching the list by
 * logging in with the password seeded before each test. Notes live in prefs as two parallel JSON
 * string arrays, "NOTE_HEADS" and "NOTE_BODIES", where the same index is the same note. Bodies are
 * expected as Base64 of AES output keyed by the SHA-256 of the password, which decrypt reproduces
 * so the tests can read them back. Showing all with the right password stores bodies as plain text
 * and sets "IS_ALL_ACTIVE"; hiding again or logging in afresh must encrypt them again and clear
 * the flag.
 */
package com.norsano.noteapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The note list, adding, deleting, showing all, opening and editing a note. */
public class NotesTest extends AppTest {

    /**
     * Seeded before each test and used by login, showAll, decrypt and the note screen's password
     * prompt.
     */
    private static final String PASSWORD = "gizli";

    @Before
    public void register() {
        // With a password stored, each launch lands on the login screen rather than registration.
        prefs().edit().putString("MY_PASSWORD", PASSWORD).commit();
    }

    /** Logs in from the launcher past the number check. */
    private static Activity login() {
        Activity login = launch();
        type(login, R.id.til_password, PASSWORD);
        tap(login, R.id.btn_login);
        // numberShown reads the card that btn_login opened, and its digits are typed back as the
        // answer.
        type(login, R.id.et_dogrula, String.valueOf(numberShown(login)));
        tap(login, R.id.btn_dogrula);
        // Opens the MainActivity that the successful check started.
        return open(next(login));
    }

    private static Activity mainWithTwoNotes() {
        Activity main = login();
        // Added in this order, the notes sit at positions 0 and 1.
        addNote(main, "Alışveriş", "süt al");
        addNote(main, "İş", "rapor yaz");
        return main;
    }

    private static void addNote(Activity main, String head, String body) {
        // iv_makeNote opens the cv_makeNote form, and btn_saveNote submits it.
        tap(main, R.id.iv_makeNote);
        type(main, R.id.et_head, head);
        type(main, R.id.et_body, body);
        tap(main, R.id.btn_saveNote);
    }

    /** Shows every body with the right password. */
    private static void showAll(Activity main) {
        tap(main, R.id.iv_showAll);
        type(main, R.id.til_decNote_password, PASSWORD);
        tap(main, R.id.btn_decNote);
    }

    private static List<String> stored(String key) {
        // A missing key reads as "[]", which gives an empty list; the list has a fixed size.
        return Arrays.asList(new Gson().fromJson(prefs().getString(key, "[]"), String[].class));
    }

    private static String decrypt(String encrypted) throws Exception {
        // The key is the 32-byte SHA-256 digest of the password's UTF-8 bytes, so the cipher runs
        // as AES-256.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(PASSWORD.getBytes("UTF-8"));
        // Plain "AES" takes the provider's default mode and padding, which must match what the app
        // used to encrypt.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        // The stored text is Base64-decoded before decryption, and the plain bytes are read as
        // UTF-8 so Turkish letters survive.
        return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), "UTF-8");
    }

    private static View row(Activity main, int position) {
        RecyclerView list = view(main, R.id.lv_for_noteHeads);
        // Needs the row to be bound; view() idles the looper first so the adapter's latest data is
        // laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Each row's head and body, as the list shows them. */
    private static List<String> rows(Activity main) {
        RecyclerView list = view(main, R.id.lv_for_noteHeads);
        String[] rows = new String[list.getAdapter().getItemCount()];
        for (int i = 0; i < rows.length; i++) {
            View row = row(main, i);
            // Rows are joined as "head: body", so "Alışveriş: süt al" means the body is shown as
            // plain text.
            rows[i] = ((TextView) row.findViewById(R.id.tv_noteHead)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.tv_noteBody)).getText();
        }
        return Arrays.asList(rows);
    }

    private static int icon(Activity activity, int id) {
        // Reports which drawable resource the image was created from, so it can be compared with
        // R.drawable ids.
        return shadowOf(((ImageView) view(activity, id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listShowsStoredNotes() {
        // Plain seeded arrays appear in the list exactly as stored.
        prefs().edit().putString("NOTE_HEADS", "[\"a\",\"b\"]").putString("NOTE_BODIES", "[\"x\",\"y\"]").commit();
        assertEquals(Arrays.asList("a: x", "b: y"), rows(login()));

        // Without a stored password, a MainActivity opened directly must send the user to
        // RegisterActivity.
        prefs().edit().remove("MY_PASSWORD").commit();
        Activity main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertEquals(RegisterActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void addNoteStoresEncryptedBody() throws Exception {
        Activity main = mainWithTwoNotes();
        assertEquals(Arrays.asList("Alışveriş", "İş"), stored("NOTE_HEADS"));
        List<String> bodies = stored("NOTE_BODIES");
        assertEquals("süt al", decrypt(bodies.get(0)));
        assertEquals("rapor yaz", decrypt(bodies.get(1)));
        // While hidden, the list shows each body's ciphertext.
        assertEquals(Arrays.asList("Alışveriş: " + bodies.get(0), "İş: " + bodies.get(1)), rows(main));

        // A blank head or a blank body is refused: the form closes and nothing is stored or
        // listed.
        addNote(main, "", "boş başlık");
        addNote(main, "boş not", "");
        assertFalse(shows(main, R.id.cv_makeNote));
        assertEquals(2, stored("NOTE_HEADS").size());
        assertEquals(2, rows(main).size());
    }

    @Test
    public void deleteNeedsPassword() {
        Activity main = mainWithTwoNotes();
        // iv_deleteNote switches delete mode on, changing its icon and showing iv_deleteImage on
        // every row.
        tap(main, R.id.iv_deleteNote);
        assertEquals(R.drawable.delete_note_iptal, icon(main, R.id.iv_deleteNote));
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.iv_deleteImage).getVisibility());

        // In delete mode, tapping a row opens a confirmation card that names that note instead of
        // opening it.
        row(main, 1).performClick();
        assertTrue(shows(main, R.id.cv_deleteNote));
        assertEquals("'İş' Notunu silmek üzeresiniz!", text(main, R.id.tv_deleteHead));
        type(main, R.id.til_delNote_password, "yanlis");
        tap(main, R.id.btn_deleteNote);
        assertEquals("Şifre Hatalı!", ShadowToast.getTextOfLatestToast());
        // A wrong password deletes nothing.
        assertEquals(2, stored("NOTE_HEADS").size());

        // The third note repeats the first head, so deleting position 2 must remove that entry by
        // position, not by head, and leave the other two bodies exactly as they were.
        addNote(main, "Alışveriş", "ekmek al");
        List<String> kept = stored("NOTE_BODIES").subList(0, 2);
        row(main, 2).performClick();
        type(main, R.id.til_delNote_password, PASSWORD);
        tap(main, R.id.btn_deleteNote);
        assertEquals(Arrays.asList("Alışveriş", "İş"), stored("NOTE_HEADS"));
        assertEquals(kept, stored("NOTE_BODIES"));
        assertEquals(Arrays.asList("Alışveriş: " + kept.get(0), "İş: " + kept.get(1)), rows(main));

        // A second tap leaves delete mode and hides the row markers again.
        tap(main, R.id.iv_deleteNote);
        assertEquals(R.drawable.delete_note, icon(main, R.id.iv_deleteNote));
        assertEquals(View.GONE, row(main, 0).findViewById(R.id.iv_deleteImage).getVisibility());
    }

    @Test
    public void showAndHideAllBodies() throws Exception {
        Activity main = mainWithTwoNotes();
        tap(main, R.id.iv_showAll);
        type(main, R.id.til_decNote_password, "yanlis");
        tap(main, R.id.btn_decNote);
        assertEquals("Şifre Hatalı!", ShadowToast.getTextOfLatestToast());
        // A wrong password leaves the show-all flag off.
        assertFalse(prefs().getBoolean("IS_ALL_ACTIVE", false));

        tap(main, R.id.iv_showAll);
        assertTrue(shows(main, R.id.cv_decNote));
        type(main, R.id.til_decNote_password, PASSWORD);
        tap(main, R.id.btn_decNote);
        assertEquals(Arrays.asList("Alışveriş: süt al", "İş: rapor yaz"), rows(main));
        // Showing all rewrites the stored bodies as plain text, not only the list.
        assertEquals(Arrays.asList("süt al", "rapor yaz"), stored("NOTE_BODIES"));
        assertTrue(prefs().getBoolean("IS_ALL_ACTIVE", false));
        assertEquals(R.drawable.hide_note, icon(main, R.id.iv_showAll));

        tap(main, R.id.iv_showAll);
        assertEquals(R.drawable.show_note, icon(main, R.id.iv_showAll));
        // Hiding encrypts the stored bodies again with the same key.
        assertEquals("rapor yaz", decrypt(stored("NOTE_BODIES").get(1)));
        assertFalse(prefs().getBoolean("IS_ALL_ACTIVE", false));

        showAll(main);
        // Logging in afresh after show-all must leave the bodies encrypted and the flag cleared.
        login();
        assertEquals("süt al", decrypt(stored("NOTE_BODIES").get(0)));
        assertFalse(prefs().getBoolean("IS_ALL_ACTIVE", false));
    }

    @Test
    public void openNoteDecryptsWithPassword() {
        Activity main = mainWithTwoNotes();
        row(main, 1).performClick();
        Activity note = open(next(main));
        // An opened note first shows its stored ciphertext, and the update button stays hidden
        // until the note is decrypted.
        assertEquals(stored("NOTE_BODIES").get(1), text(note, R.id.tv_checkNote));
        assertFalse(shows(note, R.id.iv_updateNote));

        tap(note, R.id.iv_showNote);
        assertTrue(shows(note, R.id.cv_decNote));
        type(note, R.id.til_decNote_password, "yanlis");
        tap(note, R.id.btn_decNote);
        // A wrong password keeps the ciphertext.
        assertEquals(stored("NOTE_BODIES").get(1), text(note, R.id.tv_checkNote));
        assertFalse(shows(note, R.id.iv_updateNote));

        type(note, R.id.til_decNote_password, PASSWORD);
        tap(note, R.id.btn_decNote);
        assertEquals("rapor yaz", text(note, R.id.tv_checkNote));
        assertTrue(shows(note, R.id.iv_updateNote));
        assertFalse(shows(note, R.id.cv_decNote));

        // With show-all active, a note opens already readable, with update offered and the show
        // button hidden.
        showAll(main);
        row(main, 0).performClick();
        note = open(next(main));
        assertEquals("süt al", text(note, R.id.tv_checkNote));
        assertTrue(shows(note, R.id.iv_updateNote));
        assertFalse(shows(note, R.id.iv_showNote));
    }

    /** Opens the note at a position, edits its text and saves it. */
    private static Activity edit(Activity main, int position, String text) {
        row(main, position).performClick();
        // Tapping a row finishes MainActivity and starts the note screen.
        assertTrue(main.isFinishing());
        Activity note = open(next(main));
        // The note is decrypted only when the screen offers iv_showNote, which it hides in
        // show-all mode.
        if (shows(note, R.id.iv_showNote)) {
            tap(note, R.id.iv_showNote);
            type(note, R.id.til_decNote_password, PASSWORD);
            tap(note, R.id.btn_decNote);
        }
        tap(note, R.id.iv_updateNote);
        assertTrue(shows(note, R.id.et_updateNote));
        type(note, R.id.et_updateNote, text);
        tap(note, R.id.iv_saveNote);
        // The saved text replaces what the note screen shows.
        assertEquals(text, text(note, R.id.tv_checkNote));
        return note;
    }

    private static Activity back(Activity note) {
        // Back finishes the note screen and starts MainActivity again, which is returned.
        note.onBackPressed();
        assertTrue(note.isFinishing());
        return open(next(note));
    }

    @Test
    public void editNoteStoresAtItsPosition() throws Exception {
        // Editing position 1 must change only that body and keep position 0 readable as before.
        Activity main = back(edit(mainWithTwoNotes(), 1, "rapor gönder"));
        String first = stored("NOTE_BODIES").get(0);
        assertEquals("rapor gönder", decrypt(stored("NOTE_BODIES").get(1)));
        assertEquals("süt al", decrypt(first));
        assertEquals(Arrays.asList("Alışveriş: " + first, "İş: " + stored("NOTE_BODIES").get(1)), rows(main));

        showAll(main);
        edit(main, 0, "ekmek al");
        // With show-all active, an edited body is stored as plain text like the others.
        assertEquals(Arrays.asList("ekmek al", "rapor gönder"), stored("NOTE_BODIES"));
    }
}
