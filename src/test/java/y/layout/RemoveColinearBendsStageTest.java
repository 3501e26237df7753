/*
 * Checks that RemoveColinearBendsStage drops bends lying on a straight run between their
 * neighbours and keeps direction changes.
 */
package y.layout;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import y.base.Edge;
import y.base.Node;

public class RemoveColinearBendsStageTest {
  @Test
  public void removesCollinearBendsAndKeepsCornersAndSpikes() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node s = g.createNode();
    Node t = g.createNode();
    g.setCenter(s, 0, 0);
    g.setCenter(t, 20, 20);
    Edge e = g.createEdge(s, t);
    EdgeLayout el = g.getEdgeLayout(e);
    double[] bends = {0, 5, 0, 5, 0, 10, 20, 10, 25, 10, 20, 10, 20, 15};
    for (int i = 0; i < bends.length; i += 2) {
      el.addPoint(bends[i], bends[i + 1]);
    }
    // With the ends at (0,0) and (20,20), both (0,5) bends lie on the vertical start, the first
    // (20,10) lies between (0,10) and (25,10), and (20,15) lies between (20,10) and the end;
    // (25,10) turns back, and the second (20,10) turns down, so both are kept.
    new RemoveColinearBendsStage().doLayout(g);
    StringBuilder kept = new StringBuilder();
    for (int i = 0; i < el.pointCount(); i++) {
      kept.append(el.getPoint(i));
    }
    assertEquals("(0.0, 10.0)(25.0, 10.0)(20.0, 10.0)", kept.toString());
  }
}
