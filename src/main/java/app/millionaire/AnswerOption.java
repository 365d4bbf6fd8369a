/*
 * Wraps one SVG-drawn answer button that reports clicks to an AnswerListener and is labeled from
 * its zero-based index as A:, B: and so on. Each state change edits attributes of named elements
 * in the loaded SVG and then redraws. The SVG passed in must therefore contain the ids back_grad,
 * oval_shape, percentage, text and option.
 */
package app.millionaire;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.games.AnswerListener;

import com.zenvotro.svggraphics.SVGView;
import com.zenvotro.svggraphics.SvgElement;
import com.zenvotro.svggraphics.TextElement;
import com.qualera.gen.NumberUtils;
import com.qualera.gen.ScreenScaler;

public class AnswerOption {
    public SVGView view = null;
    public int index;
    AnswerListener listener;

    public AnswerOption(AnswerListener listener, ViewGroup layout, int index, String svg) {
        this.listener = listener;
        this.index = index;
        view = new SVGView(layout.getContext());

        // Each option is 80dp tall with a 4dp top margin and fills the parent's width.
        int height = (int) NumberUtils.dpToPx(80, layout.getContext());
        int margin = (int) NumberUtils.dpToPx(4, layout.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        params.setMargins(0, margin, 0, 0);

        view.loadSvg(svg);
        view.setPanEnabled(false);
        view.setZoomEnabled(false);
        // Pan and zoom are turned off so that a tap reaches the click listener as a plain click.
        view.setDefaultTouchHandling(true);

        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                notifyChosen();
            }
        });

        layout.addView(view, params);
        view.setLayoutParams(params);
        ScreenScaler.scaleLayoutByDefault(view, false);
        // The label is set without a redraw, so it appears when the view is first drawn.
        setLabel();
    }

    private void notifyChosen() {
        listener.onAnswer(index);
    }

    public void setPercentage(boolean show, String percentage, boolean highlight) {
        SvgElement element = view.getDocument().getElementById("oval_shape");
        element.setDisplayed(show);
        TextElement text = (TextElement) view.getDocument().getElementById("percentage");
        text.text = percentage;

        // Colors only the first ellipse inside the oval_shape group.
        SvgElement ellipse = element.findByTag("ellipse").get(0);
        String color = "#000000";

        // A highlighted percentage gets a gold oval with black text. Otherwise a blue oval with
        // white text keeps the number readable.
        if (highlight) {
            ellipse.setAttribute("fill", "#FFC107");
        }
        else {
            ellipse.setAttribute("fill", "#2E66C5");
            color = "#ffffff";
        }

        text.setAttribute("fill", color);
        view.redraw();
    }

    public void showCorrect() {
        SvgElement element = view.getDocument().getElementById("back_grad");
        // The three background states swap the back_grad fill between gradients defined in the
        // SVG: green for correct, orange for selected, and the default gradient on reset.
        element.setAttribute("fill", "url(#SVGID_GREEN)");
        view.redraw();
    }

    public void setHighlighted(boolean highlight) {
    }

    public void resetBackground() {
        SvgElement element = view.getDocument().getElementById("back_grad");
        String fill = "url(#SVGID_1_)";
        element.setAttribute("fill", fill);
        view.redraw();
    }

    private void setLabel() {
        // Index 0 gives "A:" and index 3 gives "D:".
        String txt = Character.toString((char) ('A' + index)) + ":";
        TextElement element = (TextElement) view.getDocument().getElementById("option");
        element.text = txt;
    }

    public void setText(String text) {
        TextElement element = (TextElement) view.getDocument().getElementById("text");
        element.text = text;
        view.redraw();
    }

    public void setShown(boolean value) {
        // INVISIBLE keeps the option's space in the layout, so the other options keep their
        // positions.
        view.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
        view.redraw();
    }

    public void showSelected() {
        SvgElement element = view.getDocument().getElementById("back_grad");
        String fill = "url(#SVGID_ORANGE)";
        element.setAttribute("fill", fill);
        view.redraw();
    }
}
