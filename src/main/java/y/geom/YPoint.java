/*
 * Holds a pair of double coordinates compared by exact value, so equal points match in contains
 * checks and hash lookups.
 */
package y.geom;

/**
 * An immutable point with value equality.
 */
public class YPoint {
  /**
   * Edge layouts share it as the zero offset; it can be shared because its fields are final.
   */
  public static final YPoint ORIGIN = new YPoint(0, 0);

  public final double x;
  public final double y;

  public YPoint(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public boolean equals(Object o) {
    return o instanceof YPoint && ((YPoint) o).x == x && ((YPoint) o).y == y;
  }

  public int hashCode() {
    // Mixes both coordinate hashes, so points that differ in either coordinate usually hash apart.
    return Double.hashCode(x) * 31 + Double.hashCode(y);
  }

  public String toString() {
    return "(" + x + ", " + y + ")";
  }
}
