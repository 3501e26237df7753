/*
 * Checks that each AbstractRotatableNodePlacer Matrix can be undone. connectorIndex applied to a
 * direction, then transformed by the matrix, must give back that direction. A SubtreeShape copied
 * with the matrix's transform must swap width and height on quarter turns. Copying the turned
 * shape again with the matrix must restore its bounds, connector and border lines.
 */
package y.layout.tree;

import static org.junit.Assert.assertEquals;

import java.awt.geom.Rectangle2D;

import org.junit.Test;

import y.base.Node;
import y.layout.DefaultLayoutGraph;
import y.layout.tree.AbstractRotatableNodePlacer.Direction;
import y.layout.tree.AbstractRotatableNodePlacer.Matrix;

public class RotationTest {
  private static final Matrix[] MATRICES = {Matrix.DEFAULT, Matrix.ROT90, Matrix.ROT180, Matrix.ROT270,
      Matrix.MIR_HOR, Matrix.MIR_VERT};

  @Test
  public void sidesAndShapesTurnedThereAndBackStayTheSame() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node parent = g.createNode();
    Node v = g.createNode();
    g.createEdge(parent, v);
    // Node box at 10, 20 sized 30 x 20, plus one target point, so the shape has something to turn.
    g.getNodeLayout(v).setLocation(10, 20);
    g.setSize(v, 30, 20);
    GenericTreeLayouter.SubtreeShape shape = new GenericTreeLayouter.SubtreeShape(v, g.getNodeLayout(v));
    shape.addTargetPoint(25, 10);
    for (Matrix m : MATRICES) {
      DefaultNodePlacer placer = new DefaultNodePlacer(m);
      for (int i = 0; i < 4; i++) {
        // All four direction indices 0..3 are round-tripped for every matrix.
        int real = placer.connectorIndex((byte) i);
        assertEquals(i, Direction.fromIndex(real).transform(m.getTransform()).toIndex());
      }
      GenericTreeLayouter.SubtreeShape turned = shape.createCopy(m.getTransform());
      Rectangle2D box = turned.getBounds();
      // Quarter turns swap 30 x 20 into 20 x 30; the others keep it.
      boolean quarter = m == Matrix.ROT90 || m == Matrix.ROT270;
      assertEquals(quarter ? 20 : 30, box.getWidth(), 1e-9);
      assertEquals(quarter ? 30 : 20, box.getHeight(), 1e-9);
      GenericTreeLayouter.SubtreeShape back = turned.createCopy(m);
      assertEquals(shape.getBounds(), back.getBounds());
      assertEquals(shape.getConnectorX(), back.getConnectorX(), 1e-9);
      assertEquals(shape.getConnectorY(), back.getConnectorY(), 1e-9);
      for (int k = 0; k < 4; k++) {
        // Border lines are compared by their text.
        assertEquals(shape.getBorderLine(k).toString(), back.getBorderLine(k).toString());
      }
    }
  }
}
