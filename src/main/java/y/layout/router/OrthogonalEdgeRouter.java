/*
 * doLayout walks the edges and routes each chosen one with route. route picks an axis, puts the
 * two end points on facing borders, and adds two bends where needed. The only state shared between
 * edges is one list per axis of the middle-segment coordinates used so far in this call. place
 * reads and extends that list, so earlier edges keep their middle position and later ones move
 * aside.
 */
package y.layout.router;

import java.util.ArrayList;
import java.util.List;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.geom.YPoint;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.Layouter;

/**
 * A plain stand-in for an orthogonal edge router, not a full one: it does not avoid other nodes
 * or edges. It routes each edge that {@link Layouter#SELECTED_EDGES} marks (every edge without
 * such a provider) between the facing borders of its end nodes, along the axis on which their
 * boxes lie furthest apart, turning twice in the gap between them where the ends are not in
 * line. The middle segment keeps the minimum distance to both end nodes and the minimum distance
 * to the middle segments routed before it where the gap leaves room for that. An edge between
 * overlapping boxes becomes a straight line between their centers. Sphere of action, crossing
 * minimization, center-to-space ratio and inner ports are accepted and ignored.
 */
public class OrthogonalEdgeRouter implements Layouter {
  /**
   * Both distances are 0 until set, which puts every middle segment exactly halfway across the
   * gap.
   */
  private double minimumDistance;
  private double minimumDistanceToNode;

  /** Ignored by this stand-in. */
  public void setSphereOfAction(byte sphere) {
  }

  /** Ignored by this stand-in. */
  public void setLocalCrossingMinimizationEnabled(boolean enabled) {
  }

  /** The least distance between the middle segments of two routed edges. */
  public void setMinimumDistance(double distance) {
    minimumDistance = distance;
  }

  /** The least distance between a middle segment and the end nodes of its edge. */
  public void setMinimumDistanceToNode(double distance) {
    minimumDistanceToNode = distance;
  }

  /** Ignored by this stand-in. */
  public void setCenterToSpaceRatio(double ratio) {
  }

  /** Ignored by this stand-in. */
  public void setInnerPortsEnabled(boolean enabled) {
  }

  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  public void doLayout(LayoutGraph graph) {
    DataProvider selected = graph.getDataProvider(SELECTED_EDGES);
    // New on every call: usedY holds the y of horizontal middle segments, and usedX the x of
    // vertical ones.
    List<Double> usedX = new ArrayList<Double>();
    List<Double> usedY = new ArrayList<Double>();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (selected == null || selected.getBool(e)) {
        route(graph, e, usedX, usedY);
      }
    }
  }

  private void route(LayoutGraph graph, Edge e, List<Double> usedX, List<Double> usedY) {
    // The old path is reset first, so an edge between overlapping boxes, which returns early,
    // keeps the reset path.
    LayoutTool.resetPath(graph, e);
    Node s = e.source();
    Node t = e.target();
    // Picks the axis with the wider gap, preferring vertical on a tie. A source box (0, 0, 30, 30)
    // and a target box (100, 10, 30, 30) have a gap of 70 along x and -20 along y, so that edge
    // runs horizontally.
    boolean vertical = gap(graph, s, t, true) >= gap(graph, s, t, false);
    // The chosen gap is the larger one, so if it is not positive the boxes overlap on both axes.
    if (gap(graph, s, t, vertical) <= 0) {
      return;
    }
    // "along" is the axis on which the boxes lie apart, "across" the other one
    boolean forward = low(graph, t, vertical) >= high(graph, s, vertical);
    double sEnd = forward ? high(graph, s, vertical) : low(graph, s, vertical);
    double tEnd = forward ? low(graph, t, vertical) : high(graph, t, vertical);
    // Each end sits at the middle of its node's border: y = 15 for the source and y = 25 for the
    // target in the example.
    double sAcross = (low(graph, s, !vertical) + high(graph, s, !vertical)) / 2;
    double tAcross = (low(graph, t, !vertical) + high(graph, t, !vertical)) / 2;
    graph.setSourcePointAbs(e, point(vertical, sEnd, sAcross));
    graph.setTargetPointAbs(e, point(vertical, tEnd, tAcross));
    // Ends that line up need no bends and form a single straight segment.
    if (sAcross != tAcross) {
      // The middle segment must keep minimumDistanceToNode from both borders. With 10 in the
      // example that allows x in [40, 90], and the target is the middle, 65.
      double from = Math.min(sEnd, tEnd) + minimumDistanceToNode;
      double to = Math.max(sEnd, tEnd) - minimumDistanceToNode;
      double mid = place((sEnd + tEnd) / 2, from, to, vertical ? usedY : usedX);
      EdgeLayout el = graph.getEdgeLayout(e);
      YPoint p = point(vertical, mid, sAcross);
      YPoint q = point(vertical, mid, tAcross);
      el.addPoint(p.x, p.y);
      // In the example the bends are (65, 15) and (65, 25), so the path runs right, down, then
      // right again.
      el.addPoint(q.x, q.y);
    }
  }

  /**
   * The nearest of mid, mid + k * minimumDistance and mid - k * minimumDistance in [from, to]
   * that keeps the minimum distance to the used values; mid when there is none.
   */
  private double place(double mid, double from, double to, List<Double> used) {
    // Tries offsets of 0, 1, 2, and so on, times minimumDistance, first above mid and then below,
    // until both sides have left the range. With mid 65, range [40, 90], distance 10 and used
    // values 65 and 75, the candidates 65 and 75 are too close; 55 is exactly 10 from 65 and is
    // taken.
    for (int k = 0; mid - k * minimumDistance >= from || mid + k * minimumDistance <= to; k++) {
      for (int sign = 1; sign >= -1; sign -= 2) {
        double m = mid + sign * k * minimumDistance;
        if (m >= from && m <= to && keepsDistance(m, used)) {
          used.add(m);
          return m;
        }
      }
    }
    // Even when no free place is found, mid is recorded, so later edges keep their distance from
    // it as well.
    used.add(mid);
    return mid;
  }

  private boolean keepsDistance(double m, List<Double> used) {
    for (double u : used) {
      // A distance exactly equal to minimumDistance is enough.
      if (Math.abs(u - m) < minimumDistance) {
        return false;
      }
    }
    return true;
  }

  /** The free space between the boxes along y (vertical) or x; not positive when they overlap. */
  private static double gap(LayoutGraph graph, Node s, Node t, boolean vertical) {
    // When the boxes are apart along the axis, one difference is the free space and the other is
    // negative. Along x in the example these are 100 - 30 = 70 and 0 - 130 = -130.
    return Math.max(low(graph, t, vertical) - high(graph, s, vertical),
        low(graph, s, vertical) - high(graph, t, vertical));
  }

  private static double low(LayoutGraph graph, Node v, boolean vertical) {
    return vertical ? graph.getY(v) : graph.getX(v);
  }

  private static double high(LayoutGraph graph, Node v, boolean vertical) {
    return vertical ? graph.getY(v) + graph.getHeight(v) : graph.getX(v) + graph.getWidth(v);
  }

  private static YPoint point(boolean vertical, double along, double across) {
    // Swapping the roles of x and y lets the routing code serve both axes.
    return vertical ? new YPoint(across, along) : new YPoint(along, across);
  }
}
