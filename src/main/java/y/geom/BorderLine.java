package y.geom;

/**
 * A piecewise constant function along one axis: sorted segments [from, to] that do not overlap,
 * with a value each. Outside them the line has no value. Two positions are in common only where
 * segments overlap by a positive length, so a segment of no length covers nothing.
 */
public class BorderLine {
  private double[] from;
  private double[] to;
  private double[] value;
  private int size;

  /** A line with value v everywhere. */
  public BorderLine(double v) {
    this(-Double.MAX_VALUE, Double.MAX_VALUE, v);
  }

  /** A line with value v on [min, max]; empty unless min &lt; max. */
  public BorderLine(double min, double max, double v) {
    this(new double[] {min}, new double[] {max}, new double[] {v}, min < max ? 1 : 0);
  }

  private BorderLine(double[] from, double[] to, double[] value, int size) {
    this.from = from;
    this.to = to;
    this.value = value;
    this.size = size;
  }

  /** Shifts the line along its axis. */
  public void addOffset(double d) {
    for (int i = 0; i < size; i++) {
      from[i] += d;
      to[i] += d;
    }
  }

  /** Shifts the values. */
  public void addValueOffset(double d) {
    for (int i = 0; i < size; i++) {
      value[i] += d;
    }
  }

  /** On [from, to] the value becomes min(old, v), and v where there was none. */
  public void setMinValue(double from, double to, double v) {
    merge(new BorderLine(from, to, v), false);
  }

  /** On [from, to] the value becomes max(old, v), and v where there was none. */
  public void setMaxValue(double from, double to, double v) {
    merge(new BorderLine(from, to, v), true);
  }

  /** Applies every segment of other with {@link #setMinValue}. */
  public void mergeWithMin(BorderLine other) {
    merge(other, false);
  }

  /** Applies every segment of other with {@link #setMaxValue}. */
  public void mergeWithMax(BorderLine other) {
    merge(other, true);
  }

  /**
   * Sweeps the segments that overlap other's span together with other's segments, piece by
   * piece between consecutive end points, and puts the pieces in their place. Neighbouring pieces
   * with equal values are joined.
   */
  private void merge(BorderLine other, boolean max) {
    int m = other.size;
    if (m == 0) {
      return;
    }
    double[] bf = other.from;
    double[] bt = other.to;
    double[] bv = other.value;
    int i = search(to, bf[0], false);
    int end = search(from, bt[m - 1], true);
    int cap = i + 2 * (end - i + m) + size - end;
    BorderLine r = new BorderLine(new double[cap], new double[cap], new double[cap], 0);
    for (int k = 0; k < i; k++) {
      r.append(from[k], to[k], value[k]);
    }
    int j = 0;
    double x = i < end ? Math.min(from[i], bf[0]) : bf[0];
    while (i < end || j < m) {
      boolean inA = i < end && from[i] <= x;
      boolean inB = j < m && bf[j] <= x;
      double next = Double.POSITIVE_INFINITY;
      if (i < end) {
        next = inA ? to[i] : from[i];
      }
      if (j < m) {
        next = Math.min(next, inB ? bt[j] : bf[j]);
      }
      if (inA && inB) {
        r.append(x, next, max ? Math.max(value[i], bv[j]) : Math.min(value[i], bv[j]));
      } else if (inA || inB) {
        r.append(x, next, inA ? value[i] : bv[j]);
      }
      x = next;
      while (i < end && to[i] <= x) {
        i++;
      }
      while (j < m && bt[j] <= x) {
        j++;
      }
    }
    for (int k = end; k < size; k++) {
      r.append(from[k], to[k], value[k]);
    }
    from = r.from;
    to = r.to;
    value = r.value;
    size = r.size;
  }

  /** The first index whose entry in a is greater than p, or also equal to p if orEqual. */
  private int search(double[] a, double p, boolean orEqual) {
    int lo = 0;
    int hi = size;
    while (lo < hi) {
      int mid = (lo + hi) >>> 1;
      if (a[mid] > p || orEqual && a[mid] == p) {
        hi = mid;
      } else {
        lo = mid + 1;
      }
    }
    return lo;
  }

  private void append(double f, double t, double v) {
    if (size > 0 && to[size - 1] == f && value[size - 1] == v) {
      to[size - 1] = t;
    } else {
      from[size] = f;
      to[size] = t;
      value[size] = v;
      size++;
    }
  }

  /** The first position, Double.MAX_VALUE for an empty line. */
  public double getMin() {
    return size == 0 ? Double.MAX_VALUE : from[0];
  }

  /** The last position, -Double.MAX_VALUE for an empty line. */
  public double getMax() {
    return size == 0 ? -Double.MAX_VALUE : to[size - 1];
  }

  /** The smallest value, Double.MAX_VALUE for an empty line. */
  public double getMinValue() {
    double min = Double.MAX_VALUE;
    for (int i = 0; i < size; i++) {
      min = Math.min(min, value[i]);
    }
    return min;
  }

  /** The largest value, -Double.MAX_VALUE for an empty line. */
  public double getMaxValue() {
    double max = -Double.MAX_VALUE;
    for (int i = 0; i < size; i++) {
      max = Math.max(max, value[i]);
    }
    return max;
  }

  /**
   * The least other.value - this.value over the positions where both lines have a value;
   * Double.MAX_VALUE where they share none.
   */
  public double getDistanceTo(BorderLine other) {
    double d = Double.MAX_VALUE;
    int j = 0;
    for (int i = 0; i < size; i++) {
      while (j < other.size && other.to[j] <= from[i]) {
        j++;
      }
      for (int k = j; k < other.size && other.from[k] < to[i]; k++) {
        d = Math.min(d, other.value[k] - value[i]);
      }
    }
    return d;
  }

  /** A copy whose values are negated if mirrored and whose positions are negated if swapSpaces. */
  public BorderLine createCopy(boolean mirrored, boolean swapSpaces) {
    BorderLine copy = new BorderLine(new double[size], new double[size], new double[size], size);
    for (int i = 0; i < size; i++) {
      int k = swapSpaces ? size - 1 - i : i;
      copy.from[k] = swapSpaces ? -to[i] : from[i];
      copy.to[k] = swapSpaces ? -from[i] : to[i];
      copy.value[k] = mirrored ? -value[i] : value[i];
    }
    return copy;
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < size; i++) {
      sb.append(i > 0 ? " [" : "[").append(from[i]).append(',').append(to[i]).append("]:")
          .append(value[i]);
    }
    return sb.toString();
  }
}
