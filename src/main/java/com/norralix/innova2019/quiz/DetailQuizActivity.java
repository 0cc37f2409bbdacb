/*
 * Runs a single timed quiz on one screen. It shows an intro dialog, then a 3-2-1-GO fade
 * countdown, then a CountDownTimer while the user pages through one QuizQuestionFragment per
 * question. The intent's "type" extra picks which question list of the Quiz feeds the pages, and
 * the same choice is repeated when counting questions and when writing results back. Answers
 * collect in the two static lists, which onCreate empties; nextQuestion advances pages until every
 * question has an entry, then tallies the entries and posts them through Volley. The server's
 * "error" code picks the final dialog, while the timer running out opens a time-out dialog
 * instead.
 */
package com.norralix.innova2019.quiz;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.quiz.model.Quiz;
import com.norralix.innova2019.quiz.model.QuizAnswer;
import com.norralix.innova2019.quiz.model.QuizQuestion;
import com.norralix.innova2019.quiz.model.QuizToSend;
import com.norralix.innova2019.quiz.model.QuizToSendList;
import com.norralix.innova2019.singleton.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailQuizActivity extends AppCompatActivity {

  /**
   * Home/up closes the screen; home is the only case, so the missing break changes nothing, and
   * super still runs afterwards.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Created in onCreate but started only when the intro countdown animation ends; it is cancelled
   * only when the server returns code 0 or 4.
   */
  private CountDownTimer countDownTimer;
  /**
   * Set to true when the last page is selected or when answers exist for every question, after
   * which nextQuestion submits instead of paging. It is never reset to false, so after a failed
   * send the next tap submits again.
   */
  private boolean timeToFinish = false;
  /**
   * Counts timer ticks, about one per second; it is sent as the elapsed time and shown in the
   * final dialog.
   */
  private int finalTime = 0;
  /**
   * correctAnswers and finalAnswers are rebuilt from scratch on each submit, so a retried send
   * does not count anything twice.
   */
  private int correctAnswers = 0;
  private String finalAnswers = "";
  /**
   * Modal "Sending" dialog, shown before the POST and dismissed in both the response and the error
   * listener.
   */
  private ProgressDialog PD;
  private ConstraintLayout mConstraintLayout;
  public static char alphabet[] = "abcdefghijklmnopqrstuvwxyz".toCharArray();
  private TextView countdownQuiz, detailQuizText, time;
  private NonSwipeableViewPager viewPager;
  private FragmentPagerAdapter fragmentPagerAdapter;
	private CircleIndicator circleIndicator;
  private Quiz quiz;
  private int type = 0;

  /**
   * Static, so other classes can reach these lists without this instance; onCreate replaces both
   * with empty lists, so each run starts with no answers. nextQuestion compares the size of
   * quizToSendArrayList with the page index, so that list is expected to hold one entry per
   * answered question.
   */
  public static ArrayList<QuizToSend> quizToSendArrayList;
  public static ArrayList<QuizToSendList> quizToSendListArrayList;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_detail_quiz);

    if (getSupportActionBar() != null) {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
		}

      if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setElevation(0);

      }
    quizToSendArrayList = new ArrayList<>();
    quizToSendListArrayList = new ArrayList<>();
    time = (TextView) findViewById(R.id.detail_quiz_time);
			detailQuizText = (TextView) findViewById(R.id.detail_quiz_next);
			circleIndicator = (CircleIndicator) findViewById(R.id.indicatorQuiz);
      ConstraintLayout constraintLayoutBackTime = (ConstraintLayout) findViewById(R.id.backTimeQuiz);
      constraintLayoutBackTime.setBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));
      LinearLayout linearLayoutPoll = (LinearLayout) findViewById(R.id.linearBtnQuiz);
      linearLayoutPoll.setBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));
      linearLayoutPoll.setAlpha(0.8f);
      mConstraintLayout = (ConstraintLayout) findViewById(R.id.circle_background_quiz);
      mConstraintLayout.setBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));
      countdownQuiz = (TextView) findViewById(R.id.countdownQuiz);
      // The quiz arrives as a Serializable extra and type defaults to 0; any value other than 1
      // uses getQuizQuestionArrayList.
      quiz = (Quiz) getIntent().getSerializableExtra("quiz");
      type = getIntent().getIntExtra("type", 0);
      setTitle(quiz.getTitle());

      viewPager = (NonSwipeableViewPager) findViewById(R.id.viewPagerQuiz);
      final List<Fragment> fragments = new ArrayList<>();

      // Type 1 builds pages from the gson question list and anything else from the regular list;
      // the same flag is passed into each fragment.
      if(type==1){
        for (QuizQuestion item : quiz.getGsonQuestionArrayList()) {
          fragments.add(QuizQuestionFragment.newInstance(quiz, item, 1));
        }
      } else {
        for (QuizQuestion item : quiz.getQuizQuestionArrayList()) {
          fragments.add(QuizQuestionFragment.newInstance(quiz, item, 0));
        }
      }

      // With one question the first page is already the last, and onPageSelected does not fire for
      // the initial page, so the button label is set to finish here.
      if(type==1){
        if (quiz.getGsonQuestionArrayList().size() == 1) {
          detailQuizText.setText(getString(R.string.finish_str));
        }
      } else {
        if (quiz.getQuizQuestionArrayList().size() == 1) {
          detailQuizText.setText(getString(R.string.finish_str));
        }
      }
      fragmentPagerAdapter = new QuizPagerAdapter(getSupportFragmentManager(), fragments);

			viewPager.setAdapter(fragmentPagerAdapter);
			circleIndicator.setViewPager(viewPager);
			// Registering the indicator's observer keeps its dots in step if the adapter's data
			// set changes.
			fragmentPagerAdapter.registerDataSetObserver(circleIndicator.getDataSetObserver());

			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int i, float v, int i1) {

				}

				@Override
				public void onPageSelected(int i) {
					// Selecting the last page, for example index 4 of 5 fragments, marks the quiz
					// ready to finish and relabels the button.
					if (i + 1 == fragments.size()) {
						timeToFinish = true;
						detailQuizText.setText(getString(R.string.finish_str));
					}
				}

				@Override
				public void onPageScrollStateChanged(int i) {

				}
			});

      // Shows the full limit before the timer starts; for example, 90 gives "01:30".
      parseSeconds(quiz.getLimit_time());

      // Runs for limit_time seconds with a one-second interval; the timer is built here but not
      // started.
      countDownTimer = new CountDownTimer(quiz.getLimit_time() * 1000, 1000) {

        public void onTick(long millisUntilFinished) {
          finalTime++;
          // Shows the remaining seconds, while finalTime separately counts elapsed ticks upward.
          int timeMillis = (int) (millisUntilFinished/1000);
          parseSeconds(timeMillis);
        }

        // Reaching zero before a successful submit opens the time-out dialog.
        public void onFinish() {
          gameOver();
        }
      };

          // Not cancelable, so the user cannot dismiss it while the request is outstanding.
          PD = new ProgressDialog(DetailQuizActivity.this);
          PD.setTitle(getResources().getString(R.string.app_name));
          PD.setMessage("Sending");
          PD.setCancelable(false);

      AlertDialog.Builder builder = new AlertDialog.Builder(DetailQuizActivity.this);
      LayoutInflater inflater = (LayoutInflater) DetailQuizActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
      View dialogView = inflater.inflate(R.layout.dialog_quiz_start, null);
          builder.setView(dialogView);
          // Back and outside touches cannot dismiss the start dialog, so the user must choose
          // start or exit.
          builder.setCancelable(false);
      TextView title = dialogView.findViewById(R.id.quiz_start_title_text);
          title.setText(quiz.getTitle());
      TextView text = dialogView.findViewById(R.id.quiz_start_text);
          text.setText(quiz.getDesc());

          final AlertDialog dialog = builder.create();

      ImageButton img = dialogView.findViewById(R.id.quiz_start_close);
          img.setVisibility(View.GONE);
      Button button = dialogView.findViewById(R.id.quiz_start_button);
          // Start runs the countdown animation, which in turn starts the quiz timer; exit leaves
          // without ever starting it.
          button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              startAnimation();
              dialog.dismiss();
            }
          });
      Button button2 = dialogView.findViewById(R.id.quiz_start_exit);
          button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dialog.dismiss();
              onBackPressed();
            }
          });

          button.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
          button2.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

      GradientDrawable shape = new GradientDrawable();
          shape.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
          shape.setCornerRadius(5);
          button2.setBackground(shape);

          button2.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

          dialog.show();
   }

    /**
     * Chains five animations through nested listeners. Each set's end callback changes the text
     * and starts the next: "3", "2", "1", "GO!", then a fade-out of the whole overlay, which is
     * hidden before countDownTimer starts. The same fade_in and fade_out objects are reused in
     * every set.
     */
    private void startAnimation(){
    mConstraintLayout.setVisibility(View.VISIBLE);
    final Animation fade_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
    final Animation fade_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
    AnimationSet set = new AnimationSet(false);
    set.addAnimation(fade_in);
    // Delaying fade_out by fade_in's duration makes one set play fade-in and then fade-out instead
    // of both at once; if fade_in lasts 500 ms, fade_out begins at 500 ms.
    fade_out.setStartOffset(fade_in.getDuration());
        set.addAnimation(fade_out);
        // Holds the view at its end state so it does not snap back between steps.
        set.setFillAfter(true);
    countdownQuiz.setText("3");
    countdownQuiz.startAnimation(set);

            // The listener is attached after startAnimation, but the animation only begins on a
            // later frame, so the end callback still fires.
            set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            mConstraintLayout.clearAnimation();
                //Move to the next 2
            countdownQuiz.setText("2");
                AnimationSet set = new AnimationSet(false);
                set.addAnimation(fade_in);
                fade_out.setStartOffset(fade_in.getDuration());
                    set.addAnimation(fade_out);
                    countdownQuiz.startAnimation(set);
                    set.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        //Move to the next 1
                        countdownQuiz.setText("1");
                        AnimationSet set = new AnimationSet(false);
                        set.addAnimation(fade_in);
                        fade_out.setStartOffset(fade_in.getDuration());
                    	set.addAnimation(fade_out);
                    	countdownQuiz.startAnimation(set);
                    	set.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            //Move to the next GO!
                            countdownQuiz.setText("GO!");
                            // "GO!" only fades in; the next step fades out the overlay container
                            // rather than the text.
                            AnimationSet set = new AnimationSet(false);
                            set.addAnimation(fade_in);
                            countdownQuiz.startAnimation(set);
                            set.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                //Fade out the countdown section and start the timer
                                AnimationSet set = new AnimationSet(false);
                            	set.addAnimation(fade_out);
                            	mConstraintLayout.startAnimation(set);
                            	set.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }
                                @Override
                                public void onAnimationEnd(Animation animation) {	
                                    // The overlay is hidden before the timer starts, so the clock
                                    // runs only once the questions are visible.
                                    mConstraintLayout.setVisibility(View.GONE);
                                    countDownTimer.start();
                                }
                                @Override
                                public void onAnimationRepeat(Animation animation) { }
                            });
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) { }
                    });
                }
                @Override
                public void onAnimationRepeat(Animation animation) { }
            });
        }
        @Override
        public void onAnimationRepeat(Animation animation) { }
    });
}
   @Override
      public void onAnimationRepeat(Animation animation) { }
});
}

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Serves a fixed, prebuilt list of fragments; getItem returns the same instance for a position
     * instead of creating a new one.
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
            return fragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }
    }

    /**
     * Handles the next/finish button. The guard requires more recorded answers than the current
     * page index (on page index 2, at least 3 entries); otherwise it shows a toast and stays on
     * the page.
     */
    public void nextQuestion(View v) {
      if(type==1){
        if(quizToSendArrayList.size() <= viewPager.getCurrentItem()) {
          Toast.makeText(this, getResources().getString(R.string.poll_select_answer), Toast.LENGTH_SHORT).show();
          return; // User did not select an answer.
        } else if (quizToSendArrayList.size() == quiz.getGsonQuestionArrayList().size()) {
          timeToFinish = true;
  			}
      } else {
        if(quizToSendArrayList.size() <= viewPager.getCurrentItem()) {
          Toast.makeText(this, getResources().getString(R.string.poll_select_answer), Toast.LENGTH_SHORT).show();
          return; // User did not select an answer.
  			} else if (quizToSendArrayList.size() == quiz.getQuizQuestionArrayList().size()) {
          timeToFinish = true;
        }
      }

			if (timeToFinish) {
        correctAnswers = 0;
        finalAnswers = "";
        int number = 1;

        // Counts entries whose getCorrect() is 1 and builds a numbered list; answers 4 and 7 give
        // "1:4,2:7," before the trailing comma is removed.
        for(QuizToSend item: quizToSendArrayList) {
          if (item.getCorrect() == 1) {
              correctAnswers++;
          }

          finalAnswers += number + ":" + item.getAnswers() + ",";
          number++;
        }

        // The guard above ensures at least one entry, so the string is not empty when trimmed.
        finalAnswers = removeLastChar(finalAnswers);

          ArrayList<Map<String, Object>> answersList = new ArrayList<>();

          // Outside type 1, the quiz is marked made in MapGameQuizFragment's shared list before
          // the request is sent; indexOf matches with Quiz.equals, and the quiz is expected to be
          // in that list.
          if(type!=1) {
            int id = MapGameQuizFragment.quizArrayList.indexOf(quiz);
            MapGameQuizFragment.quizArrayList.get(id).setMaked(1);
          }

          // Each answer becomes a map with "question" and "answer" keys, and the maps are sent as
          // one JSON array string, such as [{"question":3,"answer":9}].
          for(QuizToSendList quizPost: quizToSendListArrayList) {
            Map<String, Object> answers = new HashMap<>();

            answers.put("question", quizPost.getQuestion());
            answers.put("answer", quizPost.getAnswers());
            answersList.add(answers);
          }

            Log.d("uuuuuuuuuuuuuuuuuuu", answersList + "");

            // The progress dialog blocks further taps until a response or an error dismisses it.
            PD.show();
            finishQuiz(String.valueOf(new JSONArray(answersList)));
      	} else {
  			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
  		}
    }

  /**
   * Drops the final character; an empty string would throw StringIndexOutOfBoundsException, so
   * callers must pass at least one character.
   */
  private static String removeLastChar(String str) {
    return str.substring(0, str.length() - 1);
  }

	/**
	 * Formats a count of seconds as two two-digit fields: 125 gives hr = 125 % 3600 / 60 = 2 and
	 * min = 125 % 60 = 5, shown as "02:05". Counts of an hour or more wrap, so 3725 also shows
	 * "02:05".
	 */
	public void parseSeconds(int seconds) {
		int hr = seconds % 3600 / 60;
		int min = seconds % 60;

		String str = String.format("%02d:%02d", hr, min);

		time.setText(str);

	}

  /**
   * Posts form parameters to the quiz endpoint; Volley calls getParams when it builds the body, so
   * the tally fields are read after nextQuestion has set them.
   */
  private void finishQuiz(String answersList) {
    StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/index.php", new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        // Any response, parseable or not, first dismisses the progress dialog; a JSONException is
        // only printed, and the user stays on the current page.
        try {
          PD.dismiss();
          parseJSONfinishQuiz(response);

        } catch (JSONException e) {
          e.printStackTrace();
          PD.dismiss();
        }
      }
    }, new Response.ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
          // Any network or HTTP failure ends up here; the timer keeps running and timeToFinish
          // stays true, so tapping the button again resubmits.
          PD.dismiss();
          Toast.makeText(DetailQuizActivity.this, "" + getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
      }
    }) {
    @Override
    protected Map<String, String> getParams() {
      // "time" is the elapsed tick count, "correct" the tally, "answers" the numbered string and
      // "answers_list" the JSON array; token and event come from stored preferences.
      Map<String, String> params = new HashMap<>();
      params.put("action", "quiz_answer");
      params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
      params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
      params.put("quiz", String.valueOf(quiz.getId()));
      params.put("time", String.valueOf(finalTime));
      params.put("correct", String.valueOf(correctAnswers));
      params.put("answers", String.valueOf(finalAnswers));
      params.put("answers_list", answersList);
      params.put("os", "android");
      return params;
    }
    };
    VolleySingleton.getInstance(DetailQuizActivity.this.getApplicationContext()).addToRequestQueue(request);
  }

  /**
   * Reads the numeric "error" code. Reading "error_name" discards the value but throws if the key
   * is missing, which also lands in the caller's catch.
   */
  private void parseJSONfinishQuiz(String response) throws JSONException {
    JSONObject result = new JSONObject(response);
    int statusCode = result.getInt("error");
    result.getString("error_name");

    // On code 0, outside type 1, each submitted answer whose question and answer ids match an
    // entry in the shared quiz list is flagged with setMy(1); then the timer stops and the results
    // show. Code 4 stops the timer and shows the already-answered dialog, and any other code
    // leaves the timer running.
    if (statusCode == 0) {
      if(type!=1) {
      int id = MapGameQuizFragment.quizArrayList.indexOf(quiz);
        for (QuizToSendList item: quizToSendListArrayList) {

          for (QuizQuestion question: MapGameQuizFragment.quizArrayList.get(id).getQuizQuestionArrayList()) {

            if (question.getId()==item.getQuestion()) {

              for (QuizAnswer answer: question.getQuizAnswerArrayList()) {

                if (answer.getId()==item.getAnswers()) {

                  answer.setMy(1);

                }
              }
            }
          }
        }
      }
      countDownTimer.cancel();
      quizDone();
    } else if (statusCode == 4) {
      countDownTimer.cancel();
      alreadyDone();
    } else {
      sendError();
    }
  }

    /**
     * The isFinishing check avoids showing a dialog on an activity that is closing, such as when
     * the timer fires after finish. The dialog's button finishes without setting a result.
     */
    public void gameOver() {
      if (isFinishing()) return;

          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          LayoutInflater inflater = (LayoutInflater) DetailQuizActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
          View dialogView = inflater.inflate(R.layout.dialog_quiz_time, null);
          builder.setView(dialogView);
          builder.setCancelable(false);
          TextView text = dialogView.findViewById(R.id.quiz_time_title_text);
          text.setText(quiz.getTitle());

        final AlertDialog dialog = builder.create();
          ImageButton img = dialogView.findViewById(R.id.quiz_time_close);
          img.setVisibility(View.GONE);
          Button button = dialogView.findViewById(R.id.quiz_time_button);
          button.setOnClickListener(new View.OnClickListener() {
          @Override
              public void onClick(View view) {
                  finish();
              }
          });

          button.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

          dialog.show();
      }

      /**
       * The OK listener does nothing, so the dialog just closes and the user stays on the quiz,
       * with the timer already stopped.
       */
      public void alreadyDone() {
        if (isFinishing()) return;
        DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {}
          };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setCancelable(false);
          builder.setTitle(quiz.getTitle())
                 .setMessage("Ya has respondido este quiz")
                 .setPositiveButton("OK", alertListener).show();
        }

        /**
         * Works the same way as alreadyDone, but the timer was not cancelled, so it keeps counting
         * and may still open the time-out dialog.
         */
        public void sendError() {
            if (isFinishing()) return;
            DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {}
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(quiz.getTitle())
                   .setMessage("Some error has ocurred")
                   .setPositiveButton("OK", alertListener).show();
        }

        /**
         * Shows the score and elapsed time, with finalTime formatted the same way as parseSeconds;
         * 65 shows "01:05".
         */
        public void quizDone() {
            if (isFinishing()) return;
            int hr = finalTime % 3600 / 60;
            int min = finalTime % 60;
            String str = String.format("%02d:%02d", hr, min);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) DetailQuizActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.dialog_quiz_final, null);
            builder.setView(dialogView);
            builder.setCancelable(false);

            final TextView text = dialogView.findViewById(R.id.quiz_final_text);
            if(type!=1) {
              text.setText(getResources().getString(R.string.quiz_right) + correctAnswers +
                    getResources().getString(R.string.of) + quiz.getQuizQuestionArrayList().size() + getResources().getString(R.string.questions));
            } else {
              text.setText(getResources().getString(R.string.quiz_right) + correctAnswers +
                    getResources().getString(R.string.of) + quiz.getGsonQuestionArrayList().size() + getResources().getString(R.string.questions));
            }
            TextView text2 = dialogView.findViewById(R.id.quiz_final_text2);
            text2.setText(getResources().getString(R.string.time)  + str);

            final AlertDialog dialog = builder.create();
            ImageButton img = dialogView.findViewById(R.id.quiz_final_close);
            img.setVisibility(View.GONE);
            Button button = dialogView.findViewById(R.id.quiz_final_button_ok);
            // OK returns RESULT_OK with an empty intent.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    Intent myIntent = new Intent();
                    setResult(RESULT_OK, myIntent);
                    finish();
                }
            });
            Button button2 = dialogView.findViewById(R.id.quiz_final_button_answer);
            // This button returns the quiz with type 1, the same "type" value that, passed as an
            // extra, makes onCreate build pages from the gson question list.
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        dialog.dismiss();

                        Intent myIntent = new Intent();
                        myIntent.putExtra("quiz", quiz);
                        myIntent.putExtra("type", 1);
                        setResult(RESULT_OK, myIntent);
                        finish();
                }
            });

            button.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
            button2.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
            GradientDrawable shape = new GradientDrawable();
            shape.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
            shape.setCornerRadius(5);
            button2.setBackground(shape);
            button2.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));
            // setCompoundDrawableTintList exists only from API 23, so older devices keep the
            // default tint.
            if (Build.VERSION.SDK_INT >= 23) {
            button2.setCompoundDrawableTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getApplicationContext())));
            }
        	dialog.show();
  }
}
