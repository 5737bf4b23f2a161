// Stand-in for Sable's BoundingBox3ic (other mod, not available here): only what this project names.
package dev.ryanhcode.sable.companion.math;

public interface BoundingBox3ic {
}
