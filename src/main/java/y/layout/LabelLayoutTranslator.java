/*
 * Runs the core layout with each label provider hidden or kept according to its translation flag,
 * then puts the providers back and may restore the edge label locations. When write-back is off
 * and edge labels exist, it records every edge label location in edge order before the core runs,
 * and it writes those locations back in the same order after the core returns. The providers are
 * restored in a finally block, so they come back even when the core throws; the locations are
 * restored only on a normal return.
 */
package y.layout;

import java.util.ArrayList;
import java.util.List;

import y.base.DataProvider;
import y.base.EdgeCursor;

/**
 * Hands the labels of the graph to its core layouter: node labels and edge labels only when
 * their translation is enabled. Edge label locations that the core sets are kept only when
 * writing them back is enabled; otherwise the earlier ones are restored.
 */
public class LabelLayoutTranslator extends AbstractLayoutStage {
  private boolean translateNodeLabels;
  private boolean translateEdgeLabels;
  private boolean writeBackEdgeLabels;

  public void setTranslateNodeLabelsEnabled(boolean enabled) {
    translateNodeLabels = enabled;
  }

  public void setTranslateEdgeLabelsEnabled(boolean enabled) {
    translateEdgeLabels = enabled;
  }

  public void setWriteBackEdgeLabelsEnabled(boolean enabled) {
    writeBackEdgeLabels = enabled;
  }

  public boolean canLayout(LayoutGraph graph) {
    // With no core, there is nothing to reject, so any graph is accepted.
    return getCoreLayouter() == null || getCoreLayouter().canLayout(graph);
  }

  public void doLayout(LayoutGraph graph) {
    DataProvider nodeLabels = graph.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY);
    DataProvider edgeLabels = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
    List<double[]> locations = new ArrayList<double[]>();
    // Locations are saved in edge-cursor order and then by label index; for edges with 2 and 1
    // labels, the list holds three pairs.
    if (edgeLabels != null && !writeBackEdgeLabels) {
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        LabelLayoutData[] labels = (LabelLayoutData[]) edgeLabels.get(ec.edge());
        for (int i = 0; labels != null && i < labels.length; i++) {
          locations.add(new double[] {labels[i].getX(), labels[i].getY()});
        }
      }
    }
    // Removing the provider hides the node labels from the core layouter.
    if (nodeLabels != null && !translateNodeLabels) {
      graph.removeDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY);
    }
    if (edgeLabels != null && !translateEdgeLabels) {
      graph.removeDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
    }
    try {
      doCoreLayout(graph);
    } finally {
      // Both providers found at the start are registered again, whether or not they were removed.
      if (nodeLabels != null) {
        graph.addDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY, nodeLabels);
      }
      if (edgeLabels != null) {
        graph.addDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY, edgeLabels);
      }
    }
    int k = 0;
    // The emptiness check also keeps edgeLabels from being read when there was no provider. The
    // restore assumes the same edges, in the same order, with the same label arrays as before the
    // core ran; in the example above, k runs 0, 1, 2.
    for (EdgeCursor ec = graph.edges(); ec.ok() && !locations.isEmpty(); ec.next()) {
      LabelLayoutData[] labels = (LabelLayoutData[]) edgeLabels.get(ec.edge());
      for (int i = 0; labels != null && i < labels.length; i++, k++) {
        labels[i].setLocation(locations.get(k)[0], locations.get(k)[1]);
      }
    }
  }
}
