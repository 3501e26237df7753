package y.layout.grouping;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.geom.YPoint;
import y.layout.AbstractLayoutStage;
import y.layout.CompositeLayouter;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.Layouter;
import y.layout.PortConstraint;
import y.layout.PortConstraintKeys;
import y.layout.router.OrthogonalEdgeRouter;
import y.util.DataProviderAdapter;
import y.util.GraphHider;

/**
 * This {@link y.layout.Layouter} arranges all nodes that are
 * element of an interior part of a group in a fixed position
 * where the interior part is completely determined by the
 * underlying group node.
 * The drawing of each group is adopted precisely.
 * <p>
 * This {@link y.layout.Layouter} looks up
 * a {@link y.base.DataProvider}
 * under the key {@link #FIXED_GROUP_NODES_DPKEY} in order to
 * determine for each group node whether or not the corresponding group
 * shall be considered fixed.
 * </p>
 */
public class FixedGroupLayoutStage extends AbstractLayoutStage{
  /**
   * Per-run state, filled by prepareLayout and cleared at the end of restoreLayout, so one
   * instance must not lay out two graphs at the same time.
   */
  private GraphHider graphHider;
  private Map originalSources;
  private Map originalTargets;
  private Map groupOffsets;

  private DataProvider nodeIdProvider;
  private DataProvider parentNodeIdProvider;
  private DataProvider groupProvider;

  /**
   * Specifies a {@link y.base.DataProvider} registered with
   * {@link y.layout.LayoutGraph#addDataProvider} and provides
   * <code>true</code> for each {@link y.base.Node} that represents
   * a group node which shall be considered a fixed group.
   * If no such provider is registered, all groups are considered fixed.
   */
  public static final Object FIXED_GROUP_NODES_DPKEY = "y.layout.grouping.FixedGroupLayoutStage.FIXED_GROUP_NODES_DPKEY";

  private byte interEdgeRoutingStyle = ROUTING_STYLE_ADOPT;
  private Layouter orthogonalEdgeRouter;

  public static final byte ROUTING_STYLE_ADOPT = 0;
  public static final byte ROUTING_STYLE_ORTHOGONAL = 3;
  public static final byte ROUTING_STYLE_STRAIGHTLINE = 4;

  /**
   * Specifies which edge routing style should be applied to the edges
   * that connect nodes belonging to different groups.
   * @param style The edge routing style.
   * @see #ROUTING_STYLE_ADOPT
   * @see #ROUTING_STYLE_ORTHOGONAL
   * @see #ROUTING_STYLE_STRAIGHTLINE
   * @see #getInterEdgeroutingStyle()
   */
  public void setInterEdgeRoutingStyle(byte style) {
    interEdgeRoutingStyle = style;
  }

  /**
   * Returns which edge routing style should be applied to the edges
   * that connect nodes belonging to different groups. The
   * {@code #ROUTING_STYLE_ADOPT} mode attempts to preserve the current
   * geometry of the edges as much as possible.
   * The other 2 modes describe settings where all edges are either
   * orthogonally routed or straight-line edges.
   *
   * @return The edge routing style.
   * @see #ROUTING_STYLE_ADOPT
   * @see #ROUTING_STYLE_ORTHOGONAL
   * @see #ROUTING_STYLE_STRAIGHTLINE
   * @see #setInterEdgeRoutingStyle(byte)
   */
  public byte getInterEdgeroutingStyle() {
    return interEdgeRoutingStyle;
  }

  /**
   * Specifies a {@link y.layout.Layouter} which is used to re-route the group edges to their fixed position.
   * Note that this layouter's {@link Layouter#doLayout(LayoutGraph)} method
   * will be called after calling {@link #doLayout(LayoutGraph)}.
   * @param layouter The layouter used for inter-edge routing.
   * @see #setInterEdgeRoutingStyle(byte)
   * @see #getOrthogonalEdgeRouter()
   */
  public void setOrthogonalEdgeRouter(Layouter layouter) {
    orthogonalEdgeRouter = layouter;
  }

  /**
   * A {@link y.layout.Layouter} which is used to re-route the group edges to their fixed position.
   * Note that this layouter's {@link Layouter#doLayout(LayoutGraph)} method
   * will be called after calling {@link #doLayout(LayoutGraph)}.
   * <p>
   *   If this layouter has not been specified, then a new instance will be created that hides
   *   all group nodes before calling the {@link OrthogonalEdgeRouter}.
   * </p>
   * @return The layouter used for inter-edge routing.
   * @see #setInterEdgeRoutingStyle(byte)
   * @see #setOrthogonalEdgeRouter(Layouter)
   */
  public Layouter getOrthogonalEdgeRouter() {
    if (orthogonalEdgeRouter == null){
      orthogonalEdgeRouter = createOrthogonalEdgeRouter();
    }
    return orthogonalEdgeRouter;
  }

