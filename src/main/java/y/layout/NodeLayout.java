/*
 * The mutable box of a node, which LayoutGraph reads to derive centers and absolute edge end
 * points.
 */
package y.layout;

/**
 * The box of a node: its upper-left corner and its size.
 */
public interface NodeLayout {
  double getX();

  double getY();

  double getWidth();

  double getHeight();

  void setLocation(double x, double y);

  void setSize(double width, double height);
}
