// Stand-in for the Curios mod itself (mod, not available here; loaded as a dependency the mods.toml names): gives
// entities the curio slots its data files define, equips a curio from the hand on use into a slot that takes it, and
// ticks the curios players wear.
package top.theillusivec4.curios;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

@Mod("curios")
public final class Curios {
    public Curios() {
        // Only players' curios tick here; Curios ticks the curios of any living entity that has
        // slots.
        NeoForge.EVENT_BUS.addListener(PlayerTickEvent.Post.class, e -> CuriosApi.getCuriosInventory(e.getEntity()).ifPresent(inv ->
                inv.curios.forEach((id, slot) -> {
                    for (int i = 0; i < slot.getSlots(); i++)
                        if (slot.stacks.get(i).getItem() instanceof ICurioItem curio) curio.curioTick(new SlotContext(id, e.getEntity(), i), slot.stacks.get(i));
                })));
        NeoForge.EVENT_BUS.addListener(PlayerInteractEvent.RightClickItem.class, e -> {
            ItemStack held = e.getItemStack();
            if (!(held.getItem() instanceof ICurioItem curio)) return;
            CuriosApi.getCuriosInventory(e.getEntity()).orElseThrow().curios.forEach((id, slot) -> {
                for (int i = 0; i < slot.getSlots() && !e.isCanceled(); i++) {
                    SlotContext context = new SlotContext(id, e.getEntity(), i);
                    if (slot.stacks.get(i).isEmpty() && takes(id, held) && curio.canEquipFromUse(context, held) && curio.canEquip(context, held)) {
                        slot.stacks.set(i, held.split(1));
                        e.setCanceled(true);
                        e.setCancellationResult(InteractionResult.SUCCESS);
                    }
                }
            });
        });
    }

    /** The slot types data/<ns>/curios/entities/*.json give the entity's type, sized by data/<ns>/curios/slots/<id>.json. */
    public static Map<String, ICurioStacksHandler> slots(LivingEntity entity) {
        // Slot and entity files are read from the class path on every call, not from the loaded
        // data packs as in Curios.
        Map<String, JsonObject> sizes = data(null, "curios/slots");
        JsonPrimitive type = new JsonPrimitive(String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType())));
        Map<String, ICurioStacksHandler> slots = new LinkedHashMap<>();
        for (JsonObject given : data(null, "curios/entities").values())
            if (given.getAsJsonArray("entities").contains(type))
                for (JsonElement id : given.getAsJsonArray("slots"))
                    slots.put(id.getAsString(), new ICurioStacksHandler(sizes.containsKey(id.getAsString()) ? sizes.get(id.getAsString()).get("size").getAsInt() : 1));
        return slots;
    }

    /** A slot takes the items of the item tag curios:<slot id>. */
    static boolean takes(String id, ItemStack stack) {
        // Only one file per tag name is kept and values are compared literally, so tag references
        // and the merging of a tag across data packs are not followed, unlike Minecraft tags.
        JsonObject tag = data("curios", "tags/item").get(id);
        return tag != null && tag.getAsJsonArray("values").contains(new JsonPrimitive(String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem()))));
    }

    /** The files data/<namespace>/<folder>/<name>.json on the class path, by name; any namespace when null. */
    static Map<String, JsonObject> data(String namespace, String folder) {
        Map<String, JsonObject> found = new HashMap<>();
        try {
            for (URL url : Collections.list(Curios.class.getClassLoader().getResources("data"))) {
                Path root = Path.of(url.toURI());
                List<Path> files;
                try (Stream<Path> walk = Files.walk(root)) { files = walk.filter(f -> f.toString().endsWith(".json")).toList(); }
                for (Path file : files) {
                    Path at = root.relativize(file);
                    if (at.getNameCount() > 2 && (namespace == null || at.getName(0).toString().equals(namespace))
                            && at.subpath(1, at.getNameCount() - 1).equals(Path.of(folder)))
                        found.put(at.getFileName().toString().replace(".json", ""), JsonParser.parseString(Files.readString(file)).getAsJsonObject());
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Can't read the curios data", e);
        }
        return found;
    }
}
