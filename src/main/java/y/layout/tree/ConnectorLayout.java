/*
 * Builds the orthogonal bend points that lead an edge from a parent to a child subtree's
 * connector, in a placer's rotated frame. You configure an EdgeConnector with setAnchor and the
 * bend setters, then call route(). route() writes the points into the child subtree from the
 * connector end back to the start, then refreshes the connector's shape. NodeConnectors instead
 * moves a subtree's own connector step by step out of the node's box or the whole subtree's box,
 * and each step appends one target point. Both only append to a RotatedSubtree; no state is kept
 * between connectors apart from a shared Anchor's point.
 */
package y.layout.tree;

import java.util.ArrayList;
import java.util.List;

import y.geom.YPoint;

/**
 * Orthogonal routes between a parent and its children's subtrees, in a placer's frame. A route
 * is stored as target points of the child's subtree, from the child outward; the last one is
 * the subtree's connector.
 */
public class ConnectorLayout {
  private ConnectorLayout() {
  }

  /**
   * A point that the routes of several edges pass through.
   */
  public static class Anchor {
    /**
     * Every EdgeConnector given this anchor stores this same point as its start, so their routes
     * meet here.
     */
    final YPoint point;

    public Anchor(YPoint point) {
      this.point = point;
    }
  }

  /**
   * Routes one edge from its anchor, by default the edge's source port, to the child's
   * connector with a given number of bends.
   */
  public static class EdgeConnector {
    private final RotatedSubtree child;
    /**
     * setAnchor replaces this with the anchor's point, and route() reads it only when it runs, so
     * the anchor must be set before route().
     */
    private YPoint start;
    /**
     * Becomes true only through setAnchor; route() then emits the start itself as a target point,
     * while a plain source port is never emitted.
     */
    private boolean startIsBend;
    /**
     * 0 adds no corner, 1 one corner, and 2 or more a Z-shape through the midpoint; negative
     * values act like 0.
     */
    private int bends = 1;
    private boolean horizontalFirst;
    /**
     * Only the value 1 has an effect, and only together with an odd bend count, where it flips
     * horizontalFirst in route().
     */
    private int orientation;

    EdgeConnector(YPoint sourcePort, RotatedSubtree child) {
      this.start = sourcePort;
      this.child = child;
    }

    /** The route passes through the anchor instead of starting at the source port. */
    public void setAnchor(Anchor anchor) {
      start = anchor.point;
      startIsBend = true;
    }

    /** Coordinate k (0 x, 1 y) of the route's start. */
    public double getStart(int k) {
      return k == 0 ? start.x : start.y;
    }

    /** Coordinate k (0 x, 1 y) of the route's end, the child's connector. */
    public double getEnd(int k) {
      return k == 0 ? child.connectorX() : child.connectorY();
    }

    /** The route leaves its start horizontally and bends the given number of times. */
    public void bendHorizontal(int bendCount) {
      bends = bendCount;
      horizontalFirst = true;
    }

    /** The route leaves its start vertically and bends the given number of times. */
    public void bendVertical(int bendCount) {
      bends = bendCount;
      horizontalFirst = false;
    }

    /**
     * The route reaches a child on the left horizontally, after the given number of extra
     * bends.
     */
    public void connectLeft(int extraBends) {
      // connectRight makes the same call; with extraBends 0 this is bendVertical(1), so the route
      // drops from the start to the connector's y and then runs across to it, and the child's side
      // follows only from the coordinates.
      bendVertical(extraBends + 1);
    }

    /**
     * The route reaches a child on the right horizontally, after the given number of extra
     * bends.
     */
    public void connectRight(int extraBends) {
      bendVertical(extraBends + 1);
    }

    /**
     * 0: the bend setting counts from the start of the route; 1: from the child's end.
     */
    public void setOrientation(int orientation) {
      this.orientation = orientation;
    }

