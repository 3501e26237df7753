/*
 * Strategy called for a node to set the relative ports of its edges before its subtree is placed.
 */
package y.layout.tree;

import y.base.Node;
import y.layout.LayoutGraph;

/**
 * Sets the ports of the edges at a node before its subtree is placed.
 */
public interface PortAssignment {
  void assignPorts(LayoutGraph graph, Node node);
}
