/*
 * Adds layout access to a graph: subclasses supply a NodeLayout per node and an EdgeLayout per
 * edge, and this class derives centers from them and converts edge end points between offsets from
 * the node centers and absolute coordinates. Because end points are offsets, moving a node carries
 * the ends of its edges along, while bends stay absolute.
 */
package y.layout;

import java.util.ArrayList;
import java.util.List;

import y.base.Edge;
import y.base.Graph;
import y.base.Node;
import y.geom.YPoint;
import y.geom.YPointPath;

/**
 * A graph with a layout: a box for each node and a path for each edge. Edge end points are
 * kept relative to the centers of their end nodes.
 */
public abstract class LayoutGraph extends Graph {
  public abstract NodeLayout getNodeLayout(Node v);

  public abstract EdgeLayout getEdgeLayout(Edge e);

  public EdgeLayout getLayout(Edge e) {
    return getEdgeLayout(e);
  }

  /** The x of the upper-left corner. */
  public double getX(Node v) {
    return getNodeLayout(v).getX();
  }

  /** The y of the upper-left corner. */
  public double getY(Node v) {
    return getNodeLayout(v).getY();
  }

  public double getWidth(Node v) {
    return getNodeLayout(v).getWidth();
  }

  public double getHeight(Node v) {
    return getNodeLayout(v).getHeight();
  }

  public double getCenterX(Node v) {
    // The center lies half the width in from the corner: a node at x 10 with width 30 has center x
    // 25.
    return getX(v) + getWidth(v) / 2;
  }

  public double getCenterY(Node v) {
    return getY(v) + getHeight(v) / 2;
  }

  public void setLocation(Node v, double x, double y) {
    getNodeLayout(v).setLocation(x, y);
  }

  public void setCenter(Node v, double x, double y) {
    // For a 30 by 30 node centered at (50, 50), the corner becomes (35, 35); the current size is
    // used, so a new size must be set first.
    setLocation(v, x - getWidth(v) / 2, y - getHeight(v) / 2);
  }

  /** Keeps the upper-left corner. */
  public void setSize(Node v, double width, double height) {
    getNodeLayout(v).setSize(width, height);
  }

  public YPoint getSourcePointRel(Edge e) {
    return getEdgeLayout(e).getSourcePoint();
  }

  public YPoint getTargetPointRel(Edge e) {
    return getEdgeLayout(e).getTargetPoint();
  }

  public void setSourcePointRel(Edge e, YPoint p) {
    getEdgeLayout(e).setSourcePoint(p);
  }

  public void setTargetPointRel(Edge e, YPoint p) {
    getEdgeLayout(e).setTargetPoint(p);
  }

  public YPoint getSourcePointAbs(Edge e) {
    YPoint p = getSourcePointRel(e);
    // An offset of (5, 0) on a source centered at (25, 25) gives the absolute point (30, 25).
    return new YPoint(getCenterX(e.source()) + p.x, getCenterY(e.source()) + p.y);
  }

  public YPoint getTargetPointAbs(Edge e) {
    YPoint p = getTargetPointRel(e);
    return new YPoint(getCenterX(e.target()) + p.x, getCenterY(e.target()) + p.y);
  }

  public void setSourcePointAbs(Edge e, YPoint p) {
    // The inverse of getSourcePointAbs: it stores the offset from the source's current center, so
    // moving that node later moves the point with it.
    setSourcePointRel(e, new YPoint(p.x - getCenterX(e.source()), p.y - getCenterY(e.source())));
  }

  public void setTargetPointAbs(Edge e, YPoint p) {
    setTargetPointRel(e, new YPoint(p.x - getCenterX(e.target()), p.y - getCenterY(e.target())));
  }

  /** The bends of the edge. */
  public YPointPath getPoints(Edge e) {
    // Copies the bends into a new path, so later edits to the edge do not change it.
    EdgeLayout el = getEdgeLayout(e);
    List<YPoint> points = new ArrayList<YPoint>();
    for (int i = 0; i < el.pointCount(); i++) {
      points.add(el.getPoint(i));
    }
    return new YPointPath(points);
  }
}
