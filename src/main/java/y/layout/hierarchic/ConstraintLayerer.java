package y.layout.hierarchic;

import java.util.HashMap;

import y.algo.GraphChecker;
import y.algo.GraphConnectivity;
import y.algo.NodeOrders;
import y.algo.RankAssignments;
import y.base.DataMap;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;
import y.layout.DefaultLayoutGraph;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.util.D;
import y.util.DataProviders;
import y.util.GraphHider;
import y.util.GraphPartitionManager;
import y.util.Maps;

/**
 *	This class is able to place nodes into layers with respect to user defined
 *	constraints, specified in the form of <code>ConstraintFactory.LAYER_CONSTRAINTS_MEMENTO_DPKEY</code>.
 * 	<p>
 *	The constraints may be describe in a linear fashion how nodes relate to
 *	each other. This introduces some ordering in the layering assignment.
 *   </p>
 */
public class ConstraintLayerer implements Layerer
{

	/* inner class Constraint */
	//this is just a helper inner class that acts as a struct.
	private static class Constraint
	{
		private Object target;
		private int distance;
		private byte type;
		private int weight = 0;

		public int getWeight()
		{
			return weight;
		}

		public byte getType()
		{
			return type;
		}

		public Constraint(byte type, Object target, int distance)
		{
			this(type, target, distance, 0);
		}

		public Constraint(byte type, Object target, int distance, int weight)
		{
			this.target = target;
			this.distance = distance;
			this.type = type;
			this.weight = weight;
		}

		public Object getTarget()
		{
			return target;
		}

		public int getDistance()
		{
			return distance;
		}

		/**
		 * These values are matched in `buildConstraintGraph`. Any other type is ignored there.
		 */
		private final static byte SAME_LAYER = 0;
		private final static byte ABOVE = -1;
		private final static byte BELOW = 1;
		private final static byte TOP = 2;
		private final static byte BOTTOM = -2;
	}

	//the layerer used to layer the core layering problem..
	private Layerer coreLayerer;

	//if set, the top node will be placed topmost in the hierarchy. All other nodes
	//are below of the top node.
	private Node topNode;

	//if set, the bottom node will be placed bottommost in the hierarchy. All other nodes
	//are above of the bottom node.
	private Node bottomNode;

	//the set of nodes that are added to the graph to enforce the constraints.
	private NodeList auxiliaryNodes;

	/**
	 *	Retrieves the coreLayerer that is used to layerer the core network flow problem.
	 */
	public Layerer getCoreLayerer()
	{
		return coreLayerer;
	}

	/**
	 * 	Sets a new layerer that is used to solve the core layering problem.
	 */
	public void setCoreLayerer(Layerer coreLayerer)
	{
		this.coreLayerer = coreLayerer;
	}

	/**
	 *	Creates a new instance.
	 */
	public ConstraintLayerer(Layerer coreLayerer)
	{
		this.coreLayerer = coreLayerer;
	}

	/**
	 *	Creates a new instance. The <code>TopologicalLayerer</code> will be
	 *	used to solve the core layering problem.
	 */
	public ConstraintLayerer()
	{
		this(new TopologicalLayerer());
		((TopologicalLayerer) coreLayerer).setRankingPolicy(TopologicalLayerer.SIMPLEX_RERANKING);
	}

	/**
	 *	The data provider that stores the contraints of the nodes.
	 */
	private DataProvider layerConstraints;

	//map to derive the graph internal nodes from their user object.
	private HashMap idToNode;

	//the graph that is acctually layered
	private LayoutGraph constraintGraph;

	private boolean noConstraints = true;

	// This map stores the weights of the edges introduced for the constraints
	private EdgeMap edgeWeights;

	// This map stores the desired minimum length of the edges introduced for the constraints
	private EdgeMap minLength;

	//stores for each node in constraintGraph the list of original nodes it represents
	private NodeMap constraintNodeToOriginals;

	//map that will store the layer assignments of the constraintGraph nodes
	private NodeMap layers;

	//matches nodes of the original graph to constraintGraph nodes.
	private NodeMap nodeToConstraintNode;

	private boolean allowSameLayerEdges;

	public boolean isAllowSameLayerEdges() {
		return allowSameLayerEdges;
	}

	public void setAllowSameLayerEdges(boolean sameLayerEdgeAllowed) {
		this.allowSameLayerEdges = sameLayerEdgeAllowed;
	}



