/*
 * Shows one question page of the exam held in the shared AppState.session. questionIndex picks
 * which subject's paper (objective) or test (theory) the page draws from. Objective questions
 * render as reusable option views, and each choice is written straight to the session. Theory
 * questions use a text box, and every edit is saved as the response. A QuickViewGrid navigator
 * marks answered items, follows the current position and reopens a question when tapped. Once the
 * session is finished, or when toggleExplanation is called, the explanation and a remark summary
 * are shown and input is locked. Two speech buttons toggle text-to-speech for the question and the
 * explanation.
 */
package app.exam.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.exam.ExamConfig;
import app.exam.ExamSession;
import app.exam.Paper;
import app.exam.Question;
import app.exam.Question2;
import app.exam.QuestionSet;
import app.exam.QuizSession;
import app.exam.QuizSession2;

import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.AppState;
import com.qualera.gen.AppUtils;
import com.qualera.gen.NumberUtils;
import com.qualera.gen.ValueHolder;

import java.util.ArrayList;
import java.util.List;

public class ExamFragment extends Fragment {
    /**
     * Index into the session's subject keys that selects this page's paper or test; it comes from
     * the "index" argument.
     */
    public int questionIndex;
    public boolean ended = false;
    private String examName;
    private TextView attemptedNoBox, questionNoView, questionTitle, userAnswerTitle;
    private ImageButton questionSpeechButton, explanationSpeechButton;
    private QuickViewGrid questionNav;
    private LinearLayout quickViewLayout, explanationLayer, optionLayout, userAnswerLayout;
    private EditText userAnswerBox;
    private WebView remarkBox, questionBox, explanationBox;
    /**
     * Reused across questions: renderOptions grows the list as needed and hides the extras, and
     * saveOptionState caches it in AppState under questionIndex.
     */
    private List<QuestionOption> optionViews = new ArrayList<>();
    /**
     * A single holder shared by every option view this fragment creates.
     */
    private ValueHolder choiceHelper;

    /**
     * The button's tag doubles as the on/off flag. Non-null means speech is running, and
     * toggleSpeech reads it to decide whether to stop or start.
     */
    final void setSpeechActive(ImageButton defaultSpeechButton, boolean setActive) {
        if (setActive) {
            defaultSpeechButton.setColorFilter(Color.parseColor("#ff6600"));
            defaultSpeechButton.setTag(Boolean.TRUE);
        } else {
            defaultSpeechButton.clearColorFilter();
            defaultSpeechButton.setTag(null);
        }
    }

    public static ExamFragment newInstance(int questionIndex, String examName) {
        ExamFragment questionPage = new ExamFragment();
        Bundle params = new Bundle();
        params.putInt("index", questionIndex);
        params.putString("name", examName);
        // "ended" always starts false here. onCreateView reads all three keys back, so the
        // fragment must be created through this method.
        params.putBoolean("ended", false);
        questionPage.setArguments(params);
        return questionPage;
    }

    /**
     * Creates or replaces the question grid view...
     */
    @SuppressWarnings("ConstantConditions")
    private void initNavigator() {
        // Each call builds a fresh grid for this exam name. It passes the paper in objective mode
        // or the theory test otherwise, together with the finished state and the topics.
        final ExamSession session = AppState.session;
        questionNav = new QuickViewGrid(examName, new AnswerListener(),
                attemptedNoBox, quickViewLayout,
                session.isObjective() ? session.objectiveSet.getPaper(examName): session.theorySet.getTest(examName),
                session.finished, session.getTopicsFor(examName));
    }

    private void releaseOptionViews() {
        // Option views cached for this page by an earlier saveOptionState are released and the
        // list is emptied, so renderOptions starts from none after the layout has been cleared.
        if(AppState.hasOptions(questionIndex)){
            optionViews = AppState.getOptions(questionIndex);
            for(QuestionOption option: optionViews){
                option.release();
            }
            optionViews.clear();
        }
    }

    private void saveAnswer(String answer) {
        // Objective answers are saved through ChoiceListener instead.
        if(AppState.session.isObjective()){
            return;
        }
        final QuizSession2 questionSet = AppState.session.theorySet;
        questionSet.setResponse(answer);
        // An empty response unmarks the item in the grid, and any non-empty text marks it.
        questionNav.setAnswered(-1, answer.length()>0);
    }

    public class ChoiceListener implements QuestionOption.OptionListener {
        @Override
        public void onOptionSelected(QuestionOption option){
            // option.index is recorded as the answer to the session's current objective question.
            AppState.session.objectiveSet.answerCurrent(option.index);
            questionNav.setAnswered(-1, true);
        }
    }

    private class AnswerListener implements QuickViewGrid.ResultListener {
        @Override
        public void onResult(String text, int index) {
            // The session moves to the tapped question first, then this page is redrawn for it.
            AppState.session.openQuestion(text, index);
            showQuestion();
        }
    }

