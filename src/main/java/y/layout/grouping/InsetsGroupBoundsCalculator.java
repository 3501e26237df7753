/*
 * Computes the box a group node takes from the bounding box of its children, grown by that group's
 * insets. It is the default calculator of RecursiveGroupLayouter.
 */
package y.layout.grouping;

import java.awt.Insets;
import java.awt.geom.Rectangle2D;

import y.base.DataProvider;
import y.base.Node;
import y.base.NodeList;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;

/**
 * The bounding box of the children grown by the group's insets from the
 * {@link GroupingKeys#GROUP_NODE_INSETS_DPKEY} provider (none without one). A group without
 * children gets a box of just its insets around its center.
 */
public class InsetsGroupBoundsCalculator implements GroupBoundsCalculator {
  public Rectangle2D calculateBounds(LayoutGraph graph, Node groupNode, NodeList childNodes) {
    // A zero-sized rectangle at the group's center keeps an empty group in place, so only its
    // insets give it size: center (100, 50) with top 5, left 10, bottom 5, right 10 gives the box
    // (90, 45, 20, 10).
    Rectangle2D r = childNodes.isEmpty()
        ? new Rectangle2D.Double(graph.getCenterX(groupNode), graph.getCenterY(groupNode), 0, 0)
        : LayoutTool.getBoundingBox(graph, childNodes.nodes());
    DataProvider dp = graph.getDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY);
    Insets insets = dp == null ? null : (Insets) dp.get(groupNode);
    if (insets != null) {
      // Each side grows by its own amount: a child box (0, 0, 40, 20) with left 10, top 5, right
      // 10, bottom 5 becomes (-10, -5, 60, 30).
      r.setFrame(r.getX() - insets.left, r.getY() - insets.top,
          r.getWidth() + insets.left + insets.right, r.getHeight() + insets.top + insets.bottom);
    }
    return r;
  }
}
