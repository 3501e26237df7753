/*
 * Holds a node's box as a mutable upper-left corner and size, starting at (0,0) with size 30 by
 * 30.
 */
package y.layout;

/**
 * A plain node layout: a 30 by 30 box at the origin until it is set.
 */
public class DefaultNodeLayout implements NodeLayout {
  private double x;
  private double y;
  private double width = 30;
  private double height = 30;

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public double getWidth() {
    return width;
  }

  public double getHeight() {
    return height;
  }

  public void setLocation(double x, double y) {
    this.x = x;
    this.y = y;
  }

  /**
   * Only the size changes; the corner stays, so the center moves by half the size change.
   */
  public void setSize(double width, double height) {
    this.width = width;
    this.height = height;
  }
}
