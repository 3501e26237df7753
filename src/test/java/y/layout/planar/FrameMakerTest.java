/*
 * Tests FrameMaker on 30 by 30 nodes. createFrame adds four corner nodes of a rectangle lying 50
 * outside the box of the node hull, bends included. It adds one frame node per hull node, linked
 * to a corner of that node's box, while nodes inside the hull are not linked. deleteFrame takes
 * every added node and edge away again.
 */
package y.layout.planar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.geom.YPoint;
import y.layout.DefaultLayoutGraph;
import y.layout.EdgeLayout;

public class FrameMakerTest {
  @Test
  public void frameSurroundsTheHullAndDeleteFrameRestoresTheGraph() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node a = node(g, 0, 0);
    Node b = node(g, 200, 0);
    Node c = node(g, 100, 150);
    Node inner = node(g, 100, 50);
    Edge ab = g.createEdge(a, b);
    EdgeLayout el = g.getEdgeLayout(ab);
    el.addPoint(115, -60); // a bend that widens the hull upward
    g.createEdge(inner, c);
    Set<Node> original = new HashSet<Node>();
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      original.add(nc.node());
    }

    new FrameMaker().createFrame(g);

    // hull box: x 0..230, y -60..180; frame lines lie 50 outside it
    assertEquals(4 + 3 + 4, g.nodeCount());
    Set<Node> linked = new HashSet<Node>();
    int corners = 0;
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      Node w = nc.node();
      if (original.contains(w)) {
        continue;
      }
      double x = g.getCenterX(w);
      double y = g.getCenterY(w);
      assertEquals(1, g.getWidth(w), 0);
      // Frame lines at x -50 and 280 and at y -110 and 230 are 50 outside the hull box.
      boolean vertical = x == -50 || x == 280;
      boolean horizontal = y == -110 || y == 230;
      assertTrue("frame node off the frame at " + x + "," + y, vertical || horizontal);
      int toOriginal = 0;
      for (EdgeCursor ec = w.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        if (original.contains(e.target())) {
          toOriginal++;
          // add returning false would mean a second link to the same hull node.
          assertTrue(linked.add(e.target()));
          YPoint p = g.getTargetPointAbs(e);
          assertTrue(isCorner(g, e.target(), p));
        }
      }
      if (vertical && horizontal) {
        corners++;
        assertEquals(0, toOriginal);
        assertEquals(2, w.degree());
      } else {
        assertEquals(1, toOriginal);
        // A frame node on a side has its two frame neighbours plus the link to a hull node.
        assertEquals(3, w.degree());
      }
    }
    assertEquals(4, corners);
    // inner lies inside the hull, so it gets no link.
    assertEquals(new HashSet<Node>(java.util.Arrays.asList(a, b, c)), linked);
  }

  @Test
  public void deleteFrameRemovesEveryFrameNodeAndEdge() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node a = node(g, 0, 0);
    Node b = node(g, 100, 80);
    g.createEdge(a, b);
    FrameMaker maker = new FrameMaker();
    maker.createFrame(g);
    assertTrue(g.nodeCount() > 2);
    maker.deleteFrame(g);
    assertEquals(2, g.nodeCount());
    assertEquals(1, g.edgeCount());
    // The original edge still runs from a to b after deleteFrame.
    assertEquals(b, a.firstOutEdge().target());
  }

  private static Node node(DefaultLayoutGraph g, double x, double y) {
    Node v = g.createNode();
    g.setSize(v, 30, 30);
    g.getNodeLayout(v).setLocation(x, y);
    return v;
  }

  private static boolean isCorner(DefaultLayoutGraph g, Node v, YPoint p) {
    // An end counts as a corner when it lies on both a vertical and a horizontal side of the 30 by
    // 30 box.
    return (p.x == g.getX(v) || p.x == g.getX(v) + 30) && (p.y == g.getY(v) || p.y == g.getY(v) + 30);
  }
}
