/*
 * Static helpers for a LayoutGraph: the union of node boxes, shifting a node set together with its
 * inner bends, and resetting or reversing edge paths. The methods that take a cursor advance it to
 * its end.
 */
package y.layout;

import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Set;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.geom.YPoint;

/**
 * Helpers that read or change the layout of parts of a {@link LayoutGraph}.
 */
public class LayoutTool {
  private LayoutTool() {
  }

  /** The union of the node boxes; an empty rectangle at the origin for no nodes. */
  public static Rectangle2D getBoundingBox(LayoutGraph graph, NodeCursor nc) {
    Rectangle2D r = null;
    // Advances the caller's cursor to its end, so the cursor cannot be reused for another pass.
    for (; nc.ok(); nc.next()) {
      Node v = nc.node();
      Rectangle2D box = new Rectangle2D.Double(graph.getX(v), graph.getY(v), graph.getWidth(v),
          graph.getHeight(v));
      if (r == null) {
        r = box;
      } else {
        // add grows r in place to the union; r starts as the first box rather than an empty one,
        // so (0,0) is not pulled into the union.
        r.add(box);
      }
    }
    return r == null ? new Rectangle2D.Double() : r;
  }

  /** Moves the nodes, and the bends of the edges between two of them, by (dx, dy). */
  public static void moveSubgraph(LayoutGraph graph, NodeCursor nc, double dx, double dy) {
    // The set lets the second loop test edge ends quickly; a node that the cursor gives twice is
    // still moved once for each occurrence.
    Set<Node> moved = new HashSet<Node>();
    for (; nc.ok(); nc.next()) {
      Node v = nc.node();
      moved.add(v);
      graph.setLocation(v, graph.getX(v) + dx, graph.getY(v) + dy);
    }
    for (Node v : moved) {
      // Only out-edges are walked, so each edge with both ends in the set is shifted once; an edge
      // with one end outside keeps its bends, while its end points follow the nodes because they
      // are offsets.
      for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
        if (moved.contains(ec.edge().target())) {
          EdgeLayout el = graph.getEdgeLayout(ec.edge());
          for (int i = 0; i < el.pointCount(); i++) {
            el.setPoint(i, el.getPoint(i).x + dx, el.getPoint(i).y + dy);
          }
        }
      }
    }
  }

  /** Makes the edge a straight line between the centers of its nodes. */
  public static void resetPath(LayoutGraph graph, Edge e) {
    EdgeLayout el = graph.getEdgeLayout(e);
    el.clearPoints();
    // ORIGIN offsets put both ends at the node centers.
    el.setSourcePoint(YPoint.ORIGIN);
    el.setTargetPoint(YPoint.ORIGIN);
  }

  /** Reverses the order of the bends and swaps the two end points. */
  public static void reverseEdgeLayout(EdgeLayout el) {
    // Swaps pairs from both ends inward; with bends a, b, c, the middle b stays put and the result
    // is c, b, a.
    for (int i = 0, j = el.pointCount() - 1; i < j; i++, j--) {
      YPoint p = el.getPoint(i);
      YPoint q = el.getPoint(j);
      el.setPoint(i, q.x, q.y);
      el.setPoint(j, p.x, p.y);
    }
    // The old source offset becomes the target offset unchanged, and the old target offset becomes
    // the source offset.
    YPoint s = el.getSourcePoint();
    el.setSourcePoint(el.getTargetPoint());
    el.setTargetPoint(s);
  }
}
