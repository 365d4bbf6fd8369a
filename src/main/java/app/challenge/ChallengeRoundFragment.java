/*
 * Shows one round of a mock-exam challenge: its countdown or status text, the user's subject
 * combination and its result, and runs the round's actions. The host context supplies the shared
 * MockExam and the current round number. restoreRound picks the matching Competition and starts a
 * periodic task that calls refreshViews to keep buttons and status in step. The action button does
 * one of three things: it starts the exam through the API and ExamActivity, it posts a finished
 * result through ResultLoadCallback and SubmitResultCallback, or it opens the scoreboard. Views
 * must be inflated in onCreateView before restoreRound or any update method runs.
 */
package app.challenge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.api.ApiClient;
import app.api.ApiResponse;
import app.api.ResponseCallback;
import app.exam.ExamConfig;
import app.exam.ExamSession;
import app.exam.Repository;
import app.exam.ScoreReport;
import app.exam.ui.ExamDialogs;
import app.exam.ui.ResultDialog;

import androidx.fragment.app.Fragment;

import com.zenvotro.nicev.MultiSelectDialog;
import com.zenvotro.nicev.RoundButton;
import com.zenvotro.nicev.WrappedInputBox;
import com.gallatec.scholarsinfojamb.R;
import com.gallatec.qualera.ChallengeScoreboardActivity;
import com.gallatec.qualera.ExamActivity;
import com.qualera.db.AppDB;
import com.qualera.db.Attempt;
import com.qualera.db.Round;
import com.qualera.db.User;
import com.qualera.gen.AppState;
import com.qualera.gen.AppUtils;
import com.qualera.gen.DataHolder;
import com.qualera.gen.HttpClient;
import com.qualera.gen.PeriodicTask;
import com.qualera.gen.ScreenScaler;

import java.util.List;

public class ChallengeRoundFragment extends Fragment {
    /**
     * State of the selected round, taken from challengeData.competitions in restoreRound; every
     * update method reads through it, so none may run before restoreRound.
     */
    private Competition roundState;
    private PeriodicTask countdownTimer;
    private AlertDialog progressDialog = null;
    private RoundButton actionButton, editSubjectButton;
    private TextView countDownView, subjectsView, resultView;
    private WrappedInputBox subjectContainer, resultContainer;
    private RoundButton detailResultButton, correctionButton;
    /**
     * Set in onAttach from the host DataHolder; holds the subject lists, the required subject
     * count and the per-round Competition list.
     */
    private MockExam challengeData;
    /**
     * One-based round number from the host; package-visible because ResultLoadCallback sends it
     * when posting the result.
     */
    int round;

