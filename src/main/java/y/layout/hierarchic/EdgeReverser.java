/*
 * Makes every edge of a layered graph run from a smaller or equal layer number to a larger one by
 * reversing the other edges in place, and returns the edges it turned.
 */
package y.layout.hierarchic;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.NodeMap;
import y.layout.LayoutGraph;

/**
 * Turns the edges of a layered graph so that they point downward.
 */
public class EdgeReverser {
  private EdgeReverser() {
  }

  /**
   * Reverses each edge whose source lies in a lower layer (a larger layer number) than its
   * target and returns these edges.
   */
  public static EdgeList reverseUpwardEdges(LayoutGraph graph, NodeMap layers) {
    EdgeList reversed = new EdgeList();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Edges inside one layer are left alone: an edge from layer 3 to layer 1 is reversed, one
      // from 1 to 1 is not.
      if (layers.getInt(e.source()) > layers.getInt(e.target())) {
        graph.reverseEdge(e);
        reversed.add(e);
      }
    }
    return reversed;
  }
}
