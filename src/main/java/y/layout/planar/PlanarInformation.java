/*
 * Keeps two things for a graph to be drawn planar: the pairing of each edge with its reverse, and
 * the face of each directed edge. createReverse must have paired every edge before calcFaces walks
 * the faces, and faceOf answers only for the last calcFaces. The outer face is only stored here;
 * calcFaces does not choose it.
 */
package y.layout.planar;

import java.util.HashMap;
import java.util.Map;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;

/**
 * The embedding of a graph: every edge has a reverse edge, the cyclic order of each node's
 * out-edges is the order around the node, and the faces follow from it.
 */
public class PlanarInformation {
  private final Graph graph;
  /**
   * Both directions of every pair are stored, so a lookup from either edge finds the other.
   */
  private final Map<Edge, Edge> reverse = new HashMap<Edge, Edge>();
  private final Map<Edge, Face> faces = new HashMap<Edge, Face>();
  private Face outerFace;

  public PlanarInformation(Graph graph) {
    this.graph = graph;
  }

  public Graph getGraph() {
    return graph;
  }

  /** Creates the edge from the target of e to its source and pairs the two. */
  public Edge createReverse(Edge e) {
    Edge r = graph.createEdge(e.target(), e.source());
    reverse.put(e, r);
    reverse.put(r, e);
    return r;
  }

  /** The edge paired with e by {@link #createReverse(Edge)}, in either direction. */
  public Edge getReverse(Edge e) {
    return reverse.get(e);
  }

  /**
   * Computes the faces. Every edge needs its reverse. The walk goes on from an edge (u, v)
   * with the out-edge of v that follows (v, u) in the cyclic order of v's out-edges, so each
   * directed edge lies on exactly one face.
   */
  public void calcFaces() {
    // Clearing first drops the faces of an earlier embedding, and every edge is walked again.
    faces.clear();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (faces.get(e) == null) {
        Face f = new Face();
        do {
          f.add(e);
          faces.put(e, f);
          Edge r = reverse.get(e);
          // The out-edges of a node are taken as cyclic, wrapping from the last to the first. If
          // v's out-edges are a, b, c and the walk arrives over an edge whose reverse is c, it
          // goes on with a.
          e = r.nextOutEdge() != null ? r.nextOutEdge() : r.source().firstOutEdge();
        } while (e != ec.edge());
      }
    }
  }

  /** The face that e lies on, as found by the last {@link #calcFaces()}. */
  public Face faceOf(Edge e) {
    // Null for an edge created after the last calcFaces.
    return faces.get(e);
  }

  public void setOuterFace(Face f) {
    outerFace = f;
  }

  public Face getOuterFace() {
    return outerFace;
  }
}
