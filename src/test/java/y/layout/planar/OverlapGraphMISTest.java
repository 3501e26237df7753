/*
 * Tests OverlapGraphMIS, which takes a node order and numbering and sorts the edges into MIS1,
 * MIS2 and hidden edges. Every edge lands in exactly one of the three, and hidden edges are
 * removed from the graph. Arcs over the order overlap when their ends interleave; nesting or
 * sharing an end does not count. A helper gives every edge weight 1 and numbers nodes in index
 * order, and the second test reruns the same instance after a weight change.
 */
package y.layout.planar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeList;

public class OverlapGraphMISTest {
  @Test
  public void interleavingArcsOverlapWhileNestedAndTouchingOnesDoNot() {
    // over the order 0..5: 03, 14, 25 interleave pairwise; 05 nests around them, 34 inside
    Graph g = GTTest.graph(6, "031425053423");
    Edge[] e = g.getEdgeArray();
    OverlapGraphMIS og = run(g, unitWeights(g));
    assertTrue(og.getMIS1().containsAll(Arrays.asList(e[3], e[4], e[5])));
    // MIS1 holds 05, 34, 23 plus one interleaving arc; MIS2 another.
    assertEquals(4, og.getMIS1().size());
    assertEquals(1, og.getMIS2().size());
    assertEquals(1, og.getHiddenEdges().size());
    Edge hidden = og.getHiddenEdges().firstEdge();
    assertFalse(g.contains(hidden));
    // Six edges minus the hidden one.
    assertEquals(5, g.edgeCount());
    HashSet<Object> all = new HashSet<Object>(og.getMIS1());
    all.addAll(og.getMIS2());
    all.add(hidden);
    assertEquals(new HashSet<Object>(Arrays.asList(e)), all);
  }

  @Test
  public void mis1IsTheHeaviestSetWhereAGreedyChoiceIsNot() {
    // 24 comes first and overlaps both 13 and 35; greedy in edge order keeps 24 alone
    Graph g = GTTest.graph(6, "241335");
    Edge[] e = g.getEdgeArray();
    EdgeMap w = unitWeights(g);
    OverlapGraphMIS og = run(g, w);
    assertEquals(new HashSet<Object>(Arrays.asList(e[1], e[2])), new HashSet<Object>(og.getMIS1()));
    assertEquals(Arrays.asList(e[0]), og.getMIS2());
    // Weight 3 on 24 beats 2, so the rerun must swap the sets; the weight map is read per
    // computation.
    w.setInt(e[0], 3);
    og.computeMaximumIndependentSets(order(g), numbers(g));
    assertEquals(Arrays.asList(e[0]), og.getMIS1());
    assertEquals(2, og.getMIS2().size());
  }

  private static EdgeMap unitWeights(Graph g) {
    EdgeMap w = g.createEdgeMap();
    for (Edge x : g.getEdgeArray()) {
      w.setInt(x, 1);
    }
    return w;
  }

  private static OverlapGraphMIS run(Graph g, EdgeMap w) {
    OverlapGraphMIS og = new OverlapGraphMIS(g, w);
    og.computeMaximumIndependentSets(order(g), numbers(g));
    return og;
  }

  private static NodeList order(Graph g) {
    return new NodeList(java.util.Arrays.asList(g.getNodeArray()).iterator());
  }

  /**
   * Each node's number is its index plus one, stored at its index.
   */
  private static int[] numbers(Graph g) {
    int[] n = new int[g.N()];
    for (Node v : g.getNodeArray()) {
      n[v.index()] = v.index() + 1;
    }
    return n;
  }
}
