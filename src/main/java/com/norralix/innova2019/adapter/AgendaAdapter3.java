/*
 * Binds a list of Agenda items to rows that show a start–end hour range, the name, a color status
 * bar, a star bookmark, the location, and speaker and moderator names. onBindViewHolder fills the
 * direct fields, tags the speaker and moderator TextViews with the bound Agenda, and starts two
 * AsyncTasks that look up names through the shared eventDatabase and speakersDAPImplem. When a
 * task finishes it writes only if the view's tag is still the Agenda it was started for. Row taps
 * and star taps go to the two callbacks of OnItemClickListener, and hidden items get neither a row
 * click nor a visible status bar.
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

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.SpeakersDAPImplem;
import com.norralix.innova2019.model.Agenda;
import com.norralix.innova2019.model.Speaker;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class AgendaAdapter3 extends RecyclerView.Adapter<AgendaAdapter3.MyViewHolder> {

    private ArrayList<Agenda> agendaArrayList;
    private Context context;
    private final OnItemClickListener listener;
    private EventDatabase eventDatabase;
    private SpeakersDAPImplem speakersDAPImplem;


    /**
     * onItemClick fires for taps on a row that is not hidden; onBookmarkClick fires for taps on
     * the star, which is only shown for items with slot and limited both 0.
     */
    public interface  OnItemClickListener {
        void onItemClick(Agenda agenda);
        void onBookmarkClick(Agenda agenda);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, hour, speakers, moderators, location;
        public ImageView bookmark;
        public LinearLayout linearLayoutSpeakers, linearLayoutModerators, linearLayoutLocation, linearLayoutHour;
        /**
         * Color bar tinted with the preference color; hidden when the item is hidden.
         */
        public View status;


        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.agendaName);
            hour = (TextView) view.findViewById(R.id.agendaHour);
            speakers = (TextView) view.findViewById(R.id.agendaSpeaker);
            moderators = (TextView) view.findViewById(R.id.agendaModerator);
            location = (TextView) view.findViewById(R.id.agendaLocation);
            bookmark = (ImageView) view.findViewById(R.id.agendaMy);
            linearLayoutSpeakers = (LinearLayout) view.findViewById(R.id.layoutSpeakerAgenda);
            linearLayoutModerators = (LinearLayout) view.findViewById(R.id.layoutModeratorAgenda);
            linearLayoutLocation = (LinearLayout) view.findViewById(R.id.layoutLocationAgenda);
            linearLayoutHour = (LinearLayout) view.findViewById(R.id.layoutHourAgenda);
            status = (View) view.findViewById(R.id.status_agenda);



        }

        /**
         * Hidden items (hidden != 0) get no click listener. Any listener an earlier visible item
         * set on a recycled holder is cleared.
         */
        public void bind(final Agenda agenda, final AgendaAdapter3.OnItemClickListener listener) {
            if(agenda.getHidden()==0) {

                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(agenda);
                    }
                });
            } else {
                itemView.setOnClickListener(null);
            }
        }

    }


    public AgendaAdapter3(ArrayList<Agenda> agendaArrayList, Context context, EventDatabase eventDatabase, SpeakersDAPImplem speakersDAPImplem, OnItemClickListener listener) {
        this.agendaArrayList = agendaArrayList;
        this.context = context;
        this.listener = listener;
        this.eventDatabase = eventDatabase;
        this.speakersDAPImplem = speakersDAPImplem;
    }


    @Override
    public int getItemCount() {
        return this.agendaArrayList.size();
    }

    @Override
    public AgendaAdapter3.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_agenda2, parent, false);

        return new AgendaAdapter3.MyViewHolder(itemView);
    }



    /**
     * "14:05:00" becomes "14:05"; the input needs at least one ':'.
     */
    private String parseDateStart(String date){
        String[] arrayDate = date.split(":");

        String hourMin = arrayDate[0] + ":" + arrayDate[1];

        return hourMin;
    }

    @Override
    public void onBindViewHolder(AgendaAdapter3.MyViewHolder holder, int position) {

        final Agenda agenda = agendaArrayList.get(position);
        holder.bind(agenda, listener);



        // INVISIBLE rather than GONE keeps the bar's space, so hidden and visible rows stay
        // aligned.
        if(agenda.getHidden()==1){
            holder.status.setVisibility(View.INVISIBLE);

        }else{
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setBackgroundColor(PreferencesNorralix.getColor(context));
        }

        // The star is shown, with its icon and listener, only when both slot and limited are 0.
        if(agenda.getSlot()==0 && agenda.getLimited() == 0) {
            // my == 1 gives the filled star, any other value the empty one.
            if (agenda.getMy() == 1) {
                holder.bookmark.setImageResource(R.drawable.ic_star_new);
            } else {
                holder.bookmark.setImageResource(R.drawable.ic_star_new_empty);
            }
            // SRC_IN replaces the drawable's own color with the preference color while keeping its
            // shape.
            holder.bookmark.setColorFilter(PreferencesNorralix.getColor(context), PorterDuff.Mode.SRC_IN);
            holder.bookmark.setVisibility(View.VISIBLE);

            // Replaced on every bind so a recycled row reports its current Agenda.
            holder.bookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBookmarkClick(agenda);
                }
            });

        }else{
            holder.bookmark.setVisibility(View.GONE);
        }

        // Start "09:30:00" and end "10:15:00" give "09:30 - 10:15".
        holder.hour.setText(parseDateStart(agenda.getTime_start()) + " - " + parseDateStart(agenda.getTime_end()));
        holder.name.setText(agenda.getName());

        holder.speakers.setText("");
        // The task keeps references to this holder's views. A result arriving after the holder is
        // rebound is ignored.
        holder.speakers.setTag(agenda);
        select_speakers select_speakers = new select_speakers( holder.speakers, agenda,holder.linearLayoutSpeakers );
        // THREAD_POOL_EXECUTOR lets lookups for many rows run in parallel instead of one at a time
        // on the default serial executor.
        select_speakers.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );


        holder.moderators.setText("");
        // Tagged the same way as the speakers view, so the moderator result is checked against its
        // own tag.
        holder.moderators.setTag(agenda);
        select_moderators select_moderators = new select_moderators( holder.moderators, agenda,holder.linearLayoutModerators );
        select_moderators.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );



        // An empty location hides the section; the text is only set when it is shown.
        if( agenda.getLocation().equals("") ){
            holder.linearLayoutLocation.setVisibility(View.GONE);
        } else {
            holder.linearLayoutLocation.setVisibility(View.VISIBLE);
            holder.location.setText(agenda.getLocation());
        }



    }


    /**
     * Drops one trailing comma: "X Y," becomes "X Y". Null or empty input passes through.
     */
    public String removeLastChar(String str) {
        if (str != null && str.length() > 0 && str.charAt(str.length() - 1) == ',') {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }


    /**
     * Background lookup of speakers for one Agenda; results are applied on the main thread.
     */
    private class select_speakers extends AsyncTask<Integer, String, ArrayList<Speaker>> {

        private TextView speakers;
        private Agenda agenda;
        private LinearLayout linearLayout;

        public select_speakers(TextView speakers, Agenda agenda, LinearLayout linearLayout) {
            this.speakers = speakers;
            this.agenda = agenda;
            this.linearLayout = linearLayout;
        }

        @Override
        protected ArrayList<Speaker> doInBackground(Integer... params) {

            ArrayList<Speaker> speakersArray = agenda.getArrayListSpeakers(eventDatabase, speakersDAPImplem);

            return speakersArray;

        }

        @Override
        protected void onPostExecute(ArrayList<Speaker> speakerEntrys) {
            super.onPostExecute(speakerEntrys);
            // This is a reference comparison: if the holder was rebound to another Agenda object,
            // the tag differs and the result is dropped. Rebinding to the same object lets both
            // tasks write the same data.
            if (speakers.getTag() != agenda) {
                return;
            }


            Log.e("listspiker", "onPostExecute: "+speakerEntrys.size() );

            String speakersString = "";

            // Non-empty stored speaker text is shown as is, and the looked-up list is ignored.
            if( agenda.getSpeakers().equals("") ) {
                if (speakerEntrys.size() == 0) {
                    linearLayout.setVisibility(View.GONE);
                } else {
                    linearLayout.setVisibility(View.VISIBLE);

                    for (Speaker speaker : speakerEntrys) {
                        // Speakers with id 0 are skipped; others add "name lastname, ", whose
                        // trailing ", " becomes "," after trim and is removed below.
                        speakersString += ( speaker.getId()==0 ) ? "" : speaker.getName() + " " + speaker.getLastname() + ", ";
                    }
                }

                speakers.setText(removeLastChar(speakersString.trim()));
            } else {
                linearLayout.setVisibility(View.VISIBLE);
                speakers.setText(agenda.getSpeakers());
            }



        }
    }


    /**
     * Same lookup and tag check as select_speakers, for moderators and with no stored text.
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
        protected ArrayList<Speaker> doInBackground(Integer... params) {

            ArrayList<Speaker> moderatorsArray = agenda.getArrayListModerators(eventDatabase, speakersDAPImplem);

            return moderatorsArray;

        }

        @Override
        protected void onPostExecute(ArrayList<Speaker> speakerEntrys) {
            super.onPostExecute(speakerEntrys);
            if (moderators.getTag() != agenda) {
                return;
            }

            String moderatorsString = "";

            // No moderators hides the section and leaves the text empty.
            if( speakerEntrys.size() == 0 ){
                linearLayout.setVisibility(View.GONE);
            } else {
                linearLayout.setVisibility(View.VISIBLE);

                for( Speaker speaker : speakerEntrys ) {
                    moderatorsString += ( speaker.getId()==0 ) ? "" : speaker.getName() + " " + speaker.getLastname() + ", ";
                }

            }

            moderators.setText(removeLastChar(moderatorsString.trim()));
        }
    }

}
