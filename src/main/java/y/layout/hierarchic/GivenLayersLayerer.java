package y.layout.hierarchic;

import java.util.Arrays;

import y.base.Node;
import y.base.NodeMap;
import y.layout.LayoutGraph;

/**
 * Turns given layer numbers into a layering.
 */
public class GivenLayersLayerer {
  /**
   * Writes to {@code out} the consecutive layers 0..k-1 that keep the order of the raw ranks in
   * {@code in}, for every visible node, and returns k.
   */
  public int normalize(LayoutGraph graph, NodeMap in, NodeMap out) {
    Node[] nodes = graph.getNodeArray();
    int[] ranks = new int[nodes.length];
    for (int i = 0; i < nodes.length; i++) {
      ranks[i] = in.getInt(nodes[i]);
    }
    int[] distinct = Arrays.stream(ranks).distinct().sorted().toArray();
    for (int i = 0; i < nodes.length; i++) {
      out.setInt(nodes[i], Arrays.binarySearch(distinct, ranks[i]));
    }
    return distinct.length;
  }
}