    /**
     * Dismisses any open progress dialog before creating a new one, so at most one is referenced;
     * hiding when none is shown does nothing. Package-visible so the result callbacks can hide it.
     */
    final void showProgress(boolean bool){
        if (bool){
            if (progressDialog != null)
                progressDialog.dismiss();
            progressDialog = ExamDialogs.showProgressDialog(getContext());
        } else {
            if (progressDialog == null)
                return;
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    private void updateActionButton(){
        Round record = roundState.getRecord();

        actionButton.setText(roundState.getActionLabel());

        // Hidden while the round is pending, so nothing can be started before it opens.
        if (roundState.isPending())
            actionButton.setVisibility(View.GONE);
        else
            actionButton.setVisibility(View.VISIBLE);
    }

    private void updateEditButton() {
        Round record = roundState.getRecord();
        // Subjects can be edited only while some are still missing and the round is unsubmitted,
        // unstarted and not ended.
        if (challengeData.hasMissingSubjects() && !record.isSubmitted() && !record.started && !roundState.isEnded())
            editSubjectButton.setVisibility(View.VISIBLE);
        else
            editSubjectButton.setVisibility(View.GONE);
    }

    private void updateSubjectView() {
        Round record = roundState.getRecord();
        // Height grows by 20 dp per required subject on top of 100 dp, then is scaled to pixels: 4
        // subjects give 180, which at density 2.0 becomes 360 px.
        int height = ((challengeData.subjectCount * 20) + 100);
        float px = (height * ScreenScaler.getDensity());
        ViewGroup.LayoutParams params = subjectContainer.getLayoutParams();
        params.height = (int)px;
        subjectContainer.setLayoutParams(params);
        subjectsView.setText(record.getSubjectsText());

        if (challengeData.hasMissingSubjects() && !record.isSubmitted() && !record.started && !roundState.isEnded())
            editSubjectButton.setVisibility(View.VISIBLE);
        else
            editSubjectButton.setVisibility(View.GONE);
    }

    private void updateResultView() {
        boolean invalidate = false;

        Round record = roundState.getRecord();
        if (record.isSubmitted() || roundState.isScoreboardOpen()) {
            resultContainer.setVisibility(View.VISIBLE);
            // The summary is written only while the view is empty, so it is filled once per
            // visible period; clearResult empties it so the next showing reloads it.
            if (resultView.getText().length() == 0) {
                resultView.setText(record.getSummary());
                invalidate = true;
            }
        } else
            resultContainer.setVisibility(View.GONE);

        if (record.isSubmitted())
            detailResultButton.setVisibility(View.VISIBLE);
        else
            detailResultButton.setVisibility(View.GONE);

        if (roundState.canSubmitResult())
            correctionButton.setVisibility(View.VISIBLE);
        else
            correctionButton.setVisibility(View.GONE);

        // Redraws the container only when its text changed in this call.
        if (invalidate)
            resultContainer.invalidate();
    }

    /**
     * Runs on each timer tick and from restoreRound. Once the scoreboard is open the ticking
     * stops; restoreRound starts it again the next time the page becomes visible.
     */
    private void refreshViews() {
        updateEditButton();
        countDownView.setText(roundState.getStatusText());
        updateActionButton();
        updateResultView();
        if (roundState.isScoreboardOpen())
            countdownTimer.stop();
    }

    /**
     * Posts a finished result that has not been posted yet. It loads the stored Attempt by
     * resultId and hands it to ResultLoadCallback, which submits it; SubmitResultCallback then
     * marks the round posted. quiet suppresses the offline dialog and the final server message,
     * but every early return here still hides the progress dialog.
     */
    private void fetchResult(boolean quiet){
        final Round record = roundState.getRecord();
        // A submitDate of zero or less means no exam was recorded; a posted round needs nothing
        // further.
        if (record.submitDate <= 0 || record.posted){
            showProgress(false);
            return;
        }

        if (!HttpClient.isConnected()){
            showProgress(false);
            if (!quiet)
                AppUtils.showDialog(getContext(), "No access to the internet.", "Result");
            return;
        }


        Attempt.loadById(record.resultId, new ResultLoadCallback(this, record, quiet));
    }

    /**
     * Requires a complete subject set and a connection, then asks the server to open the round
     * before building the local exam.
     */
    private void startCompetition(){
        final User user = User.getCurrent();
        final Round record = roundState.getRecord();
        if (!record.hasAllSubjects()){
            AppUtils.showDialog(getContext(), "Your subject combination is incomplete.",
                    "Subject Combination");
            return;
        }

        if (!HttpClient.isConnected()){
            AppUtils.showDialog(getContext(),
                    "No access to the internet.",
                    "Compete Now");
            return;
        }

        showProgress(true);

        ApiClient api = new ApiClient();
        api.startChallenge(round, record.getSubjectList(), new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (!response.isSuccess()) {
                    showProgress(false);
                    AppUtils.showDialog(getContext(),
                            response.getMessage(), "Compete Now");
                    return;
                }

                // Runs when the exam is recorded: copies score, possible mark and time into the
                // Round, stamps submitDate in epoch seconds, saves, and posts the result without
                // dialogs.
                ExamSession.RecordListener recordListener = new ExamSession.RecordListener() {
                    @Override
                    public void onRecord(ScoreReport report, long resultId) {
                        Round round1 = roundState.getRecord();
                        round1.totalScore = report.totalScore;
                        round1.totalMark = report.totalPossible;
                        round1.totalTimeSpent =(int) report.timeSpent;
                        round1.submitDate = System.currentTimeMillis() / 1000;
                        round1.resultId = resultId;
                        Round.saveRound(round1, null);
                        updateResultView();

                        fetchResult(true);
                    }
                };
                // A Mock-mode session holding the questions for the chosen subjects, with the
                // round's remaining seconds as its time limit; AppState holds it for ExamActivity.
                AppState.session = Repository.getCatalog().first().objectiveFolder.createQuiz(
                        roundState.getQuestions(record.getSubjectList()), user.name,
                        roundState.getSecondsLeft(),
                        recordListener, ExamConfig.ExamMode.Mock);
                AppState.start();

                Intent intent = new Intent(getContext(), ExamActivity.class);
                getContext().startActivity(intent);
                // Marked started as soon as the exam opens, so the subjects are locked from then
                // on even if no result is recorded.
                record.started = true;
                Round.saveRound(record,null);
                updateSubjectView();
                showProgress(false);
            }
        });

    }


