/*
 * Displays one message board's thread and lets the current user join it, post, reply, like and
 * attach photos. Messages are first shown from the local database, then replaced by a full
 * download, and new ones are polled while the screen is in the foreground. Every server call is a
 * Volley POST to one endpoint, with an "action" parameter choosing the operation. Two lists share
 * the data: messageBoards is flat and used for duplicate checks, while messageBoardsFinal holds
 * only top-level messages with their replies nested, and the adapter is built on it. onCreate must
 * build the views, DAOs and adapter before the first fetch, onResume starts the poll and onPause
 * stops it.
 */
package com.norralix.innova2019.boards;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.innova2019.CustomView.TouchImageView;
import com.norralix.innova2019.DetailAttendeeActivity;
import com.norralix.innova2019.MapNorralixActivity;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.BoardsDAOImplem;
import com.norralix.innova2019.dao.BoardsMessagesDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.MenuDAOImplem;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.model.Board;
import com.norralix.innova2019.model.MessageBoard;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class BoardMessagesActivity extends AppCompatActivity {

    /**
     * Built in onCreate on top of messageBoardsFinal; every path that changes that list or a
     * nested reply list calls updateReplies and notifyDataSetChanged on it afterwards.
     */
    private BoardMessageAdapter boardMessageAdapter;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Poll task created in onResume; kept in a field so that its own run method can repost the
     * same instance.
     */
    private Runnable runnable;

    private static final String STATE_LIST= "State Adapter Data";
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; DOC is the
     * code takeDocuments uses.
     */
    private static final int CAMERA = 3333;
    private static final int GALLERY = 4444;
    private static final int DOC = 555;
    private AttendeeDAOImplem attendeeDAOImplem;
    private SpinKitView spinKitView,spinKitViewMessages;
    private EventDatabase eventDatabase;
    /**
     * messageBoards holds every message of the board, replies included; messageBoardsFinal holds
     * only messages with reply_of 0, each carrying its replies in getBoardsReply.
     */
    private ArrayList<MessageBoard> messageBoards,messageBoardsFinal;
    private RecyclerView recyclerView;
    /**
     * idBoard and chatDisable come from the launching intent; chatDisable 1 hides the compose bar.
     * totalNews is the "total" count from the latest poll response.
     */
    private int idBoard,totalNews,chatDisable;
    private EmptyPage emptyPageMessages;
    /**
     * REGISTER_URL is the single endpoint for every request in this class. mCurrentPhotoPath is
     * the camera output file, saved in onSaveInstanceState so it survives recreation.
     */
    private String tokenShared,name, REGISTER_URL = "https://events.example/api/index.php", mCurrentPhotoPath;
    private EditText textBoard;
    private ImageButton sendMessageBoardId,openDocs;
    private ConstraintLayout layoutSendMessage,layoutJoin;
    private ImageView imageViewClear;
    private Board board;
    private BoardsDAOImplem boardsDAOImplem;
    private BoardsMessagesDAOImplem boardsMessagesDAOImplem;
    private MenuDAOImplem menuDAOImplem;
    private DAOFactory daoFactory;
    /**
     * True when the local cache held no messages for this board at startup; AsyncLoad then runs
     * the first loadMessages once the download is stored.
     */
    private boolean emptyMessages;
    /**
     * Last image picked from the gallery, after scaling.
     */
    private Bitmap bitmap;

    /**
     * Created during construction, so it is bound to the main thread's looper; the poll runs its
     * network calls from there.
     */
    private Handler handler = new Handler();
    /**
     * Delay in milliseconds between polls, 10000, used when the poll task reposts itself.
     */
    private int FIVE_SECONDS = 10000;
    /**
     * Id of the message being answered, or 0 for a new top-level message; sent as reply_of and
     * reset after a reply is sent or cleared.
     */
    private int reply_of_message = 0;
    /**
     * Server action names; likeMessage picks one from the message's current liked flag.
     */
    private String action_like = "board_set_message_like", action_unlike = "board_unset_message_like";
    private Button joinButton;

    /**
     * Reads the board id, title and chat flag from the intent, builds the themed views and the
     * adapter, decides which bars to show, shows cached messages, starts the full download and
     * clears the board badges.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_board_messages);
        // The camera app can run long enough for the system to destroy this activity, so the photo
        // path must be restored before onActivityResult reads it.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }

        // Assumes the intent carries extras; getExtras returns null otherwise and the next line
        // throws. A missing int key reads as 0.
        Bundle extras = getIntent().getExtras();
        idBoard = extras.getInt("idBoard");
        name = extras.getString("name");
        chatDisable = extras.getInt("chatDisabled");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(name);
        }

        // Sets the shared Universal Image Loader singleton to cache images in memory and on disk
        // by default.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration
                .Builder(getApplicationContext()).defaultDisplayImageOptions(options).build();

        ImageLoader.getInstance().init(imageLoaderConfiguration);

        textBoard = (EditText) findViewById(R.id.sendMessageBoard);
        spinKitView = (SpinKitView) findViewById(R.id.spin_kit_boards_activity);
        spinKitViewMessages = (SpinKitView) findViewById(R.id.spinMessagesBoards);
        sendMessageBoardId = (ImageButton) findViewById(R.id.idMessagesBoards);

        emptyPageMessages = (EmptyPage) findViewById(R.id.no_messages_activity_board);
        layoutSendMessage = (ConstraintLayout) findViewById(R.id.board_layout_activity);
        imageViewClear = (ImageView) findViewById(R.id.clear_reply_message_board);
        layoutJoin = (ConstraintLayout) findViewById(R.id.board_join_channel_layout);
        joinButton = (Button) findViewById(R.id.board_join_button);
        messageBoardsFinal = new ArrayList<>();

        openDocs = (ImageButton) findViewById(R.id.add_photo_message);

        // Pill-shaped send button: a corner radius of 100 px exceeds half the button's height, so
        // the ends become fully rounded.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(PreferencesNorralix.getColor(getApplicationContext()));
        gradientDrawable.setCornerRadius(100);
        sendMessageBoardId.setBackground(gradientDrawable);

        // Text box gets a white fill with a 1 px border in the event colour, matching the send
        // button's shape.
        GradientDrawable gradientDrawableEdit = new GradientDrawable();
        gradientDrawableEdit.setColor(getResources().getColor(R.color.white));
        gradientDrawableEdit.setCornerRadius(100);
        gradientDrawableEdit.setStroke(1, PreferencesNorralix.getColor(getApplicationContext()));
        textBoard.setBackground(gradientDrawableEdit);

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        boardsMessagesDAOImplem = daoFactory.createBoardsMessagesDAOImplem();
        boardsDAOImplem = daoFactory.createBoardsDAOImplem();
        menuDAOImplem = daoFactory.createMenuDAOImplem();
        tokenShared = PreferencesNorralix.getToken(this);
        // The board must already be stored locally: its chat_images flag and users string are read
        // below without a null check.
        board = boardsDAOImplem.selectBoard(eventDatabase, idBoard);
        messageBoards = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.listMessagesBoard);

        // A chat_images value of 1 enables photo messages; any other value hides the attach
        // button.
        if(board.getChat_images() == 1){
            openDocs.setVisibility(View.VISIBLE);
        }else{
            openDocs.setVisibility(View.GONE);
        }

        boardMessageAdapter = new BoardMessageAdapter(this,chatDisable,messageBoardsFinal, new BoardMessageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MessageBoard ml) {
                // Uses the static database from MapNorralixActivity, not this screen's
                // eventDatabase. An id of 0 is treated as "attendee not stored locally", and
                // nothing opens.
                Attendee attendee = new DAOFactory().createAttendeeDAO().selectAttendee(MapNorralixActivity.eventDatabase, ml.getUser());
                if(attendee.getId() != 0){
                    // The detail screen receives a one-item list with index 0 and the flag single
                    // set to 1.
                    ArrayList<Attendee> attendees = new ArrayList<>();
                    attendees.clear();
                    attendees.add(attendee);

                    Intent detailAttendeeIntent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
                    Bundle bolsa = new Bundle();
                    detailAttendeeIntent.putExtra("indexAttendee", 0);
                    detailAttendeeIntent.putExtra("listaAttendees", attendees);
                    detailAttendeeIntent.putExtra("single", 1);
                    detailAttendeeIntent.putExtras(bolsa);
                    startActivity(detailAttendeeIntent);
                }
            }

            @Override
            public void likeMessage(MessageBoard messageBoard) {
                if(messageBoard.getLiked() == 0){
                    likeMessageBoard(action_like, messageBoard);
                }else{
                    likeMessageBoard(action_unlike, messageBoard);
                }
            }

            @Override
            public void replyMessage(MessageBoard messageBoard) {
                imageViewClear.setVisibility(View.VISIBLE);

                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, messageBoard.getUser());
                textBoard.setHint(getString(R.string.reply_to)+" "+ attendee.getName(getApplicationContext())+" "+attendee.getLastName(getApplicationContext()));

                InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                        InputMethodManager.HIDE_IMPLICIT_ONLY);

                textBoard.setFocusableInTouchMode(true);
                textBoard.requestFocus();
                reply_of_message = messageBoard.getId();
            }

            @Override
            public void seeReplies(MessageBoard messageBoard) {
                Intent intent = new Intent(getApplicationContext(), BoardReplyActivity.class);
                intent.putExtra("objectMessage", messageBoard);
                intent.putExtra("board", board);
                intent.putExtra("photo", board.getChat_images());
                startActivity(intent);
            }

            @Override
            public void openPhoto(final MessageBoard messageBoard, ImageView imagen) {

                AlertDialog.Builder builder = new AlertDialog.Builder(BoardMessagesActivity.this);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View v = inflater.inflate(R.layout.open_image_transparent_background, null);
                builder.setView(v);
                builder.setCancelable(true);
                final AlertDialog alertDialog = builder.create();
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                final TouchImageView imageView = (TouchImageView) v.findViewById(R.id.open_image);
                Picasso.get().load(messageBoard.getFile()).into(imageView);

                if (imageView.isZoomed()){
                    imageView.setZoom(0);
                }

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });

                alertDialog.show();
            }
        }, attendeeDAOImplem, eventDatabase);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(boardMessageAdapter);

        // Leaves reply mode: hides the icon, restores the normal hint and sets the parent id back
        // to 0, so the next send is top-level.
        imageViewClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageViewClear.setVisibility(View.GONE);
                textBoard.setHint(getResources().getString(R.string.board_send_hint));
                reply_of_message = 0;
            }
        });

        // With chatDisable 1 the whole compose bar is hidden; the list and likes stay usable.
        if(chatDisable == 1){
            layoutSendMessage.setVisibility(View.GONE);
        }else{
            layoutSendMessage.setVisibility(View.VISIBLE);
        }

        // The board's users field is a comma-separated id list, compared as exact strings with the
        // stored user id. For example, "4,17,23" with id "17" counts as a member and hides the
        // join bar; no spaces are trimmed.
        String[] split = board.getUsers().split(",");
        boolean inBoard = false;
        for (String temp : split) {
            if(temp.equals(PreferencesNorralix.getId(this)))
                inBoard = true;
        }

        if(inBoard){
            layoutJoin.setVisibility(View.GONE);
        }else{
            layoutJoin.setVisibility(View.VISIBLE);
        }

        joinButton.setBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));
        // Asks for confirmation in a dialog built from a reusable layout whose icon, title and
        // text are replaced; only the Yes button calls joinChat, while No and close just dismiss.
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BoardMessagesActivity.this);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View v = inflater.inflate(R.layout.dialog_export_leads, null);
                builder.setView(v);
                builder.setCancelable(false);

                ImageView icon = (ImageView) v.findViewById(R.id.export_leads_icon);
                icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_group));

                TextView title = (TextView) v.findViewById(R.id.export_leads_title_text);
                title.setText(getResources().getString(R.string.join_title));

                TextView textView = (TextView) v.findViewById(R.id.export_leads_text);
                textView.setText(getResources().getString(R.string.join_message));

                final AlertDialog alertDialog = builder.create();

                ImageButton cancel = (ImageButton) v.findViewById(R.id.export_leads_close);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });

                Button buttonNo = (Button) v.findViewById(R.id.export_leads_button_no);
                buttonNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });

                Button buttonYes = (Button) v.findViewById(R.id.export_leads_button_yes);
                buttonYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        joinChat();
                        alertDialog.dismiss();
                    }
                });

                buttonYes.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                buttonNo.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

                // The No button is drawn as an outline: a 2 px stroke and 5 px corners in the
                // event colour, with text in the same colour.
                GradientDrawable signUpButtonDrawable = new GradientDrawable();
                signUpButtonDrawable.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
                signUpButtonDrawable.setCornerRadius(5);
                buttonNo.setBackground(signUpButtonDrawable);
                buttonNo.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

                alertDialog.show();
                setTitle(name);
            }
        });

        // With cached messages they are shown at once and the spinner hidden; otherwise
        // emptyMessages tells AsyncLoad to show the list after the download. The full fetch runs
        // in both cases.
        if(boardsMessagesDAOImplem.selectMessagesBoard(eventDatabase, idBoard).size() > 0) {
            spinKitView.setVisibility(View.GONE);
            loadMessages();
            emptyMessages = false;
        }else{
            emptyMessages = true;
        }
        getBoardsMessages();

        // Opening a board clears the board badges held statically by MapNorralixActivity. These
        // are shared statics and must be set before this screen is created.
        MapNorralixActivity.textViewBoard.setText("");
        // A boardPosition of -1 means no board tab is tracked; otherwise a fresh AHNotification,
        // which carries no text, replaces that tab's badge.
        if(MapNorralixActivity.boardPosition != -1){
            MapNorralixActivity.bottomNavigation.setNotification(new AHNotification(), MapNorralixActivity.boardPosition);
        }
        // Drawer icon: no unread items gives the plain icon; with unread items the alert icon is
        // used only while MIGA_BOARDS is 0.
        if(PreferencesNorralix.getTotalNoRead(getApplicationContext()) == 0){
            MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
            MapNorralixActivity.textViewBoard.setText("");
        }else{
            if (MapNorralixActivity.MIGA_BOARDS == 0){
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
            }else{
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
            }
        }
    }

    /**
     * Screen width in pixels, read from the default display's metrics through the window service.
     */
    public static int getWidth(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics.widthPixels;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.info_board:
                Intent intent = new Intent(getApplicationContext(), BoardDetailActivity.class);
                intent.putExtra("id_board", idBoard);
                startActivity(intent);
                return true;
            case android.R.id.home: {
                finish();

                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(handler != null){
            handler.removeCallbacksAndMessages( null );
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.postDelayed( runnable = new Runnable() {
            public void run() {
                getNewBoardMessages();
                handler.postDelayed(runnable, FIVE_SECONDS);
            }
        }, 500);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_info_board,menu);

        return true;
    }

    /**
     * Converts with the system display density, truncating. For example, 16 dp at density 2.0
     * gives 32 px, and 15 dp at 1.5 gives 22 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Click handler for the send button. Text that is empty after trimming is ignored; otherwise
     * the button is swapped for a spinner until the server answers, and a text message is sent as
     * type 0 with an empty file.
     */
    public void sendMessageBoard(View view){
        if(!textBoard.getText().toString().trim().equals("")){
            sendMessageBoardId.setVisibility(View.INVISIBLE);
            spinKitViewMessages.setVisibility(View.VISIBLE);
            sendMessageChat(0,"");
        }
    }

    /**
     * Registers the user on the board with action board_inscribed, then mirrors the membership
     * locally so the join bar stays hidden when the screen is reopened.
     */
    private void joinChat(){
        //Respuesta del sercivo
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONJoin(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after any successful HTTP response, even if parsing threw. Example:
                        // users "4,17" and current id "23" become "4,17,23", and the board row is
                        // written back.
                        layoutJoin.setVisibility(View.GONE);
                        String[] split = board.getUsers().split(",");
                        ArrayList<String> stringList = new ArrayList<>(Arrays.asList(split));
                        stringList.add(PreferencesNorralix.getId(getApplicationContext()));
                        board.setUsers(TextUtils.join(",", stringList));
                        boardsDAOImplem.insert(board, eventDatabase);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the compose bar is hidden and the join bar shown
                        // again, so the user can retry.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        layoutSendMessage.setVisibility(View.GONE);
                        layoutJoin.setVisibility(View.VISIBLE);
                        spinKitViewMessages.setVisibility(View.GONE);
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "board_inscribed");
                params.put("board",String.valueOf(idBoard));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token",tokenShared);
                params.put("os","android");

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Posts a message with action board_add_message. Type 0 is plain text with an empty file; type
     * 1 carries a Base64 JPEG in file. The trimmed text and the reply parent are read inside
     * getParams.
     */
    private void sendMessageChat(final int type, final String image){
        //Respuesta del sercivo
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONsendMessageChat(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Restores the send button whatever the parse result, and hides the empty
                        // page, since the board now has at least one message.
                        sendMessageBoardId.setVisibility(View.VISIBLE);
                        spinKitViewMessages.setVisibility(View.GONE);
                        if(emptyPageMessages.getVisibility() == View.VISIBLE){
                            emptyPageMessages.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        sendMessageBoardId.setVisibility(View.VISIBLE);
                        spinKitViewMessages.setVisibility(View.GONE);
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "board_add_message");
                params.put("board",String.valueOf(idBoard));
                params.put("os","android");
                params.put("message",textBoard.getText().toString().trim());
                params.put("reply_of",String.valueOf(reply_of_message));
                params.put("token",tokenShared);
                params.put("type", String.valueOf(type));
                params.put("file", image);
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Reads error and error_name only to log the code; a missing key throws JSONException, which
     * joinChat catches before updating local state.
     */
    private void parseJSONJoin(String response) throws JSONException {
        JSONObject jsonObject  = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        Log.e("HOLAD", "parseJSONJoin: "+error );
    }

    /**
     * On error 0, the result field is itself a JSON string and is parsed again into the stored
     * message. The sender's own message is saved as read, added to the flat list and placed in the
     * tree, after which the compose bar is reset and the board is marked read.
     */
    private void parseJSONsendMessageChat(String response) throws JSONException {
        JSONObject jsonObject  = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        String result = jsonObject.getString("result");

        //0 No existe errores
        if(error == 0){
            JSONObject sendMessageBoard  = new JSONObject(result);

            MessageBoard messageBoard = new MessageBoard();

            int id = sendMessageBoard.getInt("id");
            int board_user = sendMessageBoard.getInt("user");
            String messages = sendMessageBoard.getString("message");
            String date = sendMessageBoard.getString("date");
            int reply = sendMessageBoard.getInt("reply_of");
            int liked = sendMessageBoard.getInt("times_liked");
            int i_liked = sendMessageBoard.getInt("liked");
            int type = sendMessageBoard.getInt("type");
            String image = sendMessageBoard.getString("file");

            messageBoard.setId(id);
            messageBoard.setUser(board_user);
            messageBoard.setMessage(messages);
            messageBoard.setDate(date);
            messageBoard.setId_board(idBoard);
            messageBoard.setReaded(1);
            messageBoard.setReply_of(reply);
            messageBoard.setTimes_liked(liked);
            messageBoard.setLiked(i_liked);
            messageBoard.setType(type);
            messageBoard.setFile(image);

            boardsMessagesDAOImplem.insert(messageBoard, eventDatabase);
            messageBoards.add(messageBoard);
            // Placement follows the reply mode at the time the answer arrives: with no parent set,
            // the message becomes the last top-level item; otherwise it is appended to the replies
            // of the top-level message whose id equals its reply_of.
            if(reply_of_message == 0){
                messageBoardsFinal.add(messageBoard);
            }else{
                for(MessageBoard messageBoard1: messageBoardsFinal) {
                    if (messageBoard.getReply_of() == messageBoard1.getId()) {
                        messageBoard1.getBoardsReply().add(messageBoard);
                    }
                }
            }
            boardMessageAdapter.updateReplies();
            boardMessageAdapter.notifyDataSetChanged();

            textBoard.setText("");

            // Leaves reply mode only after a reply is stored, so a failed reply keeps its target
            // for a retry.
            if(reply_of_message != 0){
                imageViewClear.setVisibility(View.GONE);
                textBoard.setHint(getResources().getString(R.string.board_send_hint));
                reply_of_message = 0;
            }

            sendMessageBoardId.setVisibility(View.VISIBLE);
            spinKitViewMessages.setVisibility(View.GONE);
            // Scrolls so that the newest top-level message is visible.
            layoutManager.scrollToPosition(messageBoardsFinal.size() - 1);
            setMessageReaded();
        }
    }

    /**
     * Full download with action board_get_messages. On success the DAO's delete runs before the
     * new rows are parsed, so only messages in this response are stored. On failure whatever is
     * cached is shown instead.
     */
    private void getBoardsMessages() {
        //Respuesta del sercivo
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //Esta funcion se llama al finalizar la llamada
                        boardsMessagesDAOImplem.delete(eventDatabase);

                        Log.d("bbbbbbbbbbbbbbbbbb_all", ""+response);
                        new AsyncLoad().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        spinKitView.setVisibility(View.GONE);
                        loadMessages();
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "board_get_messages");
                params.put("board",String.valueOf(idBoard));
                params.put("token",PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("os","android");

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Parses and stores the full download off the main thread; onPostExecute returns to the main
     * thread to update views.
     */
    private class AsyncLoad extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String ... params) {
            try {
                parseJSONgetBoardsMessages(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Loads the lists from the database only when nothing was shown from cache at startup;
            // the adapter is refreshed either way.
            spinKitView.setVisibility(View.GONE);
            if(emptyMessages){
                loadMessages();
            }

            boardMessageAdapter.updateReplies();
            boardMessageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores every entry of results when error is 0; nothing is touched otherwise. A missing key
     * throws partway through, leaving the rows inserted before it in place.
     */
    private void parseJSONgetBoardsMessages(String response) throws JSONException {
        JSONObject jsonObject  = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        //0 No existe errores
        if(error == 0){

            JSONArray boardsJSON  = jsonObject.getJSONArray("results");

            for(int i=0; i < boardsJSON.length(); i++) {
                JSONObject outcomesJSON = boardsJSON.getJSONObject(i);
                MessageBoard messageBoard = new MessageBoard();

                int id = outcomesJSON.getInt("id");
                int board_user = outcomesJSON.getInt("user");
                String messages = outcomesJSON.getString("message");
                String date = outcomesJSON.getString("date");
                int readed = outcomesJSON.getInt("readed");
                int reply = outcomesJSON.getInt("reply_of");
                int liked = outcomesJSON.getInt("times_liked");
                int i_liked = outcomesJSON.getInt("liked");
                int type = outcomesJSON.getInt("type");
                String image = outcomesJSON.getString("file");

                messageBoard.setFile(image);
                messageBoard.setType(type);
                messageBoard.setId(id);
                messageBoard.setUser(board_user);
                messageBoard.setMessage(messages);
                messageBoard.setDate(date);
                messageBoard.setReaded(readed);
                messageBoard.setId_board(idBoard);
                messageBoard.setReply_of(reply);
                messageBoard.setTimes_liked(liked);
                messageBoard.setLiked(i_liked);
                boardsMessagesDAOImplem.insert(messageBoard, eventDatabase);
            }
        }
    }

    /**
     * Rebuilds both lists from the database. A reply is nested only if its parent is already in
     * messageBoardsFinal, so the rows must come with parents first. Example: rows (id 5, reply_of
     * 0) then (id 9, reply_of 5) give one top-level message 5 holding reply 9; in the reverse
     * order, 9 stays only in the flat list.
     */
    private void loadMessages(){
        messageBoards.clear();
        messageBoards.addAll(boardsMessagesDAOImplem.selectMessagesBoard(eventDatabase, idBoard));
        messageBoardsFinal.clear();
        for(MessageBoard messageBoard: messageBoards) {
            if(messageBoard.getReply_of() == 0){
                messageBoardsFinal.add(messageBoard);
            }else{
                for(MessageBoard messageBoard1: messageBoardsFinal) {
                    if (messageBoard.getReply_of() == messageBoard1.getId()) {
                        messageBoard1.getBoardsReply().add(messageBoard);
                    }
                }
            }
        }
        layoutManager.scrollToPosition(messageBoardsFinal.size() - 1);

        // The empty page depends on the flat list, so a board whose only messages are replies
        // still hides it.
        if(messageBoards.size() > 0){
            emptyPageMessages.setVisibility(View.GONE);
        }else {
            emptyPageMessages.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One poll with action board_get_messages_news. After any answer the board is marked read; a
     * network error is ignored, and the next scheduled poll tries again.
     */
    private void getNewBoardMessages() {
        //Respuesta del sercivo
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //Esta funcion se llama al finalizar la llamada
                        Log.d("bbbbbbbbbbbbbbbbbb_news", ""+response);
                        try {
                            parseJSONgetNewBoardMessages(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        setMessageReaded();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "board_get_messages_news");
                params.put("board",String.valueOf(idBoard));
                params.put("token",PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("os","android");

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Reads total before acting: new messages are processed only when error is 0 and total is
     * above 0. Each one is checked by id against the flat list, so a message already added by
     * sendMessageChat or an earlier poll is skipped. Example: own message 42 was added on send,
     * then a poll returns 42, so it is not inserted again.
     */
    private void parseJSONgetNewBoardMessages(String response) throws JSONException {
        JSONObject jsonObject  = new JSONObject(response);

        totalNews = 0;
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        totalNews = jsonObject.getInt("total");

        //0 No existe errores
        if(error == 0 && totalNews > 0){

            JSONArray boardsJSON  = jsonObject.getJSONArray("results");

            for(int i=0; i < boardsJSON.length(); i++) {
                JSONObject outcomesJSON = boardsJSON.getJSONObject(i);
                MessageBoard messageBoard = new MessageBoard();

                int id = outcomesJSON.getInt("id");
                int board_user = outcomesJSON.getInt("user");
                String messages = outcomesJSON.getString("message");
                String date = outcomesJSON.getString("date");
                int readed = outcomesJSON.getInt("readed");
                int reply = outcomesJSON.getInt("reply_of");
                int liked = outcomesJSON.getInt("times_liked");
                int i_liked = outcomesJSON.getInt("liked");
                int type = outcomesJSON.getInt("type");
                String image = outcomesJSON.getString("file");

                messageBoard.setFile(image);
                messageBoard.setType(type);
                messageBoard.setId(id);
                messageBoard.setUser(board_user);
                messageBoard.setMessage(messages);
                messageBoard.setDate(date);
                messageBoard.setReaded(readed);
                messageBoard.setId_board(idBoard);
                messageBoard.setReply_of(reply);
                messageBoard.setTimes_liked(liked);
                messageBoard.setLiked(i_liked);

                // Set when the id is already in the flat list; only messages not seen before are
                // stored and shown.
                boolean less = false;
                for(MessageBoard messageBoard1: messageBoards) {
                    if(messageBoard1.getId() == id){
                        less = true;
                    }
                }

                if(!less){
                    boardsMessagesDAOImplem.insert(messageBoard, eventDatabase);
                    messageBoards.add(messageBoard);
                    // Top-level messages are appended to the visible list; replies are attached to
                    // the matching top-level message and are not added at the top level.
                    if(messageBoard.getReply_of() == 0){
                        messageBoardsFinal.add(messageBoard);
                        boardMessageAdapter.updateReplies();
                        boardMessageAdapter.notifyDataSetChanged();
                    }else{
                        for(MessageBoard messageBoard1: messageBoardsFinal) {
                            if (messageBoard.getReply_of() == messageBoard1.getId()) {
                                messageBoard1.getBoardsReply().add(messageBoard);
                            }
                        }
                        boardMessageAdapter.updateReplies();
                        boardMessageAdapter.notifyDataSetChanged();
                    }
                }
            }
            Log.e("askmfafmlsamfadla", "parseJSONgetNewBoardMessages: "+messageBoardsFinal.size() );
            // Scrolls to the newest top-level message once every returned entry has been handled.
            layoutManager.scrollToPosition(messageBoardsFinal.size() - 1);
        }
    }

    /**
     * Tells the server, with action board_set_readed, that the user has read this board; only a
     * success answer changes local state.
     */
    private void setMessageReaded() {
        //Respuesta del sercivo
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //Esta funcion se llama al finalizar la llamada
                        Log.e("readedHe", "onResponse: "+response);
                        try {
                            parseJSONsetMessageReaded(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "board_set_readed");
                params.put("board",String.valueOf(idBoard));
                params.put("token",PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("os","android");

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * On error 0, clears the read flag of this board in the static list held by MapBoardFragment
     * and refreshes that fragment's adapter. Both statics must be set, since they are used without
     * null checks.
     */
    private void parseJSONsetMessageReaded(String response) throws JSONException {
        JSONObject jsonObject  = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        //0 No existe errores
        if(error == 0){

        ArrayList<Board> boardArrayListTemp = new ArrayList<>();

        //For everu board
        for(int i=0; i < MapBoardFragment.boardArrayList.size(); i++){
            if(MapBoardFragment.boardArrayList.get(i).getId() == idBoard) {
                MapBoardFragment.boardArrayList.get(i).setReaded(0);
            }
        }

        // The list is emptied and refilled with the same elements in the same order, then its
        // adapter is notified.
        boardArrayListTemp.addAll(MapBoardFragment.boardArrayList);
        MapBoardFragment.boardArrayList.clear();
        MapBoardFragment.boardArrayList.addAll(boardArrayListTemp);
        MapBoardFragment.newBoardRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends a like or unlike for one message, by id, with the given action; the response is
     * applied by parseJSONlikeMessageBoard, and network errors are dropped.
     */
    private void likeMessageBoard(final String action, final MessageBoard messageBoard1) {
        //Respuesta del sercivo
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //Esta funcion se llama al finalizar la llamada
                        try {
                            parseJSONlikeMessageBoard(response, action, messageBoard1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", action);
                params.put("message_id",String.valueOf(messageBoard1.getId()));
                params.put("token",PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("os","android");

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * The direction is taken from the message's liked flag when the answer arrives. Liked 0
     * becomes 1 and adds 1 to the count; otherwise the flag becomes 0 and 1 is subtracted.
     * Example: liked 0 and 3 likes become liked 1 and 4 likes.
     */
    private void parseJSONlikeMessageBoard(String response, String action, MessageBoard messageBoard) throws JSONException {
        JSONObject jsonObject  = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        //0 No existe errores
        if(error == 0){
            if(messageBoard.getLiked() == 0){
                clickLikeMsg(messageBoard, 1, 1);
            }else{
                clickLikeMsg(messageBoard, 0, -1);
            }
        }
    }

    /**
     * Saves the new flag for the message id, then looks for that id among the top-level messages
     * and one level of their replies, updates flag and count on the object found and saves the new
     * count.
     */
    public void clickLikeMsg(MessageBoard event, int i, int total){
        boardsMessagesDAOImplem.likeMessage(eventDatabase, event.getId(), i);

        for(MessageBoard messageBoard1: messageBoardsFinal) {
            if(messageBoard1.getId() == event.getId()){
                messageBoard1.setLiked(i);
                messageBoard1.setTimes_liked(messageBoard1.getTimes_liked()+total);
                boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, messageBoard1);
            }else{
                for(MessageBoard messageBoard: messageBoard1.getBoardsReply()) {
                    if(messageBoard.getId() == event.getId()){
                        messageBoard.setLiked(i);
                        messageBoard.setTimes_liked(messageBoard.getTimes_liked()+total);
                        boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, messageBoard);
                    }
                }
            }
            boardMessageAdapter.updateReplies();
            boardMessageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Click handler for the attach button; camera permission is checked before the source dialog
     * opens, even if the user then chooses the gallery.
     */
    public void openDocuments(View view) {
        checkPermisionCamera();
    }

    private void checkPermisionCamera() {
        //Checamos
        int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // Request code 999 is matched in onRequestPermissionsResult.
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {//si no
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 999);
        } else {
            showPictureDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 999: {
                // An empty result array happens when the request is interrupted; it is handled
                // like a denial, and nothing opens.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showPictureDialog();
                }
                return;
            }
        }
    }

    private void showPictureDialog(){
        // Item 0 takes a photo with the camera and item 1 picks one from the gallery.
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
        pictureDialog.setItems(new String[]{getString(R.string.photo_camera), getString(R.string.photo_gallery)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                takePhotoFromCamera();
                                break;
                            case 1:
                                choosePhotoFromGallary();
                                break;
                        }
                    }
                });
        pictureDialog.show();
    }

    public void choosePhotoFromGallary() {
        // Asks the user to pick an image from external media; the result comes back under the
        // GALLERY code.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, GALLERY);
    }

    private void takePhotoFromCamera() {
        // Only starts when some app can handle image capture and the output file could be created;
        // otherwise nothing happens and no message is shown.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        //Asegurar que haya ccamara disponible
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Crear el archivo donde va dirigirse la foto
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // FileProvider turns the file into a content URI that the camera app can write to;
                // the authority must match a provider declared for the app, or getUriForFile
                // throws IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.norralix.eventsbox.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, CAMERA);
            }
        }
    }

    /**
     * Creates an empty .jpg in the app's external pictures directory, named from the current time,
     * for example JPEG_yyyyMMdd_HHmmss_ followed by a random suffix that createTempFile adds to
     * keep it unique. The path is recorded for onActivityResult.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefijo */
                ".jpg",         /* sufijo */
                storageDir      /* directorio */
        );

        // Guarda un archivo:path para las intents
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void takeDocuments() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("file/*");
        startActivityForResult(intent, DOC);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAMERA) {

                // Relies on mCurrentPhotoPath set by createImageFile. If the activity was
                // recreated while the camera was open, this field is restored in onCreate.
                File file = new File(mCurrentPhotoPath);

                // Decoded from the full-size file the camera wrote; a failed read leaves it null
                // and skips sending.
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), Uri.fromFile(file));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if(bitmap != null) {
                    Bitmap downscaledBitmap = scaleDown(bitmap, 1200, true);
                    String encoded = BitMapToString(downscaledBitmap);
                    // The spinner shows until the send answer arrives; the text box content goes
                    // along as the message text.
                    spinKitViewMessages.setVisibility(View.VISIBLE);
                    sendMessageChat(1, encoded);
                }

            } else if (requestCode == GALLERY) {
                if (data != null) {
                    // A result without data is ignored.
                    Uri contentURI = data.getData();

                    try {
                        // Stored in the bitmap field and replaced by its scaled copy before
                        // encoding.
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), contentURI);
                        bitmap = scaleDown(bitmap, 1200, true);
                        String encoded = BitMapToString(bitmap);
                        spinKitViewMessages.setVisibility(View.VISIBLE);
                        sendMessageChat(1, encoded);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(BoardMessagesActivity.this, "Failed!", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }
    }

    /**
     * Compresses to JPEG at quality 100 and encodes the bytes as Base64 with the DEFAULT flag,
     * which breaks the text into lines of at most 76 characters.
     */
    public String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos=new  ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte [] b=baos.toByteArray();
        String temp= Base64.encodeToString(b, Base64.DEFAULT);
        return temp;
    }

    /**
     * Scales by a single ratio so that the image fits a square of the given size, keeping its
     * aspect. Example: 4000x3000 with 1200 gives ratio min(0.3, 0.4) = 0.3 and a result of
     * 1200x900. Smaller images are enlarged, so 600x400 gives ratio 2 and a result of 1200x800.
     * The filter flag selects bilinear filtering.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
                height, filter);
        return newBitmap;
    }
}
