/*
 * Wraps a subtree shape in rotated coordinates. The constructor keeps the original shape and a
 * copy transformed by the matrix; moves, placements and border changes act on the copy, and
 * assignValues writes the copy back into the original through the same matrix. mergeWith merges
 * another subtree into this one and then writes both back, which is how placers return child
 * positions to their original shapes.
 */
package y.layout.tree;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;

import y.geom.BorderLine;

class RotatedSubtree {

	private GenericTreeLayouter.SubtreeShape originalShape;
	private AbstractRotatableNodePlacer.Matrix matrix;
	private GenericTreeLayouter.SubtreeShape shape;

	protected RotatedSubtree() { }

	RotatedSubtree(AbstractRotatableNodePlacer.Matrix modificationMatrix,
			GenericTreeLayouter.SubtreeShape shape) {
		if (shape == null) {
			throw new NullPointerException("originalShape was null");
		}
		if (modificationMatrix == null) {
			throw new NullPointerException("modificationMatrix was null");
		}

		originalShape = shape;
		matrix = modificationMatrix;

		// Every later operation works on this transformed copy; within this class, originalShape
		// is written only through assignValues.
		this.shape = shape.createCopy(matrix.getTransform());
	}

	void addTargetPoint(double x, double y) {
		shape.addTargetPoint(x, y);
	}

	BorderLine getBorderLine(int direction) {
		return shape.getBorderLine(direction);
	}

	Rectangle2D bounds() {
		return shape.getBounds();
	}

	double connectorX() {
		return shape.getConnectorX();
	}

	double connectorY() {
		return shape.getConnectorY();
	}

	double maxY() {
		return shape.getMaxY();
	}

	double centerX() {
		return .5 * (shape.getMaxX() + shape.getMinX());
	}

	double centerY() {
		return .5 * (shape.getMaxY() + shape.getMinY());
	}

	double maxX() {
		return shape.getMaxX();
	}

	double minX() {
		return shape.getMinX();
	}

	double minY() {
		return shape.getMinY();
	}

	double originX() {
		return shape.getOriginX();
	}

	double originY() {
		return shape.getOriginY();
	}

	void updateConnectorShape() {
		shape.updateConnectorShape();
	}

	/**
	 * These four return a coordinate offset from an extent and move nothing.
	 */
	double maxXPlus(double dist) {
		return maxX() + dist;
	}

	double maxYPlus(double dist) {
		return maxY() + dist;
	}

	double minXMinus(double dist) {
		return minX() - dist;
	}

	double minYMinus(double dist) {
		return minY() - dist;
	}

	/**
	 * The other subtree's outline is merged into this shape, then both copies write back, so the
	 * child's final position reaches its original shape here.
	 */
	void mergeWith(RotatedSubtree other) {
		shape.mergeWith(other.shape);

		assignValues();
		other.assignValues();
	}

	void moveX(double dist) {
		moveDelta(dist, 0.0);
	}

	void shiftX(double dist) {
		moveX(dist);
	}

	void moveUp(double dist) {
		moveY(-dist);
	}

	void moveY(double dist) {
		moveDelta(0.0, dist);
	}

	void shiftY(double dist) {
		moveY(dist);
	}

	void moveLeft(double dist) {
		moveX(-dist);
	}

	/**
	 * Every move and placement in this class ends in this single shift of the copied shape.
	 */
	void moveDelta(double x, double y) {
		shape.move(x, y);
	}

	GenericTreeLayouter.SubtreeShape getOriginalShape() {
		return originalShape;
	}

	void assignValues() {
		shape.assignValuesTo(originalShape, matrix);
	}

	AbstractRotatableNodePlacer.Direction placeMaxY(BorderLine border, double distance) {
		return placeInDirection(AbstractRotatableNodePlacer.Direction.MAX_Y, border, distance, false);
	}
	
	AbstractRotatableNodePlacer.Direction placeMaxX(BorderLine border, double distance) {
		return placeInDirection(AbstractRotatableNodePlacer.Direction.MAX_X, border, distance, false);
	}
	
	AbstractRotatableNodePlacer.Direction placeMinX(BorderLine border, double distance) {
		return placeInDirection(AbstractRotatableNodePlacer.Direction.MIN_X, border, distance, false);
	}
	
	AbstractRotatableNodePlacer.Direction placeMinY(BorderLine border, double distance) {
		return placeMinY(border, distance, false);
	}

	AbstractRotatableNodePlacer.Direction placeMaxY(BorderLine border) {
		return placeInDirection(AbstractRotatableNodePlacer.Direction.MAX_Y, border, 0.0, false);
	}
	
	AbstractRotatableNodePlacer.Direction placeMaxX(BorderLine border) {
		return placeInDirection(AbstractRotatableNodePlacer.Direction.MAX_X, border, 0.0, false);
	}
	
	AbstractRotatableNodePlacer.Direction placeMinX(BorderLine border) {
		return placeInDirection(AbstractRotatableNodePlacer.Direction.MIN_X, border, 0.0, false);
	}
	
	AbstractRotatableNodePlacer.Direction placeMinY(BorderLine border) {
		return placeMinY(border, 0.0, false);
	}

	AbstractRotatableNodePlacer.Direction placeMinY(BorderLine border, double distance, boolean breakIfImpossible) {
		return placeInDirection(AbstractRotatableNodePlacer.Direction.MIN_Y, border, distance, breakIfImpossible);
	}

