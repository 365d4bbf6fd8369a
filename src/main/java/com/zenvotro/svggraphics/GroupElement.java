/*
 * Implements the SVG group, a container whose paths and drawing come entirely from its child
 * elements. The path queries merge the children's paths. They skip null entries, defs, style and
 * clipPath children, hidden children and empty paths. Drawing instead passes every child to its
 * own render call, ordered by each child's z-index.
 */
package com.zenvotro.svggraphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.w3c.dom.Element;

public class GroupElement extends SvgElement {

  public GroupElement(
      ElementRegistry renderer, Element element, SvgElement parent, int zindex) {

    super(renderer, element, parent, zindex);
    tagName = "g";
  }

  /**
   * Each child already carries its own computed transform, so the group adds its children's
   * transformed paths without applying any transform of its own.
   */
  @Override
  public Path getTransformedPath() {
    Path result = new Path();
    for (SvgElement svgElement : children) {
      if (svgElement == null) {
        continue;
      }

      if (svgElement.isDefs() || svgElement.isStyle() || svgElement.isClipPath()) {
        continue;
      }

      if (svgElement.isHidden()) {
        continue;
      }

      Path childPath = svgElement.getTransformedPath();
      if (!childPath.isEmpty()) {
        result.addPath(childPath);
      }
    }

    return result;
  }

  @Override
  public void drawContent(Canvas canvas, Paint paint) {

    // Sorting a copy leaves the children list in document order. Collections.sort is stable, so
    // children with equal z-index keep their document order, and lower values are drawn first and
    // end up underneath.
    List<SvgElement> depth_sorted_nodes = new ArrayList<>(children);
    Collections.sort(
        depth_sorted_nodes,
        new Comparator<SvgElement>() {
          @Override
          public int compare(SvgElement o1, SvgElement o2) {
            return o1.style.zindex - o2.style.zindex;
          }
        });

    for (SvgElement svgElement : depth_sorted_nodes) {
      svgElement.render(canvas, paint);
    }
  }

  /**
   * Each child's transformed path is intersected with the group's own clip before it is added, so
   * parts outside the group clip drop out of the result.
   */
  @Override
  public Path getClippedPath() {
    Path result = new Path();
    for (SvgElement svgElement : children) {
      if (svgElement == null) {
        continue;
      }

      if (svgElement.isDefs() || svgElement.isStyle() || svgElement.isClipPath()) {
        continue;
      }

      if (svgElement.isHidden()) {
        continue;
      }

      Path childPath = svgElement.getTransformedPath();
      if (!childPath.isEmpty()) {
        Path clipRegion = getClipPath(computedStyle.transform);
        boolean useClipping = clipRegion != null;
        if (useClipping) {
          childPath.op(clipRegion, Path.Op.INTERSECT);
        }

        result.addPath(childPath);
      }
    }

    return result;
  }

  /**
   * Combines the children's untransformed geometry, so the result ignores every transform in the
   * subtree.
   */
  @Override
  public Path getGeometry() {
    Path result = new Path();

    for (SvgElement svgElement : children) {
      if (svgElement == null) {
        continue;
      }

      if (svgElement.isDefs() || svgElement.isStyle() || svgElement.isClipPath()) {
        continue;
      }

      if (svgElement.isHidden()) {
        continue;
      }

      Path childPath = svgElement.getGeometry();
      if (!childPath.isEmpty()) {
        result.addPath(childPath);
      }
    }

    return result;
  }
}
