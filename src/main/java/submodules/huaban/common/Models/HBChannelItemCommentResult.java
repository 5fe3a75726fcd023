/*
 * Holds one comment on a channel item alongside a list of such comments.
 */
package submodules.huaban.common.Models;

import java.util.List;

public class HBChannelItemCommentResult {
    private HBChannelItemComment comment;
    private List<HBChannelItemComment> comments;

}
