/*
 * Checks that a wrapper registered under a graph key answers its own values first, falls back to
 * the provider it replaced, and restores that provider on dispose.
 */
package y.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import y.base.DataProvider;
import y.base.Node;
import y.base.NodeMap;
import y.layout.DefaultLayoutGraph;

public class WrappedObjectDataProviderTest {
  @Test
  public void answersOwnValuesFirstFallsBackAndRestoresTheEarlierProviderOnDispose() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node a = g.createNode();
    Node b = g.createNode();
    NodeMap earlier = g.createNodeMap();
    earlier.set(a, "a");
    earlier.set(b, "b");
    g.addDataProvider("k", earlier);

    // Wrapping replaces the registration for "k", so graph lookups now go through the wrapper.
    WrappedObjectDataProvider w = WrappedObjectDataProvider.wrapUsingNodeMap(g, "k");
    w.getDataMapView().set(b, "B");
    DataProvider registered = g.getDataProvider("k");
    assertEquals("a", registered.get(a));
    assertEquals("B", registered.get(b));
    assertEquals("B", w.get(b));
    // The override for b lives only in the wrapper's map, and the earlier map keeps "b".
    assertEquals("b", earlier.get(b));
    w.dispose();
    assertSame(earlier, g.getDataProvider("k"));

    // Nothing was registered under "e", so there is no fallback, and dispose leaves the key unset.
    WrappedObjectDataProvider fresh = WrappedObjectDataProvider.wrapUsingEdgeMap(g, "e");
    assertNull(fresh.get(a));
    fresh.dispose();
    assertNull(g.getDataProvider("e"));
  }
}
