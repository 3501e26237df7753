/*
 * Creates each node and edge layout the first time it is asked for, so the getters never return
 * null.
 */
package y.layout;

import java.util.IdentityHashMap;
import java.util.Map;

import y.base.Edge;
import y.base.Node;

/**
 * A layout graph that keeps a {@link DefaultNodeLayout} for each node and a
 * {@link DefaultEdgeLayout} for each edge.
 */
public class DefaultLayoutGraph extends LayoutGraph {
  /**
   * Identity maps key nodes and edges by reference, regardless of any equals method they define.
   */
  private final Map<Node, NodeLayout> nodeLayouts = new IdentityHashMap<Node, NodeLayout>();
  private final Map<Edge, EdgeLayout> edgeLayouts = new IdentityHashMap<Edge, EdgeLayout>();

  public NodeLayout getNodeLayout(Node v) {
    // Later calls return the same instance, so changes made through it persist.
    return nodeLayouts.computeIfAbsent(v, k -> new DefaultNodeLayout());
  }

  public EdgeLayout getEdgeLayout(Edge e) {
    return edgeLayouts.computeIfAbsent(e, k -> new DefaultEdgeLayout());
  }
}
