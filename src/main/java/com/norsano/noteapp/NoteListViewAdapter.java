/*
 * Feeds NoteExample rows into a RecyclerView. Each row inflates my_lv_for_notes, shows the title
 * and body text as given, and shows the delete icon only when the row's delete flag is set. A tap
 * on a row is passed, as the row's adapter position, to the single registered OnItemClickListener,
 * which MainActivity uses to index its own lists.
 */
package com.norsano.noteapp;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class NoteListViewAdapter extends RecyclerView.Adapter<NoteListViewAdapter.NoteViewHolder> {

    private final Context mContext;
    /**
     * Kept by reference, not copied; MainActivity replaces the whole adapter rather than changing
     * this list.
     */
    private final ArrayList<NoteExample> myNotes;
    private OnItemClickListener mListener;

    public NoteListViewAdapter(Context context, ArrayList<NoteExample> noteExamples) {
        mContext = context;
        myNotes = noteExamples;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public NoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.my_lv_for_notes, parent, false);
        return new NoteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NoteViewHolder holder, int position) {

        NoteExample currentItem = myNotes.get(position);

        holder.noteHead.setText(currentItem.getNoteHead());
        holder.noteBody.setText(currentItem.getNoteBody());
        // The icon is reset on every bind and its visibility is set in both branches, since a
        // recycled holder keeps whatever an earlier row left in it.
        holder.iv_deleteImage.setImageResource(R.drawable.delete_note);

        if (currentItem.getIsDeleteActive()) {
            holder.iv_deleteImage.setVisibility(View.VISIBLE);
        } else {
            holder.iv_deleteImage.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return myNotes.size();
    }

    public class NoteViewHolder extends RecyclerView.ViewHolder {

        private TextView noteHead, noteBody;
        private ImageView iv_deleteImage;

        public NoteViewHolder(@NonNull View itemView) {
            super(itemView);

            noteHead = itemView.findViewById(R.id.tv_noteHead);
            noteBody = itemView.findViewById(R.id.tv_noteBody);
            iv_deleteImage = itemView.findViewById(R.id.iv_deleteImage);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        // getAdapterPosition returns NO_POSITION while the row is being removed or
                        // the data is changing, so such taps are ignored. With no listener set,
                        // taps do nothing.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            mListener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }
}
