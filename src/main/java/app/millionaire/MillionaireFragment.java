/*
 * Runs a multiple-choice quiz game with a prize ladder, a per-question countdown, lifelines and a
 * sliding notification panel that carries every dialog. onCreateView builds the game state on a
 * background thread, and setupGame then wires up the answer boxes, the lifeline buttons and the
 * SVG graphics before showing the start panel. Each panel is inflated into notifyContainer and
 * animated in with slideInNotify; its buttons then slide the panel off and, when the animation
 * ends, go on to the next step. The countdown is a one-second PeriodicTask that is stopped
 * whenever a panel opens, and either restarted by refreshQuestion or resumed by
 * hideNotifyAndAdvance. gameState stays null until loading finishes, so the lifecycle callbacks
 * check it before use.
 */
package app.millionaire;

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
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.games.AnswerListener;
import app.exam.ui.ExamDialogs;
import com.zenvotro.nicev.RoundIndicator;
import com.zenvotro.nicev.SVGButtonView;
import com.zenvotro.svggraphics.Alignment;
import com.zenvotro.svggraphics.SVGView;
import com.zenvotro.svggraphics.SvgDocument;
import com.zenvotro.svggraphics.SvgElement;
import com.zenvotro.svggraphics.TextElement;
import com.gallatec.scholarsinfojamb.R;
import com.gallatec.qualera.ProActActivity;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppUtils;
import com.qualera.gen.AssetFiles;
import com.qualera.gen.BackgroundRunner;
import com.qualera.gen.PeriodicTask;
import com.qualera.gen.ScreenScaler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Fragment that owns the game screen and the shared gameState; lifeline buttons call back into its
 * public use and show methods.
 */
public class MillionaireFragment extends Fragment {
    public static String mainTag = "mg_main";

    /**
     * Overlay background color
     */
    public static String overlayBackgroundColor = "#0D1435";

    static String explainButtonColor = "#512DA8";
    static String continueButtonColor = "#398941";
    static String inactiveColor = "#0A567C";
    /**
     * Element ids looked up in the money box SVG by refreshQuestion to show the prize and the
     * level.
     */
    static String moneyKey = "money";
    static String levelKey = "level";
    /**
     * Number of answer boxes checked by the fifty-fifty loop; setupGame builds the same four boxes
     * with a literal bound.
     */
    private static int optionCount = 4;
    /**
     * Ticks once per second into onCountdownTick; stop keeps secondsLeft, so a later start resumes
     * where it left off.
     */
    PeriodicTask countDownTimer;
    private TextView questionView;
    private LinearLayout notifyOverlay, notifyContainer;
    private ImageButton hideShowButton;
    private List<AnswerOption> answerOptions;
    private LifelineButton fiftyLifeLine, audienceLifeLine, callLifeLine, changeLifeLine;
    private SVGView amountView;
    private RoundIndicator countDownView;
    private ProgressBar loadingBar;
    private SvgDocument progressGraphic, chequeGraphic;
    /**
     * secondsLeft counts down from totalSeconds and is only put back to full by resetCountdown.
     */
    private int totalSeconds = 30, secondsLeft = totalSeconds;
    /**
     * Read from the fragment arguments and passed to the game before it starts.
     */
    private int subjectId = 0;

    /**
     * Current game status
     */
    private MillionaireGame gameState;

    /**
     * Hide the notification panel and resume the countdown
     */
    private void hideNotifyAndAdvance() {
        // Slides the panel fully off to the left, past its own width, so no part of it stays on
        // screen.
        notifyOverlay.animate()
                .translationX(-notifyOverlay.getWidth())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        hideShowButton.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Restarting the timer only when the slide ends keeps the clock paused
                        // while the panel is leaving; the remaining seconds carry on from where
                        // the lifeline stopped them.
                        countDownTimer.start();
                        gameState.playBacktrackTrack(getContext());
                        // Clears the flag that showAudienceResult set, so answer taps and
                        // lifelines are accepted again.
                        gameState.setAnswerable(false);
                        notifyOverlay.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

 }

