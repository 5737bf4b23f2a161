// Stand-in for Create's BlockBreakingKineticBlockEntity (other mod, not available here): a class the claims mod loads early.
package com.simibubi.create.content.kinetics.base;

public abstract class BlockBreakingKineticBlockEntity {
}
