package y.layout.hierarchic;

import y.base.EdgeList;
import y.base.NodeMap;
import y.layout.LayoutGraph;

/**
 * Assigns the nodes of a graph to layers.
 */
public interface Layerer {
  /**
   * Writes a layer for each visible node into {@code layers}, 0 being the top layer, and returns
   * the number of layers. Edges that had to be turned to break cycles are reversed in the graph
   * and appended to {@code reversed}.
   */
  int assignNodeLayer(LayoutGraph graph, NodeMap layers, EdgeList reversed);
}
