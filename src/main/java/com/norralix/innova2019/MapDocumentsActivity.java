/*
 * Shows the documents of one folder. Tapping one opens its file address with whatever app handles
 * ACTION_VIEW and records the tap through AccesPageAPI. The folder id and title come from the
 * launching intent. Documents are read synchronously in onCreate into the static
 * documentArrayList, which is given to DocumentsAdapter.
 */
package com.norralix.innova2019;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.adapter.DocumentsAdapter;
import com.norralix.innova2019.api.AccesPageAPI;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.DocumentsDAOImplem;
import com.norralix.innova2019.model.Document;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapDocumentsActivity extends AppCompatActivity {

    private DAOFactory daoFactory;
    private DocumentsDAOImplem documentsDAOImplem;
    private EventDatabase eventDatabase;
    private DocumentsAdapter documentsAdapter;
    private RecyclerView.LayoutManager lManager;
    private RecyclerView recyclerView;
    public static ArrayList<Document> documentArrayList;

    private int id_folder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_document);

        if(getSupportActionBar()!=null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A missing id extra gives folder 0.
        id_folder = getIntent().getIntExtra("id", 0);

        setTitle(getIntent().getStringExtra("title"));

        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        documentsDAOImplem = daoFactory.createDocumentsDAOImplem();

        documentArrayList = new ArrayList<>();

        // Database read on the main thread, done before the adapter is built, so the first bind
        // already has the rows.
        documentArrayList.addAll(documentsDAOImplem.selectDocumentsWithFolders(eventDatabase, id_folder));

        recyclerView = findViewById(R.id.recycler_documents);

        lManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lManager);

        documentsAdapter = new DocumentsAdapter(this, documentArrayList, new DocumentsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Document item) {

                // If parsing the address or starting the viewer throws, for example because no app
                // handles the URI, the exception is ignored and the click is still recorded below.
                try{

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(item.getFile()));
                    startActivity(i);

                }catch (Exception e){}

                // Runs whether or not a viewer was opened.
                AccesPageAPI accesPageAPI = new AccesPageAPI(getApplicationContext(),item.getId());
                accesPageAPI.addClickDoc();

            }
        });

        recyclerView.setAdapter(documentsAdapter);
        documentsAdapter.notifyDataSetChanged();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){

            // The action-bar up arrow, enabled in onCreate, closes this screen.
            case android.R.id.home:
                this.finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
