package y.layout.planar;

import y.base.EdgeList;

/**
 * Finds a planar subgraph of a graph and embeds it: the other edges are hidden.
 */
public interface InitialPlanarSubgraph {
  /** Hides edges until the graph of the given information is planar and embeds the rest. */
  void createPlanarization(PlanarInformation pi);

  /** The edges hidden by the last {@link #createPlanarization(PlanarInformation)}. */
  EdgeList getHiddenEdges();
}
