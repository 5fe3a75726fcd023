/*
 * Holds a single board and a list of boards. Both fields start null, and each getter returns
 * whatever its setter last stored.
 */
package submodules.huaban.common.Models;

import java.util.List;

public class HBBoardResult {
    private HBBoard board;
    private List<HBBoard> boards;

    public HBBoard getBoard() {
        return board;
    }

    public void setBoard(HBBoard board) {
        this.board = board;
    }

    public List<HBBoard> getBoards() {
        return boards;
    }

    public void setBoards(List<HBBoard> boards) {
        this.boards = boards;
    }
}
