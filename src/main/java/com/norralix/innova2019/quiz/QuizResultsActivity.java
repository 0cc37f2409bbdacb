/*
 * Shows a finished quiz's questions one per page in a swipeable pager, with dot indicators and a
 * "Pregunta X de N" counter. The quiz arrives as a serialized Intent extra, and an int "type"
 * extra picks where the questions come from: type 1 parses the quiz's stored JSON string, and any
 * other value uses its in-memory question list. onCreate builds one result fragment per question,
 * hands that list to the nested pager adapter, wires the indicator to the pager, and keeps the
 * counter in step with the selected page. The up button finishes the activity.
 */
package com.norralix.innova2019.quiz;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.quiz.model.Quiz;
import com.norralix.innova2019.quiz.model.QuizQuestion;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class QuizResultsActivity extends AppCompatActivity {

    private Quiz quiz;
    private int type;

    private ViewPager viewPager;
    private TextView total_questions;
    private CircleIndicator circleIndicator;
    private FragmentPagerAdapter fragmentPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quiz_results);

        if (getSupportActionBar() != null) {
            // The action bar and, further down, the indicator strip both take the color stored in
            // PreferencesNorralix, so the header and the dots area match.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
        }

        quiz = new Quiz();
        quiz = (Quiz) getIntent().getSerializableExtra("quiz");
        // A missing "type" extra defaults to 0, which selects the in-memory question list below.
        type = getIntent().getIntExtra("type", 0);

        viewPager = (ViewPager) findViewById(R.id.viewPagerQuizResults);
        total_questions = (TextView) findViewById(R.id.detail_quiz_total_questions);
        circleIndicator = (CircleIndicator) findViewById(R.id.indicatorQuizResults);


        Log.e("holiwiiis", "onCreate: "+quiz );
        // The title is set only when a quiz extra was supplied.
        if (quiz != null) {
            setTitle(quiz.getTitle());
        }

        ConstraintLayout layoutIndicator = (ConstraintLayout) findViewById(R.id.layoutIndicator);

        layoutIndicator.setBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));

        // One fragment per question, in list order, so page index i shows question i; the same
        // type value is passed on to every fragment.
        List<Fragment> fragments = new ArrayList<>();
        if (type == 1) {
            for (QuizQuestion quizQuestion : quiz.getGsonQuestionArrayList()) {
                fragments.add(QuizQuestionResultFragment.newInstance(quiz, quizQuestion, 1));
            }
        }else{
            for (QuizQuestion quizQuestion : quiz.getQuizQuestionArrayList()) {
                fragments.add(QuizQuestionResultFragment.newInstance(quiz, quizQuestion, 0));
            }

        }

        fragmentPagerAdapter = new QuizPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentPagerAdapter);
        circleIndicator.setViewPager(viewPager);
        // Registering the indicator's observer lets the dots redraw whenever the adapter reports a
        // data change.
        fragmentPagerAdapter.registerDataSetObserver(circleIndicator.getDataSetObserver());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // Positions are zero-based, so selecting position 2 of a five-question quiz shows
                // "Pregunta 3 de 5"; for type 1 the JSON is parsed again on every page change just
                // to get the count.
                if (type == 1) {
                    total_questions.setText("Pregunta " + (position + 1) + " de " + quiz.getGsonQuestionArrayList().size());

                } else {
                    total_questions.setText("Pregunta " + (position + 1) + " de " + quiz.getQuizQuestionArrayList().size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // onPageSelected does not fire for the page shown at start, so the counter for the first
        // page is set here.
        if (type == 1) {
            total_questions.setText("Pregunta 1 de " + quiz.getGsonQuestionArrayList().size());

        } else {
            total_questions.setText("Pregunta 1 de " + quiz.getQuizQuestionArrayList().size());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;

        }
        // Home still falls through to the superclass after finish(), and the superclass result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Serves a fixed, prebuilt list of fragments: getCount and getItem only index into it, so the
     * list must not change unless the adapter is notified.
     */
    public static class QuizPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public QuizPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            if (fm.getFragments() != null) {
                fm.getFragments().clear();
            }
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }
    }

}
