/*
 * Turns a JSON integer into a DirectMessageType via findByAbbr, so 0 gives
 * DirectMessageTypeReceived, 1 gives DirectMessageTypeSent, any other code becomes null, and
 * non-numeric input makes getAsInt throw.
 */
package submodules.huaban.common.Models.Adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import submodules.huaban.common.Models.Enums.DirectMessageType;

/**
 * 私信的自定义反序列化类
 */
public class DirectMessageDeserializer implements JsonDeserializer<DirectMessageType> {
    @Override
    public DirectMessageType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        int value = json.getAsInt();
        return DirectMessageType.findByAbbr(value);
    }
}
