/*
 * Backs a ListView of chat lines kept as strings, with header rows marked by their index. Each
 * non-header string is split on ';' and its second field picks the own-message layout ("me") or
 * the other-sender layout; the first field holds the text, optionally followed by "-//-//-" and
 * the time. Items are appended with addItem or addSectionHeaderItem and removed all at once with
 * deleteAll, and each call redraws the list.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norralix.innova2019.R;

import java.util.ArrayList;
import java.util.TreeSet;

public class MessageAdapter extends BaseAdapter {

    /**
     * getItemViewType returns these values and getViewTypeCount returns 3, so ListView keeps
     * recycled views apart by type; the values must stay within 0 to 2.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_ITEM2 = 2;

    private ArrayList<String> mData = new ArrayList<String>();
    private LayoutInflater mInflater;

    /**
     * Positions in mData that are header rows; an index is stored when the header is added and is
     * cleared only by deleteAll.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();

    public MessageAdapter(Context context) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItem(final String item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(final String item) {
        mData.add(item);
        // The new header's index is size - 1, taken after the add, so this relies on items only
        // ever being appended.
        sectionHeader.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    public void deleteAll() {
        mData.clear();
        // sectionHeader is cleared too, so old header indices do not mark positions as headers
        // after new items are added.
        sectionHeader.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        int aux;
        boolean header = sectionHeader.contains(position);
        if (header) {
            aux = TYPE_SEPARATOR;
        } else {
            // Non-header strings need a sender after a ';', otherwise data[1] throws;
            // "Hi-//-//-10:15;me" is an own message and "Hi;you" is another sender's.
            String[] data = mData.get(position).split(";");
            if (data[1].equals("me")) {
                aux = TYPE_ITEM;
            } else {
                aux = TYPE_ITEM2;
            }
        }
        return aux;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated and its holder built only when ListView supplies no recycled view;
        // because the view types are declared, a recycled view always has the layout for this
        // type.
        ViewHolder holder = null;
        int type = getItemViewType(position);
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_ITEM:
                    convertView = mInflater.inflate(R.layout.item_message_me, parent, false);
                    holder.textView = (TextView) convertView.findViewById(R.id.messageMe);
                    holder.hour = (TextView) convertView.findViewById(R.id.messageHourMe);
                    convertView.setTag(holder);
                    break;
                case TYPE_SEPARATOR:
                    convertView = mInflater.inflate(R.layout.item_header_message, parent, false);
                    holder.textView = (TextView) convertView.findViewById(R.id.headerMessage);
                    convertView.setTag(holder);
                    break;
                case TYPE_ITEM2:
                    convertView = mInflater.inflate(R.layout.item_message_others, parent, false);
                    holder.textView = (TextView) convertView.findViewById(R.id.messageOthers);
                    holder.hour = (TextView) convertView.findViewById(R.id.messageHourOthers);
                    convertView.setTag(holder);
                    break;
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String[] data = mData.get(position).split(";");
        // The text before "-//-//-" is shown and the part after it is the time; header rows have
        // no hour view, and an item without a time part makes dataAux[1] throw, which the empty
        // catch turns into leaving the hour text as it was.
        String[] dataAux = data[0].split("-//-//-");
        data[0] = dataAux[0];
        holder.textView.setTag(position);
        holder.textView.setText(data[0]);
        try {
            if (holder.hour != null) {
                holder.hour.setTag(position);
                holder.hour.setText(dataAux[1]);
            }
        } catch (Exception e) {
        }
        return convertView;
    }

    /**
     * hour stays null for header rows, which is why getView checks it before setting the time.
     */
    public static class ViewHolder {
        public TextView textView;
        public TextView hour;
    }

}
