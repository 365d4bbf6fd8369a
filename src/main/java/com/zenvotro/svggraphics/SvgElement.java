/*
 * Base of the SVG element tree, built recursively from DOM elements. During construction each node
 * registers itself in the shared registry by id, and as the registry's root or last style node
 * where that applies. Rendering starts at the root: a root render first recomputes every node's
 * computed style and clip region top-down, then each node clips and draws itself. Transform edits
 * either rewrite the local transform relative to the world position and refresh the subtree, or
 * post-multiply the local transform without refreshing. Bounds, fitting and alignment helpers
 * build on these two paths.
 */
package com.zenvotro.svggraphics;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.qualera.gen.AppUtils;

public abstract class SvgElement {

  public String elementId;

  public SvgStyle style;

  public String tagName = "";

  public ElementRegistry document;

  /**
   * When set, this outline becomes the clip region for the element's children during
   * updateComputedState.
   */
  public Path localPath = null;

  /**
   * Clip region carried down from ancestors, in the coordinates of the parent's computed
   * transform.
   */
  protected Path clipRegion = null;
  protected boolean hidden;
  protected int depth;
  public SvgElement parent;

  public List<SvgElement> children = new ArrayList<>();

  public SvgStyle computedStyle = null;

  protected boolean visible = true;

  boolean displayable = true;

  public SvgElement(
      ElementRegistry document, Element element, SvgElement parent, int depth) {
    init(document, element, parent, depth);
  }

  /**
   * Maps a tag name to its element class, matching case-sensitively. An unknown tag gives null,
   * and init skips null children, so unsupported markup is dropped silently.
   */
  public static SvgElement create(
      ElementRegistry document, Element element, SvgElement parent, int zindex) {
    SvgElement svgElement;
    String tagName = element.getTagName();
    if (tagName.equals("svg")) {
      svgElement = new SvgGroup(document, element, parent, zindex);
    } else if (tagName.equals("style")) {
      svgElement = new SvgStyleSheet(document, element, parent, zindex);
    } else if (tagName.equals("g")) {
      svgElement = new GroupElement(document, element, parent, zindex);
    } else if (tagName.equals("use")) {
      svgElement = new UseElement(document, element, parent, zindex);
    } else if (tagName.equals("symbol")) {
      svgElement = new SvgSymbol(document, element, parent, zindex);
    } else if (tagName.equals("defs")) {
      svgElement = new DefsElement(document, element, parent, zindex);
    } else if (tagName.equals("line")) {
      svgElement = new LineElement(document, element, parent, zindex);
    } else if (tagName.equals("circle")) {
      svgElement = new CircleElement(document, element, parent, zindex);
    } else if (tagName.equals("ellipse")) {
      svgElement = new EllipseElement(document, element, parent, zindex);
    } else if (tagName.equals("polyline")) {
      svgElement = new Polyline(document, element, parent, zindex);
    } else if (tagName.equals("polygon")) {
      svgElement = new SvgPolygonElement(document, element, parent, zindex);
    } else if (tagName.equals("rect")) {
      svgElement = new RectElement(document, element, parent, zindex);
    } else if (tagName.equals("path")) {
      svgElement = new SvgPathElement(document, element, parent, zindex);
    } else if (tagName.equals("text")) {
      svgElement = new TextElement(document, element, parent, zindex);
    } else if (tagName.equals("linearGradient")) {
      svgElement = new LinearGradientElement(document, element, parent, zindex);
    } else if (tagName.equals("radialGradient")) {
      svgElement = new RadialGradientElement(document, element, parent, zindex);
    } else if (tagName.equals("stop")) {
      svgElement = new SvgStop(document, element, parent, zindex);
    } else if (tagName.equals("clipPath")) {
      svgElement = new ClipPathElement(document, element, parent, zindex);
    } else if (tagName.equals("tspan")) {
      svgElement = new TspanElement(document, element, parent, zindex);
    } else if (tagName.equals("image")) {
      svgElement = new ImageElement(document, element, parent, zindex);
    } else if (tagName.equals("frame")) {
      svgElement = new FrameElement(document, element, parent, zindex);
    } else {
      svgElement = null;
    }

    return svgElement;
  }

  public SvgElement getRoot() {
    return document.currentNode;
  }