  private Layouter createOrthogonalEdgeRouter(){
    OrthogonalEdgeRouter router = new OrthogonalEdgeRouter();
    router.setSphereOfAction((byte) 2);
    router.setLocalCrossingMinimizationEnabled(true);
    router.setMinimumDistance(4);
    router.setMinimumDistanceToNode(0);
    router.setCenterToSpaceRatio(0.8);
    router.setInnerPortsEnabled(false);
    // Group nodes are hidden while the router runs, and GroupNodeHider recalculates their sizes
    // after unhiding them.
    return new CompositeLayouter(new GroupNodeHider(), router);
  }

  /**
   * Answers with the result of the invocation of the same method on the
   * core {@link y.layout.Layouter}.
   */
  public boolean canLayout(LayoutGraph graph){
    if(getCoreLayouter() != null){
      // The core is asked about the same reduced graph that doLayout would hand it.
      prepareLayout(graph);
      try{
        return getCoreLayouter().canLayout(graph);
      } finally {
        restoreLayout(graph, false);
      }
    }
    return true;
  }

  /**
   * Hides the contents of the fixed groups, lets the core {@link y.layout.Layouter}
   * arrange the remaining graph and then moves the contents of each fixed group
   * along with its group node.
   */
  public void doLayout(LayoutGraph graph){
    if(getCoreLayouter() != null){
      prepareLayout(graph);
      try{
        doCoreLayout(graph);
      } finally {
        restoreLayout(graph, true);
      }
    }
  }

  void prepareLayout(LayoutGraph graph){
    graphHider = new GraphHider(graph);
    originalSources = new HashMap();
    originalTargets = new HashMap();
    groupOffsets = new HashMap();

    final Grouping grouping = new Grouping(graph);

    DataProvider dpFixedNodes = graph.getDataProvider(FIXED_GROUP_NODES_DPKEY);
    if(dpFixedNodes == null){
      // Without a provider every group node counts as fixed.
      dpFixedNodes = new DataProviderAdapter(){
        public Object get(Object nodeOrEdge){
          return Boolean.TRUE;
        }
        public boolean getBool(Object nodeOrEdge){
          return true;
        }
      };
    }

    final DataProvider isFixed = dpFixedNodes;
    // One-element array so the anonymous visitor can clear the flag.
    final boolean[] hasFixedGroupsOnly = new boolean[] { true };
    final NodeList fixedGroups = new NodeList();

    // Only the topmost fixed groups are processed, because the traversal never descends into a
    // fixed group.
    traverseGroups(grouping, new GroupVisitor() {
      public boolean isFixed(Node groupNode) {
        if(isFixed.getBool(groupNode)){
          fixedGroups.add(groupNode);
          return true;
        }
        hasFixedGroupsOnly[0] = false;
        return false;
      }

      public void process(Node groupNode) {
        EdgeCursor inEdges = grouping.getEdgesGoingIn(groupNode).edges();
        for(;inEdges.ok(); inEdges.next()) {
          Edge e = inEdges.edge();
          // Edges entering the group from outside are re-attached to the group node so they
          // survive hiding its contents. The absolute end point is read before changeEdge and set
          // again after it, so the drawn end stays put.
          if (e.target() != groupNode) {
            originalTargets.put(e, e.target());
            YPoint t = graph.getTargetPointAbs(e);
            graph.changeEdge(e, e.source(), groupNode);
            graph.setTargetPointAbs(e, t);
          }
        }
        EdgeCursor outEdges = grouping.getEdgesGoingOut(groupNode).edges();
        for (; outEdges.ok(); outEdges.next()) {
          Edge e = outEdges.edge();
          if (e.source() != groupNode) {
            originalSources.put(e, e.source());
            YPoint sourcePoint = graph.getSourcePointAbs(e);
            graph.changeEdge(e, groupNode, e.target());
            graph.setSourcePointAbs(e, sourcePoint);
          }
        }
        // save distance of left upper corner of bounding box to group node
        NodeList descs = grouping.getDescendants(groupNode);
        Rectangle2D bbox = LayoutTool.getBoundingBox(graph, descs.nodes());
        // Offset of the contents' bounding box from the group's upper left corner, e.g. box at
        // (110, 205) and group at (100, 200) give (10, 5).
        YPoint offset = new YPoint(bbox.getX() - graph.getX(groupNode),
                                      bbox.getY() - graph.getY(groupNode));
        groupOffsets.put(groupNode, offset);
      }
    });

    // hide group containments/nodes of fixed groups
    NodeList nodesToBeRemoved = new NodeList();
    for(NodeCursor nc = fixedGroups.nodes(); nc.ok(); nc.next()){
      Node groupNode = nc.node();
      NodeList descs = grouping.getDescendants(groupNode);
      // Descendants include nested groups and their contents. Edges between hidden nodes are
      // hidden with them, while re-attached edges now end at the visible group node.
      nodesToBeRemoved.addAll(descs);
    }
    for(NodeCursor nc = nodesToBeRemoved.nodes(); nc.ok(); nc.next()){
      graphHider.hide(nc.node());
    }

    // Disposed before the grouping providers are removed or replaced.
    grouping.dispose();

    // hide grouping information
    groupProvider = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
    nodeIdProvider = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
    parentNodeIdProvider = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);