	/*
	 * (non-Javadoc)
	 * @see y.layout.hierarchic.Layerer#assignNodeLayer(y.layout.LayoutGraph, y.base.NodeMap, y.base.EdgeList)
	 */
	public int assignNodeLayer(LayoutGraph graph, NodeMap layers, EdgeList reversed)
	{
		constraintGraph = new DefaultLayoutGraph();
		noConstraints = true;

		//check for layer constraint data provider and unwrap memento
		DataProvider dp = graph.getDataProvider(ConstraintFactory.LAYER_CONSTRAINTS_MEMENTO_DPKEY);
		if (dp != null)
			layerConstraints = (DataProvider) dp.get(ConstraintFactory.LAYER_CONSTRAINTS_MEMENTO_DPKEY);
		else
			layerConstraints = null;

		//Node Ids
		DataProvider nodeIds = graph.getDataProvider(Layouter.NODE_ID_DPKEY);
		idToNode = new HashMap();
		edgeWeightProvider = graph.getDataProvider(EDGE_WEIGHTS_DPKEY);
		nodeToConstraintNode = graph.createNodeMap();
		constraintNodeToOriginals = constraintGraph.createNodeMap();

		//initialize the penalty value and create auxiliary structures
		penalty = 0;
		//if there is a provided node ids data provider use the node ids to build the mapping
		if (nodeIds != null)
		{
			NodeCursor nc = graph.nodes();
			while (nc.ok())
			{
				final Node n = nc.node();
				Object id = nodeIds.get(n);
				idToNode.put(id, n);
				nc.next();
			}
		} else
		{
			//otherwise use the nodes itself as their id's
			NodeCursor nc = graph.nodes();
			while (nc.ok())
			{
				final Node n = nc.node();
				idToNode.put(n, n);
				nc.next();
			}
		}
		buildConstraintGraph(graph);
		// Without constraints or edge weights, each connected component is layered directly by the
		// core layerer and the constraint graph is not used.
		if (noConstraints && edgeWeightProvider == null)
		{
			graph.disposeNodeMap(nodeToConstraintNode);
			return layerComponents(graph, layers, reversed);
		}

		// Runs after the contractions in `buildConstraintGraph`, so cycles formed by merged
		// same-layer, top or bottom nodes are caught too. A cycle throws before any layering is
		// done.
		checkAcyclic();

		//solve the core layering problem
		assignCoreLayers(graph);

		createConstraintEdges(graph);

		//assign the layers of the constraint graph with the simplex method
		int resultLayerCount = assignSimplexLayers(graph, layers);

		// The first simplex pass may leave an edge's endpoints on one rank. This pass replaces
		// auxiliary nodes with direct edges and solves again.
		if (!allowSameLayerEdges) {
			addOrderingEdges(graph, layers);
			resultLayerCount = assignSimplexLayers(graph, layers);
		}

		// Edges of the input graph that point upward in the final layering are reversed and
		// reported to the caller.
		addReversedEdges(graph, layers, reversed);

		//clean up
		graph.disposeNodeMap(nodeToConstraintNode);
		idToNode.clear();
		return resultLayerCount;
	}


	// Replaces the auxiliary nodes by direct edges between their neighbors so that
	// the endpoints of an edge are no longer placed in the same layer
	private void addOrderingEdges(LayoutGraph g, NodeMap layers)
	{
		NodeList sameLayerNodes = new NodeList();
		int addedConstraints = 0;
		HashMap left = new HashMap();
		HashMap right = new HashMap();

		// Each auxiliary node's two neighbours are recorded before removal, because removing the
		// node also drops its edges.
		NodeCursor ccc = auxiliaryNodes.nodes();
		while (ccc.ok())
		{
			Node cn = ccc.node();
			NodeCursor nc = cn.neighbors();
			Node node1 = nc.node();
			nc.next();
			Node node2 = nc.node();
			left.put(cn, node1);
			right.put(cn, node2);
			ccc.next();
		}

		ccc = auxiliaryNodes.nodes();
		while (ccc.ok())
		{
			Node cn = ccc.node();
			constraintGraph.removeNode(cn);
			ccc.next();
		}
		ccc = auxiliaryNodes.nodes();
		while (ccc.ok())
		{
			Node cn = ccc.node();
			Node node1 = (Node) left.get(cn);
			Node node2 = (Node) right.get(cn);

			// Reads the first-pass layer of the original nodes. All originals of one constraint
			// node get the same rank, so the first one is representative.
			int l1 = layers.getInt(((NodeList) constraintNodeToOriginals.get(node1)).firstNode());
			int l2 = layers.getInt(((NodeList) constraintNodeToOriginals.get(node2)).firstNode());
			if (node1 == node2)
			{
				//do nothing
			} else if (l1 == l2)
			{
				sameLayerNodes.add(cn);
			} else if (l1 < l2)
			{
				if (node1.getEdgeTo(node2) == null)
				{
					Edge e = constraintGraph.createEdge(node1, node2);
					// The direct edge keeps at least the span reached in the first pass. Layers 2
					// and 5 give a minimum length of 3.
					minLength.setInt(e, l2 - l1);
					edgeWeights.setInt(e, 1);
					addedConstraints++;
				}
			} else
			{
				if (node1.getEdgeFrom(node2) == null)
				{
					Edge e = constraintGraph.createEdge(node2, node1);
					minLength.setInt(e, l1 - l2);
					edgeWeights.setInt(e, 1);
					addedConstraints++;
				}
			}
			ccc.next();
		}

		// define an ordering of the nodes
		NodeMap topologicalOrder = constraintGraph.createNodeMap();
		// Endpoints found on the same layer are separated along a topological order of the
		// constraint graph. That order needs the auxiliary nodes already removed.
		NodeOrders.toNodeMap(NodeOrders.topological(constraintGraph), topologicalOrder);

		ccc = sameLayerNodes.nodes();
		while (ccc.ok())
		{
			Node cn = ccc.node();
			Node node1 = (Node) left.get(cn);
			int l1 = topologicalOrder.getInt(node1);
			Node node2 = (Node) right.get(cn);
			if (l1 <= topologicalOrder.getInt(node2))
			{
				if (node1.getEdgeTo(node2) == null)
				{
					Edge e = constraintGraph.createEdge(node1, node2);
					// edge shall have length one, i.e., between neighboring layers
					minLength.setInt(e, 1);
					edgeWeights.setInt(e, 100);
					addedConstraints++;
				}
			} else
			{
				if (node1.getEdgeFrom(node2) == null)
				{
					Edge e = constraintGraph.createEdge(node2, node1);
					// edge shall have length one, i.e., between neighboring layers
					minLength.setInt(e, 1);
					edgeWeights.setInt(e, 100);
					addedConstraints++;
				}
			}
			ccc.next();
		}

		constraintGraph.disposeNodeMap(topologicalOrder);
	}

