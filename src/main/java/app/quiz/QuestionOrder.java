/*
 * Steps through a list of questions in an index order that is shuffled when the app is activated
 * and sequential otherwise. It starts a new order after the last index. count is 1 for the first
 * current question and rises on each next call.
 */
package app.quiz;

import com.qualera.gen.AppConfig;
import com.qualera.gen.AppUtils;
import com.qualera.gen.NumberUtils;

import java.util.List;

public class QuestionOrder {
    int index=0;
    Integer[] order=null;
    List<Question> questions;
    int count=0;

    public QuestionOrder(List<Question> list){
        this.questions=list;
        reshuffle();
        count=1;
    }

    private void reshuffle(){
        if (AppConfig.isActivated()) {
            // The range is 0..size-1, so an empty list gives no valid index for current.
            order = NumberUtils.toIntegerArray(AppUtils.rangeStepped(0, questions.size() - 1, 1));
            AppUtils.shuffleArray(order, 0);
        } else {
            order = NumberUtils.toIntegerArray(AppUtils.rangeStepped(0, questions.size() - 1, 1));
        }
        index=0;
    }

    public Question current(){
        return questions.get((int) order[index]);
    }

    /**
     * From the last index, next starts a new order at position 0, so with three questions the
     * third call returns the first entry of a new order.
     */
    public Question next(){
        if (index==questions.size()-1) reshuffle();
        else
            index+=1;
        count+=1;
        return questions.get((int) order[index]);
    }

    public int getCount(){
        return count;
    }
}
