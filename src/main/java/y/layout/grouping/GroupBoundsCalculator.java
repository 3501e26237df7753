/*
 * Declares a strategy that returns a group node's box, given the group and its child nodes.
 */
package y.layout.grouping;

import java.awt.geom.Rectangle2D;

import y.base.Node;
import y.base.NodeList;
import y.layout.LayoutGraph;

/**
 * Computes the box of a group node from its children.
 */
public interface GroupBoundsCalculator {
  Rectangle2D calculateBounds(LayoutGraph graph, Node groupNode, NodeList childNodes);
}
