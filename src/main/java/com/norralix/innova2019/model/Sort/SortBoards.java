/*
 * Orders boards by getReaded() descending: for readed values 1 and 3, compare returns 3 - 1 = 2,
 * so the board with 3 comes first.
 */
package com.norralix.innova2019.model.Sort;

import com.norralix.innova2019.model.Board;

import java.util.Comparator;

public class SortBoards implements Comparator<Board> {

    @Override
    public int compare(Board board, Board board2) {
        return board2.getReaded() - board.getReaded();
    }
}
