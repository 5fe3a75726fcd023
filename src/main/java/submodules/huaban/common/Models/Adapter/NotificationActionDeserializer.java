/*
 * Maps a JSON integer to a NotificationAction through findByAbbr: 0, 1 and 2 give the like,
 * comment and mentioned actions, any other code yields null, and a non-numeric element makes
 * getAsInt throw.
 */
package submodules.huaban.common.Models.Adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import submodules.huaban.common.Models.Enums.NotificationAction;

/**
 * 通知动作类型的自定义反序列化类
 */
public class NotificationActionDeserializer implements JsonDeserializer<NotificationAction> {
    @Override
    public NotificationAction deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        int value = json.getAsInt();
        return NotificationAction.findByAbbr(value);
    }
}