  /**
   * The paint server is found by the url's id and cast to PaintServerElement. The root's geometry
   * bounds are passed as the boundary that userSpaceOnUse gradients resolve against.
   */
  protected Shader getShader(String styleUrl) {
    String id = SvgStyle.extractUrlId(styleUrl);
    SvgElement paintServer = document.getElementById(id);
    RectF boundary = getRoot().getGeometryBounds();
    return ((PaintServerElement) paintServer).createShader(boundary, this);
  }

  public RectF getBounds() {
    Path path = getTransformedPath();
    RectF bounds = new RectF();
    path.computeBounds(bounds, true);
    return bounds;
  }

  /**
   * Uses the computed transform, so the result is valid only after updateComputedState has run for
   * this element.
   */
  public Path getTransformedPath() {
    Path path = getGeometry();
    Matrix transform = computedStyle.transform;
    if (transform != null) {
      path.transform(transform);
    }

    return path;
  }

  public boolean hasFill() {
    if (!canFill()) {
      return false;
    }

    return SvgStyle.isPaint(computedStyle.fill);
  }

  public boolean hasId() {
    if (style == null) {
      return false;
    }

    return !AppUtils.isNullOrEmpty(style.id);
  }

  public boolean hasParent() {
    return parent != null;
  }

  public boolean hasStroke() {
    if (!canStroke()) {
      return false;
    }

    return SvgStyle.isPaint(computedStyle.stroke);
  }

  /**
   * The int argument is used for depth only when there is no parent; otherwise depth is the
   * parent's depth plus one, so only a parentless node with 0 becomes the registry's root. The id
   * is registered and class styles are applied before any child is parsed, so parents are
   * registered ahead of their descendants.
   */
  public void init(
      ElementRegistry document, Element element, SvgElement parent, int contentDepth) {
    this.document = document;
    if (element != null) {
      tagName = element.getTagName();
    }

    this.parent = parent;
    this.depth = parent != null ? parent.depth + 1 : contentDepth;
    style = new SvgStyle(element);

    if (isRoot()) {
      document.currentNode = this;
    }

    if (isStyle()) {
      document.lastNode = this;
    }

    this.elementId = style.id;
    if (hasId()) {
      document.putElement(this.elementId, this);
    }

    style.applyClassStyles(document);
    this.children = new ArrayList<>();
    if (element == null) {
      return;
    }

    NodeList nodeList = element.getChildNodes();
    int numChildren = nodeList.getLength();
    for (int i = 0; i < numChildren; i++) {
      // Only element nodes are turned into children; text, comment and other nodes are skipped.
      Node childNode = element.getChildNodes().item(i);
      if (childNode.getNodeType() != Node.ELEMENT_NODE) {
        continue;
      }

      SvgElement svgElement = create(document, (Element) childNode, this, contentDepth + 1);

      if (svgElement != null) {
        this.children.add(svgElement);
      }
    }
  }

  public boolean isClipPath() {
    return this.tagName.equals("clipPath");
  }

  public boolean isDefs() {
    return tagName.equals("defs");
  }

  public boolean isHidden() {
    return hidden;
  }

  public boolean containsPoint(float x, float y) {
    return getRegion().contains((int) x, (int) y);
  }

  public boolean isRoot() {
    return depth == 0;
  }

  public boolean isStyle() {
    return tagName.equals("style");
  }

  /**
   * Pre-order traversal, so each parent's computed style exists before its children inherit from
   * it.
   */
  public void updateAll() {
    updateComputedState();
    for (SvgElement child : children) {
      if (child == null) {
        continue;
      }

      child.updateAll();
    }
  }

  /**
   * The root, defs and clipPath elements keep their own style uncomputed. Every other element
   * inherits from its parent. A clip outline from localPath is moved into the parent's computed
   * space, and the parent's clip region is appended with addPath, which joins the outlines rather
   * than intersecting them.
   */
  public void updateComputedState() {
    if (parent != null && !isDefs() && !isClipPath()) {
      computedStyle = this.getAttributes().inheritFrom(parent.computedStyle);
      if (parent.clipRegion != null) {
        clipRegion = new Path();
        if (localPath != null) {
          clipRegion.addPath(localPath);
          Matrix transform = parent.computedStyle.transform;
          if (transform != null) {
            clipRegion.transform(transform);
          }
        }
        clipRegion.addPath(parent.clipRegion);
      } else if (localPath != null) {
        clipRegion = new Path();
        clipRegion.addPath(localPath);
        Matrix transform = parent.computedStyle.transform;
        if (transform != null) {
          clipRegion.transform(transform);
        }
      }
    } else {
      computedStyle = style;
    }
  }

