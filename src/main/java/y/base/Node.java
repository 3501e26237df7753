package y.base;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A node of a {@link Graph}. Its adjacency holds only visible edges.
 */
public class Node {
  Graph graph;
  final int id;
  int index;
  boolean hidden;
  final List<Edge> out = new ArrayList<Edge>();
  final List<Edge> in = new ArrayList<Edge>();

  Node(Graph graph, int id) {
    this.graph = graph;
    this.id = id;
  }

  /** The position among the visible nodes of the graph, 0 to n-1. */
  public int index() {
    graph.renumber();
    return index;
  }

  public Graph getGraph() {
    return graph;
  }

  public int degree() {
    return out.size() + in.size();
  }

  public int inDegree() {
    return in.size();
  }

  public int outDegree() {
    return out.size();
  }

  /** Out-edges, then in-edges. */
  public EdgeCursor edges() {
    List<Edge> all = new ArrayList<Edge>(out);
    all.addAll(in);
    return new ArrayCursor(all.toArray());
  }

  public EdgeCursor outEdges() {
    return new ArrayCursor(out.toArray());
  }

  public EdgeCursor inEdges() {
    return new ArrayCursor(in.toArray());
  }

  /** The node at the other end of each edge, in the order of {@link #edges()}. */
  public NodeCursor neighbors() {
    List<Node> all = new ArrayList<Node>();
    for (Edge e : out) {
      all.add(e.target);
    }
    for (Edge e : in) {
      all.add(e.source);
    }
    return new ArrayCursor(all.toArray());
  }

  public Edge firstOutEdge() {
    return out.isEmpty() ? null : out.get(0);
  }

  public Edge firstInEdge() {
    return in.isEmpty() ? null : in.get(0);
  }

  /** An edge from this node to v, or null. */
  public Edge getEdgeTo(Node v) {
    for (Edge e : out) {
      if (e.target == v) {
        return e;
      }
    }
    return null;
  }

  /** An edge from v to this node, or null. */
  public Edge getEdgeFrom(Node v) {
    return v.getEdgeTo(this);
  }

  /** An edge between this node and v in either direction, or null. */
  public Edge getEdge(Node v) {
    Edge e = getEdgeTo(v);
    return e != null ? e : getEdgeFrom(v);
  }

  public void sortOutEdges(Comparator c) {
    out.sort(c);
  }

  public String toString() {
    return "#" + index();
  }
}
