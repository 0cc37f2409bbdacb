/*
 * Runs a one-to-one chat screen with a single attendee. It lists the stored messages from the
 * local database, with a header row (type 8) added whenever the day changes, and shows them in a
 * RecyclerView. A Handler runnable polls the server every five seconds for messages after last_id,
 * then parses them on the UI thread and adds any ids not yet in the list to the list and the
 * database. Text and image sends are posted to the API: on success a placeholder row is swapped
 * for the server's copy, and on failure the message goes into the not-sent table. The field
 * last_id is shared by polling, send parsing and the read-mark request, and polling is stopped in
 * onPause and restarted in onResume.
 */
package com.norralix.innova2019;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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
import com.norralix.innova2019.CustomView.RoundedBitmap;
import com.norralix.innova2019.adapter.Messages2Adapter;
import com.norralix.innova2019.api.ParseLocalTime;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.MenuDAOImplem;
import com.norralix.innova2019.dao.MessagesDAOImplem;
import com.norralix.innova2019.dao.MessagesNotSendDAOImplem;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.model.Message;
import com.norralix.innova2019.model.MessageNotSend;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends AppCompatActivity {

    /**
     * Local database access objects, all built once by DAOFactory in onCreate and used with
     * eventDatabase.
     */
    private MessagesDAOImplem messagesDAOImplem;
    private MenuDAOImplem menuDAOImplem;
    /**
     * Backing list shared with messageAdapter. It holds three kinds of rows: date headers (type 8,
     * id 0), local placeholders for text still being sent (id 0), and messages with server ids.
     */
    private ArrayList<Message> messageArrayList;
    private LinearLayoutManager linearLayoutManager;
    private TextView nameAttendee,noImage;
    private ImageView imageAttendee;
    /**
     * Working state for header building in onCreate: date holds the day key of the previous
     * message, and exist tells whether the current message shares that day.
     */
    private boolean exist;
    private String date;
    private Messages2Adapter messageAdapter;
    private int EVENT_INT;
    /**
     * The other attendee's user id from the "idUser" extra. It is posted as "user" in every
     * request and set as chat_to on outgoing placeholders.
     */
    private int id;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    /**
     * Intent extras, kept so parseJSONsetMessageReaded can check for the "detail" key after the
     * response arrives.
     */
    private Bundle bundle;
    /**
     * Spinner shown while an image upload is in progress. It is hidden by the send response, the
     * send error handler or the send parser.
     */
    private SpinKitView spinKitViewMessages;
    /**
     * Initial loading spinner. It is hidden at once when stored messages exist, otherwise after
     * the first poll response or poll error.
     */
    private  SpinKitView spinKitView;
    /**
     * Endpoint for the send and read-mark requests; getMessagesUser posts to the same address
     * through its own literal.
     */
    private static final String REGISTER_URL = "https://api.service.example/api/index.php";
    private EditText message;
    private ImageButton sendMessageId;
    private Bitmap bitmap;
    /**
     * Session token read once in onCreate. The poll skips the request while it is empty but keeps
     * rescheduling itself.
     */
    private String tokenShared;
    /**
     * Absolute path of the file the camera writes to. It is set by createImageFile before the
     * camera starts and read back in onActivityResult.
     */
    private String mCurrentPhotoPath;
    private Message messagePhoto;
    private ImageButton openDocs;
    /**
     * Attendee passed as the Serializable extra "attendee". onCreate calls methods on it without a
     * null check, so the extra must be present.
     */
    private Attendee currentAttendee;
    private LinearLayout msgLayout;
    /**
     * Stores messages whose send request failed, keyed by their ref, so they can be sent again
     * later.
     */
    private MessagesNotSendDAOImplem mMessagesNotSendDAOImplem;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; DOC is used
     * only by takeDocuments.
     */
    private final int CAMERA = 3333;
    private final int GALLERY = 4444;
    private final int DOC = 555;

    private RecyclerView recyclerView;
    /**
     * Cursor posted as "last" by the poll and the read-mark request. onCreate sets it to the id of
     * the last stored message, and each poll moves it to the id of the last entry it parsed.
     */
    private int last_id = 0;
    /**
     * Set when a poll adds messages or the cleanup drops placeholders, so that onPostExecute
     * scrolls to the end; it is reset after every poll.
     */
    private boolean removed = false;
    /**
     * Client reference for a text send, picked from 1 to 9999 in sendMessage and posted as "ref".
     * Image sends post whatever value the field holds at that moment.
     */
    private int ref = 9999;

    //MESSAGE CHECK
    private Handler handler = new Handler();
    /**
     * Polling task created by getNewMessagesChat. Each run reposts itself on handler, so removing
     * its callbacks stops the cycle.
     */
    private Runnable runnable;
    /**
     * Poll interval in milliseconds.
     */
    private int FIVE_SECONDS = 5000;

    /**
     * Builds the whole screen: image loader, toolbar, views and DAOs, then the unread counters,
     * the attendee header, the initial message list, and finally the read mark and polling. The
     * extras "idUser", "name", "urlImage" and "attendee" are expected, and the map activity's
     * static views must already exist because they are dereferenced here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // Sets up Universal Image Loader globally with memory and disk caching for any image loads
        // that go through its singleton.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(config);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarMessages);
        setSupportActionBar(toolbar);
        // The action bar takes the event colour from preferences and shows the up arrow, which
        // onOptionsItemSelected handles.
        if (getSupportActionBar() != null){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(MessageActivity.this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        messageArrayList = new ArrayList<>();
        exist = false;
        date = "";
        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        messagesDAOImplem = daoFactory.createMessageDAOImplem();
        menuDAOImplem = daoFactory.createMenuDAOImplem();
        mMessagesNotSendDAOImplem = daoFactory.createMessageNotSendDAOImplem();

        imageAttendee = findViewById(R.id.photoToolbarMessages);
        nameAttendee = findViewById(R.id.nameToolbarMessages);
        noImage = findViewById(R.id.photoToolbarMessagesNoImage);

        tokenShared =  PreferencesNorralix.getToken(this);
        EVENT_INT = PreferencesNorralix.getIdEvent(this);
        message = findViewById(R.id.sendMessage);
        msgLayout = findViewById(R.id.msgLayout);
        spinKitView = findViewById(R.id.spin_kit_messages_activity);
        sendMessageId = findViewById(R.id.sendMessageId);
        GradientDrawable shape =  new GradientDrawable();
        shape.setColor(PreferencesNorralix.getColor(getApplicationContext()));
        shape.setCornerRadius( 100 );
        sendMessageId.setBackground(shape);
        GradientDrawable shape2 =  new GradientDrawable();
        shape2.setColor(getResources().getColor(R.color.white));
         shape2.setCornerRadius( 100 );
        shape2.setStroke(1,PreferencesNorralix.getColor(getApplicationContext()));
         msgLayout.setBackground(shape2);
         spinKitViewMessages = findViewById(R.id.spinMessages);

         openDocs = findViewById(R.id.add_document);
        // The attachment button is shown only when the "messages" menu entry has pro set to 1;
        // selectMenu must return a row for that key.
        if(menuDAOImplem.selectMenu(eventDatabase, "messages").getPro() == 1) {
            openDocs.setVisibility(View.VISIBLE);
        }else {
            openDocs.setVisibility(View.GONE);
        }

        bundle = getIntent().getExtras();
        id = bundle.getInt("idUser");
        String name = bundle.getString("name");
        String urlImage = bundle.getString("urlImage");

        currentAttendee = (Attendee) bundle.getSerializable("attendee");

        nameAttendee.setText(name +" "+ (currentAttendee != null ? currentAttendee.getLastName(this) : null));
        // Removes this chat's unread count from the global unread total. For example, a total of 7
        // with 3 unread here stores 4. The second counter is updated only while MIGA_MESSAGE is 0.
        int menosMessage =       PreferencesNorralix.getMessagesNoRead(getApplicationContext()) - currentAttendee.getNoRead();

        PreferencesNorralix.setMessagesNoRead(getApplicationContext(), menosMessage);
        if(MapNorralixActivity.MIGA_MESSAGE == 0) {
            PreferencesNorralix.setMessagesNoReadMiga(getApplicationContext(), menosMessage);
        }

        // Clears the unread state for this attendee and the message badge on the map activity's
        // static text view and bottom navigation; an empty AHNotification clears the badge at
        // messagesPosition.
        currentAttendee.setNoRead(0);
        MapNorralixActivity.textViewMessages.setText("");
        if(MapNorralixActivity.messagesPosition != -1) {
            MapNorralixActivity.bottomNavigation.setNotification(new AHNotification(), MapNorralixActivity.messagesPosition);
        }

        // The drawer icon shows the notification variant only when the total unread count is
        // non-zero and MIGA_MESSAGE is 0; in every other case it shows the plain icon.
        if(PreferencesNorralix.getTotalNoRead(getApplicationContext()) == 0){
                   MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer); // load your custom icon
            MapNorralixActivity.textViewMessages.setText("");

        }else{
            if(MapNorralixActivity.MIGA_MESSAGE == 0) {
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti); // load your custom icon
            }else{
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer); // load your custom icon
            }
        }

        // A non-empty URL loads a rounded photo with Picasso. Otherwise a text circle shows the
        // attendee's initials in the event colour.
        if(urlImage != null && !urlImage.equals("") ){
            Picasso.get().load(urlImage)
                    .transform(new RoundedBitmap.BitmapTransform()).into(imageAttendee);
            imageAttendee.setVisibility(View.VISIBLE);
            noImage.setVisibility(View.GONE);

        }else {
            imageAttendee.setVisibility(View.GONE);
            noImage.setVisibility(View.VISIBLE);
            // This takes the first character of both names. An empty first or last name adds no
            // initial.
            String firstName = currentAttendee.getName(getApplicationContext());
            String initialName = firstName.isEmpty() ? "" : String.valueOf(firstName.charAt(0));
            String lastName = currentAttendee.getLastName(getApplicationContext());
            String initialSurname = lastName.isEmpty() ? "" : String.valueOf(lastName.charAt(0));
            noImage.setText(initialName + initialSurname);
            noImage.setAlpha(.7f);

            // The cast requires the text view's background to be a GradientDrawable; setColor then
            // tints that shape.
            GradientDrawable drawable = (GradientDrawable) noImage.getBackground();
            drawable.setColor(PreferencesNorralix.getColor(getApplicationContext()));
            noImage.setBackground(drawable);
        }

        imageAttendee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        recyclerView = findViewById(R.id.recycler_messages);
        linearLayoutManager = new LinearLayoutManager(this);//RECYCLER
        messageArrayList.clear();

        // The spinner is hidden only when stored messages exist; an empty chat keeps it until the
        // first poll response.
        if(messagesDAOImplem.selectMessages(eventDatabase, id).size() > 0){
            spinKitView.setVisibility(View.GONE);
        }

      //ADD CABECERA MESSAGE
        exist = false;
        date = "";

        Log.e("messageheader", "onCreate: " );
        // Builds rows in the order selectMessages returns them, adding a header before the first
        // message of each new day. For example, messages dated 2019-05-03 10:00, 2019-05-03 12:00
        // and 2019-05-04 09:00 give the rows header, message, message, header, message.
        for (Message message : messagesDAOImplem.selectMessages(eventDatabase, id)) {

            // exist is computed against the previous message's day before date is overwritten;
            // swapping these two lines would make every comparison true.
            exist = date.equals(parseDate(ParseLocalTime.parseDateTime((message.getDate()))));
            date = parseDate(ParseLocalTime.parseDateTime((message.getDate())));

            if (!exist) {
                Message messageHeader = new Message();
                try {
                    // If parseFecha throws, the header row is still added, just without text.
                    messageHeader.setMessage(  parseFecha(ParseLocalTime.parseDateTime((message.getDate()))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Type 8 marks a header. The poll cleanup keeps rows with id 0 only if they have
                // this type.
                messageHeader.setType(8);
                messageArrayList.add(messageHeader);
                Log.e("messageheader111111", "onCreate: " );

            }

            Log.e("messageheader2222222", "onCreate: " );

            messageArrayList.add(message);
            last_id = message.getId();
            //EL ULTIMO ID QUE CARGO DE LOCAL LO USO PARA DESCARGAR LAS MESSAGES DESDE ELLI
            //BD LOCAL MESSAGES


        }

        // Tapping a type 1 row (an image) opens DetailPhotoMessage with the row's file URL.
        messageAdapter = new Messages2Adapter(messageArrayList, this, new Messages2Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(Message item) {

                if (item.getType() == 1) {
                    //DetailPhotoMessage
                    Intent intent = new Intent(getApplicationContext(), DetailPhotoMessage.class);
                    intent.putExtra("url", item.getFile());
                    startActivity(intent);
                }
            }

            @Override
            public void onMessageClick(Message item) {
                Log.e("messsend3", "run: "+MapNorralixActivity.MESSAGE_SENDING);

            }
        });
        recyclerView.setAdapter(messageAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        messageAdapter.notifyDataSetChanged();
        // Scrolls to the newest row. The item view cache is sized to the list length at creation
        // time.
        recyclerView.scrollToPosition(messageArrayList.size()-1);
        recyclerView.setItemViewCacheSize(messageArrayList.size());

        // Marks the chat read up to the last stored id, then starts polling. onResume later
        // reposts the same runnable.
        setMessageReaded();
        getNewMessagesChat();

    }

    public void getNewMessagesChat(){

        //set runnable to task
        runnable = new Runnable() {
            // Each run polls only if a token exists, then schedules itself again after
            // FIVE_SECONDS. The first run is posted 100 ms after setup.
            public void run() {
                if (!tokenShared.equals("")) {
                    getMessagesUser();
                }
                //call the runnable for cyclic in every x seconds
                handler.postDelayed(this, FIVE_SECONDS);
            }
        };
        //run task for first time after 100 mill seconds
        handler.postDelayed(runnable, 100);
    }

    /**
     * Opens DetailAttendeeActivity with a one-element list holding the current attendee and index
     * 0.
     */
    public void onClickImage(View v){
        ArrayList<Attendee> value = new ArrayList<>();
        value.add(currentAttendee);
        Intent detail = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
        detail.putExtra("listaAttendees", value);
        detail.putExtra("indexAttendee", 0);
        startActivity(detail);
    }

    /**
     * Turns "yyyy-MM-dd HH:mm:ss" into day number, the R.string.of text, the full month name in
     * the default locale, then ", " and the year. For example, "2019-05-03 10:00:00" gives "3" +
     * of + "May, 2019". It throws ParseException if the input does not match the pattern.
     */
    private String parseFecha(String fecha) throws ParseException {
        String fechaParseada = "";
        SimpleDateFormat formatoEntrada = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = formatoEntrada.parse(fecha);
        Calendar nuevafecha = Calendar.getInstance();
        nuevafecha.setTime(date);
        String day = nuevafecha.get(Calendar.DAY_OF_MONTH) + getApplicationContext().getString(R.string.of);
        SimpleDateFormat mes = new SimpleDateFormat("MMMM");//devuelve el mes en formato caracteres
        String month = mes.format(nuevafecha.getTime());
        String year = ", " + nuevafecha.get(Calendar.YEAR);
        fechaParseada = day + month + year;
        return fechaParseada;
    }

    /**
     * Reorders the date part before the first space into dd/MM/yyyy. For example, "2019-05-03
     * 10:00:00" gives "03/05/2019". The date part needs two hyphens, or the array indexing throws.
     * The result is used as the day key for grouping headers.
     */
    public  String parseDate(String date){
        String[] split = date.split(" ");
        String[] dateSplit = split[0].split("\\-");
        String day = dateSplit[2]+"/";
        String month = dateSplit[1]+"/";
        String year = dateSplit[0];
        date = day+month+year;

        return date;
    }

    /**
     * The home arrow stops polling before finishing, so no poll runs after the screen closes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if ( id == android.R.id.home){
            handler.removeCallbacks(runnable);
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removing all callbacks and messages with a null token also cancels the pending poll
     * runnable, so polling stops while the activity is not in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
 /* suprime el post delayed*/
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing first leaves only one pending copy of the runnable, including right after
        // onCreate, which has already posted it once.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 100);

    }

    /**
     * Sends the typed text. Whitespace-only input is ignored. A placeholder with ref, sender "me",
     * send 0 and chat_to id is added to the end of the list, and its index is passed along so a
     * successful response can replace it. The input is cleared as soon as the request is queued.
     */
    public void sendMessage(View v){

        if (!message.getText().toString().trim().equals("")){

            // Math.random() * 9999 + 1 lies in [1, 10000), so the floor gives a ref from 1 to
            // 9999.
            ref = (int) Math.floor((Math.random() * 9999) + 1);

            // The send button stays disabled until the request's success or error handler turns it
            // back on.
            sendMessageId.setClickable(false);
            Message mensaje = new Message();
            mensaje.setMessage(message.getText().toString());
            mensaje.setRef(ref);
            mensaje.setSender("me");
            mensaje.setSend(0);
            mensaje.setChat_to(id);
            int index = messageArrayList.size();
            messageArrayList.add(index, mensaje);

            messageAdapter.notifyItemInserted(index);
            recyclerView.scrollToPosition(messageArrayList.size()- 1);


              sendMessageChat(mensaje,0,"", index);

                message.setText("");

        }

    }

    /**
     * Posts a chat_add request. Type 0 is text from msgSent; type 1 is an image whose Base64 JPEG
     * is passed in image, with index -1 because there is no placeholder. Success goes through
     * parseJSONsendMessageChat. Failure stores a not-sent record instead.
     */
    private void sendMessageChat(Message msgSent, int type, String image, int index) {

        final int indexMsg = index;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response1) {
                        Log.e("testchato1", "sendMessage: "+response1);
                        try {
                            parseJSONsendMessageChat(response1, indexMsg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Each send response also re-marks the chat as read up to the current
                        // last_id.
                        setMessageReaded();

                        sendMessageId.setClickable(true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                            MapNorralixActivity.MESSAGE_SENDING =0;
                            sendMessageId.setClickable(true);
                            message.setText("");
                        // A text send, or an image send with an empty image, stores the message
                        // text. Otherwise the Base64 image is stored in the record's message
                        // field. Both cases keep the ref, chat_to and type.
                        if (type == 0 || image.equals("")) {

                            MessageNotSend messageNotSend = new MessageNotSend();
                            messageNotSend.setMessage(msgSent.getMessage());
                            messageNotSend.setRef(msgSent.getRef());
                            messageNotSend.setSender("me");
                            messageNotSend.setChat_to(msgSent.getChat_to());
                            messageNotSend.setType(type);
                            messageNotSend.setSend(0);

                            mMessagesNotSendDAOImplem.insert(messageNotSend, eventDatabase);

                        }else{

                                MessageNotSend messageNotSend = new MessageNotSend();
                                messageNotSend.setMessage(image);
                                messageNotSend.setRef(msgSent.getRef());
                                messageNotSend.setSender("me");
                                messageNotSend.setChat_to(msgSent.getChat_to());
                                messageNotSend.setType(type);
                                messageNotSend.setSend(0);

                                mMessagesNotSendDAOImplem.insert(messageNotSend, eventDatabase);


                        }

                        // The upload spinner is hidden whatever kind of send failed.
                        spinKitViewMessages.setVisibility(View.GONE);

                    }
                }) {
            // Volley calls this when it builds the request body, so tokenShared, id and ref are
            // read at that moment, not when sendMessageChat was called.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "chat_add");
                params.put("token", tokenShared);
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("user", String.valueOf(id));

                params.put("message", msgSent.getMessage());

                params.put("type", String.valueOf(type));
                params.put("file", image );//imagen
                params.put("ref", String.valueOf(ref));
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Reads the server's reply to a send. On error 0 it parses "result", removes the placeholder
     * at index, and appends and stores the server's message with send set to 1. Any other error
     * code shows error_name as a toast. In both cases it then hides the upload spinner, clears the
     * map activity's sending flag and re-enables the button.
     */
    private void parseJSONsendMessageChat(String response, int index) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        // "error_name" and "result" are read before the error check, so both keys must exist even
        // on failure, or getString throws JSONException.
        String result = jsonObject.getString("result");

        if (error == 0) {

                // result holds the message as JSON text and is parsed a second time here.
                JSONObject jsonResult = new JSONObject(result);
                Message mensajeObject = new Message();
                int id_message = jsonResult.getInt("id");
                int chat_to_message = jsonResult.getInt("chat_to");
                String sender_message = jsonResult.getString("sender");

                 String message_mgs = jsonResult.getString("message");
                String date_mgs = jsonResult.getString("date");
                int readed_mgs = jsonResult.getInt("readed");
                jsonResult.getInt("ref");
                // The placeholder is removed only for a real index that is still inside the list.
                // For example, a list of 5 with the placeholder at 4 removes row 4, and the server
                // copy is appended back at 4.
                if (index != -1 && index != messageArrayList.size()) {
                    messageArrayList.remove(index);
                    messageAdapter.notifyItemRemoved(index);
                }

                Log.e("testchato55", "sendMessage: " + messageArrayList.size());

                mensajeObject.setId(id_message);
                mensajeObject.setChat_to(chat_to_message);
                mensajeObject.setSender(sender_message);
                // Escaped apostrophes (\') from the server are turned back into plain ones before
                // display and storage.
                String m = message_mgs.replace("\\'","'");
                mensajeObject.setMessage(m);
                mensajeObject.setDate(date_mgs);
                mensajeObject.setReaded(readed_mgs);

                mensajeObject.setSend(1);
                int type_mgs = jsonResult.getInt("type");
                String file_mgs = jsonResult.getString("file");
                mensajeObject.setType(type_mgs);
                mensajeObject.setFile(file_mgs);
                Log.e("messageambapostrof", "parseJSONgetMessagesUser: "+m );
            Log.e("testchato2", "sendMessage: " + mensajeObject.getMessage());

                // The server copy is stored in the local database too, so it appears in the stored
                // list the next time the screen opens.
                messageArrayList.add(mensajeObject);
            messagesDAOImplem.insert(mensajeObject, eventDatabase);

            messageAdapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(messageArrayList.size() - 1);

            // The cursor is not moved past the sent message's id, so messages that reached the
            // server before it are still fetched. The id check in the poll skips the sent message.
            last_id = Math.min(last_id, id_message);


        } else {
            Toast.makeText(getApplicationContext(), "" + error_name, Toast.LENGTH_SHORT).show();
        }
        spinKitViewMessages.setVisibility(View.GONE);
        //cambiar el flag de sending
        MapNorralixActivity.MESSAGE_SENDING =0;

        messageAdapter.notifyDataSetChanged();




        sendMessageId.setClickable(true);

    }

    /**
     * Asks for this chat's messages after last_id. A response is handed to AsyncLoadMessages; an
     * error only hides the initial spinner, and the next poll tries again.
     */
    private void getMessagesUser(){

        String url = "https://api.service.example/api/index.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("ggggggggggggggg", ""+response);
                        // A new AsyncTask instance is made for every response, because an
                        // AsyncTask can be executed only once.
                        new AsyncLoadMessages().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        spinKitView.setVisibility(View.GONE);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "chat_get_user");
                params.put("token", tokenShared);
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("user", String.valueOf(id));
                params.put("last", String.valueOf(last_id));
                params.put("os", "android");

                // the session token is left out of the log
                Map<String, String> logged = new HashMap<String, String>(params);
                logged.remove("token");
                Log.d("uuuuuuuuuuuuuuuuu", ""+logged.toString());

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    /**
     * Carries a poll response back to the UI thread, where it is parsed and the list is then
     * cleaned up and refreshed.
     */
    private class AsyncLoadMessages extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            // The response is handed to onPostExecute. Parsing changes messageArrayList and
            // last_id, so it runs on the UI thread before the adapter is told.
            return strings[0];
        }

        /**
         * After parsing, it removes every id-0 row that is not a header, which means pending
         * placeholders. It scrolls to the end if rows were added or removed, refreshes the adapter
         * and marks the chat read up to the new last_id.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                parseJSONgetMessagesUser(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            spinKitView.setVisibility(View.GONE);
            if(messageAdapter != null) {

                // After a removal, i is decremented so that the row shifted into that slot is
                // checked next. For example, in [header, 12, placeholder, 13] the placeholder at 2
                // is removed and 13, now at 2, is still examined.
                for (int i=0; i<messageArrayList.size(); i++) {
                    Message message = messageArrayList.get(i);
                    if(message.getId()==0 && message.getType() != 8){
                        messageArrayList.remove(i);
                        i--;
                        removed = true;
                    }
                }

                if(removed)
                recyclerView.scrollToPosition(messageArrayList.size() - 1);
                messageAdapter.notifyDataSetChanged();

            }
            setMessageReaded();
            removed = false;
        }
    }

    /**
     * Reads "error", "error_name", "total" and "utc" before checking for an error, so all four
     * keys must be present. Each result becomes a Message with the shared utc value. Messages with
     * new ids are appended and stored, and ids already in the list are skipped.
     */
    private void parseJSONgetMessagesUser(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");
        int utc = jsonObject.getInt("utc");

        if (error == 0) {
            JSONArray resultData = jsonObject.getJSONArray("results");

            // The loop runs "total" times, not the array length. If total is larger than results,
            // getJSONObject throws and the entries after that point are not read.
            for (int i = 0; i< total; i++) {
                JSONObject jsonChatUser = resultData.getJSONObject(i);
                Message mensajeObject = new Message();

                int id_message = jsonChatUser.getInt("id");
                int chat_to_message = jsonChatUser.getInt("chat_to");
                String sender_message = jsonChatUser.getString("sender");

                String message_mgs = jsonChatUser.getString("message");
                String date_mgs = jsonChatUser.getString("date");
                int readed_mgs = jsonChatUser.getInt("readed");
                mensajeObject.setId(id_message);
                mensajeObject.setChat_to(chat_to_message);
                mensajeObject.setSender(sender_message);
                mensajeObject.setMessage(message_mgs);
                mensajeObject.setDate(date_mgs);
                mensajeObject.setReaded(readed_mgs);
                mensajeObject.setUtc(utc);
                int type_mgs = jsonChatUser.getInt("type");
                String file_mgs = jsonChatUser.getString("file");
                mensajeObject.setType(type_mgs);
                mensajeObject.setFile(file_mgs);

                // Linear scan of the whole list for each incoming message, comparing server ids;
                // the local exist hides the field of the same name.
                boolean exist = false;
                for (Message message : messageArrayList) {
                    if(message.getId() == id_message) {
                        exist = true; }
                }
                if(!exist){
                    removed = true;
                    messageArrayList.add(mensajeObject);
                    messagesDAOImplem.insert(mensajeObject, eventDatabase);
                }

                // last_id moves with every parsed entry, including skipped ones, so it ends at the
                // id of the last result.
                last_id = id_message;

            }

        }


    }

    /**
     * Posts chat_set_readed for this user up to last_id. The success path updates the messages
     * fragment, and errors are ignored.
     */
    private void setMessageReaded(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse( String response1) {

                        try {
                            parseJSONsetMessageReaded(response1);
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

                params.put("action", "chat_set_readed");
                // Reads the token fresh from preferences instead of using tokenShared.
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("user", String.valueOf(id));
                params.put("last", String.valueOf(last_id));
                params.put("os", "android");

                return params;
            }

        };


        /*
         * Adding the request to the queue
         * */
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * On success, unless the screen was opened with a "detail" extra, sets the unread count to 0
     * for this user in the messages fragment's static chat list and refreshes that fragment's
     * adapter.
     */
    private void parseJSONsetMessageReaded(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {

            // When attChats is non-null, chatAdapter is dereferenced too, so both static fields
            // must have been set together.
            if (!bundle.containsKey("detail")) {
                if(MapMessagesFragment.attChats != null){

                    for (int i =0 ; i<MapMessagesFragment.attChats.size(); i++){
                        if(MapMessagesFragment.attChats.get(i).getId() == id )
                            MapMessagesFragment.attChats.get(i).setNoRead(0);
                    }
                    MapMessagesFragment.chatAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Entry point for the attachment button; it goes through the camera permission check first.
     */
    public void openDocuments(View view) {
       checkPermisionCamera();
    }

    /**
     * Without the camera permission it asks for it with request code 999, and the dialog opens
     * from onRequestPermissionsResult only if the permission is granted. With the permission
     * already granted, the dialog opens at once.
     */
    private void checkPermisionCamera(){
        //comprobacion para versiones superiores a marshmallow
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    999);
        } else {
            showPictureDialog();

        }
    }

    /**
     * Only request code 999 is handled. A denial or an empty result array does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 999:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showPictureDialog();
                }
        }
    }

    /**
     * This method is used to show picture selection dialog
     */
    private void showPictureDialog() {
        // Item 0 starts the camera and item 1 starts the gallery, matching the order of the string
        // array.
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
        String[] pictureDialogItems = {
                getString(R.string.photo_camera),
                getString(R.string.photo_gallery)};
        pictureDialog.setItems(pictureDialogItems, new DialogInterface.OnClickListener() {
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
     * The picked image comes back to onActivityResult under the GALLERY code.
     */
    public void choosePhotoFromGallary() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, GALLERY);
    }

    /**
     * Starts the camera only if some activity can handle the capture intent and the output file
     * was created; an IOException from createImageFile leaves the tap with no effect.
     */
    private void takePhotoFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // FileProvider.getUriForFile throws IllegalArgumentException unless a provider
                // with this authority covers the file's directory.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.norralix.eventsbox.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, CAMERA);
            }
        }
    }

    /**
     * Creates an empty file named like JPEG_yyyyMMdd_HHmmss_ followed by unique digits and .jpg in
     * the app's external pictures directory, and records its path for onActivityResult.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // getExternalFilesDir can return null when shared storage is unavailable, and
        // createTempFile then falls back to the default temporary directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void takeDocuments() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("file/*");
        startActivityForResult(intent, DOC);
    }

    /**
     * Handles only RESULT_OK. Camera and gallery images are scaled to fit 1200 px, Base64-encoded
     * and sent as type 1 with no placeholder (index -1), with the button disabled and the upload
     * spinner shown until the reply.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA) {
                File file = new File(mCurrentPhotoPath);
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), Uri.fromFile(file));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A null bitmap, after a failed decode, sends nothing and shows no message.
                if(bitmap != null) {
                    bitmap = scaleDown(bitmap,1200,true);
                    String bit = BitMapToString(bitmap);

                    sendMessageId.setClickable(false);
                    spinKitViewMessages.setVisibility(View.VISIBLE);

                    sendMessageChat(new Message(),1, bit, -1);
                }
            }

            // A failure reading the gallery image shows a "Failed!" toast, and nothing is sent.
            if (requestCode == GALLERY) {
                if (intent != null) {
                    Uri contentURI = intent.getData();
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), contentURI);
                        bitmap = scaleDown(bitmap,1200,true);
                        String bit = BitMapToString(bitmap);
                        sendMessageId.setClickable(false);
                        spinKitViewMessages.setVisibility(View.VISIBLE);

                        sendMessageChat(new Message(),1, bit, -1);

                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Failed!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 100. Base64.DEFAULT inserts line breaks into the
     * string that is posted as "file".
     */
    public String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte [] b = baos.toByteArray();
        // This is the string posted as "file", and the one stored as the not-sent message text
        // when an image send fails.
        String temp = Base64.encodeToString(b, Base64.DEFAULT);
        return temp;
    }

    /**
     * Scales by the smaller of the two ratios so the longer side becomes maxImageSize while
     * keeping the aspect ratio. For example, 4000x3000 at 1200 gives min(0.3, 0.4) = 0.3 and
     * 1200x900. Smaller images are enlarged: 800x600 gives 1.5 and also 1200x900.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        // Math.round applies the ratio to each side separately, so a side can differ by one pixel
        // from an exact proportional value.
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
                height, filter);
        return newBitmap;
    }

    /**
     * Deletes the not-sent row matching the message's ref off the UI thread, then passes the same
     * message on to onPostExecute.
     */
    private class RemoveMessageNotSend extends AsyncTask<Message, String, Message> {
        @Override
        protected Message doInBackground(Message... messages) {
            mMessagesNotSendDAOImplem.deleteMessageNotSend(messages[0].getRef(), eventDatabase);
            return messages[0];
        }

        @Override
        protected void onPostExecute(Message returned) {
            super.onPostExecute(returned);

        }
    }

}
