/*
 * Lets the user pick one agenda category from the stored list and return it to the caller.
 * Categories are read from the database once, and the one whose id equals the static idCatSelected
 * is marked. A tap moves that mark and redraws the list. The filter menu item puts the tapped
 * category into the result under catSelected before closing. Without a tap since the screen
 * opened, it closes with no result set.
 */
package com.norralix.innova2019;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.innova2019.adapter.FilterAgendaAdapter;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.CatAgendaDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.CatAgenda;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class FilterAgendaActivity extends AppCompatActivity {
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    /**
     * Static, so the last tapped id outlives this screen and preselects that row the next time it
     * opens.
     */
    public static int idCatSelected;
    private CatAgendaDAOImplem catAgendaDAOImplem;
    private ArrayList<CatAgenda> catAgendas;
    private ListView listViewCat;
    private FilterAgendaAdapter filterAgendaAdapter;
    /**
     * Null until a row is tapped, so the preselected category alone is never returned.
     */
    private CatAgenda catAgenda = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_agenda);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        listViewCat = findViewById(R.id.listViewCatAgenda);

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);
        catAgendaDAOImplem = daoFactory.createCatAgendaDAOImplem();
        catAgendas = new ArrayList<>();

        catAgendas.addAll(catAgendaDAOImplem.select(eventDatabase));

        filterAgendaAdapter = new FilterAgendaAdapter(FilterAgendaActivity.this, catAgendas, R.layout.item_listview_filter_agenda);

        listViewCat.setAdapter(filterAgendaAdapter);


        // Only a category whose id equals idCatSelected gets 1; with the initial 0 and no category
        // of id 0, nothing is marked.
        for (CatAgenda cat: catAgendas) {
            if (cat.getId() == idCatSelected){
                cat.setSelected(1);
            }else{
                cat.setSelected(0);
            }
        }
        listViewCat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                catAgenda = (CatAgenda) parent.getItemAtPosition(position);

                // Stored right away, so the choice is remembered even if the screen is left
                // through Home instead of the filter item.
                idCatSelected = catAgenda.getId();

                for (CatAgenda cat: catAgendas) {
                    if (cat.getId() == idCatSelected){
                        cat.setSelected(1);
                    }else{
                        cat.setSelected(0);
                    }
                }
                // Redraws the rows so the moved selection shows.
                filterAgendaAdapter.notifyDataSetChanged();
            }
        });

        setTitle(getResources().getString(R.string.title_filter_agenda));



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            this.finish();
            return true;
        }
        if(item.getItemId() == R.id.filter_agenda){
            if(catAgenda!=null) {

                Intent intent = new Intent();
                intent.putExtra("catSelected", catAgenda);
                setResult(RESULT_OK, intent);
            }
            // Finishes whether or not a result was set; without one the caller gets the default
            // cancelled result.
            this.finish();


        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter_agenda, menu);
        return true;
    }
}
