/*
 * Lays out a tree-shaped LayoutGraph by letting a NodePlacer arrange each subtree bottom-up into a
 * SubtreeShape outline, then shifting every subtree top-down by the offsets its ancestors applied.
 * doLayoutCore hides group nodes, checks that the rest is a tree, reverses edges so each points
 * from parent to child, creates placer processors, optionally widens layers for group insets, runs
 * placeSubtrees and the post-processors, then restores edge directions, removes collinear bends
 * and computes group bounds. The shapes, connector-direction map, wrapped providers and grouping
 * maps are per-run state, valid only inside doLayoutCore and reset in its finally block.
 * SubtreeShape holds four border lines plus an origin and connector that placers merge, move and
 * rotate.
 */
package y.layout.tree;

import java.awt.Insets;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import y.algo.Bfs;
import y.algo.Trees;
import y.base.DataAcceptor;
import y.base.DataMap;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.WrongGraphStructure;
import y.base.YList;
import y.geom.BorderLine;
import y.geom.YPoint;
import y.layout.CanonicMultiStageLayouter;
import y.layout.DefaultNodeLayout;
import y.layout.EdgeLayout;
import y.layout.LabelLayoutData;
import y.layout.LabelLayoutKeys;
import y.layout.LabelLayoutTranslator;
import y.layout.LayoutGraph;
import y.layout.LayoutStage;
import y.layout.LayoutTool;
import y.layout.NodeLayout;
import y.layout.PortConstraint;
import y.layout.PortConstraintKeys;
import y.layout.RemoveColinearBendsStage;
import y.layout.grouping.GroupBoundsCalculator;
import y.layout.grouping.Grouping;
import y.layout.grouping.GroupingKeys;
import y.layout.grouping.InsetsGroupBoundsCalculator;
import y.layout.grouping.RecursiveGroupLayouter;
import y.util.DataProviderAdapter;
import y.util.GraphHider;
import y.util.Maps;
import y.util.WrappedObjectDataProvider;

/**
 * Placers, port assignments and child comparators are looked up per node under the keys below,
 * with the defaults used when nothing is registered; the per-run fields are filled in doLayoutCore
 * and cleared when it ends.
 */
public class GenericTreeLayouter extends CanonicMultiStageLayouter {

  /**
   * Common data provider key for registering
   * {@link y.layout.tree.NodePlacer}s with {@link y.base.Node}s.
   */
  public static final Object NODE_PLACER_DPKEY =
      "y.layout.tree.GenericTreeLayouter.NODE_PLACER_DPKEY";

  /**
   * Common data provider key for registering {@link PortAssignment}s with
   * {@link y.base.Node}s.
   */
  public static final Object PORT_ASSIGNMENT_DPKEY =
      "y.layout.tree.GenericTreeLayouter.PORT_ASSIGNMENT_DPKEY";

  /**
   * Common data provider key for registering child comparators with
   * {@link y.base.Node}s.
   */
  public static final Object CHILD_COMPARATOR_DPKEY = "y.layout.tree.GenericTreeLayouter.CHILD_COMPARATOR_DPKEY";

  /**
   * Maps each node to the SubtreeShape its placer produced; set in the bottom-up pass of
   * placeSubtrees and read through getShape and shapeGetter.
   */
  private NodeMap shapes;
  /**
   * Holds, per node, the connector direction its parent's placer chose in
   * determineChildConnectors; placeSubtree reads it back as a byte.
   */
  private NodeMap connectorDirections;

  /**
   * Gap handed to LabelTranslator.placeEdgeLabels when edge labeling is integrated.
   */
  private double labelingDistance = 2.0d;
  /**
   * Handed to placers so that every shape they create goes through createShape, which adds node
   * labels when that is enabled.
   */
  private DataProvider shapeCreator;
  /**
   * Handed to placers so they can read the shapes of already placed children from the shapes map.
   */
  private DataProvider shapeGetter;

  /**
   * Each wrapper puts a writable node or edge map over the graph's provider for its key, so
   * processors can write values without changing the caller's provider; all are disposed at the
   * end of doLayoutCore.
   */
  private WrappedObjectDataProvider nodePlacerProvider;
  private WrappedObjectDataProvider portAssignmentProvider;
  private WrappedObjectDataProvider childComparatorProvider;
  private WrappedObjectDataProvider sourcePortConstraintProvider;
  private WrappedObjectDataProvider targetPortConstraintProvider;

  /**
   * Non-null only while doLayoutCore runs; getShape, createShape and moveSubtree depend on it.
   */
  protected LayoutGraph layoutGraph;

  private NodePlacer defaultNodePlacer;
  /**
   * Used for nodes with no outgoing edges when no placer is registered for them.
   */
  private NodePlacer defaultLeafPlacer = new LeafPlacer();
  private PortAssignment defaultPortAssignment;
  private Comparator defaultChildComparator;
  private boolean integratedNodeLabeling;
  private boolean integratedEdgeLabeling;
  /**
   * When false, the base class hides group nodes before the core layout runs instead of this class
   * handling them.
   */
  private boolean groupingSupported = true;

  /**
   * Maps an anchor node to the NodeList of group nodes whose non-group members all lie in the
   * anchor's subtree; nested groups come before their enclosing ones.
   */
  private NodeMap nodesToGroups;
  /**
   * Maps each non-empty group node to its anchor, the lowest common ancestor of its non-group
   * members.
   */
  private NodeMap groupAnchors;
  private Grouping grouping;

  /**
   * Default constructor.
   */
  public GenericTreeLayouter() {
    // Adapter through which placers obtain new shapes; each call builds a fresh shape from the
    // node's current layout.
    shapeCreator = new DataProviderAdapter() {
      public Object get(final Object dataHolder) {
        final Node node = (Node) dataHolder;
        return createShape(node);
      }
    };
    shapeGetter = new DataProviderAdapter() {
      public Object get(final Object dataHolder) {
        return getShape((Node) dataHolder);
      }
    };

    // A null comparator leaves the existing out-edge order as it is.
    defaultChildComparator = null;

    defaultPortAssignment = new DefaultPortAssignment();
    defaultNodePlacer = new DefaultNodePlacer();

    // Keeps the base class's group hiding the inverse of grouping support from the start.
    setGroupNodeHidingEnabled(!isGroupingSupported());
  }

  public boolean isGroupingSupported() {
    return groupingSupported;
  }

  public void setGroupingSupported(final boolean groupingSupported) {
    this.groupingSupported = groupingSupported;
    // Changing the flag later updates the hiding setting in step.
    setGroupNodeHidingEnabled(!groupingSupported);
  }

  /**
   * Group nodes are hidden while testing, since they are not part of the tree; the test then
   * restores the graph whatever the result.
   */
  protected boolean canLayoutCore(final LayoutGraph graph) {
    if (graph == null) {
      return false;
    } else {
      GraphHider hider = null;
      boolean hasHiddenGroups = false;
      if (groupingSupported && Grouping.isGrouped(graph)) {
        hider = new GraphHider(graph);
        DataProvider dataProvider = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
        for (NodeCursor cursor = graph.nodes(); cursor.ok(); cursor.next()) {
          Node node = cursor.node();
          if (dataProvider.getBool(node)) {
            hider.hide(node);
            hasHiddenGroups = true;
          }
        }
      }
      // A graph that is empty only because all its nodes were group nodes is not rejected by the
      // emptiness test.
      boolean canLayout = (!graph.isEmpty() || hasHiddenGroups) && Trees.isTree(graph);
      if (hider != null) {
        hider.unhideAll();
      }
      return canLayout;
    }
  }

