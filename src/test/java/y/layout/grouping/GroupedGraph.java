/*
 * Test fixture for the grouping tests: a layout graph whose id, parent-id, group and insets maps
 * are registered at construction, with helpers that add plain or group nodes under a parent.
 * assertProvidersBack checks that a stage put the three grouping providers back, and Shift is a
 * core layouter that records what it was handed.
 */
package y.layout.grouping;

import static org.junit.Assert.assertEquals;

import java.awt.Insets;

import y.base.DataMap;
import y.base.DataProvider;
import y.base.Node;
import y.base.NodeCursor;
import y.layout.DefaultLayoutGraph;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.util.Maps;

/** A graph with the grouping providers, ids "n0", "n1" and so on, and 30 by 30 nodes. */
class GroupedGraph extends DefaultLayoutGraph {
  static final Object[] KEYS = {GroupingKeys.NODE_ID_DPKEY, GroupingKeys.PARENT_NODE_ID_DPKEY,
      GroupingKeys.GROUP_DPKEY};
  final DataMap ids = Maps.createHashedDataMap();
  final DataMap parents = Maps.createHashedDataMap();
  final DataMap groups = Maps.createHashedDataMap();
  final DataMap insets = Maps.createHashedDataMap();

  GroupedGraph() {
    addDataProvider(KEYS[0], ids);
    addDataProvider(KEYS[1], parents);
    addDataProvider(KEYS[2], groups);
    addDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY, insets);
  }

  Node node(Node parent, double x, double y) {
    Node v = createNode();
    setLocation(v, x, y);
    // The id comes from the index at creation time.
    ids.set(v, "n" + v.index());
    // Parents are stored by id, so the parent must have been created through this class first;
    // null marks a top-level node.
    parents.set(v, parent == null ? null : ids.get(parent));
    return v;
  }

  Node group(Node parent, double x, double y, int inset) {
    Node v = node(parent, x, y);
    groups.setBool(v, true);
    insets.set(v, new Insets(inset, inset, inset, inset));
    return v;
  }

  void assertProvidersBack() {
    // Compared with assertEquals, which uses equals, not identity.
    assertEquals(ids, getDataProvider(KEYS[0]));
    assertEquals(parents, getDataProvider(KEYS[1]));
    assertEquals(groups, getDataProvider(KEYS[2]));
  }

  static void assertBox(LayoutGraph g, Node v, double x, double y, double w, double h) {
    assertEquals(x, g.getX(v), 1e-9);
    assertEquals(y, g.getY(v), 1e-9);
    assertEquals(w, g.getWidth(v), 1e-9);
    assertEquals(h, g.getHeight(v), 1e-9);
  }

  /**
   * A core layouter that moves each node by (50 + 100 * index, 20) and records what it saw; its
   * canLayout throws when it fails.
   */
  static class Shift implements Layouter {
    /**
     * The counters describe the graph of the last canLayout or doLayout call; a failing canLayout
     * throws before see and leaves them unchanged.
     */
    int nodes;
    int groupNodes;
    int providers;
    boolean answer = true;
    boolean fails;

    public boolean canLayout(LayoutGraph g) {
      if (fails) {
        throw new IllegalStateException();
      }
      see(g);
      return answer;
    }

    public void doLayout(LayoutGraph g) {
      see(g);
      for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
        Node v = nc.node();
        // index() is the index in the graph handed over, so in a reduced graph the shift follows
        // the renumbered indices.
        g.setLocation(v, g.getX(v) + 50 + 100 * v.index(), g.getY(v) + 20);
      }
    }

    private void see(LayoutGraph g) {
      nodes = g.nodeCount();
      providers = 0;
      // Only the three grouping keys are counted, not the insets key.
      for (Object key : KEYS) {
        providers += g.getDataProvider(key) == null ? 0 : 1;
      }
      DataProvider dp = g.getDataProvider(GroupingKeys.GROUP_DPKEY);
      groupNodes = 0;
      for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
        // Counts the nodes that the group provider flags in the graph the core was handed, 0 when
        // it has none.
        groupNodes += dp != null && dp.getBool(nc.node()) ? 1 : 0;
      }
    }
  }
}
