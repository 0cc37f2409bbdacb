/*
 * Binds agenda sessions into rows grouped under "Month, year" headers. Each row shows a bookmark
 * star, a time range and a location, and background tasks fill in its speaker and moderator lines.
 * onBindViewHolder parses each row's date and start time, and shows the header only when the month
 * name differs from the previous row's. It also starts two AsyncTasks that load people through the
 * shared EventDatabase and SpeakersDAPImplem. Each task is stored as a tag on its own TextView, so
 * onPostExecute can tell whether the holder has since been rebound. Row taps go to onItemClick and
 * star taps go to onBookmarkClick.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.SpeakersDAPImplem;
import com.norralix.innova2019.model.Agenda;
import com.norralix.innova2019.model.Speaker;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AgendaAnualAdapter extends RecyclerView.Adapter<AgendaAnualAdapter.MyViewHolder> {

    /**
     * Global and context
     */
    private Context mContext;

    /**
     * Event database, to get information
     */
    private EventDatabase eventDatabase;

    /**
     * Speakers DAO, to read the speakers
     */
    private SpeakersDAPImplem speakersDAPImplem;

    /**
     * ArrayList of the agenda
     */
    private ArrayList<Agenda> agendaArrayList;

    /**
     * Listener
     */
    private final OnItemClickListener listener;

    /**
     * Constructor of the class
     */
    public AgendaAnualAdapter(Context mContext, ArrayList<Agenda> agendaArrayList, EventDatabase eventDatabase, SpeakersDAPImplem speakersDAPImplem, OnItemClickListener listener) {
        this.mContext = mContext;
        this.agendaArrayList = agendaArrayList;
        this.listener = listener;
        this.eventDatabase = eventDatabase;
        this.speakersDAPImplem = speakersDAPImplem;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_agenda_anual, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AgendaAnualAdapter.MyViewHolder holder, final int position) {
        final Agenda agenda = agendaArrayList.get(position);
        holder.bind(agenda, listener);

        // The colour strip takes the colour from PreferencesNorralix; status and the bookmark tint
        // below use the same colour.
        holder.color.setBackgroundColor(PreferencesNorralix.getColor(mContext));
        // Builds the text the "yyyy-MM-dd HH:mm:ss" pattern expects, e.g. "2019-10-03" + " " +
        // "09:30:00".
        String datetime = agenda.getDate() + " " + agenda.getTime_start();
        // The formatters are created on every bind and use the default locale, so month names
        // follow the device language.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat mes_nombre = new SimpleDateFormat("MMMM");
        SimpleDateFormat day_nombre = new SimpleDateFormat("yyyy");

        Date date = null;
        String month = "";
        try {
            date = df.parse(datetime);
            month = mes_nombre.format(date);
            // Upper-cases only the first letter, e.g. "octubre" becomes "Octubre". month is
            // non-empty here because it comes from a successful parse.
            month = month.substring(0,1).toUpperCase() + month.substring(1);
            String year = day_nombre.format(date);

            holder.titleHeader.setText(month + ", " + year);

        } catch (ParseException e) {
            // On a parse failure month stays "" and the header text is left as the recycled holder
            // had it.
            e.printStackTrace();
        }

        // The previous row decides whether this header shows. If both parses fail, both month
        // strings are "", so they compare equal and the header is hidden.
        if (position > 0){
            String datetimeB = agendaArrayList.get(position-1).getDate() + " " + agendaArrayList.get(position-1).getTime_start();
            String monthB = "";
            try {
                date = df.parse(datetimeB);
                monthB = mes_nombre.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // equalsIgnoreCase is needed because month was capitalised above while monthB was not.
            // Only month names are compared.
            if (month.equalsIgnoreCase(monthB)) {
                holder.header.setVisibility(View.GONE);
            }else{
                holder.header.setVisibility(View.VISIBLE);
            }
        }else{
            // The first row always shows its header.
            holder.header.setVisibility(View.VISIBLE);
        }

        holder.status.setBackgroundColor(PreferencesNorralix.getColor(mContext));

        // The star appears only for sessions with slot 0 and limited 0; getMy() == 1 picks the
        // filled icon.
        if (agenda.getSlot() == 0 && agenda.getLimited() == 0){
            if (agenda.getMy() == 1){
                holder.bookmark.setImageResource(R.drawable.ic_star_new);
            }else{
                holder.bookmark.setImageResource(R.drawable.ic_star_new_empty);
            }
            // SRC_IN replaces the icon's own colour with the preference colour while keeping its
            // shape.
            holder.bookmark.setColorFilter(PreferencesNorralix.getColor(mContext), PorterDuff.Mode.SRC_IN);
            holder.bookmark.setVisibility(View.VISIBLE);
            // The listener is set again on every bind, so a recycled holder reports the agenda it
            // currently shows.
            holder.bookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBookmarkClick(agenda);
                }
            });
        }else{
            holder.bookmark.setVisibility(View.GONE);
        }


        // Both times lose their seconds, e.g. "09:30:00" - "11:00:00" becomes "09:30 - 11:00".
        holder.hour.setText(parseDateStart(agenda.getTime_start()) + " - " + parseDateStart(agenda.getTime_end()));
        holder.name.setText(agenda.getName());
        /**
         * Select the speakers
         */
        holder.speakers.setText("");
        // A fresh task runs per bind on the thread pool; a late result from the task of a
        // recycled holder's previous row is ignored.
        select_speakers lista_speakers = new select_speakers(holder.speakers, agenda, holder.linearLayoutSpeakers);
        holder.speakers.setTag(R.id.agendaSpeaker, lista_speakers);
        // THREAD_POOL_EXECUTOR lets the speaker and moderator tasks run in parallel instead of
        // queuing on AsyncTask's default serial executor.
        lista_speakers.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        /**
         * Select the moderators
         */
        holder.moderators.setText("");
        // Uses the same tag check as the speakers, under a separate key so the two tasks don't
        // overwrite each other's tag.
        select_moderators lista_moderators = new select_moderators(holder.moderators, agenda, holder.linearLayoutModerators);
        holder.moderators.setTag(R.id.agendaModerator, lista_moderators);
        lista_moderators.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // An empty location hides the whole block; the text is set only when the block is shown.
        if (agenda.getLocation().equals("")) {
            holder.linearLayoutLocation.setVisibility(View.GONE);
        }else{
            holder.linearLayoutLocation.setVisibility(View.VISIBLE);
            holder.location.setText(agenda.getLocation());
        }

    }

    /**
     * Keeps the first two ':'-separated parts. Input without a ':' throws
     * ArrayIndexOutOfBoundsException.
     */
    private String parseDateStart(String hour){
        String[] hora = hour.split(":");
        return hora[0]+":"+hora[1];
    }

    /**
     * Remove the last character if the last value is a comma
     * @param value input text
     * @return final text
     */
    public String removeLastChar(String value) {
        // Only one trailing comma is removed, e.g. "Ana Ruiz, Luis Gil," becomes "Ana Ruiz, Luis
        // Gil". Null or empty input is returned unchanged.
        String new_value = value;
        if (value != null && value.length() > 0 && value.charAt(value.length() - 1) == ',') {
            new_value = value.substring(0, value.length() - 1);
        }
        return new_value;
    }

    @Override
    public int getItemCount() {
        return agendaArrayList.size();
    }

    /**
     * MyViewHolder
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView titleHeader, name, hour, speakers, moderators, location;
        public LinearLayout linearLayoutSpeakers, linearLayoutModerators, linearLayoutLocation, linearLayoutHour;
        public ImageView bookmark;
        public View status, color;
        public ConstraintLayout header;

        /**
         * Looks up every child view once, so binds don't repeat findViewById.
         */
        public MyViewHolder(View view){
            super(view);
            titleHeader = view.findViewById(R.id.agenda_month);
            header = view.findViewById(R.id.headerAgenda);
            name = view.findViewById(R.id.agendaName);
            hour = view.findViewById(R.id.agendaHour);
            speakers = view.findViewById(R.id.agendaSpeaker);
            moderators = view.findViewById(R.id.agendaModerator);
            location = view.findViewById(R.id.agendaLocation);
            bookmark = view.findViewById(R.id.agendaMy);

            linearLayoutSpeakers = view.findViewById(R.id.layoutSpeakerAgenda);
            linearLayoutModerators = view.findViewById(R.id.layoutModeratorAgenda);
            linearLayoutLocation = view.findViewById(R.id.layoutLocationAgenda);
            linearLayoutHour = view.findViewById(R.id.layoutHourAgenda);

            status = view.findViewById(R.id.status_agenda);
            color = view.findViewById(R.id.agenda_color);
        }

        /**
         * A tap on the whole row opens the session.
         */
        public void bind(final Agenda Agenda, final OnItemClickListener listener) {
            // Replaces the previous row listener, so the tap reports the agenda of the current
            // bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(Agenda);
                }
            });
        }
    }

    /**
     * Item Click Listener
     */
    public interface OnItemClickListener{
        void onBookmarkClick(Agenda agenda);
        void onItemClick(Agenda agenda);
    }

    /**
     *
     * Query to get the speakers
     *
     */
    private class select_speakers extends AsyncTask<Integer, String, ArrayList<Speaker>> {
        private TextView speakers;
        private LinearLayout linearLayout;
        private Agenda agenda;
        
        public select_speakers(TextView speakers, Agenda agenda, LinearLayout linearLayout) {
            this.speakers = speakers;
            this.agenda = agenda;
            this.linearLayout = linearLayout;
        }

        @Override
        protected ArrayList<Speaker> doInBackground(Integer... integers) {
            // Runs on a pool thread and lets Agenda read its speakers through the database and the
            // DAO.
            return agenda.getArrayListSpeakers(eventDatabase, speakersDAPImplem);
        }

        @Override
        protected void onPostExecute(ArrayList<Speaker> speaker_array) {
            super.onPostExecute(speaker_array);
            // Drops the result if the TextView's tag now points to a newer task, i.e. the holder
            // was rebound while this one ran.
            if (speakers.getTag(R.id.agendaSpeaker) != this) {
                return;
            }
            Log.e("listspiker", "onPostExecute: " + speaker_array.size());

            // When the agenda has no free-text speakers, names are built from the loaded list.
            // Otherwise the stored text is shown and the loaded list is ignored.
            if (agenda.getSpeakers().equals("")) {
                String speakers_text = "";
                if (speaker_array.size() == 0) {
                    linearLayout.setVisibility(View.GONE);
                } else {
                    linearLayout.setVisibility(View.VISIBLE);

                    for (Speaker speaker : speaker_array) {
                        // Speakers with id 0 are skipped. If every entry has id 0, the block stays
                        // visible with empty text.
                        if (speaker.getId() != 0) {
                            speakers_text += speaker.getName() + " " + speaker.getLastname() + ", ";
                        }
                    }
                }

                // trim removes the trailing space first, so the last character is the comma. For
                // example, "Ana Ruiz, " becomes "Ana Ruiz," and then "Ana Ruiz".
                speakers.setText(removeLastChar(speakers_text.trim()));
            }else{
                linearLayout.setVisibility(View.VISIBLE);

                speakers.setText(agenda.getSpeakers());
            }
        }
    }

    /**
     *
     * Query to get the moderators
     *
     */
    private class select_moderators extends AsyncTask<Integer, String, ArrayList<Speaker>> {
        private TextView moderators;
        private Agenda agenda;
        private LinearLayout linearLayout;

        public select_moderators(TextView moderators, Agenda agenda, LinearLayout linearLayout) {
            this.moderators = moderators;
            this.agenda = agenda;
            this.linearLayout = linearLayout;
        }

        @Override
        protected ArrayList<Speaker> doInBackground(Integer... integers) {
            // Loads the moderators on a pool thread, the same way the speakers are loaded.
            return agenda.getArrayListModerators(eventDatabase, speakersDAPImplem);
        }

        @Override
        protected void onPostExecute(ArrayList<Speaker> moderator_array) {
            super.onPostExecute(moderator_array);
            if (moderators.getTag(R.id.agendaModerator) != this) {
                return;
            }
            String moderators_text = "";

            // Unlike the speakers, moderators have no free-text fallback; an empty list simply
            // hides the block.
            if (moderator_array.size() == 0) {
                linearLayout.setVisibility(View.GONE);
            } else {
                linearLayout.setVisibility(View.VISIBLE);
                for (Speaker moderator : moderator_array) {
                    if (moderator.getId() != 0) {
                        moderators_text += moderator.getName() + " " + moderator.getLastname() + ", ";
                    }
                }
            }

            // Same trim-then-strip step as for speakers, e.g. "Luis Gil, " becomes "Luis Gil".
            moderators.setText(removeLastChar(moderators_text.trim()));
        }
    }
}
