/*
 * Binds a list of Agenda items to rows that show a start time on a chip tinted with the preference
 * color, the name, a bookmark icon, the location, speaker and moderator names, and a grid of
 * category circles. onBindViewHolder fills the fields it can read directly, then starts two
 * AsyncTasks that look up speakers and moderators through the shared eventDatabase and
 * speakersDAPImplem and write the names back on the main thread. Each holder remembers its two
 * running tasks so that rebinding it cancels them first. Category circles come from every stored
 * category whose id is in the agenda's category list, and row taps go to the OnItemClickListener.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.SpeakersDAPImplem;
import com.norralix.innova2019.model.Agenda;
import com.norralix.innova2019.model.CatAgenda;
import com.norralix.innova2019.model.Speaker;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class AgendaAdapter2 extends RecyclerView.Adapter<AgendaAdapter2.MyViewHolder> {

    /**
     * Kept by reference, not copied, so getItemCount and onBindViewHolder always read the caller's
     * current list.
     */
    private ArrayList<Agenda> agendaArrayList;
    private Context context;
    private final OnItemClickListener listener;
    /**
     * Shared by both background tasks and by the category lookup in onBindViewHolder.
     */
    private EventDatabase eventDatabase;
    private SpeakersDAPImplem speakersDAPImplem;


    public interface  OnItemClickListener {
        void onItemClick(Agenda agenda);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, timeStart, speakers, moderators, location;
        public ImageView imageView;
        public LinearLayout linearLayout, linearLayoutModerators, linearLayoutLocation;
        public RecyclerView recyclerCat;
        /**
         * The tasks last started for this holder; null until the first bind.
         */
        private AsyncTask<?, ?, ?> speakersTask, moderatorsTask;


        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.agendaName);
            timeStart = (TextView) view.findViewById(R.id.agendaTimeStart);
            speakers = (TextView) view.findViewById(R.id.agendaSpeaker);
            moderators = (TextView) view.findViewById(R.id.agendaModerator);
            location = (TextView) view.findViewById(R.id.agendaLocation);
            imageView = (ImageView) view.findViewById(R.id.agendaMy);
            linearLayout = (LinearLayout) view.findViewById(R.id.layoutSpeakerAgenda);
            linearLayoutModerators = (LinearLayout) view.findViewById(R.id.layoutModeratorAgenda);
            linearLayoutLocation = (LinearLayout) view.findViewById(R.id.layoutLocationAgenda);
            recyclerCat = view.findViewById(R.id.listCatAgendaCircle);



        }

        /**
         * A new listener is set on every bind so a recycled row reports the Agenda it shows now,
         * not the one it showed before.
         */
        public void bind(final Agenda agenda, final AgendaAdapter2.OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onItemClick(agenda);
                }
            });
        }

    }


    public AgendaAdapter2(ArrayList<Agenda> agendaArrayList, Context context, EventDatabase eventDatabase, SpeakersDAPImplem speakersDAPImplem, OnItemClickListener listener) {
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
    public AgendaAdapter2.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_agenda, parent, false);

        return new AgendaAdapter2.MyViewHolder(itemView);
    }



    /**
     * Keeps the first two ':'-separated parts, so "09:30:00" becomes "09:30"; the input must
     * contain at least one ':'.
     */
    private String parseDateStart(String date){
        String[] arrayDate = date.split(":");

        String hourMin = arrayDate[0] + ":" + arrayDate[1];

        return hourMin;
    }

    @Override
    public void onBindViewHolder(AgendaAdapter2.MyViewHolder holder, int position) {

        final Agenda agenda = agendaArrayList.get(position);
        holder.bind(agenda, listener);

        ((GradientDrawable)holder.timeStart.getBackground()).setColor(PreferencesNorralix.getColor(context));


        // Only my == 1 shows the icon; any other value sets resource 0, which clears the image so
        // a recycled row does not keep it.
        if (agenda.getMy() == 1) {
            holder.imageView.setImageResource(R.drawable.ic_agenda_my);
        } else {
            holder.imageView.setImageResource(0);
        }
        holder.timeStart.setText( parseDateStart(agenda.getTime_start()) );
        holder.name.setText(agenda.getName());


        if (agenda.getMy() == 1) {
            holder.imageView.setImageResource(R.drawable.ic_agenda_my);
        } else {
            holder.imageView.setImageResource(0);
        }

        holder.timeStart.setText( parseDateStart(agenda.getTime_start()) );


        // Cleared first so a recycled row does not show the previous item's names while the lookup
        // runs.
        holder.speakers.setText("");
        // The task holds this holder's views. If the holder is rebound before the task completes,
        // the earlier task is cancelled so its late result does not write into those views.
        if (holder.speakersTask != null) holder.speakersTask.cancel(false);
        select_speakers select_speakers = new select_speakers( holder.speakers, agenda,holder.linearLayout );
        holder.speakersTask = select_speakers;
        // THREAD_POOL_EXECUTOR lets the lookups for many rows run in parallel instead of queuing
        // one by one on AsyncTask's default serial executor.
        select_speakers.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );



        // Same clear, cancel and start sequence as for speakers, kept in moderatorsTask.
        holder.moderators.setText("");
        if (holder.moderatorsTask != null) holder.moderatorsTask.cancel(false);
        select_moderators select_moderators = new select_moderators( holder.moderators, agenda,holder.linearLayoutModerators );
        holder.moderatorsTask = select_moderators;
        select_moderators.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );



        // An empty location hides the whole row section; the text is only set when the section is
        // visible.
        if( agenda.getLocation().equals("") ){
            holder.linearLayoutLocation.setVisibility(View.GONE);
        } else {
            holder.linearLayoutLocation.setVisibility(View.VISIBLE);
            holder.location.setText(agenda.getLocation());
        }

        GridLayoutManager mLayoutManager ;

        // catAgendaList collects the matches; catAgendaArrayList holds every stored category.
        ArrayList<CatAgenda> catAgendaList = new ArrayList<>();
        ArrayList<CatAgenda> catAgendaArrayList = new ArrayList<>();

        catAgendaArrayList.addAll(new DAOFactory().createCatAgendaDAOImplem().select(eventDatabase));


        // Keep the stored categories whose id appears in the agenda's "[id,id,...]" list
        if(catAgendaArrayList.size() > 0) {
            // For example "[2, 5]" becomes "2, 5", which splits into "2" and " 5"; each token is
            // trimmed before parsing.
            String categoriaCadena = agenda.getCategories().replace("[", "").replace("]", "").trim();

            String[] array = categoriaCadena.split(",");

            // The outer loop runs over stored categories, so matches follow database order, not
            // the agenda's order, and an id listed twice adds its category twice.
            for (CatAgenda catAgenda : catAgendaArrayList) {

                for (String cat : array) {

                    // "[]" leaves an empty string whose split yields one empty token, which is
                    // skipped here; every other token must parse as an integer.
                    if (!cat.equals("")) {
                        if (Integer.parseInt(cat.trim()) == catAgenda.getId()) {
                            catAgendaList.add(catAgenda);
                        }

                    }
                }
            }

        }


        // GridLayoutManager needs at least one span, so zero categories still use 1; otherwise
        // there is one column per category up to 3, e.g. 2 categories give 2 columns and 5 give 3
        // columns in two rows.
        if(catAgendaList.size() == 0){
            mLayoutManager = new GridLayoutManager(context, 1);
        }else{
            if(catAgendaList.size()>3){
                mLayoutManager = new GridLayoutManager(context, 3);
            }else{
                mLayoutManager = new GridLayoutManager(context, catAgendaList.size());
            }
        }

        holder.recyclerCat.setLayoutManager( mLayoutManager);

        // A new adapter is built on every bind, so the circles always match the current agenda.
        CategoriaCircleAdapter circleAdapter = new CategoriaCircleAdapter(catAgendaList,context);
        holder.recyclerCat.setAdapter(circleAdapter);


    }


    /**
     * Drops one trailing comma: "X Y, Z W," becomes "X Y, Z W". Null or empty input is returned
     * unchanged.
     */
    public String removeLastChar(String str) {
        if (str != null && str.length() > 0 && str.charAt(str.length() - 1) == ',') {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }


    /**
     * Runs getArrayListSpeakers off the main thread; onPostExecute then writes into the TextView
     * and layout captured at creation.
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


            Log.e("listspiker", "onPostExecute: "+speakerEntrys.size() );

            String speakersString = "";

            // Text stored on the agenda takes precedence; the looked-up list is only used when
            // that text is empty.
            if( agenda.getSpeakers().equals("") ) {
                if (speakerEntrys.size() == 0) {
                    linearLayout.setVisibility(View.GONE);
                } else {
                    linearLayout.setVisibility(View.VISIBLE);

                    for (Speaker speaker : speakerEntrys) {
                        // Entries with id 0 add nothing; each other speaker adds "name lastname, "
                        // and the trailing ", " is removed below.
                        speakersString += ( speaker.getId()==0 ) ? "" : speaker.getName() + " " + speaker.getLastname() + ", ";
                    }
                }

                // Trimming first turns the trailing ", " into ",", which removeLastChar then
                // removes.
                speakers.setText(removeLastChar(speakersString.trim()));
            } else {
                linearLayout.setVisibility(View.VISIBLE);
                speakers.setText(agenda.getSpeakers());
            }



        }
    }


    /**
     * Same as select_speakers but for moderators, with no stored text to fall back on.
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

            String moderatorsString = "";

            // An empty list hides the moderator section and the text is set to "".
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