	/**
	 *	logging
	 */
	private void logLayering(LayoutGraph g, NodeMap layers, EdgeList reversed)
	{
		NodeCursor nc = g.nodes();
		while (nc.ok())
		{
			Node n = nc.node();
			D.bug(3, "Node: " + n + ": Layer " + layers.getInt(n));
			nc.next();
		}
		D.bug(2, "Number of reversed edges: " + reversed.size() + " <-> " + (reversed.size() * 100 / g.E()) + "%");

		int edgeLengths = 0;
		EdgeCursor ec = reversed.edges();
		while (ec.ok())
		{
			Edge e = ec.edge();
			edgeLengths += layers.getInt(e.target()) - layers.getInt(e.source());
			ec.next();
		}
		D.bug(2, "Total length of reversed edges: " + edgeLengths + " Avg:  " + ((double) edgeLengths / (double) reversed.size()));
	}



	/**
	 *	Makes upwards directed edges temporarily reversed.
	 */
	private void addReversedEdges(LayoutGraph g, NodeMap layers, EdgeList reversed)
	{
		// The reversed edges are appended to the caller's list, keeping its earlier entries.
		reversed.addAll(EdgeReverser.reverseUpwardEdges(g, layers));
	}

	//the map that stores the given weight provider
	private DataProvider edgeWeightProvider;

	// List of all edges of the input-graph that are spanning different components
	private EdgeList differentComponentEdges;

	// List of all edges of the input-graph that are spanning intra-component nodes
	private EdgeList sameComponentEdges;

	/**
	 *	Identifier of the data provider stored into the layout graph which is
	 *	used to determine the weight of an edge. The weights of the edges will
	 *	be used to determine the cost of each edge in this graph
	 *	flow/cirulation that will occur.
	 *
	 */
	public final static String EDGE_WEIGHTS_DPKEY = "y.layout.hierarchic.ConstraintLayerer.EDGE_WEIGHTS_DPKEY";

	// Create nodes and edges in the constraint graph between source and target of the edges in
	// <code>sameComponentEdges</code> and <code>differentComponentEdges</code>.
	private void createConstraintEdges(LayoutGraph g)
	{
		auxiliaryNodes = new NodeList();
		// Every auxiliary edge weighted with `penalty` must outweigh all ordinary edges together.
		// `penalty` already counts the above/below constraints, so adding E + 10 gives, for
		// example, 3 constraints and 20 edges: 3 + 20 + 10 = 33.
		penalty += g.E() + 10;

		EdgeCursor edges = sameComponentEdges.edges();
		while (edges.ok())
		{
			Edge e = edges.edge();
			addConstraintEdge((Node) nodeToConstraintNode.get(e.source()),
					(Node) nodeToConstraintNode.get(e.target()), e, false);
			edges.next();
		}
		edges = differentComponentEdges.edges();
		while (edges.ok())
		{
			Edge e = edges.edge();
			addConstraintEdge((Node) nodeToConstraintNode.get(e.source()),
					(Node) nodeToConstraintNode.get(e.target()), e, true);
			edges.next();
		}
	}

	/**
	 *	This method adds the edges that represent <code>originalEdge</code>
	 *	between the source / target node pair of the constraint graph.
	 *	<ul>
	 *	<li>check if an edge between source / target already exists. If so update edges weight and done.</li>
	 *	<li>otherwise add an auxiliary node with an edge to source and one to target,
	 *	oriented according to the layers of the core layering.</li>
	 *	</ul>
	 */
	private void addConstraintEdge(Node source, Node target, Edge originalEdge, boolean inDiffComponents)
	{
		// These are ranks from the core layering of the constraint graph, held in the field
		// `layers`, not the caller's map.
		int sourceLayer = layers.getInt(source);
		int targetLayer = layers.getInt(target);

		// An existing edge between the pair, such as an above/below constraint edge or an
		// auxiliary-free duplicate, only has its weight raised to the larger value. No second
		// auxiliary node is added.
		Edge e = source.getEdge(target);
		//fix edge that has already been created
		if (e != null)
		{
			int edgeWeight = Math.max(edgeWeightProvider == null ? 1 : edgeWeightProvider.getInt(originalEdge), edgeWeights.getInt(e));
			edgeWeights.setInt(e, edgeWeight);
			return;
		}
		if (source == target)
		{
			// do nothing
		} else if (sourceLayer < targetLayer)
		{
			addAuxiliaryNodeEdges(source, target, originalEdge, false, false);
		} else if (sourceLayer == targetLayer)
		{
			addAuxiliaryNodeEdges(source, target, originalEdge, true, true);
		} else
		{
			addAuxiliaryNodeEdges(target, source, originalEdge, false, true);
		}
	}

