package com.norralix.innova2019.accessControl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;

import java.util.ArrayList;

/**
 * Lists the registered accesses: the attendee's name and the time of the access.
 */
public class AccessControlAdapter extends RecyclerView.Adapter<AccessControlAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<AccessControlInfo> accessControlInfos;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(AccessControlInfo accessControlInfo);
    }

    public AccessControlAdapter(Context mContext, ArrayList<AccessControlInfo> accessControlInfos, OnItemClickListener listener) {
        this.mContext = mContext;
        this.accessControlInfos = accessControlInfos;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, date;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.access_control_item_name);
            date = view.findViewById(R.id.access_control_item_date);
        }

        public void bind(final AccessControlInfo item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_access_control_screens, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        AccessControlInfo item = accessControlInfos.get(position);
        holder.bind(item, listener);
        holder.name.setText(item.getName());
        holder.date.setText(item.getDate());
    }

    @Override
    public int getItemCount() {
        return accessControlInfos.size();
    }
}
