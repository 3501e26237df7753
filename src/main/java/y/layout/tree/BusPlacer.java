/*
 * Lays out a node's children in four groups around a vertical bus that drops from the root at the
 * x of its first out-edge's port, in rotated coordinates set by the superclass matrix.
 * determineChildConnectors gives each child a connector side by its place in the out-edge order.
 * layoutSubtree splits the same order into two upper groups beside the root and two lower groups
 * below it. Each child is placed against shared BorderLine objects that grow as children are
 * added, routed to one common bus anchor and merged into the root's result; applyConstraints then
 * attaches the incoming connector.
 */
package y.layout.tree;

import java.util.Comparator;

import y.base.DataMap;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.geom.BorderLine;
import y.geom.YPoint;
import y.layout.LayoutGraph;
import y.layout.PortConstraint;

public class BusPlacer extends AbstractRotatableNodePlacer {

	public BusPlacer() {
		super(AbstractRotatableNodePlacer.Matrix.DEFAULT);
	}

	public BusPlacer(AbstractRotatableNodePlacer.Matrix matrix) {
		super(matrix);
	}	
	
	/**
	 * Throws unconditionally; this placer sets connector sides in determineChildConnectors
	 * instead.
	 */
	protected byte connectorSide(Node root) {
		throw new IllegalStateException("Should not reach");
	}

	@Override
	public void determineChildConnectors(Node root, DataMap connectorMap) {
		// Integer halving puts the extra child of an odd count in the second part; with 5
		// children, children 0 and 1 get side 2 and children 2 to 4 get side 0.
		final int half = root.outDegree() / 2;
		
		// The layoutGraph field is set only while the loop runs and is cleared in the finally
		// block even if the loop throws.
		this.layoutGraph = (LayoutGraph) root.getGraph();
		try {
			int i = 0;
			for (Edge e = root.firstOutEdge(); e != null; e = e.nextOutEdge(), ++i) {
				final Node target = e.target();
				final byte side = (byte) (i < half ? 2 : 0);
				connectorMap.setInt(target, connectorIndex(side));
			}
		} finally {
			this.layoutGraph = null;
		}
	}

