/*
 * Holds the two provider keys that PortConstraint.getSPC and getTPC read.
 */
package y.layout;

/**
 * Keys of the providers that give each edge a {@link PortConstraint} for its source or its
 * target end.
 */
public interface PortConstraintKeys {
  Object SOURCE_PORT_CONSTRAINT_KEY = "y.layout.PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY";

  Object TARGET_PORT_CONSTRAINT_KEY = "y.layout.PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY";
}
