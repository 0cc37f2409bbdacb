/*
 * Shows a list of QANotSend items in a RecyclerView, one row per item, each inflated from
 * item_qa_not_send with the item's name and question. The adapter keeps the list it was given and
 * reads its size and entries directly, so changes to that list appear only once the RecyclerView
 * is told to rebind.
 */
package com.norralix.innova2019.qas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;

import java.util.ArrayList;

public class QANotSendAdapter extends RecyclerView.Adapter<QANotSendAdapter.QAViewHolder> {

    private ArrayList<QANotSend> datos;
    private Context context;

    public QANotSendAdapter(ArrayList<QANotSend> datos, Context context) {
        this.datos = datos;
        this.context = context;
    }

    @Override
    public QAViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; parent is still
        // passed so the layout parameters are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_qa_not_send, parent, false);
        return new QAViewHolder(view);
    }

    @Override
    public void onBindViewHolder(QAViewHolder holder, int position) {
        // position indexes straight into datos, so it must lie in the range 0 to size minus 1
        // given by getItemCount.
        holder.bindInscritos(datos.get(position),context);
    }

    @Override
    public int getItemCount() {
        return datos.size();
    }

    public class QAViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView question;
        public QAViewHolder(View itemView) {
            super(itemView);
            // The lookups run once per holder and are reused every time the holder is rebound to
            // another item.
            name = (TextView)itemView.findViewById(R.id.itemNameNotSend);
            question = (TextView)itemView.findViewById(R.id.itemTextNotSend);
        }

        /**
         * Both fields are set on every bind, so a recycled holder never shows text left over from
         * its previous item.
         */
        public void bindInscritos(final QANotSend qaNotSend, final Context context){
            name.setText(qaNotSend.getName());
            question.setText(qaNotSend.getQuestion());

        }

    }
}
