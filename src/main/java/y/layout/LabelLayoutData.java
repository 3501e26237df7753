/*
 * Holds a label's fixed size and a location that layouts set; the location starts at (0,0).
 */
package y.layout;

/**
 * The size of a label and where a layout put it.
 */
public class LabelLayoutData {
  private final double width;
  private final double height;
  private double x;
  private double y;

  public LabelLayoutData(double width, double height) {
    this.width = width;
    this.height = height;
  }

  public double getWidth() {
    return width;
  }

  public double getHeight() {
    return height;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  /**
   * Whether the location is relative or absolute depends on the provider key through which the
   * label is reached.
   */
  public void setLocation(double x, double y) {
    this.x = x;
    this.y = y;
  }
}