	protected RotatedSubtree layoutSubtree(Node root, byte inConnectorSide) {
		final RotatedSubtree result = createSubtree(root);
		if (root.outDegree() == 0) {
			applyConstraints(root, inConnectorSide, result);
			return result;
		}
		
		final BorderLine rootBottom = new BorderLine(result.maxY());
		// Lower groups start two gaps below the root: the bus anchor row sits one gap down, and
		// the lower children's tops one gap below that.
		final BorderLine lowerGroupsTop = new BorderLine(result.maxY() + gap + gap);
		final BorderLine eastBorder = new BorderLine(result.maxX());
		final BorderLine westBorder = new BorderLine(result.minX());
		// The out-edges leave from their ports, so the bus runs at the x of the first one.
		final double busX = getPortPoint(root.firstOutEdge()).getX();
		final BorderLine lowerEastBorder = new BorderLine(busX - gap / 2.0);
		final BorderLine lowerWestBorder = new BorderLine(busX + gap / 2.0);

		final PortConstraint pc = portConstraint(root);
		// A port on the east or south side moves the east border out by a gap, and a west port
		// does the same to the west border, so upper children on that side start one gap further
		// out.
		if (pc.isAtEast() || pc.isAtSouth()) {
			eastBorder.addValueOffset(gap);
		}
		if (pc.isAtWest()) {
			westBorder.addValueOffset(-gap);
		}
		// All child edges share this anchor, one gap beyond the root's max Y at the bus X.
		final ConnectorLayout.Anchor busAnchor = new ConnectorLayout.Anchor(new YPoint(busX, result.maxY() + gap));
		// With 7 children: half=3, otherHalf=4, firstHalf=1, secondHalf=2. That gives first={0},
		// second={1,2}, third={3,4}, fourth={5,6}. With 1 child, only fourth gets an edge.
		final int half = root.outDegree() / 2;
		final int otherHalf = (root.outDegree() - half);
		final int firstHalf = half / 2;
		final int secondHalf = otherHalf / 2;
		final EdgeList first = new EdgeList();
		final EdgeList second = new EdgeList();
		final EdgeList third = new EdgeList();
		final EdgeList fourth = new EdgeList();
		
		// split the children into four groups placed around the bus
		int i = 0;
		for (EdgeCursor edges = root.outEdges(); edges.ok(); edges.next(), ++i) {
			final Edge edge = edges.edge();
			if (i < half) {
				if (i < firstHalf) {
					first.add(edge); /// -> first
				} else {
					second.add(edge); /// -> second
				}
			} else {
				if (i < half + secondHalf) {
					third.add(edge); /// -> third
				} else {
					fourth.add(edge); /// -> fourth
				}	
			}
		}

		RotatedSubtree lastEast = null;
		// mergeMaxX widens eastBorder after each child, so the next child is placed beyond it.
		// Reordering these steps would make children overlap.
		for (EdgeCursor ec = second.edges(); ec.ok(); ec.next()) {
			final Edge e = ec.edge();
			final RotatedSubtree st = childSubtree(e.target());

			final ConnectorLayout.EdgeConnector ec0 = createConnector(e, st);
			ec0.setAnchor(busAnchor);
			
			// Moves the child along Y until its max-Y border meets rootBottom, so upper children
			// line up with the root's bottom.
			st.placeMaxY(rootBottom);
			st.minXMinus(ec0.getStart(1));
			st.placeMinX(eastBorder, gap);
			st.mergeMaxX(eastBorder);
			
			ec0.bendHorizontal(1);
			ec0.setOrientation(0);
			ec0.route();
			
			lastEast = st;
			result.mergeWith(st);
		}
		RotatedSubtree lastWest = null;
		// This is the mirror of the loop above. Children are packed toward decreasing X behind
		// westBorder.
		for (EdgeCursor ec = first.edges(); ec.ok(); ec.next()) {
			final Edge e = ec.edge();
			final RotatedSubtree st = childSubtree(e.target());

			final ConnectorLayout.EdgeConnector ec0 = createConnector(e, st);
			ec0.setAnchor(busAnchor);
			
			st.placeMaxY(rootBottom);
			st.minXMinus(ec0.getStart(1));
			// Places the child a gap beyond westBorder toward lower X, then folds its min-X
			// profile into westBorder so the next child in this group lands further west.
			st.placeMaxX(westBorder, gap);
			st.mergeMinX(westBorder);
			
			ec0.bendHorizontal(1);
			ec0.setOrientation(0);
			ec0.route();
			
			lastWest = st;
			result.mergeWith(st);
		}

		// Extends the result's max-Y border over the span from the farthest west to the farthest
		// east upper child, one gap below rootBottom, so the bus row counts in the subtree
		// contour; if rootBottom's max value is 40 and gap is 10, the added line lies at 50.
		if (lastEast != null && lastWest != null && lastWest != lastEast) {
			result.extendMaxY(new BorderLine(lastWest.maxX(), lastEast.minX(), rootBottom.getMaxValue() + gap));
		}
		RotatedSubtree lastLowerEast = null;
		for (EdgeCursor ec = fourth.edges(); ec.ok(); ec.next()) {
			final Edge e = ec.edge();
			final RotatedSubtree st = childSubtree(e.target());

			final ConnectorLayout.EdgeConnector ec0 = createConnector(e, st);
			ec0.setAnchor(busAnchor);
			
			// Lower children are aligned by their top profile on lowerGroupsTop and use
			// bendVertical where upper ones use bendHorizontal.
			st.placeMinY(lowerGroupsTop);
			st.minXMinus(ec0.getEnd(1));
			// lowerEastBorder and lowerWestBorder start one gap apart around the bus X. The
			// two remaining groups grow outward from this central channel.
			st.placeMinX(lowerEastBorder, gap);
			st.mergeMaxX(lowerEastBorder);
			
			ec0.bendVertical(1);
			ec0.setOrientation(0);
			ec0.route();
			
			lastLowerEast = st;
			result.mergeWith(st);
		}

		RotatedSubtree lastLowerWest = null;
		for (EdgeCursor ec = third.edges(); ec.ok(); ec.next()) {
			final Edge e = ec.edge();
			final RotatedSubtree st = childSubtree(e.target());
			
			final ConnectorLayout.EdgeConnector ec0 = createConnector(e, st);
			ec0.setAnchor(busAnchor);
			
			st.placeMinY(lowerGroupsTop);
			st.minXMinus(ec0.getEnd(1));
			st.placeMaxX(lowerWestBorder, gap);
			st.mergeMinX(lowerWestBorder);
			
			ec0.bendVertical(1);
			ec0.setOrientation(0);
			ec0.route();
			
			lastLowerWest = st;
			result.mergeWith(st);
		}
		
		if (lastLowerEast != null && lastLowerWest != null && lastLowerWest != lastLowerEast) {
			final double v0 = lastLowerWest.maxX();
			final double v1 = lastLowerEast.minX();
			// Bridges only when the two lower groups leave a positive span between them; if their
			// extents meet or overlap, the border stays as merged.
			if (v0 < v1) {
				result.extendMaxY(new BorderLine(v0, v1, rootBottom.getMaxValue() + gap));
			}
		}
		applyConstraints(root, inConnectorSide, result);
		return result;
	}

