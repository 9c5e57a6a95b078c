/*
 * Scans a square board of gem codes, indexed board[first][second], for each single swap that would
 * complete three in a line, and picks one at random as the mediator's hint. It also fills boards
 * until they hold no ready-made triple but at least one such swap. createBoard and isGameOver call
 * each other: createBoard checks its result with isGameOver and rebuilds on failure, while
 * isGameOver rebuilds through createBoard when no swap exists and specials are on. Both methods
 * change the passed array in place.
 */
package eu.telridor.jewels.utils;

import eu.telridor.jewels.components.GemShift;
import eu.telridor.jewels.components.Hint;
import eu.telridor.jewels.components.Mediator;

import java.util.Vector;

/**
 * Used to determine and set prompt, check for game over and create the
 * initial/refill boards.
 */
public class Checker {

    /**
     * Collects every possible vertical and horizontal gem shift and sets a
     * random one of them as the hint. Returns false when Mediator is null.
     * When no shift is found and the board is refilling, the board is
     * created again instead of ending the game.
     */
    public static boolean isGameOver(Mediator mediator, int[][] board, float gemSize, float margin, int gemGapMultiplier, int gemsInRow, int gemTypes, boolean isAddingSpecials) {
        // Search vertically
        Vector<GemShift> possibleMoves = new Vector<GemShift>();
        // The outer index stays three short of the edge because every pattern below reads x + 2;
        // with gemsInRow = 8, x runs from 0 to 5.
        for (int x = 0; x < gemsInRow - 2; x++) { // column from left to right
            for (int y = 0; y < gemsInRow; y++) { // row from top to bottom:
                // Do the vertical
                if ((x < gemsInRow - 3)
                        && board[x][y] == board[x + 1][y]
                        && board[x][y] == board[x + 3][y]) {
                    // Equal gems at x and x + 1 plus a match at x + 3: moving the x + 3 gem into
                    // the gap at x + 2 makes three. The guard x < gemsInRow - 3 keeps x + 3
                    // inside, so x = 4 reaches index 7 on an 8-wide board.
                    possibleMoves.addElement(new GemShift(x + 3, y, x + 2, y, 0, gemSize, margin, gemGapMultiplier));
                }
                if (x > 0 && board[x - 1][y] == board[x + 1][y]
                        && board[x - 1][y] == board[x + 2][y]) {
                    // Mirror case: the gem at x - 1 moves into x, joining x + 1 and x + 2.
                    possibleMoves.addElement(new GemShift(x - 1, y, x, y, 0, gemSize, margin, gemGapMultiplier));
                }
                // Do the horizontal
                if (y > 0) {
                    // A neighbour in the adjacent row at y - 1 steps across into one of the slots
                    // x, x + 1 or x + 2 whose other two cells already match; each of the three
                    // checks tests a different slot.
                    if (board[x][y - 1] == board[x + 1][y]
                            && board[x][y - 1] == board[x + 2][y]) {
                        possibleMoves.addElement(new GemShift(x, y - 1, x, y, 0, gemSize, margin, gemGapMultiplier));
                    }
                    if (board[x][y] == board[x + 1][y - 1]
                            && board[x][y] == board[x + 2][y]) {
                        possibleMoves.addElement(new GemShift(x + 1, y - 1, x + 1, y, 0, gemSize, margin, gemGapMultiplier));
                    }
                    if (board[x][y] == board[x + 1][y]
                            && board[x][y] == board[x + 2][y - 1]) {
                        possibleMoves.addElement(new GemShift(x + 2, y - 1, x + 2, y, 0, gemSize, margin, gemGapMultiplier));
                    }
                }
                // The same three checks against the row at y + 1, guarded so that y + 1 stays
                // below gemsInRow.
                if (y < gemsInRow - 1) {
                    if (board[x][y + 1] == board[x + 1][y]
                            && board[x][y + 1] == board[x + 2][y]) {
                        possibleMoves.addElement(new GemShift(x, y + 1, x, y, 0, gemSize, margin, gemGapMultiplier));
                    }
                    if (board[x][y] == board[x + 1][y + 1]
                            && board[x][y] == board[x + 2][y]) {
                        possibleMoves.addElement(new GemShift(x + 1, y + 1, x + 1, y, 0, gemSize, margin, gemGapMultiplier));
                    }
                    if (board[x][y] == board[x + 1][y]
                            && board[x][y] == board[x + 2][y + 1]) {
                        possibleMoves.addElement(new GemShift(x + 2, y + 1, x + 2, y, 0, gemSize, margin, gemGapMultiplier));
                    }
                }
            }
        }
        // Search horizontally
        for (int x = 0; x < gemsInRow - 2; x++) { // second index, from 0 to gemsInRow - 3
            // Repeats all eight patterns with the indices swapped, reading board[y][x], so lines
            // along the second index are found.
            for (int y = 0; y < gemsInRow; y++) { // first index
                // Do the vertical
                if ((x < gemsInRow - 3)
                        && board[y][x] == board[y][x + 1]
                        && board[y][x] == board[y][x + 3]) {
                    // Coordinates are passed in the same swapped order, so each GemShift still
                    // receives the first index before the second.
                    possibleMoves.addElement(new GemShift(y, x + 3, y, x + 2, 0, gemSize, margin, gemGapMultiplier));
                }
                if (x > 0 && board[y][x - 1] == board[y][x + 1]
                        && board[y][x - 1] == board[y][x + 2]) {
                    possibleMoves.addElement(new GemShift(y, x - 1, y, x, 0, gemSize, margin, gemGapMultiplier));
                }
                // Do the horizontal
                if (y > 0) {
                    if (board[y - 1][x] == board[y][x + 1]
                            && board[y - 1][x] == board[y][x + 2]) {
                        possibleMoves.addElement(new GemShift(y - 1, x, y, x, 0, gemSize, margin, gemGapMultiplier));
                    }
                    if (board[y][x] == board[y - 1][x + 1]
                            && board[y][x] == board[y][x + 2]) {
                        possibleMoves.addElement(new GemShift(y - 1, x + 1,
                                y, x + 1, 0, gemSize, margin, gemGapMultiplier));
                    }
                    if (board[y][x] == board[y][x + 1]
                            && board[y][x] == board[y - 1][x + 2]) {
                        possibleMoves.addElement(new GemShift(y - 1, x + 2,
                                y, x + 2, 0, gemSize, margin, gemGapMultiplier));
                    }
                }
                if (y < gemsInRow - 1) {
                    if (board[y + 1][x] == board[y][x + 1]
                            && board[y + 1][x] == board[y][x + 2]) {
                        possibleMoves.addElement(new GemShift(y + 1, x, y, x, 0, gemSize, margin, gemGapMultiplier));
                    }
                    if (board[y][x] == board[y + 1][x + 1]
                            && board[y][x] == board[y][x + 2]) {
                        possibleMoves.addElement(new GemShift(y + 1, x + 1,
                                y, x + 1, 0, gemSize, margin, gemGapMultiplier));
                    }
                    if (board[y][x] == board[y][x + 1]
                            && board[y][x] == board[y + 1][x + 2]) {
                        possibleMoves.addElement(new GemShift(y + 1, x + 2,
                                y, x + 2, 0, gemSize, margin, gemGapMultiplier));
                    }
                }
            }
        }
        // The null check comes after the scan, so the scan always runs; with no mediator no hint
        // can be stored, and the method returns false.
        if (mediator==null){
            return false;
        }
        boolean isGameOver = false;
        int size = possibleMoves.size();
        if (size == 0 && !isAddingSpecials) {
            isGameOver = true;
        } else {
            if (size == 0 && isAddingSpecials) {
                // No move left while refilling: refill instead of ending the game
                mediator.openRefillDialog();
                mediator.hideHint();
                // Reset the board
                createBoard(mediator, board, gemSize, margin, gemGapMultiplier, gemsInRow, gemTypes, isAddingSpecials, false);
            }

            // Else set the hint
            try {
                // Scales mediator.getRandom() by the move count and truncates it to pick an index:
                // 0.5 with 5 moves selects element 2. The catch covers any failure while picking
                // or setting the hint.
                GemShift move = possibleMoves.elementAt((int) (mediator
                        .getRandom() * size));
                mediator.setHint(new Hint(move.getSrcX(), move.getSrcY(), move
                        .getDestX(), move.getDestY()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isGameOver;
    }

    /**
     * Creates a board state with no three equal gems in a line and at least
     * one possible move.
     */
    public static int[][] createBoard(Mediator mediator, int[][] board, float gemSize, float margin, int gemGapMultiplier, int gemsInRow, int gemTypes, boolean isAddingSpecials, boolean isClearBoard) {
        // Both branches fill cells the same way. The only extra step is zeroing the mediator's
        // specials count, done when specials are on, the count is positive and the board is being
        // cleared.
        if (isAddingSpecials && mediator.getSpecials()>0) {
            if (isClearBoard) {
                mediator.setSpecials(0);
            }

            for (int x = 0; x < gemsInRow; x++) {
                for (int y = 0; y < gemsInRow; y++) {
                    // Codes below 10 are always redrawn; codes of 10 or more are kept unless
                    // isClearBoard is set, so a refill preserves them.
                    if (board[x][y] < 10) {
                        board[x][y] = mediator.generateRandomGem(gemTypes, x, y);
                    } else if (isClearBoard) {
                        // This is when generating created boards
                        board[x][y] = mediator.generateRandomGem(gemTypes, x, y);
                    }
                }
            }
        } else {
            for (int x = 0; x < gemsInRow; x++) {
                for (int y = 0; y < gemsInRow; y++) {
                    if (board[x][y] < 10) {
                        board[x][y] = mediator.generateRandomGem(gemTypes, x, y);
                    } else if (isClearBoard) {
                        // This is when generating created boards
                        board[x][y] = mediator.generateRandomGem(gemTypes, x, y);
                    }
                }
            }
        }

        // Check that there are no three of the same in a row on the board
        boolean boardOk = false;
        // Redraws until one full pass finds no triple; a redraw can create a new triple elsewhere,
        // which is why the pass repeats.
        while (!boardOk) {
            boardOk = true;
            for (int x = 0; x < gemsInRow; x++) { // column from left to right
                // Checks triples along the second index and replaces the middle gem of each,
                // passing the first cell's coordinates to generateRandomGem.
                for (int y = 0; y < gemsInRow - 2; y++) { // row from top to
                    // bottom:
                    if (board[x][y] == board[x][y + 1]
                            && board[x][y] == board[x][y + 2]) {
                        board[x][y + 1] = mediator.generateRandomGem(gemTypes, x, y);
                        boardOk = false;
                    }
                }
            }
            // The same check along the first index, replacing board[x + 1][y].
            for (int x = 0; x < gemsInRow - 2; x++) {
                for (int y = 0; y < gemsInRow; y++) {
                    if (board[x][y] == board[x + 1][y]
                            && board[x][y] == board[x + 2][y]) {
                        board[x + 1][y] = mediator.generateRandomGem(gemTypes, x, y);
                        boardOk = false;
                    }
                }
            }
        }

        // Check there is a viable move, otherwise create the board again
        if (!isGameOver(mediator, board, gemSize, margin, gemGapMultiplier, gemsInRow, gemTypes, isAddingSpecials))
            return board;

        // No swap was found, so rebuild with the same flags and return the array, which the
        // recursive call has already changed in place. Recursion goes on until isGameOver returns
        // false.
        createBoard(mediator, board, gemSize, margin, gemGapMultiplier, gemsInRow, gemTypes, isAddingSpecials, isClearBoard);
        return board;
    }

}
