package y.layout.grouping;

import y.base.DataProvider;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.layout.AbstractLayoutStage;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.util.GraphHider;

/**
 * This {@link y.layout.LayoutStage} hides all group nodes
 * denoted by the DataProvider stored under the
 * {@link y.layout.grouping.GroupingKeys#GROUP_DPKEY} key.
 */
public class GroupNodeHider extends AbstractLayoutStage {
  /**
   * Non-null only between hideNodes and unhideNodes, and only if a GROUP_DPKEY provider existed.
   */
  private GraphHider hider;

  /**
   * the data provider which was removed from the graph
   */
  private DataProvider groupProvider;
  /**
   * the data provider which was removed from the graph
   */
  private DataProvider nodeIdProvider;
  /**
   * the data provider which was removed from the graph
   */
  private DataProvider parentNodeIdProvider;

  /**
   * Layouter that resizes all group nodes after all nodes were unhidden.
   */
  private RecursiveGroupLayouter recursiveLayouter = new RecursiveGroupLayouter();

  /**
   * Creates a new GroupNodeHider.
   */
  public GroupNodeHider() {
  }

  /**
   * Creates a new GroupNodeHider with the specified composed layouter.
   * This variant accepts a layouter to which the calls to
   * <code>canLayout</code> and <code>doLayout</code> will be delegated
   * to. Internally, the composition assigns the delegated layouter
   * as {@link #getCoreLayouter() core layouter}.
   *
   * @param delegatedLayouter the layouter to which the calls to
   * <code>canLayout</code> and <code>doLayout</code> will be delegated.
   */
  public GroupNodeHider(Layouter delegatedLayouter) {
    this();
    setCoreLayouter(delegatedLayouter);
  }

  /**
   * Removes all group nodes from the specified graph.
   */
  public void hideGroupNodes(LayoutGraph graph) {
    // Nodes are hidden first because hideNodes reads GROUP_DPKEY, which removeDataProviders then
    // unregisters.
    hideNodes(graph);
    removeDataProviders(graph);
  }

  /**
   * Unhides the previously removed group nodes and sets new sizes for them.
   */
  public void unhideGroupNodes(LayoutGraph graph) {
    restoreDataProviders(graph);
    unhideNodes(true);
  }

  /**
   * Without a GROUP_DPKEY provider nothing is hidden, and unhideNodes later neither unhides nor
   * resizes anything.
   */
  void hideNodes(Graph graph) {
    DataProvider dpGroupNodes = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);

    // we have to hide all group nodes
    if (dpGroupNodes != null) {
      hider = new GraphHider(graph);

      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        Node n = nc.node();

        if (dpGroupNodes.getBool(n)) {
          hider.hide(n);
        }
      }
    }
  }

  void unhideNodes(boolean resize) {
    if (hider != null) {
      // Group nodes must be back in the graph before their sizes can be recalculated.
      hider.unhideAll();

      // recalculate the sizes of group nodes, unless canLayout only asked
      if (resize) {
        recursiveLayouter.doLayout((LayoutGraph) hider.getGraph());
      }
      hider = null;
    }
  }

  /**
   * Specifies the bounds calculator of the {@link RecursiveGroupLayouter}
   * used to restore group sizes.
   * @param value value used as bounds calculator
   * @see RecursiveGroupLayouter
   * @see #getGroupBoundsCalculator()
   */
  public void setGroupBoundsCalculator(final GroupBoundsCalculator value) {
    recursiveLayouter.setGroupBoundsCalculator(value);
  }

  /**
   * Returns the bounds calculator of the {@link RecursiveGroupLayouter} used
   * to restore group sizes.
   * @return The bounds calculator of the <code>RecursiveGroupLayouter</code>
   * @see #setGroupBoundsCalculator(y.layout.grouping.GroupBoundsCalculator)
   */
  public GroupBoundsCalculator getGroupBoundsCalculator() {
    return recursiveLayouter.getGroupBoundsCalculator();
  }

  /**
   * References are kept before removal so restoreDataProviders can register them again; a provider
   * that was absent stays absent.
   */
  void removeDataProviders(Graph graph) {
    // remove all related data providers (preserve a reference to them, first) 
    groupProvider = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
    nodeIdProvider = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
    parentNodeIdProvider = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);

    if (groupProvider != null) {
      graph.removeDataProvider(GroupingKeys.GROUP_DPKEY);
    }

    if (nodeIdProvider != null) {
      graph.removeDataProvider(GroupingKeys.NODE_ID_DPKEY);
    }

    if (parentNodeIdProvider != null) {
      graph.removeDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
    }
  }

  void restoreDataProviders(Graph graph) {
    // restore all formerly removed data providers
    if (groupProvider != null) {
      graph.addDataProvider(GroupingKeys.GROUP_DPKEY, groupProvider);
    }

    if (nodeIdProvider != null) {
      graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, nodeIdProvider);
    }

    if (parentNodeIdProvider != null) {
      graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, parentNodeIdProvider);
    }

    // Cleared so a later restore without a preceding removal cannot register stale providers.
    groupProvider = null;
    nodeIdProvider = null;
    parentNodeIdProvider = null;
  }

  /**
   * Returns whether or not the registered <code>Layouter</code> will be able to layout the
   * given <code>LayoutGraph</code> without raising an <code>Exception</code>.
   * This will hide all group nodes and then call the canLayout method of the core layouter
   * after which all group nodes are restored again, with their sizes unchanged.
   *
   * @param graph the graph to be checked
   * @return <code>true </code> to indicate that this layouter can proceed, <code>false</code> otherwise
   */
  public boolean canLayout(LayoutGraph graph) {
    boolean canLayout = true;

    // Without a core layouter the graph is left untouched and true is returned.
    if (getCoreLayouter() != null) {
      hideNodes(graph);
      removeDataProviders(graph);
      try {
        canLayout = getCoreLayouter().canLayout(graph);
      } finally {
        restoreDataProviders(graph);
        unhideNodes(false);
      }
    }

    return canLayout;
  }

  /**
   * Hides all group nodes and the grouping data providers, lets the core
   * {@link y.layout.Layouter} operate on the remaining graph and then
   * restores the group nodes and data providers and recalculates the group sizes.
   */
  public void doLayout(LayoutGraph graph) {
    // Without a core layouter nothing is hidden or changed.
    if (getCoreLayouter() == null) {
      return;
    }

    hideNodes(graph);
    removeDataProviders(graph);
    try {
      getCoreLayouter().doLayout(graph);
    } finally {
      // Providers are registered again before unhiding, the reverse of the order in which they were
      // taken away.
      restoreDataProviders(graph);
      unhideNodes(true);
    }
  }
}
