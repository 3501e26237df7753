/*
 * Tests ConstraintLayerer on small graphs with constraints from a ConstraintFactory bound to g.
 * The constraints cover top and bottom, above and below with distance and weight, same layer and
 * node ids, and edge weights and same-layer edges are tested too. run checks after each layering
 * that every edge points strictly downward, so edges the constraints turn upward must have been
 * reversed. A reused layerer and cyclic or conflicting input are covered as well.
 */
package y.layout.hierarchic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.base.DataMap;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeMap;
import y.layout.DefaultLayoutGraph;
import y.layout.Layouter;
import y.layout.hierarchic.ConstraintLayerer.ConstraintFactory;
import y.util.Maps;

public class ConstraintLayererTest {
  private final DefaultLayoutGraph g = new DefaultLayoutGraph();
  private final NodeMap layers = g.createNodeMap();
  private final EdgeList reversed = new EdgeList();
  /**
   * The factory is bound to g, so its constraints apply only when layering g.
   */
  private final ConstraintFactory f = ConstraintLayerer.createConstraintFactory(g);

  private Node[] nodes(int n) {
    Node[] v = new Node[n];
    for (int i = 0; i < n; i++) {
      v[i] = g.createNode();
    }
    return v;
  }

  private Node[] chain(int n) {
    Node[] v = nodes(n);
    for (int i = 1; i < n; i++) {
      g.createEdge(v[i - 1], v[i]);
    }
    return v;
  }

