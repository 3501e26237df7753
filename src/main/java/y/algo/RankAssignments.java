package y.algo;

import y.base.DataProvider;
import y.base.Edge;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;

/**
 * Rank assignments for acyclic graphs under minimum edge lengths.
 */
public class RankAssignments {
  private final Node[] nodes;
  private final int[] src;
  private final int[] tgt;
  private final int[] len;
  private final int[] weight;
  // edge numbers incident to each node, in either direction
  private final int[][] adj;
  private final int[] rank;
  private final boolean[] tree;
  // spanning-tree numbering: the tree edge to the parent, and the postorder range of the subtree
  private final int[] parentEdge;
  private final int[] low;
  private final int[] lim;

  /**
   * Network simplex: writes to {@code rank} a rank for each visible node such that
   * {@code rank(target) - rank(source) >= minLength(e)} holds for every edge and the sum of
   * {@code weight(e) * (rank(target) - rank(source))} is least. Lengths and weights are read
   * with {@code getInt}; weights must not be negative. The graph must be acyclic apart from
   * self-loops, which are ignored. The smallest rank is 0.
   */
  public static void simplex(Graph graph, NodeMap rank, DataProvider weight,
      DataProvider minLength) {
    RankAssignments ra = new RankAssignments(graph, weight, minLength);
    ra.initRanks(graph);
    ra.feasibleTree();
    int leave;
    while ((leave = ra.numberTree()) >= 0) {
      ra.exchange(leave);
    }
    int min = Integer.MAX_VALUE;
    for (int r : ra.rank) {
      min = Math.min(min, r);
    }
    for (int i = 0; i < ra.nodes.length; i++) {
      rank.setInt(ra.nodes[i], ra.rank[i] - min);
    }
  }

  private RankAssignments(Graph graph, DataProvider weight, DataProvider minLength) {
    nodes = graph.getNodeArray();
    int n = nodes.length;
    int m = 0;
    Edge[] edges = graph.getEdgeArray();
    for (Edge e : edges) {
      if (e.source() != e.target()) {
        edges[m++] = e;
      }
    }
    src = new int[m];
    tgt = new int[m];
    len = new int[m];
    this.weight = new int[m];
    int[] degree = new int[n];
    for (int i = 0; i < m; i++) {
      src[i] = edges[i].source().index();
      tgt[i] = edges[i].target().index();
      len[i] = minLength.getInt(edges[i]);
      this.weight[i] = weight.getInt(edges[i]);
      degree[src[i]]++;
      degree[tgt[i]]++;
    }
    adj = new int[n][];
    for (int v = 0; v < n; v++) {
      adj[v] = new int[degree[v]];
      degree[v] = 0;
    }
    for (int i = 0; i < m; i++) {
      adj[src[i]][degree[src[i]]++] = i;
      adj[tgt[i]][degree[tgt[i]]++] = i;
    }
    rank = new int[n];
    tree = new boolean[m];
    parentEdge = new int[n];
    low = new int[n];
    lim = new int[n];
  }

  private int slack(int e) {
    return rank[tgt[e]] - rank[src[e]] - len[e];
  }

  private int other(int e, int v) {
    return src[e] == v ? tgt[e] : src[e];
  }

  /** A feasible start: each node as high as its predecessors allow (longest path). */
  private void initRanks(Graph graph) {
    for (NodeCursor nc = NodeOrders.topological(graph).nodes(); nc.ok(); nc.next()) {
      int v = nc.node().index();
      for (int e : adj[v]) {
        if (src[e] == v) {
          rank[tgt[e]] = Math.max(rank[tgt[e]], rank[v] + len[e]);
        }
      }
    }
  }

  /**
   * Grows a spanning tree of tight edges in each component: the incident edge of least slack
   * is made tight by shifting the whole tree, then added.
   */
  private void feasibleTree() {
    int n = nodes.length;
    boolean[] inTree = new boolean[n];
    int[] members = new int[n];
    for (int s = 0; s < n; s++) {
      if (inTree[s]) {
        continue;
      }
      inTree[s] = true;
      int size = 0;
      members[size++] = s;
      while (true) {
        int best = -1;
        for (int i = 0; i < size; i++) {
          for (int e : adj[members[i]]) {
            if (!inTree[other(e, members[i])] && (best < 0 || slack(e) < slack(best))) {
              best = e;
            }
          }
        }
        if (best < 0) {
          break;
        }
        int delta = inTree[src[best]] ? slack(best) : -slack(best);
        for (int i = 0; i < size; i++) {
          rank[members[i]] += delta;
        }
        int v = inTree[src[best]] ? tgt[best] : src[best];
        tree[best] = true;
        inTree[v] = true;
        members[size++] = v;
      }
    }
  }

  /**
   * Numbers the spanning tree in postorder from each component's first node, re-ranks the nodes
   * so that every tree edge is tight, and returns a tree edge of negative cut value, or -1.
   */
  private int numberTree() {
    int n = nodes.length;
    boolean[] seen = new boolean[n];
    int[] next = new int[n];
    int[] stack = new int[n];
    int counter = 0;
    for (int root = 0; root < n; root++) {
      if (seen[root]) {
        continue;
      }
      seen[root] = true;
      parentEdge[root] = -1;
      low[root] = counter;
      int size = 0;
      stack[size++] = root;
      while (size > 0) {
        int v = stack[size - 1];
        if (next[v] < adj[v].length) {
          int e = adj[v][next[v]++];
          if (tree[e] && e != parentEdge[v]) {
            int w = other(e, v);
            seen[w] = true;
            parentEdge[w] = e;
            rank[w] = src[e] == v ? rank[v] + len[e] : rank[v] - len[e];
            low[w] = counter;
            stack[size++] = w;
          }
        } else {
          lim[v] = counter++;
          size--;
        }
      }
    }
    for (int e = 0; e < tree.length; e++) {
      if (tree[e] && cutValue(e) < 0) {
        return e;
      }
    }
    return -1;
  }

  // the endpoint of tree edge e that lies below it in the tree
  private int child(int e) {
    return parentEdge[src[e]] == e ? src[e] : tgt[e];
  }

  private boolean inSubtree(int v, int c) {
    return low[c] <= lim[v] && lim[v] <= lim[c];
  }

  /**
   * The weight of the edges from the tail side to the head side of tree edge e (e included),
   * less the weight of those the other way.
   */
  private int cutValue(int e) {
    int c = child(e);
    int sum = 0;
    for (int f = 0; f < src.length; f++) {
      boolean s = inSubtree(src[f], c);
      boolean t = inSubtree(tgt[f], c);
      if (s != t) {
        sum += t ? weight[f] : -weight[f];
      }
    }
    return c == tgt[e] ? sum : -sum;
  }

  /**
   * Replaces tree edge e by the edge of least slack from its head side to its tail side; the
   * next numbering makes that edge tight.
   */
  private void exchange(int e) {
    int c = child(e);
    boolean headBelow = c == tgt[e];
    int enter = -1;
    for (int f = 0; f < src.length; f++) {
      boolean s = inSubtree(src[f], c);
      boolean t = inSubtree(tgt[f], c);
      if (s != t && s == headBelow && (enter < 0 || slack(f) < slack(enter))) {
        enter = f;
      }
    }
    tree[e] = false;
    tree[enter] = true;
  }
}
