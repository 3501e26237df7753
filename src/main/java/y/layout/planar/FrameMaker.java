package y.layout.planar;

import java.util.HashMap;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.YCursor;
import y.base.YList;
import y.geom.Geom;
import y.geom.YPoint;
import y.geom.YPointCursor;
import y.layout.LayoutGraph;

/**
 * Creates a frame around a graph drawing.
 */
public class FrameMaker
{
	/**
	 * Nodes added by the last createFrame; replaced on each call.
	 */
	private NodeList frameNodes;
	
	/**
	 * Surrounds the drawing with a cycle of size 1 nodes lying 50 units outside the hull's
	 * bounding box. Each original node on the hull is linked to one frame node.
	 */
	public void createFrame(LayoutGraph graph)
	{
		//collect the corner points of all nodes
		HashMap pointMap = new HashMap();
		YList nodePoints = new YList();
		frameNodes = new NodeList();
		
		NodeCursor nc = graph.nodes();
		while(nc.ok())
		{
			Node v = nc.node();
			
			double x1 = graph.getX(v);
			double x2 = graph.getX(v) + graph.getWidth(v);
			double y1 = graph.getY(v);
			double y2 = graph.getY(v) + graph.getHeight(v);

			YPoint point = new YPoint(x1,y1);
			nodePoints.add(point);
			// A corner shared by several nodes maps to the node visited last.
			pointMap.put(point, v);
			
			point = new YPoint(x1,y2);
			nodePoints.add(point);
			pointMap.put(point, v);
			
			point = new YPoint(x2,y1); 
			nodePoints.add(point);
			pointMap.put(point, v);
			
			point = new YPoint(x2,y2);
			nodePoints.add(point);
			pointMap.put(point, v);
			
			nc.next();
		}
		
		//add bend points
		EdgeCursor ec = graph.edges();
		while(ec.ok())
		{
			YPointCursor yp = graph.getPoints(ec.edge()).points();
			while(yp.ok())
			{
				// Bend points shape the hull and its extent but are absent from pointMap, so they
				// get no frame node.
				nodePoints.add(yp.point());
				yp.next();
			}
			
			ec.next();
		}
		
		//create convex hull
		YList convexHull = Geom.calcConvexHull(nodePoints); 
		
		double border = 50;
		double nodeSize = 1; 
		
		//find extrema
		double minX = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		YCursor yc = convexHull.cursor();
		while(yc.ok())
		{
			YPoint p = (YPoint)yc.current();
			if(p.getX() < minX)
				minX = p.getX();
			if(p.getX() > maxX)
				maxX = p.getX();
			if(p.getY() < minY)
				minY = p.getY();
			if(p.getY() > maxY)
				maxY = p.getY();

			yc.next();
		}
		
		//create inner frame nodes in their respective side list
		NodeList side[] = new NodeList[4];
		for (int i = 0; i < 4; i++)
			side[i] = new NodeList();
		
		boolean visit[] = new boolean[graph.nodeCount()];
		//nodes of the first quadrant that belong to the left side
		NodeList cornerNodes = new NodeList();
		
		//walk along the convex hull
		int quadrant = 0;
		int home = 0;
		// One below the minimum, so the first hull point gives positive deltas and the walk starts
		// in quadrant 0.
		double lastX = minX - 1;
		double lastY = minY - 1;
		
		
		for(ListCell lc = convexHull.firstCell(); lc != null; lc = convexHull.succCell(lc))
		{
			YPoint p = (YPoint)convexHull.getInfo(lc);
			Node v = (Node)pointMap.get(p);
			
			//only points that belong to a node are used
			if(v != null)
			{
				int id = v.index();
				
				//advance the current quadrant when the hull changes direction
				if(quadrant==0 && p.getX() - lastX < 0)
					quadrant = 2;
				if(quadrant==0 && p.getY() - lastY < 0)
					quadrant = 1;
				if(quadrant==1 && p.getY() - lastY > 0)
					quadrant = 3;
				if(quadrant==1 && p.getX() - lastX < 0)
					quadrant = 2;
				if(quadrant==2 && p.getY() - lastY > 0)
					quadrant = 3;
				
				//sort into cases...
				if(quadrant==0)
				{
					// Each quadrant picks the nearer of its two sides of the bounding box. A point 10
					// right of minX and 30 below maxY goes to side 0.
					if((p.getX() - minX) < (maxY - p.getY()))
						home = 0;
					else
						home = 1;
				}
				if(quadrant==1)
				{
					if((maxX - p.getX()) < (maxY - p.getY()))
						home = 2;
					else
						home = 1;
				}
				if(quadrant==2)
				{
					if((maxX - p.getX()) < (p.getY() - minY))
						home = 2;
					else
						home = 3;
				}
				if(quadrant==3)
				{
					if((p.getX() - minX) < (p.getY() - minY))
						home = 0;
					else
						home = 3;
				}
				
				//do work
				if(!visit[id])
				{
					visit[id] = true;
					
					//create node
					Node w = graph.createNode();
					frameNodes.add(w);
					graph.setSize(w, nodeSize, nodeSize);
					
					//record as corner or useful
					if(quadrant==0 && home==0)
					{
						//don't add to real list yet
						cornerNodes.add(w);
					}
					else
					{
						//add all other nodes to the end of their side list
						side[home].addLast(w);
					}
					
					//place node on its side of the frame
					if(home==0)
						graph.setCenter(w, minX - border, p.getY());
					if(home==1)
						graph.setCenter(w, p.getX(), maxY + border);
					if(home==2)
						graph.setCenter(w, maxX + border, p.getY());
					if(home==3)
						graph.setCenter(w, p.getX(), minY - border);

					//connect node
					Edge e = graph.createEdge(w,v);
					// The edge ends at the hull corner p instead of the node center.
					graph.setTargetPointAbs(e, p);
				}
				else
					convexHull.removeCell(lc);
			}
			else
				convexHull.removeCell(lc);
			
			lastX = p.getX();
			lastY = p.getY();
		}
		
		//append the postponed nodes to the left side
		YCursor fc = cornerNodes.cursor();
		while(fc.ok())
		{
			// add appends, so these end up behind the side 0 nodes from quadrant 3.
			side[0].add(fc.current());
			fc.next();
		}
		
		//corner node creation
		for(int j = 0; j < 4; j++)
		{
			Node w = graph.createNode();
			frameNodes.add(w);
			graph.setSize(w, nodeSize, nodeSize);
		
			//add corner node to last part of list
			side[j].addLast(w);
			 
			//add corner node to first part of neighbouring list
			side[( j + 1 ) % 4].addFirst(w);
			
			if(j==0)
				graph.setCenter(w, minX - border, maxY + border);
			if(j==1)
				graph.setCenter(w, maxX + border, maxY + border);
			if(j==2)
				graph.setCenter(w, maxX + border, minY - border);
			if(j==3)
				graph.setCenter(w, minX - border, minY - border);
		}
		
		//connect all new nodes
		for(int k = 0; k < 4; k++)
		{
			NodeCursor nfc = side[k].nodes();
			Node last = nfc.node();
			nfc.next();
			while(nfc.ok())
			{
				Node prev = last;
				last = nfc.node();			
				graph.createEdge(prev, last);
	
				nfc.next();
			}
		}
	}
	
	/**
	 * createFrame must have run first. Every edge it added touches one of these nodes.
	 */
	public void deleteFrame(LayoutGraph graph)
	{
		NodeCursor nc = frameNodes.nodes();
		while(nc.ok())
		{
			graph.removeNode(nc.node());
			nc.next();
		}
	}
}
