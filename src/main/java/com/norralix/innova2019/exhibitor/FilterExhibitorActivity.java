/*
 * Lets the user pick one exhibitor category and one of two orderings, then returns the choice to
 * the calling activity as a result Intent. Categories come from the database through the DAO that
 * DAOFactory builds, and FilterExhibitorAdapter shows them, highlighting entries whose selected
 * flag is 1. The chosen category id and ordering live in static fields, so they persist between
 * visits. A tapped category updates idCatSelected at once, but the ordering reaches
 * suggestedSelectedFinal only when the filter menu action is pressed. alphabetic and stand restyle
 * the two ordering buttons and set the pending ordering.
 */
package com.norralix.innova2019.exhibitor;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class FilterExhibitorActivity extends AppCompatActivity {

    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private CatExhibitorDAOImplem catExhibitorDAOImplem;
    private ListView listViewCat;
    private FilterExhibitorAdapter filterExhibitorAdapter;
    private Button buttonSuggest;
    private Button buttonLast;
    /**
     * Set only by a tap during this visit; it stays null if the user confirms without tapping,
     * which changes what the result carries.
     */
    private CatExhibitor catExhibitor = null;
    /**
     * Static, so the highlighted category persists across instances of this activity; it starts at
     * 0.
     */
    public static int idCatSelected = 0;
    private String filterSelected = "";
    private String filterSelectedStrings = "";
    private ArrayList<CatExhibitor> catExhibitors;
    private ArrayList<Exhibitor> finalExhibitors;
    /**
     * Pending ordering choice, true for the suggested order, while suggestedSelectedFinal holds
     * the last confirmed one.
     */
    public static boolean suggestedSelected = true;
    public static boolean suggestedSelectedFinal = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_exhibitor);

        if(getSupportActionBar()!=null){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        listViewCat = (ListView) findViewById(R.id.listViewCatExhibitor);

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);
        catExhibitorDAOImplem = daoFactory.createCatExhibitorDAOImplem();

        catExhibitors = new ArrayList<>();
        finalExhibitors = new ArrayList<>();

        buttonSuggest = (Button) findViewById(R.id.buttonSuggest);
        buttonLast = (Button) findViewById(R.id.buttonLast);

        // The buttons are styled from the last confirmed choice, and suggestedSelected is reset to
        // match it so a choice left unconfirmed on an earlier visit is discarded.
        suggestedSelected = suggestedSelectedFinal;
        if(suggestedSelectedFinal){
            buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setTextColor(getResources().getColor(R.color.blanco));

            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_suggested_white, 0, 0, 0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_time, 0, 0, 0);
        }else{
            buttonLast.setTextColor(getResources().getColor(R.color.blanco));
            buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));

            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_suggested_gray, 0, 0, 0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_lastest_white, 0, 0, 0);
        }

        catExhibitors.addAll(catExhibitorDAOImplem.select(eventDatabase));
        filterExhibitorAdapter = new FilterExhibitorAdapter(FilterExhibitorActivity.this, catExhibitors, R.layout.item_listview_filter_agenda);

        listViewCat.setAdapter(filterExhibitorAdapter);

        // Sets the flag on the categories whose id matches the remembered idCatSelected and clears
        // all others. The flags live on the same objects the adapter reads.
        for(CatExhibitor catExhibitor : catExhibitors){

            if(catExhibitor.getId() == idCatSelected){
                catExhibitor.setSelected(1);
            }else{
                catExhibitor.setSelected(0);
            }
        }

        listViewCat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped item is kept both as the object for the result and by id. Every flag
                // is then recomputed so only matching entries stay highlighted, and
                // notifyDataSetChanged redraws the list with them.
                catExhibitor = (CatExhibitor) parent.getItemAtPosition(position);
                idCatSelected = catExhibitor.getId();

                for(CatExhibitor catExhibitor : catExhibitors){

                    if(catExhibitor.getId() == idCatSelected){
                        catExhibitor.setSelected(1);
                    }else{
                        catExhibitor.setSelected(0);
                    }
                }

                filterExhibitorAdapter.notifyDataSetChanged();
            }
        });

        setTitle(getResources().getString(R.string.title_filter_agenda));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.filter_agenda) {
            Intent intent = new Intent();

            // orderExhibitors is 0 for the suggested order and 1 for the other.
            if(suggestedSelected){
                intent.putExtra("orderExhibitors", 0);
            }else{
                intent.putExtra("orderExhibitors", 1);
            }

            // This is the only place the pending ordering becomes the remembered one. Leaving
            // through home skips it, so the next onCreate restores the earlier choice.
            suggestedSelectedFinal = suggestedSelected;

            // There are three outcomes, all returning RESULT_OK with orderExhibitors set. A tapped
            // category with a nonzero id is sent as catSelected. A tapped category with id 0 sends
            // no catSelected extra. With no tap during this visit, a new CatExhibitor is sent.
            if(catExhibitor != null)
            {
                if(catExhibitor.getId() != 0){
                    intent.putExtra("catSelected", catExhibitor);
                    setResult(RESULT_OK, intent);
                }else{
                    setResult(RESULT_OK, intent);
                }
            }else
            {
                intent.putExtra("catSelected", new CatExhibitor());
                setResult(RESULT_OK, intent);
            }

            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter_agenda, menu);
        return true;
    }

    /**
     * Chooses the suggested ordering: highlights buttonSuggest, dims buttonLast and sets the
     * pending flag to true. Nothing is remembered until the filter action.
     */
    public void alphabetic(View view){
        buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setTextColor(getResources().getColor(R.color.blanco));

        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_suggested_white, 0, 0, 0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_time, 0, 0, 0);

        suggestedSelected = true;
    }

    /**
     * Mirror of alphabetic for the other ordering, setting the pending flag to false.
     */
    public void stand(View view){
        buttonLast.setTextColor(getResources().getColor(R.color.blanco));
        buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));

        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_suggested_gray, 0, 0, 0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_lastest_white, 0, 0, 0);

        suggestedSelected = false;
    }
}
