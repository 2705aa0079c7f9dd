/*
 * Holds one row's title, its body text, and whether the row shows its delete icon; MainActivity
 * builds it and NoteListViewAdapter reads it.
 */
package com.norsano.noteapp;

public class NoteExample {

    private String noteHead, noteBody;
    private boolean isDeleteActive;

    public boolean getIsDeleteActive() {

        return isDeleteActive;
    }

    public String getNoteHead() {
        return noteHead;
    }

    public String getNoteBody() {
        return noteBody;
    }

    public NoteExample(String head, String body, boolean active) {
        noteHead = head;
        noteBody = body;
        isDeleteActive = active;
    }
}
