/*
 * Shows the event's gamification challenges in a list and sends a tapped task into a quiz, a QR
 * scan or a survey. On creation the fragment sends four POST requests through the shared Volley
 * queue: gamifications, quizzes, QR objects and surveys. Each response is parsed on a background
 * AsyncTask that writes rows to the local EventDatabase through DAOs built by DAOFactory; the
 * gamification, survey and QR parses clear their tables first, while the quiz parse only inserts.
 * Only the gamification parse feeds the visible list. The other tables are read later by goToQuiz,
 * goToQR and goToESurvey, which look up a task's source id. Screens started for result return
 * through onActivityResult, which refetches the data they may have changed.
 */
package com.norralix.innova2019;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.norralix.innova2019.GameQR.GameQR;
import com.norralix.innova2019.GameQR.GameQRDAOImplem;
import com.norralix.innova2019.GameQR.GameQRScanActivity;
import com.norralix.innova2019.adapter.GamificationAdapter;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.ESurveysDAOImplem;
import com.norralix.innova2019.dao.GamificationDAOImplem;
import com.norralix.innova2019.dao.TaskDAOImplem;
import com.norralix.innova2019.model.ESurvey;
import com.norralix.innova2019.model.Gamification;
import com.norralix.innova2019.model.Task;
import com.norralix.innova2019.quiz.DetailQuizActivity;
import com.norralix.innova2019.quiz.QuizLeaderboardActivity;
import com.norralix.innova2019.quiz.QuizResultsActivity;
import com.norralix.innova2019.quiz.model.Quiz;
import com.norralix.innova2019.quiz.model.QuizAnswer;
import com.norralix.innova2019.quiz.model.QuizDAOImplem;
import com.norralix.innova2019.quiz.model.QuizQuestion;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that holds the DAOs, the shared database handle and the lists that the parse tasks and
 * the adapter share.
 */
public class MapGamificationFragment extends Fragment {
    /**
     * The exact list instance given to GamificationAdapter. It is only changed in place with clear
     * and addAll, so the adapter keeps the same reference and notifyDataSetChanged is enough to
     * show new rows.
     */
    private ArrayList<Gamification> gamificationArrayList = new ArrayList<>();
    /**
     * Filled by parseJSONgetGamifications on the background thread. onPostExecute never reads it
     * directly; it publishes a copy instead.
     */
    private ArrayList<Gamification> parsedGamifications = new ArrayList<>();
    /**
     * Scratch list reused for each gamification during a parse. It holds only the tasks of the
     * gamification being read at that moment.
     */
    private ArrayList<Task> taskArrayList = new ArrayList<>();
    private RecyclerView recyclerView;
    private GamificationAdapter gamificationAdapter;
    private DAOFactory daoFactory;
    /**
     * Single database handle passed to every DAO call in this fragment.
     */
    private EventDatabase eventDatabase;
    private TaskDAOImplem taskDAOImplem;
    private QuizDAOImplem quizDAOImplem;
    private GamificationDAOImplem gamificationDAOImplem;
    private ESurveysDAOImplem eSurveysDAOImplem;
    private GameQRDAOImplem gameQRDAOImplem;
    /**
     * Visible from view creation until the first gamification response or error arrives.
     */
    private SpinKitView spinKit;
    /**
     * Shown when there are no gamifications to list, or when the request fails with nothing
     * stored.
     */
    private LinearLayout emptyPage;

