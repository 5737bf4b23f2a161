/*
 * Turns a recipe category identifier into an in-game instruction text, written in Russian, that
 * tells the player how to carry out that processing step. forCategory strips the namespace, then
 * looks the bare path up in a fixed table. So "anymod:pressing" and "pressing" give the same text.
 * Categories without an entry give null rather than a fallback message. The table is an
 * unmodifiable static constant, so lookups share no mutable state.
 */
package ru.zentedex.guide;

import java.util.Map;

/**
 * Has only static members, so callers use forCategory directly and never need an instance.
 */
public final class GuideSteps {

    // Drops the namespace prefix ("mod:") before looking up the category path.
    public static String forCategory(String category) {
        // When there is no colon, indexOf returns -1, so the substring starts at 0 and the whole
        // string is kept: "milling" stays "milling". For "create:milling" the colon is at 6, so
        // substring(7) gives "milling". Only the first colon is cut, so "a:b:c" becomes "b:c",
        // which matches no key. A null category throws NullPointerException here.
        String path = category.substring(category.indexOf(':') + 1);
        // Returns null for any path not in the table, such as "crafting", so callers must handle a
        // missing text. Matching is exact and case-sensitive. Because the namespace is dropped,
        // one key such as "cutting" serves every mod that uses that path, which is why some texts
        // describe several machines.
        return STEPS.get(path);
    }

    /**
     * Map.ofEntries rejects duplicate keys and null keys or values by throwing during class
     * initialization, and the class then fails to load. Every new entry therefore needs a unique,
     * non-null key and text. The map is built on first use of the class, before forCategory runs,
     * so its place below the method does not matter. Iteration order is unspecified, which is
     * harmless because only get is used. Near-identical texts under different keys, such as
     * "fan_washing" and "splashing", are needed because lookups never fall back from one key to
     * another.
     */
    private static final Map<String, String> STEPS = Map.ofEntries(
        Map.entry("pressing", "Положите предмет на депо или конвейер под механическим прессом Create. Подведите вращение к прессу."),
        Map.entry("mixing", "Поместите ингредиенты и жидкости в рабочую чашу под механическим смесителем Create. Подведите вращение к смесителю."),
        Map.entry("compacting", "Поместите ингредиенты в рабочую чашу под механическим прессом Create и подведите вращение."),
        Map.entry("deploying", "Положите заготовку на депо или конвейер. Механическая рука Create (Deployer) должна применить к ней второй ингредиент."),
        Map.entry("sequenced_assembly", "Положите исходный материал на депо или конвейер. Обработайте одну и ту же заготовку в порядке, показанном ниже."),
        Map.entry("milling", "Загрузите ингредиенты в мельницу Create и подведите вращение."),
        Map.entry("crushing", "Обработайте ингредиенты способом дробления, показанным в этой категории. Механизм и питание зависят от мода."),
        Map.entry("sawing", "Для распила Create установите механическую пилу лезвием вверх, подведите вращение и положите исходный материал на пилу или подайте его конвейером."),
        Map.entry("fan_washing", "Положите предмет перед потоком вентилятора Create, проходящим через воду."),
        Map.entry("fan_smoking", "Положите предмет перед потоком вентилятора Create, проходящим через обычный огонь."),
        Map.entry("fan_blasting", "Положите предмет перед потоком вентилятора Create, проходящим через лаву."),
        Map.entry("fan_haunting", "Положите предмет перед потоком вентилятора Create, проходящим через огонь душ."),
        Map.entry("cutting", "Для Create: подайте предмет на вращающуюся механическую пилу. Для Farmer's Delight: положите на разделочную доску и примените указанный инструмент."),
        Map.entry("splashing", "Положите предмет перед воздушным потоком вентилятора Create, проходящим через воду."),
        Map.entry("haunting", "Положите предмет перед воздушным потоком вентилятора Create, проходящим через огонь душ."),
        Map.entry("filling", "Подайте жидкость в наполнитель Create. Положите предмет на депо или конвейер под ним."),
        Map.entry("emptying", "Положите заполненную ёмкость на слив Create. Отведите полученную жидкость."),
        Map.entry("item_application", "Установите исходный блок и примените к нему второй предмет правой кнопкой мыши. Подробности размещения — на схеме."),
        Map.entry("sandpaper_polishing", "Держите наждачную бумагу и обрабатываемый предмет в разных руках. Удерживайте использование наждачной бумаги."),
        Map.entry("smelting", "Поместите ингредиент и топливо в обычную печь."),
        Map.entry("blasting", "Поместите ингредиент и топливо в плавильную печь."),
        Map.entry("smoking", "Поместите ингредиент и топливо в коптильню."),
        Map.entry("campfire_cooking", "Положите продукт на зажжённый костёр и дождитесь готовности."),
        Map.entry("stonecutting", "Положите исходный блок в камнерез и выберите нужный результат."),
        Map.entry("smithing", "Используйте кузнечный стол. Разместите шаблон, основу и материал по слотам схемы."),
        Map.entry("cooking", "Поместите ингредиенты в кастрюлю Farmer's Delight над источником тепла. Если указана тара, добавьте её в отдельный слот."),
        Map.entry("rolling", "Пропустите предмет через прокатный стан Create Crafts & Additions с подведённым вращением."),
        Map.entry("charging", "Поместите предмет под заряжающий механизм этой категории и обеспечьте питание."),
        Map.entry("enriching", "Поместите материал в камеру обогащения Mekanism и подайте энергию."),
        Map.entry("metallurgic_infusing", "Поместите предмет в металлургический наполнитель Mekanism. Заполните его указанным веществом и подайте энергию."),
        Map.entry("compressing", "Поместите материал в осмиевый компрессор Mekanism. Подайте указанный химикат и энергию."),
        Map.entry("purifying", "Используйте камеру очистки Mekanism. Подайте предмет, указанный химикат и энергию."),
        Map.entry("injecting", "Используйте камеру химического впрыска Mekanism. Подайте предмет, химикат и энергию."),
        Map.entry("inscriber", "Разложите материалы и прессы по указанным слотам высекателя AE2. Подведите энергию."),
        Map.entry("charger", "Поместите предмет в зарядное устройство AE2 с подведённой энергией."),
        Map.entry("imbuement", "Положите основу в камеру насыщения Ars Nouveau. Дополнительные предметы расположите на пьедесталах, если они указаны."),
        Map.entry("enchanting_apparatus", "Разложите реагенты на пьедесталах вокруг зачаровывающего аппарата Ars Nouveau. Примените центральный предмет к аппарату; обеспечьте источник, если он требуется."),
        Map.entry("spirit_fire", "Бросьте ингредиент в огонь душ Occultism. Используйте именно способ из этой категории, а не обычный огонь."),
        Map.entry("ritual", "Подготовьте ритуал Occultism: рисунок, свечи, чаши и реагенты сверяйте со схемой и словарём духов. Не заменяйте их обычным верстаком.")
    );
}
