package com.norralix.innova2019.polls;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.PollsDAOImplem;
import com.norralix.innova2019.dao.PollsNotSendDAOImplem;
import com.norralix.innova2019.model.Poll;
import com.norralix.innova2019.model.PollAnswer;
import com.norralix.innova2019.model.PollNotSend;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Votes in one poll ("poll", with its id in "id"). The user picks an answer and sends it with
 * poll_answer; the vote is kept in pollNotSend until the server accepts it. A closed poll, or a
 * one-vote poll already voted, shows the answers without letting the user vote; results show
 * once voted when the poll allows them.
 */
public class DetailPollActivity extends AppCompatActivity {

    private Poll poll;
    private ArrayList<PollAnswer> pollAnswerArrayList = new ArrayList<>();
    private PollAnswersAdapter adapter;
    private PollAnswer selectedAnswer;

    private Button voteButton;
    private TextView closedText;

    private EventDatabase eventDatabase;
    private PollsDAOImplem pollsDAOImplem;
    private PollsNotSendDAOImplem pollsNotSendDAOImplem;

    private boolean sending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_poll_screens);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        eventDatabase = EventDatabase.getInstance(this);
        DAOFactory daoFactory = new DAOFactory();
        pollsDAOImplem = daoFactory.createPollsDAOImplem();
        pollsNotSendDAOImplem = daoFactory.createPollsNotSendDAOImplem();

        poll = (Poll) getIntent().getSerializableExtra("poll");
        if (poll == null) {
            poll = pollsDAOImplem.selectPoll(eventDatabase, getIntent().getIntExtra("id", 0));
        }

        TextView question = findViewById(R.id.poll_detail_question);
        closedText = findViewById(R.id.poll_detail_closed);
        voteButton = findViewById(R.id.poll_detail_vote);
        RecyclerView recyclerView = findViewById(R.id.poll_detail_answers);

        question.setText(poll.getQuestion());

        ArrayList<PollAnswer> answers = poll.getAnswersArrayList();
        if (answers != null) {
            pollAnswerArrayList.addAll(answers);
        }
        markVoted();

        adapter = new PollAnswersAdapter(this, poll, poll.getMy_vote(), pollAnswerArrayList, new PollAnswersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PollAnswer item) {
                if (!canVote()) {
                    return;
                }
                selectedAnswer = item;
                for (PollAnswer answer : pollAnswerArrayList) {
                    answer.setSelected(answer.getId() == item.getId() ? 1 : 0);
                }
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        voteButton.getBackground().setColorFilter(PreferencesNorralix.getColor(this), PorterDuff.Mode.SRC_ATOP);
        voteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedAnswer == null) {
                    Toast.makeText(DetailPollActivity.this, getString(R.string.poll_select_answer), Toast.LENGTH_SHORT).show();
                } else if (!sending) {
                    sendVote(selectedAnswer);
                }
            }
        });

        updateState();
    }

    private boolean canVote() {
        return poll.getClosed() == 0 && !(poll.getOne_vote() == 1 && poll.getMy_vote() != 0);
    }

    private void updateState() {
        voteButton.setVisibility(canVote() ? View.VISIBLE : View.GONE);
        closedText.setVisibility(poll.getClosed() == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * The answer the user voted is the one whose id is my_vote.
     */
    private void markVoted() {
        for (PollAnswer answer : pollAnswerArrayList) {
            answer.setVoted(poll.getMy_vote() != 0 && answer.getId() == poll.getMy_vote() ? 1 : 0);
        }
    }

    private void sendVote(final PollAnswer answer) {
        sending = true;

        final PollNotSend pollNotSend = new PollNotSend();
        pollNotSend.setPoll(poll.getId());
        pollNotSend.setAnswer(answer.getId());
        pollNotSend.setSend(0);
        pollsNotSendDAOImplem.insert(pollNotSend, eventDatabase);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://service.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        sending = false;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("error") == 0) {
                                pollNotSend.setSend(1);
                                pollsNotSendDAOImplem.insert(pollNotSend, eventDatabase);
                                applyVote(answer);
                            } else {
                                Toast.makeText(DetailPollActivity.this, jsonObject.getString("error_name"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sending = false;
                Toast.makeText(DetailPollActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "poll_answer");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(DetailPollActivity.this)));
                params.put("token", PreferencesNorralix.getToken(DetailPollActivity.this));
                params.put("poll", String.valueOf(poll.getId()));
                params.put("answer", String.valueOf(answer.getId()));
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * A first vote adds one to the total; a changed vote moves one vote from the old answer.
     */
    private void applyVote(PollAnswer answer) {
        int previous = poll.getMy_vote();
        for (PollAnswer item : pollAnswerArrayList) {
            if (previous != 0 && item.getId() == previous) {
                item.setVotes(Math.max(item.getVotes() - 1, 0));
            }
            if (item.getId() == answer.getId()) {
                item.setVotes(item.getVotes() + 1);
            }
            item.setSelected(0);
        }
        if (previous == 0) {
            poll.setTotal_votes(poll.getTotal_votes() + 1);
        }
        poll.setMy_vote(answer.getId());
        poll.setAnswers(new Gson().toJson(pollAnswerArrayList));
        pollsDAOImplem.updatePoll(poll, eventDatabase);

        selectedAnswer = null;
        markVoted();
        adapter.updatePoll(poll, 1);
        adapter.updateOptionVoted(answer.getId());
        adapter.notifyDataSetChanged();
        updateState();
        Toast.makeText(this, getString(R.string.poll_vote_sent_screens), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
