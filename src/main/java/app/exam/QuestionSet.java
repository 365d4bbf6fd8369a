/*
 * Builds one subject's questions from an XML node by walking the children of "qnodes" depth-first.
 * Each "queset" element whose topic is allowed becomes a Question2, and the questions are kept in
 * an array indexed from 1 by currentIndex. addSecond and recordAttempt keep time and attempt
 * totals up to date incrementally. Score, marks and answer totals are current only after
 * recalculateTotals rebuilds them from the questions. If no question is found, the owning
 * QuizSession2 is flagged with an error and the array stays null.
 */
package app.exam;

import com.qualera.gen.AppUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QuestionSet {
    QuizSession2 owner;
    public String season;
    public String subject;
    /**
     * Lazily built labels "1", "2", and so on, cached on the first call to getQuestionNumbers.
     */
    private String[] questionNumbers = null;
    private ArrayList<Question2> questions = new ArrayList<>();
    private String basePath;
    /**
     * The index is 1-based: getCurrentQuestion reads questionArray[currentIndex - 1].
     */
    private int currentIndex = 1;
    private int answeredCount = 0;
    private int secondsSpent = 0;
    private double totalPossibleScore = 0;
    private double totalMaxMarks = 0;
    private double totalScore = 0;
    private int attemptedCount = 0;
    private Question2[] questionArray;
    private int questionCount;
    private int questionLimit;
    private int gradableCount;

    /**
     * questionLimit caps the top-level section elements under "qnodes", not questions, and each
     * section may add any number of questions. The cap is the smaller of the argument and
     * "totalque": with a limit of 2 and five sections, only the first two are walked. A limit of 0
     * or less never triggers the break, so every section is walked. questionCount starts from
     * "totalsubque" but is replaced by the real list size.
     */
    public QuestionSet(Element node, int questionLimit, String basePath, QuizSession2 owner, String[] sectionTopics) {
        this.basePath = basePath;
        this.owner = owner;
        subject = AppUtils.getElementText(node, "subject");
        season = AppUtils.getElementText(node, "season");
        String localPath = AppUtils.joinPath(subject, season);
        this.questionLimit = Math.min(questionLimit, Integer.valueOf(AppUtils.getElementText(node, "totalque")));
        questionCount = Integer.valueOf(AppUtils.getElementText(node, "totalsubque"));
        Node questionSection = node.getElementsByTagName("qnodes").item(0);
        NodeList sections = questionSection.getChildNodes();
        int l = sections.getLength();
        int queCount = 0;

        for (int i = 0; i < l; i++) {
            Node sectionNode = sections.item(i);

            if (sectionNode.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }

            collectQuestions(sectionNode, sectionTopics, "");
            queCount++;

            if (queCount == this.questionLimit) {
                break;
            }

        }

        this.questionLimit = queCount;

        // owner.hasError is how QuizSession2 learns of the failure; questionArray stays null and
        // gradableCount stays 0.
        if (questions.size() == 0) {
            owner.hasError = true;
            owner.errorMessage = String.format("No question was found in \n%s %s\nthat match settings.\n\nPlease consider changing the \nsubject setting", subject, season);

            return;
        }

        questionCount = questions.size();
        questionArray = new Question2[questionCount];
        int r = 0;

        // Copies the list into the array in document order and counts every question whose grading
        // type is not NONE.
        for (Question2 question : questions) {
            questionArray[r++] = question;
            if (question.gradingType != Question2.GradingType.NONE) {
                gradableCount++;
            }
        }

        return;
    }

    /**
     * Extends the key with each element's "ntxt" on the way down, joined by "/", so a queset with
     * ntxt "3" inside a section "Section A" gets key "Section A/3". Only "queset" elements become
     * questions; other elements are recursed into, and non-element nodes are skipped. A null
     * sectionTopics accepts every topic.
     */
    private void collectQuestions(Node node, String[] sectionTopics, String path) {
        Element element = (Element) node;
        String nodeText = element.getAttribute("ntxt");
        path += path.length() > 0 ? "/" : "";
        path += nodeText;

        if (element.getTagName().equals("queset")) {
            if (sectionTopics == null || AppUtils.contains(sectionTopics, AppUtils.getElementText(element, "top"))) {
                Question2 question = new Question2(element, basePath, path);
                questions.add(question);
            }

        } else {
            NodeList nodes2 = node.getChildNodes();
            int n = nodes2.getLength();

            for (int j = 0; j < n; j++) {
                Node node2 = nodes2.item(j);
                if (node2.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                collectQuestions(node2, sectionTopics, path);
            }
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Only a change of index counts as an attempt, which is recorded on the newly current
     * question. Selecting the question that is already current does nothing.
     */
    public void setCurrentIndex(int value) {

        if (value != currentIndex) {
            currentIndex = value;
            recordAttempt(0);
        }
    }

    /**
     * There is no bounds check here; QuizSession2.navigate only moves within
     * 1..getQuestionCount().
     */
    public Question2 getCurrentQuestion() {
        return questionArray[currentIndex - 1];
    }

    /**
     * Every total is reset and then rebuilt, and grade() runs on each question, refreshing its
     * scoreAwarded. attemptedCount and secondsSpent computed here replace the values kept by
     * recordAttempt and addSecond.
     */
    public void recalculateTotals() {
        attemptedCount = 0;
        totalMaxMarks = 0;
        totalPossibleScore = 0;
        totalScore = 0;
        secondsSpent = 0;
        answeredCount = 0;

        for (Question2 question : questionArray) {
            totalScore += question.grade();
            totalMaxMarks += question.getMaxMarks();
            totalPossibleScore += question.getPossibleScore();
            secondsSpent += question.secondsSpent;

            if (question.isAttempted()) {
                attemptedCount++;
            }

            if (question.isAnswered()) {
                answeredCount++;
            }
        }
    }

    public Question2[] getQuestions() {
        return this.questionArray;
    }

    public String[] getQuestionNumbers() {
        if (questionNumbers == null) {
            questionNumbers = new String[questionArray.length];

            for (int s = 0; s < questionArray.length; s++) {
                questionNumbers[s] = ((s + 1) + "");
            }
        }

        return questionNumbers;

    }

    /**
     * Each topic maps to {summed grade, summed max marks, question count}, in order of first
     * appearance. Two "Algebra" questions scoring 1 of 2 and 2 of 3 give [3.0, 5.0, 2.0].
     */
    public LinkedHashMap<String, Double[]> groupByTopic() {
        LinkedHashMap<String, Double[]> rem = new LinkedHashMap<>();

        for (Question2 question : questionArray) {
            String topic = question.topic;

            if (rem.containsKey(topic)) {
                rem.get(topic)[0] += question.grade();
                rem.get(topic)[1] += question.getMaxMarks();
                rem.get(topic)[2] += 1;
            } else {
                rem.put(topic, new Double[]{
                        question.grade(),
                        question.getMaxMarks(),
                        1.0
                });
            }
        }

        return rem;
    }

    public int getAnsweredCount() {
        return answeredCount;
    }

    public int getGradableCount() {
        return gradableCount;
    }

    public double getTotalMaxMarks() {
        return totalMaxMarks;
    }

    public double getTotalPossibleScore() {
        return totalPossibleScore;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public double getTotalScore() {
        return totalScore;
    }

    public int getSecondsSpent() {
        return secondsSpent;
    }

    public int getAttemptedCount() {
        return attemptedCount;
    }

    /**
     * An index below 1 means the current question. Each call adds one second both to that question
     * and to the set's own counter.
     */
    public void addSecond(int index) {
        if (index < 1) {
            index = currentIndex;
        }
        questionArray[index - 1].secondsSpent++;
        secondsSpent++;
    }

    /**
     * attemptedCount rises only on a question's first attempt, while its attempts field rises on
     * every call.
     */
    public void recordAttempt(int index) {
        if (index < 1) {
            index = currentIndex;
        }

        if (questionArray[index - 1].attempts == 0) {
            attemptedCount++;
        }

        questionArray[index - 1].attempts++;
    }
}
