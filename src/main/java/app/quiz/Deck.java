package app.quiz;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The questions of a subject's selected subset: every one, or at most the count the builder set on the subject
 * (the subject's default count is a practice exam's, not a deck's). A count set is used by this deck only.
 */
public class Deck {
    public String title;
    private List<Question> questions = new ArrayList<Question>();
    private List<Question> numbered = new ArrayList<Question>();

    public Deck(Subject subject, boolean useSampling, boolean shuffleOptions, boolean shuffleQuestions){
        title = subject.name;
        NodeList nodes = subject.getQuestionsElement().getElementsByTagName("queset");
        List<Element> elements = new ArrayList<Element>();
        for (int i=0;i<nodes.getLength();i++)
            elements.add((Element) nodes.item(i));
        // Shuffling before the cut below makes the subset a random sample rather than the first
        // questions in the file.
        if (useSampling)
            Collections.shuffle(elements);
        // Only a count that differs from the default cuts the list, since the default belongs to
        // practice exams.
        if (subject.getQuestionCount() != subject.defaultQuestionCount)
            elements = elements.subList(0, Math.min(subject.getQuestionCount(), elements.size()));
        // The count is cleared once applied, so it serves this deck only.
        subject.setQuestionCount(0);
        for (Element e : elements)
            questions.add(new Question(e, subject.objective, shuffleOptions, subject.getImageDir(), ""));
        // Copied before shuffling so getQuestion keeps the stored order.
        numbered.addAll(questions);
        if (shuffleQuestions)
            Collections.shuffle(questions);
    }

    public List<Question> getQuestions(){
        return questions;
    }

    /** Question number {@code number} (1-based, as a bookmark's questionNo) in the subset's stored order, whatever the shuffling. */
    public Question getQuestion(int number){
        // Number 1 is index 0, and numbers outside 1..size throw IndexOutOfBoundsException.
        return numbered.get(number - 1);
    }
}
