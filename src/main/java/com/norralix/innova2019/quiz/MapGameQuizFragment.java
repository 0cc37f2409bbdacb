/*
 * Lists the current event's quizzes and turns a tap into one of three outcomes: the quiz screen, a
 * "done" dialog or a "closed" dialog. Each time the fragment resumes, it posts a form request. A
 * reply is parsed off the main thread by parseQuiz, which stores every quiz locally and then
 * refills the shared list and refreshes the adapter. A failed request falls back to the locally
 * stored quizzes, and when there are none, a dialog moves the user to another map screen.
 * onCreateView builds the list, adapter and views that these callbacks use, so it must run before
 * any reply arrives. onActivityResult opens the results screen for a quiz that the detail screen
 * sends back.
 */
package com.norralix.innova2019.quiz;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.google.gson.Gson;
import com.norralix.innova2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.innova2019.MapExploreFragment;
import com.norralix.innova2019.MapHomeFragment;
import com.norralix.innova2019.MapNorralixActivity;
import com.norralix.innova2019.MeetmapFragment;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.interfaces.MenuHomeClicked;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.quiz.model.Quiz;
import com.norralix.innova2019.quiz.model.QuizAnswer;
import com.norralix.innova2019.quiz.model.QuizDAOImplem;
import com.norralix.innova2019.quiz.model.QuizQuestion;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapGameQuizFragment extends Fragment {
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private ProgressBar progressBar;
    /**
     * Static, so one reference is shared by every instance of this fragment. onCreateView gives it
     * a new empty list each time and builds the adapter on that same object.
     */
    public static ArrayList<Quiz> quizArrayList;
    private QuizAdapter quizAdapter;

    private AttendeeDAOImplem attendeeDAOImplem;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private Attendee attendee;

    private MenuHomeClicked menuClick;
    /**
     * startHandler posts its polling runnable here, and onPause removes everything pending on it.
     */
    private Handler handler = new Handler();
    private Runnable runnable;
    private LinearLayout noQuizLayout;

    private QuizDAOImplem quizDAOImplem;
    /** Filled by parseJSONgetQuizzes on the background thread; copied into quizArrayList on the main thread. */
    private ArrayList<Quiz> parsedQuizzes;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Needed so that onPrepareOptionsMenu is called for this fragment. That method clears the
        // menu, so the host's items are hidden while this screen shows.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing null removes every pending callback, which stops a polling loop started by
        // startHandler while the fragment is paused.
        if(handler != null)handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment comes back, for example after DetailQuizActivity finishes,
        // so the list is fetched again and its done and closed flags are refreshed.
        if(quizAdapter != null)quizAdapter.notifyDataSetChanged();
        getQuizzes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.fragment_map_game_quiz, container, false);
        // The host activity must implement MenuHomeClicked, or this cast throws
        // ClassCastException.
        menuClick = (MenuHomeClicked) getActivity();
        progressBar = rootView.findViewById(R.id.progress_bar_quiz);
        recyclerView = rootView.findViewById(R.id.recycler_view_quiz);

        quizArrayList =  new ArrayList<>();
        linearLayoutManager = new LinearLayoutManager(getActivity());

        noQuizLayout = rootView.findViewById(R.id.no_quiz);
        eventDatabase = new EventDatabase(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        quizDAOImplem = daoFactory.createQuizDAOImplem();
        quizAdapter = new QuizAdapter(getActivity(), quizArrayList, new QuizAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final Quiz quiz) {
                // A quiz with no question list ignores taps.
                if(quiz.getQuizQuestionArrayList() == null) return;
                // The done flag is checked first, so a quiz that is both done and closed shows the
                // "done" dialog.
                if(quiz.getMaked() == 1){
                    alreadyDone(quiz);
                }else if(quiz.getClosed() == 1){
                    quizClosed(quiz);
                }else {
                    Intent intent = new Intent(getActivity(), DetailQuizActivity.class);
                    intent.putExtra("quiz", quiz);
                    // Request code 1 is the code onActivityResult checks for.
                    startActivityForResult(intent, 1);
                }
            }
        });

        recyclerView.setAdapter(quizAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        quizAdapter.notifyDataSetChanged();
        recyclerView.setVisibility(View.VISIBLE);

        return rootView;
    }

    /**
     * The first fetch runs after 1 s. After that, run reposts itself every 10 s until onPause
     * clears the handler.
     */
    private void startHandler(){
        runnable = new Runnable() {
            @Override
            public void run() {
                getQuizzes();
                handler.postDelayed(this, 10000);
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    private void getQuizzes() {
        // A form POST whose fields come from getParams below. Volley delivers both callbacks on
        // the main thread.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("uuuuuuuuuuuuuuuuu",""+response);
                // Parsing runs off the main thread; the list is cleared, refilled and the adapter
                // notified only in onPostExecute.
                new parseQuiz().execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The reply can arrive after the fragment has been detached. Returning here avoids
                // calling getString and getContext with no host.
                if(getActivity() == null || !isAdded()) return;
                progressBar.setVisibility(View.GONE);

                // Offline: fall back to the quizzes stored locally
                if(quizDAOImplem.select(eventDatabase).size() > 0){
                    quizArrayList.clear();
                    quizArrayList.addAll(quizDAOImplem.select(eventDatabase));
                }
                if(quizArrayList.size() == 0) {

                            // Not cancelable, so the only way out is Ok, which replaces this
                            // screen.
                            new AlertDialog.Builder(getContext())
                                    .setTitle(getString(R.string.no_internet_popup_title))
                                    .setMessage(getString(R.string.no_internet_popup_text))
                                    .setCancelable(false)
                                    .setPositiveButton("Ok",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    Fragment fragment;
                                                    // The target is MapHomeFragment when the home flag
                                                    // is 1. Otherwise it is MapExploreFragment when
                                                    // MapNorralixActivity.listMeetmap is true, and
                                                    // MeetmapFragment when it is false. The transaction
                                                    // is added to the back stack, so Back returns here.
                                                    if(PreferencesNorralix.getHomeActivated(getContext()) == 1) {
                                                        fragment = new MapHomeFragment();
                                                    }else{
                                                        if(MapNorralixActivity.listMeetmap){
                                                            fragment = new MapExploreFragment();

                                                        }else{
                                                            fragment = new MeetmapFragment();
                                                        }
                                                    }
                                                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                                    fragmentTransaction.replace(R.id.content_map, fragment);
                                                    fragmentTransaction.addToBackStack(null);
                                                    fragmentTransaction.commit();
                                                }
                                            }).show();
                    noQuizLayout.setVisibility(View.VISIBLE);
                }else{
                    noQuizLayout.setVisibility(View.GONE);
                }


                // Shown on every failure, including when local quizzes were loaded.
                Toast.makeText(getActivity(), getContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "quiz_get_event");
                // The event id and token are read from preferences when Volley builds the request
                // body.
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                return params;
            }
        };
        // Queued on the app-wide Volley queue, so this call returns at once and the work continues
        // in the callbacks above.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Appends to parsedQuizzes and stores every parsed quiz locally; does nothing when error is
     * not 0. Any missing key throws and stops the loop, keeping quizzes already added.
     */
    private void parseJSONgetQuizzes(String response) throws JSONException, ParseException {
        // A Gson instance is created here and then discarded.
        new Gson();
        JSONObject jsonObject = new JSONObject(response);
        // Only an error value of 0 leads to parsing. Any other value skips the block below, so the
        // list ends up empty.
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        if (error == 0) {
            JSONArray resultsJSON = jsonObject.getJSONArray("results");
            // The reply nests three levels deep: results hold quizzes, each quiz holds questions,
            // and each question holds answers. Every level is read with strict getters.
            for (int i = 0; i < resultsJSON.length(); i++) {
                JSONObject eachQuizz = resultsJSON.getJSONObject(i);

                final Quiz quiz = new Quiz();
                int id = eachQuizz.getInt("id");
                String title = eachQuizz.getString("title");
                int limit_time = eachQuizz.getInt("limit_time");
                int maked = eachQuizz.getInt("maked");
                String launch_time = eachQuizz.getString("launch_time");
                String desc = eachQuizz.getString("desc");
                int closed = eachQuizz.getInt("closed");
                int show_answers = eachQuizz.getInt("show_answers");

                ArrayList<QuizQuestion> questionArrayList = new ArrayList<>();

                JSONArray questionsJSON = eachQuizz.getJSONArray("questions");
                for (int j = 0; j < questionsJSON.length(); j++) {
                    JSONObject eachQuestion = questionsJSON.getJSONObject(j);

                    QuizQuestion quizQuestion = new QuizQuestion();
                    int id_question = eachQuestion.getInt("id");
                    int type = eachQuestion.getInt("type");
                    String question = eachQuestion.getString("question");

                    quizQuestion.setId(id_question);
                    quizQuestion.setType(type);
                    quizQuestion.setQuestion(question);

                    ArrayList<QuizAnswer> answerArrayList = new ArrayList<>();

                    JSONArray answersJSON = eachQuestion.getJSONArray("answers");
                    for (int k = 0; k < answersJSON.length(); k++) {
                        JSONObject eachAnswer = answersJSON.getJSONObject(k);

                        QuizAnswer quizAnswer = new QuizAnswer();

                        int id_answer = eachAnswer.getInt("id");
                        String answer = eachAnswer.getString("answer");
                        int correct = eachAnswer.getInt("correct");
                        int my = eachAnswer.getInt("my");

                        quizAnswer.setId(id_answer);
                        quizAnswer.setAnswer(answer);
                        quizAnswer.setCorrect(correct);
                        quizAnswer.setMy(my);
                        answerArrayList.add(quizAnswer);


                    }

                    quizQuestion.setQuizAnswerArrayList(answerArrayList);
                    questionArrayList.add(quizQuestion);

                }
                // The quiz's fields are set only after all its questions parse. A missing key in
                // any question or answer throws before this quiz is added or stored.
                quiz.setQuizQuestionArrayList(questionArrayList);
                quiz.setId(id);
                quiz.setTitle(title);
                quiz.setLimit_time(limit_time);
                quiz.setMaked(maked);
                quiz.setLaunch_time(launch_time);
                quiz.setDesc(desc);
                quiz.setClosed(closed);
                quiz.setShow_answers(show_answers);

                // Only quizzes with at least one question enter the list, and both branches add
                // them, so a past or future launch time is treated the same way. launch_time must
                // match yyyy-MM-dd HH:mm:ss. If it does not, ParseException ends parsing before
                // this quiz is stored at the insert below.
                if(quiz.getQuizQuestionArrayList().size() > 0) {
                    // SimpleDateFormat parses in the device's default time zone, so the comparison
                    // with now uses local time.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date strDate = formatter.parse(launch_time);
                    if (new Date().after(strDate)) {

                            parsedQuizzes.add(quiz);

                    }else{
                           parsedQuizzes.add(quiz);
                    }
                }
                // Every quiz that parses is stored, including one with no questions, and the
                // offline path in getQuizzes reads these rows back.
                quizDAOImplem.insert(quiz,eventDatabase);
            }
        }


    }

    /**
     * Parses in the background, then clears and rebuilds the shared list on the main thread; a
     * parse failure is only logged, leaving the list partly filled or empty.
     */
    private class parseQuiz extends AsyncTask<String, String, String> {
        /**
         * Each task owns a new list, so a later response never appends to a list an earlier task
         * has already delivered.
         */
        private final ArrayList<Quiz> results = new ArrayList<>();

        @Override
        protected String doInBackground(String... response) {
            try {
                // This must be set before parsing begins, because parseJSONgetQuizzes appends
                // through this field. With execute(), AsyncTask runs tasks one at a time on a
                // single background thread, so another task cannot swap the field in the middle of
                // a parse.
                parsedQuizzes = results;
                parseJSONgetQuizzes(response[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Ends here if the fragment was detached while the parse was running, because the
            // views and adapter below belong to that detached view.
            if(!isAdded() || getActivity() == null) return;
            progressBar.setVisibility(View.GONE);
            // Clearing and refilling the same list object keeps the adapter, which holds this
            // reference, in step. notifyDataSetChanged then redraws every row.
            quizArrayList.clear();
            quizArrayList.addAll(results);
            quizAdapter.notifyDataSetChanged();
            if(quizArrayList.size() == 0){
                noQuizLayout.setVisibility(View.VISIBLE);
            }else{
                noQuizLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Loads the fall-down layout animation, refreshes the adapter and schedules the animation, so
     * the rows animate in on the next layout pass.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // "See answers" after a finished quiz returns it; its answers are marked in the list's copy.
        if (requestCode == 1 && data != null && data.getSerializableExtra("quiz") != null && quizArrayList.contains(data.getSerializableExtra("quiz"))) {
            Intent intent = new Intent(getActivity(), QuizResultsActivity.class);
            // contains and indexOf compare using Quiz.equals, so whether the returned extra
            // matches an entry depends on how Quiz defines equality.
            intent.putExtra("quiz", quizArrayList.get(quizArrayList.indexOf(data.getSerializableExtra("quiz"))));
            startActivity(intent);
        }
    }

    /**
     * Builds a dialog for a quiz the user has already done, with its title, an Ok button, a
     * leaderboard button and, only when show_answers is 1, a button for the answers. The answers
     * and leaderboard buttons each pass the quiz to their screen and then dismiss the dialog.
     */
    public void alreadyDone(final Quiz quiz){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_quiz_already_done, null);
        dialogBuilder.setView(dialogView);

        TextView title  = (TextView) dialogView.findViewById(R.id.quiz_done_title_text);
        title.setText(quiz.getTitle());

        final AlertDialog alertDialog = dialogBuilder.create();

        ImageButton closePopup = (ImageButton) dialogView.findViewById(R.id.quiz_done_close);
        // The close icon is hidden, so the buttons are the in-dialog way to leave.
        closePopup.setVisibility(View.GONE);
        Button buttonOk = (Button) dialogView.findViewById(R.id.quiz_done_button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        Button buttonAnswers = (Button) dialogView.findViewById(R.id.quiz_done_button_answer);
        buttonAnswers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), QuizResultsActivity.class);
                intent.putExtra("quiz", quiz);
                startActivity(intent);
                alertDialog.dismiss();
            }
        });

        if(quiz.getShow_answers() == 1) {
            buttonAnswers.setVisibility(View.VISIBLE);
        }else{
            buttonAnswers.setVisibility(View.GONE);
        }

        Button buttonLeaderboard = (Button) dialogView.findViewById(R.id.quiz_done_button_leaderboard);
        buttonLeaderboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), QuizLeaderboardActivity.class);
                intent.putExtra("quiz", quiz);
                startActivity(intent);
                alertDialog.dismiss();
            }
        });

        // The color filters are applied to each button's current background. The answers and
        // leaderboard backgrounds are then replaced by the shape below.
        buttonOk.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);
        buttonAnswers.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);
        buttonLeaderboard.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);

        // A 2 px stroke in the theme color with 5 px rounded corners. This same drawable object
        // becomes the background of both the answers and leaderboard buttons.
        GradientDrawable shape = new GradientDrawable();
        shape.setStroke(2, PreferencesNorralix.getColor(getContext()));
        shape.setCornerRadius(5);

        buttonAnswers.setBackground(shape);
        buttonAnswers.setTextColor(PreferencesNorralix.getColor(getContext()));
        // setCompoundDrawableTintList exists only from API 23, so on older versions the icons keep
        // their own colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            buttonAnswers.setCompoundDrawableTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getContext())));
        }

        buttonLeaderboard.setBackground(shape);
        buttonLeaderboard.setTextColor(PreferencesNorralix.getColor(getContext()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            buttonLeaderboard.setCompoundDrawableTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getContext())));
        }

        alertDialog.show();

    }

    /**
     * Tells the user the quiz is closed and shows its title. The close icon and the button both
     * only dismiss the dialog, and nothing else changes.
     */
    public void quizClosed(final Quiz quiz){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_quiz_closed, null);
        dialogBuilder.setView(dialogView);

        TextView title  = (TextView) dialogView.findViewById(R.id.quiz_closed_title_text);
        title.setText(quiz.getTitle());

        final AlertDialog alertDialog = dialogBuilder.create();

        ImageButton closePopup = (ImageButton) dialogView.findViewById(R.id.quiz_closed_close);
        closePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        Button buttonOk = (Button) dialogView.findViewById(R.id.quiz_closed_button);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        buttonOk.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);

        alertDialog.show();

    }
}
