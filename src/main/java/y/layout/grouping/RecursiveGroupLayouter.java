/*
 * Lays out a graph with the core layouter and then fits every group node around its children.
 * doLayout builds a Grouping view of the graph, walks it from the root with resizeGroups, and
 * disposes of it afterwards. The boxes come from the configured GroupBoundsCalculator, which
 * defaults to InsetsGroupBoundsCalculator. Nodes that are not groups are never moved by this
 * stage.
 */
package y.layout.grouping;

import java.awt.geom.Rectangle2D;

import y.base.Node;
import y.base.NodeCursor;
import y.layout.AbstractLayoutStage;
import y.layout.LayoutGraph;
import y.layout.Layouter;

/**
 * Runs its core layouter, if there is one, and then gives every group node the box that its
 * {@link GroupBoundsCalculator} computes from the group's children, innermost groups first.
 */
public class RecursiveGroupLayouter extends AbstractLayoutStage {
  private GroupBoundsCalculator groupBoundsCalculator = new InsetsGroupBoundsCalculator();

  public RecursiveGroupLayouter() {
  }

  public RecursiveGroupLayouter(Layouter core, GroupBoundsCalculator calculator) {
    setCoreLayouter(core);
    groupBoundsCalculator = calculator;
  }

  public void setGroupBoundsCalculator(GroupBoundsCalculator calculator) {
    groupBoundsCalculator = calculator;
  }

  public GroupBoundsCalculator getGroupBoundsCalculator() {
    return groupBoundsCalculator;
  }

  public boolean canLayout(LayoutGraph graph) {
    // With no core layouter nothing else has to accept the graph, so any graph passes.
    return getCoreLayouter() == null || getCoreLayouter().canLayout(graph);
  }

  public void doLayout(LayoutGraph graph) {
    // The core layout runs first so the children are in their final places before their groups are
    // measured.
    doCoreLayout(graph);
    Grouping grouping = new Grouping(graph);
    resizeGroups(graph, grouping, grouping.getRoot());
    // A new Grouping is built on every call, so changes to the group structure between calls are
    // picked up.
    grouping.dispose();
  }

  private void resizeGroups(LayoutGraph graph, Grouping grouping, Node parent) {
    for (NodeCursor nc = grouping.getChildren(parent).nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      if (grouping.isGroupNode(v)) {
        // Post-order: a group's box is computed from its children's boxes, and those include child
        // groups, so a group nested two levels down is fitted before the group that holds it.
        resizeGroups(graph, grouping, v);
        Rectangle2D r = groupBoundsCalculator.calculateBounds(graph, v, grouping.getChildren(v));
        graph.setLocation(v, r.getX(), r.getY());
        graph.setSize(v, r.getWidth(), r.getHeight());
      }
    }
  }
}
