/*
 * Builds one sponsor's detail page from the Sponsor passed in its arguments: name, logo, phone,
 * web, description, a category badge and a row of contact buttons. newInstance stores the sponsor
 * in a Bundle, onCreate reads it back, and onCreateView fills the inflated layout. The mail and
 * social buttons, the description and the category are hidden when their value is empty. The
 * category name and colour come from the local database by the sponsor's category id, and the
 * social buttons open their links through PreferencesApp.openUrl.
 */
package com.norralix.innova2019;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.clans.fab.FloatingActionButton;
import com.norralix.innova2019.api.PreferencesApp;
import com.norralix.innova2019.dao.CatSponsor2DAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.CatSponsor2;
import com.norralix.innova2019.model.Sponsor;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

public class DetailSponsorFragment extends Fragment {

    //global variables
    private Sponsor sponsor;

    //init database and api
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private CatSponsor2DAOImplem catSponsor2DAOImplem;

    //init view
    private ImageView logo;
    private TextView name;
    private TextView category;
    private TextView phone;
    private TextView web;
    private TextView desc;
    private FloatingActionButton mail;
    private FloatingActionButton linkedin;
    private FloatingActionButton facebook;
    private FloatingActionButton instagram;
    private FloatingActionButton twitter;
    private FloatingActionButton youtube;


    /**
     * newInstance fragment
     * creata a new fragment with the detail of a sponsor
     *
     * @param sponsor Sponsor
     * @return fragment
     */
    public static DetailSponsorFragment newInstance(Sponsor sponsor) {

        DetailSponsorFragment f = new DetailSponsorFragment();

        // Supply the sponsor as an argument.
        Bundle args = new Bundle();
        // Sponsor must be Serializable here; arguments survive fragment re-creation, whereas a
        // constructor parameter would not.
        args.putSerializable("sponsor", sponsor);


        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built without newInstance has no arguments and throws here.
        sponsor = (Sponsor) getArguments().getSerializable("sponsor");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.layout_profile_sponsor, container, false);

        //init database
        eventDatabase = EventDatabase.getInstance(getActivity());
        //init database
        daoFactory = new DAOFactory();
        // Set up on each onCreateView, so a view that the pager rebuilds repeats the category
        // lookup.
        catSponsor2DAOImplem = daoFactory.createCatSponsor2DAOImplem();

        //init views
        logo = v.findViewById(R.id.item_backgorund_profile_sponsor);
        name = v.findViewById(R.id.item_profile_sponsor_name);
        category = v.findViewById(R.id.item_profile_sponsor_category);
        phone = v.findViewById(R.id.item_profile_sponsor_phone);
        web = v.findViewById(R.id.item_profile_sponsor_web);
        desc = v.findViewById(R.id.sponsor_profile_description);
        mail = v.findViewById(R.id.sponsor_profile_mail);
        linkedin = v.findViewById(R.id.sponsor_profile_linkedin);
        facebook = v.findViewById(R.id.sponsor_profile_facebook);
        instagram = v.findViewById(R.id.sponsor_profile_instagram);
        twitter = v.findViewById(R.id.sponsor_profile_twitter);
        youtube = v.findViewById(R.id.sponsor_profile_youtube);


        //set fields
        name.setText(sponsor.getName());
        // An empty logo shows a placeholder; otherwise Picasso loads the string as an image
        // address asynchronously into the view.
        if(!sponsor.getLogo().equals("")){
            Picasso.get().load(sponsor.getLogo()).into(logo);
        } else {
            logo.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.emptybackground));
        }
        phone.setText(sponsor.getPhone());
        web.setText(sponsor.getWeb());

        if(!sponsor.getMail().equals("")) {
            mail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String[] TO = {sponsor.getMail()};
                        // The mailto URI already carries the address, EXTRA_EMAIL repeats it, and
                        // the chooser lets the user pick an app. Any exception thrown while doing
                        // this shows a plain error toast.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto",sponsor.getMail(), null));
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    } catch (Exception e) {
                        Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            mail.setVisibility(View.GONE);
        }

        if(!sponsor.getLinkedin().equals("")){
            linkedin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(sponsor.getLinkedin(), "linkedin");
                }
            });
        } else {
            linkedin.setVisibility(View.GONE);
        }

        if(!sponsor.getInstagram().equals("")){
            instagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Instagram field is appended to the profile base address; the other
                    // networks pass their stored value as it is.
                    openLink("https://www.instagram.com/" + sponsor.getInstagram(), "instagram");
                }
            });
        } else {
            instagram.setVisibility(View.GONE);
        }

        if(!sponsor.getFacebook().equals("")){
            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(sponsor.getFacebook(), "facebook");
                }
            });
        } else {
            facebook.setVisibility(View.GONE);
        }

        if(!sponsor.getYoutube().equals("")){
            youtube.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(sponsor.getYoutube(), "youtube");
                }
            });
        } else {
            youtube.setVisibility(View.GONE);
        }

        if(!sponsor.getTwitter().equals("")){
            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(sponsor.getTwitter(), "twitter");
                }
            });
        } else {
            twitter.setVisibility(View.GONE);
        }

        if(!sponsor.getDescription().equals("")){
            desc.setText(sponsor.getDescription());
        } else {
            desc.setVisibility(View.GONE);
        }


        CatSponsor2 sponsorCategory = new CatSponsor2();

        // The result is used without a null check; an empty name means no category and hides the
        // badge.
        sponsorCategory = catSponsor2DAOImplem.selectCategory(eventDatabase, sponsor.getCategory());
        if(!sponsorCategory.getName().equals("")){
            category.setText(sponsorCategory.getName());
            GradientDrawable gradientDrawable2 = new GradientDrawable();
            // The stored colour must be a format Color.parseColor accepts, such as #RRGGBB, or
            // this line throws.
            gradientDrawable2.setColor(Color.parseColor(sponsorCategory.getColor()));
            // The radius is in pixels, so the badge's rounding looks different at different screen
            // densities.
            gradientDrawable2.setCornerRadius(16);
            category.setBackground(gradientDrawable2);
        } else {
            category.setVisibility(View.GONE);
        }


        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    public void openLink(String url, String site) {

        PreferencesApp.openUrl(url, getContext());
    }
}