  public Paint applyFill(Paint paint) {
    paint.setStyle(Paint.Style.FILL);
    // A url() paint becomes a shader from the referenced paint server, while a plain colour is set
    // directly.
    if (SvgStyle.isUrl(computedStyle.fill)) {
      paint.setShader(getShader(computedStyle.fill));
    } else if (SvgStyle.isPaint(computedStyle.fill)) {
      paint.setColor(computedStyle.getFillColor());
    }

    return paint;
  }

  public SvgAnimation createHandle(AnimationListener listener) {
    return new SvgAnimation(this, listener);
  }

  public abstract Path getGeometry();

  public Paint applyStroke(Paint paint) {
    paint.setStyle(Paint.Style.STROKE);
    if (SvgStyle.isUrl(computedStyle.stroke)) {
      paint.setShader(getShader(computedStyle.stroke));
    } else if (SvgStyle.isPaint(computedStyle.stroke)) {
      paint.setColor(computedStyle.getStrokeColor());
    }

    paint.setStrokeWidth(computedStyle.strokeWidth);
    paint.setStrokeCap(computedStyle.getStrokeCap());
    paint.setStrokeJoin(computedStyle.getStrokeJoin());

    // The miter limit is set only when it is positive, so zero or negative values keep the reset
    // paint's default.
    if (computedStyle.strokeMiterlimit > 0f) {
      paint.setStrokeMiter(computedStyle.strokeMiterlimit);
    }

    // Dashing uses only the first dash offset value. A single dash length is doubled into an
    // on/off pair because DashPathEffect needs an even number of intervals, so [4] becomes [4, 4].
    // The doubled array is stored back into the computed style.
    if (computedStyle.strokeDasharray != null && computedStyle.strokeDasharray.length > 0) {
      float offset = 0f;
      if (computedStyle.strokeDashoffset != null && computedStyle.strokeDashoffset.length > 0) {
        offset = computedStyle.strokeDashoffset[0];
      }

      if (computedStyle.strokeDasharray.length == 1) {
        computedStyle.strokeDasharray =
            new float[] {computedStyle.strokeDasharray[0], computedStyle.strokeDasharray[0]};
      }

      paint.setPathEffect(new DashPathEffect(computedStyle.strokeDasharray, offset));
    }

    return paint;
  }

  public boolean isVisible() {
    return this.visible;
  }

  /**
   * Lines are never filled, and invisible elements can neither fill nor stroke.
   */
  public boolean canFill() {
    if (!visible) {
      return false;
    }

    if (tagName.equals("line")) {
      return false;
    }

    return true;
  }

  public boolean canStroke() {
    if (!visible) {
      return false;
    }

    return true;
  }

  /**
   * Hiding sets display to "none", and showing clears it to the empty string, which isDisplayed
   * treats as shown.
   */
  public void setDisplayed(boolean displayed) {
    style.display = displayed ? "" : "none";
  }

  public boolean isDisplayable() {
    return this.displayable;
  }

  public boolean isDisplayed() {
    if (AppUtils.isNullOrEmpty(style.display)) {
      return true;
    }

    if (style.display.equals("none")) {
      return false;
    }
    return true;
  }

  /**
   * Children are unregistered and cleared first; removing this element from its parent then
   * unregisters its own id.
   */
  public void remove() {
    this.removeChildren();

    if (parent != null) {
      parent.removeChild(this);
    }
  }

  /**
   * Only the root refreshes computed state, so any render call must start at the root to see
   * transform or attribute changes. Canvas state is saved only when a non-empty clip exists and is
   * restored after drawing.
   */
  public void render(Canvas canvas, Paint paint) {

    if (isRoot()) {
      updateAll();
    }

    if (!visible) {
      return;
    }

    if (!isDisplayed()) {
      return;
    }

    Path clipRegion = getClipPath(computedStyle.transform);
    boolean useClipping = clipRegion != null && !clipRegion.isEmpty();
    if (useClipping) {
      canvas.save();
      canvas.clipPath(clipRegion);
    }

    drawContent(canvas, paint);

    if (useClipping) {
      canvas.restore();
    }
  }