	/**
	 *	The high weight of the edges from auxiliary nodes. It is derived from the
	 *	number of above / below constraints and the number of edges of the graph.
	 */
	private int penalty;


	/**
	 * Models one original edge without fixing its direction. The auxiliary node gets an edge to
	 * each endpoint. The edge to `up` has minimum length 0 and the high `penalty` weight, so the
	 * simplex keeps the auxiliary node on `up`'s rank. The edge to `down` then measures the
	 * up-to-down span: minimum length 1 and the original edge weight. When `directed` is set, both
	 * edges get `penalty` and minimum length 0, which pulls both endpoints onto the auxiliary
	 * node's rank.
	 */
	private void addAuxiliaryNodeEdges(Node up, Node down, Edge e, boolean directed, boolean sameLayer)
	{
		//the auxiliaryNode for this edge
		Node auxiliaryNode = constraintGraph.createNode();
		auxiliaryNodes.add(auxiliaryNode);

		//the edge from the auxiliary node to the upper node
		Edge upEdge = constraintGraph.createEdge(auxiliaryNode, up);
		int weight = edgeWeightProvider == null ? 1 : edgeWeightProvider.getInt(e);

		edgeWeights.setInt(upEdge, penalty);
		minLength.setInt(upEdge, 0);
		//the edge from the auxiliary node to the lower node
		Edge downEdge = constraintGraph.createEdge(auxiliaryNode, down);
		edgeWeights.setInt(downEdge, directed ? penalty : weight);
		minLength.setInt(downEdge, directed ? 0 : 1);
	}

	/**
	 *	Performs the layerassignment with the <code>coreLayerer</code>
	 *	in the constraint graph.
	 *
	 *	The edges of the top node and the bottom node (if any) are hidden
	 *	during the core layering. Afterwards the top node is placed above
	 *	and the bottom node below all other layers.
	 */
	private void assignCoreLayers(Graph g)
	{
		layers = constraintGraph.createNodeMap();
		differentComponentEdges = new EdgeList();
		sameComponentEdges = new EdgeList();
		//initialize tmp map - this helps distinguishing edges within the same
		//connected component and edges that go between
		//connected components
		NodeMap connectedComponents = constraintGraph.createNodeMap();
		EdgeList reversedEdges = new EdgeList();
		EdgeList temporaryEdges = new EdgeList();
		//hide edges that are well known to be problematic
		GraphHider hider = new GraphHider(constraintGraph);

		// The top and bottom nodes have an edge to nearly every node. Hiding them keeps these
		// edges from joining all components and from shaping the core layering.
		if (topNode != null)
			hider.hide(topNode.edges());
		if (bottomNode != null)
			hider.hide(bottomNode.edges());
		// Components are computed from constraint edges only, before the temporary copies of the
		// original edges are added.
		GraphConnectivity.connectedComponents(constraintGraph, connectedComponents);

		EdgeCursor edges = g.edges();
		while (edges.ok())
		{
			Edge e = edges.edge();
			Node src = (Node) nodeToConstraintNode.get(e.source());
			Node trg = (Node) nodeToConstraintNode.get(e.target());
			// An original edge whose endpoints were merged into one constraint node is dropped. It
			// gets no auxiliary node.
			if (src == trg)
			{
				//do nothing..
			} else
			{
				int csrc = connectedComponents.getInt(src);
				int ctrg = connectedComponents.getInt(trg);
				//add the edge to temporary edges so that it can afterwards be removed
				temporaryEdges.add(constraintGraph.createEdge(src, trg));
				//store a distinction between same and different component edges
				if (csrc != ctrg)
				{
					differentComponentEdges.add(e);
				} else
				{
					sameComponentEdges.add(e);
				}
			}
			edges.next();
		}

		//add the edges that will make the graph connected.
		temporaryEdges.addAll(GraphConnectivity.makeConnected(constraintGraph));

		//acctual core layering
		int result = coreLayerer.assignNodeLayer(constraintGraph, layers, reversedEdges);

		//revert edge traversal to initial position
		edges = reversedEdges.edges();
		while (edges.ok())
		{
			Edge e = edges.edge();
			constraintGraph.reverseEdge(e);
			edges.next();
		}

		//remove temporary edges
		edges = temporaryEdges.edges();
		while (edges.ok())
		{
			Edge e = edges.edge();
			constraintGraph.removeEdge(e);
			edges.next();
		}

		//undo hiding of edges
		hider.unhideAll();

		//adjust the layers of topmost and bottom...
		if (topNode != null)
		{
			// Layer -1 and `result` + 1 lie outside the core layer range, so the top node ranks
			// above and the bottom node below every other node. These values only orient the
			// auxiliary edges.
			layers.setInt(topNode, -1);
		}
		if (bottomNode != null)
		{
			layers.setInt(bottomNode, result + 1);
		}

		//clean up
		constraintGraph.disposeNodeMap(connectedComponents);
	}

