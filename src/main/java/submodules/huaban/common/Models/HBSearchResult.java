/*
 * Holds one search result: counts for pins, boards and people, counts for the caller's own boards
 * and pins, the matching pins, users and boards, and a facets object. The counts are stored apart
 * from the lists and are never derived from list sizes here. A count can therefore differ from the
 * size of the list returned with it, for example when the lists cover only part of all the
 * matches. Nothing enforces that a count matches its list.
 */
package submodules.huaban.common.Models;

import java.util.List;

public class HBSearchResult {
    /**
     * Counts are primitive ints, so a count never set reads as 0 rather than null.
     */
    private int pinCount;
    private int boardCount;
    private int peopleCount;
    /**
     * selfBoardCount and selfPinCount have no matching lists here; their accessors sit at the end
     * of the class.
     */
    private int selfBoardCount;
    private int selfPinCount;
    /**
     * The lists and facets stay null until set, so callers must check them before use.
     */
    private List<HBPin> pins;
    private List<HBUser> users;
    private List<HBBoard> boards;
    private HBFacet facets;

    public int getPinCount() {
        return pinCount;
    }

    public void setPinCount(int pinCount) {
        this.pinCount = pinCount;
    }

    public int getBoardCount() {
        return boardCount;
    }

    public void setBoardCount(int boardCount) {
        this.boardCount = boardCount;
    }

    public int getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
    }

    public List<HBPin> getPins() {
        return pins;
    }

    public void setPins(List<HBPin> pins) {
        this.pins = pins;
    }

    public List<HBUser> getUsers() {
        return users;
    }

    public void setUsers(List<HBUser> users) {
        this.users = users;
    }

    public List<HBBoard> getBoards() {
        return boards;
    }

    public void setBoards(List<HBBoard> boards) {
        this.boards = boards;
    }

    public HBFacet getFacets() {
        return facets;
    }

    public void setFacets(HBFacet facets) {
        this.facets = facets;
    }

    public int getSelfBoardCount() {
        return selfBoardCount;
    }

    public void setSelfBoardCount(int selfBoardCount) {
        this.selfBoardCount = selfBoardCount;
    }

    public int getSelfPinCount() {
        return selfPinCount;
    }

    public void setSelfPinCount(int selfPinCount) {
        this.selfPinCount = selfPinCount;
    }
}
