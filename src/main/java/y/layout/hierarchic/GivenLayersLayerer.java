/*
 * Takes the layer numbers a caller has already chosen for each node and shifts them so they start
 * at 0, giving the layer count as well.
 */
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
   * Writes to {@code out} the raw ranks in {@code in}, shifted so that the smallest is 0, for
   * every visible node, and returns the layer count. Distances between ranks are kept, so a layer
   * stays empty where a distance needs it.
   */
  public int normalize(LayoutGraph graph, NodeMap in, NodeMap out) {
    Node[] nodes = graph.getNodeArray();
    int[] ranks = new int[nodes.length];
    for (int i = 0; i < nodes.length; i++) {
      ranks[i] = in.getInt(nodes[i]);
    }
    // With no nodes nothing is written and the count is 0; this check also keeps min() and max()
    // from calling getAsInt on an empty stream, which would throw.
    if (ranks.length == 0) {
      return 0;
    }
    int min = Arrays.stream(ranks).min().getAsInt();
    int max = Arrays.stream(ranks).max().getAsInt();
    for (int i = 0; i < nodes.length; i++) {
      out.setInt(nodes[i], ranks[i] - min);
    }
    // Ranks 3, 5 and 7 become 0, 2 and 4 with 5 layers, of which layers 1 and 3 stay empty.
    return max - min + 1;
  }
}
