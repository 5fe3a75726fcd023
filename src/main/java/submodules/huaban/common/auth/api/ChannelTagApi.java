/*
 * Fetches a channel's tags, named by its path segment, as a plain List of HBTag.
 */
package submodules.huaban.common.auth.api;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

import submodules.huaban.common.Models.HBTag;

/**
 * 频道标签相关API
 */
public interface ChannelTagApi {

    @GET("fm/{channel}/tags")
    Call<List<HBTag>> getChannelTags(@Path("channel") String channel);
}
