package app.quiz;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The questions of a subject's selected subset, at most the subject's question count.
 */
public class Deck {
    public String title;
    private List<Question> questions = new ArrayList<Question>();

    public Deck(Subject subject, boolean useSampling, boolean shuffleOptions, boolean shuffleQuestions){
        title = subject.name;
        NodeList nodes = subject.getQuestionsElement().getElementsByTagName("queset");
        List<Element> elements = new ArrayList<Element>();
        for (int i=0;i<nodes.getLength();i++)
            elements.add((Element) nodes.item(i));
        if (useSampling)
            Collections.shuffle(elements);
        int count = Math.min(subject.getQuestionCount(), elements.size());
        elements = elements.subList(0, count);
        if (shuffleQuestions)
            Collections.shuffle(elements);
        for (Element e : elements)
            questions.add(new Question(e, subject.objective, shuffleOptions, subject.getImageDir(), ""));
    }

    public List<Question> getQuestions(){
        return questions;
    }

    public Question getQuestion(int index){
        return questions.get(index);
    }
}
