package y.algo;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;

/**
 * Tests and changes for trees.
 */
public class Trees {
  private Trees() {
  }

  /** Whether the graph is connected and has one edge fewer than nodes, directions ignored. */
  public static boolean isTree(Graph graph) {
    if (graph.isEmpty()) {
      return true;
    }
    if (graph.E() != graph.N() - 1) {
      return false;
    }
    int reached = 0;
    for (NodeList layer : Bfs.getLayers(graph, new NodeList(graph.firstNode()))) {
      reached += layer.size();
    }
    return reached == graph.N();
  }

  /** The first node without in-edges, the root of a directed tree; null if there is none. */
  public static Node getRoot(Graph graph) {
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      if (nc.node().inDegree() == 0) {
        return nc.node();
      }
    }
    return null;
  }

  /**
   * Makes every edge of the tree point away from the root that {@link #getRoot} gives and
   * returns the edges that were reversed for it.
   */
  public static EdgeList directTree(Graph graph) {
    EdgeList reversed = new EdgeList();
    Node root = getRoot(graph);
    if (root == null) {
      return reversed;
    }
    boolean[] seen = new boolean[graph.N()];
    seen[root.index()] = true;
    NodeList queue = new NodeList(root);
    while (!queue.isEmpty()) {
      Node v = queue.popNode();
      for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        Node w = e.opposite(v);
        if (!seen[w.index()]) {
          seen[w.index()] = true;
          if (e.target() == v) {
            graph.reverseEdge(e);
            reversed.add(e);
          }
          queue.add(w);
        }
      }
    }
    return reversed;
  }
}
