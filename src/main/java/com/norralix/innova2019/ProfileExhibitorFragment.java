/*
 * Shows one exhibitor's profile screen. It reads the exhibitor id from the fragment arguments and
 * loads that exhibitor and the full category list from the local event database through DAO
 * objects. It then fills in the stand, description, logo, social-link buttons and a wrapped list
 * of category tags. onCreate must store the id before onCreateView runs the query, and
 * cargarCategorias depends on the exhibitor and the lists that onCreateView sets up first.
 */
package com.norralix.innova2019;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.norralix.innova2019.api.PreferencesApp;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.exhibitor.CatExhibitor;
import com.norralix.innova2019.exhibitor.CatExhibitorDAOImplem;
import com.norralix.innova2019.exhibitor.Exhibitor;
import com.norralix.innova2019.exhibitor.ExhibitorDAOImplem;
import com.norralix.innova2019.exhibitor.TagsExhibitorAdapter;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProfileExhibitorFragment extends Fragment {
    private TextView stand, desc, titleDesc;
    private Exhibitor exhibitor;
    private ImageView logo, phone, linkedin, instagram, mail, facebook, twitter, web;
    private int idExhibitor;
    private RecyclerView recyclerTags;
    private TagsExhibitorAdapter tagsAdapter;
    private ArrayList<CatExhibitor> catExhibitors, allCategories;
    private FlexboxLayoutManager lManager;
    private DAOFactory daoFactory;
    private CatExhibitorDAOImplem catExhibitorDAOImplem;
    private ExhibitorDAOImplem exhibitorDAOImplem;
    private EventDatabase eventDatabase;

    /**
     * Puts the id into the arguments bundle under "idExhibitor", the key onCreate reads back.
     * Arguments are kept when the framework recreates the fragment, so the id survives
     * configuration changes.
     */
    public static ProfileExhibitorFragment newInstance(int idExhibitor){
        ProfileExhibitorFragment fragment = new ProfileExhibitorFragment();
        Bundle args = new Bundle();
        args.putInt("idExhibitor",idExhibitor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("HEEEEY","onCreate: ");
        if (getArguments() != null) {
            // If the key is missing the id becomes 0, and without any arguments the field keeps
            // its default of 0.
            idExhibitor = getArguments().getInt("idExhibitor", 0);
        }
        // Gives the background_profile_box drawable a stroke 2 pixels wide in the colour returned
        // by PreferencesNorralix.getColor.
        GradientDrawable bgShapeBtn3 = (GradientDrawable) getResources().getDrawable(R.drawable.background_profile_box);
        bgShapeBtn3.setStroke(2, PreferencesNorralix.getColor(getContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.layout_profile_exhibitor2, container, false);

        stand = (TextView) view.findViewById(R.id.item_exhibitor_stand);
        logo = (ImageView) view.findViewById(R.id.item_exhibitor_logo);
        phone = (ImageView) view.findViewById(R.id.item_exhibitor_phone);
        mail = (ImageView) view.findViewById(R.id.item_exhibitor_email);
        linkedin = (ImageView) view.findViewById(R.id.item_exhibitor_linkedin);
        twitter = (ImageView) view.findViewById(R.id.item_exhibitor_twitter);
        facebook = (ImageView) view.findViewById(R.id.item_exhibitor_facebook);
        instagram = (ImageView) view.findViewById(R.id.item_exhibitor_instagram);
        web = (ImageView) view.findViewById(R.id.item_exhibitor_web);
        desc = (TextView) view.findViewById(R.id.item_exhibitor_desc);
        titleDesc = (TextView) view.findViewById(R.id.item_exhibitor_desc_title);
        recyclerTags = (RecyclerView) view.findViewById(R.id.detail_exhibitor_recycler_tags);

        // Instantiating LayoutManager for horizontal recyclerView
        lManager = new FlexboxLayoutManager(getContext());
        // ROW with FLEX_START lays the tags side by side starting from the leading edge.
        lManager.setFlexDirection(FlexDirection.ROW);
        lManager.setJustifyContent(JustifyContent.FLEX_START);
        recyclerTags.setLayoutManager(lManager);


        // Both lists start empty each time the view is built, and cargarCategorias fills them
        // further down.
        allCategories = new ArrayList<>();
        catExhibitors = new ArrayList<>();

        eventDatabase = EventDatabase.getInstance(getContext());
        daoFactory = new DAOFactory();
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();
        catExhibitorDAOImplem = daoFactory.createCatExhibitorDAOImplem();

        // Everything below reads this exhibitor's fields and calls equals on them, so an empty
        // string is what marks a field as absent.
        exhibitor = exhibitorDAOImplem.selectExhibitor(eventDatabase, idExhibitor);

        BottomSheetDialog dialogMarker = new BottomSheetDialog(getActivity());
        View viewDialog = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet_layout, null);
        dialogMarker.setContentView(viewDialog);

        // With no description, both the text and its heading are hidden. Otherwise the heading is
        // tinted with the configured colour.
        if (exhibitor.getDescription().equals("")){
            desc.setVisibility(View.GONE);
            titleDesc.setVisibility(View.GONE);
        }
        else{
            desc.setText(exhibitor.getDescription());
            titleDesc.setTextColor(PreferencesNorralix.getColor(getContext()));
        }

        if (exhibitor.getStand().equals("")) {
            stand.setVisibility(View.GONE);
        } else {
            // Each field explicitly sets VISIBLE or GONE, so the result does not depend on the
            // visibility set in the layout.
            stand.setVisibility(View.VISIBLE);
            stand.setText(exhibitor.getStand());
        }
        // Picasso loads the logo only when a URL is present; otherwise the image from the layout
        // stays in place.
        if (!exhibitor.getLogo().equals("")){
            Picasso.get().load(exhibitor.getLogo()).into(logo);
        }
        // Boton Web
        if (exhibitor.getWeb().equals("")){
            web.setVisibility(View.GONE);
        }
        else{
            web.setVisibility(View.VISIBLE);
            web.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener reads the web address at click time, from the exhibitor loaded
                    // above.
                    PreferencesApp.openUrl(exhibitor.getWeb(),getActivity());
                }
            });
        }
        // Boton LK
        if (exhibitor.getLinkedin().equals("")){
            linkedin.setVisibility(View.GONE);
        }
        else{
            linkedin.setVisibility(View.VISIBLE);
            linkedin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(exhibitor.getLinkedin(),"linkedin");
                }
            });
        }
        // Boton EMAIL
        mail.setVisibility(View.GONE);

        // Boton TWITTER
        if (exhibitor.getTwitter().equals("")){
            twitter.setVisibility(View.GONE);
        }
        else{
            twitter.setVisibility(View.VISIBLE);
            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(exhibitor.getTwitter(),"twitter");
                }
            });
        }
        // Boton INSTAGRAM
        if (exhibitor.getInstagram().equals("")){
            instagram.setVisibility(View.GONE);
        }
        else{
            instagram.setVisibility(View.VISIBLE);
            instagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(exhibitor.getInstagram(),"instagram");
                }
            });
        }
        // Boton FACEBOOK
        if (exhibitor.getFacebook().equals("")){
            facebook.setVisibility(View.GONE);
        }
        else{
            facebook.setVisibility(View.VISIBLE);
            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(exhibitor.getFacebook(),"facebook");
                }
            });
        }

        // CATEGORIAS

        cargarCategorias();

        return view;
    }

    /**
     * Keeps each stored category whose id appears in the exhibitor's category string, then shows
     * the matches through TagsExhibitorAdapter.
     */
    public void cargarCategorias(){
        // Cargar Categorias

        allCategories.addAll(catExhibitorDAOImplem.select(eventDatabase));
        if (allCategories.size() > 0){
            // Strips the brackets from a list-like string. For example, "[3, 7]" becomes "3, 7",
            // which the split turns into "3" and " 7", parsed to 3 and 7 after trimming.
            String categories = exhibitor.getCategories().replace("[","").replace("]","");
            // An empty string or "[]" splits into a single empty element, which the check below
            // skips.
            String[] tagsIds = categories.trim().split(",");
            // The outer loop runs over allCategories, so the tags come out in database order, not
            // in the order the ids appear in the string.
            for (CatExhibitor catExhibitor : allCategories) {
                for (String tagId : tagsIds) {
                    if (!tagId.equals("")){
                        // A token that is not a number makes parseInt throw NumberFormatException,
                        // which is not caught here.
                        int id = Integer.parseInt(tagId.trim());
                        // A category is added once for every time its id appears, so an id listed
                        // twice gives two tags.
                        if (id == catExhibitor.getId()) catExhibitors.add(catExhibitor);
                    }
                }
            }

            // The adapter is built only after matching finishes, so it receives the full list at
            // once.
            tagsAdapter = new TagsExhibitorAdapter(catExhibitors, getContext());
            recyclerTags.setAdapter(tagsAdapter);
        }
        else {
            // If the database has no categories, the tag list is hidden and no adapter is
            // attached.
            recyclerTags.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the URL with the host activity to PreferencesApp.openUrl. The type label does not
     * change the call.
     */
    public void openLink(String url, String type) {
        PreferencesApp.openUrl(url, getActivity());
    }
}
