package y.base;

import java.util.Iterator;

/**
 * A list of edges.
 */
public class EdgeList extends YList {
  public EdgeList() {
  }

  public EdgeList(EdgeCursor c) {
    super(c);
  }

  public EdgeList(Iterator it) {
    super(it);
  }

  public EdgeCursor edges() {
    return new ArrayCursor(toArray());
  }

  public Edge firstEdge() {
    return (Edge) first();
  }
}
