/*
 * Live attendee search: every attendee is loaded once from the local database, and each edit of
 * the search field refills the filtered list shown by the adapter. Names are compared without
 * case, and the query has its accents removed before matching. Both the filtered list and its
 * adapter are public static fields. A tapped item is passed to DetailAttendeeActivity by its index
 * in the filtered list plus the isSearch flag, so the list must not change between the click and
 * the detail screen reading it.
 */
package com.norralix.innova2019;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.innova2019.adapter.AttendeeAdapter;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.text.Normalizer;
import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity{

    private ListView listViewSearch;
    private EditText attendeeName;
    private ImageButton remove_search;

    /**
     * Index in arrayListSearch of the last tapped attendee; it keeps its previous value if no id
     * matches.
     */
    private int indexAttendee;

    public static AttendeeAdapter attendeeAdapter;

    /**
     * Backing list of attendeeAdapter and the list the detail screen index refers to; it is
     * cleared and refilled on every text change.
     */
    public static ArrayList<Attendee> arrayListSearch;
    /**
     * Full attendee set, loaded once in onCreate; searches filter this list and never query the
     * database again.
     */
    private ArrayList<Attendee> attendeeArrayList;

    private AttendeeDAOImplem attendeeDAOImplem;
    private DAOFactory daoFactory;

    private EventDatabase eventDatabase;

    @Override
    protected void onResume() {
        super.onResume();

        // Setting the text runs the watcher with an empty query; every name contains "", so the
        // list refills with all attendees, including on first display after onCreate.
        attendeeName.setText("");

        attendeeAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        if (getSupportActionBar()!=null){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        eventDatabase = EventDatabase.getInstance(this);


        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        attendeeName = (EditText) findViewById(R.id.attendeeSearch);
        remove_search = (ImageButton) findViewById(R.id.removeAttendeeSearch);
        listViewSearch = (ListView) findViewById(R.id.listSearch);

        arrayListSearch = new ArrayList<>();

        attendeeArrayList = attendeeDAOImplem.onlyAttendees(eventDatabase);

        attendeeAdapter = new AttendeeAdapter(this, arrayListSearch, R.layout.item_listview_attendee, getApplicationContext());
        listViewSearch.setAdapter(attendeeAdapter);

        listViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Looks the tapped attendee's id back up in arrayListSearch. Because the adapter
                // shows that list, a match exists; with duplicate ids the last match wins.
                Attendee attendee = (Attendee) parent.getItemAtPosition(position);

                int idAttendee = attendee.getId();

                for (int i = 0; i < arrayListSearch.size(); i++) {
                    if (arrayListSearch.get(i).getId() == idAttendee)
                        indexAttendee = i;
                }

                Intent intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
                Bundle b = new Bundle();
                intent.putExtra("isSearch", 1);
                intent.putExtra("indexAttendee", indexAttendee);
                intent.putExtras(b);
                startActivity(intent);
            }
        });

        attendeeName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Strips accents from the query only (for example "José" becomes "Jose"); the
                // stored search names are used as they are.
                String textNormal = removeDiacriticalMarks(attendeeName.getText().toString());
                arrayListSearch.clear();

                for (Attendee attendee: attendeeArrayList) {
                    String fullNameLowerCase = (attendee.getName_search() + " "+ attendee.getLast_name_search()).toLowerCase();

                    // Matches on the full "name last" string or either part alone. Example: "jose
                    // ga" matches name "jose" with last name "garcia" through the full string
                    // only.
                    if (fullNameLowerCase.contains(textNormal.toLowerCase())
                        || attendee.getName_search().toLowerCase().contains(textNormal.toLowerCase())
                        || attendee.getLast_name_search().toLowerCase().contains(textNormal.toLowerCase()))
                    {
                        arrayListSearch.add(attendee);
                    }
                }
                attendeeAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        if (id == android.R.id.home){
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void clearText(View view){
        attendeeName.setText("");
    }

    public static String removeDiacriticalMarks(String string) {
        // NFD splits an accented letter into its base letter and a combining mark, and the regex
        // then removes every run of combining marks, so "é" becomes "e".
        return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

}
