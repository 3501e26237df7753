package y.base;

/**
 * A directed edge of a {@link Graph}.
 */
public class Edge {
  Graph graph;
  final int id;
  int index;
  boolean hidden;
  Node source;
  Node target;

  Edge(Graph graph, int id, Node source, Node target) {
    this.graph = graph;
    this.id = id;
    this.source = source;
    this.target = target;
  }

  /** The position among the visible edges of the graph, 0 to m-1. */
  public int index() {
    graph.renumber();
    return index;
  }

  public Graph getGraph() {
    return graph;
  }

  public Node source() {
    return source;
  }

  public Node target() {
    return target;
  }

  public Node opposite(Node v) {
    return v == source ? target : source;
  }

  public boolean isSelfLoop() {
    return source == target;
  }

  /** The next out-edge of the source, or null. */
  public Edge nextOutEdge() {
    int i = source.out.indexOf(this) + 1;
    return i > 0 && i < source.out.size() ? source.out.get(i) : null;
  }

  public String toString() {
    return "(" + source + "->" + target + ")";
  }
}
