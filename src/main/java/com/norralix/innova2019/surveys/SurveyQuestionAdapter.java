/*
 * Adapter that turns a list of SurveyQuestion objects into RecyclerView rows, one row kind per
 * question type, and writes the user's answers back into those same objects. getItemViewType
 * reports each question's type, onCreateViewHolder picks a holder class for it, and
 * onBindViewHolder fills the holder and attaches a listener that stores typed text, star ratings
 * or the checked option id through setValue. The button row hands the whole list to the
 * OnItemClickListener, so the caller receives every answer collected so far. Each text row owns
 * one TextWatcher whose target position must be refreshed on every bind.
 */
package com.norralix.innova2019.surveys;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;

import java.util.ArrayList;
import java.util.Map;

public class SurveyQuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference exactly as given to the constructor; the listeners call setValue on its
     * elements, so the caller's own list ends up holding the answers.
     */
    private ArrayList<SurveyQuestion> surveyArrayList;
    /**
     * Used to build radio buttons and to read the saved color for title and button rows.
     */
    private Context mContext;
    private final OnItemClickListener listener;

    public SurveyQuestionAdapter(Context context, ArrayList<SurveyQuestion> surveyArrayList, OnItemClickListener listener) {
        super();
        this.mContext = context;
        this.surveyArrayList = surveyArrayList;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        SurveyQuestion question = surveyArrayList.get(position);

        // The question type number doubles as the view type, so onCreateViewHolder and
        // onBindViewHolder switch on the same values.
        return question.getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View viewType0 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_survey_text, parent, false);
        View viewType2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_survey_choice, parent, false);
        View viewType3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_survey_rating, parent, false);
        View viewType4 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_survey_button, parent, false);
        View viewType10 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_survey_title, parent, false);
        // Types map as 0 text, 1 rating, 2 choice, 10 title and 20 button; any other number gets a
        // text row.
        switch (viewType) {
            case 0:
                // Each text holder gets its own watcher, attached once in the holder constructor,
                // so recycling the holder never stacks watchers on the field.
                return new ViewHolderText(viewType0, new MyCustomEditTextListener());
            case 1:
                return new ViewHolderRating(viewType3);
            case 2:
                return new ViewHolderChoice(viewType2);
            case 10:
                return new ViewHolderTitle(viewType10);
            case 20:
                return new ViewHolderButton(viewType4);
            default:
                return new ViewHolderText(viewType0, new MyCustomEditTextListener());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SurveyQuestion surveyQuestion = surveyArrayList.get(position);

        switch (holder.getItemViewType()) {
            case 0:
                final ViewHolderText viewHolderText = (ViewHolderText) holder;

                // Done before setText below, because setText fires onTextChanged and the watcher
                // must already point at this row's question, not at the one the recycled holder
                // showed before.
                viewHolderText.myCustomEditTextListener.updatePosition(holder.getAdapterPosition());

                // A required flag of 1 marks the label with a trailing asterisk, so "Age" shows as
                // "Age*".
                if(surveyQuestion.getRequired() == 1) {
                    viewHolderText.textView.setText(surveyQuestion.getQuestion() + "*");
                } else {
                    viewHolderText.textView.setText(surveyQuestion.getQuestion());
                }

                // The field shows the stored value, and the watcher writes it back, so an empty
                // field stores "".
                viewHolderText.editText.setText(surveyQuestion.getValue());

                break;
            case 1:
                final ViewHolderRating viewHolderRating = (ViewHolderRating) holder;

                if(surveyQuestion.getRequired() == 1) {
                    viewHolderRating.textView.setText(surveyQuestion.getQuestion() + "*");
                } else {
                    viewHolderRating.textView.setText(surveyQuestion.getQuestion());
                }

                // The star count comes from the question, and a step of 1 keeps every rating a
                // whole number of stars.
                viewHolderRating.ratingBar.setNumStars(surveyQuestion.getStars());
                viewHolderRating.ratingBar.setStepSize(1);

                // Setting a new listener on each bind ties the recycled bar to the current
                // question only.
                viewHolderRating.ratingBar
                        .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                            @Override
                            public void onRatingChanged(RatingBar ratingBar, float rating,
                                                        boolean fromUser) {
                                // Rounding turns the float into a whole star count, so a rating of
                                // 3.0 is stored as "3".
                                int rating1 = Math.round(rating);
                                surveyQuestion.setValue(String.valueOf(rating1));
                            }
                        });

                break;
            case 2:
                ViewHolderChoice viewHolderChoice = (ViewHolderChoice) holder;

                if(surveyQuestion.getRequired() == 1) {
                    viewHolderChoice.textView.setText(surveyQuestion.getQuestion() + "*");
                } else {
                    viewHolderChoice.textView.setText(surveyQuestion.getQuestion());
                }

                // The buttons of an earlier bind are removed first, so each option shows once.
                viewHolderChoice.radioGroup.removeAllViews();
                if (surveyQuestion.getOptionMap() != null) {

                    // Each option map supplies an "id", parsed as an integer and used as the
                    // button's view id, and a "text" shown as its label; a non-numeric id throws
                    // NumberFormatException here.
                    for(int i = 0;i <= surveyQuestion.getOptionMap().size() - 1;i++){
                        RadioButton rb = new RadioButton(mContext);
                        rb.setId(Integer.parseInt(surveyQuestion.getOptionMap().get(i).get("id")));
                        rb.setText(surveyQuestion.getOptionMap().get(i).get("text"));
                        viewHolderChoice.radioGroup.addView(rb);
                    }
                }

                viewHolderChoice.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // The stored answer is the option id, not its text: checking an option
                        // with id "7" and text "Yes" stores "7".
                        surveyQuestion.setValue(String.valueOf(checkedId));
                    }
                });

                break;
            case 10:
                ViewHolderTitle viewHolderTitle = (ViewHolderTitle) holder;
                // Title rows take their background from the color saved in PreferencesNorralix.
                viewHolderTitle.textView.setBackgroundColor(PreferencesNorralix.getColor(mContext));
                viewHolderTitle.textView.setText(surveyQuestion.getQuestion());
                break;
            case 20:
                ((ViewHolderButton) holder).bind(surveyArrayList, listener);
                break;

        }


    }

    @Override
    public int getItemCount() {
        return surveyArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public EditText text;
        public RatingBar ratingBar;
        public RadioGroup radioGroup;
        public Button button;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.item_survey_title);
            text = (EditText) view.findViewById(R.id.item_survey_text);
            ratingBar = (RatingBar) view.findViewById(R.id.item_survey_rating);
            radioGroup = (RadioGroup) view.findViewById(R.id.item_survey_choice);

        }

        public void bind(final SurveyQuestion item, final OnItemClickListener listener) {
        }
    }


    class ViewHolderRating extends RecyclerView.ViewHolder {

        public TextView textView;
        public RatingBar ratingBar;

        public ViewHolderRating(final View view) {

            super(view);

            ratingBar = (RatingBar) view.findViewById(R.id.item_survey_rating);
            textView = (TextView) view.findViewById(R.id.item_survey_title);

        }
    }

    class ViewHolderChoice extends RecyclerView.ViewHolder {

        public TextView textView;
        public RadioGroup radioGroup;

        public ViewHolderChoice(final View view) {

            super(view);

            radioGroup = (RadioGroup) view.findViewById(R.id.item_survey_choice);
            textView = (TextView) view.findViewById(R.id.item_survey_title);

        }
    }

    /**
     * Text row holder; its watcher lives as long as the holder and is retargeted through
     * updatePosition whenever the holder shows another row.
     */
    class ViewHolderText extends RecyclerView.ViewHolder {

        public TextView textView;
        public EditText editText;
        public MyCustomEditTextListener myCustomEditTextListener;

        public ViewHolderText(final View view, MyCustomEditTextListener myCustomEditTextListener) {

            super(view);

            editText = (EditText) view.findViewById(R.id.item_survey_text);
            textView = (TextView) view.findViewById(R.id.item_survey_title);

            // Set the "Listener"
            this.myCustomEditTextListener = myCustomEditTextListener;
            editText.addTextChangedListener(this.myCustomEditTextListener);

        }

    }

    class ViewHolderTitle extends RecyclerView.ViewHolder {

        public TextView textView;

        public ViewHolderTitle(final View view) {

            super(view);

            textView = (TextView) view.findViewById(R.id.item_survey_title_type);

        }

    }

    class ViewHolderButton extends RecyclerView.ViewHolder {

        public Button button;

        public ViewHolderButton(final View view) {

            super(view);

            button = (Button) view.findViewById(R.id.item_survey_button);

        }
        public void bind(final ArrayList<SurveyQuestion> surveyQuestionArrayList, final OnItemClickListener listener) {
            // Uses the same saved color as title rows, drawn at 80% opacity.
            button.setBackgroundColor(PreferencesNorralix.getColor(mContext));
            button.setAlpha(0.8f);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onButtonClick(surveyQuestionArrayList);
                }
            });
        }

    }

    /**
     * Called with the adapter's full question list when the button row is tapped.
     */
    public interface OnItemClickListener {
        void onButtonClick(ArrayList<SurveyQuestion> surveyQuestionList);
    }

    /**
     * Writes every text change into the question at the stored adapter index, so that index must
     * be refreshed whenever the holder is bound to another row.
     */
    private class MyCustomEditTextListener implements TextWatcher {
        private int position;

        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Stores the whole current text on each change, so typing "ok" stores "o" and then
            // "ok".
            surveyArrayList.get(position).setValue(charSequence.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // no op
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // no op
        }
    }
}