	/**
	 * Performs the layer assignment with the simplex algorithm of <code>RankAssignments</code>.
	 */
	private int assignSimplexLayers(LayoutGraph g, NodeMap layers)
	{
		NodeMap rank = constraintGraph.createNodeMap();
		NodeMap originalLayers = g.createNodeMap();
		NodeMap components = constraintGraph.createNodeMap();
		int componentCount = GraphConnectivity.connectedComponents(constraintGraph, components);
		GraphPartitionManager partition = new GraphPartitionManager(constraintGraph, components);
		for (int i = 0; i < componentCount; i++)
		{
			// Only component i is visible, so the simplex ranks each component independently.
			// Their ranks are aligned afterwards by `normalize`.
			partition.displayPartition(new Integer(i));

			RankAssignments.simplex(constraintGraph, rank, edgeWeights, minLength);
			// construct original layering
			NodeCursor nodes = constraintGraph.nodes();
			while (nodes.ok())
			{
				Node n = nodes.node();
				int rankValue = rank.getInt(n);
				NodeList nl = (NodeList) constraintNodeToOriginals.get(n);
				// Auxiliary nodes have no originals and are skipped.
				if (nl != null)
				{
					NodeCursor ncc = nl.nodes();
					while (ncc.ok())
					{
						Node nn = ncc.node();
						originalLayers.setInt(nn, rankValue);
						ncc.next();
					}
				}
				nodes.next();
			}
		}
		// Shifts the raw ranks so that the smallest is 0, in the caller's map, and returns the layer
		// count.
		int result = new GivenLayersLayerer().normalize(g, originalLayers, layers);
		g.disposeNodeMap(originalLayers);
		constraintGraph.disposeNodeMap(rank);
		constraintGraph.disposeNodeMap(components);
		partition.unhideAll();
		return result;
	}

	/**
	 * Simply applies this layers <code>coreLayerer</code> on each of
	 * the components of this graph.
	 */
	private int layerComponents(LayoutGraph g, NodeMap layers, EdgeList reversed)
	{
		NodeMap components = g.createNodeMap();
		int cCount = GraphConnectivity.connectedComponents(g, components);
		int result = 0;
		GraphPartitionManager partition = new GraphPartitionManager(g, components);
		for (int i = 0; i < cCount; i++)
		{
			partition.displayPartition(new Integer(i));
			// Every component writes into the same map. The result is the largest layer count of
			// any component.
			result = Math.max(result, coreLayerer.assignNodeLayer(g, layers, reversed));
		}
		partition.unhideAll();
		g.disposeNodeMap(components);
		return result;
	}

	/**
	 *	Checks if the constraintGraph is cyclic. If it is, an exception
	 *	is thrown.
	 */
	protected void checkAcyclic()
	{
		if (!GraphChecker.isAcyclic(constraintGraph))
			throw new IllegalArgumentException("Circular constraints detected");
	}

