/*
 * Shows one quiz question in result form, with its answers listed by QuizResultsAdapter, which
 * also receives the whole quiz. Its arguments and title setup match the question screen, but taps
 * on answers do nothing.
 */
package com.norralix.innova2019.quiz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.quiz.model.Quiz;
import com.norralix.innova2019.quiz.model.QuizAnswer;
import com.norralix.innova2019.quiz.model.QuizQuestion;

import java.util.ArrayList;

public class QuizQuestionResultFragment extends Fragment {

    private Quiz quiz;
    private QuizQuestion quizQuestion;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private TextView textView;
    private ArrayList<QuizAnswer> quizAnswerArrayList;
    private QuizResultsAdapter quizResultsAdapter;
    private TextView textView2;
    private int type;

    public static QuizQuestionResultFragment newInstance(Quiz quiz, QuizQuestion quizQuestion, int type) {

        QuizQuestionResultFragment fragment = new QuizQuestionResultFragment();
        Bundle args = new Bundle();
        args.putSerializable("quiz", quiz);
        args.putSerializable("question", quizQuestion);
        // Stored with putInt here, so getInt in onCreate reads it back directly.
        args.putInt("type", type);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        quiz = (Quiz) getArguments().getSerializable("quiz");
        quizQuestion = (QuizQuestion) getArguments().getSerializable("question");
        type = getArguments().getInt("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quiz_question_result, container, false);

        textView = view.findViewById(R.id.quiz_question_title);
        textView2 = view.findViewById(R.id.quiz_question_title_2);

        ((RelativeLayout) view.findViewById(R.id.layoutResultBack)).setBackgroundColor(PreferencesNorralix.getColor(getContext()));

        // Both branches set the second title to the longest question text, keeping the first on a
        // tie. They differ only in which question list they read.
        if(type==1) {

            for (QuizQuestion quizQuestion : quiz.getGsonQuestionArrayList())
            {
                if(quizQuestion.getQuestion().length() > textView2.getText().toString().length()){
                    textView2.setText(quizQuestion.getQuestion());
                }
            }

            // Uses the field; the loop variable shadows it only inside the loop.
            textView.setText(quizQuestion.getQuestion());
        }
        else
        {
            for (QuizQuestion quizQuestion : quiz.getQuizQuestionArrayList())
            {
                if(quizQuestion.getQuestion().length() > textView2.getText().toString().length()){
                    textView2.setText(quizQuestion.getQuestion());
                }
            }

            textView.setText(quizQuestion.getQuestion());
        }


        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_answers_quiz);
        quizAnswerArrayList = new ArrayList<>();

        linearLayoutManager = new LinearLayoutManager(getActivity());

        // The new list holds the question's own answer objects.
        quizAnswerArrayList.addAll(quizQuestion.getQuizAnswerArrayList());
        // The empty listener means taps on result rows have no effect.
        quizResultsAdapter = new QuizResultsAdapter(getActivity(), quiz, quizAnswerArrayList, new QuizResultsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(QuizAnswer quizAnswer) {

            }
        });

        quizResultsAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(quizResultsAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Scrolling is left to the parent layout instead of the answer list.
        recyclerView.setNestedScrollingEnabled(false);

        return view;
    }
}
