/*
 * Shows the event's questions in a two-tab pager and keeps them current by polling the server.
 * onCreateView reads the saved room, then starts a question request and a screen request. parseQAs
 * parses a question reply on a worker thread into auxList, filtered by the saved room, and
 * publishes it into the static qasArrayList; then loadQA builds the pager or updateAdapter
 * refreshes its pages. A failed request falls back to the rows cached in the local database, or
 * leaves this screen when none are cached. The screen reply fills the room picker, which opens on
 * its own until a room is saved, and choosing a room starts a new question request.
 */
package com.norralix.innova2019.qas;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.tabs.TabLayout;
import com.norralix.innova2019.MapExploreFragment;
import com.norralix.innova2019.MapHomeFragment;
import com.norralix.innova2019.MapNorralixActivity;
import com.norralix.innova2019.MeetmapFragment;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapNativeQAFragment extends Fragment{

    private TabLayout tabLayout;
    public static ViewPager viewPager;
    public static ViewPagerAdapter adapter;
    /**
     * Shared with the page fragments and refilled in place by clear and addAll after each reply,
     * so the same list object stays in use.
     */
    public static ArrayList<QANative> qasArrayList = new ArrayList<QANative>();
    /**
     * Filled by parseJSONgetQAs on the worker thread and copied into qasArrayList on the main
     * thread in onPostExecute.
     */
    private ArrayList<QANative> auxList = new ArrayList<QANative>();
    private SpinKitView spinKitView;
    private NativeQAItemFragment myFrag;
    private NativeQAItemFragment liveFrag;
    /**
     * Set when the picker opens: true only if an earlier opening had already set selectedPos. The
     * next parsed reply then rebuilds the pager instead of refreshing it, and resets this to
     * false.
     */
    private boolean roomChanged = false;
    /**
     * Page index saved by each poll tick and restored after the pager is rebuilt or refreshed; 0
     * before the first tick.
     */
    public static int currItem;
    private Runnable runnable;
    private Handler handler = new Handler();
    private QANativeDAOImplem qaNativeDAOImplem;
    private NativeQAAdapter adapterQA;

    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    /**
     * True until the first parsed reply builds the pager. After that, replies only refresh the
     * pages, and a view built again reuses the static adapter.
     */
    private boolean firstTimeAdapter = true;
    private ScreenDAOImplem screenDAOImplem;
    private ArrayList<Screen> screenArrayList = new ArrayList<Screen>();
    /**
     * Id of the room last chosen in the picker; it stays 0 until a choice is made.
     */
    private int screen_selected = 0;
    private String screen_name = "";
    /**
     * Index of the saved room in screenArrayList, found when the picker opens; -1 while no opening
     * has found it.
     */
    private int selectedPos = -1;
    /**
     * Saved room id, where 0 means no room is saved; parsed questions are then kept for every
     * screen.
     */
    private int preferencesRoomId=0;

    public static int mPageLastScreen = 0;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without this, the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing first leaves only the menu_qas items, whatever was added to the menu before.
        menu.clear();

        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_qas, menu);
        Drawable icon = menu.getItem(0).getIcon();
        // mutate gives this icon its own state, so the white tint does not reach other drawables
        // loaded from the same resource.
        icon.mutate();
        icon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(handler!=null){
            // Passing null removes every pending callback and message, which stops the poll until
            // onResume starts it again.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startHandler();
    }

    /**
     * The poll first fires 5000 ms after resume, then every 10000 ms (1000*5*2); it stops in
     * onPause, where all pending callbacks are removed. Each tick records the current page so that
     * a rebuilt pager can return to it. A pending tick is removed first, so one chain runs at a
     * time.
     */
    private void startHandler() {
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable = new Runnable() {
            public void run() {
                currItem = viewPager.getCurrentItem();
                getQAs();
                // The tick reposts itself; startHandler removes it before starting a new chain.
                handler.postDelayed(this, 1000 * 5 * 2);
            }
        }, 1000 * 5 * 1);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_qas, menu);
        Drawable icon = menu.getItem(0).getIcon();
        icon.mutate();
        icon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //CONTROL ITEM CORTINA MENU
        dialogScreen();

        // The item is not checked, so any menu item opens the picker before the call goes on to
        // the base class.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens a single-choice picker of the screens from the last screen reply, with the saved room
     * checked, or the first row when it is not found. Example: screens with ids 4 and 9 and a
     * saved room 9 give selectedPos 1, so the second row starts checked.
     */
    private void dialogScreen() {
        AlertDialog.Builder screenBuilder = new AlertDialog.Builder(getActivity());
        ArrayList<String> screenListString = new ArrayList<String>();

        // roomChanged is decided from selectedPos before the loop below updates it, so it reflects
        // earlier openings only.
        if(selectedPos==-1){
            roomChanged = false;
        }else{
            roomChanged = true;
        }
        for(int i=0; i<screenArrayList.size(); i++){
            //metemos los elementos para el array
            Screen aux = screenArrayList.get(i);
            screenListString.add(aux.getName());
            // When no id matches, selectedPos keeps its value from an earlier opening.
            if(preferencesRoomId==aux.getId()){
                selectedPos = i;
            }
        }


        CharSequence[] items =  screenListString.toArray(new CharSequence[screenListString.size()]);

        if(selectedPos==-1){
            screenBuilder.setSingleChoiceItems(items, 0, null);
        }else{
            screenBuilder.setSingleChoiceItems(items, selectedPos, null);
        }
        screenBuilder
                .setPositiveButton(getContext().getResources().getString(R.string.select_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog select = (AlertDialog) dialog;

                        // A row is always checked here, because the list opens with one row
                        // preselected.
                        int selectedPosition = select.getListView().getCheckedItemPosition();
                        String name = screenListString.get(selectedPosition);
                        screen_selected = screenArrayList.get(selectedPosition).getId();
                        screen_name = screenArrayList.get(selectedPosition).getName();
                        // The filter in parseJSONgetQAs reads this field, so the reply to getQAs
                        // below keeps only questions of the chosen screen.
                        preferencesRoomId = screen_selected;

                        // The spinner stays up until the request started below is handled.
                        spinKitView.setVisibility(View.VISIBLE);
                        PreferencesNorralix.registerSala(screen_selected, screen_name, getContext());
                        // The title is read back from the preferences right after registerSala
                        // stores the choice.
                        getActivity().setTitle(PreferencesNorralix.getSalaName(getContext()));
                        getQAs();

                    }
                })
        ;
        screenBuilder.setTitle("Screen");

        // Shown only when screens exist, and not cancelable, so it closes only through the select
        // button.
        if(screenArrayList.size()>0){
            screenBuilder.setCancelable(false);
            AlertDialog screenDialog = screenBuilder.show();
        }
        PreferencesNorralix.registerSala(screen_selected, screen_name, getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_native_qa, container, false);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs_QA);
        spinKitView = (SpinKitView) rootView.findViewById(R.id.spin_kit_QA);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpagerQA);
        // A view built again on this instance (back from the back stack) takes the adapter built
        // before, whose pages later parses refresh.
        if(!firstTimeAdapter){
            viewPager.setAdapter(adapter);
        }

        // The tabs follow the pager's adapter and take their titles from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        //Obtenemos la sala preferida en caso de que tenga...
        preferencesRoomId = PreferencesNorralix.getSalaId(getContext());

        //Instanciamos el dao y el objeto de la BD
        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        // These DAOs must exist before getQAs below, since its reply and error paths read and
        // write the local database through them.
        qaNativeDAOImplem = daoFactory.createQANativeDAOImplem();
        screenDAOImplem = daoFactory.createScreenDAOImplem();

        //Pintamos los elementos con los colores corporativos
        tabLayout.setBackgroundColor(PreferencesNorralix.getColor(getContext()));

        //Llamamos a QAs para realizar el parseo inical
        getQAs();
        // The screen request runs alongside the question request, and neither waits for the other.
        getScreens();

        getActivity().setTitle(PreferencesNorralix.getSalaName(getContext()));

        return rootView;
    }

    /**
     * Builds a fresh adapter with a Live page and a My page over the shared qasArrayList, restores
     * the saved page and refreshes both pages. liveFrag and myFrag are set only here, so
     * updateAdapter needs this to have run once on the instance.
     */
    public void loadQA(){
        viewPager.setAdapter(null);

        adapter = new ViewPagerAdapter(getChildFragmentManager());
        liveFrag = NativeQAItemFragment.newInstance(qasArrayList, 0);
        myFrag = NativeQAItemFragment.newInstance(qasArrayList, 1);

        adapter.addFragment(liveFrag, "Live");
        adapter.addFragment(myFrag, "My");

        viewPager.setAdapter(adapter);
        // currItem holds the page from the last poll tick, so a rebuild keeps the user on the same
        // tab.
        viewPager.setCurrentItem(currItem);
        adapter.notifyDataSetChanged();
        updateAdapter();
        // A reply that arrives after onPause does not restart the poll; onResume does.
        if (isResumed()) {
            startHandler();
        }
    }


    /**
     * Refreshes both pages from qasArrayList, selects the saved page again and hides the spinner;
     * it relies on the fragments from an earlier loadQA.
     */
    public void updateAdapter(){
        Log.e("QASARRMAP", "updateAdapter: "+qasArrayList.size() );
        liveFrag.updateData();
        myFrag.updateData();

        viewPager.setCurrentItem(currItem);
        spinKitView.setVisibility(View.GONE);
    }

    /**
     * Runs the JSON parsing off the main thread and applies the result on it. A JSONException is
     * only printed, and onPostExecute still publishes whatever auxList holds, so a reply that
     * fails before its results leaves the previous list in place.
     */
    private class parseQAs extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                parseJSONgetQAs(params[0]);
                Log.e("QASPRINT", "doInBackground: "+params[0] );
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String success) {
            super.onPostExecute(success);

            // The reply can arrive after the fragment has left its activity; the views and the
            // shared list are then left alone.
            if(isAdded()&&getActivity()!=null){
                qasArrayList.clear();
                qasArrayList.addAll(auxList);
                if(roomChanged){
                    Log.e("roomchan", "onPostExecute: ROOMCHANGED TRUE");
                    // Pending ticks are dropped here; loadQA starts a new chain only if the
                    // fragment is resumed.
                    handler.removeCallbacksAndMessages(null);
                    roomChanged = false;
                    loadQA();
                }else{
                    // The first reply builds the pager; later ones refresh the existing pages.
                    if(firstTimeAdapter){
                        loadQA();
                        spinKitView.setVisibility(View.GONE);
                        firstTimeAdapter = false;
                    }else{
                        spinKitView.setVisibility(View.GONE);
                        updateAdapter();
                    }
                }
            }
        }
    }

    /**
     * Posts a qa_get_list request with the event id, token and platform as form fields; Volley
     * calls both listeners on the main thread. A reply goes to parseQAs. On a failure, the cached
     * rows are shown, or a dialog that leaves this screen when no rows are cached.
     */
    private void getQAs() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://norralix.com/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        new parseQAs().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(getActivity()!=null&&isAdded()){
                            spinKitView.setVisibility(View.GONE);

                            /*** CONTROL PARA SABER SI EL DIALOG DE NO ESTÁS CONECTADO TIENE QUE APARECER O NO **/
                            int totEnt = qaNativeDAOImplem.select(eventDatabase).size();

                            if(totEnt==0){
                                new AlertDialog.Builder(getContext())
                                        .setTitle(getString(R.string.no_internet_popup_title))
                                        .setMessage(getString(R.string.no_internet_popup_text))
                                        .setCancelable(false)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Fragment fragment = null;
                                                // The target screen follows the home setting: 1
                                                // means the home fragment, otherwise the choice
                                                // depends on MapNorralixActivity.listMeetmap.
                                                if (PreferencesNorralix.getHomeActivated(getContext()) == 1) {
                                                    fragment = new MapHomeFragment();
                                                } else {
                                                    if(MapNorralixActivity.listMeetmap){
                                                        fragment = new MapExploreFragment();
                                                    }else{
                                                        fragment = new MeetmapFragment();
                                                    }
                                                }
                                                FragmentManager manager = getActivity().getSupportFragmentManager();
                                                FragmentTransaction transaction = manager.beginTransaction();
                                                // Because the transaction is added to the back
                                                // stack, the back button returns to this fragment.
                                                transaction.replace(R.id.content_map, fragment);
                                                transaction.addToBackStack(null);
                                                transaction.commit();
                                            }
                                        }).show();
                            }else{
                                // The cache holds every parsed row, not only the saved room's, so
                                // this offline list is not filtered by screen.
                                qasArrayList.clear();
                                qasArrayList.addAll(qaNativeDAOImplem.select(eventDatabase));
                                loadQA();
                            }
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "qa_get_list");
                params.put("event", ""+ PreferencesNorralix.getIdEvent(getActivity()));
                params.put("token", PreferencesNorralix.getToken(getActivity()) );
                params.put("os", "android");
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Reads error and, when it is 0, replaces the cached questions with every row of results and
     * fills auxList with the saved room's rows. Example: with preferencesRoomId 7 and rows on
     * screens 7, 3 and 7, the cache gets all three and auxList gets the first and third. Each row
     * must carry every key read below, since getInt and getString throw on a missing key and end
     * the loop.
     */
    private void parseJSONgetQAs(String response) throws JSONException {
        JSONObject JSONresponse = new JSONObject(response);
        int error = JSONresponse.getInt("error");
        String errorName = JSONresponse.getString("error_name");

        if(error==0)
        {
            JSONArray resultadosJSON = JSONresponse.getJSONArray("results");
            // The stored rows and auxList are cleared only when error is 0 and the results are
            // there, so an error response keeps the previous list and the local cache.
            qaNativeDAOImplem.delete(eventDatabase);
            auxList.clear();

            for(int i=0;i<resultadosJSON.length();i++){
                JSONObject currentUser = resultadosJSON.getJSONObject(i);

                QANative qaAux = new QANative();

                int id = currentUser.getInt("id");
                String name = currentUser.getString("name");
                String question = currentUser.getString("question");
                int user = currentUser.getInt("user");
                int state = currentUser.getInt("state");
                int play = currentUser.getInt("play");
                String date_created = currentUser.getString("date_created");
                String date_accepted = currentUser.getString("date_accepted");
                int my_like = currentUser.getInt("my_like");
                int likes = currentUser.getInt("likes");
                int screen = currentUser.getInt("screen");
                int anonymous = currentUser.getInt("anonymous");

                qaAux.setId(id);
                qaAux.setName(name);
                qaAux.setQuestion(question);
                qaAux.setUser(user);
                qaAux.setState(state);
                qaAux.setPlay(play);
                qaAux.setDate_created(date_created);
                qaAux.setDate_accepted(date_accepted);
                qaAux.setMy_like(my_like);
                qaAux.setLikes(likes);
                qaAux.setScreen(screen);
                qaAux.setAnonymous(anonymous);

                // Stored before the filter, so the cache keeps rows of every screen.
                qaNativeDAOImplem.insert(qaAux, eventDatabase);
                if(preferencesRoomId!=0){
                    //Si tenemos un room id en las preferencias de usuario, lo usamos para filtrar las QAS
                    if(qaAux.getScreen()==preferencesRoomId){
                        Log.e("KEKO", "parseJSONgetQAs: "+i + " : " + "222222222222222");
                        auxList.add(qaAux);
                    }
                }else{
                    auxList.add(qaAux);
                }

            }
        }

    }


    /**
     * Posts a poll_get_screens request with the same fields as getQAs. The reply is parsed on the
     * main thread, and a failure leaves the picker's list as it was.
     */
    private void getScreens() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://norralix.com/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("SCREIN", "onResponse: "+response );
                        //Parseamos la respuesta del servidor y la almacenamos en la base de datos
                        try {
                            parseJSONgetScreens(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(getActivity()!=null&&isAdded()){
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "poll_get_screens");
                params.put("event", ""+ PreferencesNorralix.getIdEvent(getActivity()));
                params.put("token", PreferencesNorralix.getToken(getActivity()) );
                params.put("os", "android");
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * When error is 0, replaces the cached screens and screenArrayList with the id and name of
     * each result, then may open the picker.
     */
    private void parseJSONgetScreens(String response) throws JSONException {
        JSONObject JSONresponse = new JSONObject(response);
        int error = JSONresponse.getInt("error");
        String errorName = JSONresponse.getString("error_name");

        if(error==0)
        {
            int total = JSONresponse.getInt("total");
            JSONArray resultadosJSON = JSONresponse.getJSONArray("results");
            // Stored and listed screens are replaced only by a list that came, so a view built
            // again lists each screen once.
            screenDAOImplem.delete(eventDatabase);
            screenArrayList.clear();

            for(int i=0;i<resultadosJSON.length();i++){
                Screen screenAux = new Screen();
                JSONObject currentUser = resultadosJSON.getJSONObject(i);

                int id = currentUser.getInt("id");
                String name = currentUser.getString("name");

                screenAux.setId(id);
                screenAux.setName(name);

                screenDAOImplem.insert(screenAux, eventDatabase);
                screenArrayList.add(screenAux);
            }

            // The picker opens automatically only when no room has been saved yet, and only while
            // the fragment is attached, because the reply can arrive after it has been left.
            if(getActivity()!=null&&isAdded()&&PreferencesNorralix.getSalaId(getContext())==0){
                dialogScreen();
            }
        }
    }

    /**
     * ViewPager Adapters
     **/

    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Parallel lists: the fragment and the title at one index belong to the same page, so
         * addFragment adds to both together, and pages must be added before the adapter is set on
         * the pager.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private FragmentManager mFragmentManager;

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
            mFragmentManager = manager;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance added earlier instead of building one, so each position always
            // maps to the same fragment object.
            return mFragmentList.get(position);
        }

        @Override
        @Nullable
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

    }

}
