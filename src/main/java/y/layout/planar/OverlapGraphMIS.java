/*
 * Splits a graph's edges into two sets of arcs that do not cross each other over a node order.
 * computeMaximumIndependentSets gathers the edges and runs maximumSet once on all of them, then
 * once more on what the first run left out, and hides whatever remains in the graph. The getters
 * return the three results of the last call and are null before the first one.
 */
package y.layout.planar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.NodeCursor;
import y.base.NodeList;

/**
 * Splits the edges of a graph into two sets of arcs over a vertex order. An edge is the arc
 * between the positions of its ends; two arcs overlap when their ends interleave (a &lt; c
 * &lt; b &lt; d), so arcs that share an end or nest do not. MIS1 is a maximum-weight set of
 * pairwise non-overlapping edges, MIS2 one among the rest, with the non-negative int weights
 * of the edge map. The edges in neither set are hidden in the graph.
 */
public class OverlapGraphMIS {
  private final Graph graph;
  private final EdgeMap weights;
  private ArrayList mis1;
  private ArrayList mis2;
  private EdgeList hiddenEdges;

  public OverlapGraphMIS(Graph graph, EdgeMap weights) {
    this.graph = graph;
    this.weights = weights;
  }

  /**
   * Computes MIS1 and MIS2 for the edges of the nodes in order and hides the other edges.
   * orderNumbers holds the position of each node in the order, by node index.
   */
  public void computeMaximumIndependentSets(NodeList order, int[] orderNumbers) {
    // Each edge is met exactly once, from its source, provided order holds every node of the
    // graph.
    List<Edge> edges = new ArrayList<Edge>();
    mis1 = new ArrayList();
    for (NodeCursor nc = order.nodes(); nc.ok(); nc.next()) {
      for (EdgeCursor ec = nc.node().outEdges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        // a self-loop overlaps nothing
        if (e.isSelfLoop()) {
          mis1.add(e);
        } else {
          edges.add(e);
        }
      }
    }
    List<Edge> rest = new ArrayList<Edge>();
    // Self-loops already in mis1 stay ahead of the chosen arcs.
    mis1.addAll(maximumSet(edges, orderNumbers, rest));
    List<Edge> hidden = new ArrayList<Edge>();
    // The second set is picked only from the arcs the first one left out, so the two sets never
    // share an edge.
    mis2 = new ArrayList(maximumSet(rest, orderNumbers, hidden));
    hiddenEdges = new EdgeList(hidden.iterator());
    for (Edge e : hidden) {
      graph.hide(e);
    }
  }