	/**
	 * Creates the node connectors and refreshes the connector shape before any connection, so even
	 * a node without an in-edge gets an updated shape. The in-connector side chooses the finish
	 * call; the port side chooses which top, left, right or bottom connections come first.
	 */
	private void applyConstraints(Node n, byte inConnectorSide, RotatedSubtree result) {
		final ConnectorLayout.NodeConnectors nc = createNodeConnectors(n, result);
		result.updateConnectorShape();
		// no in-edge
		if (n.firstInEdge() == null) {
			return;
		}
			
		final PortConstraint pc = portConstraint(n);
		
		switch (inConnectorSide) {
		// Side 0 makes no connection at index 1 before finish0, and a port side not listed adds
		// none at all.
		case 0:
			switch (pc.getSide()) {
			case PortConstraint.SOUTH:
				nc.connectTop(0, true);
				nc.connectLeft(0, true);
				break;
			case PortConstraint.EAST:
				nc.connectLeft(0, true);
				break;
			case PortConstraint.WEST:
				nc.connectRight(0, true);
				break;
			default:
				break;
			}
			nc.finish0(1);
			break;
		// Sides 1 and 3 make the same connections and differ only in the finish call.
		case 1:
			switch (pc.getSide()) {
			case PortConstraint.SOUTH:
				nc.connectTop(0, true);
				nc.connectLeft(0, true);
				nc.connectBottom(1, true);
				break;
			case PortConstraint.EAST:
				nc.connectLeft(0, true);
				nc.connectBottom(1, true);
				break;
			case PortConstraint.WEST:
				nc.connectRight(0, true);
				nc.connectBottom(1, true);
				break;
			default:
				nc.connectBottom(1, true);
				break;
			}
			nc.finish1(1);
			break;
		// Side 2 adds a second connection at index 1, on the left for south and east ports and on
		// the right otherwise.
		case 2:
			switch (pc.getSide()) {
			case PortConstraint.SOUTH:
				nc.connectTop(0, true);
				nc.connectLeft(0, true);
				nc.connectBottom(1, true);
				nc.connectLeft(1, true);
				break;
			case PortConstraint.EAST:
				nc.connectLeft(0, true);
				nc.connectBottom(1, true);
				nc.connectLeft(1, true);
				break;
			case PortConstraint.WEST:
				nc.connectRight(0, true);
				nc.connectBottom(1, true);
				nc.connectRight(1, true);
				break;
			default:
				nc.connectBottom(1, true);
				nc.connectRight(1, true);
				break;
			}
			nc.finish2(1);
			break;
		case 3:
			switch (pc.getSide()) {
			case PortConstraint.SOUTH:
				nc.connectTop(0, true);
				nc.connectLeft(0, true);
				nc.connectBottom(1, true);
				break;
			case PortConstraint.EAST:
				nc.connectLeft(0, true);
				nc.connectBottom(1, true);
				break;
			case PortConstraint.WEST:
				nc.connectRight(0, true);
				nc.connectBottom(1, true);
				break;
			default:
				nc.connectBottom(1, true);
				break;
			}
			nc.finish3(1);
			break;
		// An unknown side makes no connections, but the shape is still refreshed below.
		default:
			break;
		}
		result.updateConnectorShape();
	}

	public Comparator createComparator() {
		return null;
	}	
}