  /**
   * The path is built once and shared by both passes. The paint is reset before each pass so
   * stroke settings cannot leak from the fill, and the stroke is drawn on top.
   */
  protected void drawFillAndStroke(Canvas canvas, Paint paint) {
    Path path = getTransformedPath();
    if (hasFill()) {
      paint.reset();
      paint.setFlags(Paint.ANTI_ALIAS_FLAG);
      applyFill(paint);
      canvas.drawPath(path, paint);
    }

    if (hasStroke()) {
      paint.reset();
      paint.setFlags(Paint.ANTI_ALIAS_FLAG);
      applyStroke(paint);
      canvas.drawPath(path, paint);
    }
  }

  public abstract void drawContent(Canvas canvas, Paint paint);

  /**
   * The matrix is given in the parent's computed space. The new local transform is parentInverse ×
   * matrix × parent × oldLocal, so the element's current placement is pushed through the parent
   * transform, moved by matrix, and brought back into local space. If the parent transform cannot
   * be inverted, invert leaves the inverse as identity. The subtree is refreshed afterwards so
   * bounds queries see the change at once.
   */
  public void setTransform(Matrix matrix) {
    Matrix parentTransform = new Matrix();
    if (this.hasParent()) {
      parentTransform = parent.computedStyle.getTransform();
    }

    Matrix resultTransform = new Matrix(this.style.getTransform());

    Matrix parentTransformInverse = new Matrix();
    parentTransform.invert(parentTransformInverse);

    Matrix transform = new Matrix(parentTransformInverse);
    transform.preConcat(matrix);
    transform.preConcat(parentTransform);
    transform.preConcat(resultTransform);

    this.style.transform = transform;

    updateAll();
  }

  /**
   * Post-multiplies the local transform only; computed styles stay as they were until the next
   * root render.
   */
  public void appendTransform(Matrix matrix) {
    Matrix newTransform = new Matrix(style.getTransform());
    newTransform.postConcat(matrix);
    style.transform = newTransform;
  }

  /**
   * Only the direct children's ids are unregistered; deeper descendants stay in the registry.
   */
  public void removeChildren() {
    for (SvgElement child : children) {
      String style_id = child.elementId;
      if (style_id != null) {
        document.removeElement(style_id);
      }
    }
    children.clear();
  }

  public void removeChild(SvgElement child) {
    if (!children.contains(child)) {
      return;
    }

    children.remove(child);
    String style_id = child.elementId;
    if (style_id != null) {
      document.removeElement(style_id);
    }
  }

  /**
   * preserveBounds chooses the refreshing parent-space path through setTransform, otherwise the
   * local post-multiply through appendTransform. rotate and scale make the same choice.
   */
  public void replaceTranslate(float newXPos, float newYPos, boolean preserveBounds) {
    Matrix translate = new Matrix();
    translate.postTranslate(newXPos, newYPos);
    if (preserveBounds) {
      setTransform(translate);
    } else {
      appendTransform(translate);
    }
  }

  public void translateAligned(float newXPos, float newYPos, Alignment alignmentMethod) {
    translateAlignedBox(newXPos, newYPos, alignmentMethod, true);
  }

  // The angle is taken as radians unless isDegrees is set.
  public void rotate(float angle, PointF pivot, boolean isDegrees, boolean preserveBounds) {
    Matrix rotateMatrix = new Matrix();
    // Radians are converted to degrees for Matrix.postRotate, so π/2 becomes 90.
    rotateMatrix.postRotate(
        !isDegrees ? (float) (angle * 180.0f / Math.PI) : angle, pivot.x, pivot.y);
    if (preserveBounds) {
      setTransform(rotateMatrix);
    } else {
      appendTransform(rotateMatrix);
    }
  }

  public SvgElement addChild(String string) {
    return insertChild(string, -1);
  }

  public void setAttribute(String string, Object value) {
    this.setAttributeDeep(string, value, false);
  }

