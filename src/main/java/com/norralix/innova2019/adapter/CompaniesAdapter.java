/*
 * Shows a list of company name strings, each row with the name and an optional letter header, and
 * reports a tapped name through OnItemClickListener. onBindViewHolder decides each header by
 * comparing the accent-stripped first character of a row with that of the row above. Headers
 * therefore group only adjacent names, and the order of the list decides the grouping.
 * getSectionText feeds the fast-scroll bubble from the same list, which the adapter keeps and
 * reads by position on every bind.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.l4digital.fastscroll.FastScroller;
import com.norralix.innova2019.R;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class CompaniesAdapter extends RecyclerView.Adapter<CompaniesAdapter.MyViewHolder> implements FastScroller.SectionIndexer {
    private Context mContext;
    private ArrayList<String> stringArrayList;

    private final OnItemClickListener listener;

    @Override
    public CharSequence getSectionText(int position) {
        // The bubble shows the raw first character of the name, without the accent stripping that
        // onBindViewHolder applies. Every name must be non-empty, since charAt(0) is read here and
        // in onBindViewHolder.
        return String.valueOf(stringArrayList.get(position).charAt(0));
    }

    public interface OnItemClickListener {
        void onItemClick(String companies);
    }


    /**
     * The listener is called on each tap without a null check, so clicks need a non-null one.
     */
    public CompaniesAdapter(Context mContext, ArrayList<String> stringArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.stringArrayList = stringArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_companies, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder,  int position) {

        // Binding again on each bind replaces the click handler, so a recycled holder reports the
        // name it now shows.
        holder.bind(stringArrayList.get(position), listener);

        // NFD splits an accented letter into a base letter plus combining marks, and the replace
        // drops the marks, so "Á" becomes "A" and "Ávila" groups with names starting with A.
        String normalized = Normalizer.normalize(String.valueOf(stringArrayList.get(position).charAt(0)), Normalizer.Form.NFD);
        String noAccentText = normalized.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        // Worked cases, comparing the previous row with the current one: "apple" then "Avila"
        // hides the header, because the comparison ignores case. "Apple" then "Banco" shows "B".
        // "Zeta" then "&Co" shows "#", because only the previous row starts with a letter or
        // digit. "&Co" then "@Home" hides it, so symbol names that follow a letter share one "#"
        // header.
        if (position > 0) {
            String normalizedPrevious = Normalizer.normalize(String.valueOf(stringArrayList.get(position - 1).charAt(0)), Normalizer.Form.NFD);
            String noAccentPrevious = normalizedPrevious.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
            if (noAccentText.equalsIgnoreCase(noAccentPrevious)) {
                holder.header.setVisibility(View.GONE);
            } else if (Pattern.matches("[a-zA-Z0-9]+", String.valueOf(noAccentText.charAt(0)))) {
                holder.header.setVisibility(View.VISIBLE);
                holder.header.setText(String.valueOf(noAccentText.toUpperCase()));
            } else if (Pattern.matches("[a-zA-Z0-9]+", String.valueOf(noAccentPrevious.charAt(0)))) {
                holder.header.setVisibility(View.VISIBLE);
                holder.header.setText("#");
            } else {
                holder.header.setVisibility(View.GONE);
            }
        } else {
            // The first row always gets a header, even when it starts with a symbol; that symbol
            // is shown itself rather than "#".
            holder.header.setVisibility(View.VISIBLE);
            holder.header.setText(String.valueOf(noAccentText.toUpperCase()));
        }
        holder.company.setText(stringArrayList.get(position));
    }

    @Override
    public int getItemCount() {
        return stringArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView company, header;

        public MyViewHolder(View view) {
            super(view);

            company = view.findViewById(R.id.item_companies_name);
            header = view.findViewById(R.id.item_companies_header);

        }

        /**
         * The click handler captures the name passed in, so each tap delivers the name that was
         * bound last.
         */
        public void bind(final String company, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(company);
                }
            });
        }
    }
}
