/*
 * Names the data provider keys that carry a layout graph's group structure. Each key is its own
 * string constant, so no two keys compare equal.
 */
package y.layout.grouping;

/**
 * Keys of the providers that describe the groups of a graph: a unique id for each node, the id
 * of the group that holds a node (null at the top level), whether a node is a group node, and
 * the {@link java.awt.Insets} of each group node.
 */
public interface GroupingKeys {
  Object NODE_ID_DPKEY = "y.layout.grouping.GroupingKeys.NODE_ID_DPKEY";

  Object PARENT_NODE_ID_DPKEY = "y.layout.grouping.GroupingKeys.PARENT_NODE_ID_DPKEY";

  Object GROUP_DPKEY = "y.layout.grouping.GroupingKeys.GROUP_DPKEY";

  Object GROUP_NODE_INSETS_DPKEY = "y.layout.grouping.GroupingKeys.GROUP_NODE_INSETS_DPKEY";
}
