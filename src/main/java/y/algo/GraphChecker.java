package y.algo;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.NodeMap;

/**
 * Tests of graph properties.
 */
public class GraphChecker {
  private GraphChecker() {
  }

  /** Whether the visible part of the graph has no directed cycle; a self-loop is a cycle. */
  public static boolean isAcyclic(Graph graph) {
    NodeMap position = graph.createNodeMap();
    NodeOrders.toNodeMap(NodeOrders.topological(graph), position);
    boolean acyclic = true;
    for (EdgeCursor ec = graph.edges(); ec.ok() && acyclic; ec.next()) {
      Edge e = ec.edge();
      acyclic = position.getInt(e.source()) < position.getInt(e.target());
    }
    graph.disposeNodeMap(position);
    return acyclic;
  }
}
