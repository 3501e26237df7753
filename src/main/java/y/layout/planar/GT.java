/*
 * Embeds a planar subgraph of the graph held by a PlanarInformation. The vertices are put in an
 * order, OverlapGraphMIS splits the edges into two sets (MIS1, MIS2) and reports the rest as
 * hidden, and each node's out-edges are then sorted into a cyclic order from which faces and an
 * outer face are computed. createPlanarization drives the whole run: createVertexOrder, then
 * findAdjacentEdges, then sortIncidentEdges, then face calculation. The fields hold the state of
 * that run, and getHiddenEdges, getSource and getSink throw until it has finished at least once.
 */
package y.layout.planar;

import java.util.ArrayList;
import java.util.Comparator;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.layout.DefaultEdgeLayout;
import y.layout.DefaultGraphLayout;
import y.layout.DefaultNodeLayout;
import y.util.D;
import y.util.EdgeMapAdapter;

/**
 * Computes an initial planar subgraph from a vertex order and the
 * maximum independent sets of the overlap graph.
 */
public class GT implements InitialPlanarSubgraph
{
	protected EdgeListComparator edgeListComparator;
	protected MIS1Comparator mis1Comparator;
	protected MIS2Comparator mis2Comparator;
	protected PlanarInformation planarInformation;
	protected Graph graph;
	/**
	 * Set only at the end of createPlanarization, including the early return for an empty graph;
	 * the three getters check it.
	 */
	protected boolean planarized;
	protected VertexOrder vertexOrder;
	protected EdgeMap edgeMap;
	protected Edge outerFaceEdge = null;
	protected Node startNode = null;
	protected EdgeList hiddenEdges;
	protected Node source = null;
	protected Node sink = null;	
	/**
	 * Number of random orders tried when randomization is on; the loop also stops early once an
	 * order hides no edge.
	 */
	private int iterations = 50;
	private boolean allowRandomization;
	
	/** Creates a new instance of GT */
	public GT()
	{
		planarized = false;
		mis1Comparator = new MIS1Comparator();
		mis2Comparator = new MIS2Comparator();
		edgeListComparator = new EdgeListComparator();
		vertexOrder = new VertexOrder();
		// Gives every edge the int value 1; this map is passed to OverlapGraphMIS.
		edgeMap = new EdgeMapAdapter(){
			public int getInt(Object edge)
			{
				return 1;
			}
		};
	}
	
	/**
	 * Sets whether randomized vertex orders are tried and the best one is kept.
	 */
	public void setAllowRandomization(boolean v)
	{
		this.allowRandomization = v;
	}
	
	public boolean getAllowRandomization()
	{
		return allowRandomization;
	}
	
	public void setIterations(int v)
	{
		this.iterations = v;
	}
	
	public int getIterations()
	{
		return iterations;
	}
	
	public EdgeList getHiddenEdges()
	{
		if (planarized)
			return hiddenEdges;
		else 
			throw new RuntimeException("Invalid Execution Order: call 'createPlanarization' first!");	
	}
	
	public Node getSource()
	{
		if (planarized)
			return source;
		else 
			throw new RuntimeException("Invalid Execution Order: call 'assignUpward' first!");	
	}
	
	public Node getSink()
	{
		if (planarized)
			return sink;
		else 
			throw new RuntimeException("Invalid Execution Order: call 'assignUpward' first!");	
	}
	
