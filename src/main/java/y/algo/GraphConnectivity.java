package y.algo;

import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;

/**
 * Connected components of the visible part of a graph, edge directions ignored.
 */
public class GraphConnectivity {
  private GraphConnectivity() {
  }

  /**
   * Stores the number of its component in the map for every node, numbered from 0 in the order
   * of the nodes, and returns the number of components.
   */
  public static int connectedComponents(Graph graph, NodeMap compNum) {
    Node[] nodes = graph.getNodeArray();
    boolean[] seen = new boolean[nodes.length];
    Node[] stack = new Node[nodes.length];
    int count = 0;
    for (Node s : nodes) {
      if (seen[s.index()]) {
        continue;
      }
      seen[s.index()] = true;
      int size = 0;
      stack[size++] = s;
      while (size > 0) {
        Node v = stack[--size];
        compNum.setInt(v, count);
        for (NodeCursor nc = v.neighbors(); nc.ok(); nc.next()) {
          Node w = nc.node();
          if (!seen[w.index()]) {
            seen[w.index()] = true;
            stack[size++] = w;
          }
        }
      }
      count++;
    }
    return count;
  }

  /**
   * Links the first node of the graph to the first node of every other component and returns
   * the added edges.
   */
  public static EdgeList makeConnected(Graph graph) {
    NodeMap compNum = graph.createNodeMap();
    boolean[] reached = new boolean[connectedComponents(graph, compNum)];
    EdgeList added = new EdgeList();
    Node first = graph.firstNode();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      int c = compNum.getInt(nc.node());
      if (!reached[c]) {
        reached[c] = true;
        if (c > 0) {
          added.add(graph.createEdge(first, nc.node()));
        }
      }
    }
    graph.disposeNodeMap(compNum);
    return added;
  }
}
