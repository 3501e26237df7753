/*
 * Filters a graph down to one partition by hiding, with their edges, all nodes whose partition id
 * differs, using a GraphHider.
 */
package y.util;

import y.base.DataProvider;
import y.base.Graph;
import y.base.NodeCursor;

/**
 * Shows one partition of the nodes of a graph at a time and hides the others.
 */
public class GraphPartitionManager {
  private final Graph graph;
  private final DataProvider partitionId;
  private final GraphHider hider;

  /** The provider gives the partition id of each node. */
  public GraphPartitionManager(Graph graph, DataProvider partitionId) {
    this.graph = graph;
    this.partitionId = partitionId;
    this.hider = new GraphHider(graph);
  }

  /** Shows the nodes whose id equals the given one, with their edges, and hides all others. */
  public void displayPartition(Object id) {
    // Restores the previous partition first, so each call starts from the full graph.
    hider.unhideAll();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      // Called on id, so a null id throws NullPointerException, and a node with a null partition
      // id is always hidden.
      if (!id.equals(partitionId.get(nc.node()))) {
        hider.hide(nc.node());
      }
    }
  }

  public void unhideAll() {
    hider.unhideAll();
  }
}
