/*
 * Shows SPSession entries in a RecyclerView, one row per session, and reports taps on open
 * sessions to the caller's listener. Each row reuses a layout with three sections, of which only
 * the session section is shown, titled with the session name.
 */
package com.norralix.innova2019.SpeedMeetings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;

import java.util.ArrayList;

public class SPSessionAdapter extends RecyclerView.Adapter<SPSessionAdapter.MyViewHolder> {

    private Context mContext;

    private ArrayList<SPSession> sessionArrayList;

    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        /**
         * Called only for sessions whose closed value is not 1.
         */
        void onItemClick(SPSession item);

    }

    public SPSessionAdapter(Context context, ArrayList<SPSession> arrayList, OnItemClickListener listener){

        this.mContext = context;
        this.sessionArrayList = arrayList;
        this.listener = listener;

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        LinearLayout speedmeetingLayout;
        LinearLayout sessionLayout;
        LinearLayout attendeeLayout;


        public MyViewHolder(View view) {

            super(view);

            title = (TextView)view.findViewById(R.id.item_spsession_title);
            speedmeetingLayout = (LinearLayout)view.findViewById(R.id.layout_adapter_speedmeting);
            sessionLayout = (LinearLayout)view.findViewById(R.id.layout_adapter_spsession);
            attendeeLayout = (LinearLayout)view.findViewById(R.id.layout_adapter_sp_att);

        }

        public void bind(final SPSession item, final OnItemClickListener listener) {

            // A closed value of 1 dims the row to 70% opacity and removes its click listener. Any
            // other value restores full opacity and a listener, which matters because holders are
            // recycled between open and closed sessions.
            if (item.getClosed()==1) {

                itemView.setAlpha((float) 0.7);
                itemView.setOnClickListener(null);
            } else {

                itemView.setAlpha(1);
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        listener.onItemClick(item);
                    }
                });
            }


        }


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


            View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_speedmeeting, parent, false);


            return new MyViewHolder(mView);

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Cargar datos de la sesión
        holder.bind(sessionArrayList.get(position), listener);


        SPSession spSession;

        spSession = sessionArrayList.get(position);

        // Only the session section is made visible; the other two sections of the shared layout
        // are hidden on every bind.
        holder.speedmeetingLayout.setVisibility(View.GONE);
        holder.sessionLayout.setVisibility(View.VISIBLE);
        holder.attendeeLayout.setVisibility(View.GONE);

        holder.title.setText(spSession.getName());


    }

    @Override

    public int getItemCount() {

        // One row per session, with no header rows.
        return sessionArrayList.size();
    }
}
