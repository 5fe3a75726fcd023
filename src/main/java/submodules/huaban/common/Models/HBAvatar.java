package submodules.huaban.common.Models;

/**
 * An uploaded image: its key within the storage bucket named by bucket.
 */
public class HBAvatar {
    private String key;
    private String bucket;

    public String getKey() {
        return key;
    }

    public String getBucket() {
        return bucket;
    }
}
