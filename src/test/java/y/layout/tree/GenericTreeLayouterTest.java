/*
 * Tests GenericTreeLayouter on small trees from TreeFixture, whose nodes are 30 x 20 unless
 * resized. Placers, child comparators and port constraints are handed in per node or edge as
 * DataProviders registered on the graph before doLayout. After layout the tests check
 * parent-over-child positions, overlaps, orthogonal routes, bus and side placement, port sides,
 * rotated subtrees and child order. The static helpers at the end judge an edge's path through
 * TreeFixture.segments.
 */
package y.layout.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.WrongGraphStructure;
import y.geom.YPoint;
import y.layout.PortConstraint;
import y.layout.PortConstraintKeys;

public class GenericTreeLayouterTest {
  @Test
  public void defaultLayoutPutsParentsAboveChildrenAndKeepsEdgeDirections() {
    // edge 8 -> 3 points toward the root
    TreeFixture t = new TreeFixture(9, 0, 1, 0, 2, 0, 3, 1, 4, 1, 5, 3, 6, 6, 7, 8, 3);
    Edge toRoot = t.n[8].firstOutEdge();
    GenericTreeLayouter layouter = new GenericTreeLayouter();
    assertTrue(layouter.canLayout(t.g));
    layouter.doLayout(t.g);
    t.assertNoOverlaps();
    // Entry i is the parent of node i in the tree, regardless of edge direction.
    int[] parentOf = {-1, 0, 0, 0, 1, 1, 3, 6, 3};
    for (int i = 1; i < parentOf.length; i++) {
      t.assertBelow(parentOf[i], i);
    }
    // Layout must not reverse the edge to make it point away from the root.
    assertSame(t.n[8], toRoot.source());
    for (EdgeCursor ec = t.g.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Every edge leaves at its source's centre x and ends at its target's centre y, within 1e-9.
      assertEquals(t.g.getCenterX(e.source()), t.g.getSourcePointAbs(e).x, 1e-9);
      assertEquals(t.g.getCenterY(e.target()), t.g.getTargetPointAbs(e).y, 1e-9);
      assertOrthogonal(t, e);
    }
  }

  @Test
  public void aGraphThatIsNoTreeIsRefused() {
    // Cycle 0 -> 1 -> 2 -> 0: canLayout says no and doLayout throws WrongGraphStructure.
    TreeFixture t = new TreeFixture(3, 0, 1, 1, 2, 2, 0);
    GenericTreeLayouter layouter = new GenericTreeLayouter();
    assertFalse(layouter.canLayout(t.g));
    try {
      layouter.doLayout(t.g);
      fail();
    } catch (WrongGraphStructure expected) {
    }
  }

  @Test
  public void busPlacerPutsChildrenOnBothSidesOfTheBus() {
    // 1 is reached from below the bus and has children of its own
    TreeFixture t = new TreeFixture(10, 0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 1, 7, 1, 8, 1, 9);
    // Root widened to 60 and heightened to 30.
    t.g.setSize(t.n[0], 60, 30);
    t.g.addDataProvider(GenericTreeLayouter.NODE_PLACER_DPKEY,
        TreeFixture.map(Collections.singletonMap(t.n[0], new BusPlacer())));
    new GenericTreeLayouter().doLayout(t.g);
    t.assertNoOverlaps();
    t.assertRoutesClear();
    // Bus point: root centre x, 20 below the root's bottom at y + 30; all six child edges must
    // pass through it.
    YPoint anchor = new YPoint(t.cx(0), t.g.getY(t.n[0]) + 30 + 20);
    int left = 0;
    int right = 0;
    for (int i = 1; i < 7; i++) {
      // A child counts left when its right side x + 30 is left of the root centre, right when its
      // left side is right of it; the total of 6 means none straddles the centre.
      left += t.g.getX(t.n[i]) + 30 < t.cx(0) ? 1 : 0;
      right += t.g.getX(t.n[i]) > t.cx(0) ? 1 : 0;
      assertTrue("edge misses the bus", passesThrough(t, t.n[i].firstInEdge(), anchor));
      assertOrthogonal(t, t.n[i].firstInEdge());
    }
    assertEquals(6, left + right);
    assertTrue(left > 0 && right > 0);
  }

