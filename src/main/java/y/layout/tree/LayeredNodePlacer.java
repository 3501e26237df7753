/*
 * Adds layers to the default row placement. The processor of the topmost node this placer handles
 * walks that region breadth first and gives every node its depth's shared Layer, sized by that
 * depth's tallest node. It also assigns this placer to nodes that have none. placeBelow then
 * positions each child by its layer rather than by the parent's shape. The records live in the
 * levels map and are published under DP_KEY_DISTANCE_TO_PARENT_MAP during the layout so that
 * NodeLayer.widenLayer can be reached; postProcess tears both down.
 */
package y.layout.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import y.base.DataMap;
import y.base.DataProvider;
import y.base.Edge;
import y.base.Node;
import y.layout.LayoutGraph;
import y.util.DataProviderAdapter;

/**
 * Places children like {@link DefaultNodePlacer}, but the nodes of one depth share a layer:
 * their tops are aligned and each layer is as high as its highest node. The node where the
 * placer starts gives it to all nodes below that have none.
 */
public class LayeredNodePlacer extends DefaultNodePlacer {
  /**
   * Key of the provider that gives the {@link NodeLayer} of each node of a layered subtree during a
   * layout.
   */
  public static final Object DP_KEY_DISTANCE_TO_PARENT_MAP = "y.layout.tree.LayeredNodePlacer.DP_KEY_DISTANCE_TO_PARENT_MAP";

  /**
   * Filled by preProcess and cleared by postProcess; shared by every region this placer instance
   * starts.
   */
  private final Map<Node, NodeLayer> levels = new HashMap<Node, NodeLayer>();

  public LayeredNodePlacer() {
    this(Matrix.DEFAULT);
  }

  public LayeredNodePlacer(Matrix modificationMatrix) {
    super(modificationMatrix);
  }

  /**
   * A processor for the topmost node of a subtree placed by this placer; null below it.
   */
  public Processor createProcessor(final GenericTreeLayouter layouter, final LayoutGraph graph, final Node root) {
    // A parent using this same placer, even wrapped in a GroupPlacer, already covers this node, so
    // only the region's top node gets a processor.
    if (root.firstInEdge() != null) {
      NodePlacer parentPlacer = layouter.getNodePlacer(root.firstInEdge().source());
      if (parentPlacer instanceof GroupPlacer) {
        parentPlacer = ((GroupPlacer) parentPlacer).getWrappedPlacer();
      }
      if (parentPlacer == this) {
        return null;
      }
    }
    return new Processor() {
      private DataProvider earlier;

      public void preProcess(DataMap nodePlacers, DataMap portAssignments, DataMap childComparators) {
        List<Layer> layers = new ArrayList<Layer>();
        int depth = 0;
        // Depth counts all ancestors up to the tree's root, so a region starting at a node with
        // two ancestors starts at depth 2.
        for (Node v = root; v.firstInEdge() != null; v = v.firstInEdge().source()) {
          depth++;
        }
        List<Node> current = new ArrayList<Node>();
        current.add(root);
        // One Layer per breadth-first level; its height is the largest node height in the rotated
        // frame.
        while (!current.isEmpty()) {
          Layer layer = new Layer();
          layers.add(layer);
          List<Node> next = new ArrayList<Node>();
          for (Node v : current) {
            levels.put(v, new NodeLayer(layer, depth));
            RotatedNode box = new RotatedNode(getModificationMatrix().getTransform(), graph.getNodeLayout(v));
            layer.height = Math.max(layer.height, box.getHeight());
            // A node with its own placer keeps it but still gets a layer.
            if (nodePlacers.get(v) == null) {
              nodePlacers.set(v, LayeredNodePlacer.this);
            }
            for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
              next.add(e.target());
            }
          }
          current = next;
          depth++;
        }
        // Links each layer to the one below, whose top space placeBelow adds; the deepest layer
        // has none.
        for (int i = 0; i + 1 < layers.size(); i++) {
          layers.get(i).next = layers.get(i + 1);
        }
        // A provider already under the key is kept, answers for nodes outside this region and is
        // restored in postProcess.
        earlier = graph.getDataProvider(DP_KEY_DISTANCE_TO_PARENT_MAP);
        graph.addDataProvider(DP_KEY_DISTANCE_TO_PARENT_MAP, new DataProviderAdapter() {
          public Object get(Object node) {
            Object b = levels.get(node);
            return b != null || earlier == null ? b : earlier.get(node);
          }
        });
      }

      public void postProcess() {
        if (earlier != null) {
          graph.addDataProvider(DP_KEY_DISTANCE_TO_PARENT_MAP, earlier);
        } else {
          graph.removeDataProvider(DP_KEY_DISTANCE_TO_PARENT_MAP);
        }
        levels.clear();
      }
    };
  }

  /**
   * Puts the top of the child's node at the top of the next layer: below the root's layer, its
   * extra space, one gap and the extra space above the next layer.
   */
  protected void placeBelow(Node root, Node child, RotatedSubtree rootShape, RotatedSubtree childShape) {
    // A root without a layer falls back to the default placement one gap below the root's shape.
    NodeLayer level = levels.get(root);
    if (level == null) {
      super.placeBelow(root, child, rootShape, childShape);
      return;
    }
    Matrix inverse = getModificationMatrix().getTransform();
    double rootTop = new RotatedNode(inverse, layoutGraph.getNodeLayout(root)).getTop();
    double childTop = new RotatedNode(inverse, layoutGraph.getNodeLayout(child)).getTop();
    Layer layer = level.layer;
    // Example: root top 0, layer height 30, bottom 4, gap 20 and next top 6 give 60, whatever the
    // root's own height, so nodes of one depth share their top.
    double top = rootTop + layer.height + layer.bottom + gap + (layer.next == null ? 0 : layer.next.top);
    // Moves the whole child subtree by the difference between its node's top and the target.
    childShape.moveY(top - childTop);
  }

  /**
   * height is the tallest node's height, top and bottom the extra space that widenLayer raises,
   * and next the layer one deeper.
   */
  private static final class Layer {
    double height;
    double top;
    double bottom;
    Layer next;
  }

  /**
   * The layer of a node.
   */
  public static final class NodeLayer {
    private final Layer layer;
    private final int depth;

    NodeLayer(Layer layer, int depth) {
      this.layer = layer;
      this.depth = depth;
    }

    /** The node's depth in the tree, which is its layer. */
    public int getDepth() {
      return depth;
    }

    /**
     * Widens the space above and below the node's layer to at least the given offsets, which
     * are taken as top and bottom of the real frame and turned into the placer's frame.
     */
    public void widenLayer(Node node, GenericTreeLayouter layouter, Matrix modificationMatrix, int topOffset, int bottomOffset) {
      // Mapping MIN_Y through the matrix shows where the real top lies in the placer's frame;
      // MAX_Y swaps the offsets, and a horizontal direction widens nothing.
      AbstractRotatableNodePlacer.Direction up = AbstractRotatableNodePlacer.Direction.MIN_Y.transform(modificationMatrix.getTransform());
      if (up.equals(AbstractRotatableNodePlacer.Direction.MAX_Y)) {
        int t = topOffset;
        topOffset = bottomOffset;
        bottomOffset = t;
      } else if (!up.equals(AbstractRotatableNodePlacer.Direction.MIN_Y)) {
        return;
      }
      // Only ever grows, so each layer keeps the largest offsets any of its nodes asked for.
      layer.top = Math.max(layer.top, topOffset);
      layer.bottom = Math.max(layer.bottom, bottomOffset);
    }
  }
}
