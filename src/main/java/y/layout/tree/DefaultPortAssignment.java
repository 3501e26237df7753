/*
 * Sets the relative port offsets from the node's center for the node's first in-edge and for every
 * out-edge, each taken from the port constraint at that end.
 */
package y.layout.tree;

import y.base.Edge;
import y.base.Node;
import y.geom.YPoint;
import y.layout.LayoutGraph;
import y.layout.PortConstraint;

/**
 * Puts each port at the node center, or on the middle of the side that the edge's port
 * constraint names.
 */
public class DefaultPortAssignment implements PortAssignment {
  public void assignPorts(LayoutGraph graph, Node node) {
    Edge in = node.firstInEdge();
    if (in != null) {
      graph.setTargetPointRel(in, port(graph, node, PortConstraint.getTPC(graph, in)));
    }
    for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
      graph.setSourcePointRel(e, port(graph, node, PortConstraint.getSPC(graph, e)));
    }
  }

  private static YPoint port(LayoutGraph graph, Node node, PortConstraint pc) {
    double w = graph.getWidth(node) / 2;
    double h = graph.getHeight(node) / 2;
    // A missing constraint counts as ANY and falls to the center. Side 1 gives the top middle, 2
    // the bottom, 4 the right and 8 the left; e.g. a 40×20 node with side 4 gets (20, 0).
    switch (pc == null ? PortConstraint.ANY : pc.getSide()) {
      case 1:
        return new YPoint(0, -h);
      case 2:
        return new YPoint(0, h);
      case 4:
        return new YPoint(w, 0);
      case 8:
        return new YPoint(-w, 0);
      default:
        return YPoint.ORIGIN;
    }
  }
}