  /**
   * A maximum-weight set of pairwise non-overlapping arcs; the other arcs go to rest. Over
   * the sorted end positions p[0..n-1], best[i][j] is the largest weight within [p[i], p[j]].
   * The arcs between p[i] and p[j] overlap nothing inside, so they always count. Of the
   * others, either none starts at p[i], or the longest that does ends at some p[k], k &lt; j,
   * and the set splits into [p[i], p[k]] and [p[k], p[j]].
   */
  private List<Edge> maximumSet(List<Edge> arcs, int[] orderNumbers, List<Edge> rest) {
    // Holds both end positions of every arc; sorting and removing duplicates turns them into the
    // ranks 0..n-1 that the table works on.
    int[] pos = new int[2 * arcs.size()];
    for (int a = 0; a < arcs.size(); a++) {
      pos[2 * a] = orderNumbers[arcs.get(a).source().index()];
      pos[2 * a + 1] = orderNumbers[arcs.get(a).target().index()];
    }
    Arrays.sort(pos);
    int n = 0;
    // Compacts the sorted positions in place so that pos[0..n-1] are the distinct ones: 2, 5, 5, 9
    // becomes 2, 5, 9 with n = 3.
    for (int a = 0; a < pos.length; a++) {
      if (n == 0 || pos[n - 1] != pos[a]) {
        pos[n++] = pos[a];
      }
    }
    // the arcs by their lower end, as their ranks in pos
    List<List<int[]>> from = new ArrayList<List<int[]>>();
    for (int i = 0; i < n; i++) {
      from.add(new ArrayList<int[]>());
    }
    for (int a = 0; a < arcs.size(); a++) {
      // Binary search over the distinct positions turns each end into a rank, with s < t whenever
      // the two ends have different positions.
      int s = Arrays.binarySearch(pos, 0, n, pos(arcs.get(a), orderNumbers, true));
      int t = Arrays.binarySearch(pos, 0, n, pos(arcs.get(a), orderNumbers, false));
      from.get(s).add(new int[] {t, a});
    }
    // Entries with i >= j stay 0, which is the weight of an empty range.
    int[][] best = new int[n][n];
    // i runs downward and j upward, so best[i + 1][j], best[k][j] with k > i, and best[i][k] with
    // k < j are already filled when best[i][j] reads them. Row n - 1 is never filled because a
    // range that starts at the last position holds nothing.
    for (int i = n - 2; i >= 0; i--) {
      int[] w = new int[n];
      // w[j] sums the arcs from i to exactly j; parallel arcs share both ends, do not overlap, and
      // are all taken together.
      for (int[] arc : from.get(i)) {
        w[arc[0]] += weights.getInt(arcs.get(arc[1]));
      }
      for (int j = i + 1; j < n; j++) {
        int b = best[i + 1][j];
        for (int[] arc : from.get(i)) {
          // Arcs from i that end beyond j lie outside the range and are not counted in it.
          if (arc[0] < j) {
            b = Math.max(b, best[i][arc[0]] + best[arc[0]][j]);
          }
        }
        // Worked example with ranks 0..3 and arcs A (0, 2), B (1, 3) and C (0, 3), each of weight
        // 1: best[0][3] = 1 for C plus the larger of best[1][3] = 1 for B and best[0][2] +
        // best[2][3] = 1 + 0, which gives 2.
        best[i][j] = w[j] + b;
      }
    }
    // walk the choices back from the whole range
    boolean[] chosen = new boolean[arcs.size()];
    List<int[]> ranges = new ArrayList<int[]>();
    // With no arcs n is 0, and nothing is chosen.
    if (n > 1) {
      ranges.add(new int[] {0, n - 1});
    }
    while (!ranges.isEmpty()) {
      int[] r = ranges.remove(ranges.size() - 1);
      int i = r[0];
      int j = r[1];
      int b = best[i][j];
      // b is left holding the weight that the choices inside the range must account for.
      for (int[] arc : from.get(i)) {
        if (arc[0] == j) {
          chosen[arc[1]] = true;
          b -= weights.getInt(arcs.get(arc[1]));
        }
      }
      // Skipping position i is preferred when it gives the same weight. In the example, (0, 3)
      // takes C and b drops to 1 = best[1][3]; then (1, 3) takes B, so A goes to rest.
      if (i + 1 < j && best[i + 1][j] == b) {
        ranges.add(new int[] {i + 1, j});
        continue;
      }
      // Otherwise an arc from i splits the range, and the first arc whose two sides add up to b is
      // used; that arc is then chosen inside [i, k], because best[i][k] includes it.
      for (int[] arc : from.get(i)) {
        int k = arc[0];
        if (k < j && best[i][k] + best[k][j] == b) {
          ranges.add(new int[] {i, k});
          ranges.add(new int[] {k, j});
          break;
        }
      }
    }
    List<Edge> set = new ArrayList<Edge>();
    // Every arc that was not chosen goes to rest in input order.
    for (int a = 0; a < arcs.size(); a++) {
      (chosen[a] ? set : rest).add(arcs.get(a));
    }
    return set;
  }

  /**
   * Uses the smaller or larger end position regardless of direction, so an arc from a later node
   * back to an earlier one is handled like its reverse.
   */
  private static int pos(Edge e, int[] orderNumbers, boolean lower) {
    int s = orderNumbers[e.source().index()];
    int t = orderNumbers[e.target().index()];
    return lower ? Math.min(s, t) : Math.max(s, t);
  }

  /** The edges of MIS1 from the last computation. */
  public ArrayList getMIS1() {
    return mis1;
  }

  /** The edges of MIS2 from the last computation. */
  public ArrayList getMIS2() {
    return mis2;
  }

  /** The edges hidden by the last computation. */
  public EdgeList getHiddenEdges() {
    return hiddenEdges;
  }
}
