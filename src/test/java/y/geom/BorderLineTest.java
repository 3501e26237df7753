/*
 * Tests BorderLine, a value per position range printed as [from,to]:value segments. setMinValue
 * and setMaxValue combine one range with the line, split segments that overlap it partly and
 * create segments where the line had none. The merges do the same with a whole line, and equal
 * neighbours are joined. getDistanceTo compares two lines over the positions they share, and
 * createCopy mirrors values, positions or both.
 */
package y.geom;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BorderLineTest {
  @Test
  public void setAndMergeSplitPartlyOverlappingSegmentsAndJoinEqualNeighbours() {
    BorderLine line = new BorderLine(1, 11, 5);
    line.setMinValue(7, 15, 3);
    line.setMaxValue(-1, 3, 7);
    line.setMinValue(13, 21, 4);
    // Traced: [1,11]:5 with min 3 on [7,15] gives [1,7]:5 [7,15]:3; max 7 on [-1,3] gives [-1,3]:7
    // [3,7]:5; min 4 on [13,21] keeps 3 on [13,15] and adds [15,21]:4.
    assertEquals("[-1.0,3.0]:7.0 [3.0,7.0]:5.0 [7.0,15.0]:3.0 [15.0,21.0]:4.0", line.toString());

    BorderLine other = new BorderLine(5, 9, 4);
    other.setMaxValue(30, 31, 9);
    line.mergeWithMax(other);
    // The larger 4 wins on [7,9] only; [30,31] is added with the gap before it left empty.
    assertEquals("[-1.0,3.0]:7.0 [3.0,7.0]:5.0 [7.0,9.0]:4.0 [9.0,15.0]:3.0 [15.0,21.0]:4.0"
        + " [30.0,31.0]:9.0", line.toString());
    line.mergeWithMin(new BorderLine(2, 40, 4.5));
    // 4.5 wins on [2,7] and the two pieces are joined; the gap [21,30] and the 9 on [30,31] both
    // become 4.5 and merge into [21,40].
    assertEquals("[-1.0,2.0]:7.0 [2.0,7.0]:4.5 [7.0,9.0]:4.0 [9.0,15.0]:3.0 [15.0,21.0]:4.0"
        + " [21.0,40.0]:4.5", line.toString());
    assertEquals(-1, line.getMin(), 0);
    assertEquals(40, line.getMax(), 0);
    assertEquals(3, line.getMinValue(), 0);
    assertEquals(7, line.getMaxValue(), 0);
  }

  @Test
  public void distanceCountsOnlyCommonPositions() {
    BorderLine upper = new BorderLine(1, 11, 1);
    upper.setMaxValue(4, 6, 3);
    BorderLine lower = new BorderLine(5, 20, 8);
    // Shared positions are [5,11]; the smallest value of lower minus upper there is 8 - 3 = 5, and
    // the other way round 1 - 8 = -7.
    assertEquals(5, upper.getDistanceTo(lower), 0);
    assertEquals(-7, lower.getDistanceTo(upper), 0);
    // Touching only at position 11 shares no positions, which gives Double.MAX_VALUE.
    assertEquals(Double.MAX_VALUE, upper.getDistanceTo(new BorderLine(11, 12, 0)), 0);
    assertEquals(-3, upper.getDistanceTo(new BorderLine(0)), 0);
  }

  @Test
  public void copiesMirrorValuesAndSwapPositions() {
    BorderLine line = new BorderLine(1, 4, 1);
    line.setMinValue(4, 6, 2);
    // Mirroring positions maps [1,4] to [-4,-1] and [4,6] to [-6,-4]; the segments come out in
    // position order.
    assertEquals("[-6.0,-4.0]:-2.0 [-4.0,-1.0]:-1.0", line.createCopy(true, true).toString());
    assertEquals("[1.0,4.0]:-1.0 [4.0,6.0]:-2.0", line.createCopy(true, false).toString());
    BorderLine swapped = line.createCopy(false, true);
    swapped.addOffset(10);
    swapped.addValueOffset(1);
    assertEquals("[4.0,6.0]:3.0 [6.0,9.0]:2.0", swapped.toString());
    // The original is unchanged after offsets on the copy, so the copies do not share segments
    // with it.
    assertEquals("[1.0,4.0]:1.0 [4.0,6.0]:2.0", line.toString());
  }
}