  // Parses the markup into a child element; a negative index appends it.
  public SvgElement insertChild(String markup, int index) {
    // The child registers its id through init, but it gets no computed style until the next
    // updateAll.
    Element documentElement = AppUtils.parseXml(markup).getDocumentElement();
    SvgElement child = create(document, documentElement, this, depth + 1);
    if (child == null) {
      return null;
    }
    if (index >= 0) {
      children.add(index, child);
    } else {
      children.add(child);
    }
    return child;
  }

  /**
   * value.toString() is stored as the attribute text, and deep copies the same text onto every
   * descendant.
   */
  public void setAttributeDeep(String property, Object value, boolean deep) {
    this.style.setAttribute(property, value.toString());
    if (deep) {
      for (SvgElement child : children) {
        child.setAttributeDeep(property, value, deep);
      }
    }
  }

  /**
   * The element's clip-path references are each resolved by dropping the leading character and
   * intersected together, then moved by the given transform unless it is identity. The result is
   * then intersected with the inherited clip region. It returns null when there are neither
   * references nor an inherited region.
   */
  public Path getClipPath(Matrix elementTransform) {
    Path clipPath = null;
    int clipPathsSize = computedStyle.clipPathUrls.size();
    if (clipPathsSize > 0) {
      for (String url : computedStyle.clipPathUrls) {
        String clipPathId = url.substring(1);
        ClipPathElement elem = (ClipPathElement) document.getElementById(clipPathId);
        Path clipPathGeom = elem.getTransformedPath();
        if (clipPath == null) {
          clipPath = clipPathGeom;
        } else {
          clipPath.op(clipPathGeom, Path.Op.INTERSECT);
        }
      }
    }

    if (clipPath != null && elementTransform != null && !elementTransform.isIdentity()) {
      clipPath.transform(elementTransform);
    }

    if (clipRegion != null) {
      if (clipPath == null) {
        clipPath = new Path();
        clipPath.addPath(clipRegion);
      } else {
        clipPath.op(clipRegion, Path.Op.INTERSECT);
      }
    }

    return clipPath;
  }

  /**
   * The root's geometry box is used both as the bounds and as the starting anchor, and the move is
   * the box's top-left minus the aligned anchor.
   */
  public void alignToRoot(Alignment alignmentMethod) {
    RectF documentBounds = document.currentNode.getGeometryBounds();
    PointF currentAnchor = new PointF(documentBounds.left, documentBounds.top);
    PointF targetAnchor = Alignment.computeOffset(documentBounds, currentAnchor, alignmentMethod);

    float newXPos = -targetAnchor.x + documentBounds.left;
    float newYPos = -targetAnchor.y + documentBounds.top;

    translateAligned(newXPos, newYPos, alignmentMethod);
  }

  /**
   * preserveBounds selects world bounds from the computed transform, otherwise local bounds from
   * the style transform alone, so both sides of the branch measure in the space their transform
   * path edits.
   */
  public void translateAlignedBox(
      float newXPos, float newYPos, Alignment alignmentMethod, boolean preserveBounds) {
    RectF bounds = preserveBounds ? getBounds() : getLocalBounds();
    PointF targetPos = new PointF(newXPos, newYPos);
    PointF offset = Alignment.computeOffset(bounds, targetPos, alignmentMethod);
    replaceTranslate(offset.x, offset.y, preserveBounds);
  }

  public void fitTo(RectF destinationRect, Alignment alignment) {
    fitToBox(destinationRect, alignment, true);
  }

  /**
   * The pivot is the bounds' top-left shifted back by the alignment offset, so the chosen anchor
   * point stays fixed while scaling.
   */
  public void scaleAligned(
      float scaleX, float scaleY, Alignment alignment, boolean preserveBounds) {
    RectF bounds = preserveBounds ? getBounds() : getLocalBounds();
    PointF position = new PointF(bounds.left, bounds.top);
    PointF newPosition = Alignment.computeOffset(bounds, position, alignment);

    float unalignedX = bounds.left - newPosition.x;
    float unalignedY = bounds.top - newPosition.y;

    scale(scaleX, scaleY, new PointF(unalignedX, unalignedY), preserveBounds);
  }


