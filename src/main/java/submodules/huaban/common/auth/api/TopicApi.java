/*
 * Posts text with an attached file to a topic fixed in the path, as a multipart request whose body
 * is passed in as a ProgressRequestBody.
 */
package submodules.huaban.common.auth.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import submodules.huaban.common.auth.ProgressRequestBody;

/**
 * 话题相关API
 */
public interface TopicApi {

    /**
     * The file part's name embeds quotes, so Retrofit's Content-Disposition header gets name
     * "file" plus a filename attribute of "file".
     */
    @Multipart
    @POST("mobile_topics/110/posts")
    Call<JsonObject> createTopicPost(
            @Part("raw_text") String text,
            @Part("file\"; filename=\"file") ProgressRequestBody file
    );
}
