/*
 * Holds a node's box in rotated coordinates: the constructor transforms the layout's size and
 * position through the matrix once and stores them, and every getter reads these stored values
 * rather than the NodeLayout.
 */
package y.layout.tree;

import y.layout.NodeLayout;

class RotatedNode {

	private AbstractRotatableNodePlacer.Matrix matrix;
	private NodeLayout nodeLayout;
	private double width, height, x, y;

	RotatedNode(AbstractRotatableNodePlacer.Matrix matrix, NodeLayout nodeLayout) {
		this.matrix = matrix;
		this.nodeLayout = nodeLayout;

		AbstractRotatableNodePlacer.Direction size = AbstractRotatableNodePlacer.Direction.of(nodeLayout.getWidth(), nodeLayout.getHeight()).transform(matrix);
		width = size.get(0);
		height = size.get(1);

		AbstractRotatableNodePlacer.Direction xy = AbstractRotatableNodePlacer.Direction.of(nodeLayout.getX(), nodeLayout.getY()).transform(matrix);
		x = xy.get(0);
		y = xy.get(1);

		// A mirroring matrix can give a negative extent; shifting the origin by it and flipping
		// the sign keeps x the left edge and width non-negative. With x=10 and width=-30 the box
		// becomes x=-20, width=30, spanning -20 to 10.
		if (width < 0.0) {
			x += width;
			width = -width;
		}
		if (height < 0.0) {
			y += height;
			height = -height;
		}
	}


	AbstractRotatableNodePlacer.Matrix getMatrix() {
		return matrix;
	}

	NodeLayout getNodeLayout() {
		return nodeLayout;
	}

	/**
	 * Maps the four axis directions to the box sides, the max sides adding the extent; any other
	 * direction throws IllegalArgumentException.
	 */
	public double getEdge(AbstractRotatableNodePlacer.Direction direction) {

		if (direction.equals(AbstractRotatableNodePlacer.Direction.MIN_Y)) {
			return getY();
		} else {
			if (direction.equals(AbstractRotatableNodePlacer.Direction.MAX_Y)) {
				return getY() + getHeight();
			} else if (direction.equals(AbstractRotatableNodePlacer.Direction.MIN_X)) {
				return getX();
			} else if (direction.equals(AbstractRotatableNodePlacer.Direction.MAX_X)) {			
				return getX() + getWidth();
			} else {
				throw new IllegalArgumentException("Invalid direction " + direction);
			}
		}
		
	}

	public double getHeight() {
		return height;
	}

	public double getWidth() {
		return width;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getLeft() {
		return x;
	}

	public double getTop() {
		return y;
	}

	public double getRight() {
		return x + width;
	}

	public double getBottom() {
		return y + height;
	}

	public double getCenterX() {
		return x + width / 2.0;
	}
}
