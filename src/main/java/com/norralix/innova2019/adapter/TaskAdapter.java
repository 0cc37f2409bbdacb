package com.norralix.innova2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.model.Task;

import java.util.ArrayList;

/**
 * The tasks of one gamification module. The module picks the row icon (1 QR hunt, 2 quiz,
 * 3 survey); each row shows the task, the points earned of the points it gives, and a check when
 * it is done. A tap is handed to the listener, which decides what opens.
 */
public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.MyViewHolder> {

    private int module;
    private Context mContext;
    private ArrayList<Task> taskArrayList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Task task);
    }

    public TaskAdapter(int module, Context mContext, ArrayList<Task> taskArrayList, OnItemClickListener listener) {
        this.module = module;
        this.mContext = mContext;
        // A gamification read back without tasks gives null; it shows no rows.
        this.taskArrayList = taskArrayList != null ? taskArrayList : new ArrayList<Task>();
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon, done;
        public TextView title, points;

        public MyViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.task_item_icon);
            title = view.findViewById(R.id.task_item_title);
            points = view.findViewById(R.id.task_item_points);
            done = view.findViewById(R.id.task_item_done);
        }

        public void bind(final Task task, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(task);
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_screens, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Task task = taskArrayList.get(position);
        holder.bind(task, listener);

        switch (module) {
            case 1:
                holder.icon.setImageResource(R.drawable.ic_game_qr);
                break;
            case 2:
                holder.icon.setImageResource(R.drawable.ic_question);
                break;
            case 3:
                holder.icon.setImageResource(R.drawable.ic_form);
                break;
            default:
                holder.icon.setImageResource(R.drawable.ic_gamification);
                break;
        }

        holder.title.setText(task.getTitle());
        holder.points.setText(task.getPoints_user() + " / " + task.getPoints() + " " + mContext.getString(R.string.task_points_screens));

        if (task.getDone() == 1) {
            holder.done.setImageResource(R.drawable.ic_check_meta_done);
        } else {
            holder.done.setImageResource(R.drawable.ic_check_meta);
        }
    }

    @Override
    public int getItemCount() {
        return taskArrayList.size();
    }
}