    @Override
    public void onAttach(Activity activity) {
        // Declaring an options menu makes the fragment receive onPrepareOptionsMenu, where the
        // menu is emptied.
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing the menu removes every item the hosting activity added while this fragment is
        // shown.
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    /**
     * Stores the two values in the arguments bundle, so they are kept when the framework recreates
     * the fragment.
     */
    public static MapGamificationFragment newInstance(int someInt, String someTitle) {
        MapGamificationFragment myFragment = new MapGamificationFragment();

        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        args.putString("someTitle", someTitle);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The DAOs and the database below must be set before the four fetches at the end of this
        // method, because the fetch callbacks and parse tasks use them.
        View view = inflater.inflate(R.layout.fragment_map_gamification, container, false);

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        taskDAOImplem = daoFactory.createTaskDAOImplem();
        gamificationDAOImplem = daoFactory.createGamificationDAOImplem();
        quizDAOImplem = daoFactory.createQuizDAOImplem();
        eSurveysDAOImplem = daoFactory.createESurveysDAOImplem();
        gameQRDAOImplem = daoFactory.createGameQRDAOImplem();

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerGamification);
        emptyPage = (LinearLayout) view.findViewById(R.id.no_gamification);

        spinKit = (SpinKitView) view.findViewById(R.id.spin_kit_gamification);
        spinKit.setVisibility(View.VISIBLE);

        // Declared final because the item click listener captures it to scroll to the tapped row.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // The adapter starts with the empty shared list; rows appear once the gamification parse
        // publishes them.
        gamificationAdapter = new GamificationAdapter(getContext(), gamificationArrayList, new GamificationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Gamification gamification, int position) {
                layoutManager.scrollToPosition(position);
            }

            @Override
            public void onTaskClick(Gamification gamification, Task task) {
                if (gamification.getModule() ==2){
                    new goToQuiz().execute(task.getSource());
                }else if (gamification.getModule() ==1){
                    new goToQR().execute(task.getSource() );
                }else if (gamification.getModule() ==3){
                    new goToESurvey().execute(task.getSource());
                }
            }

        });

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(gamificationAdapter);
        // All four requests are queued at once, and their completion order is not fixed. The "-1"
        // id given to the quiz and survey fetches is only carried through to their parse tasks'
        // result; it does not change what is requested.
        getGamifications();
        getQuizzes("-1");
        getMetamorfosis();
        getSurveys("-1");

        return view;
    }

    private void getGamifications() {
        // Posts action gamification_get_event with the event id and token. A success is parsed in
        // the background. A failure shows the stored rows or, with none stored, a blocking dialog.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("notiloge", "onResponse: " + response);

                new parseGamification().execute(response);
            }

            // Parse task for one gamification response. It owns its own snapshot, so a later parse
            // cannot change what this one publishes.
            private class parseGamification extends AsyncTask<String, String, String> {
                private ArrayList<Gamification> parsed;

                @Override
                protected String doInBackground(String... strings) {
                    try {
                        // Both local tables and both shared lists are emptied before parsing, so
                        // afterwards they hold only this response. If a JSONException stops the
                        // parse partway, the rows inserted before it stay.
                        gamificationDAOImplem.delete(eventDatabase);
                        taskDAOImplem.delete(eventDatabase);
                        parsedGamifications.clear();
                        taskArrayList.clear();

                        parseJSONgetGamifications(strings[0]);
                    }catch (JSONException ex){
                        ex.printStackTrace();
                    }
                    // Copied on the background thread after parsing. The copy is what reaches the
                    // main thread, even if another parse clears parsedGamifications later.
                    parsed = new ArrayList<>(parsedGamifications);
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    // The shared list is refreshed even when the fragment is detached; only the
                    // view updates below wait for the fragment to be attached.
                    gamificationArrayList.clear();
                    gamificationArrayList.addAll(parsed);

                    if (isAdded() && getActivity() != null) {
                        gamificationAdapter.notifyDataSetChanged();
                        Log.e("gamigamis", "onActivityCreated: " + gamificationArrayList.size());
                        spinKit.setVisibility(View.GONE);
                        // The count is zero when results is empty, when error is non-zero, or when
                        // the parse failed before the first gamification was added.
                        if (gamificationArrayList.size() == 0) {
                            emptyPage.setVisibility(View.VISIBLE);
                        } else {
                            emptyPage.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The response can arrive after the fragment has left its activity, so the views
                // and context are touched only while it is attached.
                if (getActivity() != null && isAdded()) {
                    spinKit.setVisibility(View.GONE);

                    // Zero stored rows means there is nothing to fall back on. The user gets a
                    // dialog that cannot be cancelled, and its only button leaves this screen.
                    if (gamificationDAOImplem.select(eventDatabase).size() == 0) {
                        new AlertDialog.Builder(getContext())
                                .setTitle(getString(R.string.no_internet_popup_title))
                                .setMessage(getString(R.string.no_internet_popup_text))
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The target fragment depends on the home-activated
                                        // preference (1 means the home fragment). Otherwise
                                        // MapNorralixActivity.listMeetmap picks between the
                                        // explore fragment and the meetmap fragment.
                                        Fragment fragment = PreferencesNorralix.getHomeActivated(getContext()) == 1 ? new MapHomeFragment() : (MapNorralixActivity.listMeetmap ? new MapExploreFragment() : new MeetmapFragment());
                                        // Replaces whatever fills content_map and adds the change
                                        // to the back stack, so Back returns to this fragment.
                                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                        transaction.replace(R.id.content_map, fragment);
                                        transaction.addToBackStack(null);
                                        transaction.commit();

                                    }

                                })
                                .show();
                        emptyPage.setVisibility(View.VISIBLE);
                    } else {
                        // With stored rows, the list shows the last saved gamifications. The
                        // spinner was already hidden above, and emptyPage keeps its current state.
                        gamificationArrayList.clear();
                        gamificationArrayList.addAll(gamificationDAOImplem.select(eventDatabase));
                        gamificationAdapter.notifyDataSetChanged();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "gamification_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Reads the gamification response into the tables and parsedGamifications. Each JSON get
     * throws JSONException when its key is missing or has the wrong type. That ends the whole
     * parse and keeps the rows inserted so far.
     */
    private void parseJSONgetGamifications(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        // The error code decides whether anything is parsed. Reading error_name and total makes
        // both keys required, because a missing one throws and stops the parse.
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");
        if (error == 0) {

            Gson gson = new Gson();
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            // The loop bound is the response's total, not the length of results. Each index from 0
            // to total - 1 must exist in results, or getJSONObject throws. For example, a total of
            // 2 reads indexes 0 and 1.
            for (int t = 0; t < total; t++) {
                JSONObject caro = jsonArray.getJSONObject(t);
                Gamification gamification = new Gamification();

                int id = caro.getInt("id");
                String title = caro.getString("title");
                String desc = caro.getString("desc");
                int module = caro.getInt("module");
                JSONArray jsonArray1 = caro.getJSONArray("tasks");
                int i = jsonArray1.length();

                gamification.setId(id);
                gamification.setTitle(title);
                gamification.setDesc(desc);
                // Stores how many tasks the gamification has; the tasks themselves are kept in
                // task_array and in the task table.
                gamification.setTasks(i);
                gamification.setModule(module);
                // Gives the 1-based position in the response, so the third gamification gets order
                // 3.
                gamification.setOrder(t + 1);

                // Emptied for each gamification, so the task_array JSON written below holds only
                // this gamification's tasks.
                taskArrayList.clear();


                for (int g = 0; g < jsonArray1.length(); g++) {
                    JSONObject item = jsonArray1.getJSONObject(g);

                    Task task = new Task();

                    int special_id = item.getInt("id");
                    int source = item.getInt("source");
                    String special_title = item.getString("title");
                    int point = item.getInt("points");
                    int point_user = item.getInt("points_user");
                    int special_done = item.getInt("done");

                    task.setId(special_id);
                    // Links each task row to its parent gamification by the parent's id.
                    task.setGamification(id);
                    task.setTitle(special_title);
                    task.setPoints(point);
                    task.setDone(special_done);
                    task.setSource(source);
                    task.setPoints_user(point_user);

                    taskArrayList.add(task);

                    // Each task is also stored as its own row, besides being part of the parent's
                    // JSON.
                    taskDAOImplem.insert(task, eventDatabase);
                }
                // Gson turns this gamification's tasks into one JSON string stored on its row. The
                // row is inserted only after all its tasks are read.
                gamification.setTask_array(gson.toJson(taskArrayList));
                gamificationDAOImplem.insert(gamification, eventDatabase);

                // Added to the list only after its row is inserted, so the list and the table hold
                // the same gamifications up to the point a parse stops.
                parsedGamifications.add(gamification);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; any other result code leaves the data as it is.
        if (resultCode == Activity.RESULT_OK) {
            // 99: quiz, 98: QR scan, 97: survey
            if (requestCode == 99) {
                getGamifications();
                getQuizzes("0");
                // When the quiz screen returns a quiz, its results open right away in
                // QuizResultsActivity with type 1.
                Quiz quiz = (Quiz) data.getSerializableExtra("quiz");
                if (quiz != null) {
                    Log.e("holiwiiis2", "onActivityResult: " +quiz);
                    Intent goToScan = new Intent(getActivity(), QuizResultsActivity.class);
                    goToScan.putExtra("quiz", quiz);
                    goToScan.putExtra("type", 1);
                    startActivity(goToScan);
                }
            } else if (requestCode == 98) {
                getGamifications();
                getMetamorfosis();
            } else if (requestCode == 97) {
                getGamifications();
                getSurveys("0");
            } else {
                getMetamorfosis();
            }

        }
    }

    private void getQuizzes(final String id) {
        // Posts action quiz_get_event with the event id, token and os. A failure only shows a
        // toast; there is no fallback to stored data.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("uuuuuuuuuuuuuuuuu", "" + response);
                // The id is passed as the second argument and comes back unchanged as the task's
                // result.
                new parseQuiz().execute(response, id);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null && isAdded()) {
                    Toast.makeText(getActivity(), getContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "quiz_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }


    /**
     * Parse task for a quiz response. Unlike the survey and QR parses, it does not clear its table
     * before inserting.
     */
    private class parseQuiz extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                parseJSONgetQuizzes(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Hands back the id string given as the second execute argument.
            return strings[1];
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isAdded() && getActivity() != null) {

            }
        }
    }

    /**
     * Builds each quiz with its questions and their answers nested inside. The loop follows the
     * length of results, and a missing key throws and stops the parse.
     */
    private void parseJSONgetQuizzes(String data) throws JSONException, ParseException {
        Gson gson = new Gson();
        JSONObject jsonObject = new JSONObject(data);
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");

        if (error == 0) {

            JSONArray jsonArray = jsonObject.getJSONArray("results");
            for (int t = 0; t < jsonArray.length(); t++) {
                JSONObject caro = jsonArray.getJSONObject(t);
                Quiz quiz = new Quiz();
                int id = caro.getInt("id");
                String title = caro.getString("title");
                int time = caro.getInt("limit_time");
                int maked = caro.getInt("maked");
                String launchTime = caro.getString("launch_time");
                String desc = caro.getString("desc");
                int closed = caro.getInt("closed");
                int show_answers = caro.getInt("show_answers");
                // A new question list for each quiz, so questions are never shared between
                // quizzes.
                ArrayList<QuizQuestion> quizQuestionArrayList = new ArrayList<>();

                JSONArray questions = caro.getJSONArray("questions");

                for (int i = 0; i < questions.length(); i++) {
                    JSONObject questObject = questions.getJSONObject(i);
                    int quiz_type, quiz_id;
                    String quiz_question;

                    QuizQuestion quizQuestion = new QuizQuestion();

                    quiz_id = questObject.getInt("id");
                    quiz_type = questObject.getInt("type");
                    quiz_question = questObject.getString("question");
                    quizQuestion.setId(quiz_id);
                    quizQuestion.setType(quiz_type);
                    quizQuestion.setQuestion(quiz_question);
                    ArrayList<QuizAnswer> quizAnswerArrayList = new ArrayList<>();

                    // Each answer keeps its correct and my flags exactly as the server sent them.
                    JSONArray answers = questObject.getJSONArray("answers");
                    for (int j = 0; j < answers.length(); j++) {
                        JSONObject quizObject = answers.getJSONObject(j);

                        QuizAnswer quizAnswer = new QuizAnswer();
                        int quiz_ans_id, quiz_ans_correct, quiz_ans_my;
                        String quiz_ans_text;
                        quiz_ans_id = quizObject.getInt("id");
                        quiz_ans_text = quizObject.getString("answer");
                        quiz_ans_correct = quizObject.getInt("correct");
                        quiz_ans_my = quizObject.getInt("my");

                        quizAnswer.setId(quiz_ans_id);
                        quizAnswer.setAnswer(quiz_ans_text);
                        quizAnswer.setCorrect(quiz_ans_correct);
                        quizAnswer.setMy(quiz_ans_my);
                        quizAnswerArrayList.add(quizAnswer);
                    }
                    quizQuestion.setQuizAnswerArrayList(quizAnswerArrayList);
                    quizQuestionArrayList.add(quizQuestion);
                }
                quiz.setQuizQuestionArrayList(quizQuestionArrayList);
                // The question list is also stored as one Gson JSON string on the quiz, next to
                // the in-memory list.
                String json_array_quiz = gson.toJson(quizQuestionArrayList);
                quiz.setStrArrayQuiz(json_array_quiz);

                Log.e("checkquizi", "parseJSONgetQuizzes: " +quiz.getStrArrayQuiz());

                quiz.setId(id);
                quiz.setTitle(title);
                quiz.setLimit_time(time);
                quiz.setMaked(maked);
                quiz.setLaunch_time(launchTime);
                quiz.setDesc(desc);
                quiz.setClosed(closed);
                quiz.setShow_answers(show_answers);
                // Inserted only after every field, questions included, has been set.
                quizDAOImplem.insert(quiz, eventDatabase);

            }
        }
    }


    /**
     * Reads the quiz with the task's source id off the main thread, then chooses what to show on
     * the main thread.
     */
    private class goToQuiz extends AsyncTask<Integer, String, Quiz> {
        @Override
        protected Quiz doInBackground(Integer... id) {
            Quiz quiz = quizDAOImplem.selectQuiz(eventDatabase, id[0]);
            return quiz;
        }

        @Override
        protected void onPostExecute(Quiz quiz) {
            super.onPostExecute(quiz);
            Log.e("achono", "onPostExecute: "+quiz.getId() +"  "+quiz.getClosed()  );
            // An id of 0 starts a new quiz fetch with "0" as the carried id. An id of -1 does
            // nothing.
            if (quiz.getId() == 0 || quiz.getId() == -1) {
                if (quiz.getId() != -1) {
                    getQuizzes(String.valueOf(quiz.getId()));
                }
            } else {
                // The done flag is checked before the closed flag, so a quiz that is both done and
                // closed shows the already-done dialog. For example, id 5 with maked 0 and closed
                // 1 shows the quiz-closed dialog.
                if (quiz.getMaked()==1) {
                    alreadyDone(quiz);
                }else if(quiz.getClosed() == 1){
                    gamificationClosed(quiz.getTitle(), 0);
                }else if(quiz.getClosed() != 1 && quiz.getMaked() != 1 ){
                    Intent intent = new Intent(getContext(), DetailQuizActivity.class);
                    intent.putExtra("quiz", quiz);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 99);
                }
            }
        }
    }

    /**
     * Dialog for a quiz the user has already taken. OK dismisses it. The answers button opens
     * QuizResultsActivity with type 1 and appears only when show_answers is 1. The close icon is
     * hidden.
     */
    public void alreadyDone(final Quiz quiz) {

        AlertDialog.Builder builderOne = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_quiz_already_done, null);
        builderOne.setView(view);


        TextView quiz_done_title_text = (TextView) view.findViewById(R.id.quiz_done_title_text);
        quiz_done_title_text.setText(quiz.getTitle());

        final AlertDialog alertDialog = builderOne.create();

        ImageButton close = (ImageButton) view.findViewById(R.id.quiz_done_close);
        // With the close icon hidden, the dialog's own buttons are the way to dismiss it from its
        // layout.
        close.setVisibility(View.GONE);
        Button done_button_ok = (Button) view.findViewById(R.id.quiz_done_button_ok);

        done_button_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alertDialog.dismiss();
            }

        });

        Button done_button_answer = (Button) view.findViewById(R.id.quiz_done_button_answer);
        done_button_answer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), QuizResultsActivity.class);
                intent.putExtra("quiz", quiz);
                intent.putExtra("type", 1);
                startActivity(intent);
                alertDialog.dismiss();
            }

        });
        if (quiz.getShow_answers() == 1) {
            done_button_answer.setVisibility(View.VISIBLE);
        } else {
            done_button_answer.setVisibility(View.GONE);
        }

        Button done_button_leaderboard = (Button) view.findViewById(R.id.quiz_done_button_leaderboard);
        done_button_leaderboard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), QuizLeaderboardActivity.class);
                intent.putExtra("quiz", quiz);
                startActivity(intent);
                alertDialog.dismiss();
            }

        });
        // The leaderboard button is hidden in every case here, although its listener is set above.
        done_button_leaderboard.setVisibility(View.GONE);

        // Every button takes the event colour from PreferencesNorralix.getColor.
        done_button_ok.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);
        done_button_answer.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);
        done_button_leaderboard.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);

        // One GradientDrawable, with a 2 px stroke in the event colour and a corner radius of 5,
        // becomes the background of both the answer and the leaderboard buttons. It replaces the
        // backgrounds tinted above, so those two end up as outlined buttons while OK keeps its
        // tinted fill.
        GradientDrawable shape = new GradientDrawable();
        shape.setStroke(2, PreferencesNorralix.getColor(getContext()));
        shape.setCornerRadius(5);
        done_button_answer.setBackground(shape);
        done_button_answer.setTextColor(PreferencesNorralix.getColor(getContext()));

        // setCompoundDrawableTintList exists only from API 23, which is why it is guarded here.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            done_button_answer.setCompoundDrawableTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getContext())));
        }

        done_button_leaderboard.setBackground(shape);
        done_button_leaderboard.setTextColor(PreferencesNorralix.getColor(getContext()));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            done_button_leaderboard.setCompoundDrawableTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getContext())));
        }

        alertDialog.show();
    }

    /**
     * Dialog for a closed quiz or survey. Type 0 sets the quiz text and type 1 the survey text;
     * any other type keeps the layout's own text. Both the close icon and the button dismiss it.
     */
    public void gamificationClosed(String title, int type) {

        AlertDialog.Builder builderOne = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_quiz_closed, null);
        builderOne.setView(view);
        TextView quiz_closed_title_text = (TextView) view.findViewById(R.id.quiz_closed_title_text);
        TextView quiz_closed_text = (TextView) view.findViewById(R.id.quiz_closed_text);
        quiz_closed_title_text.setText(title);
        if (type == 0) {
            quiz_closed_text.setText(getContext().getResources().getString(R.string.quiz_closed));
        } else if (type == 1) {
            quiz_closed_text.setText(getContext().getResources().getString(R.string.survey_closed));
        }

        final AlertDialog alertDialog = builderOne.create();

        ImageButton close = (ImageButton) view.findViewById(R.id.quiz_closed_close);

        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        Button closed_button_ok = (Button) view.findViewById(R.id.quiz_closed_button);
        closed_button_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        closed_button_ok.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);

        alertDialog.show();
    }

    /**
     * Reuses the already-done layout for a scanned QR object (type 0) or a finished survey (any
     * other type). Only OK stays visible; the answer and leaderboard buttons are hidden but still
     * styled.
     */
    public void alreadyDoneAll(String title, int type) {

        AlertDialog.Builder builderOne = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_quiz_already_done, null);
        builderOne.setView(view);


        TextView quiz_done_title_text = (TextView) view.findViewById(R.id.quiz_done_title_text);
        TextView quiz_done_text = (TextView) view.findViewById(R.id.quiz_done_text);

        quiz_done_title_text.setText(title);

        if (type == 0) {
            quiz_done_text.setText(getContext().getResources().getString(R.string.qr_done));
        } else {
            quiz_done_text.setText(getContext().getResources().getString(R.string.survey_done));
        }

        final AlertDialog alertDialog = builderOne.create();

        ImageButton close = (ImageButton) view.findViewById(R.id.quiz_done_close);
        close.setVisibility(View.GONE);

        Button done_button_ok = (Button) view.findViewById(R.id.quiz_done_button_ok);
        done_button_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        Button done_button_answer = (Button) view.findViewById(R.id.quiz_done_button_answer);
        done_button_answer.setVisibility(View.GONE);
        Button done_button_leaderboard = (Button) view.findViewById(R.id.quiz_done_button_leaderboard);
        done_button_leaderboard.setVisibility(View.GONE);

        done_button_ok.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);
        done_button_answer.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);
        done_button_leaderboard.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);

        GradientDrawable shape = new GradientDrawable();
        shape.setStroke(2, PreferencesNorralix.getColor(getContext()));
        shape.setCornerRadius(5);
        done_button_answer.setBackground(shape);
        done_button_answer.setTextColor(PreferencesNorralix.getColor(getContext()));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            done_button_answer.setCompoundDrawableTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getContext())));
        }

        done_button_leaderboard.setBackground(shape);
        done_button_leaderboard.setTextColor(PreferencesNorralix.getColor(getContext()));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            done_button_leaderboard.setCompoundDrawableTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getContext())));
        }

        alertDialog.show();
    }

    /**
     * Reads the survey with the task's source id off the main thread, then chooses what to show.
     */
    private class goToESurvey extends AsyncTask<Integer, String, ESurvey> {
        @Override
        protected ESurvey doInBackground(Integer... id) {
            ESurvey eSurvey = eSurveysDAOImplem.selectESurvey(eventDatabase, id[0]);
            return eSurvey;
        }

        @Override
        protected void onPostExecute(ESurvey eSurvey) {
            super.onPostExecute(eSurvey);
            Log.e("gaesyr", "onPostExecute: " + eSurvey.getId());
            Log.e("gaesyr1", "onPostExecute: " + eSurvey.getClosed());
            Log.e("gaesyr2", "onPostExecute: " + eSurvey.getDone());

            // An id of 0 starts a new survey fetch with "0" as the carried id; -1 does nothing.
            if (eSurvey.getId() == 0 || eSurvey.getId() == -1) {
                if (eSurvey.getId() != -1) {
                    getSurveys(String.valueOf(eSurvey.getId()));
                }
            } else {
                // Done is checked first. A survey that is not closed opens DetailESurveyActivity
                // for result 97, and a closed one shows the closed dialog with type 1.
                if (eSurvey.getDone()==1){
                    alreadyDoneAll(eSurvey.getName(), 1);
                }else if (eSurvey.getClosed() != 1) {
                    Intent intent = new Intent(getActivity(), DetailESurveyActivity.class);
                    intent.putExtra("esurvey", eSurvey);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 97);
                }else if(eSurvey.getClosed() == 1){
                    gamificationClosed(eSurvey.getName(), 1);
                }
            }
        }
    }



    private void getSurveys(final String id) {
        // Posts action survey_get_event with the event id, token and os. A failure only shows a
        // toast.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("uuuuuuuuuuuuuu", "" + response);
                new parseSurveys().execute(response, id);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "survey_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private class parseSurveys extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                // The survey table is emptied first, so after a full parse it holds only this
                // response.
                eSurveysDAOImplem.delete(eventDatabase);
                parseJSONgetSurveys(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return strings[1];
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isAdded() && getActivity() != null) {

            }
        }
    }

    private void parseJSONgetSurveys(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");
        // Reading total makes that key required, but the loop follows the length of results.
        jsonObject.getInt("total");
        if (error == 0) {
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            for (int t = 0; t < jsonArray.length(); t++) {
                ESurvey eSurvey = new ESurvey();
                JSONObject caro = jsonArray.getJSONObject(t);

                int id = caro.getInt("id");
                String title = caro.getString("name");
                String desc = caro.getString("description");
                int closed = caro.getInt("closed");
                int done = caro.getInt("done");

                eSurvey.setId(id);
                eSurvey.setName(title);
                eSurvey.setDesc(desc);
                eSurvey.setClosed(closed);
                eSurvey.setDone(done);
                // Gives the 1-based position in the response, so the first survey gets order 1.
                eSurvey.setOrder(t+1);
                eSurveysDAOImplem.insert(eSurvey, eventDatabase);

            }
        }
    }

    private void getMetamorfosis() {
        // Posts action qr_object_get_list with the event id, token and os. Unlike the other
        // fetches, a success is parsed only while the fragment is attached.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() != null && isAdded()) {
                    new parseMetamorfosis().execute(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null && isAdded()) {
                    Toast.makeText(getActivity(), getContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "qr_object_get_list");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private class parseMetamorfosis extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                // The QR table is emptied first, so after a full parse it holds only this
                // response.
                gameQRDAOImplem.delete(eventDatabase);
                parseJSONgetMetamorfosis(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (getActivity() != null && isAdded()) {

            }
        }
    }

    private void parseJSONgetMetamorfosis(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");
        if (error == 0) {
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            for (int t = 0; t < jsonArray.length(); t++) {
                JSONObject caro = jsonArray.getJSONObject(t);
                GameQR gameQR = new GameQR();
                int id = caro.getInt("id");
                String title = caro.getString("name");
                // The server's scan value becomes the scanned flag that goToQR checks. The code
                // and url are stored as sent.
                int scanned = caro.getInt("scan");
                String code = caro.getString("code");
                String url = caro.getString("url");

                gameQR.setId(id);
                gameQR.setTitle(title);
                gameQR.setScanned(scanned);
                gameQR.setCode(code);
                gameQR.setUrl(url);

                gameQRDAOImplem.insert(gameQR, eventDatabase);
            }
        }
    }

    /**
     * Reads the QR object with the task's source id off the main thread. A scanned object shows
     * the done dialog with type 0.
     */
    private class goToQR extends AsyncTask<Integer, String, GameQR> {
        @Override
        protected GameQR doInBackground(Integer... integers) {
            GameQR gameQR = gameQRDAOImplem.selectIdGameQR(eventDatabase, integers[0]);
            return gameQR;
        }

        @Override
        protected void onPostExecute(GameQR gameQR) {
            super.onPostExecute(gameQR);

            if (gameQR.getScanned() == 1) {
                alreadyDoneAll(gameQR.getTitle(), 0);
            } else {
                // An object that is not yet scanned opens the scan screen with type 1 for result
                // 98. The looked-up id is not passed to that screen.
                Intent intent = new Intent(getActivity(), GameQRScanActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 98);

            }
        }
    }
}
