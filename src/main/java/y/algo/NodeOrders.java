package y.algo;

import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;

/**
 * Orders of the nodes of a graph.
 */
public class NodeOrders {
  private NodeOrders() {
  }

  /**
   * The visible nodes in reverse depth-first finishing order: in an acyclic graph every edge
   * points from an earlier node to a later one. In a graph with cycles, exactly the edges that
   * close a cycle of the search point backward.
   */
  public static NodeList topological(Graph graph) {
    NodeList order = new NodeList();
    Node[] nodes = graph.getNodeArray();
    boolean[] seen = new boolean[nodes.length];
    EdgeCursor[] outEdges = new EdgeCursor[nodes.length];
    Node[] stack = new Node[nodes.length];
    for (Node s : nodes) {
      if (seen[s.index()]) {
        continue;
      }
      seen[s.index()] = true;
      outEdges[s.index()] = s.outEdges();
      int size = 0;
      stack[size++] = s;
      while (size > 0) {
        Node v = stack[size - 1];
        EdgeCursor ec = outEdges[v.index()];
        if (ec.ok()) {
          Node w = ec.edge().target();
          ec.next();
          if (!seen[w.index()]) {
            seen[w.index()] = true;
            outEdges[w.index()] = w.outEdges();
            stack[size++] = w;
          }
        } else {
          size--;
          order.addFirst(v);
        }
      }
    }
    return order;
  }

  /** Stores the position of each node of the order, from 0, in the map. */
  public static void toNodeMap(NodeList order, NodeMap map) {
    int i = 0;
    for (NodeCursor nc = order.nodes(); nc.ok(); nc.next()) {
      map.setInt(nc.node(), i++);
    }
  }
}
