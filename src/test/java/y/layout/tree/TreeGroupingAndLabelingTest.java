/*
 * Tests GenericTreeLayouter with group nodes and integrated labeling. groupedTree adds group nodes
 * 7, 8, 9 to a seven-node tree through GroupingKeys providers: a group flag, each node as its own
 * id, parent ids and equal insets on every side. assertGroupsEncloseTheirMembersOnly checks the
 * group boxes afterwards. Tests cover grouping on and off, a graph of only group nodes, refusal of
 * non-trees, shared layers under LayeredNodePlacer, and label positions.
 */
package y.layout.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Insets;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.WrongGraphStructure;
import y.layout.LabelLayoutData;
import y.layout.LabelLayoutKeys;
import y.layout.grouping.GroupingKeys;
import y.util.DataProviderAdapter;

public class TreeGroupingAndLabelingTest {
  /** Tree 0-1, 0-2, 1-3, 1-4, 2-5, 2-6; groups 7 = {3, 4}, 8 = {2, 6, 9}, 9 = {5} inside 8. */
  static TreeFixture groupedTree(int insets) {
    TreeFixture t = new TreeFixture(10, 0, 1, 0, 2, 1, 3, 1, 4, 2, 5, 2, 6);
    final Map<Node, Node> parents = new HashMap<Node, Node>();
    // Pairs of member then group: 3 and 4 in 7, 2, 6 and 9 in 8, 5 in 9.
    int[] memberOf = {3, 7, 4, 7, 2, 8, 6, 8, 9, 8, 5, 9};
    for (int i = 0; i < memberOf.length; i += 2) {
      parents.put(t.n[memberOf[i]], t.n[memberOf[i + 1]]);
    }
    final Node[] n = t.n;
    t.g.addDataProvider(GroupingKeys.GROUP_DPKEY, new DataProviderAdapter() {
      public boolean getBool(Object o) {
        return o == n[7] || o == n[8] || o == n[9];
      }
    });
    t.g.addDataProvider(GroupingKeys.NODE_ID_DPKEY, new DataProviderAdapter() {
      // Each node is its own id, so the node-valued parents map serves as parent ids.
      public Object get(Object o) {
        return o;
      }
    });
    t.g.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, TreeFixture.map(parents));
    t.g.addDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY, new DataProviderAdapter() {
      public Object get(Object o) {
        // insets must be effectively final for this anonymous class.
        return new Insets(insets, insets, insets, insets);
      }
    });
    return t;
  }

  static void assertGroupsEncloseTheirMembersOnly(TreeFixture t, int insets) {
    // First entry is the group, the rest its members; 5 counts for 8 through group 9.
    int[][] members = {{7, 3, 4}, {8, 2, 6, 5}, {9, 5}};
    for (int[] group : members) {
      Rectangle2D box = t.box(t.n[group[0]]);
      // Only tree nodes 0..6 are checked, not group boxes against each other.
      for (int i = 0; i < 7; i++) {
        Rectangle2D node = t.box(t.n[i]);
        boolean member = false;
        for (int k = 1; k < group.length; k++) {
          member |= group[k] == i;
        }
        if (member) {
          // A member grown by the insets must fit: with insets 5, a 30 x 20 node needs 40 x 30
          // inside the group.
          node.setRect(node.getX() - insets, node.getY() - insets, node.getWidth() + 2 * insets, node.getHeight() + 2 * insets);
          assertTrue(i + " outside group " + group[0], box.contains(node));
        } else {
          assertFalse(i + " overlaps group " + group[0], box.intersects(node));
        }
      }
    }
  }

  @Test
  public void groupNodesEncloseTheirMembersAndNothingElse() {
    TreeFixture t = groupedTree(5);
    new GenericTreeLayouter().doLayout(t.g);
    // Only nodes 0..6, since group boxes are meant to overlap their members.
    t.assertNoOverlaps(7);
    assertGroupsEncloseTheirMembersOnly(t, 5);

    t = groupedTree(5);
    GenericTreeLayouter hiding = new GenericTreeLayouter();
    // With grouping support off, group 7 is still expected to contain its member 3.
    hiding.setGroupingSupported(false);
    hiding.doLayout(t.g);
    t.assertNoOverlaps(7);
    assertTrue(t.box(t.n[7]).contains(t.box(t.n[3])));
  }

  @Test
  public void aGraphOfGroupNodesOnlyIsLeftAlone() {
    TreeFixture t = groupedTree(5);
    // Removes all tree nodes, leaving only groups 7, 8, 9; layout must keep all three and not move
    // 8.
    for (int i = 0; i < 7; i++) {
      t.g.removeNode(t.n[i]);
    }
    t.g.setCenter(t.n[8], 100, 100);
    new GenericTreeLayouter().doLayout(t.g);
    assertEquals(100, t.g.getCenterX(t.n[8]), 0);
    assertEquals(3, t.g.nodeCount());
  }

  @Test
  public void aGroupedGraphThatIsNoTreeIsRefusedWithItsGroupNodesKept() {
    for (boolean groupingSupported : new boolean[] {true, false}) {
      TreeFixture t = groupedTree(5);
      // Edge 3 -> 4 with 1 -> 3 and 1 -> 4 closes a cycle, so the graph is no tree.
      t.g.createEdge(t.n[3], t.n[4]);
      GenericTreeLayouter layouter = new GenericTreeLayouter();
      layouter.setGroupingSupported(groupingSupported);
      assertThrows(WrongGraphStructure.class, () -> layouter.doLayout(t.g));
      // After the refusal, in both modes, all 10 nodes and the group provider must still be in
      // place.
      assertEquals(10, t.g.nodeCount());
      assertTrue(t.g.getDataProvider(GroupingKeys.GROUP_DPKEY) != null);
    }
  }

  @Test
  public void layeredPlacerSharesLayersAndLeavesRoomForGroupInsets() {
    TreeFixture plain = new TreeFixture(7, 0, 1, 0, 2, 1, 3, 1, 4, 2, 5, 2, 6);
    // Node 1 is made 50 tall, yet siblings 1 and 2 must share a y, as must grandchildren 3 and 6.
    plain.g.setSize(plain.n[1], 30, 50);
    plain.g.addDataProvider(GenericTreeLayouter.NODE_PLACER_DPKEY,
        TreeFixture.map(Collections.singletonMap(plain.n[0], new LayeredNodePlacer())));
    new GenericTreeLayouter().doLayout(plain.g);
    plain.assertNoOverlaps();
    assertEquals(plain.g.getY(plain.n[1]), plain.g.getY(plain.n[2]), 1e-9);
    assertEquals(plain.g.getY(plain.n[3]), plain.g.getY(plain.n[6]), 1e-9);

    TreeFixture t = groupedTree(15);
    t.g.addDataProvider(GenericTreeLayouter.NODE_PLACER_DPKEY,
        TreeFixture.map(Collections.singletonMap(t.n[0], new LayeredNodePlacer())));
    new GenericTreeLayouter().doLayout(t.g);
    assertEquals(t.g.getY(t.n[1]), t.g.getY(t.n[2]), 1e-9);
    assertEquals(t.g.getY(t.n[3]), t.g.getY(t.n[6]), 1e-9);
    // Consecutive layers must be at least 20 + 20 + 15 = 55 apart, the 15 being the group insets.
    assertTrue(t.g.getY(t.n[1]) - t.g.getY(t.n[0]) >= 20 + 20 + 15);
    assertTrue(t.g.getY(t.n[3]) - t.g.getY(t.n[1]) >= 20 + 20 + 15);
    assertGroupsEncloseTheirMembersOnly(t, 15);
  }

  @Test
  public void integratedLabelingKeepsLabelsClearAndBesideTheirEdges() {
    TreeFixture t = new TreeFixture(5, 0, 1, 0, 2, 0, 3, 3, 4);
    final Map<Object, LabelLayoutData[]> labels = new HashMap<Object, LabelLayoutData[]>();
    for (int i = 0; i < 5; i++) {
      LabelLayoutData label = new LabelLayoutData(60, 12);
      // Relative to the node's corner, the label runs 15 past each side of the 30-wide node and 2
      // below its bottom.
      label.setLocation(-15, 22); // a wide label under the node
      labels.put(t.n[i], new LabelLayoutData[] {label});
    }
    for (EdgeCursor ec = t.g.edges(); ec.ok(); ec.next()) {
      // none on the edge to 1, so the middle child lies off its parent's trunk
      labels.put(ec.edge(), ec.edge().target() == t.n[1] ? new LabelLayoutData[0]
          : new LabelLayoutData[] {new LabelLayoutData(40, 8), new LabelLayoutData(40, 8)});
    }
    t.g.addDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY, TreeFixture.map(labels));
    t.g.addDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY, TreeFixture.map(labels));
    GenericTreeLayouter layouter = new GenericTreeLayouter();
    layouter.setIntegratedNodeLabeling(true);
    layouter.setIntegratedEdgeLabeling(true);
    layouter.doLayout(t.g);

    for (int i = 0; i < 5; i++) {
      LabelLayoutData l = labels.get(t.n[i])[0];
      // Node label offsets are taken relative to the node's corner, while edge label positions
      // below are used as they stand.
      Rectangle2D box = new Rectangle2D.Double(t.g.getX(t.n[i]) + l.getX(), t.g.getY(t.n[i]) + l.getY(), 60, 12);
      for (NodeCursor nc = t.g.nodes(); nc.ok(); nc.next()) {
        assertTrue(nc.node() == t.n[i] || !box.intersects(t.box(nc.node())));
      }
    }
    List<Rectangle2D> edgeLabels = new ArrayList<Rectangle2D>();
    for (EdgeCursor ec = t.g.edges(); ec.ok(); ec.next()) {
      for (LabelLayoutData l : labels.get(ec.edge())) {
        // Every corner-to-path distance is bounded by 2 * (2 + 8) = 20.
        assertTrue("edge label away from its edge", distance(t, ec.edge(), l) <= 2 * (2 + 8) + 1e-9);
        // Shrunk by 0.5 per side so labels that only touch do not count as overlapping.
        Rectangle2D box = new Rectangle2D.Double(l.getX() + 0.5, l.getY() + 0.5, l.getWidth() - 1, l.getHeight() - 1);
        for (Rectangle2D other : edgeLabels) {
          assertFalse("edge labels overlap", box.intersects(other));
        }
        edgeLabels.add(box);
        for (NodeCursor nc = t.g.nodes(); nc.ok(); nc.next()) {
          assertFalse("edge label on a node", box.intersects(t.box(nc.node())));
        }
        // No edge, its own included, may pass through an edge label.
        for (EdgeCursor ec2 = t.g.edges(); ec2.ok(); ec2.next()) {
          assertFalse(ec2.edge() + " runs through an edge label", crosses(t, ec2.edge(), box));
        }
      }
    }
  }

  static boolean crosses(TreeFixture t, Edge e, Rectangle2D box) {
    for (Line2D segment : t.segments(e)) {
      if (box.intersectsLine(segment)) {
        return true;
      }
    }
    return false;
  }

  /** The least distance between the label's box and the edge's path. */
  static double distance(TreeFixture t, Edge e, LabelLayoutData l) {
    // Distance is measured from the four corners only, against every segment.
    double[][] corners = {{0, 0}, {l.getWidth(), 0}, {0, l.getHeight()}, {l.getWidth(), l.getHeight()}};
    double best = Double.MAX_VALUE;
    for (Line2D segment : t.segments(e)) {
      for (double[] c : corners) {
        best = Math.min(best, segment.ptSegDist(l.getX() + c[0], l.getY() + c[1]));
      }
    }
    return best;
  }
}
