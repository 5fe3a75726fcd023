/*
 * Holds a single comment and a list of comments. Either may be null, and the setters keep the
 * given references.
 */
package submodules.huaban.common.Models;

import java.util.List;

public class HBCommentResult {
    private HBComment comment;
    private List<HBComment> comments;

    public HBComment getComment() {
        return comment;
    }

    public void setComment(HBComment comment) {
        this.comment = comment;
    }

    public List<HBComment> getComments() {
        return comments;
    }

    public void setComments(List<HBComment> comments) {
        this.comments = comments;
    }
}
