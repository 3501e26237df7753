/*
 * For each edge, walks the bends while keeping the last kept point and the next original point,
 * keeps only the bends that change direction, and rewrites the edge only when some bend was
 * dropped.
 */
package y.layout;

import java.util.ArrayList;
import java.util.List;

import y.base.Edge;
import y.base.EdgeCursor;
import y.geom.YPoint;

/**
 * Removes the bends that lie on the straight segment between their neighbours on the path from
 * the source point over the bends to the target point, so the drawn path stays the same.
 */
public class RemoveColinearBendsStage implements Layouter {
  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  public void doLayout(LayoutGraph graph) {
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      EdgeLayout el = graph.getEdgeLayout(e);
      int n = el.pointCount();
      List<YPoint> kept = new ArrayList<YPoint>(n);
      // a removed bend's neighbour is the last kept point
      YPoint prev = graph.getSourcePointAbs(e);
      for (int i = 0; i < n; i++) {
        YPoint p = el.getPoint(i);
        // next is the following original bend, not a kept one; the absolute target end closes the
        // path.
        YPoint next = i + 1 < n ? el.getPoint(i + 1) : graph.getTargetPointAbs(e);
        if (!onSegment(prev, p, next)) {
          kept.add(p);
          prev = p;
        }
      }
      // Edges with nothing to drop are left untouched.
      if (kept.size() < n) {
        el.clearPoints();
        for (YPoint p : kept) {
          el.addPoint(p.x, p.y);
        }
      }
    }
  }

  private static boolean onSegment(YPoint a, YPoint b, YPoint c) {
    double dx1 = b.x - a.x;
    double dy1 = b.y - a.y;
    double dx2 = c.x - b.x;
    double dy2 = c.y - b.y;
    // A zero cross product means collinear, and a non-negative dot product means no reversal:
    // (0,0), (5,0), (10,0) give cross 0 and dot 25, so the bend goes, while with (-5,0) as next
    // the dot is -50 and the bend stays. A bend equal to its previous point also goes, and because
    // equality is exact, small rounding offsets keep a bend.
    return dx1 * dy2 == dy1 * dx2 && dx1 * dx2 + dy1 * dy2 >= 0;
  }
}