    private void saveOptionState() {
        // Stores the current option views under questionIndex so that a later bindViews can
        // release them.
        AppState.saveOptions(questionIndex, optionViews);
    }

    /**
     * At the time of binding views onto this fragment, we expect it to always show the question with the provided index
     */
    public void bindViews(View view) {
        questionBox = view.findViewById(R.id.question_box);
        // Pinch zoom is enabled without on-screen zoom buttons; the explanation box gets the same
        // settings.
        questionBox.getSettings().setBuiltInZoomControls(true);
        questionBox.getSettings().setDisplayZoomControls(false);
        explanationLayer = view.findViewById(R.id.explanation_layer);
        explanationBox = view.findViewById(R.id.explanation_box);
        explanationBox.getSettings().setBuiltInZoomControls(true);
        explanationBox.getSettings().setDisplayZoomControls(false);
        explanationSpeechButton = view.findViewById(R.id.explanation_speech_box);
        questionTitle = view.findViewById(R.id.question_title);
        questionNoView = view.findViewById(R.id.question_no);
        questionSpeechButton = view.findViewById(R.id.question_speech_box);
        remarkBox = view.findViewById(R.id.remark_box);
        attemptedNoBox = view.findViewById(R.id.attempted_no_box);
        choiceHelper = new ValueHolder();
        optionLayout = view.findViewById(R.id.option_layout);
        userAnswerTitle = view.findViewById(R.id.user_answer_title);
        userAnswerBox = view.findViewById(R.id.user_answer_box);
        userAnswerLayout = view.findViewById(R.id.user_answer_layout);
        // Theory pages swap the options area for the answer box and clear the title.
        if(AppState.session.isTheory()){
            optionLayout.setVisibility(View.GONE);
            userAnswerLayout.setVisibility(View.VISIBLE);
            questionTitle.setText("");
        }
        quickViewLayout = view.findViewById(R.id.quick_view_layout);
        // Removes views left by any earlier binding. In objective mode, releaseOptionViews then
        // frees the matching cached objects.
        optionLayout.removeAllViews();
        // The navigator must exist before showQuestion, which moves its selection.
        initNavigator();
        if(AppState.session.isObjective()){
            releaseOptionViews();
            userAnswerLayout.setVisibility(View.GONE);
        }
        // Load and display the question
        showQuestion();
        // The watcher is added after the first showQuestion, so the initial fill of the box does
        // not call saveAnswer. Later redraws set the text with the watcher in place, so they do
        // call it.
        userAnswerBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, deletions included, saves the whole text as the response.
                saveAnswer(userAnswerBox.getText().toString());
            }
        });
        questionSpeechButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakQuestion();
            }
        });
        explanationSpeechButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakExplanation();
            }
        });
    }

    private void toggleSpeech(ImageButton defaultSpeechButton, String textToSpeak) {
        // A non-null tag means the button is active, so a second tap stops playback and resets it.
        if(defaultSpeechButton.getTag() != null){
            // it's been set. reset it
            setSpeechActive(defaultSpeechButton, false);
            NumberUtils.stopSpeech();
        }else{
            try{
                // The listener turns the button active when speech starts and back when it ends.
                // Any exception while starting is ignored, which leaves the button inactive.
                NumberUtils.speak(textToSpeak, new SpeechProgressListener(this, defaultSpeechButton));

            }catch(Exception e){
                // do nothing especially that this is experimental...
            }
        }
    }

    private void updateNavigatorPosition(){
        final ExamSession session = AppState.session;
        // also update other fragments.
        if(session.isObjective()){
            // Paper and test indexes are 1-based, as the current/count label shows, while grid
            // items are 0-based: current index 3 selects item 2.
            questionNav.selectItem(session.objectiveSet.getPaper(examName).getCurrentIndex() - 1);
        }else{
            questionNav.selectItem(session.theorySet.getTest(examName).getCurrentIndex() - 1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_exam, container, false);
        // getArguments() must be the bundle set in newInstance, and these values must be read
        // before bindViews uses them.
        questionIndex = getArguments().getInt("index");
        examName = getArguments().getString("name");
        ended = getArguments().getBoolean("ended");
        bindViews(view);
        return view;
    }

    /**
     * Updates the marks on the question grid and redisplays the current question.
     */
    public void refreshOptionStates() {
        QuizSession quiz = AppState.session.objectiveSet;
        QuestionSet questionSet = null;
        final boolean isObjective = AppState.session.isObjective();
        Paper paper = isObjective ? quiz.getPaper(examName) : null;
        // Only the theory branch fills questionSet, and the loop reads it only in that mode. Item
        // i is marked from the objective question's correct flag or from the theory question's
        // isScored. The grid must hold at least that many items, each a QuickViewItem.
        int numberOfQuestions = isObjective ? paper.getQuestionCount() :
                (questionSet = AppState.session.theorySet.getTest(examName)).getQuestionCount();
        // show marks
        for (int i = 0; i < numberOfQuestions; i++) {
            ((QuickViewItem) questionNav.getItems().get(i)).showMark(isObjective ? paper.getQuestions()[i].correct :
                    questionSet.getQuestions()[i].isScored());
        }
        // now redisplay the current question
        showQuestion();
    }

    public void speakExplanation() {
        // Explanations are spoken only after the exam ends or in Study mode; otherwise the tap
        // does nothing. Errors are swallowed.
        if(AppState.session.finished || AppState.session.examMode == ExamConfig.ExamMode.Study){
            // explain
            try {
                final ExamSession quiz = AppState.session;
                toggleSpeech(explanationSpeechButton, quiz.getSpokenExplanation());
            } catch (Exception e) {
            }
        }
    }

    public void setOptionsEnabled(boolean enable) {
        // Applies to every view in optionViews, including views hidden for shorter questions.
        for (QuestionOption option : optionViews) {
            option.setInteractive(enable);
        }
    }

    public void speakQuestion(){
        final ExamSession quizHelper = AppState.session;
        try {
            // The session title is spoken through the same toggle, so a second tap stops it.
            toggleSpeech(questionSpeechButton, quizHelper.getTitle());
        } catch (Exception e) {
            // do nothing...
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void renderOptions(Question question) {
        String[] options = question.options;
        // The number of views before this question is drawn. The loop compares against this, not
        // against the list as it grows.
        int optionViewsCount = optionViews.size();
        int numberOfOptions = options.length;
        QuestionOption optionView;
        ChoiceListener choiceListener = new ChoiceListener();
        int i = 0;
        for (String option : options) {
            // i is the 1-based option number. With 5 existing views and 4 options, i runs from 1
            // to 4 and reuses views 0 to 3, and the loop below hides view 4. With no views and 4
            // options, four new views numbered 1 to 4 are created.
            if (++i > optionViewsCount) {
                // create an option view for this one...
                optionView = new QuestionOption(optionLayout, i, option, choiceListener, choiceHelper);
                optionLayout.addView(optionView.rootView);
                optionViews.add(optionView);
            } else {
                QuestionOption existingOption = optionViews.get(i - 1);
                existingOption.setContent(option);
            }
        }
        // hide the remaining option views
        for (int j = numberOfOptions; j < optionViewsCount; j++) {
            optionView = optionViews.get(j);
            optionView.hide();
        }

        // The chosen option is 1-based, with 0 meaning nothing is chosen, so view chosen - 1 is
        // selected.
        if(question.getChosenOption() > 0) { // something already chosen
            QuestionOption chosenOption = optionViews.get(question.getChosenOption() - 1);
            chosenOption.select();
            if(AppState.session.finished){
                // only highlight the result once the exam has ended
                chosenOption.showResult(question.correct);
            }
        }
        // After the exam, a wrong answer also reveals the right option; answerIndex is 1-based.
        if(AppState.session.finished && !question.correct) {
            // also highlight the correct answer
            QuestionOption correctOption = optionViews.get(question.answerIndex - 1);
            correctOption.showResult(true);
        }
    }

    /**
     * Shows the current question of this page.
     */
    public void showQuestion() {
        if(AppState.session.isTheory()){
            // theory?
            showSubjectiveQuestion();
            return;
        }
        final QuizSession quizHelper = AppState.session.objectiveSet;
        try{
            // The navigation buttons are shared through AppState, and any exception while setting
            // them is ignored so the question still renders. Prev is hidden on the first question
            // and next on the last.
            AppState.prevButton.setVisibility(quizHelper.isFirstQuestion()? View.INVISIBLE: View.VISIBLE);
            AppState.nextButton.setVisibility(!quizHelper.isLastQuestion() ? View.VISIBLE: View.INVISIBLE);
        }catch ( Exception e){
            // do nothing
        }
        // The paper is found through this page's subject key.
        final Paper paper = quizHelper.getPaper(quizHelper.subjects[questionIndex]);
        final Question question = paper.getCurrentQuestion();
        // Shows the position as current/count, for example 3/40.
        questionNoView.setText(String.format("%s/%s", paper.getCurrentIndex(), paper.getQuestionCount()));
        AppUtils.loadHtml(questionBox, question.text);
        // now add the options...
        renderOptions(question);
        AppUtils.loadHtml(explanationBox, question.explanation);
        // state change - question viewed...
        paper.visit(0);
        // After the exam the explanation and remark summary are shown and the options are locked.
        if(quizHelper.finished){
            // if the exam is done... Show explanation if it will help...
            explanationLayer.setVisibility(View.VISIBLE);
            AppUtils.loadHtml(remarkBox, question.getSummary());
            remarkBox.setVisibility(View.VISIBLE);
            setOptionsEnabled(false);
        }
        // In Study mode a visible explanation layer, such as one just opened because the exam
        // finished, is passed to toggleExplanation. That hides it, clears the remark and
        // re-enables the options.
        if(quizHelper.mode == ExamConfig.ExamMode.Study && explanationLayer.getVisibility() == View.VISIBLE){
            // user already had explanation layer visible..
            toggleExplanation();
        }
        updateNavigatorPosition();
        // Runs last so the cache includes any option views renderOptions just created.
        saveOptionState();
    }

    public void showSubjectiveQuestion() {
        final ExamSession session = AppState.session;
        QuizSession2 questionSet = session.theorySet;
        try{
            AppState.prevButton.setVisibility(questionSet.isFirstQuestion()? View.INVISIBLE: View.VISIBLE);
            AppState.nextButton.setVisibility(!questionSet.isLastQuestion() ? View.VISIBLE: View.INVISIBLE);
        }catch ( Exception e){
            // do nothing
        }
        questionSet = session.theorySet;
        // The test is selected by questionIndex through subjectKeys, in the same way as objective
        // papers.
        final QuestionSet test = questionSet.getTest(questionSet.subjectKeys[questionIndex]);
        final Question2 question = test.getCurrentQuestion();
        updateNavigatorPosition();
        // Theory questions show their own key instead of a current/count label.
        questionNoView.setText(question.key);
        AppUtils.loadHtml(questionBox, question.question);
        userAnswerTitle.setText(question.getHint());
        userAnswerBox.setText(question.response);
        // Only gradable questions accept typed answers; a finished session locks the box in every
        // case below.
        userAnswerBox.setEnabled(question.isGradable());
        AppUtils.loadHtml(explanationBox, question.solution);
        // state change - question viewed...
        test.recordAttempt(0);
        if(session.finished) {
            // if the exam is done... Show explanation if it will
            explanationLayer.setVisibility(View.VISIBLE);
            AppUtils.loadHtml(remarkBox, question.buildSummary());
            remarkBox.setVisibility(View.VISIBLE);
            userAnswerBox.setEnabled(false);
        }
        if(questionSet.mode == ExamConfig.ExamMode.Study && explanationLayer.getVisibility() == View.VISIBLE){
            // user already had explanation layer visible..
            toggleExplanation();
        }
        // Focus goes to the box only when it accepts input.
        if(userAnswerBox.isEnabled()){
            userAnswerBox.requestFocus();
        }
    }

    public void toggleExplanation() {
        // Showing switches the icon to Hide, marks the answers and locks input; hiding reverses
        // each step.
        if (explanationLayer.getVisibility() == View.GONE) {
            AppState.setToggleIcon(getContext(), R.drawable.ic_hide, "Hide");
            explanationLayer.setVisibility(View.VISIBLE);
            // show answers loaded here...
            WebView remarkDisplay;
            String summary;
            if(AppState.session.isObjective()) {
                // Unlike showQuestion, this looks the paper up by examName.
                final Question question = AppState.session.objectiveSet.getPaper(examName).getCurrentQuestion();
                if(question.getChosenOption() > 0) { // something already chosen
                    QuestionOption chosenOption = optionViews.get(question.getChosenOption() - 1);
                    chosenOption.showResult(question.correct);
                }
                // A wrong answer also highlights the correct option through the 1-based
                // answerIndex.
                if(!question.correct) {
                    // also highlight the correct answer
                    QuestionOption chosenOption = optionViews.get(question.answerIndex - 1);
                    chosenOption.showResult(true);
                }
                setOptionsEnabled(false);
                remarkDisplay = remarkBox;
                summary = question.getSummary();
            }else{
                // show solution to theory
                userAnswerBox.setEnabled(false);
                final Question2 question = AppState.session.theorySet.getTest(examName).getCurrentQuestion();
                remarkDisplay = remarkBox;
                summary = question.buildSummary();
            }
            AppUtils.loadHtml(remarkDisplay, summary);
            remarkBox.setVisibility(View.VISIBLE);
        }else{
            AppState.setToggleIcon(getContext(), R.drawable.ic_show, "Show");
            explanationLayer.setVisibility(View.GONE);
            if(AppState.session.isObjective()) {
                setOptionsEnabled(true);
            }else{
                final QuestionSet test = AppState.session.theorySet.getTest(examName);
                final Question2 qtn = test.getCurrentQuestion();
                // A theory answer box is re-enabled only for gradable questions.
                userAnswerBox.setEnabled(qtn.isGradable());
            }
            remarkBox.setVisibility(View.GONE);
            // Loading empty HTML removes the old summary from the hidden remark box.
            AppUtils.loadHtml(remarkBox, "");
        }
    }
}
