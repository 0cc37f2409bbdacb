/*
 * Shows one board message with its author, time, like count and optional attached image, lists
 * that message's replies from the local database, and lets board members post text or photo
 * replies and like or unlike messages over POST requests. onCreate reads the message and board
 * from the intent, fills the header views, wires an adapter over messageBoardsFinal and starts
 * getRepliesTask to fill that list. A text send goes sendMessageBoardReply to sendMessageChat; a
 * photo goes through the permission check, the picker dialog and onActivityResult, which scales
 * and Base64-encodes the image before calling sendMessageChat. Each successful send is parsed by
 * parseJSONsendMessageChat, stored locally and appended to the shared list. Likes go
 * likeMessageBoard, then parseJSONlikeMessageBoard, then clickLikeMsg, which updates the database,
 * the list entries and the header. mCurrentPhotoPath links createImageFile to the camera branch of
 * onActivityResult and survives recreation through the instance state.
 */
package com.norralix.innova2019.boards;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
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
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.innova2019.CustomView.TouchImageView;
import com.norralix.innova2019.DetailAttendeeActivity;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.ParseLocalTime;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.BoardsMessagesDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.model.Board;
import com.norralix.innova2019.model.MessageBoard;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the Serializable extras "objectMessage" (a MessageBoard) and "board" (a Board), plus an
 * optional int "photo"; onCreate dereferences both objects right away.
 */
public class BoardReplyActivity extends AppCompatActivity {

    private RecyclerView recyclerReply;
    /**
     * The adapter is built over messageBoardsFinal, so that list is only ever changed in place
     * (clear, addAll, add) and followed by notifyDataSetChanged; assigning a new list to the field
     * would leave the adapter showing the old one.
     */
    private BoardMessageReplyAdapter adapter;
    private ConstraintLayout layoutSendMessage;
    private TextView comment, dateAttendee, nameAttendee, companyAttendee, times_liked;
    private ImageView attendeeBoard, imageViewClear, liked, uploadImage, sendMessageBoardId;
    private EditText textBoard;


    private Board board;
    private Attendee att;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;
    private String tokenShared;
    /**
     * Taken from the opened message; sent as the "board" parameter and stamped onto every reply
     * built from a server response.
     */
    private int idBoard;

    private SpinKitView boardRefresh;

    /**
     * Written by createImageFile just before the camera starts and read in the CAMERA branch of
     * onActivityResult, so the result can find the full-size file.
     */
    private String mCurrentPhotoPath;
    /**
     * Request codes passed to startActivityForResult; onActivityResult compares requestCode
     * against CAMERA and GALLERY to choose a branch.
     */
    private final int  CAMERA = 3333;
    private final int  GALLERY = 4444;
    private final int  DOC = 555;

    private ImageButton addPhoto;
    /**
     * Holds the last gallery image after scaling; the camera branch uses a local variable instead.
     */
    private Bitmap bitmap;
    private SpinKitView spinKitViewMessages;

    /**
     * Starts at 0 but onCreate overwrites it with the opened message's id, which is sent as
     * "reply_of".
     */
    private int reply_of_message = 0;

    /**
     * Replaced by getRepliesTask, appended to after each successful send, and searched by
     * clickLikeMsg, top-level entries first and then each entry's nested replies.
     */
    private ArrayList<MessageBoard> messageBoardsFinal = new ArrayList<>();
    private BoardsMessagesDAOImplem boardsMessagesDAOImplem;
    private String REGISTER_URL = "https://events.example/api/index.php";


    /**
     * The message shown in the header; clickLikeMsg also updates it when the liked id matches its
     * id.
     */
    private MessageBoard messageBoard;

    /**
     * Both are sent as the "action" parameter; a liked flag of 0 chooses action_like and any other
     * value chooses action_unlike.
     */
    private String action_like = "board_set_message_like";
    private String action_unlike = "board_unset_message_like";

    /**
     * Comes from the "photo" extra with a default of 0; only the value 1 makes the add-photo
     * button visible.
     */
    private int uploadPhoto = 0;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The path is restored here because, after the activity is recreated, the camera result
        // arrives after onCreate and needs the file path from before.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }

