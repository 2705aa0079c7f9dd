package com.norsano.noteapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CheckNoteActivity extends AppCompatActivity {

    private static final String MY_DATA="MY_DATA";
    private static final String NOTE_BODIES="NOTE_BODIES";
    private static final String NOTE_BODY="NOTE_BODY";
    private static final String NOTE_POSITION="NOTE_POSITION";
    private static final String IS_ALL_ACTIVE="IS_ALL_ACTIVE";
    private static final String MY_PASSWORD="MY_PASSWORD";
    private static final String AES="AES";

    private TextView tv_checkNote;
    private EditText et_updateNote;
    private ImageView iv_showNote,iv_updateNote,iv_saveNote;
    private CardView cv_decNote;
    private TextInputLayout til_decNote_password;
    private String myNote;
    private Button btn_decNote;
    private int notePosition;
    private List<String> note_bodies;


    private SharedPreferences myPrefs;
    private SharedPreferences.Editor myEditor;
    private boolean isAllOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_note);

        tv_checkNote=findViewById(R.id.tv_checkNote);
        et_updateNote=findViewById(R.id.et_updateNote);
        btn_decNote=findViewById(R.id.btn_decNote);
        iv_showNote=findViewById(R.id.iv_showNote);
        iv_updateNote=findViewById(R.id.iv_updateNote);
        iv_saveNote=findViewById(R.id.iv_saveNote);
        cv_decNote=findViewById(R.id.cv_decNote);
        til_decNote_password=findViewById(R.id.til_decNote_password);

        setMyEditor();

        Intent intent=getIntent();
        myNote= intent.getStringExtra(NOTE_BODY);
        isAllOpen=intent.getBooleanExtra(IS_ALL_ACTIVE,false);
        notePosition=intent.getIntExtra(NOTE_POSITION,0);

        checkIfNoteOpen();

        tv_checkNote.setText(myNote);

        iv_showNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cv_decNote.setVisibility(View.VISIBLE);
                iv_showNote.setVisibility(View.GONE);
            }
        });

        btn_decNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String myPasswordToAuthorize=til_decNote_password.getEditText().getText().toString().trim();
                if(myPasswordToAuthorize.equals(getMyPassword())){     //if true decrypt note otherwise not
                    try {
                        String decryptedNote=decyrpt(myNote,myPasswordToAuthorize); //decyrpt note
                        tv_checkNote.setText(decryptedNote); //show decrypted note
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cv_decNote.setVisibility(View.GONE); //hide the password card
                    iv_updateNote.setVisibility(View.VISIBLE); //show the edit button
                }
            }
        });
        //if user presses edit button on this activity make editable text part and save button
        iv_updateNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_updateNote.setVisibility(View.GONE); //no need to update button at this time so get this gone
                tv_checkNote.setVisibility(View.GONE); //hide the read-only note text
                et_updateNote.setVisibility(View.VISIBLE); //show the edit field
                iv_saveNote.setVisibility(View.VISIBLE);
                et_updateNote.setText(tv_checkNote.getText());
            }
        });

        iv_saveNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_updateNote.setVisibility(View.VISIBLE);//need update button so set the visible
                tv_checkNote.setVisibility(View.VISIBLE);
                et_updateNote.setVisibility(View.GONE);
                iv_saveNote.setVisibility(View.GONE);
                String updatedNote=et_updateNote.getText().toString().trim();
                tv_checkNote.setText(updatedNote);
                saveNote(updatedNote); //save note from edittext
                myNote=updatedNote; //keep the shown note in sync
            }
        });
    }

    //reads the stored password
    private String getMyPassword(){

        myPrefs=getSharedPreferences(MY_DATA,MODE_PRIVATE);
        return myPrefs.getString(MY_PASSWORD,"");
    }

    private void setMyEditor(){

        myPrefs=getSharedPreferences(MY_DATA,MODE_PRIVATE);
        myEditor=myPrefs.edit();

    }
    private SecretKeySpec generateKey(String password)throws Exception {

        final MessageDigest digest=MessageDigest.getInstance("SHA-256");
        byte[] bytes=password.getBytes("UTF-8");
        digest.update(bytes,0,bytes.length);
        byte[] key=digest.digest();
        SecretKeySpec secretKeySpec = new SecretKeySpec (key,AES);
        return secretKeySpec;

    }
    //decrypt note method
    private String decyrpt(String encOutput, String password) throws Exception {
      SecretKeySpec key=generateKey(password);  //key derived from the password
        Cipher c= Cipher.getInstance(AES); //AES cipher instance
        c.init(Cipher.DECRYPT_MODE,key); //set up for decrypting the note
        byte[] decordedVal= Base64.decode(encOutput,Base64.DEFAULT);
        byte[] decryptedVal=c.doFinal(decordedVal); //decrypt the decoded bytes
        String decrptedValue = new String(decryptedVal);
        return decrptedValue;
    }
    //method to for encrypt notes before save in application
    private String encyrpt(String plainText, String password)throws Exception {
        SecretKeySpec key=generateKey(password);
        Cipher c=Cipher.getInstance(AES);
        c.init(Cipher.ENCRYPT_MODE,key);
        byte[] encVal=c.doFinal(plainText.getBytes()); //set encrypt bytes
        String encryptedVal= Base64.encodeToString(encVal, Base64.DEFAULT);
        return encryptedVal;
    }


    private void saveNote(String note){
        //load the existing notes first
        loadData();
        try {
            String encyrptedNote=playWithEncyrption(note); //encrypt unless all notes are open
            note_bodies.set(notePosition,encyrptedNote);
            saveData(); //save this with note bodies list
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String playWithEncyrption(String note) throws Exception {
       if(isAllOpen){
           return  note; //notes are stored as plain text
       }else{
           String encryptedNote=encyrpt(note,getMyPassword());
           return encryptedNote;
       }
    }

    private void loadData() {
        SharedPreferences preferences=getSharedPreferences(MY_DATA,MODE_PRIVATE);
        Gson gson=new Gson();
        String json=preferences.getString(NOTE_BODIES,null);
        Type type=new TypeToken<List<String >>() {
        }.getType(); //get type of list
        note_bodies =gson.fromJson(json,type);
        if(note_bodies==null){
            note_bodies =new ArrayList<>();
        }
    }

    private void saveData() {
        Gson gson=new Gson(); //Json dönüştürücü
        String json=gson.toJson(note_bodies); //bu objeyi json formatına göre dönüştür
        myEditor.putString(NOTE_BODIES,json);
        myEditor.apply();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent=new Intent(this,MainActivity.class);
        startActivity(intent);
    }
    //shows the edit button directly if all notes are open, otherwise the unlock button
    private void checkIfNoteOpen() {
        if(isAllOpen){
            //decrypting is not needed, start from updating directly
            iv_showNote.setVisibility(View.GONE);
            iv_updateNote.setVisibility(View.VISIBLE);
        }else{
            //note is encrypted, it must be unlocked first
            iv_showNote.setVisibility(View.VISIBLE);
            iv_updateNote.setVisibility(View.GONE);
        }
    }

}
