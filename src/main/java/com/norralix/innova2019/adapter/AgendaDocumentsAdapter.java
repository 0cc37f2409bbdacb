/*
 * Lists the documents of a session by name in a RecyclerView. Tapping a title reports that
 * Document through OnItemClickListener.onItemClick. Each row has a separator line, hidden on the
 * last row.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.model.Document;

import java.util.ArrayList;

public class AgendaDocumentsAdapter extends RecyclerView.Adapter<AgendaDocumentsAdapter.MyViewHolder> {

    /**
     * Global and context
     */
    private Context mContext;

    /**
     * ArrayList of the documents
     */
    private ArrayList<Document> documentArrayList;

    /**
     * Listener
     */
    private final AgendaDocumentsAdapter.OnItemClickListener listener;

    /**
     * Constructor of the class
     * @param mContext are global
     * @param documentArrayList is the ArrayList with the Documents
     * @param listener calls into the main view
     */
    public AgendaDocumentsAdapter(Context mContext, ArrayList<Document> documentArrayList, AgendaDocumentsAdapter.OnItemClickListener listener) {
        this.mContext = mContext;
        this.documentArrayList = documentArrayList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_agenda_document, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AgendaDocumentsAdapter.MyViewHolder holder, int position) {
        // The listener is bound before the text so a recycled holder reports the current document.
        holder.bind(documentArrayList.get(position), listener);
        holder.title.setText(documentArrayList.get(position).getName());
        // INVISIBLE hides the last separator but keeps its space. Other rows set VISIBLE again
        // because holders are reused.
        if (position == documentArrayList.size()-1){
            holder.separator.setVisibility(View.INVISIBLE);
        }else{
            holder.separator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return documentArrayList.size();
    }

    /**
     * MyViewHolder
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public View separator;

        public MyViewHolder(View view){
            super(view);
            title = view.findViewById(R.id.detail_agenda_document);
            separator = view.findViewById(R.id.separatorDocAgenda);
        }

        public void bind(final Document documents, final OnItemClickListener listener) {
            // Only the title view takes taps, not the whole row.
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(documents);
                }
            });
        }
    }

    /**
     * Item Click Listener
     */
    public interface OnItemClickListener{
        void onItemClick(Document documents);
    }
}
