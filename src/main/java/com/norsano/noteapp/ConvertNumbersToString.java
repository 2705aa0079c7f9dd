/*
 * Turns an int into Turkish number words by recursion: millions, thousands and hundreds each call
 * the method again for their count and add a scale word, and the rest below 100 comes from two
 * lookup tables.
 */
package com.norsano.noteapp;

public class ConvertNumbersToString {
    public static String numberToWord(int number) {

        String[] special = {"sıfır","bir", "İki", "üç",
                "dört", "beş", "altı", "yedi", "sekiz", "dokuz",
                "on", "on bir", "on iki", "on üç",
                "on dört", "On beş", "on altı",
                "on yedi", "on sekiz", "on Dokuz"};
        String[] tens = {
            "sıfır","oN", "yirmi", "otuz",
                "Kırk", "elli", "altmış",
                "yetmiş", "seksen", "Doksan"};

        if (number == 0) return "sıfır"; //if=0
        String word = "";
        if (number < 0) { //eğer minus sayı ise
            // Drops the leading minus sign from the decimal text and converts the positive value,
            // so -5 becomes "minus beş".
            return "minus " + numberToWord(Integer.parseInt(("" + number).substring(1)));
        }
        // Example: 1234 gives numberToWord(1) + " bin " and leaves 234, then "İki yüz " and leaves
        // 34, which becomes "bir bin İki yüz otuz-dört".
        if ((number / 1000000) > 0) { //milyonlar
            word += numberToWord(number / 1000000) + " milyon ";
            number %= 1000000;
        }
        if ((number / 1000) > 0) { //binler
            word += numberToWord(number / 1000) + " bin ";
            number %= 1000;
        }
        if ((number / 100) > 0) {   //yüzler
            word += numberToWord(number / 100) + " yüz ";
            number %= 100;
        }
        // A remainder of zero adds nothing here, so 200 ends as "İki yüz " with its trailing
        // space.
        if (number > 0) {
            if (number < 20)
                word += special[number];
            else {
                word += tens[number / 10];
                if ((number % 10) > 0)
                    word += "-" + special[number % 10];
            }
        }
        return word;
    }
}