  /**
   * Walks the group hierarchy with list as a worklist; only group nodes are kept and expanded. A
   * group is added before its children enter the worklist, so after the reverse every nested group
   * precedes the groups that enclose it.
   */
  private NodeList collectGroupNodes(Grouping grouping) {
    NodeList groupNodes = new NodeList();
    NodeList list = grouping.getChildren(grouping.getRoot());
    while (!list.isEmpty()) {
      Node node = list.popNode();
      if (grouping.isGroupNode(node)) {
        groupNodes.add(node);
        list.addAll(grouping.getChildren(node));
      }
    }
    groupNodes.reverse();
    return groupNodes;
  }

  protected void doLayoutCore(final LayoutGraph graph) {
    // Group handling applies only when the graph carries grouping data and grouping is supported.
    final boolean doGroups = Grouping.isGrouped(graph) && groupingSupported;
    grouping = null;
    NodeList groupNodes = null;
    GraphHider hider = null;
    if (doGroups) {
      grouping = new Grouping(graph);
      groupNodes = collectGroupNodes(grouping);
      hider = new GraphHider(graph);
      hider.hide(groupNodes);
    }
    // After hiding the groups, an empty graph means there were only group nodes; the graph is
    // restored and nothing is moved.
    if (doGroups && graph.isEmpty() && !groupNodes.isEmpty()) {
      // only group nodes in the graph: nothing to lay out
      hider.unhideAll();
      return;
    } else if (!canLayoutCore(graph)) {
      // Hidden groups are shown again before throwing, so a rejected graph is left as it was.
      if (doGroups) {
        hider.unhideAll();
      }
      throw new WrongGraphStructure("Graph is not a tree");
    }
    layoutGraph = graph;
    // Both maps are disposed in the outer finally block along with the providers.
    shapes = graph.createNodeMap();
    connectorDirections = graph.createNodeMap();

    try {
      // The wrappers must exist before any getter below runs; getters fall back to defaults once
      // they are nulled.
      nodePlacerProvider = WrappedObjectDataProvider.wrapUsingNodeMap(graph, NODE_PLACER_DPKEY);
      portAssignmentProvider = WrappedObjectDataProvider.wrapUsingNodeMap(graph, PORT_ASSIGNMENT_DPKEY);
      childComparatorProvider = WrappedObjectDataProvider.wrapUsingNodeMap(graph, CHILD_COMPARATOR_DPKEY);
      sourcePortConstraintProvider = WrappedObjectDataProvider.wrapUsingEdgeMap(graph, PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
      targetPortConstraintProvider = WrappedObjectDataProvider.wrapUsingEdgeMap(graph, PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);

      // this is necessary since we promise to leave the directions of edges intact.
      // However we always layout bottom-up
      EdgeList ingoingEdges = directTreeEdges();
      // reverseEdges also reverses each edge's bends and swaps its source and target port
      // constraints, so geometry and constraints follow the flipped direction. The call in the
      // finally block below applies the same reversal to restore the input.
      reverseEdges(ingoingEdges);
      // placeSubtrees, sortNodesBottomUp and lowestCommonAncestor find a node's parent through
      // firstInEdge, so they depend on every edge pointing away from the root inside this block.
      try {
        Node root = Trees.getRoot(graph);
        if (doGroups) {
          // Depths are needed by lowestCommonAncestor to lift the deeper node first.
          NodeMap nodesToLevel = computeLevels(graph, root);

          nodesToGroups = graph.createNodeMap();
          groupAnchors = graph.createNodeMap();
          for (NodeCursor cursor = groupNodes.nodes(); cursor.ok(); cursor.next()) {
            Node groupNode = cursor.node();
            // Empty groups and groups holding only other groups get no anchor; their bounds are
            // set later by EmptyGroupBoundsCalculator or the recursive group layout.
            NodeList descendants = getNonGroupDescendants(groupNode, grouping);
            if (!descendants.isEmpty()) {
              // Example: members at depths 2 and 3 below the same depth-1 node anchor the group at
              // that node, so its placer wraps the whole group.
              Node anchor = commonAncestorOf(root, descendants, nodesToLevel);
              groupAnchors.set(groupNode, anchor);
              // The first group for an anchor starts its list; since groupNodes lists inner groups
              // first, each anchor's list keeps that order.
              if (nodesToGroups.get(anchor) == null) {
                NodeList groupList = new NodeList(groupNode);
                nodesToGroups.set(anchor, groupList);
              } else {
                ((NodeList) nodesToGroups.get(anchor)).add(groupNode);
              }
            }
          }
        }
        // Processors are created and pre-processed before any placement, because preProcess may
        // change the placers, port assignments or comparators seen later.
        final List postProcessors = createProcessors(root, graph);
        // Insets are only turned into layer widening when a layered placer has stored
        // distance-to-parent data.
        if (doGroups && !groupNodes.isEmpty() // empty groups do not require insets adjustment
                && graph.getDataProvider(LayeredNodePlacer.DP_KEY_DISTANCE_TO_PARENT_MAP) != null) {
          adjustGroupInsets(groupNodes);
        }
        placeSubtrees(root);
        postProcess(graph, postProcessors);
      } finally {
        // Runs even when placement throws, so the caller always gets its edge directions back
        // before collinear bends are removed.
        reverseEdges(ingoingEdges);
        new RemoveColinearBendsStage().doLayout(graph);
      }
    } finally {
      if (doGroups) {
        hider.unhideAll();
        // With the groups visible again, a RecursiveGroupLayouter with no core layouter only
        // computes group bounds; empty groups keep their current centre.
        new RecursiveGroupLayouter(null, new EmptyGroupBoundsCalculator(new InsetsGroupBoundsCalculator())).doLayout(graph);
        graph.disposeNodeMap(nodesToGroups);
        graph.disposeNodeMap(groupAnchors);
      }
      // Every provider is disposed and nulled, so later calls to the getters use the defaults.
      portAssignmentProvider.dispose();
      portAssignmentProvider = null;
      nodePlacerProvider.dispose();
      nodePlacerProvider = null;
      sourcePortConstraintProvider.dispose();
      sourcePortConstraintProvider = null;
      targetPortConstraintProvider.dispose();
      targetPortConstraintProvider = null;
      childComparatorProvider.dispose();
      childComparatorProvider = null;
      layoutGraph.disposeNodeMap(connectorDirections);
      layoutGraph.disposeNodeMap(shapes);
      connectorDirections = null;
      shapes = null;
      layoutGraph = null;
    }
  }

  /**
   * Each group's top inset is added to the nested nodes on its smallest depth and its bottom inset
   * to those on its largest depth; sums build up across nested groups. Example: members at depths
   * 1, 2, 2 with insets top 5 and bottom 7 give the depth-1 node +5 top and both depth-2 nodes +7
   * bottom.
   */
  private void adjustGroupInsets(NodeList groups) {
    // the top insets of a group are added to its outermost nested nodes, the bottom insets to its innermost ones
    DataProvider distancesToParent = layoutGraph.getDataProvider(LayeredNodePlacer.DP_KEY_DISTANCE_TO_PARENT_MAP);
    DataProvider insetsProvider = layoutGraph.getDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY);
    if (distancesToParent != null && insetsProvider != null) {
      // compute level increments for each node
      NodeMap accumulatedTopOffsets = Maps.createIndexNodeMap(new int[layoutGraph.nodeCount()]);
      NodeMap accumulatedBottomOffsets = Maps.createIndexNodeMap(new int[layoutGraph.nodeCount()]);
      {
        for (NodeCursor cursor = groups.nodes(); cursor.ok(); cursor.next()) {
          Node group = cursor.node();
          Insets insets = (Insets) insetsProvider.get(group);
          if (insets != null) {
            // The extreme start values make the first nested node with levels set both bounds.
            // Ties keep all nodes with the same getDepth() value.
            int highestNested = Integer.MAX_VALUE;
            int lowestNested = Integer.MIN_VALUE;
            NodeList outermost = new NodeList();
            NodeList innermost = new NodeList();
            for (NodeCursor nestedCursor = getNonGroupDescendants(group, grouping).nodes(); nestedCursor.ok(); nestedCursor.next()) {
              Node nested = nestedCursor.node();
              // Nodes without a NodeLayer entry take no part in finding the extreme depths.
              LayeredNodePlacer.NodeLayer levels = (LayeredNodePlacer.NodeLayer) distancesToParent.get(nested);
              if (levels != null) {
                if (levels.getDepth() >= lowestNested) {
                  if (levels.getDepth() > lowestNested) {
                    lowestNested = levels.getDepth();
                    innermost.clear();
                  }
                  innermost.add(nested);
                }
                if (levels.getDepth() <= highestNested) {
                  if (levels.getDepth() < highestNested) {
                    highestNested = levels.getDepth();
                    outermost.clear();
                  }
                  outermost.add(nested);
                }
              }
            }
            for (NodeCursor cursor2 = outermost.nodes(); cursor2.ok(); cursor2.next()) {
              Node outerNode = cursor2.node();
              accumulatedTopOffsets.setInt(outerNode, accumulatedTopOffsets.getInt(outerNode) + insets.top);
            }
            for (NodeCursor cursor2 = innermost.nodes(); cursor2.ok(); cursor2.next()) {
              Node innerNode = cursor2.node();
              accumulatedBottomOffsets.setInt(innerNode, accumulatedBottomOffsets.getInt(innerNode) + insets.bottom);
            }
          }
        }
      }
      // adjust levels
      {
        // Every node with layer data that is placed by a LayeredNodePlacer, directly or wrapped,
        // gets its layer widened by its accumulated offsets.
        for (NodeCursor cursor = layoutGraph.nodes(); cursor.ok(); cursor.next()) {
          Node node = cursor.node();
          LayeredNodePlacer.NodeLayer levels = (LayeredNodePlacer.NodeLayer) distancesToParent.get(node);
          if (levels != null) {
            NodePlacer nodePlacer = getNodePlacer(node);
            // For a GroupPlacer, the result of getWrappedPlacer() is tested for being a
            // LayeredNodePlacer instead.
            if (nodePlacer instanceof GroupPlacer) {
              nodePlacer = ((GroupPlacer) nodePlacer).getWrappedPlacer();
            }
            // Nodes placed by any other kind of placer keep their layers unchanged.
            if (nodePlacer instanceof LayeredNodePlacer) {
              LayeredNodePlacer l = (LayeredNodePlacer) nodePlacer;
              levels.widenLayer(node, this, l.getModificationMatrix(), accumulatedTopOffsets.getInt(node), accumulatedBottomOffsets.getInt(node));
            }
          }
        }
      }
    }
  }

