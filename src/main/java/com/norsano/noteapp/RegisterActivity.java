/*
 * Lets the user set the password that MainActivity uses both to check delete and unlock requests
 * and to derive the note encryption key. Tapping the register card stores the trimmed text under
 * MY_PASSWORD in the same MY_DATA preferences file that MainActivity reads, then starts
 * MainActivity.
 */
package com.norsano.noteapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends AppCompatActivity {

    private SharedPreferences myPrefs;
    private SharedPreferences.Editor myEditor;

    private static final String MY_DATA = "MY_DATA";
    private static final String MY_PASSWORD = "MY_PASSWORD";

    private Pattern pattern;
    private Matcher matcher;

    private TextInputLayout til_password;
    private CardView cv_register;
    private String myPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        setMyEditor();

        til_password = findViewById(R.id.til_password);
        cv_register = findViewById(R.id.cv_register);

        cv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Trimmed because MainActivity trims typed passwords before comparing. An empty
                // entry is stored as empty, which MainActivity's check treats as not registered.
                myPassword = til_password.getEditText().getText().toString().trim();

                SavePassword(myPassword);

                Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setMyEditor(){
        myPrefs = getSharedPreferences(MY_DATA, MODE_PRIVATE);
        myEditor = myPrefs.edit();
    }

    private void SavePassword(String password){
        // apply() updates the in-memory preferences at once and writes to disk later, so
        // MainActivity, started right after, already sees the new password.
        myEditor.putString(MY_PASSWORD, password);
        myEditor.apply();
    }

}
