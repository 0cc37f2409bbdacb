package com.norralix.innova2019.boards;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.innova2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.BoardsDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Board;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The list of the event's boards (channels). The boards come from board_get_event and replace the
 * table "board", which BoardMessagesActivity reads; a tap opens the board's messages. The list and
 * its adapter are static because BoardMessagesActivity marks the opened board as read in them.
 */
public class MapBoardFragment extends Fragment {

    public static ArrayList<Board> boardArrayList = new ArrayList<>();
    public static NewBoardRecyclerAdapter newBoardRecyclerAdapter;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private SpinKitView spinKitView;
    private TextView emptyText;

    private EventDatabase eventDatabase;
    private BoardsDAOImplem boardsDAOImplem;

    public MapBoardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_board_screens, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        boardsDAOImplem = new DAOFactory().createBoardsDAOImplem();

        recyclerView = view.findViewById(R.id.boards_recycler);
        refreshLayout = view.findViewById(R.id.boards_refresh);
        spinKitView = view.findViewById(R.id.boards_spin);
        emptyText = view.findViewById(R.id.boards_empty);

        boardArrayList = new ArrayList<>();
        newBoardRecyclerAdapter = new NewBoardRecyclerAdapter(getActivity(), boardArrayList, new NewBoardRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Board board) {
                Intent intent = new Intent(getActivity(), BoardMessagesActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("idBoard", board.getId());
                bundle.putString("name", board.getName());
                bundle.putInt("chatDisabled", board.getUnableChat());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(newBoardRecyclerAdapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getBoards();
            }
        });

        spinKitView.setVisibility(View.VISIBLE);
        getBoards();

        return view;
    }

    private void getBoards() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && getActivity() != null) {
                            new parseBoards().execute(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    // Offline, the boards stored by the last successful load are shown.
                    new loadBoards().execute();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "board_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Keys of each result: id, name, desc, color, private, icon, image, users (ids), readed,
     * n_messages, n_users, n_news, userimage1, userimage2, disabled, chat_images.
     */
    private ArrayList<Board> parseJSONgetBoards(String response) throws JSONException {
        ArrayList<Board> boards = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        if (error == 0) {
            boardsDAOImplem.delete(eventDatabase);
            JSONArray results = jsonObject.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject json = results.getJSONObject(i);
                Board board = new Board();
                board.setId(json.getInt("id"));
                board.setName(json.getString("name"));
                board.setDesc(json.optString("desc"));
                board.setColor(json.optString("color"));
                board.setPrivate(json.optInt("private"));
                board.setIcon(json.optString("icon"));
                board.setImage(json.optString("image"));
                board.setReaded(json.optInt("readed"));
                board.setN_messages(json.optInt("n_messages"));
                board.setN_users(json.optInt("n_users"));
                board.setN_news(json.optInt("n_news"));
                board.setUserImage1(json.optString("userimage1"));
                board.setUserImage2(json.optString("userimage2"));
                board.setUnableChat(json.optInt("disabled"));
                board.setChat_images(json.optInt("chat_images"));

                // Members are kept as "101,102,107", the form the board screens split.
                ArrayList<String> users = new ArrayList<>();
                JSONArray usersArray = json.optJSONArray("users");
                if (usersArray != null) {
                    for (int j = 0; j < usersArray.length(); j++) {
                        users.add(String.valueOf(usersArray.getInt(j)));
                    }
                }
                board.setUsers(TextUtils.join(",", users));
                board.setOrder(i + 1);

                boardsDAOImplem.insert(board, eventDatabase);
                boards.add(board);
            }
        }
        return boards;
    }

    private class parseBoards extends AsyncTask<String, String, ArrayList<Board>> {
        @Override
        protected ArrayList<Board> doInBackground(String... strings) {
            try {
                return parseJSONgetBoards(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new ArrayList<>();
        }

        @Override
        protected void onPostExecute(ArrayList<Board> boards) {
            super.onPostExecute(boards);
            showBoards(boards);
        }
    }

    private class loadBoards extends AsyncTask<String, String, ArrayList<Board>> {
        @Override
        protected ArrayList<Board> doInBackground(String... strings) {
            return boardsDAOImplem.select(eventDatabase);
        }

        @Override
        protected void onPostExecute(ArrayList<Board> boards) {
            super.onPostExecute(boards);
            showBoards(boards);
        }
    }

    private void showBoards(ArrayList<Board> boards) {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        spinKitView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        // The adapter and BoardMessagesActivity share this list object, so it is refilled in place.
        boardArrayList.clear();
        boardArrayList.addAll(boards);
        newBoardRecyclerAdapter.notifyDataSetChanged();
        emptyText.setVisibility(boardArrayList.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
