/*
 * Maps a JSON integer to a NotificationType through findByAbbr, for example 6 to
 * NotificationTypeLikeBoard; codes outside 1 to 8 give null, and a non-numeric element makes
 * getAsInt throw.
 */
package submodules.huaban.common.Models.Adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import submodules.huaban.common.Models.Enums.NotificationType;

/**
 * 通知类型的自定义反序列化类
 */
public class NotificationTypeDeserializer implements JsonDeserializer<NotificationType> {
    @Override
    public NotificationType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        int value = json.getAsInt();
        return NotificationType.findByAbbr(value);
    }
}
