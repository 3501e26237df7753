/*
 * Test helper for tree layouts: builds a DefaultLayoutGraph whose nodes are 30 x 20 and whose
 * edges come from index pairs. After layout it checks node boxes, pairwise overlaps, edge path
 * segments, routes through other nodes and whether a child lies below its parent. map wraps a Map
 * as a DataProvider so tests can register per-node or per-edge settings.
 */
package y.layout.tree;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.geom.YPoint;
import y.layout.DefaultLayoutGraph;
import y.layout.EdgeLayout;
import y.util.DataProviderAdapter;

/** Builds trees and checks their drawings. */
class TreeFixture {
  final DefaultLayoutGraph g = new DefaultLayoutGraph();
  /**
   * Nodes by creation index; entries keep pointing at nodes even after the graph removes them.
   */
  final Node[] n;

  /** Nodes 0..count-1 of size 30 x 20, and an edge for each pair. */
  TreeFixture(int count, int... pairs) {
    n = new Node[count];
    for (int i = 0; i < count; i++) {
      n[i] = g.createNode();
      g.setSize(n[i], 30, 20);
    }
    // pairs is read two at a time, so an odd length makes pairs[i + 1] throw.
    for (int i = 0; i < pairs.length; i += 2) {
      g.createEdge(n[pairs[i]], n[pairs[i + 1]]);
    }
  }

  Rectangle2D box(Node v) {
    // A new rectangle each call, so callers may shrink or grow it without harm.
    return new Rectangle2D.Double(g.getX(v), g.getY(v), g.getWidth(v), g.getHeight(v));
  }

  double cx(int i) {
    return g.getCenterX(n[i]);
  }

  double cy(int i) {
    return g.getCenterY(n[i]);
  }

  void assertNoOverlaps() {
    assertNoOverlaps(n.length);
  }

  /** Among the first count nodes. */
  void assertNoOverlaps(int count) {
    for (int i = 0; i < count; i++) {
      for (int j = i + 1; j < count; j++) {
        // Each pair is tested once; boxes that only touch do not intersect under
        // Rectangle2D.intersects.
        assertFalse(i + " overlaps " + j, box(n[i]).intersects(box(n[j])));
      }
    }
  }

  /** The segments of an edge's path, from its source point through its bends to its target point. */
  List<Line2D> segments(Edge e) {
    EdgeLayout el = g.getEdgeLayout(e);
    List<Line2D> segments = new ArrayList<Line2D>();
    YPoint last = g.getSourcePointAbs(e);
    // pointCount + 1 rounds: one segment into each bend, then one to the target point; no bends
    // gives one straight segment.
    for (int i = 0; i <= el.pointCount(); i++) {
      YPoint p = i < el.pointCount() ? el.getPoint(i) : g.getTargetPointAbs(e);
      segments.add(new Line2D.Double(last.x, last.y, p.x, p.y));
      last = p;
    }
    return segments;
  }

  /** No segment of an edge's path enters a node box other than its own end nodes'. */
  void assertRoutesClear() {
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      for (Line2D segment : segments(e)) {
        for (Node v : n) {
          Rectangle2D inner = box(v);
          // Shrunk by 1 per side so a path that only touches a box border is allowed.
          inner.setRect(inner.getX() + 1, inner.getY() + 1, inner.getWidth() - 2, inner.getHeight() - 2);
          // The edge's own end nodes are exempt, since its path must reach them.
          boolean crosses = v != e.source() && v != e.target() && inner.intersectsLine(segment);
          assertFalse(e + " runs through " + v, crosses);
        }
      }
    }
  }

  void assertBelow(int parent, int child) {
    // Uses the fixture height 20, so it only checks that the child's top lies below a 20-tall
    // parent's bottom.
    assertTrue(child + " not below " + parent, g.getY(n[child]) > g.getY(n[parent]) + 20);
  }

  static DataProvider map(final Map<?, ?> map) {
    return new DataProviderAdapter() {
      // Keys not in the map give null.
      public Object get(Object o) {
        return map.get(o);
      }
    };
  }
}
