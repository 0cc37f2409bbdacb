/*
 * Shows one quiz question with its answers and records the user's choice in static lists held by
 * DetailQuizActivity. newInstance puts the quiz, question and type into the arguments, and
 * onCreate reads them back before onCreateView runs. A tap marks one answer selected and updates
 * two records keyed by the question id, adding each record if it is missing. One record stores the
 * answer's letter and correctness; the other stores the answer id.
 */
package com.norralix.innova2019.quiz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.quiz.model.Quiz;
import com.norralix.innova2019.quiz.model.QuizAnswer;
import com.norralix.innova2019.quiz.model.QuizQuestion;
import com.norralix.innova2019.quiz.model.QuizToSend;
import com.norralix.innova2019.quiz.model.QuizToSendList;

import java.util.ArrayList;

public class QuizQuestionFragment extends Fragment {

    private Quiz quiz;
    private QuizQuestion quizQuestion;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private TextView textView;
    private TextView textView2;
    private ArrayList<QuizAnswer> quizAnswerArrayList;
    private QuizAnswersAdapter quizAnswersAdapter;
    private int type=0;
    private int answer_selected=0;

    public static QuizQuestionFragment newInstance(Quiz quiz, QuizQuestion quizQuestion, int type) {

        QuizQuestionFragment fragment = new QuizQuestionFragment();
        Bundle args = new Bundle();
        args.putSerializable("quiz", quiz);
        args.putSerializable("question", quizQuestion);
        // Stored as an autoboxed Integer, which getInt in onCreate reads back.
        args.putSerializable("type", type);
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
        View view = inflater.inflate(R.layout.fragment_quiz_question, container, false);

        textView = view.findViewById(R.id.quiz_question_title);
        ((ConstraintLayout) view.findViewById(R.id.backFragQuiz)).setBackgroundColor(PreferencesNorralix.getColor(getContext()));

        textView2 = view.findViewById(R.id.quiz_question_title_2);

        // Type 1 takes the questions from the Gson list, any other type from the regular list;
        // both run the same scan.
        if(type==1)
        {
            for (QuizQuestion quizQuestion : quiz.getGsonQuestionArrayList())
            {
                // Only a strictly longer question replaces the text, so the longest wins and the
                // first wins a tie: for lengths 10, 25 and 25 the first 25-character question is
                // kept.
                if(quizQuestion.getQuestion().length() > textView2.getText().toString().length()){
                    textView2.setText(quizQuestion.getQuestion());
                }
            }
        }
        else
        {
            for (QuizQuestion quizQuestion : quiz.getQuizQuestionArrayList())
            {
                if(quizQuestion.getQuestion().length() > textView2.getText().toString().length()){
                    textView2.setText(quizQuestion.getQuestion());
                }
            }
        }


        // The field is used here; the loop variable above shadows it only inside the loops.
        textView.setText(quizQuestion.getQuestion());

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_answers_quiz);
        quizAnswerArrayList = new ArrayList<>();

        linearLayoutManager = new LinearLayoutManager(getActivity());

        // The new list holds the question's own answer objects, so setSelected below also changes
        // them.
        quizAnswerArrayList.addAll(quizQuestion.getQuizAnswerArrayList());
        quizAnswersAdapter = new QuizAnswersAdapter(getActivity(), quizAnswerArrayList, new QuizAnswersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(QuizAnswer quizAnswer) {
                // Flags set when a record for this question already exists in the first or second
                // static list.
                int found = 0;
                int found3 = 0;

                    int index = 0;
                    String valAnswer = "";
                    // index tracks the position so the tapped answer gets its letter; the third
                    // answer gets alphabet[2]. Every other answer is set to 0, so at most one
                    // stays selected.
                    for (QuizAnswer quizAnswer2 : quizAnswerArrayList) {
                        if (quizAnswer2.getId() == quizAnswer.getId()){
                            valAnswer = String.valueOf(DetailQuizActivity.alphabet[index]);
                            quizAnswer2.setSelected(1);
                        }
                        else
                        {
                            quizAnswer2.setSelected(0);
                        }
                        index++;
                    }

                    // Repaints every row so the old choice loses its selected style.
                    quizAnswersAdapter.notifyDataSetChanged();

                    // Updates every record whose id equals this question's id, replacing an
                    // earlier answer.
                    for (QuizToSend quizToSend : DetailQuizActivity.quizToSendArrayList) {

                        if (quizToSend.getId() == quizQuestion.getId()) {
                            found = 1;
                            quizToSend.setAnswers(valAnswer);
                            quizToSend.setCorrect(quizAnswer.getCorrect());
                        }
                    }

                    // Adds a record only when none matched, so each question has at most one
                    // record made here.
                    if(found==0) {
                        QuizToSend quizToSend = new QuizToSend();
                        quizToSend.setId(quizQuestion.getId());
                        quizToSend.setAnswers(valAnswer);
                        quizToSend.setCorrect(quizAnswer.getCorrect());

                        DetailQuizActivity.quizToSendArrayList.add(quizToSend);
                    }

                    // Same check-then-add for the second list, which stores the answer id rather
                    // than its letter.
                    for (QuizToSendList quizToSendList : DetailQuizActivity.quizToSendListArrayList) {

                        if (quizToSendList.getQuestion() == quizQuestion.getId()) {
                            found3 = 1;
                            quizToSendList.setAnswers(quizAnswer.getId());
                        }
                    }

                    if(found3==0) {
                        QuizToSendList quizToSendList = new QuizToSendList();
                        quizToSendList.setQuestion(quizQuestion.getId());
                        quizToSendList.setAnswers(quizAnswer.getId());

                        DetailQuizActivity.quizToSendListArrayList.add(quizToSendList);
                    }

            }
        });

        quizAnswersAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(quizAnswersAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Scrolling is left to the parent layout instead of the answer list.
        recyclerView.setNestedScrollingEnabled(false);

        return view;
    }
}
