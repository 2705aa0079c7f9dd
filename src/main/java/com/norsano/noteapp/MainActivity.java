/*
 * Keeps a list of notes as two index-aligned string lists, one of titles and one of bodies, stored
 * as Gson JSON in the MY_DATA preferences next to the password that RegisterActivity saves. Bodies
 * are kept AES-encrypted with a key hashed from that password until the user unlocks them, and
 * isAllOpen records which form the stored bodies are in. Button listeners and three overlay cards
 * for adding, deleting and unlocking change the lists. Each change then runs saveData,
 * DataToNoteList and setMyAdapter in that order to persist and redraw. Row taps either pick a note
 * to delete or open it in CheckNoteActivity.
 */
package com.norsano.noteapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MainActivity extends AppCompatActivity implements NoteListViewAdapter.OnItemClickListener{

    private ArrayList<NoteExample> mNoteExamples;
    /**
     * True while delete mode is on; it is copied into every row so the adapter shows delete icons,
     * and it decides what a row tap does in onItemClick.
     */
    private boolean isDeleteActive;
    /**
     * True when note_bodies hold plain text and false when they hold Base64 ciphertext; it is
     * saved with the lists so the stored bodies can be read back in the right form.
     */
    private boolean isAllOpen = false;
    private SharedPreferences myPrefs;
    private SharedPreferences.Editor myEditor;

    /**
     * The preference file name and keys; MY_DATA and MY_PASSWORD must match the ones
     * RegisterActivity writes.
     */
    private static final String MY_DATA = "MY_DATA";
    private static final String MY_PASSWORD = "MY_PASSWORD";
    private static final String NOTE_HEADS = "NOTE_HEADS";
    private static final String NOTE_BODY = "NOTE_BODY";
    private static final String NOTE_BODIES = "NOTE_BODIES";
    private static final String NOTE_HEAD = "NOTE_HEAD";
    private static final String IS_ALL_ACTIVE = "IS_ALL_ACTIVE";
    /**
     * NOTE_BODY, IS_ALL_ACTIVE and NOTE_POSITION also name the extras in the Intent built by
     * onItemClick, and IS_ALL_ACTIVE is also a preference key.
     */
    private static final String NOTE_POSITION = "NOTE_POSITION";
    private static final String AES = "AES";

    private RecyclerView mRecyclerView;
    private NoteListViewAdapter mNoteListViewAdapter;
    private ArrayAdapter<String> myAdapter;

    private ImageView iv_makeNote, iv_deleteNote, iv_showAll;
    private EditText et_head, et_body;
    private TextView tv_deleteHead;
    private Button btn_saveNote, btn_deleteNote, btn_decNote;
    private CardView cv_makeNote, cv_deleteNote, cv_decNote;
    private TextInputLayout til_delNote_password, til_decNote_password;
    private ListView lv_for_noteHeads;

    /**
     * str_delete_head and delete_position are set by onItemClick when a row is picked in delete
     * mode, and the delete button reads them.
     */
    private String str_head, str_body, str_delete_head;
    private int delete_position;

    /**
     * These are parallel lists: index i in note_heads and index i in note_bodies belong to the
     * same note, so every add or remove touches both at the same index.
     */
    private List<String> note_heads, note_bodies;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        iv_makeNote = findViewById(R.id.iv_makeNote);
        iv_deleteNote = findViewById(R.id.iv_deleteNote);
        iv_showAll = findViewById(R.id.iv_showAll);
        et_body = findViewById(R.id.et_body);
        et_head = findViewById(R.id.et_head);
        tv_deleteHead = findViewById(R.id.tv_deleteHead);
        btn_saveNote = findViewById(R.id.btn_saveNote);
        btn_deleteNote = findViewById(R.id.btn_deleteNote);
        btn_decNote = findViewById(R.id.btn_decNote);
        cv_makeNote = findViewById(R.id.cv_makeNote);
        cv_deleteNote = findViewById(R.id.cv_deleteNote);
        cv_decNote = findViewById(R.id.cv_decNote);
        til_delNote_password = findViewById(R.id.til_delNote_password);
        til_decNote_password = findViewById(R.id.til_decNote_password);
        mRecyclerView =  findViewById(R.id.lv_for_noteHeads);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The order matters. The prefs and editor must exist before loading, and loadData must
        // fill the lists and isAllOpen before encAllBodies runs. encAllBodies re-encrypts bodies
        // left open by a previous session, so the screen starts hidden. The rows are built from
        // the lists before the adapter shows them.
        setMyEditor();
        checkIfRegistered();
        loadData();
        encAllBodies();
        DataToNoteList();
        setMyAdapter();

        iv_makeNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each card opens only while the other two are hidden, so only one overlay is
                // active at a time; the same check guards the delete and show buttons.
                if (cv_deleteNote.getVisibility() == View.GONE && cv_decNote.getVisibility() == View.GONE){
                    cv_makeNote.setVisibility(View.VISIBLE);
                }

            }
        });

        iv_deleteNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (cv_makeNote.getVisibility() == View.GONE && cv_decNote.getVisibility() == View.GONE) {

                    // Toggling rebuilds every row with the new flag and replaces the adapter, so
                    // the delete icons appear or vanish on all rows at once.
                    if (!isDeleteActive) {
                        iv_deleteNote.setImageResource(R.drawable.delete_note_iptal);
                        isDeleteActive = true;
                        DataToNoteList();
                        setMyAdapter();
                    }
                    else {
                        iv_deleteNote.setImageResource(R.drawable.delete_note);
                        isDeleteActive = false;
                        DataToNoteList();
                        setMyAdapter();
                    }
                }

            }
        });

        iv_showAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (cv_makeNote.getVisibility() == View.GONE && cv_deleteNote.getVisibility() == View.GONE) {


                    // When bodies are open, one tap re-encrypts and saves them all. When they are
                    // hidden, the password card is shown and btn_decNote does the unlocking.
                    if (isAllOpen){
                        iv_showAll.setImageResource(R.drawable.show_note);
                        encAllBodies();
                    }
                    else {
                        cv_decNote.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        btn_saveNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                str_head = et_head.getText().toString().trim();
                str_body = et_body.getText().toString().trim();
                clearInputs();

                // Checked before encryption, since an encrypted empty body is no longer empty
                boolean isBodyEmpty = str_body.isEmpty();

                // While bodies are shown as plain text the new body stays plain too, so it matches
                // the rest and encAllBodies later encrypts it along with them. If encryption
                // throws, the plain body is kept.
                if (!isAllOpen){
                    try {
                        str_body = encyrpt(str_body, getMyPassword());
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                // A note with an empty title or an empty body is dropped, and the card just
                // closes.
                if (!str_head.isEmpty() && !isBodyEmpty) {

                    note_heads.add(str_head);
                    note_bodies.add(str_body);

                    cv_makeNote.setVisibility(View.GONE);

                    saveData();
                    DataToNoteList();
                    setMyAdapter();
                }
                else {
                    cv_makeNote.setVisibility(View.GONE);
                }
            }
        });

        btn_deleteNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The typed password is trimmed, which matches the trimmed value RegisterActivity
                // stores.
                EditText editText = til_delNote_password.getEditText();
                String strPassword = editText.getText().toString().trim();
                clearInputs();

                // str_delete_head is filled by onItemClick, the only place that shows this card.
                if (!str_delete_head.isEmpty()) {

                    if (strPassword.equals(getMyPassword())) {
                        try {
                            // remove(int) removes by index, so both lists drop the same note. Any
                            // exception here shows the same message as a wrong password and leaves
                            // the card open.
                            note_heads.remove(delete_position);
                            note_bodies.remove(delete_position);

                            cv_deleteNote.setVisibility(View.GONE);

                            saveData();
                            DataToNoteList();
                            setMyAdapter();
                        }
                        catch (Exception ex) {
                            Toast.makeText(MainActivity.this, "Şifre Hatalı!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Toast.makeText(MainActivity.this, "Şifre Hatalı!", Toast.LENGTH_SHORT).show();
                        cv_deleteNote.setVisibility(View.GONE);
                    }
                }
                else {
                    Toast.makeText(MainActivity.this, "Şifre Hatalı!", Toast.LENGTH_SHORT).show();
                    cv_deleteNote.setVisibility(View.GONE);
                }
            }
        });
        btn_decNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                EditText editText = til_decNote_password.getEditText();
                String strPassword = editText.getText().toString().trim();
                clearInputs();

                // A correct password decrypts every body in place and switches the icon to its
                // hide state; a wrong one only shows the message and closes the card.
                if (strPassword.equals(getMyPassword())){
                    decAllBodies();
                    cv_decNote.setVisibility(View.GONE);
                    iv_showAll.setImageResource(R.drawable.hide_note);
                }
                else {
                    Toast.makeText(MainActivity.this, "Şifre Hatalı!", Toast.LENGTH_SHORT).show();
                    cv_decNote.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Creates the one editor that saveData reuses for every write.
     */
    private void setMyEditor(){
        myPrefs = getSharedPreferences(MY_DATA, MODE_PRIVATE);
        myEditor = myPrefs.edit();
    }

    /**
     * Saving on destroy stores the current lists and isAllOpen. Bodies left open are therefore
     * stored as plain text, and encAllBodies re-encrypts them on the next onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        saveData();
    }

    /**
     * Both lists are written as JSON string arrays, e.g. ["Shopping"] for a single title, together
     * with isAllOpen. apply() commits the edit in the background.
     */
    private void saveData(){

        Gson gson = new Gson();
        String json_head = gson.toJson(note_heads);
        String json_body = gson.toJson(note_bodies);

        myEditor.putString(NOTE_HEADS, json_head);
        myEditor.putString(NOTE_BODIES, json_body);

        myEditor.putBoolean(IS_ALL_ACTIVE, isAllOpen);

        myEditor.apply();
    }

    private void loadData() {

        Gson gson = new Gson();
        // These are null when nothing was saved yet. Gson returns null for null input, and the
        // checks below turn that into empty lists.
        String json_head= myPrefs.getString(NOTE_HEADS, null);
        String json_body= myPrefs.getString(NOTE_BODIES, null);

        // The false default means a first launch treats the (empty) bodies as encrypted.
        isAllOpen = myPrefs.getBoolean(IS_ALL_ACTIVE, false);

        // The TypeToken carries the generic List<String> type, which a plain class literal would
        // lose, so Gson knows the element type.
        Type type = new TypeToken<List<String>>() {}.getType();
        note_heads = gson.fromJson(json_head, type);
        note_bodies = gson.fromJson(json_body, type);

        if (note_heads == null){
            note_heads = new ArrayList<>();
        }
        if (note_bodies == null){
            note_bodies = new ArrayList<>();
        }

    }

    private void checkIfRegistered(){

        myPrefs = getSharedPreferences(MY_DATA, MODE_PRIVATE);

        // A missing or empty password counts as not registered, and the user is sent to
        // RegisterActivity to choose one.
        if (myPrefs.getString(MY_PASSWORD, "").isEmpty()) {
            startActivity(new Intent(MainActivity.this, RegisterActivity.class));
            finish(); //RegisterActivity starts a new list, so this one must not save its old lists later
        }
    }

    private String encyrpt(String data, String password) throws Exception {

        SecretKeySpec key = generateKey(password);
        Cipher c = Cipher.getInstance(AES);
        c.init(Cipher.ENCRYPT_MODE, key);

        // getBytes() uses the platform default charset, and decyrpt rebuilds the string with new
        // String(bytes) under the same default. The Base64 text is what gets stored, and it is
        // what the list shows while bodies are hidden.
        byte[] encVal = c.doFinal(data.getBytes());
        String encryptedValue = Base64.encodeToString(encVal, Base64.DEFAULT);

        return encryptedValue;

    }

    // AES key taken from the SHA-256 hash of the password
    private SecretKeySpec generateKey(String password) throws Exception{

        // SHA-256 always yields 32 bytes, so a password of any length gives a 256-bit AES key. The
        // same password always gives the same key, which is what lets decyrpt undo encyrpt.
        final MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] bytes = password.getBytes("UTF-8");
        digest.update(bytes, 0, bytes.length);
        byte[] key = digest.digest();
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, AES);

        return secretKeySpec;
    }

    private String decyrpt(String encrypted, String password) throws Exception{

        SecretKeySpec key = generateKey(password);
        Cipher c = Cipher.getInstance(AES);
        c.init(Cipher.DECRYPT_MODE, key);

        // Reverses encyrpt: the Base64 text is turned back into bytes and then decrypted. A
        // different password or altered text can make doFinal throw, and the callers catch that.
        byte[] decodeValue = Base64.decode(encrypted, Base64.DEFAULT);
        byte[] decVal = c.doFinal(decodeValue);
        String decryptedValue = new String(decVal);

        return  decryptedValue;
    }

    /**
     * Read fresh from preferences on each call, so it reflects whatever RegisterActivity last
     * stored.
     */
    private String getMyPassword() {
        myPrefs = getSharedPreferences(MY_DATA, MODE_PRIVATE);
        String password = myPrefs.getString(MY_PASSWORD, "");
        return password;
    }

    /**
     * Empties every input after each button press, so no typed password or draft note is left in
     * the hidden cards.
     */
    private void clearInputs(){

        et_head.setText("");
        et_body.setText("");
        til_delNote_password.getEditText().setText("");
        til_decNote_password.getEditText().setText("");
    }

    /**
     * Rebuilds the row models from scratch, pairing each title with the body at the same index and
     * the current delete flag. Bodies are read by the titles' index, so note_bodies must be at
     * least as long as note_heads.
     */
    private void DataToNoteList(){

        mNoteExamples = new ArrayList<>();

        for (int i = 0; i < note_heads.size(); i++){
            mNoteExamples.add(new NoteExample(note_heads.get(i), note_bodies.get(i), isDeleteActive));
        }
    }

    /**
     * A new adapter replaces the old one on every refresh. DataToNoteList makes a new list each
     * time, and the old adapter would keep showing the list it was given.
     */
    private void setMyAdapter(){
        mNoteListViewAdapter = new NoteListViewAdapter(MainActivity.this, mNoteExamples);
        mRecyclerView.setAdapter(mNoteListViewAdapter);
        mNoteListViewAdapter.setOnItemClickListener(MainActivity.this);
    }

    @Override
    public void onItemClick(int position) {

        // In delete mode a tap only selects the note and opens the confirm card. Otherwise the
        // body is passed on as it currently stands, encrypted or plain, together with isAllOpen
        // and the position.
        if (isDeleteActive) {
            cv_deleteNote.setVisibility(View.VISIBLE);

            str_delete_head = note_heads.get(position);
            delete_position = position;

            tv_deleteHead.setText("'" + str_delete_head + "' Notunu silmek üzeresiniz!");
        } else {
            Intent intent = new Intent(MainActivity.this, CheckNoteActivity.class);
            intent.putExtra(NOTE_BODY, note_bodies.get(position));
            intent.putExtra(IS_ALL_ACTIVE, isAllOpen);
            intent.putExtra(NOTE_POSITION, position);
            startActivity(intent);
            finish(); //CheckNoteActivity starts a new list on back, so this one must not save its old lists later
        }
    }

    private void decAllBodies(){

        String decrypted;

        // The isAllOpen guard keeps bodies from being decrypted twice. The flag is set before the
        // loop, and a body that fails to decrypt is left unchanged while the rest continue. Each
        // successful body triggers a save and a redraw. With no notes the loop does nothing, so
        // the new flag is saved only by a later saveData.
        if (!isAllOpen){
            isAllOpen = true;
            for (int i = 0; i < note_bodies.size(); i++) {
                try {
                    decrypted = decyrpt(note_bodies.get(i), getMyPassword());
                    note_bodies.set(i, decrypted);
                    saveData();
                    DataToNoteList();
                    setMyAdapter();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private void encAllBodies(){

        String encrypted;

        // Mirrors decAllBodies: the flag is cleared first, and each body is encrypted, saved and
        // redrawn. A failure leaves that body as it was.
        if (isAllOpen){
            isAllOpen = false;
            for (int i = 0; i < note_bodies.size(); i++) {
                try {
                    encrypted = encyrpt(note_bodies.get(i), getMyPassword());
                    note_bodies.set(i, encrypted);
                    saveData();
                    DataToNoteList();
                    setMyAdapter();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
