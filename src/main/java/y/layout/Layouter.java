/*
 * Declares the check-and-run contract shared by layout algorithms and stages, together with two
 * data provider keys.
 */
package y.layout;

/**
 * A layout algorithm for a {@link LayoutGraph}.
 */
public interface Layouter {
  /** Key of a provider that gives each node a unique id. */
  Object NODE_ID_DPKEY = "y.layout.Layouter.NODE_ID_DPKEY";

  /** Key of a provider that marks the edges an algorithm should work on. */
  Object SELECTED_EDGES = "y.layout.Layouter.SELECTED_EDGES";

  boolean canLayout(LayoutGraph graph);

  void doLayout(LayoutGraph graph);
}
