/*
 * Models one pin as a Realm object that can also be passed between Android components as a
 * Parcelable. The scalar fields, and file, are persisted by Realm. Every getter and setter for
 * them goes through a realmGet$/realmSet$ pair. The @Ignore fields hold related boards, users,
 * pins, comments and an extra block only in memory, and they are set by callers. writeToParcel and
 * the Parcel constructor must stay in exact step: the same fields, the same types and the same
 * order. The Parcel constructor also rebuilds the prev link that the writer leaves out.
 */
package submodules.huaban.common.Models;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.HBPinRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

public class HBPin extends RealmObject implements Parcelable, HBPinRealmProxyInterface {
    /**
     * Public no-argument constructor, which Realm requires to create instances of a RealmObject
     * subclass.
     */
    public HBPin() {
    }

    /**
     * Primary key: Realm treats two pins with the same pinId as the same stored row.
     */
    @PrimaryKey
    private long pinId;
    private long userId;
    private long boardId;
    private long fileId;
    @Ignore
    HBBoard board;
    @Ignore
    HBUser user;
    @Ignore
    HBUser viaUser;
    @Ignore
    HBPin viaPin;
    @Ignore
    HBPin originalPin;

    /**
     * Persisted scalar fields; each one has a matching realmGet$/realmSet$ override at the bottom
     * of the class and a slot in the parcel.
     */
    private int mediaType;
    private String source;
    private HBFile file;
    private String link;
    private String rawText;
    private int via;
    private long viaUserId;
    private long original;
    private long createdAt;
    private long likeCount;
    private int commentCount;
    private int repinCount;
    /**
     * isPrivate is an int, not a boolean, and it is parceled with writeInt.
     */
    private int isPrivate;
    private String origSource;
    private boolean isFavorite;
    private boolean liked;
    private long seq;
    /**
     * prev and next chain pins in memory; the Parcel constructor sets next.prev so the chain stays
     * two-way after a round trip.
     */
    @Ignore
    HBPin prev;
    @Ignore
    HBPin next;
    /**
     * These in-memory lists are null until set, but see the Parcel constructor for how each one
     * comes back.
     */
    @Ignore
    List<HBComment> comments;
    @Ignore
    List<HBUser> likes;
    @Ignore
    List<HBPin> repins;

    @Ignore
    private HBPinExtra extra;

    /**
     * Persisted properties are read and written only through realmGet$/realmSet$, never through
     * the field, so a subclass that overrides those accessors sees every access.
     */
    public long getPinId() {
        return realmGet$pinId();
    }

    public void setPinId(long pinId) {
        realmSet$pinId(pinId);
    }

    public long getUserId() {
        return realmGet$userId();
    }

    public void setUserId(long userId) {
        realmSet$userId(userId);
    }

    public long getBoardId() {
        return realmGet$boardId();
    }

    public void setBoardId(long boardId) {
        realmSet$boardId(boardId);
    }

    public long getFileId() {
        return realmGet$fileId();
    }

    public void setFileId(long fileId) {
        realmSet$fileId(fileId);
    }

    public int getMediaType() {
        return realmGet$mediaType();
    }

    public void setMediaType(int mediaType) {
        realmSet$mediaType(mediaType);
    }

    public String getSource() {
        return realmGet$source();
    }

    public void setSource(String source) {
        realmSet$source(source);
    }

    public HBFile getFile() {
        return realmGet$file();
    }

    public void setFile(HBFile file) {
        realmSet$file(file);
    }

    public String getLink() {
        return realmGet$link();
    }

    public void setLink(String link) {
        realmSet$link(link);
    }

    public String getRawText() {
        return realmGet$rawText();
    }

    public void setRawText(String rawText) {
        realmSet$rawText(rawText);
    }

    public int getVia() {
        return realmGet$via();
    }

    public void setVia(int via) {
        realmSet$via(via);
    }

    public long getViaUserId() {
        return realmGet$viaUserId();
    }