  @Test
  public void leftRightPlacerAlternatesAndPutsTheLastBelow() {
    // Both settings of placeLastOnBottom are run on a fresh fixture.
    for (boolean lastOnBottom : new boolean[] {true, false}) {
      // 1 and 3 are placed left and right by their own placer, with five children each
      TreeFixture t = new TreeFixture(14, 0, 1, 0, 2, 0, 3, 1, 4, 1, 5, 1, 6, 1, 7, 1, 8,
          3, 9, 3, 10, 3, 11, 3, 12, 3, 13);
      LeftRightPlacer placer = new LeftRightPlacer();
      placer.setPlaceLastOnBottom(lastOnBottom);
      Map<Node, NodePlacer> placers = new HashMap<Node, NodePlacer>();
      for (int p : new int[] {1, 2, 3}) {
        t.g.setSize(t.n[p], 30, 60); // taller than wide
        // Node 2 stays a leaf under LeafPlacer; 1 and 3 share one LeftRightPlacer.
        placers.put(t.n[p], p == 2 ? new LeafPlacer() : placer);
      }
      t.g.addDataProvider(GenericTreeLayouter.NODE_PLACER_DPKEY, TreeFixture.map(placers));
      new GenericTreeLayouter().doLayout(t.g);
      t.assertNoOverlaps();
      t.assertRoutesClear();
      for (int p : new int[] {1, 3}) {
        for (int c = 1; c < 6; c++) {
          // Children of 1 are 4..8 and of 3 are 9..13, so child c is 3 + c or 8 + c.
          int i = p == 1 ? 3 + c : 8 + c;
          t.assertBelow(p, i);
          double x = t.g.getX(t.n[i]);
          // With lastOnBottom the fifth child is centred under its parent; otherwise odd c goes
          // left and even c right, so c = 5 goes left.
          if (c == 5 && lastOnBottom) {
            assertEquals(t.cx(p), t.cx(i), 1e-9);
          } else if (c % 2 == 1) {
            assertTrue(x + 30 < t.cx(p));
          } else {
            assertTrue(x > t.cx(p));
          }
        }
      }
    }
  }

