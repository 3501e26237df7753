/*
 * Runs a subclass's core check and core layout inside optional stages that are rebuilt from the
 * current settings on every canLayout and doLayout call. The core is adapted into a Layouter,
 * wrapped by a GroupNodeHider when hiding is on, and then wrapped by the label stage.
 */
package y.layout;

import y.layout.grouping.GroupNodeHider;

/**
 * A layouter whose core runs inside its enabled stages: the label layouter outside, then the
 * group node hiding stage.
 */
public abstract class CanonicMultiStageLayouter implements Layouter {
  /**
   * Group node hiding is on by default, and label layout is off.
   */
  private boolean groupNodeHidingEnabled = true;
  private boolean labelLayouterEnabled;
  private LayoutStage labelLayouter;

  protected abstract boolean canLayoutCore(LayoutGraph graph);

  protected abstract void doLayoutCore(LayoutGraph graph);

  public void setGroupNodeHidingEnabled(boolean enabled) {
    groupNodeHidingEnabled = enabled;
  }

  public void setLabelLayouterEnabled(boolean enabled) {
    labelLayouterEnabled = enabled;
  }

  public void setLabelLayouter(LayoutStage labelLayouter) {
    this.labelLayouter = labelLayouter;
  }

  public LayoutStage getLabelLayouter() {
    return labelLayouter;
  }

  public boolean canLayout(LayoutGraph graph) {
    return stages().canLayout(graph);
  }

  public void doLayout(LayoutGraph graph) {
    stages().doLayout(graph);
  }

  /**
   * Because the chain is rebuilt on each call, a setter change takes effect on the next call.
   */
  private Layouter stages() {
    Layouter layouter = new Layouter() {
      public boolean canLayout(LayoutGraph graph) {
        return canLayoutCore(graph);
      }

      public void doLayout(LayoutGraph graph) {
        doLayoutCore(graph);
      }
    };
    if (groupNodeHidingEnabled) {
      layouter = new GroupNodeHider(layouter);
    }
    // The label stage is used only when it is both enabled and set; enabling it without setting
    // one lays out without it.
    if (labelLayouterEnabled && labelLayouter != null) {
      // Building the composite sets the label stage's core layouter, so the same label stage is
      // rewired to a fresh chain every time.
      layouter = new CompositeLayouter(labelLayouter, layouter);
    }
    return layouter;
  }
}
