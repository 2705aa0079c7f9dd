/*
 * Logs the user in after a check that they can read a number. Pressing login moves the check card
 * to a random top margin and shows a random number written in Turkish words. The user types that
 * number in digits. On a match, the typed password is compared with the one stored under
 * MY_PASSWORD in MY_DATA, and MainActivity opens if they are equal. On either outcome the card
 * hides and the login button comes back, so a new number is drawn on the next press. The register
 * button shows only while no password is stored.
 */
package com.norsano.noteapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

public class LoginActivity extends AppCompatActivity {

    private static final String MY_DATA="MY_DATA";
    private static final String MY_PASSWORD="MY_PASSWORD";
    /**
     * Used for both the card's margin and the number to type, so each login press draws both
     * again.
     */
    public static final Random RANDOM=new Random();
    public static final int MAX_NUMBER=1000;
    /**
     * nextInt makes this an exclusive bound, so the top margin goes from 0 to 499.
     */
    public static final int MAX_marginTop=500;

    private TextInputLayout til_password;
    private Button btn_goToRegister;

    private TextView tv_dogrula;
    private Button btn_dogrula;
    private EditText et_dogrula;
    private CardView cv_dogrula;


    private Button btn_login;
    private String myPassword;

    private SharedPreferences myPrefs;
    private SharedPreferences.Editor myEditor;

    /**
     * Set by makeNumberToValidate each time login is pressed, and compared with the digits the
     * user types.
     */
    private int numberToFind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setMyEditor();
        til_password=findViewById(R.id.til_password);
        btn_goToRegister=findViewById(R.id.btn_goToRegister);
        btn_login=findViewById(R.id.btn_login);
        cv_dogrula=findViewById(R.id.cv_dogrulama);
        et_dogrula=findViewById(R.id.et_dogrula);
        tv_dogrula=findViewById(R.id.tv_dogrulamaNo);
        btn_dogrula=findViewById(R.id.btn_dogrula);

        checkIfRegistered();

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeNumberToValidate();
            }
        });
        btn_goToRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(LoginActivity.this,RegisterActivity.class);
                startActivity(intent);
            }
        });

        btn_dogrula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dogrulamaNumber=et_dogrula.getText().toString().trim();
               int myNumber;
               try {
                   myNumber=Integer.valueOf(dogrulamaNumber);
               }catch (NumberFormatException e){
                   myNumber=-1; //empty or not a number: counts as a wrong number
               }
               // numberToFind is never negative, so an empty or non-numeric entry, turned into -1
               // above, never matches.
               if(myNumber==numberToFind){
                   Toast.makeText(LoginActivity.this,"Doğrulama Başarılı ",Toast.LENGTH_SHORT).show();
                   // The password is read only after the number check passes, so a wrong number
                   // skips the password check entirely.
                   myPassword=til_password.getEditText().getText().toString().trim();
                   Login(myPassword);
                   cv_dogrula.setVisibility(View.GONE);
                   btn_login.setVisibility(View.VISIBLE);
               }else{
                   Toast.makeText(LoginActivity.this,"Lütfen bir daha deneyiniz.",Toast.LENGTH_SHORT).show();
                   cv_dogrula.setVisibility(View.GONE);
                   btn_login.setVisibility(View.VISIBLE);
               }
            }
        });
    }
    private void setMyEditor(){

        myPrefs=getSharedPreferences(MY_DATA,MODE_PRIVATE);
        myEditor=myPrefs.edit();

    }

    /**
     * With no stored password getString returns null, and equals on null is false, so the error
     * toast is shown.
     */
    private void Login(String myPassword){
        myPrefs=getSharedPreferences(MY_DATA,MODE_PRIVATE);
        String getPassword=myPrefs.getString(MY_PASSWORD,null);
        if(myPassword.equals(getPassword)){
            Intent intent=new Intent(LoginActivity.this,MainActivity.class);
            startActivity(intent);
        }else{
            Toast.makeText(LoginActivity.this,"Şifre Hatalı",Toast.LENGTH_SHORT).show();
        }
    }

    private void checkIfRegistered(){
        myPrefs=getSharedPreferences(MY_DATA,MODE_PRIVATE);
        // The "" default makes no stored password and an empty stored password the same case, and
        // both show the register button.
        String readmyPassword=myPrefs.getString(MY_PASSWORD,"");
        if(readmyPassword.isEmpty()){
            //no password stored yet, offer registration
            btn_goToRegister.setVisibility(View.VISIBLE);
        }else{
            //user has already registered
            btn_goToRegister.setVisibility(View.GONE);
        }
    }

    private void makeNumberToValidate() {
        int marginTop=RANDOM.nextInt(MAX_marginTop);
        // The card's existing layout params are changed in place, and the visibility changes that
        // follow lead to a new layout with the new margin.
        ViewGroup.MarginLayoutParams marginLayoutParams=(ViewGroup.MarginLayoutParams) cv_dogrula.getLayoutParams();
        marginLayoutParams.topMargin=marginTop;
        btn_login.setVisibility(View.GONE);
        cv_dogrula.setVisibility(View.VISIBLE);
        // Gives a value from 0 to 999. For 407 it divides to 4 hundreds with 7 left over, so the
        // card shows "dört yüz yedi".
        numberToFind=RANDOM.nextInt(MAX_NUMBER);
        String numberInText=ConvertNumbersToString.numberToWord(numberToFind);
        tv_dogrula.setText(numberInText);
    }
}
