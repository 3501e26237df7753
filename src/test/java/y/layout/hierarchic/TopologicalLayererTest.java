/*
 * Checks that TopologicalLayerer breaks the cycles a-b-c and a-b by reversing two edges in the
 * graph itself, c to a among them, and then layers the acyclic result so that every edge points
 * down, here over three layers.
 */
package y.layout.hierarchic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.algo.GraphChecker;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeMap;
import y.layout.DefaultLayoutGraph;

public class TopologicalLayererTest {
  @Test
  public void cyclesAreBrokenByReversingOneEdgeEach() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node a = g.createNode();
    Node b = g.createNode();
    Node c = g.createNode();
    g.createEdge(a, b);
    g.createEdge(b, c);
    Edge ca = g.createEdge(c, a);
    g.createEdge(b, a);
    NodeMap layers = g.createNodeMap();
    EdgeList reversed = new EdgeList();
    assertEquals(3, new TopologicalLayerer().assignNodeLayer(g, layers, reversed));
    assertEquals(2, reversed.size());
    assertTrue(reversed.contains(ca));
    assertTrue(GraphChecker.isAcyclic(g));
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // The reversal is done in g, so the check runs on the graph as changed.
      assertTrue(layers.getInt(e.source()) < layers.getInt(e.target()));
    }
  }
}
