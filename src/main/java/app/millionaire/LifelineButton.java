/*
 * Binds one lifeline icon, an SVGView found in the given layout, to one of the five lifeline
 * types. A click calls the matching MillionaireFragment action. After setEnabled(false), which
 * also greys the icon, clicks do nothing.
 */
package app.millionaire;

import android.view.View;

import com.zenvotro.svggraphics.SVGView;
import com.zenvotro.svggraphics.SvgElement;
import com.qualera.gen.AssetFiles;

import java.util.List;

public class LifelineButton {

    public LifelineType type;
    public SVGView view;
    MillionaireFragment listener;
    /**
     * Checked on every click and changed only by setEnabled.
     */
    private boolean enabled = true;

    public enum LifelineType {
        FIFTY_FIFTY, AUDIENCE, CALL, CHANGE, WALK
    }

    public LifelineButton(MillionaireFragment listener, int id, View base, LifelineType type, String file) {
        view = base.findViewById(id);
        this.type = type;
        this.listener = listener;

        SVGView v = view;
        v.setPanEnabled(false);
        v.setZoomEnabled(false);
        v.setFlingEnabled(false);
        v.setDefaultTouchHandling(true);
        // file is an asset path. The SVG is read and loaded once, here.
        String svg = AssetFiles.readAssetText(v.getContext(), file);
        v.loadSvg(svg);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                fire();
            }
        });
        v.redraw();
    }

    private void fire() {
        if (!this.enabled) return;
        // Each type routes to its own fragment method. The button does not disable itself after
        // firing.
        switch (type) {
            case CALL:
                listener.showCallResult();
                break;
            case CHANGE:
                listener.useChangeLifeLine();
                break;
            case AUDIENCE:
                listener.showAudienceResult();
                break;
            case FIFTY_FIFTY:
                listener.useFiftyLifeLine();
                break;
            case WALK:
                listener.useWalkLifeLine();
                break;
        }
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
        String fill = "#ffffff";
        float opacity = 1f;

        // Disabled icons are drawn grey at 70% opacity.
        if (!value) {
            opacity = 0.7f;
            fill = "#757575";
        }

        SvgElement element = view.getDocument().getRootElement();
        List<SvgElement> elements = element.findByTag("path");
        elements.addAll(element.findByTag("text"));

        for (SvgElement child : elements) {
            child.setAttribute("fill", fill);
        }

        // Ellipses are added only after the fill loop, so they change opacity but keep their own
        // fill.
        elements.addAll(element.findByTag("ellipse"));

        for (SvgElement child : elements) {
            child.setAttribute("opacity", opacity);
        }

        view.redraw();
    }
}
