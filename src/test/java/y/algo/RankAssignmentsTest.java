/*
 * Checks RankAssignments.simplex on six nodes where minimising weight times length gives other
 * ranks than a longest-path layering: v4 drops to rank 2 beside the heavier edge, and source v5
 * rises to 1.
 */
package y.algo;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeMap;

public class RankAssignmentsTest {
  private final Graph g = new Graph();
  private final EdgeMap weight = g.createEdgeMap();
  private final EdgeMap minLength = g.createEdgeMap();

  /**
   * Both maps exist before any edge, so each new edge gets its weight and minimum length at once.
   */
  private void edge(Node s, Node t, int w, int len) {
    Edge e = g.createEdge(s, t);
    weight.setInt(e, w);
    minLength.setInt(e, len);
  }

  @Test
  public void simplexFindsTheLeastWeightedLengthWhereLongestPathDoesNot() {
    Node[] v = new Node[6];
    for (int i = 0; i < v.length; i++) {
      v[i] = g.createNode();
    }
    edge(v[0], v[1], 1, 1);
    edge(v[1], v[2], 1, 1);
    edge(v[2], v[3], 1, 1);
    edge(v[0], v[4], 1, 1); // longest path puts v4 at 1; the heavier edge to v3 wants 2
    edge(v[4], v[3], 3, 1);
    edge(v[5], v[3], 1, 2); // a source: longest path gives 0, optimal is 1
    NodeMap rank = g.createNodeMap();
    RankAssignments.simplex(g, rank, weight, minLength);
    int[] r = new int[v.length];
    for (int i = 0; i < v.length; i++) {
      r[i] = rank.getInt(v[i]);
    }
    // Weighted length here is 3 for the chain, 2 + 3 via v4 and 2 from v5, total 10; v4 at rank 1
    // would cost 1 + 3 * 2 = 7 on its two edges instead of 5.
    assertArrayEquals(new int[] {0, 1, 2, 3, 2, 1}, r);
  }
}
