/*
 * Renders a dynamic form in a RecyclerView from a list of Join items and writes the user's input
 * back into those same items. Each item's getType() code picks a row layout and holder: text, text
 * area, single choice, checkbox, photo, URL, multiple choice or a submit button. Text watchers and
 * checkbox listeners are created once per holder and pointed at the bound position on every bind,
 * while the choice dialogs store the chosen option ids directly in the item's value. The type
 * field selects one of two modes whose per-item flags can make fields read-only, and the button
 * row hands the whole edited list to OnItemClickListener.
 */
package com.norralix.innova2019.DynamicJoin;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;

public class JoinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for string and drawable resources, for building the choice dialogs and for reading the
     * button colour from PreferencesNorralix.
     */
    private Context mContext;
    /**
     * type selects the mode: 1 checks each item's getAt_join(), 2 checks getAt_edit_profile(), and
     * a value of 2 in the checked flag makes that field read-only; type 2 also hides the LinkedIn
     * button, and in other modes linkedin equal to 1 shows it.
     */
    private int type, linkedin;

    /**
     * Static, so every JoinAdapter instance and the inner listeners share one list; each
     * constructor call replaces it with the list passed in, and that caller's list receives the
     * edits.
     */
    public static ArrayList<Join> joinArrayList;

    /**
     * Receives photo taps, rotate requests, LinkedIn taps and the button click.
     */
    private final OnItemClickListener listener;

    /**
     * Stores the arguments as given; the list reference is assigned, not copied, so edits made
     * through the holders change the caller's Join objects.
     */
    public JoinAdapter(int linkedin1, Context context, ArrayList<Join> list_join, int type1, OnItemClickListener listener1) {
        mContext = context;
        joinArrayList = list_join;
        listener = listener1;
        type = type1;
        linkedin=linkedin1;
    }

    @Override
    public int getItemViewType(int position) {
        // The Join's type code becomes the view type passed to onCreateViewHolder and read back in
        // onBindViewHolder, so both switches must agree on the codes.
        return joinArrayList.get(position).getType();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each call inflates all seven row layouts but only the one matching viewType goes into
        // the returned holder; view_text and view_url come from the same layout, so text and URL
        // holders share item_recycler_join_text.
        View view_text = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_join_text, parent, false);
        View view_url = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_join_text, parent, false);
        View view_text_area = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_join_textarea, parent, false);
        View view_text_selectable = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_join_selectable, parent, false);
        View view_checkbox = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_join_checkbox, parent, false);
        View view_photo = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_join_photo, parent, false);
        View view_button = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_join_button, parent, false);

        // Codes 2 and 6 share the selectable layout and holder, and onBindViewHolder decides
        // between single and multiple choice; an unknown code gets a plain text row, which
        // onBindViewHolder then leaves unbound because its switch has no case for that code.
        switch (viewType) {
            case 20:
                return new ViewHolderButton(view_button);
            case 0:
                return new ViewHolderText(view_url, new MyCustomEditTextListener());
            case 1:
                return new ViewHolderTextArea(view_text_area, new MyCustomEditTextListener());
            case 2:
                return new ViewHolderSelectable(view_text_selectable);
            case 3:
                return new ViewHolderCheckbox(view_checkbox, new MyCustomCheckBoxListener());
            case 4:
                return new ViewHolderPhoto(view_photo);
            case 5:
                return new ViewHolderUrl(view_text, new MyCustomEditTextListener());
            case 6:
                return new ViewHolderSelectable(view_text_selectable);
            default:
                return new ViewHolderText(view_url, new MyCustomEditTextListener());
        }

    }

    public static void clickButtonSave() {
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Dispatches on the type the holder was created for, which is why each cast below matches
        // the holder class made in onCreateViewHolder.
        int viewType = holder.getItemViewType();

        switch (viewType) {
            // The button row is bound with the whole list, so its callback reads every value
            // entered in the other rows.
            case 20:
                ((ViewHolderButton) holder).bind(joinArrayList, listener);
                break;
            case 0:
                // The watcher's position is updated before setText so that the onTextChanged fired
                // by setText writes this item's own value back into this item, not into the item
                // the recycled holder showed before.
                ViewHolderText view_url = (ViewHolderText) holder;
                ((ViewHolderText) holder).myCustomEditTextListener.updatePosition(holder.getAdapterPosition());
                // required == 1 adds an asterisk to the label. A known social-network ref picks a
                // localised hint string and any other ref uses the item's title; getRef() must not
                // be null, because a switch on a null String throws NullPointerException.
                if (joinArrayList.get(position).getRequired() == 1) {
                    switch (joinArrayList.get(position).getRef()) {
                        case "facebook":
                            view_url.editText.setHint(mContext.getResources().getString(R.string.facebook_hint)+"*");
                            break;
                        case "instagram":
                            view_url.editText.setHint(mContext.getResources().getString(R.string.instagram_hint)+"*");
                            break;
                        case "linkedin":
                            view_url.editText.setHint(mContext.getResources().getString(R.string.linkedin_hint)+"*");
                            break;
                        case "twitter":
                            view_url.editText.setHint(mContext.getResources().getString(R.string.twitter_hint)+"*");
                            break;
                        case "youtube":
                            view_url.editText.setHint(mContext.getResources().getString(R.string.youtube_hint)+"*");
                            break;
                        case "behance":
                            view_url.editText.setHint(mContext.getResources().getString(R.string.behance_hint)+"*");
                            break;
                        case "soundcloud":
                            view_url.editText.setHint(mContext.getResources().getString(R.string.soundcloud_hint)+"*");
                            break;
                        default:
                            view_url.editText.setHint(joinArrayList.get(position).getTitle()+"*");
                            break;
                    }

                } else {
                    switch (joinArrayList.get(position).getRef()) {
                        case "facebook":
                            view_url.editText.setHint(mContext.getResources().getString(R.string.facebook_hint));
                            break;
                        case "instagram":
                            view_url.editText.setHint(mContext.getResources().getString(R.string.instagram_hint));
                            break;
                        case "linkedin":
                            view_url.editText.setHint(mContext.getResources().getString(R.string.linkedin_hint));
                            break;
                        case "twitter":
                            view_url.editText.setHint(mContext.getResources().getString(R.string.twitter_hint));
                            break;
                        case "youtube":
                            view_url.editText.setHint(mContext.getResources().getString(R.string.youtube_hint));
                            break;
                        case "behance":
                            view_url.editText.setHint(mContext.getResources().getString(R.string.behance_hint));
                            break;
                        case "soundcloud":
                            view_url.editText.setHint(mContext.getResources().getString(R.string.soundcloud_hint));
                            break;
                        default:
                            view_url.editText.setHint(joinArrayList.get(position).getTitle());
                            break;
                    }
                }
                view_url.editText.setText(joinArrayList.get(position).getValue());
                // Holders are recycled, so editing is switched back on first and then turned off
                // only when the current mode's flag equals 2; otherwise a row locked for an
                // earlier item would stay locked.
                view_url.editText.setEnabled(true);
                view_url.editText.setFocusableInTouchMode(true);
                // Example: type 1 with getAt_join() == 2 locks the field, but type 1 with
                // getAt_edit_profile() == 2 does not, since that flag is only checked in type 2.
                // setFocusable(false) also clears focusable-in-touch-mode, which the lines above
                // restore on the next bind.
                if (type == 1 && joinArrayList.get(position).getAt_join() == 2) {
                    view_url.editText.setEnabled(false);
                    view_url.editText.setFocusable(false);
                }
                if (type == 2 && joinArrayList.get(position).getAt_edit_profile() == 2) {
                    view_url.editText.setEnabled(false);
                    view_url.editText.setFocusable(false);
                }
                // The chosen hint is moved into the separate hint TextView and the EditText's own
                // hint is cleared, so the label shows in that TextView instead of inside the empty
                // field.
                view_url.hint.setText(view_url.editText.getHint().toString());
                view_url.editText.setHint("");
                break;
            case 1:
                // The text area uses the TextInputLayout's hint as its label, so there is no
                // per-ref hint mapping or label copy; the same watcher ordering and lock rules as
                // the text row apply.
                ViewHolderTextArea view_text_area = (ViewHolderTextArea) holder;
                ((ViewHolderTextArea) holder).myCustomEditTextListener.updatePosition(holder.getAdapterPosition());

                if (joinArrayList.get(position).getRequired() == 1) {
                    view_text_area.inputLayout.setHint(joinArrayList.get(position).getTitle()+"*");
                } else {
                    view_text_area.inputLayout.setHint(joinArrayList.get(position).getTitle());
                }
                view_text_area.editText.setText(joinArrayList.get(position).getValue());
                view_text_area.editText.setEnabled(true);
                view_text_area.editText.setFocusableInTouchMode(true);
                if (type == 1 && joinArrayList.get(position).getAt_join() == 2) {
                    view_text_area.editText.setEnabled(false);
                    view_text_area.editText.setFocusable(false);
                }
                if (type == 2 && joinArrayList.get(position).getAt_edit_profile() == 2) {
                    view_text_area.editText.setEnabled(false);
                    view_text_area.editText.setFocusable(false);
                }
                break;
            case 2:
                // Single choice: the item's value holds the id of the chosen JoinOption as a
                // decimal string, and the field displays that option's text.
                ViewHolderSelectable view_text_selectable = (ViewHolderSelectable) holder;
                if (joinArrayList.get(position).getRequired() == 1) {
                    view_text_selectable.inputLayout.setHint(joinArrayList.get(position).getTitle()+"*");
                } else {
                    view_text_selectable.inputLayout.setHint(joinArrayList.get(position).getTitle());
                }
                // A value that is empty, null or not a number fails to parse and leaves
                // selected_option at 0, so an option whose id is 0 is then shown. Example: value
                // "12" shows the option with id 12; if several options share that id, the last one
                // wins.
                int selected_option = 0;
                try {
                    selected_option = Integer.valueOf(joinArrayList.get(position).getValue());
                } catch (Exception e) {

                }

                for (JoinOption option : joinArrayList.get(position).getJoinOptions()) {
                    if (option.getId() == selected_option) {
                        view_text_selectable.editText.setText(option.getValue());
                    }
                }
                // A new builder is made on each bind and captures this bind's position; each
                // show() builds a fresh dialog from it.
                final AlertDialog.Builder adb = new AlertDialog.Builder(mContext);


                final ArrayList<CharSequence> arrayList = new ArrayList<>();
                for (JoinOption option : joinArrayList.get(position).getJoinOptions()) {
                    arrayList.add(option.getValue());
                }

                // The dialog always opens with the first option checked, whatever the current
                // value; the ListView's checked row is what Select reads.
                adb.setSingleChoiceItems(arrayList.toArray(new CharSequence[arrayList.size()]), 0, null);
                adb.setNegativeButton("Cancel", null);
                adb.setPositiveButton("Select", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // selectedPosition indexes both arrayList and getJoinOptions(), which were
                        // filled in the same order, so the shown text and the stored id come from
                        // the same option. Example: picking the second row of options
                        // (4,"A"),(9,"B") shows "B" and stores "9".
                        int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        String selectedText = (String) arrayList.get(selectedPosition);
                        view_text_selectable.editText.setText(selectedText);

                        int id = joinArrayList.get(position).getJoinOptions().get(selectedPosition).getId();

                        joinArrayList.get(position).setValue(String.valueOf(id));
                    }
                });
                adb.setTitle(joinArrayList.get(position).getTitle());

                Log.e("createcuti", "onBindViewHolder: " );
                // Reset for recycling, then locked by the same mode flags as the text rows.
                view_text_selectable.editText.setEnabled(true);
                view_text_selectable.editText.setFocusable(true);
                if (type == 1 && joinArrayList.get(position).getAt_join() == 2) {
                    view_text_selectable.editText.setEnabled(false);
                    view_text_selectable.editText.setFocusable(false);
                }
                if (type == 2 && joinArrayList.get(position).getAt_edit_profile() == 2) {
                    view_text_selectable.editText.setEnabled(false);
                    view_text_selectable.editText.setFocusable(false);
                }


                // Both gaining focus and a click open the dialog, so the field acts as a picker
                // rather than a text input; a locked field is disabled and not focusable, so
                // neither path fires.
                view_text_selectable.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            adb.show();
                        }
                    }
                });

                view_text_selectable.editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adb.show();
                    }
                });
                break;
            case 3:
                // updatePosition runs before setChecked because setChecked fires the listener,
                // which writes "1" or "0" into the item at the listener's position.
                ViewHolderCheckbox view_checkbox = (ViewHolderCheckbox) holder;
                ((ViewHolderCheckbox) holder).myCustomCheckBoxListener.updatePosition(holder.getAdapterPosition());
                view_checkbox.checkBox.setText(joinArrayList.get(position).getTitle());
                // Only "0" and "1" change the box; the value must not be null, since equals is
                // called on it.
                if (joinArrayList.get(position).getValue().equals("0")) {
                    view_checkbox.checkBox.setChecked(false);
                } else if (joinArrayList.get(position).getValue().equals("1")) {
                    view_checkbox.checkBox.setChecked(true);
                }
                break;

            case 4:
                // The picture comes from the item's in-memory Bitmap first, then from its value
                // used as a Picasso load path, and otherwise from the flat avatar drawable.
                ViewHolderPhoto viewHolderPhoto = (ViewHolderPhoto) holder;
                Log.e("phototag", "onBindViewHolder: "+joinArrayList.get(position).getBitmap() );
                Log.e("phototag2", "onBindViewHolder: "+joinArrayList.get(position).getValue() );
                if (joinArrayList.get(position).getBitmap() == null) {
                    if (!joinArrayList.get(position).getValue().equals("")) {
                        Log.e("phototag25", "onBindViewHolder: "+joinArrayList.get(position).getValue() );
                        //Picasso
                        Picasso.get()
                                .load(joinArrayList.get(position).getValue())
                                .into(viewHolderPhoto.circleImageView);

                        // Rotating a loaded photo fetches it again through Picasso to get a
                        // Bitmap, then hands it to onItemRotate with rotate value 1 and the item;
                        // a failed load does nothing.
                        viewHolderPhoto.rotate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Picasso.get().load(joinArrayList.get(position).getValue()).into(new Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                        Log.e("phototag252", "onBindViewHolder: "+joinArrayList.get(position).getValue() );
                                        listener.onItemRotate(viewHolderPhoto.circleImageView, bitmap, 1, joinArrayList.get(position));
                                    }

                                    @Override
                                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                                    }
                                });
                            }
                        });
                    } else {
                        Log.e("phototag22", "onBindViewHolder: "+joinArrayList.get(position).getValue() );
                        viewHolderPhoto.circleImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
                    }
                } else {
                    Log.e("imagesito113", "onBitmapLoaded: " + joinArrayList.get(position).getBitmap());
                    viewHolderPhoto.circleImageView.setImageBitmap(joinArrayList.get(position).getBitmap());
                    // With an in-memory bitmap the rotate request passes that bitmap straight
                    // through, reading it from the item at click time.
                    viewHolderPhoto.rotate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onItemRotate(viewHolderPhoto.circleImageView, joinArrayList.get(position).getBitmap(), 1, joinArrayList.get(position));
                        }
                    });
                }
                // bind runs for every photo branch, wiring the photo tap and setting the rotate
                // and LinkedIn button visibility.
                viewHolderPhoto.bind(joinArrayList.get(position), listener);
                break;
            case 5:
                // URL rows map hints exactly as the text row does and move the hint into the label
                // TextView, keeping the same watcher ordering, but do not apply the read-only
                // checks of the other rows.
                ViewHolderUrl view_button = (ViewHolderUrl) holder;
                ((ViewHolderUrl) holder).myCustomEditTextListener.updatePosition(holder.getAdapterPosition());
                if (joinArrayList.get(position).getRequired() == 1) {
                    switch (joinArrayList.get(position).getRef()) {
                        case "facebook":
                            view_button.editText.setHint(mContext.getResources().getString(R.string.facebook_hint)+"*");
                            break;
                        case "instagram":
                            view_button.editText.setHint(mContext.getResources().getString(R.string.instagram_hint)+"*");
                            break;
                        case "linkedin":
                            view_button.editText.setHint(mContext.getResources().getString(R.string.linkedin_hint)+"*");
                            break;
                        case "twitter":
                            view_button.editText.setHint(mContext.getResources().getString(R.string.twitter_hint)+"*");
                            break;
                        case "youtube":
                            view_button.editText.setHint(mContext.getResources().getString(R.string.youtube_hint)+"*");
                            break;
                        case "behance":
                            view_button.editText.setHint(mContext.getResources().getString(R.string.behance_hint)+"*");
                            break;
                        case "soundcloud":
                            view_button.editText.setHint(mContext.getResources().getString(R.string.soundcloud_hint)+"*");
                            break;
                        default:
                            view_button.editText.setHint(joinArrayList.get(position).getTitle()+"*");
                            break;
                    }

                } else {
                    switch (joinArrayList.get(position).getRef()) {
                        case "facebook":
                            view_button.editText.setHint(mContext.getResources().getString(R.string.facebook_hint));
                            break;
                        case "instagram":
                            view_button.editText.setHint(mContext.getResources().getString(R.string.instagram_hint));
                            break;
                        case "linkedin":
                            view_button.editText.setHint(mContext.getResources().getString(R.string.linkedin_hint));
                            break;
                        case "twitter":
                            view_button.editText.setHint(mContext.getResources().getString(R.string.twitter_hint));
                            break;
                        case "youtube":
                            view_button.editText.setHint(mContext.getResources().getString(R.string.youtube_hint));
                            break;
                        case "behance":
                            view_button.editText.setHint(mContext.getResources().getString(R.string.behance_hint));
                            break;
                        case "soundcloud":
                            view_button.editText.setHint(mContext.getResources().getString(R.string.soundcloud_hint));
                            break;
                        default:
                            view_button.editText.setHint(joinArrayList.get(position).getTitle());
                            break;
                    }
                }
                view_button.editText.setText(joinArrayList.get(position).getValue());
                view_button.hint.setText(view_button.editText.getHint().toString());
                view_button.editText.setHint("");
                break;
            case 6:
                // Multiple choice: the value is a comma-separated list of option ids without
                // spaces, and the field shows the matching option texts joined with ", ".
                ViewHolderSelectable view_text_selectable2 = (ViewHolderSelectable) holder;
                if (joinArrayList.get(position).getRequired() == 1) {
                    view_text_selectable2.inputLayout.setHint(joinArrayList.get(position).getTitle()+"*");
                } else {
                    view_text_selectable2.inputLayout.setHint(joinArrayList.get(position).getTitle());
                }
                // Example: options (3,"Red"),(5,"Blue"),(7,"Green") with value "7,3" display
                // "Green, Red", following the order of ids in the value. An empty value splits
                // into one empty string that matches no id, so the field stays empty.
                String[] values_string = joinArrayList.get(position).getValue().split(",");
                ArrayList<CharSequence> selectedValues = new ArrayList<>();
                for (String value_string : values_string) {
                    for (JoinOption option : joinArrayList.get(position).getJoinOptions()) {
                        if (String.valueOf(option.getId()).equals(value_string)) {
                            selectedValues.add(option.getValue());
                        }
                    }
                }
                view_text_selectable2.editText.setText(TextUtils.join(", ", selectedValues));
                final AlertDialog.Builder adb2 = new AlertDialog.Builder(mContext);
                final ArrayList<CharSequence> arrayList2 = new ArrayList<>();
                for (JoinOption option : joinArrayList.get(position).getJoinOptions()) {
                    arrayList2.add(option.getValue());
                }
                CharSequence[] items = arrayList2.toArray(new CharSequence[arrayList2.size()]);
                // items_bool marks which options are checked, in option order; for the example it
                // holds true, false, true. The click listener keeps it in step with the dialog,
                // and Select reads it.
                final boolean[] items_bool = new boolean[arrayList2.size()];
                for (int i = 0; i < items_bool.length; i++) {
                    items_bool[i] = Arrays.asList(values_string).contains(String.valueOf(joinArrayList.get(position).getJoinOptions().get(i).getId()));
                }
                adb2.setMultiChoiceItems(items, items_bool, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int item, boolean s) {
                        items_bool[item] = s;
                    }
                });
                adb2.setNegativeButton("Cancel", null);
                adb2.setPositiveButton("Select", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Select rebuilds text and value from items_bool in option order, so the
                        // example saves "3,7" and shows "Red, Green" even though the value was
                        // "7,3"; with nothing checked the value becomes the empty string.
                        ArrayList<String> positions = new ArrayList<>();
                        ArrayList<CharSequence> selectedValues = new ArrayList<>();
                        for (int i = 0; i < items_bool.length; i++) {
                            if (items_bool[i]) {

                                selectedValues.add(arrayList2.get(i));
                                positions.add(String.valueOf(joinArrayList.get(position).getJoinOptions().get(i).getId()));
                            }
                        }
                        view_text_selectable2.editText.setText(TextUtils.join(", ", selectedValues));
                        joinArrayList.get(position).setValue(TextUtils.join(",", positions));

                    }
                });
                adb2.setTitle(joinArrayList.get(position).getTitle());

                // Same reset-then-lock handling and dialog triggers as the single-choice row.
                view_text_selectable2.editText.setEnabled(true);
                view_text_selectable2.editText.setFocusable(true);
                if (type == 1 && joinArrayList.get(position).getAt_join() == 2) {
                    view_text_selectable2.editText.setEnabled(false);
                    view_text_selectable2.editText.setFocusable(false);
                }
                if (type == 2 && joinArrayList.get(position).getAt_edit_profile() == 2) {
                    view_text_selectable2.editText.setEnabled(false);
                    view_text_selectable2.editText.setFocusable(false);
                }

                view_text_selectable2.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            adb2.show();
                        }
                    }
                });

                view_text_selectable2.editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adb2.show();
                    }
                });
                break;
            default:
                break;
        }


    }


    /**
     * One watcher belongs to each text, text area and URL holder; its position starts at 0, is
     * moved on each bind, and every text change copies the whole text into that item's value.
     */
    private class MyCustomEditTextListener implements TextWatcher {
        private int position;

        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            joinArrayList.get(position).setValue(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // no op
        }
    }

    /**
     * Per-checkbox listener that stores the checked state as "1" or "0" in the item at its current
     * position.
     */
    private class MyCustomCheckBoxListener implements CheckBox.OnCheckedChangeListener {
        private int position;

        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                joinArrayList.get(position).setValue("1");
            } else {
                joinArrayList.get(position).setValue("0");
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per Join item; the button row is also an entry in the list, identified by type
        // 20.
        return joinArrayList.size();
    }


    /**
     * Holder for plain text rows: the watcher is attached once here and re-targeted by
     * updatePosition, so binding never stacks extra watchers on a reused EditText.
     */
    class ViewHolderText extends RecyclerView.ViewHolder {
        public EditText editText;
        public TextView hint;
        public MyCustomEditTextListener myCustomEditTextListener;


        public ViewHolderText(View view, MyCustomEditTextListener custom_edit_text) {
            super(view);
            editText = (EditText) view.findViewById(R.id.dynamic_join_text);
            hint = (TextView) view.findViewById(R.id.dynamic_join_hint);
            this.myCustomEditTextListener = custom_edit_text;

            editText.addTextChangedListener(myCustomEditTextListener);
        }


    }

    /**
     * Same views and watcher setup as ViewHolderText; only the view type and the bind branch
     * differ.
     */
    class ViewHolderUrl extends RecyclerView.ViewHolder {
        public EditText editText;
        public TextView hint;
        public MyCustomEditTextListener myCustomEditTextListener;


        public ViewHolderUrl(View view, MyCustomEditTextListener custom_edit_text) {
            super(view);
            editText = (EditText) view.findViewById(R.id.dynamic_join_text);
            hint = (TextView) view.findViewById(R.id.dynamic_join_hint);
            this.myCustomEditTextListener = custom_edit_text;

            editText.addTextChangedListener(myCustomEditTextListener);
        }


    }

    /**
     * Text area holder; its label lives on the TextInputLayout rather than in a separate TextView.
     */
    class ViewHolderTextArea extends RecyclerView.ViewHolder {
        public TextInputEditText editText;
        public MyCustomEditTextListener myCustomEditTextListener;
        public TextInputLayout inputLayout;


        public ViewHolderTextArea(View view, MyCustomEditTextListener custom_edit_text) {
            super(view);
            editText = (TextInputEditText) view.findViewById(R.id.dynamic_join_text_area);
            inputLayout = (TextInputLayout) view.findViewById(R.id.dynamic_join_text_area_input);
            this.myCustomEditTextListener = custom_edit_text;

            editText.addTextChangedListener(myCustomEditTextListener);
        }


    }

    /**
     * Holder shared by the single- and multiple-choice rows; it has no watcher because their
     * values change only through the dialogs.
     */
    class ViewHolderSelectable extends RecyclerView.ViewHolder {
        public TextInputEditText editText;
        public TextInputLayout inputLayout;


        public ViewHolderSelectable(View view) {
            super(view);
            editText = (TextInputEditText) view.findViewById(R.id.dynamic_join_selectable);
            inputLayout = (TextInputLayout) view.findViewById(R.id.dynamic_join_selectable_input);
        }


    }

    /**
     * The checked listener is attached once here and re-targeted on each bind, like the text
     * watchers.
     */
    class ViewHolderCheckbox extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public MyCustomCheckBoxListener myCustomCheckBoxListener;


        public ViewHolderCheckbox(View view, MyCustomCheckBoxListener myCustomCheckBoxListener2) {
            super(view);
            checkBox = (CheckBox) view.findViewById(R.id.dynamic_join_checkbox);
            myCustomCheckBoxListener = myCustomCheckBoxListener2;

            checkBox.setOnCheckedChangeListener(myCustomCheckBoxListener);
        }


    }

    /**
     * Holder for the photo row, with the image, a rotate control and a LinkedIn button.
     */
    class ViewHolderPhoto extends RecyclerView.ViewHolder {
        public CircleImageView circleImageView;
        public ImageView rotate;
        public LinearLayout linkedinButton;


        public ViewHolderPhoto(View view) {
            super(view);
            circleImageView = (CircleImageView) view.findViewById(R.id.dynamic_join_photo);
            rotate = (ImageView) view.findViewById(R.id.dynamic_join_rotate_img);
            linkedinButton = (LinearLayout) view.findViewById(R.id.dynamic_join_linkedin);

        }


        /**
         * Example: type 1 with linkedin 1 shows the LinkedIn button, while type 2 hides it
         * whatever linkedin is. The photo tap passes the item and the rotate view to onItemClick.
         */
        public void bind(final Join photo, final OnItemClickListener listener) {
            circleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(photo, rotate);
                }
            });
            rotate.setVisibility(View.VISIBLE);

            if (type == 2) {
                linkedinButton.setVisibility(View.GONE);
            } else {
                if(linkedin==1){
                    linkedinButton.setVisibility(View.VISIBLE);
                }else{
                    linkedinButton.setVisibility(View.GONE);
                }
            }
            linkedinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onLinkedinClick();
                }
            });
        }
    }

    class ViewHolderButton extends RecyclerView.ViewHolder {
        public Button button;


        public ViewHolderButton(View view) {
            super(view);
            button = (Button) view.findViewById(R.id.dynamic_join_button);
        }


        /**
         * The button takes its colour from PreferencesNorralix, and its click passes the list it
         * was bound with, which is the same static list the other rows write into.
         */
        public void bind(final ArrayList<Join> photo, final OnItemClickListener listener) {
            button.setBackgroundColor(PreferencesNorralix.getColor(mContext));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onButtonClick(photo);
                }
            });
        }

    }


    /**
     * Callbacks to the screen hosting the form; this adapter always passes 1 as rotate_value to
     * onItemRotate, and onButtonClick receives the edited list.
     */
    public interface OnItemClickListener {
        void onItemClick(Join item, ImageView rotate);

        void onLinkedinClick();

        void onButtonClick(ArrayList<Join> item);

        void onItemRotate(CircleImageView item, Bitmap bitmap, int rotate_value, Join join);
    }
}