    public void setViaUserId(long viaUserId) {
        realmSet$viaUserId(viaUserId);
    }

    public long getOriginal() {
        return realmGet$original();
    }

    public void setOriginal(long original) {
        realmSet$original(original);
    }

    public long getCreatedAt() {
        return realmGet$createdAt();
    }

    public void setCreatedAt(long createdAt) {
        realmSet$createdAt(createdAt);
    }

    public long getLikeCount() {
        return realmGet$likeCount();
    }

    public void setLikeCount(long likeCount) {
        realmSet$likeCount(likeCount);
    }

    public int getCommentCount() {
        return realmGet$commentCount();
    }

    public void setCommentCount(int commentCount) {
        realmSet$commentCount(commentCount);
    }

    public int getRepinCount() {
        return realmGet$repinCount();
    }

    public void setRepinCount(int repinCount) {
        realmSet$repinCount(repinCount);
    }

    public int getIsPrivate() {
        return realmGet$isPrivate();
    }

    public void setIsPrivate(int isPrivate) {
        realmSet$isPrivate(isPrivate);
    }

    public String getOrigSource() {
        return realmGet$origSource();
    }

    public void setOrigSource(String origSource) {
        realmSet$origSource(origSource);
    }

    public boolean isFavorite() {
        return realmGet$isFavorite();
    }

    public void setIsFavorite(boolean isFavorite) {
        realmSet$isFavorite(isFavorite);
    }

    public boolean isLiked() {
        return realmGet$liked();
    }

    public void setLiked(boolean liked) {
        realmSet$liked(liked);
    }

    public long getSeq() {
        return realmGet$seq();
    }

    public void setSeq(long seq) {
        realmSet$seq(seq);
    }

    public HBBoard getBoard() {
        return board;
    }

    public void setBoard(HBBoard board) {
        this.board = board;
    }

    public HBUser getUser() {
        return user;
    }

    public void setUser(HBUser user) {
        this.user = user;
    }

    public HBUser getViaUser() {
        return viaUser;
    }

    public void setViaUser(HBUser viaUser) {
        this.viaUser = viaUser;
    }

    public HBPin getViaPin() {
        return viaPin;
    }

    public void setViaPin(HBPin viaPin) {
        this.viaPin = viaPin;
    }

    public HBPin getOriginalPin() {
        return originalPin;
    }

    public void setOriginalPin(HBPin originalPin) {
        this.originalPin = originalPin;
    }

    public HBPin getPrev() {
        return prev;
    }

    public void setPrev(HBPin prev) {
        this.prev = prev;
    }

    public HBPin getNext() {
        return next;
    }

    public void setNext(HBPin next) {
        this.next = next;
    }

    public List<HBComment> getComments() {
        return comments;
    }

    public void setComments(List<HBComment> comments) {
        this.comments = comments;
    }

    public List<HBUser> getLikes() {
        return likes;
    }

    public void setLikes(List<HBUser> likes) {
        this.likes = likes;
    }

    public List<HBPin> getRepins() {
        return repins;
    }

    public void setRepins(List<HBPin> repins) {
        this.repins = repins;
    }

    public HBPinExtra getExtra() {
        return extra;
    }

