/*
 * Tests Trees on small graphs: directTree turns every edge so that it points away from the root
 * and reports the turned edges, and isTree ignores directions but needs one component with one
 * edge fewer than nodes.
 */
package y.algo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeList;

public class TreesTest {
  @Test
  public void directTreeReversesTheEdgesThatPointTowardTheRoot() {
    Graph g = new Graph();
    Node a = g.createNode();
    Node b = g.createNode();
    Node c = g.createNode();
    Node d = g.createNode();
    Edge ab = g.createEdge(a, b);
    Edge cb = g.createEdge(c, b);
    Edge dc = g.createEdge(d, c);
    assertTrue(Trees.isTree(g));

    EdgeList reversed = Trees.directTree(g);
    // Only cb and dc point toward a, the node without incoming edges, and they are listed in edge
    // order.
    assertArrayEquals(new Object[] {cb, dc}, reversed.toArray());
    assertSame(a, Trees.getRoot(g));
    // The same Edge objects are turned in place, so c.getEdgeFrom(b) returns cb itself.
    assertSame(ab, b.getEdgeFrom(a));
    assertSame(cb, c.getEdgeFrom(b));
    assertSame(dc, d.getEdgeFrom(c));
    // After the turn a breadth-first search from a meets one node per layer, a, b, c and d, so d
    // lies in the fourth.
    NodeList[] layers = Bfs.getLayers(g, new NodeList(a));
    assertEquals(4, layers.length);
    assertSame(d, layers[3].firstNode());
  }

  @Test
  public void isTreeIgnoresDirectionsButNeedsConnectedAndNMinusOneEdges() {
    Graph g = new Graph();
    Node a = g.createNode();
    Node b = g.createNode();
    Node c = g.createNode();
    g.createEdge(b, a);
    // Three nodes with one edge are disconnected; the self-loop adds a second edge but still
    // leaves c apart.
    assertFalse(Trees.isTree(g));
    Edge loop = g.createEdge(a, a);
    assertFalse(Trees.isTree(g));
    g.removeEdge(loop);
    g.createEdge(b, c);
    assertTrue(Trees.isTree(g));
    // The empty graph counts as a tree.
    assertTrue(Trees.isTree(new Graph()));
  }
}
