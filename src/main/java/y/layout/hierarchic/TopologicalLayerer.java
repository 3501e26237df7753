/*
 * Reverses every edge that runs backward in the order NodeOrders.topological gives and adds it to
 * reversed; these edges stay turned in the graph. It then assigns layers by walking that order,
 * re-ranks with RankAssignments.simplex if the policy asks for it, and returns one more than the
 * highest layer.
 */
package y.layout.hierarchic;

import y.algo.NodeOrders;
import y.algo.RankAssignments;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.layout.LayoutGraph;
import y.util.DataProviderAdapter;

/**
 * A layerer that breaks cycles along a depth-first order and puts each node one layer below its
 * lowest predecessor (longest path); the ranking policy may then shorten the edges.
 */
public class TopologicalLayerer implements Layerer {
  /** Ranking policy: the longest-path layers as they are. */
  public static final byte NO_RERANKING = 0;

  /**
   * Ranking policy: re-ranks with the network simplex so that the sum of the edge lengths is
   * least.
   */
  public static final byte SIMPLEX_RERANKING = 2;

  /**
   * Defaults to keeping the plain longest-path layering.
   */
  private byte rankingPolicy = NO_RERANKING;

  public void setRankingPolicy(byte policy) {
    this.rankingPolicy = policy;
  }

  public int assignNodeLayer(LayoutGraph graph, NodeMap layers, EdgeList reversed) {
    NodeList order = NodeOrders.topological(graph);
    NodeMap position = graph.createNodeMap();
    NodeOrders.toNodeMap(order, position);
    // edges that point backward in the order close cycles; turned, every edge points forward
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // A self-loop has the same position at both ends, so it is never reversed.
      if (position.getInt(e.source()) > position.getInt(e.target())) {
        graph.reverseEdge(e);
        reversed.add(e);
      }
    }
    graph.disposeNodeMap(position);

    // After the reversal every other edge runs forward in the order, so every predecessor of v
    // already has its layer when v is reached. A node without predecessors stays at layer 0.
    for (NodeCursor nc = order.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      int layer = 0;
      for (EdgeCursor ec = v.inEdges(); ec.ok(); ec.next()) {
        Node u = ec.edge().source();
        // Skipping self-loops keeps a node from being placed below itself.
        if (u != v) {
          layer = Math.max(layer, layers.getInt(u) + 1);
        }
      }
      layers.setInt(v, layer);
    }
    // Only SIMPLEX_RERANKING changes the layers; any other policy value keeps the longest-path
    // result.
    if (rankingPolicy == SIMPLEX_RERANKING) {
      DataProvider one = new DataProviderAdapter() {
        public int getInt(Object edge) {
          return 1;
        }
      };
      RankAssignments.simplex(graph, layers, one, one);
    }

    // The count is read from the map after any re-ranking and is the highest layer plus one, so
    // empty layers in between count too: layers 0, 1 and 3 give 4.
    int count = 0;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      count = Math.max(count, layers.getInt(nc.node()) + 1);
    }
    return count;
  }
}