	public void createPlanarization(PlanarInformation pi)
	{
		planarInformation = pi;
		graph = planarInformation.getGraph();
		outerFaceEdge = null;
		source = null;
		sink = null;
		
		// A graph without nodes or edges has nothing to embed, so it gets an empty hidden list and
		// no faces are calculated.
		if(graph.nodeCount() == 0 || graph.edgeCount() == 0)
		{
			hiddenEdges = new EdgeList();
			planarized=true;
			return;
		}
		
		vertexOrder.setGraph(graph);
		vertexOrder.setAllowRandomization(allowRandomization);

		// Indexed by node index and holding 1-based positions in the vertex order, so for the
		// order c, a, b, node a gets 2.
		int[] orderNumbers = new int[graph.N()];
		//overlap graph
		OverlapGraphMIS og = new OverlapGraphMIS(graph, edgeMap);
			
		//create a good vertex order and get orderNumbers for free
		NodeList vOrder = createVertexOrder(orderNumbers, og);
		
		// Recomputed on the chosen order, because the randomized loop may have ended on a worse
		// trial and has unhidden every trial's hidden edges.
		og.computeMaximumIndependentSets(vOrder, orderNumbers);
	
		this.hiddenEdges = og.getHiddenEdges();
		
		//set in edges and out edges
		NodeMap inEdge = graph.createNodeMap();
		NodeMap outEdge = graph.createNodeMap();
		
		findAdjacentEdges(inEdge, outEdge, vOrder);
		
		EdgeList mis1 = new EdgeList(og.getMIS1().iterator());
		EdgeList mis2 = new EdgeList(og.getMIS2().iterator());
		
		sortIncidentEdges(mis1, mis2, inEdge, outEdge, orderNumbers);
		
		graph.disposeNodeMap(inEdge);
		graph.disposeNodeMap(outEdge);

		//calculate faces
		planarInformation.calcFaces();
		
		//find outerface
		if(outerFaceEdge == null)
			outerFaceEdge = graph.firstEdge();
		// sortIncidentEdges picks outerFaceEdge at startNode, and the first edge is the fallback.
		planarInformation.setOuterFace(planarInformation.faceOf( outerFaceEdge ));
		
		// Faces and the outer face are set before the flag is raised, so the getters only pass
		// after a complete run.
		planarized = true;
		
		dispose();
	}

	/**
	 * Returns the vertex order, fills orderNumbers to match it, and sets source (first node), sink
	 * (last node) and startNode (first node with at least one edge).
	 */
	protected NodeList createVertexOrder(int[] orderNumbers, OverlapGraphMIS og)
	{
		NodeList vOrder = new NodeList();
		NodeList bestOrder = null;
		
		if(allowRandomization)
		{
			//compute a series of nodeOrders and remember the best.
			int bestNr = Integer.MAX_VALUE;
			
			// Each trial is scored by its hidden edge count, and a copy of the order is kept
			// whenever the count drops. The loop ends after iterations trials or as soon as a
			// trial hides nothing.
			for(int i=0; (i<iterations) && (bestNr > 0); i++)
			{
				//compute a new vertex order
				vertexOrder.computeVertexOrder(vOrder);
				
				int order = 1;
				for(NodeCursor nc = vOrder.nodes(); nc.ok(); nc.next())
					orderNumbers[nc.node().index()] = order++;
				
				og.computeMaximumIndependentSets(vOrder, orderNumbers);
				hiddenEdges = og.getHiddenEdges();
				
				if(bestNr > hiddenEdges.size())
				{
					bestNr = hiddenEdges.size();					

					bestOrder = new NodeList();
					for(NodeCursor nc = vOrder.nodes(); nc.ok(); nc.next())
						bestOrder.addLast(nc.node());
				}
				
				// Unhides this trial's hidden edges so the next trial starts from the full graph.
				for(EdgeCursor ec = hiddenEdges.edges(); ec.ok(); ec.next())
					graph.unhide(ec.edge());
			}
				
			vOrder = bestOrder;
		}
		else
		{
			vertexOrder.computeVertexOrder(vOrder);	
			bestOrder = vOrder;	
		}
		
		//repair orderNumbers
		int k = 1;
		for(NodeCursor nc = bestOrder.nodes(); nc.ok(); nc.next())
			orderNumbers[nc.node().index()] = k++;
		
		//find source (first) and sink (last)
		NodeCursor nodes = vOrder.nodes();
		nodes.toFirst();
		source = nodes.node();
		nodes.toLast();
		sink = nodes.node();
		
		// Nodes without edges are skipped, so startNode is a node that can provide an edge on the
		// outer face.
		for(NodeCursor nc = vOrder.nodes(); nc.ok() ; nc.next())
		{
			Node v = nc.node();
			if( v.degree() != 0 )
			{
				startNode = v;
				break;
			}
		}

		return vOrder;
	}
	
