/*
 * Runs a timed quiz screen where the player answers as many multiple-choice questions as possible
 * before a countdown runs out. onCreateView wires the views and builds a FameGame on a background
 * thread. Once the game is ready, setupBoard builds four answer options and opens the start panel.
 * The panel's Start button restarts the game, which shows the first question and starts the
 * one-second ticker. Each answer or Skip goes through nextQuestion, which advances only while the
 * ticker runs, and onTick counts down until showGameOver reports the score and offers a replay. A
 * sliding overlay panel, moved by hidePanel, collapsePanel and expandPanel, holds the start and
 * game-over messages.
 */
package app.fame;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvotro.nicev.RoundIndicator;
import com.zenvotro.nicev.SVGButtonView;
import com.zenvotro.svggraphics.Alignment;
import com.zenvotro.svggraphics.SVGView;
import com.zenvotro.svggraphics.SvgDocument;
import com.zenvotro.svggraphics.TextElement;
import com.gallatec.scholarsinfojamb.R;
import com.gallatec.qualera.ProActActivity;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AssetFiles;
import com.qualera.gen.BackgroundRunner;
import com.qualera.gen.PeriodicTask;
import com.qualera.gen.ScreenScaler;
import app.exam.ui.ExamDialogs;
import app.games.AnswerListener;
import app.games.GameFragment;
import app.millionaire.AnswerOption;

import java.util.ArrayList;
import java.util.List;

public class FameFragment extends GameFragment {

	public static String TAG = "fm_main";
	private LinearLayout overlayLayout;
	private LinearLayout containerLayout;
	private ImageButton toggleButton;
	private FameGame game;
	private RoundIndicator countDownView;

	private ProgressBar progressBar;
	/**
	 * Gradient fill shared by the Start, Replay and Skip buttons.
	 */
	static String BUTTON_COLOR = "#398941";

	/**
	 * Calls onTick once per second while running; whether it is running also decides if
	 * nextQuestion may advance.
	 */
	PeriodicTask timer;
	/**
	 * Countdown length in seconds. It starts at 60 and is replaced by the game's time limit when
	 * the game-over panel is built, so a replay uses that limit.
	 */
	private int totalSeconds = 60;
	private int secondsLeft = totalSeconds;

	private TextView questionView;
	private SVGView amountView;
	private SVGButtonView skipButton;
	/**
	 * Four option views at positions 0 to 3, built in setupBoard; the game numbers its answers
	 * from 1, hence the -1 wherever an answer is mapped to a view.
	 */
	private List<AnswerOption> optionViews;
	/**
	 * Ids of text elements inside the amount SVG that refreshQuestion rewrites.
	 */
	static String MONEY_ID = "money";
	static String LEVEL_ID = "level";

	/**
	 * Read from the "subject" argument and passed to the game before it starts.
	 */
	private int subject = 0;

	public FameFragment() {
		// Required empty public constructor
	}


