/*
 * Converts a JSON integer into a BoardPrivateType through findByAbbr, so an unknown code becomes
 * null and a non-numeric element makes getAsInt throw.
 */
package submodules.huaban.common.Models.Adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import submodules.huaban.common.Models.Enums.BoardPrivateType;

/**
 * 画板类型的自定义反序列化类
 */
public class BoardTypeDeserializer implements JsonDeserializer<BoardPrivateType> {
    @Override
    public BoardPrivateType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        int value = json.getAsInt();
        return BoardPrivateType.findByAbbr(value);
    }
}