    /**
     * Shows the stored Attempt for this round's resultId in a ResultDialog, or a not-found message
     * when the lookup returns null.
     */
    private void showResult() {
        long resultId = roundState.getRecord().resultId;
        Attempt.loadById(resultId,  new AppDB.Callback() {
            @Override
            public void onResult(Object result) {
                if (result == null)
                    AppUtils.showDialog(getContext(), "Result not found", "Result");
                else {
                    Attempt attempt = (Attempt) result;
                    ResultDialog dialog = new ResultDialog(getContext(), attempt);
                    dialog.show(null);
                }
            }
        });
    }

    private Round getRecord() {
        return roundState.getRecord();
    }

    /**
     * Replays the round's questions in Study mode for review. It returns silently while the
     * scoreboard is closed and refuses users who cannot submit a result for this round. The record
     * listener ignores the outcome, so nothing is saved.
     */
    private void showCorrection(){
        User user = User.getCurrent();
        Round record = getRecord();
        if (!roundState.isScoreboardOpen()) {
            return;
        }

        if (!roundState.canSubmitResult()){
            AppUtils.showDialog(getContext(),
                    "You cannot view correction because you did not compete in this round.",
                    "Correction");
            return;
        }

        showProgress(true);
        ExamSession.RecordListener recordListener = new ExamSession.RecordListener() {
            @Override
            public void onRecord(ScoreReport report, long resultId) {
                // for viewing correction
            }
        };
        AppState.session = Repository.getCatalog().first().objectiveFolder.createQuiz(
                roundState.getQuestions(record.getSubjectList()), user.name,
		roundState.getSecondsLeft(),
                recordListener, ExamConfig.ExamMode.Study);
        AppState.start();

        Intent intent = new Intent(getContext(), ExamActivity.class);
        getContext().startActivity(intent);
        showProgress(false);
    }

    /**
     * Passes the one-based round number so the scoreboard screen opens on the same round; while
     * the scoreboard is closed, the round's own message is shown instead.
     */
    private void openScoreboard() {
        if (!roundState.isScoreboardOpen()){
            AppUtils.showDialog(getContext(), roundState.getScoreboardMessage(), "Scoreboard");
            return;
        }
        Intent intent = new Intent(getContext(), ChallengeScoreboardActivity.class);
        intent.putExtra("round", round);
        startActivity(intent);
    }


    /**
     * Emptying the text lets updateResultView load the summary again when the page is shown; the
     * timer stays stopped while the page is hidden.
     */
    private void clearResult(){
        resultView.setText("");
        countdownTimer.stop();
    }

    public ChallengeRoundFragment() {
    }

