/*
 * Builds a list of distinct company names from all attendees in the local database and shows them
 * with dividers. The load_companies AsyncTask collects the names without accents and sorts them
 * with SortStrings. It then orders names beginning with an ASCII letter or digit before all
 * others. onPostExecute copies the result into companiesArrayList, the list CompaniesAdapter
 * holds, and refreshes the list; taps on a company do nothing.
 */
package com.norralix.innova2019;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.innova2019.adapter.CompaniesAdapter;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.model.Sort.SortStrings;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

public class MapCompaniesFragment extends Fragment {

    private RecyclerView recyclerView;
    private CompaniesAdapter companiesAdapter;
    private RecyclerView.LayoutManager lManager;

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private ArrayList<Attendee> attendeeArrayList;
    private ArrayList<String> companiesArrayList;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clears the whole options menu handed in, so no menu actions show with this fragment.
        menu.clear();
    }

    public MapCompaniesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle bundle) {
        final View view = inflater.inflate(R.layout.fragment_map_companies, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        companiesArrayList = new ArrayList<>();
        attendeeArrayList = new ArrayList<>();

        // The list is looked up in the activity's view tree, so this setup runs in
        // onActivityCreated, after onCreateView has returned the layout.
        recyclerView = (RecyclerView) getActivity().findViewById(R.id.recycler_companies);

        lManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lManager);

        companiesAdapter = new CompaniesAdapter(getActivity(), companiesArrayList, new CompaniesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String company) {

            }
        });
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        recyclerView.setAdapter(companiesAdapter);

        new load_companies().execute();
    }

    private class load_companies extends AsyncTask<String, String, ArrayList<String>> {
        @Override
        protected ArrayList<String> doInBackground(String... strings) {
            ArrayList<Attendee> attendeeArrayList = attendeeDAOImplem.select(eventDatabase);

            ArrayList<String> startLetter = new ArrayList<>();
            ArrayList<String> startRest = new ArrayList<>();
            ArrayList<String> arrayCompanies = new ArrayList<>();

            for (Attendee a: attendeeArrayList) {
                // Blank names are skipped. The first check uses the trimmed raw name and the
                // second the accent-free one, so "Café" and "Cafe" end up as the single entry
                // "Cafe" in either order.
                if (!a.getCompany_search().trim().equals("") && !arrayCompanies.contains(a.getCompany_search().trim())) {
                    String company = a.getCompany_search();
                    // NFD splits an accented letter into a base letter plus a combining mark, and
                    // the replace drops the marks, turning "Émile" into "Emile".
                    company = Normalizer.normalize(company, Normalizer.Form.NFD);
                    company = company.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
                    if (!arrayCompanies.contains(company)) {
                        arrayCompanies.add(company);
                    }
                }
            }

            Collections.sort(arrayCompanies, new SortStrings());

            // Names starting with a letter or digit come first, the rest follow
            for (String company: arrayCompanies) {
                company = Normalizer.normalize(company, Normalizer.Form.NFD);
                company = company.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
                // Only the first character decides: "Acme" and "3M" go first, while "(Acme)" or
                // "¡Hola" go after them.
                String ch = company.charAt(0) + "";
                if (Pattern.matches("[a-zA-Z0-9]+", ch)) {
                    startLetter.add(company);
                } else {
                    startRest.add(company);
                }
            }

            Collections.sort(startRest, new SortStrings());

            // startLetter keeps the order of the first sort, and startRest is sorted with
            // SortStrings and appended after it.
            startLetter.addAll(startRest);
            return startLetter;
        }

        @Override
        protected void onPostExecute(ArrayList<String> strings) {
            super.onPostExecute(strings);
            // The adapter holds this list object, so it is refilled in place before the refresh.
            companiesArrayList.clear();
            companiesArrayList.addAll(strings);
            companiesAdapter.notifyDataSetChanged();
        }
    }
}
