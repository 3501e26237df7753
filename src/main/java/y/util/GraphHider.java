/*
 * Hides nodes and edges through the graph's own hide calls and records them in order, so unhideAll
 * can bring them back last-hidden first.
 */
package y.util;

import java.util.ArrayList;
import java.util.List;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;

/**
 * Hides parts of a graph and remembers them, so that {@link #unhideAll()} can put them back.
 */
public class GraphHider {
  private final Graph graph;
  private final List<Object> hidden = new ArrayList<Object>();

  public GraphHider(Graph graph) {
    this.graph = graph;
  }

  public Graph getGraph() {
    return graph;
  }

  /** Hides the node with its edges. */
  public void hide(Node v) {
    // A node the graph does not contain is skipped and not recorded.
    if (!graph.contains(v)) {
      return;
    }
    // The edges are hidden and recorded before the node, so the reverse unhiding brings the node
    // back before its edges.
    hide(v.edges());
    graph.hide(v);
    hidden.add(v);
  }

  public void hide(Edge e) {
    if (graph.contains(e)) {
      graph.hide(e);
      hidden.add(e);
    }
  }

  public void hide(EdgeCursor ec) {
    for (; ec.ok(); ec.next()) {
      hide(ec.edge());
    }
  }

  public void hide(NodeList nodes) {
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      hide(nc.node());
    }
  }

  /** Unhides everything hidden by this hider, in reverse order. */
  public void unhideAll() {
    // Reverse order restores each node before the edges that were hidden with it, and clearing
    // afterwards makes a second call do nothing.
    for (int i = hidden.size() - 1; i >= 0; i--) {
      Object o = hidden.get(i);
      if (o instanceof Node) {
        graph.unhide((Node) o);
      } else {
        graph.unhide((Edge) o);
      }
    }
    hidden.clear();
  }
}