        setContentView(R.layout.activity_board_reply);

        if(getSupportActionBar() != null){

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(BoardReplyActivity.this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            getSupportActionBar().setTitle(com.norralix.innova2019.R.string.reply_title);

        }

        // Both casts must yield objects: messageBoard is used on the next lines and board later
        // for getUnableChat and getUsers.
        messageBoard = (MessageBoard) getIntent().getSerializableExtra("objectMessage");
        board = (Board)getIntent().getSerializableExtra("board");
        uploadPhoto = getIntent().getIntExtra("photo",0);

        tokenShared =  PreferencesNorralix.getToken(getApplicationContext());

        // The reply screen belongs to the opened message's board, so new replies are posted to
        // that board and point at this message.
        idBoard = messageBoard.getId_board();

        reply_of_message = messageBoard.getId();

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(BoardReplyActivity.this);
        attendeeDAOImplem =  daoFactory.createAttendeeDAO();
        boardsMessagesDAOImplem = daoFactory.createBoardsMessagesDAOImplem();



        layoutSendMessage = (ConstraintLayout)findViewById(R.id.layout_chatbar_Reply);

        comment =  (TextView) findViewById(R.id.feed_comment_reply2);
        dateAttendee = (TextView)  findViewById(R.id.feed_time_reply2);
        nameAttendee =  (TextView) findViewById(R.id.feed_name_reply2);
        companyAttendee = (TextView)  findViewById(R.id.feed_company_reply2);
        attendeeBoard = (ImageView)  findViewById(R.id.feed_photo_reply2);
        times_liked = (TextView) findViewById(R.id.feed_number_likes_reply2);
        liked = (ImageView) findViewById(R.id.feed_like_reply2);
        uploadImage = (ImageView) findViewById(R.id.feed_upload_image_reply2);
        imageViewClear = (ImageView) findViewById(R.id.clear_reply_message_board_Reply);

        sendMessageBoardId = (ImageView)findViewById(R.id.idMessagesBoardsReply);
        textBoard = (EditText)findViewById(R.id.sendMessageBoardReply);
        spinKitViewMessages = (SpinKitView) findViewById(R.id.spinMessagesBoardsReply);


        addPhoto = (ImageButton) findViewById(R.id.add_photo_message_reply);

        // A corner radius of 100 on a small view rounds it into a pill or circle; the send button
        // is filled with the event colour.
        GradientDrawable shape2 = new GradientDrawable();

        shape2.setColor(PreferencesNorralix.getColor(getApplicationContext()));
        shape2.setCornerRadius(100f);

        sendMessageBoardId.setBackground(shape2);

        GradientDrawable shape = new GradientDrawable();

        // The text field gets a white fill with a 1-pixel border in the same event colour.
        shape.setColor(getResources().getColor(R.color.white));
        shape.setCornerRadius(100f);
        shape.setStroke(1, PreferencesNorralix.getColor(getApplicationContext()));

        textBoard.setBackground(shape);


        if(uploadPhoto == 1){
            addPhoto.setVisibility(View.VISIBLE);
        }else {
            addPhoto.setVisibility(View.GONE);
        }

        // Looks up the message author in the local database by user id; the getters below are
        // called on att without a null check.
        att = attendeeDAOImplem.selectAttendee(eventDatabase, messageBoard.getUser());

        comment.setText(messageBoard.getMessage());

        try {
            // parseDate yields the abbreviated month, day and " · ", and parseDateTimes appends
            // hour and minute, so a time part of "14:30:00" ends as "14:30". Both need the
            // "yyyy-MM-dd HH:mm:ss" form. A ParseException blanks the field instead of showing a
            // partial date.
            dateAttendee.setText(parseDate(ParseLocalTime.parseDateTime(messageBoard.getDate())) + parseDateTimes(ParseLocalTime.parseDateTime(messageBoard.getDate())));
        } catch (ParseException e) {
            dateAttendee.setText("");
            e.printStackTrace();
        }

        nameAttendee.setText(att.getName(getApplicationContext()) + " " + att.getLastName(getApplicationContext()));

        // An empty company string hides the company line; getCompany must not return null here,
        // because equals is called on its result.
        if (!att.getCompany(getApplicationContext()).equals("")) {

            companyAttendee.setText(att.getCompany(getApplicationContext()));
            companyAttendee.setVisibility(View.VISIBLE);

        } else {

            companyAttendee.setVisibility(View.GONE);

        }

        // A null image leaves the view's layout image in place, an empty string shows the flat
        // avatar, and any other value is loaded by Picasso as an image address.
        if (att.getImg(getApplicationContext()) != null) {


            if (!att.getImg(getApplicationContext()).equals("")) {

                Picasso.get().load(att.getImg(getApplicationContext())).into(attendeeBoard);

            } else {

                attendeeBoard.setImageDrawable(getResources().getDrawable(R.mipmap.ic_flat_avatar));


            }

        }

        if(messageBoard.getTimes_liked() == 0){
            times_liked.setText("0");
        }else {

            times_liked.setText(""+messageBoard.getTimes_liked());

        }

        // The icon follows the liked flag: 0 shows the outline heart, any other value the filled
        // one.
        if(messageBoard.getLiked() == 0){
            liked.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp));
        }else {
            liked.setImageDrawable(getResources().getDrawable(R.drawable.ic_like_board));
        }


        // The flag is not flipped here; the icon and count change only in clickLikeMsg after the
        // server answers with error 0.
        liked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if(messageBoard.getLiked() == 0){


                    likeMessageBoard(action_like,messageBoard);

                } else {

                    likeMessageBoard(action_unlike,messageBoard);

                }

            }
        });

        // An empty file string means there is no attachment; getFile must not return null, since
        // equals is called on it.
        if(!messageBoard.getFile().equals("")){

            uploadImage.setVisibility(View.VISIBLE);

            Picasso.get().load(messageBoard.getFile()).fit().centerCrop().into(uploadImage);


            // Opens the attachment in a dialog whose window is transparent; TouchImageView allows
            // zooming, tapping the image dismisses the dialog, and setCancelable lets back or an
            // outside tap close it.
            uploadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final AlertDialog.Builder builder = new AlertDialog.Builder(BoardReplyActivity.this);

                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

                    View dialogView = inflater.inflate(com.norralix.innova2019.R.layout.open_image_transparent_background, null);

                    builder.setView(dialogView);
                    builder.setCancelable(true);

                    final AlertDialog alertDialog = builder.create();

                    // The window exists once create() has run, so the transparent background is
                    // set between create and show.
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    TouchImageView imageView = (TouchImageView) dialogView.findViewById(R.id.open_image);


                    Picasso.get().load(messageBoard.getFile()).into(imageView);

                    // Any zoom is reset to the base level before the image is shown.
                    if(imageView.isZoomed()){
                        imageView.setZoom(0.0F);
                    }



                    alertDialog.show();

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();

                        }
                    });

                }
            });

        }else {

            uploadImage.setVisibility(View.GONE);


        }


        recyclerReply = (RecyclerView) findViewById((R.id.feed_reply_messages));

        // The three callbacks reuse the header's behaviour for each reply row: onItemClick opens
        // the reply author's details, likeMessage sends the same like or unlike toggle, and
        // openPhoto shows the same zoomable image dialog.
        adapter = new BoardMessageReplyAdapter(getApplicationContext(), messageBoardsFinal, new BoardMessageReplyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MessageBoard item) {

                // An attendee id of 0 is treated as no local record, so nothing opens for that
                // author.
                Attendee attendee = new DAOFactory().createAttendeeDAO().selectAttendee(eventDatabase, item.getUser());

                if(attendee.getId() != 0){

                    // DetailAttendeeActivity gets a one-element list, index 0 and single set to 1,
                    // which is the same set of extras openAttendee sends.
                    ArrayList<Attendee> listaAttendees = new ArrayList<>();
                    listaAttendees.clear();
                    listaAttendees.add(attendee);

                    Intent intent;

                    intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);

                    Bundle bundle = new Bundle();

                    intent.putExtra("indexAttendee",0);
                    intent.putExtra("listaAttendees", listaAttendees);
                    intent.putExtra("single", 1);
                    intent.putExtras(bundle);

                    startActivity(intent);

                }

            }

            @Override
            public void likeMessage(MessageBoard messageBoard) {

                if(messageBoard.getLiked() == 0){


                    likeMessageBoard(action_like,messageBoard);

                } else {

                    likeMessageBoard(action_unlike,messageBoard);

                }


            }

            @Override
            public void openPhoto(MessageBoard messageBoard, ImageView uploadImage) {

                final AlertDialog.Builder builder = new AlertDialog.Builder(BoardReplyActivity.this);

                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

                View dialogView = inflater.inflate(com.norralix.innova2019.R.layout.open_image_transparent_background, null);

                builder.setView(dialogView);
                builder.setCancelable(true);

                final AlertDialog alertDialog = builder.create();

                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TouchImageView imageView = (TouchImageView) dialogView.findViewById(R.id.open_image);


                Picasso.get().load(messageBoard.getFile()).into(imageView);

                if(imageView.isZoomed()){
                    imageView.setZoom(0.0F);
                }


                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();

                    }
                });

                alertDialog.show();
            }
        }, attendeeDAOImplem, eventDatabase);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());



        recyclerReply.setLayoutManager(layoutManager);
        recyclerReply.setAdapter(adapter);
        // Turns off nested scrolling for this list, so it does not scroll in step with a parent
        // view.
        recyclerReply.setNestedScrollingEnabled(false);

        // A board with getUnableChat equal to 1 hides the reply bar. The membership check below
        // can hide it again but never shows it, so the bar shows only for a member of a board with
        // chat enabled.
        if(board.getUnableChat() == 1){

            layoutSendMessage.setVisibility(View.GONE);

        }else{

            layoutSendMessage.setVisibility(View.VISIBLE);

        }


        // Only members of the board may reply
        String[] correspondienteParts = board.getUsers().split(",");

        // Set to 1 when the current user's id equals one of the comma-separated entries exactly as
        // a string. For example, users "3,12,40" and id "12" give 1; an entry " 12" with a leading
        // space would not match.
        int cerrado = 0;

        for (String value : correspondienteParts) {

            if(value.equals(PreferencesNorralix.getId(BoardReplyActivity.this))){

                cerrado = 1;

            }

        }

        if(cerrado == 0){

            layoutSendMessage.setVisibility(View.GONE);

        }



        // Runs only after the adapter is attached, so onPostExecute can refresh the list it fills.
        new getRepliesTask().execute();

    }

    /**
     * Whitespace-only input is ignored. Otherwise the spinner replaces the send button until a
     * response arrives, and type 0 with an empty file marks a text-only reply.
     */
    public void sendMessageBoardReply(View view){

        String  textSend = textBoard.getText().toString().trim();

        if(!textSend.equals("")){

            sendMessageBoardId.setVisibility(View.INVISIBLE);
            spinKitViewMessages.setVisibility(View.VISIBLE);

            sendMessageChat(0,"");

        }

    }

    /**
     * type is 0 for text and 1 for an image, in which case image holds the Base64 JPEG sent as
     * "file". The message text is read from textBoard inside getParams, when Volley builds the
     * request body, not when this method is called.
     */
    private void sendMessageChat(final int type, final String image){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            // A malformed response is only logged; the send button and spinner are
                            // restored either way.
                            parseJSONsendMessageChat(response);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        sendMessageBoardId.setVisibility(View.VISIBLE);
                        spinKitViewMessages.setVisibility(View.GONE);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // On a network error the typed text stays in the box, so the user can send
                        // again.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

                        sendMessageBoardId.setVisibility(View.VISIBLE);
                        spinKitViewMessages.setVisibility(View.GONE);

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("action","board_add_message");
                params.put("board", String.valueOf(idBoard));
                params.put("os","android");
                params.put("message", textBoard.getText().toString().trim());
                // The id of the message being replied to; it stays the opened message for every
                // send from this screen.
                params.put("reply_of", String.valueOf(reply_of_message));
                params.put("token", tokenShared);
                params.put("type", String.valueOf(type));
                params.put("file", image);
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));


                return params;
            }

        };



        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);


    }

    /**
     * Requires the keys error, error_name and result; getString throws JSONException if error_name
     * is missing, even though its value is discarded. result is itself a JSON string and is parsed
     * a second time. A non-zero error changes nothing here, and the caller restores the button.
     */
    private void parseJSONsendMessageChat(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);

        int finalError = jsonObject.getInt("error");
        jsonObject.getString("error_name");
        String result = jsonObject.getString("result");


        if (finalError == 0) {

            JSONObject jsonObj1 = new JSONObject(result);

                // The server's fields are copied into a new reply, which is marked as read and
                // given this screen's board id before being stored locally and appended, so it
                // shows without reloading.
                MessageBoard messageBoard1 = new MessageBoard();

                int id = jsonObj1.getInt("id");
                int userChat = jsonObj1.getInt("user");
                String messageChat = jsonObj1.getString("message");
                String dateChat = jsonObj1.getString("date");

                int reply_of = jsonObj1.getInt("reply_of");

                int times_liked = jsonObj1.getInt("times_liked");
                int liked = jsonObj1.getInt("liked");
                int type = jsonObj1.getInt("type");
                String file = jsonObj1.getString("file");

                messageBoard1.setFile(file);
                messageBoard1.setType(type);

                messageBoard1.setId(id);
                messageBoard1.setUser(userChat);
                messageBoard1.setMessage(messageChat);
                messageBoard1.setDate(dateChat);
                messageBoard1.setId_board(idBoard);
                messageBoard1.setReaded(1);

                messageBoard1.setReply_of(reply_of);

                messageBoard1.setTimes_liked(times_liked);
                messageBoard1.setLiked(liked);

                boardsMessagesDAOImplem.insert(messageBoard1,eventDatabase);

                messageBoardsFinal.add(messageBoard1);


                // Clearing the box only after success keeps the text available to resend when the
                // server reports an error.
                textBoard.setText("");

                // Once a reply is sent, the clear icon is hidden and the generic hint is restored;
                // later replies keep the opened message as their parent.
                if (reply_of_message != 0) {

                    imageViewClear.setVisibility(View.GONE);

                    textBoard.setHint(getResources().getString(R.string.board_send_hint));

                    reply_of_message = messageBoard.getId();


                }


                adapter.notifyDataSetChanged();

            sendMessageBoardId.setVisibility(View.VISIBLE);
            spinKitViewMessages.setVisibility(View.GONE);


        }
    }

    /**
     * Loads the opened message's replies from the local database off the main thread.
     * onPostExecute then swaps them into the shared list on the main thread, skipping that if the
     * activity is already finishing so the adapter is not touched after the screen closes.
     */
    public class getRepliesTask extends AsyncTask<String,String,ArrayList<MessageBoard>>{

        @Override
        protected ArrayList<MessageBoard> doInBackground(String... strings) {

            return boardsMessagesDAOImplem.selectReplies(eventDatabase, messageBoard);
        }

        @Override
        protected void onPostExecute(ArrayList<MessageBoard> messageBoardList) {
            super.onPostExecute(messageBoardList);

            if (isFinishing()) {
                return;
            }

            // The contents are replaced in place, not reassigned, because the adapter holds this
            // same list object.
            messageBoardsFinal.clear();
            messageBoardsFinal.addAll(messageBoardList);

            adapter.notifyDataSetChanged();


        }
    }

    /**
     * Splits on the first space and then on colons, keeping hour and minute, so a time part of
     * "09:05:00" gives "09:05". The input needs a space followed by a time with at least one
     * colon, or the array indexing throws.
     */
    private String parseDateTimes(String date){

        String[] correspondienteParts = date.split(" ");

        String[] correspondienteParts2 = correspondienteParts[1].split(":");

        return correspondienteParts2[0] + ":" + correspondienteParts2[1];


    }

    /**
     * Both formats use the device's default locale, so the month abbreviation follows the device
     * language; the trailing " · " lets the time from parseDateTimes follow directly.
     */
    private String parseDate(String date) throws ParseException {

        Date inputDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);

        String outputDate = new SimpleDateFormat("MMM, dd").format(inputDate);

        return outputDate + " · ";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        {
            int id = item.getItemId();

            // The action bar's up arrow closes this screen and returns to the previous one.
            if (id == android.R.id.home) {

                finish();

                return true;
            }

            return super.onOptionsItemSelected(item);



        }
    }

    /**
     * Posts the like or unlike action for one message id. A network error is ignored, so the local
     * flag and count stay as they were.
     */
    private void likeMessageBoard(final String action, final MessageBoard messageBoard){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            parseJSONlikeMessageBoard(response,action, messageBoard);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                    }

                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("action",action);
                params.put("message_id", String.valueOf(messageBoard.getId()));
                params.put("token",tokenShared);
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("os","android");


                return params;
            }




        };


        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);


    }

    /**
     * On error 0 the direction comes from the message's current liked flag: 0 becomes liked 1 with
     * a count change of +1, and any other value becomes liked 0 with -1. A non-zero error leaves
     * everything unchanged.
     */
    private void parseJSONlikeMessageBoard(String response, String type, MessageBoard messageBoard) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);

        int finalError = jsonObject.getInt("error");
        jsonObject.getString("error_name");

        if(finalError == 0){

            if(messageBoard.getLiked() == 0){

                clickLikeMsg(messageBoard, 1,1);

            } else {

                clickLikeMsg(messageBoard,0,-1);

            }


        }


    }

    /**
     * Here messageBoard is the field (the header message) and message_board is the message that
     * was liked. The flag is saved first, then the matching top-level or nested entry gets the new
     * flag and count, which are saved with totalMessagesLiked. For example, a count of 4 liked
     * with delta +1 becomes 5.
     */
    public void clickLikeMsg(MessageBoard message_board, int liked, int times_liked) {

        boardsMessagesDAOImplem.likeMessage(eventDatabase,message_board.getId(),liked);

        for(MessageBoard message : messageBoardsFinal){

            if(message.getId() ==  message_board.getId()){

                message.setLiked(liked);

                message.setTimes_liked(message.getTimes_liked() + times_liked);

                boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase,message);

            }else {

                for(MessageBoard messageReply : message.getBoardsReply()){

                    if(messageReply.getId() ==  message_board.getId()){

                        messageReply.setLiked(liked);
                        messageReply.setTimes_liked(messageReply.getTimes_liked() + times_liked);

                        boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase,messageReply);


                    }

                }

            }

            adapter.notifyDataSetChanged();

        }

        // The header message is a separate object from the list entries, so when the liked message
        // is the opened one its fields and the header count are updated here as well.
        if(messageBoard.getId() == message_board.getId()){

            messageBoard.setLiked(liked);
            messageBoard.setTimes_liked(messageBoard.getTimes_liked() + times_liked);

            boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase,messageBoard);

            this.times_liked.setText(""+messageBoard.getTimes_liked());

        }

        // The header like icon is set from the liked argument on every call to this method.
        if(liked == 1){
            this.liked.setImageDrawable(getResources().getDrawable(R.drawable.ic_like_board));

        } else {

            this.liked.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp));

        }


    }

    /**
     * Opens the header author's detail screen with a one-element list; an id of 0 means no local
     * attendee, so nothing opens.
     */
    public void openAttendee(View view){

        if(att.getId() != 0){

            ArrayList<Attendee> listaAttendees = new ArrayList<>();
            listaAttendees.clear();
            listaAttendees.add(att);

            Intent intent;

            intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);

            Bundle bundle = new Bundle();

            intent.putExtra("indexAttendee",0);
            intent.putExtra("listaAttendees", listaAttendees);
            intent.putExtra("single", 1);
            intent.putExtras(bundle);

            startActivity(intent);

        }


    }

    public void openDocuments(View view){

        checkPermisionCamera();

    }

    /**
     * Both the camera and the gallery choice sit behind this camera permission check. If the
     * permission is missing it is requested with code 999, and onRequestPermissionsResult then
     * shows the picker.
     */
    private void checkPermisionCamera(){

        int permisionCheckCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        if (permisionCheckCamera != PackageManager.PERMISSION_GRANTED){

            ActivityCompat.requestPermissions(this,

                    new String[] {Manifest.permission.CAMERA},

                    999);


        }else {

            showPictureDialog();

        }

    }

    /**
     * Only code 999 is handled; a denial or an empty result array shows nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults){

        switch (requestCode) {

            case 999:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    showPictureDialog();

                }

                break;

        }
    }

    /**
     * The item positions match the string array: 0 launches the camera and 1 the gallery.
     */
    private void showPictureDialog(){

        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);

        pictureDialog.setItems(new String[]{getString(R.string.photo_camera),getString(R.string.photo_gallery)},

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

    /**
     * Picks from the shared external image collection; the chosen image's URI comes back in the
     * GALLERY branch of onActivityResult.
     */
    public void choosePhotoFromGallary() {

        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(galleryIntent, GALLERY);
    }

    /**
     * Nothing happens when no app can handle the capture intent or when the temporary file cannot
     * be created. The FileProvider URI lets the camera app write the full-size photo into this
     * app's file instead of returning it in the result data.
     */
    private void takePhotoFromCamera() {

        // Create implicit intent to launch Camera app
        Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
            }

            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.norralix.eventsbox.provider",photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, CAMERA);
            }
        }
    }

    /**
     * createTempFile inserts a unique string between the timestamp prefix and the .jpg suffix, so
     * two photos taken in the same second still get distinct names in the app-specific external
     * Pictures folder.
     */
    private File createImageFile() throws IOException {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());

        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // The path is kept so onActivityResult can read the full-size photo; it is saved with the
        // instance state in case the activity is recreated while the camera is open.
        mCurrentPhotoPath = image.getAbsolutePath();

        return image;

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the restore at the top of onCreate.
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    private void takeDocuments(){

        // Opens a content picker with the DOC request code.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("file/*");
        startActivityForResult(intent,DOC);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA) {

                 // With EXTRA_OUTPUT the photo is in the prepared file and not in data, so the
                 // saved path is used instead of the intent.
                 File imgFile = new File(mCurrentPhotoPath);

                Bitmap myBitmap = null;
                try {
                    myBitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver() , Uri.fromFile(imgFile) );
                } catch (IOException e) {
                    e.printStackTrace();
                }


                if (myBitmap != null) {

                    // Scales so the longer side becomes 1200 before encoding, which bounds the
                    // size of the POST body.
                    Bitmap bitmap =  scaleDown(myBitmap,1200.0F,true);

                  String file = BitMapToString(bitmap);

                  sendMessageBoardId.setVisibility(View.INVISIBLE);
                  spinKitViewMessages.setVisibility(View.VISIBLE);

                  sendMessageChat(1,file);



                }

            } else if (requestCode == GALLERY) {
                // The gallery result carries the picked image as a content URI in data; a read
                // failure shows a short "Failed!" toast and sends nothing.
                if (data != null) {

                    Uri contentURI = data.getData();

                    try {

                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), contentURI);

                        bitmap = scaleDown(bitmap,1200.0F,true);

                        String file = BitMapToString(bitmap);

                        sendMessageBoardId.setVisibility(View.INVISIBLE);
                        spinKitViewMessages.setVisibility(View.VISIBLE);

                        sendMessageChat(1,file);


                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(BoardReplyActivity.this, "Failed!", Toast.LENGTH_SHORT).show();
                    }
                }

            }

        }

    }

    /**
     * Compresses to JPEG at quality 100 and encodes with Base64.DEFAULT, which wraps the output
     * with line breaks; the result is sent as the "file" parameter.
     */
    public String BitMapToString(Bitmap userImage1) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        userImage1.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Uses one ratio for both sides so the aspect ratio is kept and the longer side equals
     * maxImageSize. For example, 4000x3000 gives min(0.3, 0.4) = 0.3, so 1200x900; a 600x400 image
     * is enlarged by min(2, 3) = 2 to 1200x800.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                   boolean filter) {
        float ratio = Math.min(maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
                height, filter);
        return newBitmap;
    }

}