  private int run(ConstraintLayerer layerer) {
    // Layers are written into layers and reversed edges appended to reversed; the return value is
    // the number of layers.
    int count = layerer.assignNodeLayer(g, layers, reversed);
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      assertTrue(e + " points down", layer(e.source()) < layer(e.target()));
    }
    return count;
  }

  private int layer(Node v) {
    return layers.getInt(v);
  }

  @Test
  public void topAndBottomConstraintsTakeTheFirstAndLastLayer() {
    Node[] v = chain(4);
    f.addPlaceNodeAtTopConstraint(v[2]);
    f.addPlaceNodeAtBottomConstraint(v[1]);
    // v2 at the top and v1 at the bottom turn edge v1 to v2 upward, so it has to be reversed.
    int count = run(new ConstraintLayerer());
    assertEquals(0, layer(v[2]));
    assertEquals(count - 1, layer(v[1]));
    // The test needs v0 below the top layer and v3 above the bottom layer.
    assertTrue(layer(v[0]) > 0 && layer(v[3]) < count - 1);
  }

  @Test
  public void upwardEdgesAreReversedAndListed() {
    Node[] v = chain(2);
    Edge e = g.firstEdge();
    // The above constraint puts the second node above the first, so v1 goes above v0 and the edge
    // v0 to v1 is reversed, with v1 as its new source.
    f.addPlaceNodeAboveConstraint(v[0], v[1]);
    run(new ConstraintLayerer());
    assertEquals(1, reversed.size());
    assertEquals(e, reversed.first());
    assertEquals(v[1], e.source());
  }

  @Test
  public void belowAndAboveConstraintsKeepTheirDistance() {
    Node[] v = nodes(4);
    f.addPlaceNodeBelowConstraint(v[0], v[1], 2); // v[1] two layers below v[0]
    // The below constraint needs the second node at least the distance lower; the above constraint
    // needs it at least the distance higher.
    f.addPlaceNodeAboveConstraint(v[2], v[3], 3); // v[3] three layers above v[2]
    run(new ConstraintLayerer());
    assertTrue(layer(v[1]) - layer(v[0]) >= 2);
    assertTrue(layer(v[2]) - layer(v[3]) >= 3);
  }

  @Test
  public void theWeightOfAnAboveConstraintPullsTheNodeUp() {
    Node[] c = chain(5);
    Node b = g.createNode();
    g.createEdge(b, c[4]);
    // Unweighted, b would sit in layer 3 right above c[4]; weight 10 on its distance to c[0] pulls
    // it up to layer 1.
    f.addPlaceNodeAboveConstraint(b, c[0], 1, 10); // c[0] above b, as "b below c[0]"
    run(new ConstraintLayerer());
    assertEquals(1, layer(b));
  }

  @Test
  public void sameLayerConstraintSharesTheLayer() {
    Node[] v = chain(3);
    Node[] w = chain(2);
    // v[2] lies in layer 2 of its chain, so w[0] is pushed down to 2 as well.
    f.addPlaceNodeInSameLayerConstraint(v[2], w[0]);
    run(new ConstraintLayerer());
    assertEquals(layer(v[2]), layer(w[0]));
  }

  @Test
  public void constraintsKeyedByNodeIdsUntilRemovedOrDisposed() {
    Node[] v = chain(2);
    Node z = g.createNode();
    DataMap ids = Maps.createHashedDataMap();
    ids.set(v[0], "a");
    ids.set(v[1], "b");
    ids.set(z, "z");
    g.addDataProvider(Layouter.NODE_ID_DPKEY, ids);
    // Constraints named by id find their nodes through the NODE_ID_DPKEY provider; bottom puts z
    // below the chain's layers 0 and 1.
    f.addPlaceNodeAtBottomConstraint("z");
    run(new ConstraintLayerer());
    assertEquals(2, layer(z));
    // Once removed, z is unconstrained and isolated, so it goes to layer 0.
    f.removeConstraints("z");
    run(new ConstraintLayerer());
    assertEquals(0, layer(z));
    f.addPlaceNodeAtBottomConstraint("z");
    // dispose drops the constraint added just before, so z stays in layer 0.
    f.dispose();
    run(new ConstraintLayerer());
    assertEquals(0, layer(z));
  }

  @Test
  public void withoutConstraintsEachComponentIsLayeredOnItsOwn() {
    Node[] v = chain(3);
    Node[] w = chain(2);
    // Each chain starts at layer 0, and the count is the longest chain, 3.
    assertEquals(3, run(new ConstraintLayerer()));
    assertEquals(2, layer(v[2]));
    assertEquals(0, layer(w[0]));
    assertEquals(1, layer(w[1]));
  }

  /** Layers the cyclic graph z0 a b c d z5 e z7 with one layerer and returns its layers. */
  private static int[] layerCyclicGraph(ConstraintLayerer layerer) {
    DefaultLayoutGraph h = new DefaultLayoutGraph();
    Node[] v = new Node[8];
    for (int i = 0; i < v.length; i++) {
      v[i] = h.createNode();
    }
    // Nodes 0, 5 and 7 stay isolated, and 3 and 4 form a cycle.
    int[][] edges = {{3, 4}, {1, 2}, {2, 6}, {6, 4}, {2, 3}, {4, 3}};
    for (int[] e : edges) {
      h.createEdge(v[e[0]], v[e[1]]);
    }
    NodeMap hLayers = h.createNodeMap();
    // The last slot holds the layer count, so the count is compared too.
    int[] result = new int[v.length + 1];
    result[v.length] = layerer.assignNodeLayer(h, hLayers, new EdgeList());
    for (int i = 0; i < v.length; i++) {
      result[i] = hLayers.getInt(v[i]);
    }
    return result;
  }

  @Test
  public void aReusedLayererLayersLikeANewOne() {
    ConstraintLayerer reused = new ConstraintLayerer();
    Node[] v = chain(2);
    f.addPlaceNodeAtTopConstraint(v[1]);
    run(reused);
    // The cyclic graph has no factory of its own, so any constraint state that survived the
    // earlier run on g would show up as a difference.
    assertArrayEquals(layerCyclicGraph(new ConstraintLayerer()), layerCyclicGraph(reused));
  }

  @Test
  public void edgeWeightsPullTheNodeTowardTheHeavierEdge() {
    Node[] v = chain(4);
    Node x = g.createNode();
    EdgeMap weights = g.createEdgeMap();
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      weights.setInt(ec.edge(), 1);
    }
    weights.setInt(g.createEdge(v[0], x), 1);
    // With v3 in layer 3, x in layer 2 costs 2 * 1 + 1 * 5 = 7, x in layer 1 costs 1 + 2 * 5 = 11.
    weights.setInt(g.createEdge(x, v[3]), 5);
    g.addDataProvider(ConstraintLayerer.EDGE_WEIGHTS_DPKEY, weights);
    run(new ConstraintLayerer());
    assertEquals(2, layer(x));
  }

  @Test
  public void sameLayerEdgesOnlyWhenAllowed() {
    Node[] v = nodes(3);
    EdgeMap weights = g.createEdgeMap();
    weights.setInt(g.createEdge(v[0], v[1]), 1);
    weights.setInt(g.createEdge(v[0], v[2]), 1000);
    weights.setInt(g.createEdge(v[1], v[2]), 1);
    g.addDataProvider(ConstraintLayerer.EDGE_WEIGHTS_DPKEY, weights);
    ConstraintLayerer layerer = new ConstraintLayerer();
    layerer.setAllowSameLayerEdges(true);
    // Allowing same-layer edges lets v1 and v2 share a layer, which keeps the weight-1000 edge
    // from v0 to v2 one layer long.
    layerer.assignNodeLayer(g, layers, reversed);
    assertEquals(layer(v[1]), layer(v[2]));
    // The weights are still registered, but with the default setting every edge must still point
    // down.
    run(new ConstraintLayerer()); // asserts that every edge points down
  }

  @Test
  public void zeroDistanceConstraintsHoldWhenASameLayerEdgeIsSplit() {
    Node[] v = chain(2); // a -> b, while b <= c <= a by zero distances
    Node c = g.createNode();
    f.addPlaceNodeBelowConstraint(v[1], c, 0);
    f.addPlaceNodeBelowConstraint(c, v[0], 0);
    run(new ConstraintLayerer());
    // The zero distances need v0 no higher than c and c no higher than v1, so the edge from v0 to
    // v1 cannot point down as built and has to be reversed.
    assertTrue(layer(v[1]) <= layer(c) && layer(c) <= layer(v[0]));
  }

  @Test(expected = IllegalArgumentException.class)
  public void circularConstraintsAreRejected() {
    Node[] v = nodes(2);
    f.addPlaceNodeAboveConstraint(v[0], v[1]);
    f.addPlaceNodeAboveConstraint(v[1], v[0]);
    // Each node must be above the other, and no layering satisfies that; assignNodeLayer throws
    // IllegalArgumentException.
    new ConstraintLayerer().assignNodeLayer(g, layers, reversed);
  }
}
