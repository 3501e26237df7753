/*
 * Tests GT planarization on small graphs built from digit-pair strings. planarize runs
 * createPlanarization and checks that every original edge is either still in the graph or in the
 * hidden list. It also checks that each visible edge ends up with a partner edge, and that the
 * faces in PlanarInformation cover every edge once, chain head to tail and satisfy Euler's
 * formula. The second test swaps in a scripted vertexOrder to see which randomized run wins. The
 * third checks that results read before any run throw and that an empty graph hides nothing.
 */
package y.layout.planar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeList;

public class GTTest {
  @Test
  public void planarizationEmbedsAPlanarGraphAndHidesEdgesOfK5AndK33() {
    // the wheel on five rim nodes is planar; K5 and K3,3 are not; one GT serves all three
    GT gt = new GT();
    // Wheel: spokes 01..05 and rim 12 23 34 45 51, 10 edges on 6 nodes, so nothing is hidden.
    assertEquals(0, planarize(gt, graph(6, "01020304051223344551")));
    // All 10 pairs of 5 nodes; one hidden edge is enough to make it planar.
    assertEquals(1, planarize(gt, graph(5, "01020304121314232434")));
    // Parts {0,1,2} and {3,4,5}, 9 edges; again one hidden edge suffices.
    assertEquals(1, planarize(gt, graph(6, "030405131415232425")));
  }

  /** Runs GT, checks the embedding and returns the number of hidden edges. */
  static int planarize(GT gt, Graph g) {
    // Copied first because createPlanarization removes hidden edges from g and adds edges to it.
    List<Edge> original = new ArrayList<Edge>(new EdgeList(g.edges()));
    PlanarInformation pi = new PlanarInformation(g);
    gt.createPlanarization(pi);
    EdgeList hidden = gt.getHiddenEdges();
    int visible = 0;
    for (Edge e : original) {
      // An original edge is either still in the graph or hidden, never both and never neither.
      assertNotEquals(g.contains(e), hidden.contains(e));
      visible += g.contains(e) ? 1 : 0;
    }
    assertEquals(original.size() - visible, hidden.size());
    // Each visible edge must have gained a partner, so the wheel ends with 2 * 10 = 20 edges.
    assertEquals(2 * visible, g.edgeCount());
    Set<Face> faces = new HashSet<Face>();
    int walked = 0;
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      Face f = pi.faceOf(ec.edge());
      // The set makes each face walk happen once; summing face sizes to edgeCount (checked below)
      // means every edge lies on exactly one face.
      if (faces.add(f)) {
        walked += f.size();
        Edge last = null;
        for (EdgeCursor fc = f.edges(); fc.ok(); fc.next()) {
          assertSame(f, pi.faceOf(fc.edge()));
          // Consecutive edges of a face must chain, the target of one being the source of the
          // next.
          assertTrue(last == null || last.target() == fc.edge().source());
          last = fc.edge();
        }
      }
    }
    assertEquals(g.edgeCount(), walked);
    // Euler for a connected plane graph, V - E + F = 2, with E counting visible edges once: wheel
    // 6 - 10 + 6 = 2.
    assertEquals(2, g.nodeCount() - visible + faces.size());
    assertTrue(faces.contains(pi.getOuterFace()));
    return hidden.size();
  }

  @Test
  public void randomizedRunsKeepTheOrderHidingFewestEdges() {
    // edges i, i+4: over the first order all four arcs overlap (two hidden), over the second
    // three (one hidden); the fourth order would hide none but lies past the iterations
    Graph g = graph(8, "04152637");
    Node[] v = g.getNodeArray();
    final NodeList[] orders = {
        list(v, "01234567"), list(v, "12056437"), list(v, "01234567"), list(v, "04152637")};
    // A one-element array so the anonymous VertexOrder can count its calls.
    final int[] calls = {0};
    GT gt = new GT();
    gt.vertexOrder = new VertexOrder() {
      public void computeVertexOrder(NodeList order) {
        order.clear();
        order.addAll(orders[calls[0]++]);
      }
    };
    // With randomization on, each of the 3 iterations asks vertexOrder for a fresh order, so only
    // the first three scripted orders are used.
    gt.setAllowRandomization(true);
    gt.setIterations(3);
    gt.createPlanarization(new PlanarInformation(g));
    assertEquals(3, calls[0]);
    assertEquals(1, gt.getHiddenEdges().size());
    // Source and sink are the first and last node of the winning second order "12056437".
    assertSame(v[1], gt.getSource());
    assertSame(v[7], gt.getSink());

    // A real VertexOrder must give permutations of all 8 nodes, and over 20 randomized runs not
    // always the same one.
    VertexOrder vo = new VertexOrder();
    vo.setGraph(g);
    vo.setAllowRandomization(true);
    Set<List<Object>> seen = new HashSet<List<Object>>();
    for (int i = 0; i < 20; i++) {
      NodeList order = new NodeList();
      vo.computeVertexOrder(order);
      assertEquals(8, new HashSet<Object>(order).size());
      seen.add(new ArrayList<Object>(order));
    }
    assertTrue(seen.size() > 1);
  }

  @Test
  public void resultsBeforePlanarizationThrowAndAnEmptyGraphHidesNothing() {
    final GT gt = new GT();
    assertThrows(RuntimeException.class, () -> gt.getHiddenEdges());
    assertThrows(RuntimeException.class, () -> gt.getSource());
    assertThrows(RuntimeException.class, () -> gt.getSink());
    // A run on a one-edge graph before the empty one: results must reflect only the latest run.
    gt.createPlanarization(new PlanarInformation(graph(2, "01")));
    gt.createPlanarization(new PlanarInformation(new Graph()));
    assertTrue(gt.getHiddenEdges().isEmpty());
    assertNull(gt.getSource());
  }

  /** A graph on n nodes with an edge for each pair of digits. */
  static Graph graph(int n, String edges) {
    Graph g = new Graph();
    for (int i = 0; i < n; i++) {
      g.createNode();
    }
    Node[] v = g.getNodeArray();
    for (int i = 0; i < edges.length(); i += 2) {
      g.createEdge(v[edges.charAt(i) - '0'], v[edges.charAt(i + 1) - '0']);
    }
    return g;
  }

  static NodeList list(Node[] v, String digits) {
    NodeList l = new NodeList();
    for (char c : digits.toCharArray()) {
      l.add(v[c - '0']);
    }
    return l;
  }
}
