// Stand-in for PlayerAnimator's AnimationJson (mod, not available here): reads the emote JSON format, an object with a
// name and an emote (beginTick, endTick, stopTick, isLoop, moves), into a list of one KeyframeAnimation.
package dev.kosmx.playerAnim.core.data.gson;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;

public class AnimationJson implements JsonDeserializer<List<KeyframeAnimation>> {
    public static final Gson GSON = new GsonBuilder().registerTypeAdapter(getListedTypeToken(), new AnimationJson()).create();

    public static Type getListedTypeToken() { return new TypeToken<List<KeyframeAnimation>>() {}.getType(); }

    /** The id is the file's "uuid", or else one made from its content. */
    @Override
    public List<KeyframeAnimation> deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        JsonObject file = json.getAsJsonObject();
        JsonObject emote = file.getAsJsonObject("emote");
        if (emote == null || !emote.has("stopTick")) throw new JsonParseException("Not an emote: " + file.get("name"));
        UUID uuid = file.has("uuid") ? UUID.fromString(file.get("uuid").getAsString())
                : UUID.nameUUIDFromBytes(file.toString().getBytes(StandardCharsets.UTF_8));
        boolean loop = emote.has("isLoop") && emote.get("isLoop").getAsBoolean();
        // Only stopTick and isLoop are read; PlayerAnimator's reader also takes beginTick, endTick
        // and the moves.
        return List.of(new KeyframeAnimation(emote.get("stopTick").getAsInt(), loop, uuid));
    }
}
