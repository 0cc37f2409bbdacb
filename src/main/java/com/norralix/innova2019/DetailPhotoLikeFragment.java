/*
 * Shows one photo from a whole Photo object, with the poster's avatar or initials, the like count
 * and a like toggle. The Photo is the state shared by all steps: its my_like value picks the icon
 * and the server action, and the like count feeds the text. A tap on the like icon posts to the
 * server through Volley. The photo, count, local database and icon change only when the reply
 * reports error 0, through parseJSONlikePhoto and then clickLikePhoto. Taps on the photo and on
 * the poster open the zoom and attendee screens.
 */
package com.norralix.innova2019;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.PhotoDAOImplem;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.model.Photo;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailPhotoLikeFragment extends Fragment {

    private ImageView imageAttendee, imagePhoto,likes;
    private TextView nameAttendee, descPhoto,noImage,number_likes;
    private ScrollView layoutDetail;
    private ConstraintLayout layoutAttendee;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private PhotoDAOImplem photoDAOImplem;
    private Photo photo;
    private Attendee attendee;
    private ArrayList<Attendee> attendees;


    /**
     * The Photo is stored under "photo" as a Serializable, and onCreate reads it back under that
     * key.
     */
    public static DetailPhotoLikeFragment newInstance(Photo photo) {
        DetailPhotoLikeFragment fragment = new DetailPhotoLikeFragment();
        Bundle args = new Bundle();
        args.putSerializable("photo", photo);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photo = (Photo) getArguments().getSerializable("photo");

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_photo_like, container, false);


        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory=new DAOFactory();
        attendeeDAOImplem=daoFactory.createAttendeeDAO();
        photoDAOImplem=daoFactory.createPhotoDAOImplem();
        attendees=new ArrayList<>();



        imageAttendee = (ImageView)view.findViewById(R.id.detailPhotoImageAttendee);
        noImage = (TextView)view.findViewById(R.id.detailPhotoNoImageAttendee);
        imagePhoto = (ImageView)view.findViewById(R.id.detailPhotoImage);
        nameAttendee = (TextView)view.findViewById(R.id.detailPhotoName);
        descPhoto = (TextView)view.findViewById(R.id.detailPhotoDesc);
        layoutDetail=(ScrollView)view.findViewById(R.id.layoutDetailPhoto);

        likes = (ImageView)view.findViewById(R.id.detailphotoLike);
        number_likes = (TextView)view.findViewById(R.id.detailphotoLikeText);
        layoutAttendee=(ConstraintLayout) view.findViewById(R.id.detailLayout);



        // The poster is found by the photo's user id, and the result drives the avatar, the
        // initials and the name below.
        attendee=attendeeDAOImplem.selectAttendee(eventDatabase,photo.getUser());

        descPhoto.setText(photo.getDesc());

        if(!photo.getImage().equals("")) {
            Picasso.get()
                    .load(photo.getImage())
                    .into(imagePhoto);
        }

        // Only one of the avatar image and the initials text is shown. INVISIBLE keeps the
        // avatar's space in the layout while the initials take its place.
        if(!attendee.getImg(getActivity()).equals("")) {
            Picasso.get().load(attendee.getImg(getActivity())).into(imageAttendee);
            noImage.setVisibility(View.GONE);
            imageAttendee.setVisibility(View.VISIBLE);
        } else {

            imageAttendee.setVisibility(View.INVISIBLE);
            noImage.setVisibility(View.VISIBLE);

            // An id of 0 stands for no stored attendee, so initials are only built for a real one;
            // An empty name or last name adds no initial.
            if(attendee.getId()!=0) {
                // Takes the first letter of each name, and an empty part adds nothing. For
                // example, "Ana" and "Ruiz" give "AR", and "Ana" with an empty last name gives
                // "A".
                String firstCharacterName = attendee.getName(getContext()).isEmpty() ? "" : String.valueOf(attendee.getName(getContext()).charAt(0));
                String firstCharacterLastName = attendee.getLastName(getContext()).isEmpty() ? "" : String.valueOf(attendee.getLastName(getContext()).charAt(0));
                noImage.setText(firstCharacterName+firstCharacterLastName);
            } else {
                noImage.setText("--");
            }

            noImage.setAlpha(0.7f);
            // The cast requires the initials view's background to be a GradientDrawable, and the
            // cast throws otherwise. It is tinted with the color saved in preferences.
            GradientDrawable drawable = (GradientDrawable)noImage.getBackground();
            drawable.setColor(PreferencesNorralix.getColor(getContext()));
            noImage.setBackground(drawable);


        }

        // A my_like value of 1 means the current user already likes the photo, so the filled icon
        // is shown. Any other value gets the outline icon.
        if(photo.getMy_like()==1) {
            likes.setImageDrawable(getResources().getDrawable(R.drawable.ic_like_board));
        } else {
            likes.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp));
        }


        likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The action follows the like state at the time of the tap. That state only
                // changes after a successful reply, so the icon and count keep their old values
                // until then.
                if(photo.getMy_like()==0) {
                    likePhoto("gallery_add_like",photo);
                } else {
                    likePhoto("gallery_remove_like",photo);
                }

            }
        });

        // The count comes from the Photo as passed in, and clickLikePhoto later rewrites this text
        // in the same format.
        number_likes.setText(photo.getLikes()+" "+getString(R.string.likes));

        imagePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(), DetailPhotoZoomActivity.class);
                // The zoom screen gets only the current pager index here, read from
                // DetailPhotoActivity's static pager.
                intent.putExtra("index", DetailPhotoActivity.viewPagerDetail.getCurrentItem());

                startActivity(intent);
            }
        });


        // An empty first name marks a deleted attendee, so no click handler is set and the
        // deleted-attendee string is shown.
        if(!attendee.getName(getContext()).equals("")) {
            layoutAttendee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The detail screen gets this one attendee in a one-item list, at index 0 with
                    // the single flag set to 1.
                    attendees.clear();
                    attendees.add(attendee);

                    Intent intent=new Intent(getActivity(),DetailAttendeeActivity.class);
                    intent.putExtra("listaAttendees",attendees);
                    intent.putExtra("indexAttendee",0);
                    intent.putExtra("single",1);
                    startActivity(intent);
                }
            });

            nameAttendee.setText(attendee.getName(getActivity())+" "+attendee.getLastName(getContext()));
        } else {
            nameAttendee.setText(getResources().getString(R.string.attendee_deleted));
        }

        return view;
    }


    /**
     * Sends the like or unlike action as form parameters in a POST request. The reply goes to
     * parseJSONlikePhoto, and a JSON error there is only printed. The error listener is empty, so
     * a failed request changes nothing locally.
     */
    private void likePhoto(final String action, final Photo photo) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://eventapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONlikePhoto(response,action,photo);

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
                Map<String, String> parameters  = new HashMap<String, String>();
                parameters.put("action", action);
                parameters.put("photo",String.valueOf(photo.getId()));
                // The session token and event id come from saved preferences and are read when
                // Volley builds the body, through the like view, as the photo may have been left
                // by then.
                parameters.put("token", PreferencesNorralix.getToken(likes.getContext()));
                parameters.put("event", String.valueOf(PreferencesNorralix.getIdEvent(likes.getContext())));
                parameters.put("os", "android");
                return parameters;
            }

        };

        // Queues the request on the shared Volley queue, and the listeners above run when it
        // completes.
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    /**
     * Expects a JSON object with an int "error" and a string "error_name". A missing key or bad
     * JSON throws a JSONException, which onResponse catches, so nothing is applied.
     */
    private void parseJSONlikePhoto(String response,String action,Photo photo) throws JSONException {

        JSONObject object=new JSONObject(response);

        int errorCode=object.getInt("error");
        object.getString("error_name");


        // Only error code 0 applies the change. The direction comes from the photo's current
        // state: 0 becomes liked with +1, and 1 becomes unliked with -1.
        if(errorCode==0) {

            if(photo.getMy_like()==0) {
                clickLikePhoto(photo,1,1);
            } else {
                clickLikePhoto(photo,0,-1);
            }


        }

    }


    /**
     * likeMode is the new my_like value (1 or 0); mode is the change to the count (+1 or -1).
     * Texts and icons come through the views, as the reply can arrive after the fragment is
     * detached.
     */
    public void clickLikePhoto(Photo photo,int likeMode,int mode) {

        photo.setMy_like(likeMode);

        // Keeps the count from going below zero: with 0 likes, an unlike leaves it at 0. Otherwise
        // the change is added, so 4 likes with +1 gives 5, and 4 with -1 gives 3.
        if(photo.getLikes()==0 && mode==-1) {
            number_likes.setText("0"+" "+number_likes.getContext().getString(R.string.likes));
            photo.setLikes(0);
        } else {
            int likes=photo.getLikes();
            likes=likes+mode;
            number_likes.setText(likes+" "+number_likes.getContext().getString(R.string.likes));
            photo.setLikes(likes);
        }

        // The local database is updated too so the like state and the total hold when the photo
        // is loaded again.
        photoDAOImplem.likePhoto(eventDatabase,photo.getId(),likeMode);
        photoDAOImplem.totalPhotoLiked(eventDatabase,photo);


        // The icon follows the new state: the filled icon when liked, the outline icon when not.
        if(likeMode==1) {
            likes.setImageDrawable(likes.getResources().getDrawable(R.drawable.ic_like_board));
        } else {
            likes.setImageDrawable(likes.getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp));
        }
    }
}