	//creates nodeMaps containing edges to nodes before and after node in Nodelist
	protected void findAdjacentEdges(NodeMap inEdge, NodeMap outEdge, NodeList vOrder)
	{
		for(NodeCursor nc = vOrder.nodes(); nc.ok() ; nc.next())
		{
			Node v = nc.node();
			inEdge.set(v, null);
			outEdge.set(v, null);
		}
		
		for(NodeCursor nc = vOrder.nodes(); nc.ok() ; nc.next())
		{
			Node v = nc.node();
			
			ListCell vCell = vOrder.findCell(v);
			
			
			for(EdgeCursor ec = v.edges(); ec.ok() ; ec.next())
			{
				Edge e = ec.edge();
				
				// The first node has no predecessor and the last has no successor, and the checks
				// keep predCell and succCell from being asked for them. An edge to the predecessor
				// is never also taken as the out edge.
				if(v != vOrder.first() && e.opposite(v) == vOrder.predCell(vCell).getInfo())
					inEdge.set(v, e);
				else if(v != vOrder.last() && e.opposite(v) == vOrder.succCell(vCell).getInfo())
					outEdge.set(v, e);
			}
		}
	}
	
	//creates NodeMap that holds the set of edges incident to each node.
	protected void mapEdgesToNodes(EdgeList edges, NodeMap nodeMap)
	{
		for(EdgeCursor ec = edges.edges(); ec.ok(); ec.next())
		{
			Edge e = ec.edge();
			Node u = e.source();
			Node v = e.target();
			
			if(nodeMap.get(u) == null)
			{
				EdgeList el = new EdgeList();
				el.add(e);
				nodeMap.set(u, el);
			}
			else
				((EdgeList)nodeMap.get(u)).add(e);
			
			if(nodeMap.get(v) == null)
			{
				EdgeList el = new EdgeList();
				el.add(e);
				nodeMap.set(v, el);
			}
			else
				((EdgeList)nodeMap.get(v)).add(e);
		}
	}
	
