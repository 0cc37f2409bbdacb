/*
 * Lists the attendees that have a note in a ListView and opens an attendee's detail screen when a
 * row is tapped. Each time the fragment resumes, load_delegates reads every attendee from the
 * local database in the background. It then refills the static notes list in place and notifies
 * the adapter that wraps that same list. The views are looked up in onActivityCreated, so that
 * must run before the first onResume.
 */
package com.norralix.innova2019;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.norralix.innova2019.adapter.NotesAdapter;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapNotesFragment extends Fragment {




    ///DAOS
    DAOFactory daoFactory;
    AttendeeDAOImplem attendeeDAO;
    private EventDatabase eventDatabase;
    //LISTVIEW
    private ListView listViewNotes;
    /**
     * Public and static, so other classes can reach this adapter directly; it is rebuilt on every
     * onActivityCreated.
     */
    public static NotesAdapter notesAdapter;
    /**
     * Same list object the adapter was built with, so it must be cleared and refilled, never
     * reassigned, for the adapter to see changes.
     */
    public static ArrayList<Attendee> notes;

    /**
     * Position in notes of the last tapped attendee, sent to the detail activity.
     */
    private int indexAttendee;

    private ArrayList<Attendee> attendees;

    private LinearLayout noNotes;




    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Needed so onPrepareOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing the menu leaves the toolbar without options while this fragment is shown.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        return inflater.inflate(R.layout.fragment_map_notes, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);



        daoFactory = new DAOFactory();
        attendeeDAO = daoFactory.createAttendeeDAO();
        eventDatabase=EventDatabase.getInstance(getActivity());

        // Looked up through the activity rather than the fragment's view; this works because the
        // fragment view is attached by this point.
        noNotes=getActivity().findViewById(R.id.no_notes);
        // Hidden until the first load decides whether any notes exist.
        noNotes.setVisibility(View.GONE);

        listViewNotes=getActivity().findViewById(R.id.listMapNotes);
        notes = new ArrayList<>();
        notesAdapter = new NotesAdapter(getActivity(), notes, R.layout.item_listview_notes, getActivity());
        listViewNotes.setAdapter(notesAdapter);
        listViewNotes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Attendee clickedAssistant = (Attendee) adapterView.getItemAtPosition(i);
                int id = clickedAssistant.getId();
                // Maps the tapped row back to its index in notes by id; if two entries share an
                // id, the last match wins.
                for (int vueltas = 0; vueltas < notes.size(); vueltas++) {
                    if (notes.get(vueltas).getId() == id) {
                        indexAttendee = vueltas;
                    }
                }
                Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                Bundle bundle = new Bundle();
                // The whole list goes as a Serializable extra together with the index, so the
                // detail screen can page through the notes.
                intent.putExtra("listaAttendees", notes);
                intent.putExtra("indexAttendee", indexAttendee);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so the list reflects the database after the user returns from
        // the detail screen.
        new load_delegates().execute();
    }

    private class load_delegates extends AsyncTask<String,String,ArrayList<Attendee>>{

        @Override
        protected ArrayList<Attendee> doInBackground(String... strings) {

            // Every attendee is read here; the note filtering happens on the UI thread in
            // onPostExecute.
            return attendeeDAO.select(eventDatabase);
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> attendees) {
            super.onPostExecute(attendees);
            notes.clear();
            for (int i=0;i<attendees.size();i++){
                // Keeps only attendees whose note is not empty; getNote is assumed to be non-null.
                if (!attendees.get(i).getNote().isEmpty()){
                    notes.add(attendees.get(i));
                }
            }


            notesAdapter.notifyDataSetChanged();
            // The empty-state layout is shown only when no attendee has a note.
            if (notes.size()==0){
                noNotes.setVisibility(View.VISIBLE);
            }else{
                noNotes.setVisibility(View.GONE);
            }

        }
    }




}