    // With every group fixed, all grouping information is removed and the core sees a flat graph
    // in which the group nodes are ordinary nodes. Otherwise only GROUP_DPKEY is wrapped, so fixed
    // group nodes report false while the id providers stay in place.
    if (hasFixedGroupsOnly[0]) {
      graph.removeDataProvider(GroupingKeys.GROUP_DPKEY);
      graph.removeDataProvider(GroupingKeys.NODE_ID_DPKEY);
      graph.removeDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
    } else if (groupProvider != null) {
      graph.addDataProvider(GroupingKeys.GROUP_DPKEY, new DataProviderAdapter() {
        // Own copy, because restoreLayout sets the outer field to null.
        private final DataProvider groupProvider = FixedGroupLayoutStage.this.groupProvider;
        public Object get(Object dataHolder) {
          return getBool(dataHolder) ? Boolean.TRUE : Boolean.FALSE;
        }
        public boolean getBool(Object dataHolder) {
          return groupProvider.getBool(dataHolder) && !isFixed.getBool(dataHolder);
        }
      });
    }
  }

  void restoreLayout(LayoutGraph graph, boolean routeEdges){
    // Original providers are registered again before a new Grouping is built from them.
    if(groupProvider != null){
      graph.addDataProvider(GroupingKeys.GROUP_DPKEY, groupProvider);
      groupProvider = null;
    }
    if(nodeIdProvider != null){
      graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, nodeIdProvider);
      nodeIdProvider = null;
    }
    if(parentNodeIdProvider != null){
      graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, parentNodeIdProvider);
      parentNodeIdProvider = null;
    }

    // Unhide first so the new Grouping sees the descendants of fixed groups.
    graphHider.unhideAll();

    final Grouping grouping = new Grouping(graph);

    traverseGroups(grouping, new GroupVisitor() {
      private final DataProvider fixedProvider;
      {
        // Must select the same groups as in prepareLayout, because groupOffsets holds an entry
        // only for groups processed there.
        DataProvider dpFixedNodes = graph.getDataProvider(FIXED_GROUP_NODES_DPKEY);
        if(dpFixedNodes == null){
          dpFixedNodes = new DataProviderAdapter(){
            public Object get(Object nodeOrEdge){
              return Boolean.TRUE;
            }
            public boolean getBool(Object nodeOrEdge){
              return true;
            }
          };
        }
        fixedProvider = dpFixedNodes;
      }

      public boolean isFixed(Node groupNode) {
        return fixedProvider.getBool(groupNode);
      }

      public void process(Node groupNode) {
        // move the contents of each fixed group along with its group node
        NodeList descs = grouping.getDescendants(groupNode);
        YPoint offset = (YPoint)groupOffsets.get(groupNode);
        Rectangle2D bbox = LayoutTool.getBoundingBox(graph, descs.nodes());
        // Moves the contents so the saved offset holds again, e.g. group now at (300, 400), offset
        // (10, 5) and box at (110, 205) give a move of (200, 200).
        LayoutTool.moveSubgraph(graph, descs.nodes(), graph.getX(groupNode) + offset.x - bbox.getX(), graph.getY(groupNode) + offset.y - bbox.getY());
      }
    });

    // Marks every edge with a re-attached end. Only these edges are re-routed below.
    EdgeMap changed = graph.createEdgeMap();
    for(Iterator it = originalSources.keySet().iterator(); it.hasNext(); ){
      Edge e = (Edge)it.next();
      YPoint sourcePoint = graph.getSourcePointAbs(e);
      // Back to the original source; the absolute point keeps the end where the core layout left
      // it.
      graph.changeEdge(e, (Node) originalSources.get(e), e.target());
      graph.setSourcePointAbs(e, sourcePoint);
      changed.setBool(e, true);
    }
    for(Iterator it = originalTargets.keySet().iterator(); it.hasNext(); ){
      Edge e = (Edge)it.next();
      YPoint t = graph.getTargetPointAbs(e);
      graph.changeEdge(e, e.source(), (Node) originalTargets.get(e));
      graph.setTargetPointAbs(e, t);
      changed.setBool(e, true);
    }

    if(!routeEdges){
      // canLayout laid out nothing, so the ends restored above and the paths stay as they are
    } else if(interEdgeRoutingStyle == ROUTING_STYLE_STRAIGHTLINE){
      // route inter group edges with straight line
      EdgeCursor ec = graph.edges();
      for(;ec.ok(); ec.next()){
        Edge e = ec.edge();
        if(changed.getBool(e)){
          LayoutTool.resetPath(graph, e);
        }
      }
    } else if(interEdgeRoutingStyle == ROUTING_STYLE_ORTHOGONAL){
      // route inter group edges with orthogonal layout stage
      // (hide all nodes with a grouping id before calling OrthogonalEdgeRouter)
      DataProvider dp = graph.getDataProvider(Layouter.SELECTED_EDGES);
      // Restricts the router to the re-attached edges, and the previous selection is put back
      // afterwards.
      graph.addDataProvider(Layouter.SELECTED_EDGES, changed);
      getOrthogonalEdgeRouter().doLayout(graph);
      graph.addDataProvider(Layouter.SELECTED_EDGES, dp);
    } else if(interEdgeRoutingStyle == ROUTING_STYLE_ADOPT){
      DataProvider sourcePortConstraints = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
      // route inter group edges by adopting the relative positions
      for(Iterator it = originalSources.keySet().iterator(); it.hasNext(); ){
        Edge e = (Edge)it.next();
        if(isStrongPortConstraint(e, sourcePortConstraints)){
          // we don't need to adopt source port of edge if it has strong port constraint
          continue;
        }
        // Sets the source end's offset relative to its original node to zero.
        graph.setSourcePointRel(e, YPoint.ORIGIN);
      }
      DataProvider targetPortConstraints = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);
      for(Iterator it = originalTargets.keySet().iterator(); it.hasNext(); ){
        Edge e = (Edge)it.next();
        if(isStrongPortConstraint(e, targetPortConstraints)){
          // we don't need to adopt target port of edge if it has strong port constraint
          continue;
        }
        graph.setTargetPointRel(e, YPoint.ORIGIN);
      }
    }

    grouping.dispose();
    graph.disposeEdgeMap(changed);

    // Released so the next run starts from empty maps.
    graphHider = null;
    originalSources = null;
    originalTargets = null;
    groupOffsets = null;
  }

  /**
   * A missing provider or a value that is not a PortConstraint counts as not strong.
   */
  boolean isStrongPortConstraint(Edge e, DataProvider portConstraints) {
    if (portConstraints == null) {
      return false;
    }
    if (!(portConstraints.get(e) instanceof PortConstraint)) {
      return false;
    }
    return ((PortConstraint) portConstraints.get(e)).isStrong();
  }

  /**
   * Depth-first walk from the top-level groups. A fixed group is processed and its subtree
   * skipped; for a non-fixed group only its child group nodes are pushed, never its plain nodes.
   */
  private void traverseGroups(Grouping grouping, GroupVisitor visitor) {
    NodeList nodesToProcess = new NodeList();

    // add root level groups and start traversal from there
    NodeCursor nc = grouping.getChildren(grouping.getRoot()).nodes();
    for(;nc.ok(); nc.next()){
      Node topLevelNode = nc.node();
      if(grouping.isGroupNode(topLevelNode)){
        nodesToProcess.add(topLevelNode);
      }
    }

    while(!nodesToProcess.isEmpty()){
      Node groupNode = nodesToProcess.popNode();

      if (visitor.isFixed(groupNode)){
        visitor.process(groupNode);
      } else {
        // push child groups in reverse order so they are popped in their original order
        NodeCursor ci = grouping.getChildren(groupNode).nodes();
        for(ci.toLast(); ci.ok(); ci.prev()){
          Node n = ci.node();
          if(grouping.isGroupNode(n)){
            nodesToProcess.push(n);
          }
        }
      }
    }
  }

  /**
   * isFixed decides for each visited group, and process is called only for groups where it
   * returned true.
   */
  private interface GroupVisitor {
    boolean isFixed(Node groupNode);
    void process(Node groupNode);
  }
}