    /**
     * Started rounds cannot change subjects. The dialog preselects the current subjects, passes
     * the competition subjects as locked items and requires exactly subjectCount selections.
     */
    private void editSubjects(){
        final Round record = roundState.getRecord();
        if (record.started)
            return;
        MultiSelectDialog selectDialog = new MultiSelectDialog(getContext(),
                "Subject Combination",
                challengeData.subjects,
                new MultiSelectDialog.SelectionCallback() {
                    @Override
                    public void onSelectionConfirmed(List<String> selectedOptions) {
                        // The new selection is shown first and then saved to the Round.
                        record.setSubjects(selectedOptions);
                        updateSubjectView();
                        Round.saveRound(record, null);
                    }

                    @Override
                    public void cancel() {

                    }
                });
        selectDialog.setItemLabel("subjects");
        selectDialog.setSelectedItems(record.getSubjectList());
        selectDialog.setLockedItems(challengeData.competitionSubjects);
        selectDialog.setExactSelection(challengeData.subjectCount);
        selectDialog.show();
    }

    /**
     * Round numbers are one-based, so round 1 maps to competitions.get(0). The subject view is
     * refreshed before refreshViews, and the countdown starts last, once roundState is set.
     */
    private void restoreRound(){
        round = ((DataHolder)getContext()).getRound();
        roundState = challengeData.competitions.get(round - 1);
        updateSubjectView();
        refreshViews();
        subjectContainer.reset();
        resultContainer.reset();
        countdownTimer.start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement DataHolder; any other context throws ClassCastException here.
        challengeData = ((DataHolder)context).getMockExam();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_challenge_round, container, false);

        countDownView = view.findViewById(R.id.count_down_view);
        subjectContainer = view.findViewById(R.id.subject_container);
        subjectsView = view.findViewById(R.id.subjects_view);
        editSubjectButton = view.findViewById(R.id.edit_subject_btn);
        resultContainer = view.findViewById(R.id.result_container);
        resultView = view.findViewById(R.id.result_view);
        detailResultButton = view.findViewById(R.id.detail_result_btn);
        correctionButton = view.findViewById(R.id.correction_btn);
        actionButton = view.findViewById(R.id.action_button);

        int color = view.getContext().getResources().getColor(R.color.colorSecondary);
        subjectContainer.setAddFeedback(false);
        resultContainer.setAddFeedback(false);
        detailResultButton.setFillColor(color);
        correctionButton.setFillColor(color);
        editSubjectButton.setFillColor(color);
        actionButton.setFillColor(view.getContext().getResources().getColor(R.color.colorPrimary));

        subjectContainer.setText("Subject Combination");
        resultContainer.setText("Result");

        editSubjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editSubjects();
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActionClick();
            }
        });

        detailResultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showResult();
            }
        });

        correctionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCorrection();
            }
        });

        // Calls refreshViews with a period of 1000 so the status text counts down. It is started
        // only in restoreRound and stopped by refreshViews, clearResult and onDestroyView.
        countdownTimer = new PeriodicTask(new Runnable() {
            @Override
            public void run() {
                refreshViews();
            }
        }, 1000);

        return view;
    }

    /**
     * Picks one action from the round state. An ongoing round that is not yet submitted starts the
     * exam. A submitted but unposted result, while the scoreboard is closed, is posted with its
     * messages shown. Otherwise the scoreboard is opened, or its closed message is shown.
     */
    private void onActionClick(){
        Round record = getRecord();
        if (roundState.isOngoing() && !record.isSubmitted())
            startCompetition();
        else if (!roundState.isScoreboardOpen() && record.isSubmitted() && !record.posted) {
            showProgress(true);
            fetchResult(false);
        } else
            openScoreboard();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The null check covers a view that was never created; stopping the timer keeps it from
     * updating views that are being destroyed.
     */
    @Override
    public void onDestroyView() {
        // when view is getting destroyed
        if (countdownTimer != null)
            countdownTimer.stop();
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Visibility can change before the fragment is attached, when getContext is null and
        // challengeData is unset, so nothing runs then.
        if (getContext() != null) {
            if (isVisibleToUser)
                restoreRound();
            else
                clearResult();
        }
    }
}
