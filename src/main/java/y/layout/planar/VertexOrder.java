/*
 * Builds a node order for the graph given to setGraph, which must be called before
 * computeVertexOrder. It uses an explicit stack instead of recursion, so a node may be pushed
 * several times but is placed only the first time it is popped.
 */
package y.layout.planar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;

/**
 * Orders the nodes of a graph depth first, so that consecutive nodes are often adjacent. A
 * new search starts at each node not reached yet. With randomization the start nodes and the
 * order of the neighbours are shuffled on every call.
 */
public class VertexOrder {
  /**
   * One generator serves for the object's whole life and is never reseeded, so successive
   * randomized calls give different orders.
   */
  private final Random random = new Random();
  private Graph graph;
  private boolean allowRandomization;

  public void setGraph(Graph graph) {
    this.graph = graph;
  }

  public void setAllowRandomization(boolean allowRandomization) {
    this.allowRandomization = allowRandomization;
  }

  /** Clears the list and fills it with every node of the graph once. */
  public void computeVertexOrder(NodeList order) {
    order.clear();
    // A fixed-size list over a fresh array, so shuffling it in place reorders only this call's
    // roots.
    List<Node> roots = Arrays.asList(graph.getNodeArray());
    if (allowRandomization) {
      Collections.shuffle(roots, random);
    }
    // Nodes are marked by index(), which ranges over 0..N() - 1.
    boolean[] visited = new boolean[graph.N()];
    List<Node> stack = new ArrayList<Node>();
    for (Node root : roots) {
      stack.add(root);
      while (!stack.isEmpty()) {
        Node v = stack.remove(stack.size() - 1);
        // Later pops of a node that is already placed are skipped here, and so is a root that an
        // earlier search has reached.
        if (visited[v.index()]) {
          continue;
        }
        visited[v.index()] = true;
        order.add(v);
        List<Node> next = new ArrayList<Node>();
        for (NodeCursor nc = v.neighbors(); nc.ok(); nc.next()) {
          next.add(nc.node());
        }
        if (allowRandomization) {
          Collections.shuffle(next, random);
        } else {
          // the first neighbour goes on top of the stack
          Collections.reverse(next);
        }
        // Because of the reversal the neighbours pop in their original order: for neighbours a, b,
        // c the stack ends with c, b, a, and a is visited next.
        stack.addAll(next);
      }
    }
  }
}
