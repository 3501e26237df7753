/*
 * Tests FixedGroupLayoutStage with the Shift core. The core sees only group f and node x, with the
 * contents of f hidden. Afterwards those contents are moved by the same amount as f, and inner
 * bends go along. The edges that cross the group border end at their own nodes again and are
 * rerouted in the style chosen. canLayout must leave the graph as it was even when the core
 * throws. Indices: f 0, a 1, b 2, x 3.
 */
package y.layout.grouping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static y.layout.grouping.GroupedGraph.assertBox;

import org.junit.Test;

import y.base.DataMap;
import y.base.Edge;
import y.base.Node;
import y.geom.YPoint;
import y.layout.EdgeLayout;
import y.layout.Layouter;
import y.layout.PortConstraint;
import y.layout.PortConstraintKeys;
import y.util.DataProviders;
import y.util.Maps;

public class FixedGroupLayoutStageTest {
  private final GroupedGraph g = new GroupedGraph();
  private final Node f = g.group(null, 0, 0, 0);
  private final Node a = g.node(f, 10, 10);
  private final Node b = g.node(f, 60, 10);
  private final Node x = g.node(null, 200, 0);
  private final Edge ab = g.createEdge(a, b);
  private final Edge xa = g.createEdge(x, a);
  private final Edge bx = g.createEdge(b, x);
  private final GroupedGraph.Shift core = new GroupedGraph.Shift();
  private final FixedGroupLayoutStage stage = new FixedGroupLayoutStage();

  public FixedGroupLayoutStageTest() {
    g.getEdgeLayout(ab).addPoint(45, 40);
    g.getEdgeLayout(xa).addPoint(150, 100);
    g.setTargetPointRel(xa, new YPoint(5, 5));
    // Only the end of bx at b gets a port offset, so the test can tell which ends are reset.
    g.setSourcePointRel(bx, new YPoint(-5, 0));
    // strong at every target end, so at a's end of xa
    g.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY,
        DataProviders.createConstantDataProvider(PortConstraint.create(PortConstraint.WEST, true)));
    stage.setCoreLayouter(core);
  }

  @Test
  public void adoptMovesTheContentsWithTheGroupAndEndsCrossingEdgesAtTheirNodes() {
    stage.doLayout(g);

    // The core sees f and x, so x has index 1 there and moves by (150, 20), not (350, 20).
    assertEquals(2, core.nodes);
    assertEquals(0, core.providers);
    g.assertProvidersBack();
    // the core moved f by (50, 20) and x by (150, 20)
    assertBox(g, a, 60, 30, 30, 30);
    assertBox(g, b, 110, 30, 30, 30);
    // The bend of ab inside f moves with f: (45,40) plus (50,20).
    assertEquals(new YPoint(95, 60), g.getEdgeLayout(ab).getPoint(0));
    assertSame(a, xa.target());
    assertSame(b, bx.source());
    assertEquals(new YPoint(5, 5), g.getTargetPointRel(xa)); // strong: kept
    // The end at b has no strong constraint, so it is reset to the node centre.
    assertEquals(YPoint.ORIGIN, g.getSourcePointRel(bx));
    assertEquals(1, g.getEdgeLayout(xa).pointCount());
  }

  @Test
  public void straightLineAndOrthogonalRerouteOnlyTheCrossingEdges() {
    stage.setInterEdgeRoutingStyle(FixedGroupLayoutStage.ROUTING_STYLE_STRAIGHTLINE);
    stage.doLayout(g);
    // Straight-line routing clears the bend of xa and resets its port even though the constraint
    // is strong.
    assertEquals(0, g.getEdgeLayout(xa).pointCount());
    assertEquals(YPoint.ORIGIN, g.getTargetPointRel(xa));

    DataMap selected = Maps.createHashedDataMap();
    g.addDataProvider(Layouter.SELECTED_EDGES, selected);
    stage.setInterEdgeRoutingStyle(FixedGroupLayoutStage.ROUTING_STYLE_ORTHOGONAL);
    stage.doLayout(g);
    // The stage uses SELECTED_EDGES for the orthogonal pass and then puts back the very provider
    // that was there.
    assertSame(selected, g.getDataProvider(Layouter.SELECTED_EDGES));
    assertSame(a, xa.target());
    for (Edge e : new Edge[] {xa, bx}) {
      EdgeLayout el = g.getEdgeLayout(e);
      YPoint p = g.getSourcePointAbs(e);
      // The loop walks from the source point through each bend to the target point and needs every
      // segment to be horizontal or vertical.
      for (int i = 0; i <= el.pointCount(); i++) {
        YPoint q = i < el.pointCount() ? el.getPoint(i) : g.getTargetPointAbs(e);
        assertTrue(e + " " + p + " " + q, p.x == q.x || p.y == q.y);
        p = q;
      }
    }
    // The second doLayout on the same graph moves f again, so the bend is (45,40) plus twice
    // (50,20).
    assertEquals(new YPoint(145, 80), g.getEdgeLayout(ab).getPoint(0)); // moved twice
  }

  @Test
  public void canLayoutAsksTheCoreAboutTheReducedGraphAndRestoresIt() {
    core.answer = false;
    assertFalse(stage.canLayout(g));
    // The core was asked about the reduced graph of two nodes, yet all four nodes and the old
    // boxes and ports are back.
    assertEquals(2, core.nodes);
    assertEquals(4, g.nodeCount());
    g.assertProvidersBack();
    assertBox(g, a, 10, 10, 30, 30);
    assertSame(a, xa.target());
    assertSame(b, bx.source());
    assertEquals(new YPoint(5, 5), g.getTargetPointRel(xa));
    assertEquals(new YPoint(-5, 0), g.getSourcePointRel(bx)); // no re-routing for a query

    core.fails = true;
    // The exception from the core passes through canLayout, and the graph is still restored.
    assertThrows(IllegalStateException.class, () -> stage.canLayout(g));
    assertEquals(4, g.nodeCount());
    g.assertProvidersBack();
  }

  @Test
  public void nestedGroupsMoveAlongAndNonFixedGroupsStayGroupsForTheCore() {
    // Indices: outer 0, fixed 1, nested 2, c 3, y 4; only fixed is marked in the map.
    GroupedGraph h = new GroupedGraph();
    Node outer = h.group(null, 0, 0, 0);
    Node fixed = h.group(outer, 10, 10, 0);
    Node nested = h.group(fixed, 20, 20, 0);
    Node c = h.node(nested, 30, 30);
    Node y = h.node(outer, 200, 0);
    DataMap fixedGroups = Maps.createHashedDataMap();
    fixedGroups.setBool(fixed, true);
    h.addDataProvider(FixedGroupLayoutStage.FIXED_GROUP_NODES_DPKEY, fixedGroups);

    stage.doLayout(h);

    // The core sees outer, fixed and y; nested and c are hidden inside fixed, and fixed is not
    // reported as a group, so only outer counts.
    assertEquals(3, core.nodes);
    assertEquals(1, core.groupNodes);
    h.assertProvidersBack();
    // the core moved outer by (50, 20), fixed by (150, 20) and y by (250, 20)
    assertBox(h, fixed, 160, 30, 30, 30);
    assertBox(h, nested, 170, 40, 30, 30);
    assertBox(h, c, 180, 50, 30, 30);
    assertBox(h, y, 450, 20, 30, 30);
  }
}