    public void setExtra(HBPinExtra extra) {
        this.extra = extra;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the contract with the Parcel constructor. Adding, removing or reordering
        // a field here needs the same change there, or every later read is shifted and returns
        // wrong values.
        dest.writeLong(this.realmGet$pinId());
        dest.writeLong(this.realmGet$userId());
        dest.writeLong(this.realmGet$boardId());
        dest.writeLong(this.realmGet$fileId());
        dest.writeInt(this.realmGet$mediaType());
        dest.writeString(this.realmGet$source());
        // file is written with its class name, so the reader must pass a class loader that can
        // load HBFile.
        dest.writeParcelable(this.realmGet$file(), flags);
        dest.writeString(this.realmGet$link());
        dest.writeString(this.realmGet$rawText());
        dest.writeInt(this.realmGet$via());
        dest.writeLong(this.realmGet$viaUserId());
        dest.writeLong(this.realmGet$original());
        dest.writeLong(this.realmGet$createdAt());
        dest.writeLong(this.realmGet$likeCount());
        dest.writeInt(this.realmGet$commentCount());
        dest.writeInt(this.realmGet$repinCount());
        dest.writeInt(this.realmGet$isPrivate());
        dest.writeString(this.realmGet$origSource());
        // Booleans go out as one byte each, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.realmGet$isFavorite() ? (byte) 1 : (byte) 0);
        dest.writeByte(this.realmGet$liked() ? (byte) 1 : (byte) 0);
        dest.writeLong(this.realmGet$seq());
        // The in-memory relations are written too, so a parceled pin keeps them even though Realm
        // does not store them. Each nested object is written whole, including its own relations,
        // except prev: next links back through it, so its slot stays empty and the reader links
        // next back to this pin.
        dest.writeParcelable(this.board, flags);
        dest.writeParcelable(this.user, flags);
        dest.writeParcelable(this.viaUser, flags);
        dest.writeParcelable(this.viaPin, flags);
        dest.writeParcelable(this.originalPin, flags);
        // The null still takes a slot, which keeps the reader's seven readParcelable calls aligned
        // with these seven writes.
        dest.writeParcelable(null, flags);
        dest.writeParcelable(this.next, flags);
        // writeList writes each element with its type. A null list is written as an empty marker,
        // so the reader rebuilds it as an empty list, not null.
        dest.writeList(this.comments);
        dest.writeList(this.likes);
        // writeTypedList relies on HBPin.CREATOR on the reading side. Here a null list stays null
        // after the round trip.
        dest.writeTypedList(this.repins);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; see the note there before
     * changing either method.
     */
    protected HBPin(Parcel in) {
        this.realmSet$pinId(in.readLong());
        this.realmSet$userId(in.readLong());
        this.realmSet$boardId(in.readLong());
        this.realmSet$fileId(in.readLong());
        this.realmSet$mediaType(in.readInt());
        this.realmSet$source(in.readString());
        // Class loaders are passed so nested Parcelables of these model types can be found.
        this.realmSet$file(in.readParcelable(HBFile.class.getClassLoader()));
        this.realmSet$link(in.readString());
        this.realmSet$rawText(in.readString());
        this.realmSet$via(in.readInt());
        this.realmSet$viaUserId(in.readLong());
        this.realmSet$original(in.readLong());
        this.realmSet$createdAt(in.readLong());
        this.realmSet$likeCount(in.readLong());
        this.realmSet$commentCount(in.readInt());
        this.realmSet$repinCount(in.readInt());
        this.realmSet$isPrivate(in.readInt());
        this.realmSet$origSource(in.readString());
        // Any nonzero byte becomes true, matching the 1/0 written for isFavorite and liked.
        this.realmSet$isFavorite(in.readByte() != 0);
        this.realmSet$liked(in.readByte() != 0);
        this.realmSet$seq(in.readLong());
        this.board = in.readParcelable(HBBoard.class.getClassLoader());
        this.user = in.readParcelable(HBUser.class.getClassLoader());
        this.viaUser = in.readParcelable(HBUser.class.getClassLoader());
        this.viaPin = in.readParcelable(HBPin.class.getClassLoader());
        this.originalPin = in.readParcelable(HBPin.class.getClassLoader());
        // prev always reads back null, since the writer puts null in this slot.
        this.prev = in.readParcelable(HBPin.class.getClassLoader());
        this.next = in.readParcelable(HBPin.class.getClassLoader());
        // Restores the back link: after reading pin A whose next is B, B.prev is set to A. Each
        // nested pin does the same for its own next, so a whole chain gets its prev links back.
        if (this.next != null) this.next.prev = this;
        // Fresh ArrayLists are created before reading, so comments and likes are never null after
        // unparceling, even if they were null when written.
        this.comments = new ArrayList<HBComment>();
        in.readList(this.comments, HBComment.class.getClassLoader());
        this.likes = new ArrayList<HBUser>();
        in.readList(this.likes, HBUser.class.getClassLoader());
        // createTypedArrayList recurses into this constructor for each repin and returns null if a
        // null list was written.
        this.repins = in.createTypedArrayList(HBPin.CREATOR);
    }

    /**
     * Creator used by Android to rebuild pins from a Parcel; the constructor above also uses it
     * for the repins list.
     */
    public static final Creator<HBPin> CREATOR = new Creator<HBPin>() {
        @Override
        public HBPin createFromParcel(Parcel source) {
            return new HBPin(source);
        }

        @Override
        public HBPin[] newArray(int size) {
            return new HBPin[size];
        }
    };

    /**
     * Implementations of HBPinRealmProxyInterface: plain field reads and writes that the public
     * accessors above delegate to.
     */
    @Override
    public long realmGet$boardId() {
        return boardId;
    }

    @Override
    public int realmGet$commentCount() {
        return commentCount;
    }

    @Override
    public long realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public HBFile realmGet$file() {
        return file;
    }

    @Override
    public long realmGet$fileId() {
        return fileId;
    }

    @Override
    public boolean realmGet$isFavorite() {
        return isFavorite;
    }

    @Override
    public int realmGet$isPrivate() {
        return isPrivate;
    }

    @Override
    public long realmGet$likeCount() {
        return likeCount;
    }

    @Override
    public boolean realmGet$liked() {
        return liked;
    }

    @Override
    public String realmGet$link() {
        return link;
    }

    @Override
    public int realmGet$mediaType() {
        return mediaType;
    }

    @Override
    public String realmGet$origSource() {
        return origSource;
    }

    @Override
    public long realmGet$original() {
        return original;
    }

    @Override
    public long realmGet$pinId() {
        return pinId;
    }

    @Override
    public String realmGet$rawText() {
        return rawText;
    }

    @Override
    public int realmGet$repinCount() {
        return repinCount;
    }

    @Override
    public long realmGet$seq() {
        return seq;
    }

    @Override
    public String realmGet$source() {
        return source;
    }

    @Override
    public long realmGet$userId() {
        return userId;
    }

    @Override
    public int realmGet$via() {
        return via;
    }

    @Override
    public long realmGet$viaUserId() {
        return viaUserId;
    }

    @Override
    public void realmSet$boardId(long boardId) {
        this.boardId = boardId;
    }

    @Override
    public void realmSet$commentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    @Override
    public void realmSet$createdAt(long createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$file(HBFile file) {
        this.file = file;
    }

    @Override
    public void realmSet$fileId(long fileId) {
        this.fileId = fileId;
    }

    @Override
    public void realmSet$isFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    @Override
    public void realmSet$isPrivate(int isPrivate) {
        this.isPrivate = isPrivate;
    }

    @Override
    public void realmSet$likeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    @Override
    public void realmSet$liked(boolean liked) {
        this.liked = liked;
    }

    @Override
    public void realmSet$link(String link) {
        this.link = link;
    }

    @Override
    public void realmSet$mediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public void realmSet$origSource(String origSource) {
        this.origSource = origSource;
    }

    @Override
    public void realmSet$original(long original) {
        this.original = original;
    }

    @Override
    public void realmSet$pinId(long pinId) {
        this.pinId = pinId;
    }

    @Override
    public void realmSet$rawText(String rawText) {
        this.rawText = rawText;
    }

    @Override
    public void realmSet$repinCount(int repinCount) {
        this.repinCount = repinCount;
    }

    @Override
    public void realmSet$seq(long seq) {
        this.seq = seq;
    }

    @Override
    public void realmSet$source(String source) {
        this.source = source;
    }

    @Override
    public void realmSet$userId(long userId) {
        this.userId = userId;
    }

    @Override
    public void realmSet$via(int via) {
        this.via = via;
    }

    @Override
    public void realmSet$viaUserId(long viaUserId) {
        this.viaUserId = viaUserId;
    }
}
