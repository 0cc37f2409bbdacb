/*
 * Shows sponsors, stored locally as attendees, grouped under the stored sponsor categories,
 * without any network request. onActivityCreated looks up views from the host activity, creates
 * the adapter over the sponsors and catSponsorArrayListAux lists, and starts load_sponsors. That
 * task reads the stored sponsors in the background, then groups, sorts and flattens them into
 * those same lists before notifying the adapter.
 */
package com.norralix.innova2019;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.adapter.SponsorCategoryAdapter;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.CatSponsorDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.model.CatSponsor;
import com.norralix.innova2019.model.Sort.SortCatSponsors;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;

public class MapSponsorsFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager lManager;
    private ArrayList<CatSponsor> catSponsorArrayListAux;
    private ArrayList<CatSponsor> catSponsorArrayList;
    private ArrayList<Attendee> sponsors;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAO;
    private CatSponsorDAOImplem catSponsorDAOImplem;
    private EventDatabase eventDatabase;
    private LinearLayout noSponsors;
    private SponsorCategoryAdapter sponsorCategoryAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_sponsors, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        daoFactory = new DAOFactory();
        attendeeDAO = daoFactory.createAttendeeDAO();
        catSponsorDAOImplem = daoFactory.createCatSponsorsDAOImplem();

        // Views are found through the activity, which works because by onActivityCreated the
        // inflated layout is part of the activity's view hierarchy.
        noSponsors = (LinearLayout) getActivity().findViewById(R.id.no_sponsors);
        noSponsors.setVisibility(View.GONE);

        eventDatabase = EventDatabase.getInstance(getActivity());

        catSponsorArrayListAux = new ArrayList<>();
        sponsors = new ArrayList<>();
        catSponsorArrayList = new ArrayList<>();

        recyclerView = (RecyclerView) getActivity().findViewById(R.id.listMapSponsors);

        lManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lManager);
        sponsorCategoryAdapter = new SponsorCategoryAdapter(getActivity(), sponsors, catSponsorArrayListAux, new SponsorCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CatSponsor item) {}

            @Override
            public void onSponsorClick(Attendee item) {

            }});

        // Setting the adapter after execute still works: onPostExecute is posted to the main
        // thread and cannot run until this method returns.
        new load_sponsors().execute();

        recyclerView.setAdapter(sponsorCategoryAdapter);
    }

    /**
     * Reapplies the fall-down layout animation. It sets the controller, notifies the adapter so
     * every item is laid out again, then schedules the animation for that layout.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    private class load_sponsors extends AsyncTask<String, String, ArrayList<Attendee>> {

        @Override
        protected ArrayList<Attendee> doInBackground(String... params) {
            return attendeeDAO.sponsors(eventDatabase);
        }

        @Override
        protected void onPostExecute(final ArrayList<Attendee> attendeesRes) {
            super.onPostExecute(attendeesRes);

            sponsors.clear();
            catSponsorArrayListAux.clear();

            // Unlike the other two lists, this one is not cleared here. It starts empty because
            // onActivityCreated creates it anew before starting this task.
            catSponsorArrayList.addAll(catSponsorDAOImplem.select(eventDatabase));

            // Fallback category for sponsors whose category is not found
            CatSponsor catSp = new CatSponsor();
            catSp.setId(0);
            catSp.setName("Empty Cat");
            catSponsorArrayList.add(0, catSp);

            // Each attendee goes into every category whose id matches its sponsor category, or
            // into the fallback at index 0 when none matches. Sponsor category 0 matches the
            // fallback itself.
            for (Attendee attendee : attendeesRes) {
                Boolean found = false;
                for (CatSponsor catSponsor : catSponsorArrayList) {
                    if (attendee.getSponsor_category() == catSponsor.getId()) {
                        catSponsor.getSponsors().add(attendee);
                        found = true;
                    }
                }
                if (!found)
                    catSponsorArrayList.get(0).getSponsors().add(attendee);
            }

            // Sorting comes after grouping, so get(0) above still found the fallback. After the
            // sort, the fallback's place depends on SortCatSponsors.
            Collections.sort(catSponsorArrayList, new SortCatSponsors());

            // Empty categories are skipped for the adapter, and sponsors is refilled in the sorted
            // category order.
            for (CatSponsor catSponsor : catSponsorArrayList) {
                if (catSponsor.getSponsors().size() > 0)
                    catSponsorArrayListAux.add(catSponsor);

                for (Attendee sponsor : catSponsor.getSponsors()) {
                    sponsors.add(sponsor);
                }
            }

            if (sponsors.size() == 0) {
                noSponsors.setVisibility(View.VISIBLE);
            } else {
                noSponsors.setVisibility(View.GONE);
            }

            sponsorCategoryAdapter.notifyDataSetChanged();
        }
    }

}
