package y.algo;

import java.util.ArrayList;
import java.util.List;

import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;

/**
 * Breadth-first search that ignores edge directions.
 */
public class Bfs {
  private Bfs() {
  }

  /**
   * Layer i holds the nodes at distance i from the core nodes, so layer 0 holds the core nodes.
   * Nodes that the core does not reach are in no layer.
   */
  public static NodeList[] getLayers(Graph graph, NodeList core) {
    boolean[] seen = new boolean[graph.N()];
    List<NodeList> layers = new ArrayList<NodeList>();
    NodeList layer = new NodeList();
    for (NodeCursor nc = core.nodes(); nc.ok(); nc.next()) {
      if (!seen[nc.node().index()]) {
        seen[nc.node().index()] = true;
        layer.add(nc.node());
      }
    }
    while (!layer.isEmpty()) {
      layers.add(layer);
      NodeList next = new NodeList();
      for (NodeCursor nc = layer.nodes(); nc.ok(); nc.next()) {
        for (NodeCursor n = nc.node().neighbors(); n.ok(); n.next()) {
          Node w = n.node();
          if (!seen[w.index()]) {
            seen[w.index()] = true;
            next.add(w);
          }
        }
      }
      layer = next;
    }
    return layers.toArray(new NodeList[layers.size()]);
  }
}
