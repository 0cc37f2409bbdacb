/*
 * Shows one photo with its description and the attendee who posted it, with that attendee read
 * from the local database by id. newInstance stores the description, image URL and attendee id as
 * fragment arguments, and onCreate copies them into fields, so onCreate must run before
 * onCreateView reads them. onCreateView builds the views, looks up the attendee, loads both images
 * with Picasso and wires two taps. A tap on the photo opens the zoom screen, and a tap on the
 * attendee block opens that attendee's detail screen.
 */
package com.norralix.innova2019;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DetailPhotoFragment extends Fragment {

    private String photoDesc,photoImage;
    private int photoAttendee;
    private ImageView imageAttendee, imagePhoto, rounded_bg;
    private TextView nameAttendee, descPhoto;
    private ScrollView layoutDetail;
    private ConstraintLayout layoutAttendee;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private Attendee attendee;
    private ArrayList<Attendee> attendees;


    /**
     * The keys "desc", "image" and "idAttendee" must match the ones read in onCreate. Keeping the
     * values in the arguments bundle lets the framework restore them when it recreates the
     * fragment.
     */
    public static DetailPhotoFragment newInstance(String desc,String image,int attendee) {
        DetailPhotoFragment fragment = new DetailPhotoFragment();
        Bundle args = new Bundle();
        args.putString("desc", desc);
        args.putString("image", image);
        args.putInt("idAttendee", attendee);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance, since these values are only ever put
        // there.
        photoDesc = getArguments().getString("desc");
        photoImage = getArguments().getString("image");
        photoAttendee = getArguments().getInt("idAttendee");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_photo, container, false);


        // The database handle and the attendee DAO are fetched again each time the view is
        // created, before the lookup below uses them.
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory=new DAOFactory();
        attendeeDAOImplem=daoFactory.createAttendeeDAO();
        attendees=new ArrayList<>();



        imageAttendee = (ImageView)view.findViewById(R.id.detailPhotoImageAttendee);
        imagePhoto = (ImageView)view.findViewById(R.id.detailPhotoImage);
        nameAttendee = (TextView)view.findViewById(R.id.detailPhotoName);
        descPhoto = (TextView)view.findViewById(R.id.detailPhotoDesc);
        layoutDetail=(ScrollView)view.findViewById(R.id.layoutDetailPhoto);
        layoutAttendee=(ConstraintLayout) view.findViewById(R.id.infoAttendeePhoto);
        rounded_bg=(ImageView)view.findViewById(R.id.photo_bg_white);

        // Gives the white backdrop view rounded corners with a radius of 100 pixels, filled with
        // the app's white color.
        GradientDrawable draw = new GradientDrawable();
        draw.setCornerRadius(100);
        draw.setColor(getResources().getColor(R.color.white));
        rounded_bg.setBackground(draw);


        // The attendee id comes from the arguments, and the returned attendee feeds the avatar,
        // the name and both click handlers below.
        attendee=attendeeDAOImplem.selectAttendee(eventDatabase,photoAttendee);

        Log.e("attnull", "onCreateView: "+photoAttendee );
        descPhoto.setText(photoDesc);

        // An empty URL skips the load, so the photo view keeps whatever its layout shows.
        if(!photoImage.equals("")) {
            Picasso.get().load(photoImage).into(imagePhoto);
        }

        // Without an attendee image URL, the flat avatar from the app resources is shown instead.
        if(!attendee.getImg(getActivity()).equals("")) {
            Picasso.get().load(attendee.getImg(getActivity())).into(imageAttendee);
        } else {
            imageAttendee.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.ic_flat_avatar));
        }

        imagePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(), DetailPhotoZoomActivity.class);
                // Reads the current page from DetailPhotoActivity's static pager, so this fragment
                // expects to be shown while that pager is set.
                intent.putExtra("index", DetailPhotoActivity.viewPagerDetail.getCurrentItem());
                intent.putExtra("url_photo", attendee.getImg(getContext()));

                startActivity(intent);
            }
        });


        // An empty first name is treated as a deleted attendee: the block gets no click handler
        // and shows the deleted-attendee string.
        if(!attendee.getName(getContext()).equals("")) {
            layoutAttendee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Clearing first keeps the list at exactly one entry however often the block
                    // is tapped. The detail screen gets that one attendee at index 0 with the
                    // single flag set to 1.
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
}