	/**
	 *	Creates the <code>constraintGraph</code> from the data given in the
	 *	<code>g</code>.
	 */
	private void buildConstraintGraph(LayoutGraph g)
	{
		//map that indicates if an edge should remain in the graph
		EdgeMap maintainEdge = constraintGraph.createEdgeMap();
		edgeWeights = constraintGraph.createEdgeMap();
		minLength = constraintGraph.createEdgeMap();
		//layer constraints edges:
		//iterate over all nodes
		DataProvider nodeIds = g.getDataProvider(Layouter.NODE_ID_DPKEY);
		//the collection of edges that have to be contracted
		EdgeList contractEdges = new EdgeList();
		NodeMap atBottom = constraintGraph.createNodeMap();
		NodeMap atTop = constraintGraph.createNodeMap();
		NodeMap excluded = constraintGraph.createNodeMap();
		topNode = null;
		bottomNode = null;

		NodeCursor nc = g.nodes();
		while (nc.ok())
		{
			Node n = nc.node();
			Node cn = constraintNodeOf(n);
			if (layerConstraints != null)
			{
				// Constraints are looked up by node id when the graph provides ids, otherwise by
				// the node itself. Constraint targets are resolved through `idToNode`. An unknown
				// target yields null, and that constraint is ignored.
				YList constraints = nodeIds != null ? (YList) layerConstraints.get(nodeIds.get(n)) : (YList) layerConstraints.get(n);
				if (constraints == null)
				{
					//do nothing
				} else
				{
					noConstraints = false;
					Constraint c;
					//loop over all constraints given by the data provider
					YCursor cursor = constraints.cursor();
					while (cursor.ok())
					{
						final Object item = cursor.current();
						if (item instanceof Constraint)
						{
							c = (Constraint) item;
						} else
						{
							c = null;
						}
						if (c != null)
						{
							//target of the constraint!
							Node tn = constraintNodeOf((Node) idToNode.get(c.getTarget()));
							switch (c.getType())
							{
								case Constraint.ABOVE:
									if (cn == null)
										break;
									if (tn != null)
									{
										//normal case that the constraint node also exists
										//in the given graph.
										int distance = c.getDistance();
										//add constraint edge
										Edge e = constraintGraph.createEdge(cn, tn);
										minLength.setInt(e, distance);
										edgeWeights.setInt(e, c.getWeight());
										penalty++;
									}
									break;
								case Constraint.SAME_LAYER:
									if (cn == null)
										break;
									if (tn != null)
									{
										//collapse to one node...
										Edge e = constraintGraph.createEdge(cn, tn);
										maintainEdge.setBool(e, true);
										contractEdges.add(e);
									}
									break;
								case Constraint.BELOW:
									if (cn == null)
										break;
									if (tn != null)
									{
										//normal case that the constraint node also exists
										//in the given graph.
										int distance = c.getDistance();
										//add constraint edge
										Edge e = constraintGraph.createEdge(tn, cn);
										minLength.setInt(e, distance);
										edgeWeights.setInt(e, c.getWeight());
										penalty++;
									}
									break;
								case Constraint.TOP:
									if (cn == null)
										break;
									if (topNode == null)
									{
										// The first node with a top constraint becomes `topNode`,
										// and later ones are contracted into it. `atTop` keeps
										// them from getting an edge from `topNode`.
										topNode = cn;
									} else
									{
										//both nodes have to be placed top, and therefore are in the same layer
										Edge e = constraintGraph.createEdge(cn, topNode);
										contractEdges.add(e);
										maintainEdge.setBool(e, true);
									}
									atTop.setBool(cn, true);
									break;
								case Constraint.BOTTOM:
									if (cn == null)
										break;
									if (bottomNode == null)
									{
										// Same scheme as for the top node, for the bottommost
										// layer.
										bottomNode = cn;
									} else
									{
										//both nodes have to be placed at the bottom, therefore they are placed in the same layer
										Edge e = constraintGraph.createEdge(cn, bottomNode);
										contractEdges.add(e);
										maintainEdge.setBool(e, true);
									}
									atBottom.setBool(cn, true);
									break;
								default:
									break;
							}
						}
						cursor.next();
					} //while
				}
			}
			nc.next();
		}


		//if a top node is given, every other node of the constraint graph is placed below it
		if (topNode != null)
		{
			nc = constraintGraph.nodes();
			while (nc.ok())
			{
				final Node n = nc.node();
				if (!atTop.getBool(n) && !excluded.getBool(n))
				{
					// Minimum length 1 with weight 0 forces every other node at least one layer
					// below `topNode` without pulling it further.
					final Edge myEdge = constraintGraph.createEdge(topNode, n);
					minLength.setInt(myEdge, 1);
					edgeWeights.setInt(myEdge, 0);
				}
				nc.next();
			}
		}
		// if a bottom node is given, every other node of the constraint graph is placed above it
		if (bottomNode != null)
		{
			nc = constraintGraph.nodes();
			while (nc.ok())
			{
				final Node n = nc.node();
				if (!atBottom.getBool(n) && !excluded.getBool(n))
				{
					final Edge myEdge = constraintGraph.createEdge(n, bottomNode);
					minLength.setInt(myEdge, 1);
					edgeWeights.setInt(myEdge, 0);
				}
				nc.next();
			}
		}
		EdgeCursor ec = contractEdges.edges();
		while (ec.ok())
		{
			Edge e = ec.edge();
			Node src = e.source();
			Node trg = e.target();
			//deletion of edge
			constraintGraph.removeEdge(e);
			// Endpoints already merged by an earlier contraction leave nothing to merge. The
			// maintained edge is only removed.
			if (src != trg || !maintainEdge.getBool(e))
			{
				//relink all edges originally incident to trg to src...
				EdgeList edgesToRelink = new EdgeList(trg.outEdges());
				EdgeCursor xec = edgesToRelink.edges();
				while (xec.ok())
				{
					Edge xe = xec.edge();
					constraintGraph.changeEdge(xe, src, xe.target());
					xec.next();
				}
				edgesToRelink = new EdgeList(trg.inEdges());
				xec = edgesToRelink.edges();
				while (xec.ok())
				{
					Edge xe = xec.edge();
					constraintGraph.changeEdge(xe, xe.source(), src);
					xec.next();
				}
				//relink nodes to proper image
				NodeList trgOriginals = (NodeList) constraintNodeToOriginals.get(trg);
				NodeList srcOriginals = (NodeList) constraintNodeToOriginals.get(src);
				if (trgOriginals != null)
				{
					NodeCursor ncx = trgOriginals.nodes();
					while (ncx.ok())
					{
						Node rn = ncx.node();
						srcOriginals.add(rn);
						nodeToConstraintNode.set(rn, src);
						ncx.next();
					}
				}
				// Keeps `topNode` and `bottomNode` valid when they are the node being removed.
				if (trg == bottomNode)
					bottomNode = src;
				if (trg == topNode)
					topNode = src;
				constraintGraph.removeNode(trg);
			}
			ec.next();
		}
		constraintGraph.disposeEdgeMap(maintainEdge);
		constraintGraph.disposeNodeMap(atBottom);
		constraintGraph.disposeNodeMap(excluded);
		constraintGraph.disposeNodeMap(atTop);
	}

