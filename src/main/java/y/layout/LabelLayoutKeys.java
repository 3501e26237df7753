/*
 * Defines the data provider keys under which label arrays are registered on a graph;
 * LabelLayoutTranslator reads, removes and re-adds these providers.
 */
package y.layout;

/**
 * Keys of the providers that give the labels of a graph as {@link LabelLayoutData} arrays.
 */
public class LabelLayoutKeys {
  /**
   * Labels of each node; their locations are relative to the node's upper-left corner.
   */
  public static final Object NODE_LABEL_LAYOUT_KEY = "y.layout.LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY";

  /**
   * Labels of each edge; after a layout their locations are absolute.
   */
  public static final Object EDGE_LABEL_LAYOUT_KEY = "y.layout.LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY";

  /**
   * No instances are made; the class only holds constants.
   */
  private LabelLayoutKeys() {
  }
}
