/*
 * Holds the boundary of one face as an ordered edge list. PlanarInformation.calcFaces fills it
 * through the package-private add in walking order, and outside code only reads it.
 */
package y.layout.planar;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;

/**
 * A face of a planar embedding: the directed edges of its boundary in walking order, each
 * edge followed by the next one of the walk.
 */
public class Face {
  private final EdgeList edges = new EdgeList();

  void add(Edge e) {
    edges.add(e);
  }

  public EdgeCursor edges() {
    return edges.edges();
  }

  public int size() {
    return edges.size();
  }
}
