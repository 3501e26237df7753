/*
 * Maps nodes and edges to their layouts in two hash maps, without reference to any graph object.
 */
package y.layout;

import java.util.HashMap;
import java.util.Map;

/**
 * Node and edge layouts kept apart from a graph.
 */
public class DefaultGraphLayout {
  /**
   * Keys are matched by equals and hashCode; setting a layout again for the same key replaces the
   * old one, and a key never set gives null.
   */
  private final Map<Object, NodeLayout> nodeLayouts = new HashMap<Object, NodeLayout>();
  private final Map<Object, EdgeLayout> edgeLayouts = new HashMap<Object, EdgeLayout>();

  public void setNodeLayout(Object node, NodeLayout layout) {
    nodeLayouts.put(node, layout);
  }

  public void setEdgeLayout(Object edge, EdgeLayout layout) {
    edgeLayouts.put(edge, layout);
  }

  public NodeLayout getNodeLayout(Object node) {
    return nodeLayouts.get(node);
  }

  public EdgeLayout getEdgeLayout(Object edge) {
    return edgeLayouts.get(edge);
  }
}