  /**
   * Stores for each node its BFS layer index from root, which is its depth in edges; the root gets
   * 0.
   */
  private NodeMap computeLevels(Graph graph, Node root) {
    NodeMap nodesToLevel = Maps.createIndexNodeMap(new int[graph.nodeCount()]);
    NodeList[] levels = Bfs.getLayers(graph, new NodeList(root));
    for (int i = 0; i < levels.length; i++) {
      for (NodeCursor cursor = levels[i].nodes(); cursor.ok(); cursor.next()) {
        nodesToLevel.setInt(cursor.node(), i);
      }
    }
    return nodesToLevel;
  }

  /**
   * u and v may lie on any levels. The deeper node climbs until both are on the same level, then
   * both climb together until they meet.
   * Example: u on level 1 and v on level 3 lifts v twice first. Levels must come from
   * computeLevels for the same root, and edges must point away from it.
   */
  private static Node lowestCommonAncestor(Node u, Node v, NodeMap nodesToLevel) {
    if (u == v) {
      return u;
    }
    while (nodesToLevel.getInt(u) < nodesToLevel.getInt(v)) {
      v = v.firstInEdge().source();
    }
    while (nodesToLevel.getInt(u) > nodesToLevel.getInt(v)) {
      u = u.firstInEdge().source();
    }
    // Both nodes are now on the same level, so they climb in lockstep and meet at the lowest
    // common ancestor.
    while (u != v) {
      u = u.firstInEdge().source();
      v = v.firstInEdge().source();
    }
    return u;
  }