    /**
     * With explain set, opens the explanation panel; otherwise returns to the game-over or result
     * panel, depending on whether the game has ended. The explanation panel calls this with false,
     * so closing it leads back to the matching summary.
     */
    private void hideNotifyThenContinue(final boolean explain) {
        notifyOverlay.animate()
                .translationX(-notifyOverlay.getWidth())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        hideShowButton.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                        notifyOverlay.setVisibility(View.GONE);

                        // The next panel is built only after the old one has gone, because every
                        // panel shares notifyContainer and the same overlay animation.
                        if (explain)
                            showExplainDialog();
                        else if (gameState.isGameOver()) {
                            showGameOverDialog(true);
                        } else {
                            showResultDialog();
                        }

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

    }

    /**
     * After the slide, true moves to the next question and false resets the whole game. The start
     * and Restart buttons pass false; the Next button passes true.
     */
    private void hideNotifyThenNext(final boolean restart) {
        notifyOverlay.animate()
                .translationX(-notifyOverlay.getWidth())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        hideShowButton.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        notifyOverlay.setVisibility(View.GONE);
                        if (restart)
                            advanceQuestion();
                        else
                            restartGame();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

    }

    /**
     * Pulls the panel three quarters of its width to the left, leaving a quarter on screen as a
     * tab. The toggle then points right and slides the panel back in.
     */
    private void slideOutNotify() {
        notifyOverlay.animate()
                .translationX(-notifyOverlay.getWidth() * 3.0f / 4.0f)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        hideShowButton.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        hideShowButton.setImageResource(R.drawable.ic_arrow_right);
                        hideShowButton.setVisibility(View.VISIBLE);
                        hideShowButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                slideInNotify(true);
                            }
                        });
                        // The content is hidden while tucked away, so only the overlay strip
                        // shows.
                        notifyContainer.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

    }

    /**
     * Brings the panel fully on screen. slideBox decides whether the toggle button appears
     * afterwards: start, audience and call panels pass false so they cannot be tucked away, while
     * result, game-over and explanation panels pass true.
     */
    private void slideInNotify(boolean slideBox) {

        notifyOverlay.animate()
                .translationX(0.0f)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        hideShowButton.setVisibility(View.INVISIBLE);
                        // Visibility is restored at the start because the hide methods set the
                        // overlay to GONE and slideOutNotify hides the container.
                        notifyOverlay.setVisibility(View.VISIBLE);
                        notifyContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        hideShowButton.setImageResource(R.drawable.ic_arrow_left);
                        if (slideBox)
                            hideShowButton.setVisibility(View.VISIBLE);
                        hideShowButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                slideOutNotify();
                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
    }

    /**
     * Stops the clock, ends the game if it is still running, then shows either a plain message
     * when the prize is zero or a filled-in cheque. The Explain button opens the explanation and
     * Restart starts a fresh game.
     */
    private void showGameOverDialog(boolean slideBox) {
        countDownTimer.stop();

        // The guard stops endGame from running a second time when the caller has already ended the
        // game, as the walk-away path does.
        if (!gameState.isGameOver())
            gameState.endGame();

        notifyContainer.removeAllViews();
        final View inflatedView = LayoutInflater.from(getContext())
                .inflate(R.layout.million_game_over_dialog,
                        notifyContainer,
                        false);

        SVGView backView = inflatedView.findViewById(R.id.back_view);
        backView.loadSvg(ExamDialogs.createSvg(200, 200));
        backView.disableInteraction();
        backView.setAlignment(Alignment.Fit);

        // Show the wage
        ImageView imageView = inflatedView.findViewById(R.id.display_img);
        final TextView textView = inflatedView.findViewById(R.id.display_text);

        if (gameState.getPrize() == 0) {
            imageView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
        } else {
            ((TextElement) chequeGraphic.elements.getElementById("amount")).text = gameState.getPrize() + "";
            ((TextElement) chequeGraphic.elements.getElementById("name")).text = "PAY   " + gameState.playerName;
            ((TextElement) chequeGraphic.elements.getElementById("money")).text = "THE SUM OF   " + gameState.formatPrize();
            Date d = Calendar.getInstance().getTime();
            // The current date is printed as year-month-day.
            String date = new SimpleDateFormat("yyyy-MM-dd").format(d);
            ((TextElement) chequeGraphic.elements.getElementById("date")).text = "DATE   " + date;

            // The bitmap is rendered at the image view's current measured size.
            imageView.setImageBitmap(
                    chequeGraphic.renderBitmap(
                            imageView.getWidth(),
                            imageView.getHeight()
                    )
            );
            imageView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.INVISIBLE);
        }

        SVGButtonView explainButton = inflatedView.findViewById(R.id.explain_btn);
        explainButton.loadSvg(AssetFiles.readAssetText(getContext(), "app/svg/button.svg"));
        explainButton.setText("Explain");

        explainButton.setGradientFill(explainButtonColor);

        SVGButtonView continueButton = inflatedView.findViewById(R.id.continue_btn);
        continueButton.loadSvg(AssetFiles.readAssetText(getContext(), "app/svg/button.svg"));
        continueButton.setText("Restart");
        continueButton.setGradientFill(continueButtonColor);

        explainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideNotifyThenContinue(true);
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideNotifyThenNext(false);
            }
        });

        notifyContainer.addView(inflatedView);
        ScreenScaler.scaleLayoutByDefault(inflatedView, true);

        slideInNotify(true);
    }

    /**
     * Builds the opening panel, whose Start button resets the game through
     * hideNotifyThenNext(false), which loads the first question and starts the clock.
     */
    private void showStartDialog() {
        notifyContainer.removeAllViews();
        final View inflatedView = LayoutInflater.from(getContext())
                .inflate(R.layout.million_game_start_dialog,
                        notifyContainer,
                        false);

        SVGView backView = inflatedView.findViewById(R.id.back_view);
        backView.loadSvg(ExamDialogs.createSvg(200, 200));
        backView.disableInteraction();
        backView.setAlignment(Alignment.Fit);

        SVGButtonView startButton = inflatedView.findViewById(R.id.start_btn);
        startButton.loadSvg(AssetFiles.readAssetText(getContext(), "app/svg/button.svg"));
        startButton.setText("Start");
        startButton.setGradientFill(continueButtonColor);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideNotifyThenNext(false);
            }
        });


        // The paused track plays while the start panel waits for the player.
        gameState.playPausedTrack(getContext());
        notifyContainer.addView(inflatedView);
        slideInNotify(false);

        ScreenScaler.scaleLayoutByDefault(inflatedView, true);
    }

    /**
     * Initialize the game components once the game data has loaded
     */
    private void setupGame() {
        // Three SVG assets are read here: the question box, the money box and the option box.
        String questionBoxSvg = AssetFiles.readAssetText(getContext(), "millionaire/question_box.svg");
        String moneyBoxSvg = AssetFiles.readAssetText(getContext(), "millionaire/grade_box.svg");
        String optionBoxSvg = AssetFiles.readAssetText(getContext(), "millionaire/option_box.svg");

        SvgDocument svg = new SvgDocument(questionBoxSvg);

        // The question box is rendered once to a fixed 1000 by 800 bitmap and used as a stretched
        // background; it is not redrawn later.
        final Bitmap bitmap = svg.renderBitmap(1000, 800);

        // Keeps the panel off screen by the full screen width until the first slide-in.
        notifyOverlay.setTranslationX(-ScreenScaler.getScreenWidth());
        amountView.loadSvg(moneyBoxSvg);
        questionView.setBackground(new BitmapDrawable(getResources(), bitmap));

        LinearLayout lifeLineContainer = getView().findViewById(R.id.life_line_container);

        answerOptions = new ArrayList<>();

        // Generate answer options
        LinearLayout optionsContainer = getView().findViewById(R.id.options_container);

        // Each AnswerOption adds itself to optionsContainer with its position i, and reports taps
        // through onAnswerChosen.
        for (int i = 0; i < 4; i++) {
            AnswerOption option = new AnswerOption(
                    new AnswerListener() {
                        @Override
                        public void onAnswer(int choice) {
                            onAnswerChosen(choice);
                        }
                    },
                    optionsContainer,
                    i,
                    optionBoxSvg);

            answerOptions.add(option);
            // These placeholder values are cleared straight away by resetLifeLines, which calls
            // resetOptions.
            option.setText(" ");
            option.setPercentage(false, "12%", true);
        }

        fiftyLifeLine = new LifelineButton(this, R.id.fifty_life_line_box,
                getView(), LifelineButton.LifelineType.FIFTY_FIFTY,
                "millionaire/fifty_fifty.svg");

        audienceLifeLine = new LifelineButton(this, R.id.audience_life_line_box,
                getView(), LifelineButton.LifelineType.AUDIENCE,
                "millionaire/audience.svg");

        callLifeLine = new LifelineButton(this, R.id.call_life_line_box,
                getView(), LifelineButton.LifelineType.CALL,
                "millionaire/call.svg");

        changeLifeLine = new LifelineButton(this, R.id.change_life_line_box,
                getView(), LifelineButton.LifelineType.CHANGE,
                "millionaire/switch_question.svg");

        // The walk button is not kept in a field, so resetLifeLines never touches it and it stays
        // available in every game.
        new LifelineButton(this, R.id.walk_box,
                getView(), LifelineButton.LifelineType.WALK,
                "millionaire/walk.svg");


        // Both graphics are parsed once and changed in place later by the result and game-over
        // panels.
        progressGraphic = new SvgDocument(AssetFiles.readAssetText(getContext(), "millionaire/progress.svg"));
        chequeGraphic = new SvgDocument(AssetFiles.readAssetText(getContext(), "millionaire/cheque.svg"));

        // Lets the hardware volume keys control the music stream that the game sounds play on.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Must come after the answer options exist, because resetOptions walks answerOptions and
        // also resets the countdown display.
        resetLifeLines();
        loadingBar.setVisibility(View.GONE);

        showStartDialog();
    }

    /**
     * Runs on every timer tick. The early return on zero ignores a tick that arrives after time
     * has already run out.
     */
    private void onCountdownTick() {
        if (secondsLeft == 0)
            return;

        // Each elapsed second is reported to the game through countAttempt.
        gameState.countAttempt();
        secondsLeft--;
        countDownView.setText(secondsLeft + "");
        // The float cast avoids integer division, which would give zero; with 30 seconds, the
        // first tick gives 29 / 30, about 0.97 of the ring.
        countDownView.setCompletionLevel((float)secondsLeft / totalSeconds);

        if (secondsLeft <= 0) {
            countDownTimer.stop();
            // Running out of time is scored as a failed answer before the correct box is revealed.
            gameState.updatePrize(false);

            gameState.playPausedTrack(getContext());
            // getCurrentAnswer is one-based while answerOptions is zero-based, so answer 3 lights
            // the box at index 2.
            answerOptions.get(gameState.questions.getCurrentAnswer() - 1).showCorrect();
                showGameOverDialog(false);
        }
    }

    /**
     * Stops the clock and refills it to totalSeconds without starting it again; refreshQuestion or
     * hideNotifyAndAdvance starts it later.
     */
    private void resetCountdown(){
        countDownTimer.stop();
        secondsLeft = totalSeconds;
        countDownView.setText(secondsLeft + "");
        countDownView.setCompletionLevel(1.0f);
    }

    /**
     * Standard two-button alert: Close has no listener and just dismisses, while the positive
     * button opens ProActActivity.
     */
    private void showActivateDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.activate_for_million);
        builder.setNegativeButton(R.string.close, null);
        builder.setPositiveButton(R.string.activate_name, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(getContext(), ProActActivity.class);

                startActivity(intent);
            }
        });
        builder.show();

    }

    /**
     * Shows the progress ladder after a correct answer. Explain opens the explanation, and Next
     * moves to the next question unless the activation check blocks it.
     */
    private void showResultDialog(){
        notifyContainer.removeAllViews();
        final View inflatedView = LayoutInflater.from(getContext())
                .inflate(R.layout.million_result_dialog,
                        notifyContainer,
                        false);

        SVGView backView = inflatedView.findViewById(R.id.back_view);
        backView.loadSvg(ExamDialogs.createSvg(250, 400));
        backView.disableInteraction();
        backView.setAlignment(Alignment.Fit);

        Float opacity;
        String color;
        // Update graphics
        SvgElement shape;
        // Colours shape_1 to shape_N from the current level. With level 3, shapes 1 to 3 are
        // dimmed to 0.40 opacity, shape 4 is filled green at full opacity, and the rest stay
        // inactive at full opacity.
        for(int i = 0; i < gameState.totalLevels; i++){
            shape = progressGraphic.elements.getElementById("shape_"+(i+1));

            // Skip the last shape
            if((i+1) == gameState.totalLevels)
                continue;

            // (i+1) == level+1 is the same as i == level, so the shape right after the levels
            // passed is the one highlighted.
            if((i+1) == (gameState.level + 1)) {
                shape.setAttribute("fill", continueButtonColor);
                opacity = 1.0f;
            }
            else if(i < gameState.level) {
                shape.setAttribute("fill", inactiveColor);
                opacity = 0.40f;
            }
            else {
                shape.setAttribute("fill", inactiveColor);
                opacity = 1.0f;
            }

            // Opacity is set on the shape's parent group, so anything grouped with the shape fades
            // along with it.
            shape.parent.setAttribute("opacity", opacity);
        }

        ImageView imageView = inflatedView.findViewById(R.id.display_img);
        // progressGraphic keeps its colours from the previous call; every shape except the last is
        // repainted each time, so the old state does not leak through.
        imageView.setImageBitmap(progressGraphic.renderBitmap(imageView.getWidth(), imageView.getHeight()));

        SVGButtonView explainButton = inflatedView.findViewById(R.id.explain_btn);
        explainButton.loadSvg(AssetFiles.readAssetText(getContext(), "app/svg/button.svg"));
        explainButton.setText("Explain");

        explainButton.setGradientFill(explainButtonColor);

        SVGButtonView continueButton = inflatedView.findViewById(R.id.continue_btn);
        continueButton.loadSvg(AssetFiles.readAssetText(getContext(), "app/svg/button.svg"));
        continueButton.setText("Next");
        continueButton.setGradientFill(continueButtonColor);

        explainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideNotifyThenContinue(true);
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Higher levels need an activated copy
                if(!AppConfig.isActivated() && gameState.getLevel() >= 4.12)
                    showActivateDialog();
                else
                    hideNotifyThenNext(true);
            }
        });

        notifyContainer.addView(inflatedView);
        ScreenScaler.scaleLayoutByDefault(inflatedView, true);
        slideInNotify(true);
    }

    /**
     * Ignored while the answerable flag is set. Otherwise it stops the clock, uses up the audience
     * lifeline, writes a vote percentage onto each remaining option and shows the bar chart in the
     * panel.
     */
    public void showAudienceResult(){
        if (gameState.isAnswerable())
            return;

        countDownTimer.stop();
        audienceLifeLine.setEnabled(false);

        AudiencePoll audienceResult = gameState.createPoll();

        gameState.playAudience(getContext());

        // votes[i] belongs to the option id available.get(i), so available must hold at least
        // votes.length entries.
        int[] votes = audienceResult.votes;

        List<Integer> available = gameState.getChoices();

        for(int i = 0; i < votes.length; i++){
            int id = available.get(i);
            int vote = votes[i];
            // Ids are one-based. For example, available [1, 3] with votes [70, 30] labels box 0
            // with 70% and box 2 with 30%, and marks whichever id equals topOption.
            answerOptions.get(id-1).setPercentage(true, vote+"%",  id == audienceResult.topOption);
        }

        // Sets the flag that blocks answers and other lifelines until Got It runs
        // hideNotifyAndAdvance.
        gameState.setAnswerable(true);
        SvgDocument svgDocument = new SvgDocument(audienceResult.toSvg());

        notifyContainer.removeAllViews();
        final View inflatedView = LayoutInflater.from(getContext())
                .inflate(R.layout.million_audience_dialog,
                        notifyContainer,
                        false);

        SVGView barView = inflatedView.findViewById(R.id.graph_view);
        // The chart SVG is built again from the poll for the view.
        barView.loadSvg(audienceResult.toSvg());
        barView.disableInteraction();
        barView.setAlignment(Alignment.BottomCenter);

        SVGButtonView okayButton = inflatedView.findViewById(R.id.okay_btn);
        okayButton.loadSvg(AssetFiles.readAssetText(getContext(), "app/svg/button.svg"));
        okayButton.setText("Got It");
        okayButton.setGradientFill(continueButtonColor);
        okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideNotifyAndAdvance();
            }
        });

        notifyContainer.addView(inflatedView);
        ScreenScaler.scaleLayoutByDefault(inflatedView, true);
        slideInNotify(false);
    }

    /**
     * Stops the clock, uses up the call lifeline and shows the friend's message. Got It resumes
     * the clock through hideNotifyAndAdvance.
     */
    public void showCallResult() {
        if (gameState.isAnswerable())
            return;

        callLifeLine.setEnabled(false);
        countDownTimer.stop();

        final FriendHint friend = gameState.createFriendHint();
        gameState.playCallFriend(getContext());

        notifyContainer.removeAllViews();
        final View inflatedView = LayoutInflater.from(getContext())
                .inflate(R.layout.million_call_dialog,
                        notifyContainer,
                        false);

        SVGView backView = inflatedView.findViewById(R.id.back_view);
        backView.loadSvg(ExamDialogs.createDefaultSvg());
        backView.disableInteraction();
        backView.setAlignment(Alignment.BottomCenter);

        TextView textView = inflatedView.findViewById(R.id.response_text_view);
        textView.setText(friend.message);

        SVGButtonView okayButton = inflatedView.findViewById(R.id.okay_btn);
        okayButton.loadSvg(AssetFiles.readAssetText(getContext(), "app/svg/button.svg"));
        okayButton.setText("Got It");
        okayButton.setGradientFill(continueButtonColor);
        okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideNotifyAndAdvance();
            }
        });

        notifyContainer.addView(inflatedView);
        ScreenScaler.scaleLayoutByDefault(inflatedView, true);
        slideInNotify(false);
    }

    /**
     * Hides every option whose one-based id is missing from the list returned by shuffleChoices.
     * For example, a kept list of [2, 4] leaves boxes 1 and 3 visible and hides boxes 0 and 2. The
     * countdown keeps running.
     */
    public void useFiftyLifeLine() {
        if (gameState.isAnswerable())
            return;

        fiftyLifeLine.setEnabled(false);

        List<Integer> keepAvailable = gameState.shuffleChoices();

        gameState.playFiftyFifty(getContext());

        for (int i=0; i < optionCount; i++) {
            AnswerOption answerOption = answerOptions.get(i);
            answerOption.setShown(keepAvailable.contains(i + 1));
        }
    }

    /**
     * Order matters here: resetOptions stops and refills the clock, and then refreshQuestion loads
     * the new text and starts the clock again.
     */
    public void advanceQuestion() {
        gameState.nextLevel();
        resetOptions();
        gameState.playBacktrackTrack(getContext());
        refreshQuestion();

    }


    /**
     * Handles a tapped option and is ignored while the answerable flag is set. It stops the clock,
     * asks the game to score the choice, highlights the correct box, and then shows either the
     * game-over or the result panel.
     */
    public void onAnswerChosen(int chosenAnswer) {
        if (gameState.isAnswerable())
            return;

        countDownTimer.stop();

        AnswerOption correctOption;

        if(gameState.answer(chosenAnswer)){
            gameState.playRightClick(getContext());
            // chosenAnswer is used directly as a zero-based list index, while the stored answer
            // further down is one-based and needs the minus one.
            correctOption = answerOptions.get(chosenAnswer);
        }
        else {
            gameState.playWrongClick(getContext());
            // On a wrong answer, the chosen box is marked as selected and the correct box is then
            // lit as well, so both show.
            answerOptions.get(chosenAnswer).showSelected();
            correctOption = answerOptions.get(gameState.questions.getCurrentAnswer() - 1);
        }

        correctOption.showCorrect();


        if (gameState.isGameOver()) {
            showGameOverDialog(false);
        } else {
            showResultDialog();

        }
    }

    /**
     * Swaps in another question at the same level. resetOptions stops and refills the clock, so
     * the new question gets the full time when refreshQuestion starts it.
     */
    public void useChangeLifeLine() {
        if (gameState.isAnswerable())
            return;

        changeLifeLine.setEnabled(false);

        gameState.changeQuestion();
        gameState.playChangeQuestion(getContext());

        resetOptions();
        refreshQuestion();
    }

    /**
     * Not guarded by the answerable flag. It drops the prize to the safe level, reveals the right
     * answer and ends the game before showing the game-over panel.
     */
    public void useWalkLifeLine() {
        gameState.dropToSafeLevel();
        gameState.playWalkAway(getContext());
        answerOptions.get(gameState.questions.getCurrentAnswer() - 1).showCorrect();
        gameState.endGame();
        // The game has already been ended here, so showGameOverDialog can skip its own endGame
        // call.
        showGameOverDialog(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_game_million_main, container, false);

        // Expects a "subject" int argument; getArguments must not be null.
        subjectId = getArguments().getInt("subject");

        System.currentTimeMillis();

        countDownView = view.findViewById(R.id.count_down_view);
        countDownView.setFillColor(Color.parseColor("#0E1536"));
        countDownView.setIndicatorColor(Color.parseColor("#FFC107"));
        countDownView.setText("0");
        countDownView.setTextColor(getResources().getColor(R.color.whiteSmoke));
        countDownView.setTextSize(30.0f);
        countDownView.setCompletionLevel(0);

        notifyOverlay = view.findViewById(R.id.notify_overlay);
        // Parks the notification panel off screen by the full screen width so it can slide in
        // later.
        notifyOverlay.setTranslationX(-ScreenScaler.getScreenWidth());
        notifyContainer = view.findViewById(R.id.notify_container);
        hideShowButton = view.findViewById(R.id.hide_show_btn);

        questionView = view.findViewById(R.id.question_view);
        questionView.setText("");

        amountView = view.findViewById(R.id.amount_view);
        amountView.setPanEnabled(false);
        amountView.setZoomEnabled(false);
        amountView.setDefaultTouchHandling(true);

        loadingBar = view.findViewById(R.id.progress_bar);

        // Period of 1000 ms, so each tick takes one second off secondsLeft.
        countDownTimer = new PeriodicTask(
                new Runnable() {
                    @Override
                    public void run() {
                        onCountdownTick();
                    }
                }, 1000
        );

        /*
         * Scale the components of the game to fit the screen
         */
        ScreenScaler.scaleLayoutByDefault(view, true);


        loadingBar.setVisibility(View.VISIBLE);

        BackgroundRunner.TaskCallback callback = new BackgroundRunner.TaskCallback() {

            @Override
            public void onPreExecute() {

            }

            // Runs after the background load; it skips setupGame when the fragment is gone, since
            // setupGame reads getView and getActivity.
            @Override
            public void onPostExecute() {
                if (isUnavailable())
                    return;

                setupGame();
            }

            // The game is selected and started before being published to gameState, so the UI
            // thread never sees a half-built game.
            @Override
            public void doInBackground() {
                MillionaireGame game = new MillionaireGame();
                game.selectSubject(subjectId);
                game.start();

                gameState = game;
            }
        };

        BackgroundRunner runner = new BackgroundRunner(callback);
        runner.runInBackground();

        return view;
    }

    /**
     * Stops the ticking task and releases the game's resources before the view goes away; both may
     * still be null if loading never finished.
     */
    @Override
    public void onDestroyView() {
        if (countDownTimer != null)
            countDownTimer.stop();

        if (gameState != null)
            gameState.release();

        super.onDestroyView();
    }


    /**
     * True if the fragment is being removed, has no activity, is not added or is detached. Any one
     * of these is enough to skip UI work.
     */
    public boolean isUnavailable() {
        return isRemoving() || getActivity() == null || !isAdded() || isDetached();
    }

    /**
     * Re-enables the four stored lifelines for a new game and clears the question and options.
     */
    public void resetLifeLines() {
        questionView.setText("");

        fiftyLifeLine.setEnabled(true);
        audienceLifeLine.setEnabled(true);
        callLifeLine.setEnabled(true);
        changeLifeLine.setEnabled(true);

        resetOptions();
    }

    /**
     * Puts every box back to visible, plain and without a vote label, and refills the clock
     * without starting it.
     */
    public void resetOptions(){
        for (AnswerOption answerOption : answerOptions) {
            answerOption.setShown(true);
            answerOption.resetBackground();
            answerOption.setHighlighted(true);
            answerOption.setPercentage(false, "", false);
        }

        resetCountdown();
    }

    @Override
    public void onPause() {
        super.onPause();
        // gameState is null until the background load finishes, so both the mute here and the
        // restore in onResume check for it first.
        if(gameState != null)
            gameState.mute();
    }

    /**
     * Reset comes first so that refreshQuestion reads the first question and first prize of the
     * new game.
     */
    public void restartGame() {
        gameState.reset();

        resetLifeLines();
        gameState.playBacktrackTrack(getContext());

        refreshQuestion();
    }

    /**
     * Fills the question and one box per choice, so the choices array must not be longer than
     * answerOptions.
     */
    public void refreshQuestion() {
        questionView.setText(gameState.getQuestions().getCurrentQuestionText());

        String[] choices = gameState.getQuestions().getCurrentChoices();

        for (int i = 0; i < choices.length; i++) {
            String choice = choices[i];
            AnswerOption answerOption = answerOptions.get(i);
            answerOption.setText(choice);
        }

        // Starts the countdown for the question just shown.
        countDownTimer.start();

        // Update graphics
        TextElement moneyElement = ((TextElement)amountView.getDocument()
                .getElementById(moneyKey));
        TextElement levelElement = ((TextElement)amountView.getDocument()
                .getElementById(levelKey));

        // For example, at level 3 with a 15-entry ladder the level text reads "3 / 15".
        moneyElement.text = "$ " + gameState.getLevelPrize();
        levelElement.text = gameState.level+" / "+gameState.prizeLadder.length;

        // Redraw
        amountView.redraw();
    }


    @Override
    public void onResume() {
        super.onResume();

        if(gameState != null)
            gameState.restoreVolume();
    }

    /**
     * Shows the current question's explanation as HTML in a WebView styled to match the panel. Got
     * It goes back through hideNotifyThenContinue(false).
     */
    public void showExplainDialog(){
        notifyContainer.removeAllViews();
        final View inflatedView = LayoutInflater.from(getContext())
                .inflate(R.layout.million_explain_dialog,
                        notifyContainer,
                        false);

        SVGView backView = inflatedView.findViewById(R.id.back_view);
        backView.loadSvg(ExamDialogs.createSvg(200, 220));
        backView.disableInteraction();
        backView.setAlignment(Alignment.Fit);

        WebView explanationView = inflatedView.findViewById(R.id.explanation_box);
        explanationView.setBackgroundColor(Color.parseColor(overlayBackgroundColor));
        // Strips inline colour declarations such as "color: #333;" so the body's white text colour
        // applies on the dark background.
        String explanation = gameState.questions.getCurrentExplanation().replaceAll(
                "color:\\s*[#\\w]+;", ""
        );

        // The explanation is placed inside a body whose background matches the overlay colour,
        // which is also set on the WebView itself.
        String html = String.format("<body style='background-color:%s;color:#ffffff;'>%s</body>",
                overlayBackgroundColor, explanation);

        AppUtils.loadHtml(explanationView, html);

        SVGButtonView okayButton = inflatedView.findViewById(R.id.okay_btn);
        okayButton.loadSvg(AssetFiles.readAssetText(getContext(), "app/svg/button.svg"));
        okayButton.setText("Got It");
        okayButton.setGradientFill(continueButtonColor);
        okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideNotifyThenContinue(false);
            }
        });


        notifyContainer.addView(inflatedView);
        ScreenScaler.scaleLayoutByDefault(inflatedView, true);
        slideInNotify(true);
    }


}
