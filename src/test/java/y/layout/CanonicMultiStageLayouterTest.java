/*
 * Tests the group node hiding stage of CanonicMultiStageLayouter with a core that accepts only
 * one-node graphs. With hiding on, the group node and the grouping providers are gone while the
 * core runs and come back after it. With hiding off, the core gets both nodes and the providers,
 * and doLayout still calls it even though canLayout says no.
 */
package y.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.base.Node;
import y.layout.grouping.GroupingKeys;
import y.util.DataProviderAdapter;

public class CanonicMultiStageLayouterTest {
  /** Counts the nodes its core sees and whether the grouping providers were there. */
  static class Counting extends CanonicMultiStageLayouter {
    /**
     * -1 marks that the core has not run yet.
     */
    int seen = -1;
    boolean sawGrouping;

    protected boolean canLayoutCore(LayoutGraph graph) {
      return graph.nodeCount() == 1;
    }

    protected void doLayoutCore(LayoutGraph graph) {
      seen = graph.nodeCount();
      sawGrouping = graph.getDataProvider(GroupingKeys.GROUP_DPKEY) != null;
    }
  }

  @Test
  public void groupNodeHidingStageRunsAroundTheCoreOnlyWhenEnabled() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    final Node group = g.createNode();
    final Node member = g.createNode();
    g.addDataProvider(GroupingKeys.GROUP_DPKEY, new DataProviderAdapter() {
      public boolean getBool(Object o) {
        return o == group;
      }
    });
    g.addDataProvider(GroupingKeys.NODE_ID_DPKEY, new DataProviderAdapter() {
      public Object get(Object o) {
        return o;
      }
    });
    g.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, new DataProviderAdapter() {
      public Object get(Object o) {
        return o == member ? group : null;
      }
    });
    Counting layouter = new Counting();
    // Hiding is on by default, so the core is asked about one node and says yes.
    assertTrue(layouter.canLayout(g));
    layouter.doLayout(g);
    assertEquals(1, layouter.seen);
    assertFalse(layouter.sawGrouping);
    // Both nodes are back after the layout.
    assertEquals(2, g.nodeCount());

    layouter.setGroupNodeHidingEnabled(false);
    assertFalse(layouter.canLayout(g));
    // doLayout does not check canLayout first, so the core still runs on the two-node graph.
    layouter.doLayout(g);
    assertEquals(2, layouter.seen);
    assertTrue(layouter.sawGrouping);
  }
}