  @Test
  public void targetPortConstraintPutsTheEdgeEndOnThatSide() {
    byte[] sides = {PortConstraint.NORTH, PortConstraint.SOUTH, PortConstraint.EAST, PortConstraint.WEST};
    for (byte side : sides) {
      // Each kind pairs a placer for leaf 1 with a placer for inner node 2, placed by node 0's
      // placer.
      for (int kind = 0; kind < 3; kind++) {
        // node 1 is a leaf, node 2 an inner node; each placed by the placer of this kind
        TreeFixture t = new TreeFixture(5, 0, 1, 0, 2, 2, 3, 2, 4);
        NodePlacer[] leafPlacers = {new LeafPlacer(), new LeftRightPlacer(), new LeftRightPlacer()};
        NodePlacer[] innerPlacers = {new DefaultNodePlacer(), new BusPlacer(), new LeftRightPlacer()};
        Map<Node, NodePlacer> placers = new HashMap<Node, NodePlacer>();
        placers.put(t.n[1], leafPlacers[kind]);
        placers.put(t.n[2], innerPlacers[kind]);
        t.g.addDataProvider(GenericTreeLayouter.NODE_PLACER_DPKEY, TreeFixture.map(placers));
        Map<Edge, PortConstraint> pcs = new HashMap<Edge, PortConstraint>();
        pcs.put(t.n[1].firstInEdge(), PortConstraint.create(side));
        pcs.put(t.n[2].firstInEdge(), PortConstraint.create(side));
        t.g.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY, TreeFixture.map(pcs));
        new GenericTreeLayouter().doLayout(t.g);
        t.assertNoOverlaps();
        t.assertRoutesClear();
        for (int i = 1; i <= 2; i++) {
          String where = "side " + side + " kind " + kind + " node " + i;
          YPoint p = t.g.getTargetPointAbs(t.n[i].firstInEdge());
          // Expected coordinate per side: top y, bottom y + 20, right x + 30, left x.
          double[] expected = {t.g.getY(t.n[i]), t.g.getY(t.n[i]) + 20, t.g.getX(t.n[i]) + 30, t.g.getX(t.n[i])};
          // k picks by the byte value of side: 1 gives index 0, 2 index 1, 4 index 2, anything
          // else index 3; k below 2 compares y, otherwise x.
          int k = side == 1 ? 0 : side == 2 ? 1 : side == 4 ? 2 : 3;
          assertEquals(where, expected[k], k < 2 ? p.y : p.x, 1e-9);
          assertOrthogonal(t, t.n[i].firstInEdge());
          // The edge must reach the required side without crossing its own target node.
          assertRoutedAround(t, t.n[i].firstInEdge());
        }
      }
    }
  }

  @Test
  public void aConstraintOnAnEdgeTowardTheRootStaysAtItsNode() {
    // Edge 3 -> 1 points toward root 0 and carries a NORTH source constraint.
    TreeFixture t = new TreeFixture(4, 0, 1, 0, 2, 3, 1);
    Edge toRoot = t.n[3].firstOutEdge();
    t.g.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY,
        TreeFixture.map(Collections.singletonMap(toRoot, PortConstraint.create(PortConstraint.NORTH))));
    new GenericTreeLayouter().doLayout(t.g);
    t.assertBelow(1, 3);
    assertSame(t.n[3], toRoot.source());
    // The constrained end stays at node 3, on its top side, while the other end meets node 1 at
    // its centre y.
    assertEquals(t.g.getY(t.n[3]), t.g.getSourcePointAbs(toRoot).y, 1e-9);
    assertEquals(t.cy(1), t.g.getTargetPointAbs(toRoot).y, 1e-9);
  }

  @Test
  public void rotatedAndMirroredMatricesTurnTheSubtree() {
    AbstractRotatableNodePlacer.Matrix[] matrices = {AbstractRotatableNodePlacer.Matrix.ROT90,
        AbstractRotatableNodePlacer.Matrix.ROT180, AbstractRotatableNodePlacer.Matrix.ROT270,
        AbstractRotatableNodePlacer.Matrix.MIR_VERT};
    for (int m = 0; m < matrices.length; m++) {
      TreeFixture t = new TreeFixture(4, 0, 1, 0, 2, 2, 3);
      t.g.addDataProvider(GenericTreeLayouter.NODE_PLACER_DPKEY,
          TreeFixture.map(Collections.singletonMap(t.n[0], new DefaultNodePlacer(matrices[m]))));
      new GenericTreeLayouter().doLayout(t.g);
      t.assertNoOverlaps();
      for (int i = 1; i <= 2; i++) {
        double dx = t.cx(i) - t.cx(0);
        double dy = t.cy(i) - t.cy(0);
        // Expected per matrix: ROT90 children more than 30 left of the root, ROT180 more than 20
        // above, ROT270 more than 30 right, MIR_VERT above.
        boolean[] where = {dx < -30, dy < -20, dx > 30, dy < -20};
        assertTrue("matrix " + m + " child " + i, where[m]);
      }
    }
  }

  @Test
  public void childComparatorsOrderTheChildren() {
    // A raw Comparator on out-edges, larger target index first; the tests expect children left to
    // right as 3, 2, 1.
    Comparator byTargetIndexDescending = new Comparator() {
      public int compare(Object a, Object b) {
        return ((Edge) b).target().index() - ((Edge) a).target().index();
      }
    };
    TreeFixture t = new TreeFixture(4, 0, 1, 0, 2, 0, 3);
    GenericTreeLayouter layouter = new GenericTreeLayouter();
    // Set once as the default for all nodes here; the second half gives it only to root 0 through
    // CHILD_COMPARATOR_DPKEY.
    layouter.setDefaultChildComparator(byTargetIndexDescending);
    layouter.doLayout(t.g);
    assertTrue(t.cx(3) < t.cx(2) && t.cx(2) < t.cx(1));

    t = new TreeFixture(4, 0, 1, 0, 2, 0, 3);
    t.g.addDataProvider(GenericTreeLayouter.CHILD_COMPARATOR_DPKEY,
        TreeFixture.map(Collections.singletonMap(t.n[0], byTargetIndexDescending)));
    new GenericTreeLayouter().doLayout(t.g);
    assertTrue(t.cx(3) < t.cx(2) && t.cx(2) < t.cx(1));
  }

  static boolean passesThrough(TreeFixture t, Edge e, YPoint p) {
    for (Line2D segment : t.segments(e)) {
      // A segment passes the point when it comes within 1e-9.
      if (segment.ptSegDist(p.x, p.y) < 1e-9) {
        return true;
      }
    }
    return false;
  }

  /** No segment, the last one included, enters the target node. */
  static void assertRoutedAround(TreeFixture t, Edge e) {
    Rectangle2D inner = t.box(e.target());
    // The box shrinks by 1 per side so ends lying on the border or running along it are not
    // counted.
    inner.setRect(inner.getX() + 1, inner.getY() + 1, inner.getWidth() - 2, inner.getHeight() - 2);
    for (Line2D segment : t.segments(e)) {
      assertFalse(e + " crosses its target", inner.intersectsLine(segment));
    }
  }

  /** Every segment of the edge's path is horizontal or vertical. */
  static void assertOrthogonal(TreeFixture t, Edge e) {
    for (Line2D segment : t.segments(e)) {
      // Exact coordinate equality, no tolerance.
      assertTrue(e + " has a slanted segment", segment.getX1() == segment.getX2() || segment.getY1() == segment.getY2());
    }
  }
}