	/**
	 * Slides the panel fully off to the left, then hides it. With nnew true the end of the
	 * animation advances to the next question; otherwise it restarts the game.
	 */
	private void hidePanel(boolean nnew){
		final boolean resetGame = nnew;
		overlayLayout.animate().translationX(-overlayLayout.getWidth())
				.setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						toggleButton.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						overlayLayout.setVisibility(View.GONE);
						if (resetGame) {
							nextQuestion();
						} else {
							restartGame();
						}

					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}
				});
	}

	/**
	 * Slides the panel three quarters of its width off screen, so a panel 800 px wide ends at
	 * -600, leaving a strip where the toggle can expand it again.
	 */
	private void collapsePanel(){
		overlayLayout.animate().translationX(-overlayLayout.getWidth()*0.75f)
				.setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						toggleButton.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationEnd(Animator animation) {

						toggleButton.setImageResource(R.drawable.ic_arrow_right);
						toggleButton.setVisibility(View.VISIBLE);
						toggleButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								expandPanel(true);
							}
						});
						// Only the strip shows, so the content is hidden until expandPanel makes
						// it visible again.
						containerLayout.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}
				});
	}

	/**
	 * Slides the panel back to its resting place and shows it with its content. buttonVisible
	 * decides whether the toggle appears afterwards; the start and game-over panels pass false, so
	 * they cannot be collapsed.
	 */
	private void expandPanel(final boolean buttonVisible){
		overlayLayout.animate().translationX(0)
				.setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						toggleButton.setVisibility(View.INVISIBLE);
						overlayLayout.setVisibility(View.VISIBLE);
						containerLayout.setVisibility(View.VISIBLE);

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// From here on the toggle collapses the panel.
						toggleButton.setImageResource(R.drawable.ic_arrow_left);
						if(buttonVisible){ toggleButton.setVisibility(View.VISIBLE); }
						toggleButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								collapsePanel();
							}
						});
					}

					@Override
					public void onAnimationCancel(Animator animation) { }

					@Override
					public void onAnimationRepeat(Animator animation) { }
				});
	}

	/**
	 * Ends a run. It stops the ticker and has the game record its result with the session if it
	 * has not already done so. It returns early when the session reports it is finished, leaving
	 * the end to the host; otherwise it fills the panel with a score message and a Replay button.
	 */
	private void showGameOver(){
		timer.stop();
		if(!game.isFinished()){
			game.finish(session);
		}
		if(session.isFinished())
			return;
		containerLayout.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(getContext());
		View panelView = inflater.inflate(R.layout.million_game_start_dialog,containerLayout,false);
		SVGView backgroundView = panelView.findViewById(R.id.back_view);
		String svg = ExamDialogs.createSvg(200,200);
		backgroundView.loadSvg(svg);
		backgroundView.disableInteraction();
		backgroundView.setAlignment(Alignment.Fit);
		TextView displayText = panelView.findViewById(R.id.display_text);
		// With 7 correct answers after 10 rounds this reads "You correctly answered 7 out of 10."
		displayText.setText(String.format("Game over!\n\nYou correctly answered %s out of %s.",
				game.getCorrectCount(),game.getRound()));
		SVGButtonView startButton = panelView.findViewById(R.id.start_btn);
		String buttonSvg = AssetFiles.readAssetText(getContext(),"app/svg/button.svg");
		startButton.loadSvg(buttonSvg);
		startButton.setText("Replay");
		startButton.setGradientFill(BUTTON_COLOR);
		// The game's time limit is taken here, so the replayed run counts down from it.
		totalSeconds = game.getTimeLimit();
		secondsLeft = totalSeconds;
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replay goes through hidePanel(false), which ends in restartGame.
				hidePanel(false);
			}
		});
		containerLayout.addView(panelView);
		expandPanel(false);
		ScreenScaler.scaleLayoutByDefault(panelView,true);
	}

	/**
	 * Shows the opening panel. Its text is built from totalSeconds, for example "This is 60
	 * Seconds of Fame!", and Start restarts the game through hidePanel(false).
	 */
	private void showStartDialog(){
		containerLayout.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(getContext());
		View panelView = inflater.inflate(R.layout.million_game_start_dialog,containerLayout,false);
		SVGView backgroundView = panelView.findViewById(R.id.back_view);
		String svg = ExamDialogs.createSvg(200,200);
		backgroundView.loadSvg(svg);
		backgroundView.disableInteraction();
		backgroundView.setAlignment(Alignment.Fit);
		TextView displayText = panelView.findViewById(R.id.display_text);
		String duration = totalSeconds + " Seconds";
		displayText.setText(String.format("This is %s of Fame!\n\nShow what you've got!",duration));
		SVGButtonView startButton = panelView.findViewById(R.id.start_btn);
		String buttonSvg = AssetFiles.readAssetText(getContext(),"app/svg/button.svg");
		startButton.loadSvg(buttonSvg);
		startButton.setText("Start");
		startButton.setGradientFill(BUTTON_COLOR);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePanel(false);
			}
		});
		session.isFinished();
		containerLayout.addView(panelView);
		expandPanel(false);
		ScreenScaler.scaleLayoutByDefault(panelView,true);
	}

	/**
	 * Runs on the main thread after the background load has built the game and the fragment was
	 * still attached.
	 */
	private void setupBoard() {
		String questionSvg = AssetFiles.readAssetText(getContext(),"millionaire/question_box.svg");
		String amountSvg = AssetFiles.readAssetText(getContext(),"millionaire/grade_box.svg");
		String optionSvg = AssetFiles.readAssetText(getContext(),"millionaire/option_box.svg");
		SvgDocument document = new SvgDocument(questionSvg);
		// The question box is drawn once into a 1000 by 800 bitmap and set as the question view's
		// background, which stretches it to the view's size.
		Bitmap bitmap = document.renderBitmap(1000,800);

		// Parks the overlay one screen width to the left so it starts out of view.
		overlayLayout.setTranslationX(-ScreenScaler.getScreenWidth());
		amountView.loadSvg(amountSvg);
		questionView.setBackground(new BitmapDrawable(getResources(), bitmap));

		LinearLayout lifeLineContainer = getView().findViewById(R.id.life_line_container);

		// Each option reports its 0-based position, which goes straight to onOptionSelected.
		AnswerListener listener = new AnswerListener() {
			@Override
			public void onAnswer(int index) {
				onOptionSelected(index);
			}
		};

		optionViews = new ArrayList<>();
		LinearLayout optionsContainer = getView().findViewById(R.id.options_container);
		for(int r = 0;r < 4;r++) {
			AnswerOption optionView = new AnswerOption(listener, optionsContainer, r, optionSvg);
			optionViews.add(optionView);
			optionView.setText(" ");
			optionView.setPercentage(false, "12%", true);
		}

		String progressSvg = AssetFiles.readAssetText(getContext(),"millionaire/progress.svg");
		SvgDocument progress = new SvgDocument(progressSvg);
		// While this activity is in front, the hardware volume keys adjust the music stream.
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		resetQuestion();

		progressBar.setVisibility(View.GONE);
		showStartDialog();

	}

	/**
	 * Called once per second by the timer. Each tick counts a try in the game, lowers secondsLeft
	 * by one and sets the ring to the remaining fraction. With 60 seconds, the first tick shows 59
	 * and a level of 59/60, about 0.98.
	 */
	private void onTick() {
		// Ignores any tick that arrives after time has already run out.
		if(secondsLeft == 0){ return; }
		game.countTry();
		secondsLeft -= 1;
		countDownView.setText(""+secondsLeft);
		countDownView.setCompletionLevel(secondsLeft/(float)totalSeconds);

		// At zero the run ends: the ticker stops, the streak is broken, the music stops, the
		// correct option for the open question is lit and the game-over panel is shown.
		if(secondsLeft <= 0){
			timer.stop();
			game.updateStreak(false);
			game.stopMusic();
			optionViews.get(game.getQuestions().getCurrentAnswer()-1).showCorrect();
			game.finish(session);
			showGameOver();

		}
	}

	/**
	 * Refills the countdown to a full ring without starting it; refreshQuestion starts the ticker.
	 */
	private void resetTimer(){
		timer.stop();
		secondsLeft = totalSeconds;
		countDownView.setText(""+secondsLeft);
		countDownView.setCompletionLevel(1f);
	}

	/**
	 * The positive button opens ProActActivity; the negative button just closes the dialog.
	 */
	private void showActivationDialog(){
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
		builder.setMessage(R.string.activate_for_million);
		builder.setNegativeButton(R.string.close, null);
		builder.setPositiveButton(R.string.activate_name, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(getContext(), ProActActivity.class);
				startActivity(intent);
			}
		});
		builder.show();
	}

	/**
	 * Without activation, play stops at a fixed round threshold and the activation prompt is shown
	 * instead.
	 */
	public void nextQuestion() {
		if(!AppConfig.isActivated() && game.getRound() >= 4.12){
			showActivationDialog();
			return;
		}
		// Taps before Start, or after time has run out, do nothing because the ticker is stopped.
		if(!timer.isRunning()){ return; }
		game.nextRound();
		resetOptions();
		refreshQuestion();
	}

	/**
	 * Handles a tap on option position 0 to 3. A right answer lights that option. A wrong one
	 * marks the tap and lights the correct option at getCurrentAnswer() - 1, so answer 3 maps to
	 * position 2. It then moves straight on through nextQuestion, whose resetOptions clears these
	 * highlights while the ticker runs.
	 */
	public void onOptionSelected(int position) {
		if(!AppConfig.isActivated() && game.getRound() >= 4.12){
			showActivationDialog();
			return;
		}
		AnswerOption optionView = null;
		if(game.answer(position)){
			optionView = optionViews.get(position);
			game.playRightClick(getContext());
		}
		else{
			game.playWrongClick(getContext());
			optionViews.get(position).showSelected();
			optionView = optionViews.get(game.getQuestions().getCurrentAnswer()-1);
		}
		optionView.showCorrect();
		nextQuestion();
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_game_fame_main, container, false);
		// Needs a "subject" int argument; getArguments must not be null.
		subject = getArguments().getInt("subject");
		long startTime = System.currentTimeMillis();
		countDownView = rootView.findViewById(R.id.count_down_view);
		countDownView.setFillColor(Color.parseColor("#0E1536"));
		countDownView.setIndicatorColor(Color.parseColor("#FFC107"));
		countDownView.setText("0");
		countDownView.setTextColor(getResources().getColor(R.color.whiteSmoke));
		countDownView.setTextSize(30f);
		// The ring starts empty and shows 0 until the first resetTimer.
		countDownView.setCompletionLevel(0f);

		overlayLayout = rootView.findViewById(R.id.notify_overlay);
		overlayLayout.setTranslationX(-ScreenScaler.getScreenWidth());

		containerLayout = rootView.findViewById(R.id.notify_container);
		toggleButton = rootView.findViewById(R.id.hide_show_btn);

		questionView = rootView.findViewById(R.id.question_view);
		questionView.setText("");

		amountView = rootView.findViewById(R.id.amount_view);
		amountView.setPanEnabled(false);
		amountView.setZoomEnabled(false);
		amountView.setDefaultTouchHandling(true);

		skipButton = rootView.findViewById(R.id.skip_button);
		String buttonSvg = AssetFiles.readAssetText(getContext(),"app/svg/button.svg");
		skipButton.loadSvg(buttonSvg);
		skipButton.setText("Skip");
		skipButton.setGradientFill(BUTTON_COLOR);
		// Skip stays hidden until refreshQuestion shows the first question.
		skipButton.setVisibility(View.INVISIBLE);
		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextQuestion();
			}
		});

		progressBar = rootView.findViewById(R.id.progress_bar);
		// Created here but only started by refreshQuestion.
		timer = new PeriodicTask(new Runnable() {
			@Override
			public void run() {
				onTick();
			}
		},1000);
		ScreenScaler.scaleLayoutByDefault(rootView,true);
		progressBar.setVisibility(View.VISIBLE);
		// The game is built and started off the main thread. game stays null until doInBackground
		// assigns it, which is why onPause, onResume and onDestroyView check for null.
		BackgroundRunner.TaskCallback runner = new BackgroundRunner.TaskCallback() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute() {
				// The fragment may have been removed during loading, and setupBoard needs its view
				// and activity.
				if(isUnavailable()){return;}

				setupBoard();
			}

			@Override
			public void doInBackground() {
				FameGame tempGame = new FameGame();
				tempGame.selectSubject(subject);
				tempGame.start();
				// The field is set only after selectSubject and start have run.
				game = tempGame;
			}
		};
		BackgroundRunner bkrunner = new BackgroundRunner(runner);
		bkrunner.runInBackground();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		if(timer != null){
			timer.stop();
		}
		if(game != null){
			game.release();
		}
		super.onDestroyView();
	}

	public boolean isUnavailable(){
		// True when the fragment can no longer rely on its activity or views.
		return isRemoving() || getActivity() == null || !isAdded() || isDetached();
	}

	public void resetQuestion() {
		questionView.setText("");
		resetOptions();
	}

	/**
	 * Returns each option to its plain state: shown, default background, highlighted, with no
	 * percentage.
	 */
	public void resetOptions() {
		for (AnswerOption optionView : optionViews) {
			optionView.setShown(true);
			optionView.resetBackground();
			optionView.setHighlighted(true);
			optionView.setPercentage(false,"",false);
		}
	}

	/**
	 * Restores the game's volume on return; onPause lowers it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(game != null)
			game.resumeVolume();
	}

	/**
	 * Begins a fresh run: resets the game, clears the board, refills the countdown, starts the
	 * backing track and shows the first question, which also starts the ticker.
	 */
	public void restartGame() {
		game.reset();
		resetQuestion();
		resetTimer();
		game.playBacktrack(getContext());
		refreshQuestion();
	}

	/**
	 * Fills the question and its choices; more than four choices would overrun optionViews. It
	 * starts the ticker, clears the money text and writes the score line into the amount SVG, for
	 * example "3 / 5" after three correct answers in five rounds.
	 */
	public void refreshQuestion() {
		questionView.setText(game.getQuestions().getCurrentQuestionText());
		String[] options = game.getQuestions().getCurrentChoices();
		for(int i = 0;i < options.length;i++){
			String option = options[i];
			optionViews.get(i).setText(option);
		}
		timer.start();
		TextElement moneyText = (TextElement) amountView.getDocument().getElementById(MONEY_ID);
		TextElement levelText = (TextElement) amountView.getDocument().getElementById(LEVEL_ID);
		moneyText.text = "";
		levelText.text = game.correctCount +" / "+ game.round;
		amountView.redraw();
		skipButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();
		if(game != null)
			game.duckVolume();
	}

}