  /**
   * The scale is the viewport size over the current bounds size, so zero-width or zero-height
   * content gives infinite or NaN factors. The bounds are scaled about their top-left first, then
   * moved to the viewport's position inside the box. The translate step measures the bounds again
   * after scaling, which is why the order matters. Both paths read the updated transform:
   * setTransform refreshes computed state, and getLocalBounds reads style.transform.
   */
  public void fitToBox(
      RectF box, Alignment alignmentMethod, boolean preserveBounds) {
    RectF geometryBounds;
    if (preserveBounds) {
      geometryBounds = getBounds();
    } else {
      geometryBounds = getLocalBounds();
    }

    RectF destinationViewport =
        Alignment.computeViewport(
            geometryBounds.width(), geometryBounds.height(), box.width(), box.height(), alignmentMethod);

    float sx = destinationViewport.width() / geometryBounds.width();
    float sy = destinationViewport.height() / geometryBounds.height();
    float newXPos = destinationViewport.left + box.left;
    float newYPos = destinationViewport.top + box.top;

    scaleAligned(sx, sy, Alignment.TopLeft, preserveBounds);
    translateAlignedBox(newXPos, newYPos, Alignment.TopLeft, preserveBounds);
  }

  public void scale(float scaleX, float scaleY, PointF pivot, boolean preserveBounds) {
    Matrix scaleMatrix = new Matrix();
    scaleMatrix.postScale(scaleX, scaleY, pivot.x, pivot.y);
    if (preserveBounds) {
      setTransform(scaleMatrix);
    } else {
      appendTransform(scaleMatrix);
    }
  }

  public RectF getGeometryBounds() {
    RectF bounds = new RectF();
    getGeometry().computeBounds(bounds, true);
    return bounds;
  }

  public PointF getGeometryCenter() {
    RectF bounds = getGeometryBounds();
    return new PointF(bounds.centerX(), bounds.centerY());
  }

  /**
   * Applies only this element's own style transform, ignoring ancestors, in contrast to getBounds.
   */
  public RectF getLocalBounds() {
    Path path = getLocalPath();
    RectF bounds = new RectF();
    path.computeBounds(bounds, true);
    return bounds;
  }

  public Path getLocalPath() {
    Path localPath = getGeometry();
    Matrix localMatrix = style.transform;
    if (localMatrix != null) {
      localPath.transform(localMatrix);
    }

    return localPath;
  }

  /**
   * Pre-order search that includes this element. The style's name is matched case-insensitively
   * against each class name, and the element is added at most once.
   */
  public List<SvgElement> findByClass(List<String> classNames) {
    List<SvgElement> result = new ArrayList<>();
    if (style.name != null) {
      for (String className : classNames) {
        if (style.name.equalsIgnoreCase(className)) {
          result.add(this);
          break;
        }
      }
    }

    for (SvgElement child : children) {
      List<SvgElement> subResult = child.findByClass(classNames);
      result.addAll(subResult);
    }

    return result;
  }

  /**
   * Pre-order search over descendants only; this element itself is never tested.
   */
  public List<SvgElement> findByTag(String tagName) {
    List<SvgElement> result = new ArrayList<>();
    for (SvgElement child : children) {
      if (child.tagName.equals(tagName)) {
        result.add(child);
      }
      List<SvgElement> subResult = child.findByTag(tagName);
      result.addAll(subResult);
    }

    return result;
  }

  public RectF getClippedBounds() {
    Path path = getClippedPath();
    RectF bounds = new RectF();
    path.computeBounds(bounds, true);
    return bounds;
  }

  public Path getClippedPath() {
    Path path = getTransformedPath();
    Path clipRegion = getClipPath(computedStyle.transform);
    if (clipRegion != null && !clipRegion.isEmpty()) {
      path.op(clipRegion, Path.Op.INTERSECT);
    }

    return path;
  }

  /**
   * The clipped path's bounds are truncated to integers and used as the clip for Region.setPath,
   * and containsPoint truncates its coordinates the same way.
   */
  public Region getRegion() {
    Region region = new Region();

    Path path = getClippedPath();
    Rect bounds = new Rect();
    RectF temp = new RectF();
    path.computeBounds(temp, true);
    bounds.left = (int) temp.left;
    bounds.top = (int) temp.top;
    bounds.right = (int) temp.right;
    bounds.bottom = (int) temp.bottom;
    region.setPath(path, new Region(bounds));

    return region;
  }

  public SvgStyle getAttributes() {
    return style;
  }
}
