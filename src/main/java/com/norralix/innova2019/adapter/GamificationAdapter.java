/*
 * Shows one card per gamification entry with its title, description, and a progress bar of
 * completed tasks out of total tasks. Each card also holds a nested list of its tasks, which a tap
 * on the card expands or collapses. Completed counts are read from the local EventDatabase through
 * TaskDAOImplem during each bind. Task taps from the inner TaskAdapter reach onTaskClick together
 * with their parent entry, and card taps reach onItemClick before the expand toggle runs. The card
 * colour comes from PreferencesNorralix.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.norralix.innova2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.TaskDAOImplem;
import com.norralix.innova2019.model.Gamification;
import com.norralix.innova2019.model.Task;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class GamificationAdapter extends RecyclerView.Adapter<GamificationAdapter.MyViewHolder> {

    private ArrayList<Gamification> gamificationArrayList;
    private Context mContext;

    private final OnItemClickListener listener;
    /**
     * This DAO, the database handle and the factory below are recreated on every bind and read
     * only there.
     */
    private TaskDAOImplem taskDAOImplem;

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;


    public class MyViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;

        private TextView title;

        private TextView text;
        private RoundCornerProgressBar progressBar;

        private ImageView arrowDown;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.gamification_title);
            text = view.findViewById(R.id.gamification_text);
            progressBar = view.findViewById(R.id.gamificationProgressBar);
            arrowDown = view.findViewById(R.id.gamification_down_arrow);
            cardView = view.findViewById(R.id.cardGamification);
        }

        public void bind(final Gamification gamification, final OnItemClickListener listener) {

        }
    }


    public GamificationAdapter(Context mContext, ArrayList<Gamification> gamificationArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.gamificationArrayList = gamificationArrayList;
        this.listener = listener;
    }

    @Override
    public GamificationAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gamification_layout, parent, false);

        return new GamificationAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // The factory, database handle and DAO must exist before the completed-task query below,
        // which uses all three.
        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(mContext);
        taskDAOImplem = daoFactory.createTaskDAOImplem();

        holder.bind(gamificationArrayList.get(position), listener); //METODO BINDS NO ES NECESARIO
        holder.cardView.setCardBackgroundColor(PreferencesNorralix.getColor(mContext));
        holder.title.setText(gamificationArrayList.get(position).getTitle());
        holder.text.setText(gamificationArrayList.get(position).getDesc());

        // The bar shows done tasks over the entry's task count; for example, 3 done out of
        // getTasks() 5 fills it 60 percent. Done tasks are counted in the database by the entry
        // id, not taken from the entry's task list.
        int totalCompletedTasks = taskDAOImplem.getAllDoneTasks(gamificationArrayList.get(position).getId(), eventDatabase);
        holder.progressBar.setMax(gamificationArrayList.get(position).getTasks());
        holder.progressBar.setProgress(totalCompletedTasks);

        // The task list and its scroll container are looked up on itemView at each bind instead of
        // being stored in the holder.
        RecyclerView gamificationRecyclerView = holder.itemView.findViewById(R.id.listTasksGamification);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);

        Log.e("gemodulegami", "onBindViewHolder: " + gamificationArrayList.get(position).getModule());

        // Each bind builds a new TaskAdapter over this entry's own tasks and module; a task tap
        // reports the entry at the position captured by this bind.
        TaskAdapter taskAdapter = new TaskAdapter(gamificationArrayList.get(position).getModule(), mContext, gamificationArrayList.get(position).getTaskArrayList(), new TaskAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Task task) {
                listener.onTaskClick(gamificationArrayList.get(position), task);
            }
        });
        // With nested scrolling off, the inner list moves with the outer list instead of scrolling
        // on its own.
        gamificationRecyclerView.setNestedScrollingEnabled(false);
        gamificationRecyclerView.setLayoutManager(linearLayoutManager);
        gamificationRecyclerView.setAdapter(taskAdapter);
        gamificationRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(mContext));

        final NestedScrollView nested = holder.itemView.findViewById(R.id.tasksNested);

        // The white background with rounded corners is rebuilt on every bind; setCornerRadius
        // takes pixels, so the 16 px corners look smaller on dense screens.
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(16);
        gd.setColor(mContext.getResources().getColor(R.color.white));

        gamificationRecyclerView.setBackground(gd);

        // The listener is notified first, then the task area flips between shown and hidden and
        // the arrow changes to match; for example, a hidden list becomes visible with the up
        // arrow. The open state is kept only in the view's visibility, not in the model.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(gamificationArrayList.get(position), position);

                if (nested.getVisibility() == View.VISIBLE) {
                    holder.arrowDown.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_arrow_down));
                    nested.setVisibility(View.GONE);
                } else {
                    holder.arrowDown.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_arrow_up));
                    nested.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return gamificationArrayList.size();
    }

    /**
     * onItemClick receives the entry and its position when a card is tapped; onTaskClick receives
     * the parent entry and the tapped task.
     */
    public interface OnItemClickListener {
        void onItemClick(Gamification gamification, int position);

        void onTaskClick(Gamification gamification, Task task);
    }
}
