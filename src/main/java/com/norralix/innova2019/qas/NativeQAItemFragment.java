/*
 * Shows one tab of Q&A questions: either the live questions (type 0) or the current user's own
 * questions (type 1), and lets the user ask questions and like them. newInstance puts the question
 * list and type into the arguments. onCreate filters that list into liveArray or myArray.
 * onCreateView builds the views, DAOs and adapters, and updateData later reloads from the local
 * EventDatabase and refilters in place. A new question is first stored locally as a QANotSend row
 * with send 0 and shown in a second list, then posted with Volley; a success response marks it
 * sent. updateData, sending and liking all use objects created in onCreateView, so that method
 * must have run first.
 */
package com.norralix.innova2019.qas;

import android.app.Service;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.innova2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class NativeQAItemFragment extends Fragment {

    private EmptyPage emptyPage;
    private RecyclerView recyclerNotSend,recyclerView;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Full question list; onCreate points it at the argument list, and updateData later refills it
     * from the database.
     */
    private ArrayList<QANative> qasArray = new ArrayList<>();
    /**
     * Questions with state 1, shown when type is 0; the adapter holds this same list object, so it
     * is cleared and refilled rather than replaced.
     */
    private ArrayList<QANative> liveArray = new ArrayList<>();
    /**
     * Questions whose user matches the stored user id, shown when type is 1; like liveArray, it is
     * refilled in place because the adapter holds it.
     */
    private ArrayList<QANative> myArray = new ArrayList<>();
    private NativeQAAdapter adapter;

    private Button askBtn;
    private String nameStr, questionStr;
    /**
     * 1 when the anonymous box was ticked on the last send, else 0; sent as the anonymous
     * parameter.
     */
    private int stateCheckBox = 0;
    private int scrollPos;
    private AlertDialog alertDialog;
    /**
     * Tab kind read from the arguments, 0 for live and 1 for own questions; any other value shows
     * myArray, which onCreate leaves empty.
     */
    private int type = 2;
    private TextView screenText;

    /**
     * Locally stored questions from the not-sent DAO; after onCreateView, updateData refills this
     * same list so adapterNotSend keeps seeing it.
     */
    private ArrayList<QANotSend> arrNotSend = new ArrayList<>();
    private QANotSendAdapter adapterNotSend;
    /**
     * Server action names, chosen by the like callback from the item's current my_like.
     */
    private String action_like = "qa_set_like";
    private String action_unlike = "qa_unset_like";

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private QANativeDAOImplem qaNativeDAOImplem;
    private QANativeNotSendDAOImplem mQANativeNotSendDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;


    //DESCRIPTION: Question and answers list.
    public static NativeQAItemFragment newInstance(ArrayList<QANative> qasArray, int type) {
        // The list and type travel in the arguments Bundle so onCreate can read them back,
        // including when the fragment is recreated.
        NativeQAItemFragment fragment = new NativeQAItemFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("qas", qasArray);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        qasArray.clear();
        liveArray.clear();
        myArray.clear();

        qasArray = getArguments().getParcelableArrayList("qas");
        type = getArguments().getInt("type");


        // The live tab keeps state 1 only; unlike updateData, no screen filter is applied here.
        if (type == 0){
            for (QANative qa : qasArray){
                if (qa.getState() == 1){
                    liveArray.add(qa);
                }
            }
        }

        if (type == 1){
            for (QANative qa : qasArray){
                if (qa.getUser() == Integer.valueOf(PreferencesNorralix.getId(getContext()))){//PARA QUE SÓLO APAREZCAN MIS PROPIAS PRGUNTAS!!!!!!!!!
                    myArray.add(qa);
                }
            }
        }
    }

    /**
     * Reloads questions from EventDatabase, refilters them for this tab, then refreshes the screen
     * label and both adapters. When the stored getSalaId is non-zero, only questions whose screen
     * matches it are kept; with 0, any screen passes. Example: getSalaId 3 on the live tab with
     * questions (state 1, screen 3), (state 1, screen 5) and (state 0, screen 3) keeps only the
     * first. Lists are cleared and refilled, not replaced, because the adapters hold these same
     * objects.
     */
    public void updateData(){

        qasArray.clear();
        qasArray.addAll(qaNativeDAOImplem.select(eventDatabase));

        if (type == 0){
            liveArray.clear();
            for (QANative qa : qasArray){
                if (qa.getState() == 1){
                    if (PreferencesNorralix.getSalaId(getContext())!= 0){
                        if (qa.getScreen() == PreferencesNorralix.getSalaId(getContext())){
                            liveArray.add(qa);
                        }
                    }else{
                        liveArray.add(qa);
                    }
                }
            }
            checkEmpty(liveArray);
        }
        if (type == 1){
            myArray.clear();
            arrNotSend.clear();
            // Refilled with addAll into the list adapterNotSend holds; the not-sent list is hidden
            // when it has no rows.
            arrNotSend.addAll(mQANativeNotSendDAOImplem.selectQasNotSend(eventDatabase));
            if (arrNotSend.size() == 0){
                recyclerNotSend.setVisibility(View.GONE);
            }else{
                recyclerNotSend.setVisibility(View.VISIBLE);
            }
            for (QANotSend qaNotSend : arrNotSend){
                Log.e("QUEARRNOTS111111111111" ,"   updateData: " + qaNotSend.getQuestion());
            }
            for (QANative qa : qasArray){
                if (qa.getUser() == Integer.valueOf(PreferencesNorralix.getId(getContext()))){//PARA QUE SÓLO APAREZCAN MIS PROPIAS PRGUNTAS!!!!!!!!!
                    if (PreferencesNorralix.getSalaId(getContext())!= 0){
                        if (qa.getScreen() == PreferencesNorralix.getSalaId(getContext())){
                            myArray.add(qa);
                        }
                    }else{
                        myArray.add(qa);
                    }
                }
            }
            checkEmpty(myArray);
        }
        if (PreferencesNorralix.getSalaId(getContext()) != 0){
            screenText.setText(PreferencesNorralix.getSalaName(getContext()));
        }else{
            screenText.setText("-");
        }


        adapterNotSend.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_native_qaitem, container, false);
        //INIT.
        emptyPage = view.findViewById(R.id.no_qas);
        askBtn = view.findViewById(R.id.chatBtnQA);
        screenText = view.findViewById(R.id.screenName);

        askBtn.setBackgroundColor(PreferencesNorralix.getColor(getContext()));
        askBtn.setAlpha(0.8f);

        // The label shows the stored getSalaName only when a non-zero getSalaId is set; otherwise
        // it shows a dash.
        if (PreferencesNorralix.getSalaId(getContext()) != 0){
            screenText.setText(PreferencesNorralix.getSalaName(getContext()));
        }else{
            screenText.setText("-");
        }
        // The DAOs and the database handle are created here, which is why updateData, likes and
        // sends depend on onCreateView having run.
        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        qaNativeDAOImplem = daoFactory.createQANativeDAOImplem();
        mQANativeNotSendDAOImplem = daoFactory.createQANativeNotSendDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        recyclerView = view.findViewById(R.id.listQA);
        recyclerNotSend = view.findViewById(R.id.listNotSend);

        recyclerNotSend.setNestedScrollingEnabled(false);
        recyclerView.setNestedScrollingEnabled(false);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerNotSend.setLayoutManager(new LinearLayoutManager(getContext()));

        scrollPos = linearLayoutManager.findFirstVisibleItemPosition();
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        recyclerNotSend.addItemDecoration(new SimpleDividerItemDecoration(getContext()));

        // setAllEventsArray must run before checkEmpty, since checkEmpty calls
        // notifyDataSetChanged on the adapter it creates. The live tab never shows the not-sent
        // list.
        if (type == 0){
            setAllEventsArray(liveArray);
            checkEmpty(liveArray);
            recyclerNotSend.setVisibility(View.GONE);
        }else{
            setAllEventsArray(myArray);
            checkEmpty(myArray);
            arrNotSend.clear();
            // arrNotSend is replaced by the DAO's list here; adapterNotSend is built over that
            // object below, and later refills keep it.
            arrNotSend = mQANativeNotSendDAOImplem.selectQasNotSend(eventDatabase);
            if (arrNotSend.size() == 0){
                recyclerNotSend.setVisibility(View.GONE);
            }else{
                recyclerNotSend.setVisibility(View.VISIBLE);
            }
        }
        //DESCRIPTION: Ask button.
        askBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
                final View addQuestionScreenView = factory.inflate(R.layout.activity_add_question_qanative, null);

                builder.setView(addQuestionScreenView);
                builder.setCancelable(false);

                alertDialog = builder.create();

                //Variables.
                CheckBox anonymousCheck = addQuestionScreenView.findViewById(R.id.checkbox_question);
                EditText addQuestionEdit = addQuestionScreenView.findViewById(R.id.add_question);
                EditText addNameEdit = addQuestionScreenView.findViewById(R.id.name_question);
                TextView titleName = addQuestionScreenView.findViewById(R.id.title_name_question);
                TextView counterText = addQuestionScreenView.findViewById(R.id.qa_comment_counter);

                anonymousCheck.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);
                titleName.setTextColor(PreferencesNorralix.getColor(getContext()));

                // Prefills the name with the stored attendee's first and last name, looked up by
                // the stored user id; the user can still edit it.
                Attendee myAttendee = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.valueOf(PreferencesNorralix.getId(getContext())));

                addNameEdit.setText(myAttendee.getName(getContext()) + " " + myAttendee.getLastName(getContext()));

                addQuestionEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // The counter reflects the current length, e.g. 12 typed characters show
                        // 12 / 250; nothing here blocks longer text.
                        counterText.setText(addQuestionEdit.getText().length() + " / 250");
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });


                //Close button.
                ImageButton closeQuestionBtn =  addQuestionScreenView.findViewById(R.id.close_question);
                closeQuestionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                //Send button.
                Button sendBtn =  addQuestionScreenView.findViewById(R.id.send_question);
                sendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Trimmed values go into fields because checkFields and the request
                        // parameters in addQuestion read them from there.
                        nameStr = addNameEdit.getText().toString().trim();
                        questionStr = addQuestionEdit.getText().toString().trim();
                        if (checkFields()){
                            // An anonymous question replaces the typed name with the anonymous
                            // string resource and uses flag 1.
                            if (anonymousCheck.isChecked()){
                                stateCheckBox = 1;
                                nameStr = getContext().getResources().getString(R.string.anonymous);
                            }else{
                                stateCheckBox = 0;
                            }

                            QANotSend qaNotSend = new QANotSend();
                            qaNotSend.setName(nameStr);
                            qaNotSend.setQuestion(questionStr);
                            qaNotSend.setAnonymous(stateCheckBox);
                            qaNotSend.setSend(0);
                            qaNotSend.setScreen(PreferencesNorralix.getSalaId(getContext()));
                            // Stored locally with send 0 before the request, so the question is
                            // kept even if posting fails; parseJSONAddQuestion stores it again
                            // with send 1 on success.
                            mQANativeNotSendDAOImplem.insert(qaNotSend , eventDatabase);
                            addQuestion(qaNotSend);
                        }
                    }
                });
                sendBtn.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);

                //Show pupop.
                alertDialog.show();
            }
        });

        //Adapters and dividers.
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        adapterNotSend = new QANotSendAdapter(arrNotSend , getContext());
        recyclerNotSend.setAdapter(adapterNotSend);
        adapterNotSend.notifyDataSetChanged();

        return view;
    }

    //METHODS.
    private boolean checkFields(){
        // Both values are already trimmed, so whitespace-only input counts as missing and the
        // dialog stays open.
        if (nameStr.equals("") || questionStr.equals("")){
            Toast.makeText(getContext(), getString(R.string.missing_fields), Toast.LENGTH_SHORT).show();
            return false;
        }else{
            return true;
        }
    }
    //DESCRIPTION: Adds a new question by the user.
    private void addQuestion(final QANotSend qaNotSend) {
        // A network failure only closes the dialog, leaving the local row with send 0. A JSON
        // parse error is printed and leaves the dialog open.
        StringRequest sr = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJSONAddQuestion(response, qaNotSend);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                alertDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Parameters come from the fragment fields set by the send click, not from
                // qaNotSend.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "qa_add");
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent((getContext()))));
                params.put("question", questionStr);
                params.put("name", nameStr);
                params.put("anonymous", String.valueOf(stateCheckBox));
                params.put("screen", String.valueOf(PreferencesNorralix.getSalaId(getContext())));//0 if it is not on a session.
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getContext()).addToRequestQueue(sr);
    }
    /**
     * The response must hold an integer error and a string error_name, otherwise JSONException
     * reaches the caller's catch. Error 0 marks the question sent, stores it again and closes the
     * dialog; any other code leaves the dialog open for another try.
     */
    private void parseJSONAddQuestion(String response , QANotSend qaNotSend) throws JSONException {
        JSONObject jsonResponse = new JSONObject(response);
        int error = jsonResponse.getInt("error");
        String errorName = jsonResponse.getString("error_name");
        if (error == 0){
            qaNotSend.setSend(1);
            mQANativeNotSendDAOImplem.insert(qaNotSend , eventDatabase);
            alertDialog.dismiss();
            Log.e("KEKI"  , "parseJSONAddQuestion: ");
        }else{
            Log.e("KEKI1"  , "parseJSONAddQuestion: ");
        }
    }
    //DESCRIPTION: Setting array adapter.
    public void setAllEventsArray(ArrayList<QANative> array) {
        // The adapter gets the same list object that updateData later clears and refills, so
        // notifyDataSetChanged is enough afterwards.
        adapter = new NativeQAAdapter(type , array, getContext(), new NativeQAAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(QANative qa){
            }
            @Override
            public void likeMessage(QANative qa){
                // The choice rests on the local my_like before the request: 0 sends a like, any
                // other value sends an unlike.
                if (qa.getMy_like() == 0){
                    //API CALL
                    likeQAs(action_like, qa);

                }else{
                    //API CALL
                    likeQAs(action_unlike, qa);
                }

            }
        });
        adapter.notifyDataSetChanged();
    }
    //DESCRIPTION: Sends a like or unlike to the server.
    private void likeQAs(final String action, final QANative qa) {
        // Failures are ignored, so the like state stays unchanged until a success response
        // arrives.
        StringRequest sr = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJSONlikeQAs(response , action, qa);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", action);
                params.put("qa", String.valueOf(qa.getId()));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent((getContext()))));
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getContext()).addToRequestQueue(sr);
    }
    private void parseJSONlikeQAs(String response, String action, QANative qa) throws JSONException {
        JSONObject jsonResponse = new JSONObject(response);
        int error = jsonResponse.getInt("error");
        String errorName = jsonResponse.getString("error_name");
        // my_like is read again here to pick the new state. Example: my_like 0 with likes 5
        // becomes my_like 1 with likes 6, and my_like 1 with likes 6 goes back to 0 and 5.
        if (error == 0){
            if (qa.getMy_like() == 0){
                clickLikeMsg(qa, 1 , 1);
            }else{
                clickLikeMsg(qa, 0 , -1);
            }
        }
    }
    //DESCRIPTION: Like a message.
    public void clickLikeMsg(QANative mMessagesBEItem , int myLike , int like){
        // The database flag is written by id first; then only matching entries in liveArray get
        // the new my_like and count, which totalMessagesLiked stores.
        qaNativeDAOImplem.likeMessage(eventDatabase, mMessagesBEItem.getId(), myLike);
        for (QANative item : liveArray) {
            if ( item.getId()  == mMessagesBEItem.getId()) {
                item.setMy_like(myLike);
                // The count comes from the passed item, so when it is the same object as item, 5
                // plus 1 gives 6.
                item.setLikes(mMessagesBEItem.getLikes() + like);
                qaNativeDAOImplem.totalMessagesLiked(eventDatabase, item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    //DESCRIPTION: Check if the list is empty to show the empty page,
    public void checkEmpty(ArrayList<QANative> array){
        // An empty list shows the empty page with texts for the current tab; type values other
        // than 0 and 1 get the visibility change but no texts.
        if (array.size() == 0){
            emptyPage.setVisibility(View.VISIBLE);
        }else{
            emptyPage.setVisibility(View.GONE);
        }
        if (type == 0){
            emptyPage.setTextView1(getString(R.string.empty_title_question_live));
            emptyPage.setTextView2(getString(R.string.empty_text_question_live));
        }
        if (type == 1){
            emptyPage.setTextView1(getString(R.string.empty_title_question_my));
            emptyPage.setTextView2(getString(R.string.empty_text_question_my));
        }
        adapter.notifyDataSetChanged();
    }
}
