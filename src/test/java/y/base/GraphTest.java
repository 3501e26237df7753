/*
 * Tests Graph bookkeeping. GraphHider takes a node and its edges out of counts, arrays, degrees
 * and indices, and unhiding puts them back in their old places with their map values intact.
 * Removing a node renumbers what is left in creation order. A YList cell can be removed during a
 * walk that goes on from it.
 */
package y.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import y.util.GraphHider;

public class GraphTest {
  @Test
  public void hidingTakesElementsOutOfCountsCursorsAndAdjacencyUntilUnhidden() {
    Graph g = new Graph();
    Node a = g.createNode();
    Node b = g.createNode();
    Node c = g.createNode();
    Edge ab = g.createEdge(a, b);
    Edge bc = g.createEdge(b, c);
    NodeMap map = g.createNodeMap();
    map.setInt(b, 7);

    GraphHider hider = new GraphHider(g);
    // Hiding b also hides ab and bc, so both counts of edges drop to 0 and a loses its only
    // neighbour.
    hider.hide(b);
    assertEquals(2, g.nodeCount());
    assertEquals(0, g.edgeCount());
    assertEquals(0, a.degree());
    assertNull(a.getEdge(b));
    assertArrayEquals(new Node[] {a, c}, g.getNodeArray());
    // c moves from index 2 to 1 while b is hidden.
    assertEquals(1, c.index());

    hider.unhideAll();
    // b comes back between a and c, at index 1, not at the end.
    assertArrayEquals(new Node[] {a, b, c}, g.getNodeArray());
    assertArrayEquals(new Edge[] {ab, bc}, g.getEdgeArray());
    assertEquals(1, b.index());
    assertSame(ab, b.getEdge(a));
    assertSame(bc, c.getEdgeFrom(b));
    // A value written before hiding survives hide and unhide.
    assertEquals(7, map.getInt(b));
  }

  @Test
  public void indicesFollowCreationOrderAfterARemoval() {
    Graph g = new Graph();
    Node a = g.createNode();
    Node b = g.createNode();
    Node c = g.createNode();
    Edge ac = g.createEdge(a, c);
    g.createEdge(a, b);
    // Removing b also removes edge a to b, so ac becomes edge 0 and is the last out-edge of a.
    g.removeNode(b);
    Node[] nodes = g.getNodeArray();
    assertArrayEquals(new Node[] {a, c}, nodes);
    for (int i = 0; i < nodes.length; i++) {
      assertEquals(i, nodes[i].index());
    }
    assertEquals(0, ac.index());
    assertEquals(1, g.edgeCount());
    assertNull(ac.nextOutEdge());
  }

  @Test
  public void removingACellWhileWalkingGoesOnFromItsSuccessor() {
    YList list = new YList();
    for (int i = 0; i < 5; i++) {
      list.add(Integer.valueOf(i));
    }
    StringBuilder seen = new StringBuilder();
    for (ListCell c = list.firstCell(); c != null; c = list.succCell(c)) {
      seen.append(list.getInfo(c));
      if (((Integer) c.getInfo()).intValue() % 2 == 0) {
        // succCell is then called on the removed cell; the test needs it to still lead to the old
        // successor, or the walk would not see all five values.
        list.removeCell(c);
      }
    }
    assertEquals("01234", seen.toString());
    // Even values 0, 2 and 4 were removed; the YList is compared by equals with a java.util List.
    assertEquals(java.util.Arrays.asList(1, 3), list);
    list.reverse();
    // After reverse the list is [3, 1]; pop takes the first value and popLast the last.
    assertEquals(Integer.valueOf(3), list.pop());
    assertEquals(Integer.valueOf(1), list.popLast());
    assertFalse(list.iterator().hasNext());
  }
}
