// Stand-in for Create's AbstractContraptionEntity (other mod, not available here): a class the claims mod loads early.
package com.simibubi.create.content.contraptions;

public abstract class AbstractContraptionEntity {
}