  /**
   * Folds lowestCommonAncestor over the list; the first step compares the first node with itself.
   * Reaching the root ends the loop early, since no ancestor lies higher. The list must not be
   * empty.
   */
  private static Node commonAncestorOf(Node root, NodeList nodes, NodeMap nodesToLevel) {
    Node v = nodes.firstNode();
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      v = lowestCommonAncestor(v, nc.node(), nodesToLevel);
      if (v == root) {
        return v;
      }
    }
    return v;
  }

  /**
   * Leaves out nested group nodes, so only real tree nodes count as members of a group.
   */
  private NodeList getNonGroupDescendants(Node groupNode, Grouping grouping) {
    NodeList descendants = grouping.getDescendants(groupNode);
    NodeList nonGroupDescendants = new NodeList();
    for (NodeCursor cursor = descendants.nodes(); cursor.ok(); cursor.next()) {
      Node descendant = cursor.node();
      if (!grouping.isGroupNode(descendant)) {
        nonGroupDescendants.add(descendant);
      }
    }
    return nonGroupDescendants;
  }

  /**
   * Runs three passes over the bottom-up order. Root to leaves: sort children and fix each child's
   * connector direction, which a child's own placement reads. Leaves to root: place each subtree
   * and record how far the parent's placer moved each child shape. Root to leaves again: add each
   * parent's accumulated offset to its children and move them by it.
   */
  private void placeSubtrees(final Node root) {
    final Node[] topologicallySortedNodes = sortNodesBottomUp(root);
    for (int i = topologicallySortedNodes.length - 1; i >= 0; i--) {
      final Node node = topologicallySortedNodes[i];

      if (node.outDegree() > 0) {

        final Comparator comparator = getChildComparator(node);
        if (comparator != null) {
          node.sortOutEdges(comparator);
        }

        // Must happen for all nodes before the next pass, because placeSubtree reads the direction
        // stored here for its own node.
        getNodePlacer(node).determineChildConnectors(node, connectorDirections);
      }
    }
    for (int i = 0; i < topologicallySortedNodes.length; i++) {
      final Node node = topologicallySortedNodes[i];
      // Children were placed earlier in this order, so their shapes exist when their origins are
      // saved.
      saveOrigins(node);
      final SubtreeShape shape = placeSubtree(node);
      shapes.set(node, shape);
      computeRelativeOffsets(node);
    }
    // Example: the root's placer moves A by (0,40) and A's placer moves B by (20,0). Then A keeps
    // (0,40) and is moved by 0, while B becomes (20,40) and is moved by (0,40).
    for (int i = topologicallySortedNodes.length - 1; i >= 0; i--) {
      double dx = 0.0d;
      double dy = 0.0d;

      final Node node = topologicallySortedNodes[i];
      // The root has no parent and its dx and dy are never set by saveOrigins, so it moves by
      // nothing.
      if (node != root) {
        final SubtreeShape parentShape = getShape(node.firstInEdge().source());
        dx = parentShape.dx;
        dy = parentShape.dy;
      }
      final SubtreeShape shape = getShape(node);
      shape.dx += dx;
      shape.dy += dy;
      moveSubtree(node, dx, dy);
    }
  }

  /**
   * Visits nodes depth-first with pendingNodes as a stack. A node is popped before its children
   * are pushed, so each preProcess runs before any descendant's placer is looked up here. addFirst
   * makes descendants' processors come before their ancestors' in the returned list.
   */
  private List createProcessors(final Node root, final LayoutGraph graph) {
    YList postProcessors = new YList();
    final YList pendingNodes = new YList();
    pendingNodes.add(root);
    while (!pendingNodes.isEmpty()) {
      final Node node = (Node) pendingNodes.popLast();
      final NodePlacer nodePlacer = getNodePlacer(node);
      final Processor processor = nodePlacer.createProcessor(this, graph, node);
      if (processor != null) {
        // The map views let preProcess write entries into the wrapped providers.
        processor.preProcess(nodePlacerProvider.getDataMapView(),
                             portAssignmentProvider.getDataMapView(),
                             childComparatorProvider.getDataMapView());
        postProcessors.addFirst(processor);
      }
      for (Edge outEdge = node.firstOutEdge(); outEdge != null; outEdge = outEdge.nextOutEdge()) {
        pendingNodes.add(outEdge.target());
      }
    }
    return postProcessors;
  }

  /**
   * Edge labels are moved into absolute position before any processor runs its post-processing.
   */
  private void postProcess(LayoutGraph graph, List postProcessors) {
    translateEdgeLabels(graph);
    for (Iterator iterator = postProcessors.iterator(); iterator.hasNext();) {
      final Processor processor = (Processor) iterator.next();
      if (processor != null) {
        processor.postProcess();
      }
    }
  }

  /**
   * Adds the target node's upper-left corner to each edge label location; example: a label at
   * (3,-4) with its target at (100,50) ends at (103,46). Does nothing unless edge labeling is
   * integrated and label data is present.
   */
  private void translateEdgeLabels(LayoutGraph graph) {
    if (!integratedEdgeLabeling) {
      return;
    }
    DataProvider edgeLabelLayoutProvider = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
    if (edgeLabelLayoutProvider == null) {
      return;
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      NodeLayout targetLayout = graph.getNodeLayout(edge.target());
      LabelLayoutData[] labelLayouts = (LabelLayoutData[]) edgeLabelLayoutProvider.get(edge);
      if (labelLayouts != null) {
        for (int i = 0; i < labelLayouts.length; i++) {
          LabelLayoutData currLabelLayout = labelLayouts[i];
          double cx = currLabelLayout.getX();
          double cy = currLabelLayout.getY();
          currLabelLayout.setLocation(cx + targetLayout.getX(), cy + targetLayout.getY());
        }
      }
    }
  }

  /**
   * Before the parent's placer runs, dx and dy of each child shape hold its current origin.
   */
  private void saveOrigins(final Node node) {
    for (Edge outEdge = node.firstOutEdge(); outEdge != null; outEdge = outEdge.nextOutEdge()) {
      final SubtreeShape shape = getShape(outEdge.target());
      shape.dx = shape.getOriginX();
      shape.dy = shape.getOriginY();
    }
  }

  /**
   * After placement, dx and dy become the distance the parent's placer moved the child; example:
   * origin x 10 before and 25 after gives dx 15.
   */
  private void computeRelativeOffsets(final Node node) {
    for (Edge outEdge = node.firstOutEdge(); outEdge != null; outEdge = outEdge.nextOutEdge()) {
      final SubtreeShape shape = getShape(outEdge.target());
      shape.dx = shape.getOriginX() - shape.dx;
      shape.dy = shape.getOriginY() - shape.dy;
    }
  }

  protected SubtreeShape getShape(final Node node) {
    return (SubtreeShape) shapes.get(node);
  }

  private void moveSubtree(final Node node, final double xOffset, final double yOffset) {
    final SubtreeShape shape = getShape(node);
    shape.move(xOffset, yOffset);

    // Shape move() does not move the bends of the outgoing edges,
    // so they are moved here by the shape's accumulated offset
    for (Edge outEdge = node.firstOutEdge(); outEdge != null; outEdge = outEdge.nextOutEdge()) {
      // get layout of current edge
      final EdgeLayout edgeLayout = layoutGraph.getEdgeLayout(outEdge);

      for (int i = 0; i < edgeLayout.pointCount(); i++) {
        final YPoint point = edgeLayout.getPoint(i);
        // Each edge point moves by the node's total offset, not just its parent's.
        edgeLayout.setPoint(i, point.x + shape.dx, point.y + shape.dy);
      }
    }
  }

  /**
   * Ports are assigned before the placer runs so it can use the port positions; edge labels are
   * added to the finished shape afterwards.
   */
  protected SubtreeShape placeSubtree(final Node node) {
    final PortAssignment portAssignment = getPortAssignment(node);
    final NodePlacer placer = getNodePlacer(node);

    // assign ports
    portAssignment.assignPorts(layoutGraph, node);

    // place subtree
    final SubtreeShape shape =
            placer.placeSubtree(shapeCreator, shapeGetter, layoutGraph,
                                node, (byte) connectorDirections.getInt(node));

    if (isIntegratedEdgeLabeling()) {
      final LabelTranslator translator = new LabelTranslator(node, layoutGraph);
      translator.placeEdgeLabels(shape,
                        (byte) connectorDirections.getInt(node),
                        labelingDistance);
    }

    return shape;
  }

  /**
   * After a layout run the provider is null, so only the default is returned.
   */
  protected PortAssignment getPortAssignment(final Node node) {
    if (portAssignmentProvider != null) {
      final PortAssignment portAssignment =
        (PortAssignment) portAssignmentProvider.get(node);
      if (portAssignment != null) {
        return portAssignment;
      }
    }
    return defaultPortAssignment;
  }

  protected Comparator getChildComparator(final Node node) {
    if (childComparatorProvider != null) {
      final Comparator comparator =
        (Comparator) childComparatorProvider.get(node);
      if (comparator != null) {
        return comparator;
      }
    }
    return defaultChildComparator;
  }

  /**
   * A registered placer comes first; otherwise the choice depends on out-degree, so nodes with
   * children get the default node placer and leaves get the leaf placer. Each result then goes
   * through wrapWithGroupPlacer.
   */
  protected NodePlacer getNodePlacer(final Node node) {
    NodePlacer placer   = null;

    if (nodePlacerProvider != null) {
      placer = (NodePlacer) nodePlacerProvider.get(node);
    }

    if (placer != null) {
      return wrapWithGroupPlacer(node, placer);
    } else if (node.outDegree() > 0) {
      return wrapWithGroupPlacer(node, defaultNodePlacer);
    } else {
      return wrapWithGroupPlacer(node, defaultLeafPlacer);
    }
  }

  /**
   * For a node that anchors groups, builds a chain of GroupPlacers, one per anchored group in list
   * order, so the first group is wrapped innermost. Example: G1 nested in G2, both anchored at n,
   * gives GroupPlacer(G2, GroupPlacer(G1, placer)). A new chain is built on every call.
   */
  private NodePlacer wrapWithGroupPlacer(Node node, NodePlacer placer) {
    if (grouping != null  && nodesToGroups != null && nodesToGroups.get(node) != null) {
      DataProvider insetsProvider = layoutGraph.getDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY);
      NodeList anchoredGroups = (NodeList) nodesToGroups.get(node);
      GroupPlacer grouper = null;
      for (NodeCursor groupCursor = anchoredGroups.nodes(); groupCursor.ok(); groupCursor.next()) {
        Node group = groupCursor.node();
        Insets groupInsets = insetsProvider == null ? null : (Insets) insetsProvider.get(group);
        NodeList groupNodes = grouping.getDescendants(group);
        if (grouper == null) {
          grouper = new GroupPlacer(placer, group, groupNodes, shapes, groupAnchors, groupInsets);
        } else {
          grouper = new GroupPlacer(grouper, group, groupNodes, shapes, groupAnchors, groupInsets);
        }
      }
      return grouper;
    }
    return placer;
  }

  /**
   * The shape starts from the node's current layout; node labels are added to its outline only
   * when node labeling is integrated.
   */
  protected SubtreeShape createShape(final Node node) {
    final NodeLayout theLayout = layoutGraph.getNodeLayout(node);
    final SubtreeShape theShape = new SubtreeShape(node, theLayout);

    if (integratedNodeLabeling) {
      final LabelTranslator translator = new LabelTranslator(node, layoutGraph);
      translator.addNodeLabels(theShape);
    }

    return theShape;
  }

  /**
   * Starts from all leaves and emits a node once all its children are emitted, reducing the
   * parent's child count on each emission. In a tree rooted at root every node follows all its
   * children and root comes last, which placeSubtrees depends on. The node array is reused as the
   * result.
   */
  protected Node[] sortNodesBottomUp(Node root) {
    final List nodeStack = new ArrayList(layoutGraph.N());

    int[] numberOfChildren = new int[layoutGraph.N()];
    Node[] nodes = layoutGraph.getNodeArray();
    for (int i = 0; i < nodes.length; i++) {
      final int numOfChildren = nodes[i].outDegree();
      numberOfChildren[i] = numOfChildren;
      if (numOfChildren == 0) {
        nodeStack.add(nodes[i]);
      }
    }
    int index = 0;
    while (!(nodeStack.isEmpty())) {
      final Node node = (Node) nodeStack.remove(nodeStack.size() - 1);
      if (node != root) {
        final Node parent = node.firstInEdge().source();
        if (--numberOfChildren[parent.index()] == 0) {
          nodeStack.add(parent);
        }
      }
      nodes[index++] = node;
    }

    // Fewer nodes than N means some non-root node has no path down to a leaf that reaches root, so
    // the graph is not a tree with this root.
    if (index != layoutGraph.N()) {
      throw new RuntimeException("Not all nodes found!");
    }

    return nodes;
  }

  /**
   * Each edge in the list from Trees.directTree is reversed once here, in structure only with no
   * layout change; doLayoutCore then passes the same list to reverseEdges.
   */
  protected EdgeList directTreeEdges() {
    final EdgeList ingoing = Trees.directTree(layoutGraph);
    for (EdgeCursor ec = ingoing.edges(); ec.ok(); ec.next()) {
      layoutGraph.reverseEdge(ec.edge());
    }
    return ingoing;
  }

  /**
   * Valid only during a layout run, when the provider wraps a writable edge map.
   */
  protected DataAcceptor getSourcePortConstraints() {
    return (DataMap) sourcePortConstraintProvider.getWrappingProvider();
  }
  protected DataAcceptor getTargetPortConstraints() {
    return (DataMap) targetPortConstraintProvider.getWrappingProvider();
  }

  /**
   * Reverses each edge's layout and structure and swaps its port constraints, so a constraint
   * stays at the same end node. Example: a north source constraint at a on a→b becomes a north
   * target constraint at a on b→a. Applying it twice restores the input.
   */
  protected void reverseEdges(EdgeList edgeList) {
    for (ListCell cell = edgeList.firstCell(); cell != null; cell = cell.succ()) {
      final Edge edge = (Edge) cell.getInfo();
      LayoutTool.reverseEdgeLayout(layoutGraph.getLayout(edge));
      final PortConstraint spc = PortConstraint.getSPC(layoutGraph, edge);
      final PortConstraint tpc = PortConstraint.getTPC(layoutGraph, edge);
      layoutGraph.reverseEdge(edge);
      getSourcePortConstraints().set(edge, tpc);
      getTargetPortConstraints().set(edge, spc);
    }
  }

  /**
   * Returns the default {@link y.layout.tree.NodePlacer} for non-leaf nodes.
   * @return the default node placer for non-leaf nodes.
   * @see #setDefaultNodePlacer(NodePlacer)
   */
  public NodePlacer getDefaultNodePlacer() {
    return defaultNodePlacer;
  }

  /**
   * Specifies the default {@link y.layout.tree.NodePlacer} for non-leaf nodes.
   * @param defaultNodePlacer the new default node placer for non-leaf nodes.
   * @see #getDefaultNodePlacer()
   */
  public void setDefaultNodePlacer(final NodePlacer defaultNodePlacer) {
    this.defaultNodePlacer = defaultNodePlacer;
  }

  /**
   * Returns the default {@link y.layout.tree.NodePlacer} for leaf nodes.
   * @return the default node placer for leaf nodes.
   * @see #setDefaultLeafPlacer(NodePlacer)
   */
  public NodePlacer getDefaultLeafPlacer() {
    return defaultLeafPlacer;
  }

  /**
   * Specifies the default {@link y.layout.tree.NodePlacer} for leaf nodes.
   * @param defaultLeafPlacer the new default node placer for leaf nodes.
   * @see #getDefaultLeafPlacer()
   */
  public void setDefaultLeafPlacer(final NodePlacer defaultLeafPlacer) {
    this.defaultLeafPlacer = defaultLeafPlacer;
  }

  /**
   * Returns the default {@link y.layout.tree.PortAssignment} for this layouter.
   * @return the default port assignment.
   * @see #setDefaultPortAssignment(PortAssignment)
   */
  public PortAssignment getDefaultPortAssignment() {
    return defaultPortAssignment;
  }

  /**
   * Specifies the default {@link y.layout.tree.PortAssignment} for this layouter.
   * @param defaultPortAssignment the new default port assignment.
   * @see #getDefaultPortAssignment()
   */
  public void setDefaultPortAssignment(final PortAssignment defaultPortAssignment) {
    this.defaultPortAssignment = defaultPortAssignment;
  }

  /**
   * Returns the default {@link java.util.Comparator} for sorting child nodes.
   * This default comparator is used when node-specific comparators are not
   * registered. If <code>null</code> is returned, no sorting will happen and
   * <code>#doLayout(LayoutGraph)</code> relies on that fact that the child
   * edges are already ordered appropriately.
   * @return the default comparator for child nodes.
   * @see #setDefaultChildComparator(java.util.Comparator)
   */
  public Comparator getDefaultChildComparator() {
    return defaultChildComparator;
  }

  /**
   * Specifies the default {@link java.util.Comparator} for sorting child nodes.
   * This default comparator is used when node-specific comparators are not
   * registered. <code>null</code> can be specified in order to bypass sorting
   * during layout.
   * @param defaultChildComparator the default comparator to be used.
   * @see #getDefaultChildComparator()
   */
  public void setDefaultChildComparator(final Comparator defaultChildComparator) {
    this.defaultChildComparator = defaultChildComparator;
  }

  /**
   * Specifies whether or not the labeling for nodes is integrated into this
   * layouter, i.e. node labels are considered during layout.
   * @param enabled whether or not to integrate labeling during layout.
   * @see #isIntegratedNodeLabeling()
   */
  public void setIntegratedNodeLabeling(boolean enabled) {
    this.integratedNodeLabeling = enabled;
    updateLabelLayouter();
  }

  /**
   * With neither labeling flag on, the label stage is switched off; otherwise a new
   * LabelLayoutTranslator is installed, whose edge settings follow the edge flag and whose node
   * setting follows the node flag.
   */
  private void updateLabelLayouter() {
    if (!integratedEdgeLabeling && !integratedNodeLabeling) {
      setLabelLayouterEnabled(false);
    } else {
      setLabelLayouter(new LabelLayoutTranslator());
      LayoutStage translator = getLabelLayouter();
      // Throws if the stage read back is not the translator type just set.
      if (!(translator instanceof LabelLayoutTranslator)) {
        throw new IllegalStateException("No LabelLayoutTranslator registered");
      }
      ((LabelLayoutTranslator) translator).setTranslateEdgeLabelsEnabled(integratedEdgeLabeling);
      ((LabelLayoutTranslator) translator).setWriteBackEdgeLabelsEnabled(integratedEdgeLabeling);
      ((LabelLayoutTranslator) translator).setTranslateNodeLabelsEnabled(integratedNodeLabeling);
      setLabelLayouterEnabled(true);
    }
  }

  /**
   * Returns whether or not the labeling aspect of this layouter is integrated
   * into this layouter.
   * @return whether or not node labels are integrated into this layouter.
   * @see #setIntegratedNodeLabeling(boolean)
   */
  public boolean isIntegratedNodeLabeling() {
    return integratedNodeLabeling;
  }

  /**
   * Returns whether or not the labeling aspect of this layouter is integrated
   * into this layouter.
   * @return whether or not edge labels are integrated into this layouter.
   * @see #setIntegratedEdgeLabeling(boolean)
   */
  public boolean isIntegratedEdgeLabeling() {
    return integratedEdgeLabeling;
  }

  /**
   * Specifies whether or not the labeling for edges is integrated into this
   * layouter, i.e. edge labels are considered during layout.
   * @param enabled whether or not to integrate labeling during layout.
   * @see #isIntegratedEdgeLabeling()
   */
  public void setIntegratedEdgeLabeling(boolean enabled) {
    this.integratedEdgeLabeling = enabled;
    updateLabelLayouter();
  }

  /**
   * Border line indices are 0 top, 1 right, 2 bottom, 3 left. Horizontal lines run along x with y
   * as value; vertical lines run along y with x as value. Top and left keep minimum values, right
   * and bottom keep maximum values.
   */
  public static final class SubtreeShape {

    /**
     * Each direction is a single bit.
     */
    public static final byte DIRECTION_NORTH = 1 << 0;
    public static final byte DIRECTION_EAST = 1 << 1;
    public static final byte DIRECTION_SOUTH = 1 << 2;
    public static final byte DIRECTION_WEST = 1 << 3;

    private BorderLine[] borderLines = new BorderLine[4];

    /**
     * Scratch offsets for GenericTreeLayouter: first the saved origin, then the displacement from
     * the parent's placer, finally the accumulated offset from all ancestors.
     */
    double dx;
    double dy;

    private double originX;
    private double originY;

    /**
     * Stored relative to the origin so they follow every move; the last one, if any, serves as the
     * connector.
     */
    private List targetPoints;
    /**
     * The connector is kept relative to the origin.
     */
    private double connectorX;
    private double connectorY;
    private byte connectorDirection;
    private Node node;
    private NodeLayout nodeLayout;

    /**
     * A zero or negative size becomes 1 wide or high, centred on the original position; example: x
     * 10 with width 0 gives origin 9.5 spanning 9.5 to 10.5. The connector is the relative target
     * point shifted from node centre to top-left; example: a 40 by 20 node with target point
     * (0,-10) gives (20,0).
     */
    SubtreeShape(final Node node, final NodeLayout layout){
      this.node = node;
      this.nodeLayout = layout;

      originX = layout.getX();
      originY = layout.getY();

      double width = layout.getWidth();
      if (width <= 0.0d) {
        width = 1.0d;
        originX -= 0.5d;
      }

      double height = layout.getHeight();
      if (height <= 0.0d) {
        height = 1.0d;
        originY -= 0.5d;
      }

      borderLines[0] = new BorderLine(0.0d, width, 0.0d);
      borderLines[0].addOffset(originX);
      borderLines[0].addValueOffset(originY);

      borderLines[2] = new BorderLine(0.0d, width, 0.0d);
      borderLines[2].addOffset(originX);
      borderLines[2].addValueOffset(originY + height);

      borderLines[1] = new BorderLine(0.0d, height, 0.0d);
      borderLines[1].addOffset(originY);
      borderLines[1].addValueOffset(originX + width);

      borderLines[3] = new BorderLine(0.0d, height, 0.0d);
      borderLines[3].addOffset(originY);
      borderLines[3].addValueOffset(originX);

      if (node.inDegree() > 0) {
        YPoint connector = ((LayoutGraph) node.getGraph()).getTargetPointRel(node.firstInEdge());
        connectorX = connector.x + (width * 0.5d);
        connectorY = connector.y + (height * 0.5d);
      } else {
        // node is root
        connectorX = 0.0d;
        connectorY = 0.0d;
      }

      this.connectorDirection = DIRECTION_NORTH;
    }

    /**
     * Gets the rectangle that represents the core bounds of the underlying node.
     * @return the rectangle that represents the core bounds
     */
    public Rectangle2D.Double getCoreBounds() {
      // Reads the node layout as it is now, without the labels, edges or children held in the
      // border lines.
      return new Rectangle2D.Double(nodeLayout.getX(), nodeLayout.getY(), nodeLayout.getWidth(), nodeLayout.getHeight());
    }

    /**
     * Spans the extreme values of all four border lines.
     */
    public Rectangle2D getBounds() {
      double minX = getMinX();
      double minY = getMinY();
      return new Rectangle2D.Double(minX, minY, getMaxX() - minX, getMaxY() - minY);
    }

    /**
     * Returns the x-coordinate of the connector point for this subtree shape.
     * All adjacent edges are routed to or from this point.
     * @return the x-coordinate of the connector point.
     */
    public double getConnectorX() {
      // Returns the last added target point when there is one, otherwise the node's own connector;
      // both are kept relative to the origin, so both follow moves.
      if (targetPoints == null) {
        return connectorX + originX;
      } else {
        return ((YPoint)targetPoints.get(targetPoints.size()-1)).x + originX;
      }
    }

    /**
    * Returns the y-coordinate of the connector point for this subtree shape.
    * All adjacent edges are routed to or from this point.
    * @return the y-coordinate of the connector point.
    */
    public double getConnectorY() {
      if (targetPoints == null) {
        return connectorY + originY;
      } else {
        return ((YPoint)targetPoints.get(targetPoints.size()-1)).y + originY;
      }
    }

    /**
     * Adds segments from the connector through each target point in order, so the outline covers
     * that part of the edge.
     */
    public void updateConnectorShape() {
      if (targetPoints != null) {
        double x = connectorX + originX;
        double y = connectorY + originY;
        for (int i = 0; i < targetPoints.size(); i++) {
          YPoint point = (YPoint)targetPoints.get(i);
          addLineSegment(x, y, point.x + originX, point.y + originY);
          x = point.x + originX;
          y = point.y + originY;
        }
      }
    }

    /**
     * Takes absolute coordinates and stores them relative to the current origin.
     */
    public void addTargetPoint(double x, double y) {
      if (targetPoints == null) {
        targetPoints = new ArrayList(8);
      }
      targetPoints.add(new YPoint(x - originX, y - originY));
    }

    /**
     * Covers the whole edge path from its absolute source point through every bend to its absolute
     * target point.
     */
    public void addEdgeSegments(LayoutGraph graph, Edge edge) {
      EdgeLayout el = graph.getEdgeLayout(edge);
      YPoint pt = graph.getSourcePointAbs(edge);
      double x = pt.x;
      double y = pt.y;
      for (int i = 0; i < el.pointCount(); i++) {
        pt = el.getPoint(i);
        addLineSegment(x, y, pt.x, pt.y);
        x = pt.x;
        y = pt.y;
      }
      pt = graph.getTargetPointAbs(edge);
      addLineSegment(x, y, pt.x, pt.y);
    }

    /**
     * Appends the last added point first, so the point reported by getConnectorX/Y comes first in
     * the edge.
     */
    public void appendTargetPoints(EdgeLayout edgeLayout) {
      if (targetPoints != null) {
        for (int i = targetPoints.size()-1; i >= 0; i--) {
          YPoint point = (YPoint)targetPoints.get(i);
          edgeLayout.addPoint(point.x + originX, point.y + originY);
        }
      }
    }

    public byte getConnectorDirection() {
      return this.connectorDirection;
    }

    /**
     * Pushes each border outward over the segment's extent. For a segment parallel to an axis, the
     * borders across it get an interval widened by 0.5 each side so it has a length; example:
     * (0,5) to (10,5) sets left and right over y 4.5 to 5.5.
     */
    public void addLineSegment(final double sx, final double sy, final double tx, final double ty)
    {
      final double minX = Math.min(sx, tx);
      final double minY = Math.min(sy, ty);
      final double maxX = Math.max(sx, tx);
      final double maxY = Math.max(sy, ty);

      if (sx != tx) {
        if (sy != ty) {
          borderLines[0].setMinValue(minX, maxX, minY);
          borderLines[1].setMaxValue(minY, maxY, maxX);
          borderLines[2].setMaxValue(minX, maxX, maxY);
          borderLines[3].setMinValue(minY, maxY, minX);
        } else {
          borderLines[0].setMinValue(minX, maxX, minY);
          borderLines[1].setMaxValue(minY - 0.5, maxY + 0.5, maxX);
          borderLines[2].setMaxValue(minX, maxX, maxY);
          borderLines[3].setMinValue(minY - 0.5, maxY + 0.5, minX);
        }
      } else {
        if (sy != ty) {
          borderLines[0].setMinValue(minX - 0.5, maxX + 0.5, minY);
          borderLines[1].setMaxValue(minY, maxY, maxX);
          borderLines[2].setMaxValue(minX - 0.5, maxX + 0.5, maxY);
          borderLines[3].setMinValue(minY, maxY, minX);
        } else {
          borderLines[0].setMinValue(minX - 0.5, maxX + 0.5, minY);
          borderLines[1].setMaxValue(minY - 0.5, maxY + 0.5, maxX);
          borderLines[2].setMaxValue(minX - 0.5, maxX + 0.5, maxY);
          borderLines[3].setMinValue(minY - 0.5, maxY + 0.5, minX);
        }
      }
    }

    /**
     * Extends each border over the rectangle's sides; w and h are width and height.
     */
    public void addBoundsToShape(final double x, final double y, final double w, final double h)
    {
      final BorderLine top = getBorderLine(0);
      final BorderLine right = getBorderLine(1);
      final BorderLine bottom = getBorderLine(2);
      final BorderLine left = getBorderLine(3);

      top.setMinValue(x, x + w, y);
      bottom.setMaxValue(x, x + w, y + h);
      right.setMaxValue(y, y + h, x + w);
      left.setMinValue(y, y + h, x);
    }

    /**
     * Keeps the outer extreme of both outlines on each side: minimum for top and left, maximum for
     * right and bottom.
     */
    public void mergeWith(final SubtreeShape otherShape) {
      borderLines[0].mergeWithMin(otherShape.borderLines[0]);
      borderLines[1].mergeWithMax(otherShape.borderLines[1]);
      borderLines[2].mergeWithMax(otherShape.borderLines[2]);
      borderLines[3].mergeWithMin(otherShape.borderLines[3]);
    }

    /**
     * The start of the horizontal lines and the smallest value of the left line together give the
     * leftmost point.
     */
    public double getMinX(){
      return Math.min(borderLines[0].getMin(),
                      Math.min(borderLines[2].getMin(), borderLines[3].getMinValue()));
    }

    public double getMinY(){
      return Math.min(borderLines[0].getMinValue(),
                      Math.min(borderLines[1].getMin(), borderLines[3].getMin()));
    }

    public double getMaxX(){
      return Math.max(borderLines[0].getMax(),
                      Math.max(borderLines[2].getMax(), borderLines[1].getMaxValue()));
    }

    public double getMaxY(){
      return Math.max(borderLines[1].getMax(),
                      Math.max(borderLines[2].getMaxValue(), borderLines[3].getMax()));
    }

    public BorderLine getBorderLine(int borderLineIndex) {
      return borderLines[borderLineIndex];
    }

    /**
     * Horizontal lines shift their span by dx and value by dy, vertical lines the reverse; the
     * node layout moves as well, so moving a shape moves its node.
     */
    public void move(final double dx, final double dy){
      borderLines[0].addOffset(dx);
      borderLines[0].addValueOffset(dy);

      borderLines[1].addOffset(dy);
      borderLines[1].addValueOffset(dx);

      borderLines[2].addOffset(dx);
      borderLines[2].addValueOffset(dy);

      borderLines[3].addOffset(dy);
      borderLines[3].addValueOffset(dx);

      originX += dx;
      originY += dy;
      nodeLayout.setLocation(nodeLayout.getX() + dx, nodeLayout.getY() + dy);
    }

    public double getOriginX() {
      return originX;
    }

    public double getOriginY() {
      return originY;
    }

    /**
     * The copy gets its own DefaultNodeLayout so the real node is not moved; assignValuesTo then
     * overwrites the values the constructor derived from it.
     */
    public SubtreeShape createCopy(final AbstractRotatableNodePlacer.Matrix matrix) {
      SubtreeShape copy = new SubtreeShape(node, new DefaultNodeLayout());
      copy.connectorDirection = connectorDirection;
      assignValuesTo(copy, matrix);
      return copy;
    }

    /**
     * Creates a copy of the given border lines and at the same time
     * exchanges the array position of each line according to the specified direction.
     * Additionally, the space between parallel lines may be swapped optionaly.
     * @param matrix the matrix to apply to the nodes of the shape.
     */
    public void assignValuesTo(final SubtreeShape copy, final AbstractRotatableNodePlacer.Matrix matrix) {
      // Transforms node size, origin, connector and target points by the matrix and rotates the
      // border lines. Each line is copied, mirrored or with swapped spaces depending on the signs
      // of the transform's rows, and stored at the index its transformed direction maps to. dx and
      // dy are not copied.
      AbstractRotatableNodePlacer.Direction nodeSize =
              AbstractRotatableNodePlacer.Direction.of(
                      nodeLayout.getWidth(),
                      nodeLayout.getHeight()).transform(matrix);
      copy.nodeLayout.setSize(nodeSize.get(0), nodeSize.get(1));
      
      AbstractRotatableNodePlacer.Direction origin =
              AbstractRotatableNodePlacer.Direction.of(originX, originY).transform(matrix);
      copy.originX = origin.get(0);
      copy.originY = origin.get(1);
      copy.nodeLayout.setLocation(origin.get(0), origin.get(1));

      AbstractRotatableNodePlacer.Direction connector =
              AbstractRotatableNodePlacer.Direction.of(connectorX, connectorY).transform(matrix);
      copy.connectorX = connector.get(0);
      copy.connectorY = connector.get(1);

      BorderLine[] rotatedBorderLines = new BorderLine[4];
      for (int i = 0; i < borderLines.length; i++) {
        BorderLine borderLine = borderLines[i];
        AbstractRotatableNodePlacer.Matrix inverse = matrix.getTransform();
        BorderLine copiedBorderLine;
        // Top and bottom lines read the row signs the other way round from left and right when
        // choosing mirroring and space swapping.
        if (i == 0 || i == 2) {
          AbstractRotatableNodePlacer.Direction row0 = inverse.getRow(0);
          AbstractRotatableNodePlacer.Direction row1 = inverse.getRow(1);

          boolean swapSpaces = row0.getSign() < 0;
          boolean mirrored = row1.getSign() < 0;
          copiedBorderLine = borderLine.createCopy(mirrored, swapSpaces);
        } else {
          AbstractRotatableNodePlacer.Direction row0 = inverse.getRow(0);
          AbstractRotatableNodePlacer.Direction row1 = inverse.getRow(1);

          boolean mirrored = row0.getSign() < 0;
          boolean swapSpaces = row1.getSign() < 0;
          copiedBorderLine = borderLine.createCopy(mirrored, swapSpaces);
        }
        // Finds which side the transformed direction of side i lands on, so each copied line ends
        // up on its new side.
        int borderLineIndex = AbstractRotatableNodePlacer.Direction
                .fromIndex(i)
                .transform(matrix)
                .toIndex();
        rotatedBorderLines[borderLineIndex] = copiedBorderLine;
      }
      copy.borderLines = rotatedBorderLines;

      if (targetPoints != null) {
        List rotatedTargetPoints = new ArrayList();
        for (Iterator it = targetPoints.iterator(); it.hasNext();) {
          YPoint targetPoint = (YPoint)it.next();
          AbstractRotatableNodePlacer.Direction rotatedPoint =
                  AbstractRotatableNodePlacer.Direction.of(targetPoint.x, targetPoint.y).transform(matrix);
          rotatedTargetPoints.add(new YPoint(rotatedPoint.get(0), rotatedPoint.get(1)));
        }
        copy.targetPoints = rotatedTargetPoints;
      }
    }

    Node getNode() {
      return node;
    }

    NodeLayout getNodeLayout() {
      return nodeLayout;
    }

    public String toString() {
      return "SubtreeShape{" +
             "x=" + originX +
             ", y=" + originY +
             ", dx=" + dx +
             ", dy=" + dy +
             ", borderLines=" + (borderLines == null ? null : Arrays.asList(borderLines)) +
             '}';
    }
  }

  /**
   * For a group with no children, the delegate's rectangle is re-centred on the group's current
   * centre; example: 30 by 20 at centre (100,50) becomes (85,40,30,20). Groups with children use
   * the delegate unchanged.
   */
  private static final class EmptyGroupBoundsCalculator implements GroupBoundsCalculator {
    private final GroupBoundsCalculator delegate;

    public EmptyGroupBoundsCalculator(GroupBoundsCalculator delegate) {
      this.delegate = delegate;
    }

    public Rectangle2D calculateBounds(LayoutGraph graph, Node groupNode, NodeList childNodes) {
      if (childNodes.isEmpty()) {
        Rectangle2D bounds = delegate.calculateBounds(graph, groupNode, childNodes);
        double x = graph.getCenterX(groupNode);
        double y = graph.getCenterY(groupNode);
        bounds.setFrame(x - bounds.getWidth() * 0.5d,
                        y - bounds.getHeight() * 0.5d,
                        bounds.getWidth(),
                        bounds.getHeight());
        return bounds;
      } else {
        return delegate.calculateBounds(graph, groupNode, childNodes);
      }
    }
  }
}
