/*
 * Defines one boolean, launchEnabled, default true, and builds SPEC only after it is defined.
 */
package ru.zentedex.geran;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class GeranConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue LAUNCH_ENABLED;
    static { var b=new ModConfigSpec.Builder(); LAUNCH_ENABLED=b.comment("Разрешить новые запуски. Для безопасного отключения: false и geranadmin cancelall. Предметы и стойки сохраняются.").define("launchEnabled", true); SPEC=b.build(); }
    private GeranConfig(){}
}