	/**
	 * Builds each node's wanted cyclic order as: in edge, then MIS1 edges, then out edge, then
	 * MIS2 edges. Every entry is the copy of the edge that leaves v, taking the reverse when v is
	 * the target. sortOutEdges then applies that order to v.
	 */
	protected void sortIncidentEdges(EdgeList mis1, EdgeList mis2, 
							NodeMap inEdge, NodeMap outEdge, int[] orderNumbers)
	{
		//incident MIS1 and MIS2 edges per node
		NodeMap mis1Edges = graph.createNodeMap();
		NodeMap mis2Edges = graph.createNodeMap();
		mapEdgesToNodes(mis1, mis1Edges);
		mapEdgesToNodes(mis2, mis2Edges);
		
		//create reverse edges
		createReverseEdges();
				
		mis1Comparator.setOrderNumbers(orderNumbers);
		mis2Comparator.setOrderNumbers(orderNumbers);	
		
		for(NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
		{
			Node v = nc.node();
			
			EdgeList incidentEdges = new EdgeList();
			EdgeList mis1l = (EdgeList)mis1Edges.get(v);
			if(mis1l != null)
			{
				mis1Comparator.setCurrentNode(v);
				mis1l.sort(mis1Comparator);
			}
			
			EdgeList mis2l = (EdgeList)mis2Edges.get(v);
			if(mis2l != null)
			{	
				mis2Comparator.setCurrentNode(v);
				mis2l.sort(mis2Comparator);
			}
			
			//store incident edges
			Edge e = (Edge)inEdge.get(v);
			if(e != null)
			{
				if(e.source() == v)
					incidentEdges.add(e);
				else 
					incidentEdges.add(planarInformation.getReverse(e));
			}
			
			if(mis1l != null)
			{
				for(EdgeCursor ec = mis1l.edges(); ec.ok(); ec.next())
				{
					e = ec.edge();
					if(e.source() == v)
						incidentEdges.add(e);
					else 
						incidentEdges.add(planarInformation.getReverse(e));
					
					// outerFaceEdge takes the first edge leaving startNode after its in edge.
					// startNode never has an in edge, because its predecessor in the order has no
					// edges.
					if(v == startNode && outerFaceEdge == null)
						outerFaceEdge = (Edge)incidentEdges.last();
				}
			}
			
			e = (Edge)outEdge.get(v);
			if(e != null)
			{	
				if(e.source() == v)
					incidentEdges.add(e);
				else 
					incidentEdges.add(planarInformation.getReverse(e));
				
				if(v == startNode && outerFaceEdge == null)
					outerFaceEdge = (Edge)incidentEdges.last();
			}
			
			if(mis2l != null)
			{
				for(EdgeCursor ec = mis2l.edges(); ec.ok(); ec.next())
				{
					e = ec.edge();
					if(e.source() == v)
						incidentEdges.add(e);
					else 
						incidentEdges.add(planarInformation.getReverse(e));
					
					if(v == startNode && outerFaceEdge == null)
						outerFaceEdge = (Edge)incidentEdges.last();
				}
			}
			
			//sort
			edgeListComparator.setEdgeList(incidentEdges);
			// The comparator ranks each out edge by its position in incidentEdges, so v's out
			// edges take that list's order.
			v.sortOutEdges(edgeListComparator);	
		}
		graph.disposeNodeMap(mis1Edges);
		graph.disposeNodeMap(mis2Edges);
	}
	
	protected void createReverseEdges()
	{
		//copy edgelist to avoid side effects
		for(EdgeCursor ec = new EdgeList(graph.edges()).edges(); ec.ok(); ec.next())
		{
			planarInformation.createReverse(ec.edge());
		}
	}
	
	/**
	 * Compares two edges by their indexOf position in the list set through setEdgeList. That list
	 * must be set before sorting.
	 */
	public static class EdgeListComparator implements Comparator
	{
		EdgeList edgeList;
		
		public void setEdgeList(EdgeList edgeList)
		{
			this.edgeList = edgeList;
		}
		
		public int compare(Object e1, Object e2)
		{
			//cast
			Edge edge1 = (Edge)e1;
			Edge edge2 = (Edge)e2;
			return edgeList.indexOf(edge1) - edgeList.indexOf(edge2);
		}
	}
	
	/**
	 * Orders edges around currentNode by offset, the neighbour's order number minus currentNode's.
	 * Edges to later nodes come before edges to earlier ones, and each side is sorted ascending.
	 * At order 5, with neighbours at 8, 6, 2 and 3, the offsets are 3, 1, -3 and -2, giving the
	 * order 6, 8, 2, 3.
	 */
	public static class MIS2Comparator implements Comparator
	{
		Node currentNode;
		int[] orderNumbers;
		
		public void setCurrentNode(Node n)
		{
			currentNode = n;
		}
		
		public void setOrderNumbers(int[] orderNumbers)
		{
			this.orderNumbers = orderNumbers;
		}
		
		public int compare(Object e1, Object e2)
		{
			//cast
			Edge edge1 = (Edge)e1;
			Edge edge2 = (Edge)e2;
			
			int current = orderNumbers[currentNode.index()];
		
			int offset1 = orderNumbers[edge1.opposite(currentNode).index()]-current;
			int offset2 = orderNumbers[edge2.opposite(currentNode).index()]-current;
			
			if(offset1 > 0 && offset2 > 0 || offset1 < 0 && offset2 < 0 )
			{
				if(offset1 > offset2)
					return 1;
				else if(offset1 < offset2)
					return -1;
				else 
					return 0;
			}
			else
			{
				if(offset1 > offset2)
					return -1;
				else if(offset1 < offset2)
					return 1;
				else 
					return 0;
			}
		}
	}
	
	/**
	 * Mirror of MIS2Comparator: edges to earlier nodes come first, and each side is sorted
	 * descending. At order 5, with neighbours at 8, 6, 2 and 3 (offsets 3, 1, -3, -2), the result
	 * is 3, 2, 8, 6.
	 */
	public static class MIS1Comparator implements Comparator
	{
		Node currentNode;
		int[] orderNumbers;
		
		public void setOrderNumbers(int[] orderNumbers)
		{
			this.orderNumbers = orderNumbers;
		}
		
		public void setCurrentNode(Node n)
		{
			currentNode = n;
		}
		
		public int compare(Object e1, Object e2)
		{
			//cast
			Edge edge1 = (Edge)e1;
			Edge edge2 = (Edge)e2;
			
			int current = orderNumbers[currentNode.index()];
			
			int offset1 = orderNumbers[edge1.opposite(currentNode).index()]-current;
			int offset2 = orderNumbers[edge2.opposite(currentNode).index()]-current;
						
			//both right or both left
			if(offset1 > 0 && offset2 > 0 || offset1 < 0 && offset2 < 0)
			{
				if(offset1 > offset2)
					return -1;
				else if(offset1 < offset2)
					return 1;
				else 
					return 0;
			}
			else //one right one left
			{
				if(offset1 > offset2)
					return 1;
				else if(offset1 < offset2)
					return -1;
				else 
					return 0;
			}
		}
	}

	/**
	 * Empty hook run at the end of createPlanarization; a subclass can override it.
	 */
	public void dispose()
	{
	}
	
	
	///
	/// DEBUG Functions
	///
	
	protected void printVertexOrder(int[] orderNumbers)
	{
		D.bug(0, "VERTEX ORDER");
		for(NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
		{
			Node v = nc.node();
			D.bug(0, "Node: " +v+ " index: " +orderNumbers[v.index()]);
		}
	}
	
	protected void printEdgePartition(ArrayList mis1, ArrayList mis2)
	{
		D.bug(0, "EDGE PARTITION RESULT");
		D.bug(0, "SET ONE");
		for(int i=0; i<mis1.size(); i++)
		{
			D.bug(0, " edge: " + mis1.get(i));
		}
		
		D.bug(0, "SET TWO");
		for(int i=0; i<mis2.size(); i++)
		{
			D.bug(0, " edge: " + mis2.get(i));
		}
	
		D.bug(0, "HIDDEN EDGES");
		for(EdgeCursor ec = hiddenEdges.edges(); ec.ok(); ec.next())
		{
			D.bug(0, " edge: " + ec.edge());
		}
	}
	
	protected void setDebugLayout(EdgeList mis1, EdgeList mis2, int[] orderNumbers)
	{
		// Places the nodes on a line at x = order*40. Each edge gets one bend, above the line for
		// MIS1 (negative y) and below it for MIS2. For an edge from order 2 to order 5, dist is 3,
		// so the bend sits at x = 80+60+10 = 150 and y = -60 for MIS1.
		DefaultGraphLayout layout = new DefaultGraphLayout();
		for(NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
		{
			Node v = nc.node();
			DefaultNodeLayout dnl = new DefaultNodeLayout();
			dnl.setSize(20,20);
			dnl.setLocation(orderNumbers[v.index()]*40.0,0);
			layout.setNodeLayout(v, dnl);
		}
		
		for(EdgeCursor ec = mis1.edges(); ec.ok(); ec.next())
		{
			DefaultEdgeLayout del = new DefaultEdgeLayout();
			int dist = orderNumbers[ec.edge().target().index()]-orderNumbers[ec.edge().source().index()];
			 int x = orderNumbers[ec.edge().source().index()]*40 + (dist*20) + 10;
			 int y = -dist*20;
			del.addPoint(x,y);
			
			layout.setEdgeLayout(ec.edge(), del);
		}
		for(EdgeCursor ec = mis2.edges(); ec.ok(); ec.next())
		{
			DefaultEdgeLayout del = new DefaultEdgeLayout();
			int dist = orderNumbers[ec.edge().target().index()]-orderNumbers[ec.edge().source().index()];
			 int x = orderNumbers[ec.edge().source().index()]*40 + (dist*20) + 10;
			 int y = dist*20;
			del.addPoint(x,y);
			
			layout.setEdgeLayout(ec.edge(), del);
		}
	}
	
	protected void printIncidentEdges(NodeMap mis1Edges, NodeMap mis2Edges, 
			EdgeMap inEdge, EdgeMap outEdge)
	{
		D.bug(0, "INCIDENT EDGES");	 
		for(NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
		{
			Node v = nc.node();
			
			D.bug(0," Node: "+ v +" ->: "+outEdge.get(v));
			D.bug(0," Node: "+ v +" <-: "+inEdge.get(v));
			
			EdgeList mis1 = (EdgeList)mis1Edges.get(v);
			if(mis1 != null)
			{
				for(EdgeCursor ec = mis1.edges(); ec.ok(); ec.next())
					D.bug(0,"  MIS1: Node: "+ v +" Edge: "+ec.edge());
			}
			
			EdgeList mis2 = (EdgeList)mis2Edges.get(v);
			if(mis2 != null)
			{
				for(EdgeCursor ec = mis2.edges(); ec.ok(); ec.next())
					D.bug(0,"  MIS2: Node: "+ v +" Edge: "+ec.edge());
			}		
		}
	}
}
