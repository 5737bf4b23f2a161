/*
 * Declares a client-only mod holder; the class itself has no behaviour.
 */
package ru.zentedex.guide;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;

@Mod(value = "zentedex_recipe_guide", dist = Dist.CLIENT)
public final class GuideMod {}