	/**
	 *	Returns the per node associated node in constraintGraph.
	 */
	private Node constraintNodeOf(final Node n)
	{
		if (n == null)
			return null;
		Node cn = (Node) nodeToConstraintNode.get(n);
		if (cn == null)
		{
			cn = constraintGraph.createNode();
			nodeToConstraintNode.set(n, cn);
			final NodeList nl = new NodeList();
			nl.add(n);
			constraintNodeToOriginals.set(cn, nl);
		}
		return cn;
	}

	/**
	 * Creates a ConstraintFactory that operates on a <code>Graph</code> instance.
	 */
	public static ConstraintFactory createConstraintFactory(Graph graph){
		return new ConstraintFactoryImpl(graph);
	}

	/**
	 *	Basic interface for layout constraints of a graph.
	 */
	public static interface ConstraintFactory {
	  /**
	   * The name of a data provider (in a graph) that returns an instance (stored as
	   * the same data value for all <code>get(Object)</code> calls) which is the
	   * memento of a <code>ConstraintFactory</code>.
	   *
	   * The constraints implied by the Memento should be respected
	   * in the <code>ConstraintLayerer</code>.
	   *
	   * Instead of identifiers, the Memento deals mainly with node objects that are domain
	   * specific objects and are associated with the graphs nodes.
	   */
	  public final static Object LAYER_CONSTRAINTS_MEMENTO_DPKEY =
	    "y.layout.hierarchic.ConstraintLayerer.ConstraintFactory.LAYER_CONSTRAINTS_MEMENTO_DPKEY";

	  /**
	   * Returns the Memento instance in which the constraints created by
	   * this factory are stored.
	   * @return the return value is stored with key LAYER_CONSTRAINTS_MEMENTO_DPKEY in a graph
	   */
	  public Object getMemento();
    
	  /**
       * Dispose the constraints with the given associated graph.
       * Remove the associated key value pair from the graph data provider list.
       */
      public void dispose();
	  
	  /**
	   * This method may be used to declare that the given node should be
	   * placed in the topmost layer of the hierarchy.
	   */
	  public void addPlaceNodeAtTopConstraint(Object node);

	  /**
	   * This method may be used to declare that the given node should be
	   * placed in the bottommost layer of the hierarchy.
	   */
	  public void addPlaceNodeAtBottomConstraint(Object node);
	  
	  /**
	   * This method may be used to declare that the <code>source</code> 
	   * should be placed below of <code>target</code> with undetermined
	   * distribution.
	   */
	  public void addPlaceNodeBelowConstraint(Object targetNode, Object sourceNode);
	  
	  /**
	   * This method may be used to declare that the given <code>source</code> 
	   * should be below of <code>target</code>.
	   * @param distance the minimum layer distance between the two nodes.
	   */
	  public void addPlaceNodeBelowConstraint(Object targetNode, Object sourceNode, int distance);
	  
	  /**
	   * This method may be used to declare that the given <code>source</code> 
	   * should be below of <code>target</code>.
	   * @param distance the minimum layer distance between the two nodes.
	   * @param weight an integral parameter expressing the importance of the distance 
	   * constraint.
	   */
	  public void addPlaceNodeBelowConstraint(Object targetNode, Object sourceNode, int distance, int weight);   
	  
	  /**
	   * This method may be used to declare that the given <code>source</code> 
	   * should be above of <code>target</code>.
	   */
	  public void addPlaceNodeAboveConstraint(Object targetNode, Object sourceNode);

	  /**
	   * This method may be used to declare that the given <code>source</code> 
	   * should be placed above of <code>target</code>.
	   * @param distance the minimum layer distance between the two nodes.
	   */
	  public void addPlaceNodeAboveConstraint(Object targetNode, Object sourceNode, int distance);
	  
	  /**
	   * This method may be used to declare that the given <code>source</code> 
	   * should be placed above of <code>target</code>.
	   * @param distance the minimum layer distance between the two nodes.
	   * @param weight an integral parameter expressing the importance of the distance 
	   * constraint.
	   */
	  public void addPlaceNodeAboveConstraint(Object targetNode,
						  Object sourceNode,
						  int distance,
						  int weight);
	  
	  /**
	   * This method may be used to declare that the given <code>node</code> should be placed in the same
	   * layer as <code>target</code>.
	   */
	  public void addPlaceNodeInSameLayerConstraint(Object target, Object node);

	  /**
	   * Removes all constraints that are stored for the given node.
	   */
	  public void removeConstraints(Object node);
	}

	private static class ConstraintFactoryImpl implements ConstraintFactory {

	  private Graph graph;
	  private DataMap memento;

