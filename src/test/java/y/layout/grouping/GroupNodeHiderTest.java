/*
 * Tests GroupNodeHider with the Shift core. The core gets only ordinary nodes and no grouping
 * providers. Afterwards each group is sized around its members with its insets, inner groups
 * before the groups that hold them. canLayout changes no box and restores the graph even when the
 * core throws. The hide and unhide halves can also be called on their own with a custom bounds
 * calculator. Indices: outer 0, inner 1, a 2, b 3.
 */
package y.layout.grouping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static y.layout.grouping.GroupedGraph.assertBox;

import java.awt.geom.Rectangle2D;

import org.junit.Test;

import y.base.Node;

public class GroupNodeHiderTest {
  private final GroupedGraph g = new GroupedGraph();
  private final Node outer = g.group(null, 0, 0, 10);
  private final Node inner = g.group(outer, 0, 0, 5);
  private final Node a = g.node(inner, 0, 0);
  private final Node b = g.node(outer, 100, 0);
  private final GroupedGraph.Shift core = new GroupedGraph.Shift();

  @Test
  public void coreSeesNoGroupsAndNestedGroupsEncloseTheirMembersAfterwards() {
    g.node(null, 300, 300);
    new GroupNodeHider(core).doLayout(g);

    // The core sees a, b and the extra node, with indices 0, 1 and 2.
    assertEquals(3, core.nodes);
    assertEquals(0, core.providers);
    assertEquals(5, g.nodeCount());
    g.assertProvidersBack();
    // a moved to (50, 20), b to (250, 20); inner first, then outer around inner and b
    assertBox(g, inner, 45, 15, 40, 40);
    assertBox(g, outer, 35, 5, 255, 60);
  }

  @Test
  public void canLayoutAsksTheCoreWithoutGroupsAndTheHalvesUseTheCalculator() {
    core.answer = false;
    GroupNodeHider hider = new GroupNodeHider(core);
    assertFalse(hider.canLayout(g));
    assertEquals(2, core.nodes);
    assertEquals(0, core.providers);
    assertEquals(4, g.nodeCount());
    g.assertProvidersBack();
    assertBox(g, outer, 0, 0, 30, 30); // a query resizes no group
    core.fails = true;
    assertThrows(IllegalStateException.class, () -> hider.canLayout(g));
    assertEquals(4, g.nodeCount());
    g.assertProvidersBack();

    // hideGroupNodes on its own removes both groups and the GROUP_DPKEY provider until
    // unhideGroupNodes runs.
    hider.hideGroupNodes(g);
    assertEquals(2, g.nodeCount());
    assertNull(g.getDataProvider(GroupingKeys.GROUP_DPKEY));
    hider.setGroupBoundsCalculator((graph, group, children) ->
        new Rectangle2D.Double(children.size(), 2, 3, 4));
    hider.unhideGroupNodes(g);
    assertEquals(4, g.nodeCount());
    g.assertProvidersBack();
    // The calculator puts the child count at x: inner holds a only, outer holds inner and b.
    assertBox(g, inner, 1, 2, 3, 4);
    assertBox(g, outer, 2, 2, 3, 4);
  }
}