	/**
	 * Moves the subtree by the offset from computeOffset and returns that offset.
	 */
	private AbstractRotatableNodePlacer.Direction placeInDirection(AbstractRotatableNodePlacer.Direction direction, BorderLine border, double distance, boolean breakIfImpossible) {
		AbstractRotatableNodePlacer.Direction delta = computeOffset(direction, border, distance, breakIfImpossible);
		moveDelta(delta.get(0), delta.get(1));
		
		return delta;
	}

	private AbstractRotatableNodePlacer.Direction computeOffset(AbstractRotatableNodePlacer.Direction direction, BorderLine border,
			double distance, boolean breakIfImpossible) {
		
		// The distance to the border minus the requested spacing is how far to move along
		// direction; with 25 to the border and spacing 10 the subtree moves 15, and a negative
		// result moves it the other way. With breakIfImpossible, that negative case returns NONE
		// and nothing moves.
		final double gap = distanceInDirection(direction, border) - distance;
		if (breakIfImpossible && gap < 0.0) {
			return AbstractRotatableNodePlacer.Direction.NONE;
		}
		
		return direction.times(gap);
	}

	double distanceInDirection(AbstractRotatableNodePlacer.Direction direction, BorderLine border) {
		// Low-side directions measure from the border to the subtree's line and high-side ones
		// from the subtree's line to the border.
		return direction.getSign() < 0.0 ? border.getDistanceTo(getBorderLine(direction)) : getBorderLine(direction).getDistanceTo(border);
	}

	double distanceInDirection(int index, BorderLine border) {
		return distanceInDirection(AbstractRotatableNodePlacer.Direction.fromIndex(index), border);
	}
	
	BorderLine getBorderLine(AbstractRotatableNodePlacer.Direction direction) {
		// MIN_Y, MAX_X and MAX_Y map to border indices 0, 1 and 2; every other direction, MIN_X
		// included, falls through to 3.
		if (direction.equals(AbstractRotatableNodePlacer.Direction.MIN_Y)) {
			return getBorderLine(0);
		}
		
		if (direction.equals(AbstractRotatableNodePlacer.Direction.MAX_X)) {
			return getBorderLine(1);
		}
		
		if (direction.equals(AbstractRotatableNodePlacer.Direction.MAX_Y)) {
			return getBorderLine(2);
		}
		
		return getBorderLine(3);
	}
	
	BorderLine mergeMaxX(BorderLine result) {
		return mergeBorder(AbstractRotatableNodePlacer.Direction.MAX_X, result);
	}

	BorderLine mergeMaxY(BorderLine result) {
		return mergeBorder(AbstractRotatableNodePlacer.Direction.MAX_Y, result);
	}

	BorderLine mergeMinX(BorderLine result) {
		return mergeBorder(AbstractRotatableNodePlacer.Direction.MIN_X, result);
	}

	BorderLine mergeMinY(BorderLine result) {
		return mergeBorder(AbstractRotatableNodePlacer.Direction.MIN_Y, result);
	}
	
	/**
	 * Folds this subtree's border into result, taking the minimum for low-side directions and the
	 * maximum otherwise; result is changed in place and the same object returned.
	 */
	private BorderLine mergeBorder(AbstractRotatableNodePlacer.Direction direction, BorderLine result) {
		BorderLine border = getBorderLine(direction);
		
		if (direction.getSign() < 0.0) {
			result.mergeWithMin(border);
		} else {
			result.mergeWithMax(border);
		}
		
		return result;
	}

	void extendMaxX(BorderLine ext) {
		extendBorder(AbstractRotatableNodePlacer.Direction.MAX_X, ext);
	}

	void extendMaxY(BorderLine ext) {
		extendBorder(AbstractRotatableNodePlacer.Direction.MAX_Y, ext);
	}

	void extendMinX(BorderLine ext) {
		extendBorder(AbstractRotatableNodePlacer.Direction.MIN_X, ext);
	}

	void extendMinY(BorderLine ext) {
		extendBorder(AbstractRotatableNodePlacer.Direction.MIN_Y, ext);
	}

	/**
	 * Unlike mergeBorder, this widens the subtree's own border line for the direction with ext.
	 */
	private void extendBorder(AbstractRotatableNodePlacer.Direction direction, BorderLine ext) {
		BorderLine border = getBorderLine(direction);

		if (direction.getSign() < 0.0) {
			border.mergeWithMin(ext);
		} else {
			border.mergeWithMax(ext);
		}
	}

	/**
	 * Merges in list order; each element must be a RotatedSubtree or the cast throws
	 * ClassCastException.
	 */
	void mergeAll(List subtrees) {
		for (Iterator it = subtrees.iterator(); it.hasNext();) {
			RotatedSubtree st = (RotatedSubtree) it.next();
			mergeWith(st);
		}
	}

	Rectangle2D coreBounds() {
		return shape.getCoreBounds();
	}

	/**
	 * Moves by the difference to the current origin; origin (5, 2) and setOrigin(10, 0) give a
	 * shift of (5, -2).
	 */
	void setOrigin(double x, double y) {
		moveDelta(x - originX(), y - originY());
	}

	/**
	 * extendVertically merges border into the max-X and min-X lines, and extendHorizontally into
	 * the max-Y and min-Y lines.
	 */
	void extendVertically(BorderLine border) {
		extendMaxX(border);
		extendMinX(border);
	}
	
	void extendHorizontally(BorderLine border) {
		extendMaxY(border);
		extendMinY(border);
	}

	double height() {
		return maxY() - minY();
	}

	AbstractRotatableNodePlacer.Matrix getMatrix() {
		return matrix;
	}

	double width() {
		return maxX() - minX();
	}
	
}
