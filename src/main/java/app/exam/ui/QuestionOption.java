package app.exam.ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.AppUtils;
import com.qualera.gen.ValueHolder;

/**
 * One lettered option of an objective question. The ValueHolder shared by a page's options
 * remembers the selected one, so selecting another clears it.
 */
public class QuestionOption {
    public View rootView;
    public int index;
    private TextView labelView;
    private WebView contentView;
    private OptionListener listener;
    private ValueHolder selection;
    private boolean interactive = true;

    public interface OptionListener {
        void onOptionSelected(QuestionOption option);
    }

    public QuestionOption(LinearLayout parent, int index, String html, OptionListener listener, ValueHolder selection) {
        this.index = index;
        this.listener = listener;
        this.selection = selection;
        rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_option, parent, false);
        labelView = rootView.findViewById(R.id.option_label);
        contentView = rootView.findViewById(R.id.option_content);
        // index is 1-based: 1 gives "A" and 4 gives "D". An index of 0 would give "@".
        labelView.setText(String.valueOf((char) ('A' + index - 1)));
        // Transparent so the row's selection or result colour shows through the web view.
        contentView.setBackgroundColor(Color.TRANSPARENT);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This also blocks taps forwarded from the web view.
                if (!interactive) return;
                select();
                // The listener sees the option already marked as selected.
                QuestionOption.this.listener.onOptionSelected(QuestionOption.this);
            }
        });
        // the web view takes the touches: pass a tap on to the option
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the web view neither scrolls nor follows
                // links. Only the lift of a finger becomes a click.
                if (event.getAction() == MotionEvent.ACTION_UP) rootView.performClick();
                return true;
            }
        });
        setContent(html);
    }

    /**
     * Does nothing when the option is not attached, so it can be called twice.
     */
    public void release() {
        if (rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    public void setContent(String html) {
        // A reused option loses its selection or result colour here. The shared ValueHolder is not
        // changed.
        rootView.setVisibility(View.VISIBLE);
        rootView.setBackgroundColor(Color.TRANSPARENT);
        AppUtils.loadHtml(contentView, html);
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    public void select() {
        // selection.current is checked after push, so this order depends on what ValueHolder.push
        // does.
        selection.push(this);
        if (selection.current != null && selection.current != this)
            ((QuestionOption) selection.current).rootView.setBackgroundColor(Color.TRANSPARENT);
        rootView.setBackgroundColor(Color.parseColor("#BBDEFB"));
    }

    /**
     * Changes only the colour; selection and interactivity stay as they are.
     */
    public void showResult(boolean correct) {
        rootView.setBackgroundColor(Color.parseColor(correct ? "#A5D6A7" : "#EF9A9A"));
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }
}