	  /**
	   * Contructs a ConstraintFactory for a given graph.
	   * In a sense, this creates the factory as well as the LAYER_CONSTRAINTS_MEMENTO<BR>
	   * and registered the LAYER_CONSTRAINTS_MEMENTO_DPKEY with the graph.
	   * @param graph graph where this factory produces constraints for.
	   * @see y.layout.hierarchic.ConstraintLayerer.ConstraintFactory#LAYER_CONSTRAINTS_MEMENTO_DPKEY
	   */
	  public ConstraintFactoryImpl(Graph graph){
	    this.graph = graph;
	    this.memento = Maps.createHashedDataMap();
	    // Without a graph, the memento is only reachable through `getMemento`.
	    if (graph!=null) {
	      graph.addDataProvider(LAYER_CONSTRAINTS_MEMENTO_DPKEY,
	                            DataProviders.createConstantDataProvider(memento));
	    }
	  }

	  /**
	   * Returns the Memento instance in which the constraints created by
	   * this factory are stored.
	   * @return the return value is stored with key LAYER_CONSTRAINTS_MEMENTO_DPKEY in a graph
	   */
	  public Object getMemento() {
	    return memento;
	  }

	  public void dispose() {
	    if (graph!=null) {
	      graph.removeDataProvider(LAYER_CONSTRAINTS_MEMENTO_DPKEY);
	      this.graph = null;
	    }
	    this.memento = null;
	  }
	  
	  /**
	   * This method may be used to declare that the <code>source</code> 
	   * should be placed below of <code>target</code> with undetermined
	   * distribution.
	   */
	  public void addPlaceNodeBelowConstraint(Object targetNode, Object sourceNode) 
	  {
	    // Stored under the second argument's key with the first argument as target. The second
	    // argument ends up at least one layer below the first. Default distance is 1 and weight is
	    // 0.
	    addConstraint(sourceNode,new Constraint(Constraint.BELOW,targetNode,1));
	  }

	  /**
	   * This method may be used to declare that the <code>source</code> 
	   * should be placed below of <code>target</code>.
	   * @param distance the minimum layer distance between the two nodes.
	   */
	  public void addPlaceNodeBelowConstraint(Object targetNode, Object sourceNode, int distance) 
	  {
	    addConstraint(sourceNode,new Constraint(Constraint.BELOW,targetNode,distance));
	  }
	  
	  /**
	   * This method may be used to declare that the given <code>source</code> 
	   * should be below of <code>target</code>.
	   * @param distance the minimum layer distance between the two nodes.
	   */
	  public void addPlaceNodeBelowConstraint(Object targetNode, Object sourceNode, int distance, int weight) {
	    addConstraint(sourceNode, new Constraint(Constraint.BELOW, targetNode, distance, weight));
	  }
	   
	  public void addPlaceNodeAboveConstraint(Object targetNode, Object sourceNode) 
	  {
	    // Stored under the second argument's key. The second argument ends up at least one layer
	    // above the first.
	    addConstraint(sourceNode,new Constraint(Constraint.ABOVE,targetNode,1));
	  }

	  public void addPlaceNodeAboveConstraint(Object targetNode, Object sourceNode, int distance) 
	  {
	    addConstraint(sourceNode, new Constraint(Constraint.ABOVE, targetNode, distance));
	  }
	  
	  /**
	   * This method may be used to declare that the given source 
	   * should be placed above of target.
	   * @param distance the minimum layer distance between the two nodes.
	   * @param weight an integral parameter expressing the importance of the distance 
	   * constraint.
	   */
	  public void addPlaceNodeAboveConstraint(Object targetNode, Object sourceNode, int distance, int weight) {
	    addConstraint(sourceNode, new Constraint(Constraint.ABOVE, targetNode, distance, weight));
	  }
	  
	  /**
	   * This method may be used to declare that the given node should be placed in the same
	   * layer as target.
	   */
	  public void addPlaceNodeInSameLayerConstraint(Object target, Object node) 
	  {
	    addConstraint(node,new Constraint(Constraint.SAME_LAYER,target,0));
	  }

	  /**
	   * This method may be used to declare that the given node should be
	   * placed in the topmost layer of the hierarchy.
	   */
	  public void addPlaceNodeAtTopConstraint(Object n)
	  {
	    addConstraint(n,new Constraint(Constraint.TOP,null,0));
	  }

	  /**
	   * This method may be used to declare that the given node should be
	   * placed in the bottommost layer of the hierarchy.
	   */
	  public void addPlaceNodeAtBottomConstraint(Object n)
	  {
	    addConstraint(n,new Constraint(Constraint.BOTTOM,null,0));
	  }

	  /**
	   * Removes all constraints that are stored for the given node.
	   */
	  public void removeConstraints(Object n)
	  {
	    // A null list is treated by the layerer as a node without constraints.
	    memento.set(n, null);
	  }

	  /**
	   * Appends the constraint to the list of constraints stored for the given node.
	   */
	  private void addConstraint(Object node, Constraint c) {
	    // Constraints accumulate per node in call order. Duplicates are kept.
	    YList list = (YList)memento.get(node);
	    if (list==null) {
	      list = new YList();
	      memento.set(node, list);
	    }
	    list.add(c);
	  }
	}

}