    /**
     * Adds the bends, and the anchor if one was set, to the child's target points, and the route
     * to the child's outline.
     */
    public void route() {
      double sx = start.x;
      double sy = start.y;
      double ex = getEnd(0);
      double ey = getEnd(1);
      // Example: horizontalFirst false, orientation 1 and bends 1 give horizontal true, so the
      // corner is (ex, sy) and the route leaves the child end vertically; with an even bend count
      // the orientation changes nothing.
      boolean horizontal = horizontalFirst ^ (orientation == 1 && bends % 2 == 1);
      List<YPoint> points = new ArrayList<YPoint>();
      if (bends == 1) {
        points.add(horizontal ? new YPoint(ex, sy) : new YPoint(sx, ey));
      } else if (bends >= 2) {
        // Both corners lie on the midline: start (0, 0), end (10, 20) and horizontal give (5, 0)
        // and (5, 20).
        double mx = (sx + ex) / 2;
        double my = (sy + ey) / 2;
        points.add(horizontal ? new YPoint(mx, sy) : new YPoint(sx, my));
        points.add(horizontal ? new YPoint(mx, ey) : new YPoint(ex, my));
      }
      // Inserted first so that, after the reverse walk below, the anchor is the last target point
      // added.
      if (startIsBend) {
        points.add(0, start);
      }
      // The walk starts from the connector and skips any point equal to the one emitted before it;
      // e.g. one vertical-first bend with sx equal to ex yields (ex, ey), which is dropped.
      YPoint last = new YPoint(ex, ey);
      for (int i = points.size() - 1; i >= 0; i--) {
        YPoint p = points.get(i);
        if (!p.equals(last)) {
          child.addTargetPoint(p.x, p.y);
          last = p;
        }
      }
      // Runs last, once every point of the route is in place.
      child.updateConnectorShape();
    }
  }

  /**
   * Moves the connector of a subtree out of a box: box 0 is the node's own, box 1 the whole
   * subtree's. Each move adds a target point to the subtree.
   */
  public static class NodeConnectors {
    /** How far outside a box the connector goes. */
    static final double DISTANCE = 5;

    /**
     * Index 0 is the node's box and 1 the whole subtree's; the connector that moves always belongs
     * to box 1.
     */
    private final RotatedSubtree[] boxes;

    public NodeConnectors(RotatedSubtree node, RotatedSubtree subtree) {
      boxes = new RotatedSubtree[] {node, subtree};
    }

    private void moveTo(double x, double y) {
      RotatedSubtree subtree = boxes[1];
      // A move to the connector's current spot adds no point, so repeated moves to the same place
      // don't stack duplicates.
      if (x != subtree.connectorX() || y != subtree.connectorY()) {
        subtree.addTargetPoint(x, y);
      }
    }

    private static double distance(boolean clear) {
      return clear ? DISTANCE : 0;
    }

    /**
     * Puts the connector so that box i lies on its top side: below the box, clear of it when
     * asked. The other three name the side of the connector where box i lies in the same way.
     */
    public void connectTop(int i, boolean clear) {
      // The x stays at the connector's current x and only y jumps; e.g. box maxY 40 with clear
      // gives y 45.
      moveTo(boxes[1].connectorX(), boxes[i].maxY() + distance(clear));
    }

    public void connectBottom(int i, boolean clear) {
      moveTo(boxes[1].connectorX(), boxes[i].minY() - distance(clear));
    }

    public void connectLeft(int i, boolean clear) {
      moveTo(boxes[i].maxX() + distance(clear), boxes[1].connectorY());
    }

    public void connectRight(int i, boolean clear) {
      moveTo(boxes[i].minX() - distance(clear), boxes[1].connectorY());
    }

    /** Ends at the top of box i, for an edge arriving at side 0. */
    public void finish0(int i) {
      // connectBottom puts box i below the connector, so the connector ends DISTANCE above the
      // box's top.
      connectBottom(i, true);
    }

    /** Ends at the right of box i, for an edge arriving at side 1. */
    public void finish1(int i) {
      connectLeft(i, true);
    }

    /** Ends at the bottom of box i, for an edge arriving at side 2. */
    public void finish2(int i) {
      connectTop(i, true);
    }

    /** Ends at the left of box i, for an edge arriving at side 3. */
    public void finish3(int i) {
      connectRight(i, true);
    }
  }
}
