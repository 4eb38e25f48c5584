/*
 * Locates cells on a 25-row by 56-column board for the game by scanning the shared world grids of
 * the GameScreen passed in: tileGrid (placed and dragging flags plus per-tile state), overlayGrid
 * (active flag and decoration) and cellPositions (per-cell index whose row of -1 marks it unused).
 * Most methods filter cells by state fields and keep the one nearest a target, scoring truncated
 * distance times 100 plus a game.seededRandom.nextInt(10) draw. Each of those draws once per
 * qualifying cell, so scan order and filters shape the random sequence later code sees. Free-cell
 * searches add a crowding penalty over eight surrounding cells in a staggered layout. Results are
 * fresh CellIndex objects, (-1, -1) when nothing qualifies, except findAny, which returns null.
 */
package ui;

public class TargetFinder {
    /**
     * Screen whose world grids, seededRandom and randomizer every search reads; assigned only in
     * the constructor.
     */
    private GameScreen game;

    /**
     * Keeps a reference, so each later search reads the grids as they are at call time, not as
     * they were here.
     */
    public TargetFinder(GameScreen game2) {
        this.game = game2;
    }

    /**
     * Picks the cell nearest the board's middle, (12, 28), among active overlay cells on rank-7
     * tiles whose decoration is non-null and contains neither "rk-" nor "stt". It is the one
     * search here that returns null rather than (-1, -1) when no cell qualifies, so callers must
     * null-check.
     */
    public CellIndex findAny() {
        CellIndex result = new CellIndex(-1, -1);
        // -1 means no candidate yet; real scores are never negative, so the first qualifying cell
        // always takes the spot.
        int bestDist = -1;
        for (int r = 0; r < 25; r++) {
            for (int c = 0; c < 56; c++) {
                Cell2 tile = this.game.world.tileGrid.cells[r][c];
                GridItem item = this.game.world.overlayGrid.cells[r][c];
                // item.active is tested first, so tile.data is read only for active cells, and the
                // null check keeps contains from being called on a missing decoration.
                if (item.active && tile.data.rank == 7 && item.decoration != null && !item.decoration.contains("rk-") && !item.decoration.contains("stt")) {
                    // Truncating the distance to an int and multiplying by 100 puts cells in
                    // whole-unit bands; the draw only reorders cells within a band. Example: (12,
                    // 31) is 3 away, scoring 300 plus the draw; (13, 30) is about 2.24 away,
                    // truncates to 2, scores 200 plus the draw, and wins.
                    int d = ((int) Math.sqrt(((double) ((12 - r) * (12 - r))) + ((double) ((28 - c) * (28 - c))))) * 100 + this.game.seededRandom.nextInt(10);
                    // Strict less-than keeps the earlier cell in row-major order when two scores
                    // are equal.
                    if (d < bestDist || bestDist == -1) {
                        result.row = r;
                        result.col = c;
                        bestDist = d;
                    }
                }
            }
        }
        // The row is still -1 only if no cell ever passed the filter.
        if (result.row == -1) {
            return null;
        }
        return result;
    }

    /**
     * Returns the first cell in row-major order whose tile is placed or being dragged, has rank 9
     * and has a levelKey equal to namePrefix by String.equals. There is no distance ranking and no
     * random draw; (-1, -1) comes back when nothing matches.
     */
    public CellIndex findSpecial(String namePrefix) {
        CellIndex result = new CellIndex(-1, -1);
        for (int r = 0; r < 25; r++) {
            for (int c = 0; c < 56; c++) {
                Cell2 tile = this.game.world.tileGrid.cells[r][c];
                // Reads as placed || dragging: a placed tile always passes, an unplaced one only
                // while it is being dragged.
                if (!tile.placed ? tile.dragging : true) {
                    TileState data = tile.data;
                    if (data.rank == 9 && data.levelKey.equals(namePrefix)) {
                        result.row = r;
                        result.col = c;
                        return result;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Finds the free cell with the lowest score of real distance to the target plus a crowding
     * penalty. A cell is free when its overlay is active, its tile is neither placed nor dragging,
     * and its cellPositions entry has row -1. No random draw is used; (-1, -1) comes back if no
     * cell is free.
     */
    public CellIndex findFreeSpotNear(int targetRow, int targetCol) {
        CellIndex bestSpot = new CellIndex(-1, -1);
        double bestDist = -1.0d;
        // Rows 1 to 23 and columns 1 to 54 keep r-1, r+1, c-1 and c+1 inside the arrays; the
        // two-column steps c-2 and c+2 get their own guards below.
        for (int r = 1; r < 24; r++) {
            for (int c = 1; c < 55; c++) {
                if (this.game.world.overlayGrid.cells[r][c].active) {
                    Cell2 tile = this.game.world.tileGrid.cells[r][c];
                    // A cellPositions entry with a row other than -1 marks the cell as taken even
                    // when no tile is placed there.
                    if (!tile.placed && !tile.dragging && this.game.world.cellPositions.indices[r][c].row == -1) {
                        // Exact Euclidean distance in doubles, without truncation or a random
                        // draw, so equal scores keep the first cell in row-major order.
                        double dist = Math.sqrt((double) (((targetRow - r) * (targetRow - r)) + ((targetCol - c) * (targetCol - c))));
                        // The penalty is never negative, so a cell whose bare distance cannot beat
                        // the best score cannot win; skipping it saves the eight neighbour
                        // lookups.
                        if (dist < bestDist || bestDist == -1.0d) {
                            double penalty = 0.0d;
                            // step is the upper of the two rows touching this cell in each
                            // adjacent column: r-1 for even columns, r for odd. Example: r 5, c 10
                            // checks rows 4 and 5 in columns 9 and 11; r 5, c 11 checks rows 5 and
                            // 6.
                            int step = r + (c % 2 == 0 ? -1 : 0);
                            // Each of the eight surrounding cells adds 5 when its tile is placed
                            // or its cellPositions entry is taken. Example: a cell 2 away with
                            // three such neighbours scores 17 and loses to a cell 6 away with
                            // none.
                            if (c > 1 && (this.game.world.tileGrid.cells[r][c - 2].placed || this.game.world.cellPositions.indices[r][c - 2].row != -1)) {
                                penalty = 0.0d + 5.0d;
                            }
                            if (c < 54 && (this.game.world.tileGrid.cells[r][c + 2].placed || this.game.world.cellPositions.indices[r][c + 2].row != -1)) {
                                penalty += 5.0d;
                            }
                            if (this.game.world.tileGrid.cells[r - 1][c].placed || this.game.world.cellPositions.indices[r - 1][c].row != -1) {
                                penalty += 5.0d;
                            }
                            if (this.game.world.tileGrid.cells[r + 1][c].placed || this.game.world.cellPositions.indices[r + 1][c].row != -1) {
                                penalty += 5.0d;
                            }
                            // With r from 1 to 23, step stays at 0 or more and step+1 at 24 or
                            // less, so these four lookups need no extra guard.
                            if (this.game.world.tileGrid.cells[step][c - 1].placed || this.game.world.cellPositions.indices[step][c - 1].row != -1) {
                                penalty += 5.0d;
                            }
                            if (this.game.world.tileGrid.cells[step + 1][c - 1].placed || this.game.world.cellPositions.indices[step + 1][c - 1].row != -1) {
                                penalty += 5.0d;
                            }
                            if (this.game.world.tileGrid.cells[step][c + 1].placed || this.game.world.cellPositions.indices[step][c + 1].row != -1) {
                                penalty += 5.0d;
                            }
                            if (this.game.world.tileGrid.cells[step + 1][c + 1].placed || this.game.world.cellPositions.indices[step + 1][c + 1].row != -1) {
                                penalty += 5.0d;
                            }
                            double finalScore = dist + penalty;
                            // Checked again with the penalty added, because a cell that passed the
                            // bare-distance test can still lose once crowding is counted.
                            if (finalScore < bestDist || bestDist == -1.0d) {
                                bestSpot.row = r;
                                bestSpot.col = c;
                                bestDist = finalScore;
                            }
                        }
                    }
                }
            }
        }
        return bestSpot;
    }

    /**
     * Returns the nearest placed tile whose levelKey equals namePrefix and which has index -1,
     * mark other than 999 and 5, lastTime 0, a nonzero timer, a rank other than 6, 7 and 8, and
     * choice 0. The score is the banded one used by findAny, measured from the given target.
     */
    public CellIndex findNearestUnitNamed(int targetRow, int targetCol, String namePrefix) {
        CellIndex bestSpot = new CellIndex(-1, -1);
        int bestScore = -1;
        for (int r = 0; r < 25; r++) {
            for (int c = 0; c < 56; c++) {
                Cell2 tile = this.game.world.tileGrid.cells[r][c];
                if (tile.placed) {
                    TileState data = tile.data;
                    if (data.index == -1 && data.mark != 999 && data.mark != 5 && data.lastTime == 0 && data.timer != 0 && data.rank != 6 && data.rank != 8 && data.rank != 7 && data.choice == 0 && data.levelKey.equals(namePrefix)) {
                        // Example: target (10, 20) and tile (13, 24) give differences 3 and 4,
                        // distance 5, score 500 plus the draw; a tile at (11, 21) is about 1.41
                        // away and scores 100 plus the draw.
                        int score = (((int) Math.sqrt((double) (((targetRow - r) * (targetRow - r)) + ((targetCol - c) * (targetCol - c))))) * 100) + this.game.seededRandom.nextInt(10);
                        if (score < bestScore || bestScore == -1) {
                            bestSpot.row = r;
                            bestSpot.col = c;
                            bestScore = score;
                        }
                    }
                }
            }
        }
        return bestSpot;
    }

    /**
     * Picks three distinct free cells near the anchor, one full scan per slot, each scan seeing
     * the slots already chosen. count does not set how many cells come back, always three; it only
     * builds the levelKey that earns a bonus. Free means the same as in findFreeSpotNear, and no
     * random draw is used.
     */
    public CellIndex[] findFormationSlots(int anchorRow, int anchorCol, int count) {
        // Each slot starts at (-1, -1), which no scanned cell can match, so unfilled slots never
        // block the duplicate check.
        CellIndex[] bestSpots = new CellIndex[3];
        for (int k = 0; k < 3; k++) {
            bestSpots[k] = new CellIndex(-1, -1);
        }
        // Order matters: the adjacency bonus for slot k is computed against the cell chosen for
        // slot k-1.
        for (int slot = 0; slot < 3; slot++) {
            double bestDist = -1.0d;
            // Rows 2 to 22 and columns 2 to 53 leave a two-cell margin, so every neighbour lookup
            // below, including c-2, c+2 and the shifted rows, stays inside the arrays.
            for (int r = 2; r < 23; r++) {
                for (int c = 2; c < 54; c++) {
                    if (this.game.world.overlayGrid.cells[r][c].active) {
                        Cell2 tile = this.game.world.tileGrid.cells[r][c];
                        if (!tile.placed && !tile.dragging && this.game.world.cellPositions.indices[r][c].row == -1) {
                            // There is no bare-distance pruning here, because the 1000-point
                            // bonuses below can let a farther cell win; every free cell is scored
                            // in full.
                            double dist = Math.sqrt((double) (((anchorRow - r) * (anchorRow - r)) + ((anchorCol - c) * (anchorCol - c))));
                                double penalty = 0.0d;
                                // Same shift as step in findFreeSpotNear: the rows row0 and row0+1
                                // in columns c-1 and c+1 are the cells touching this one.
                                int offset = c % 2 == 0 ? -1 : 0;
                                if (c > 1 && (this.game.world.tileGrid.cells[r][c - 2].placed || this.game.world.cellPositions.indices[r][c - 2].row != -1)) {
                                    penalty = 0.0d + 5.0d;
                                }
                                if (c < 54 && (this.game.world.tileGrid.cells[r][c + 2].placed || this.game.world.cellPositions.indices[r][c + 2].row != -1)) {
                                    penalty += 5.0d;
                                }
                                if (this.game.world.tileGrid.cells[r - 1][c].placed || this.game.world.cellPositions.indices[r - 1][c].row != -1) {
                                    penalty += 5.0d;
                                }
                                if (this.game.world.tileGrid.cells[r + 1][c].placed || this.game.world.cellPositions.indices[r + 1][c].row != -1) {
                                    penalty += 5.0d;
                                }
                                int row0 = offset + r;
                                if (this.game.world.tileGrid.cells[row0][c - 1].placed || this.game.world.cellPositions.indices[row0][c - 1].row != -1) {
                                    penalty += 5.0d;
                                }
                                if (this.game.world.tileGrid.cells[row0 + 1][c - 1].placed || this.game.world.cellPositions.indices[row0 + 1][c - 1].row != -1) {
                                    penalty += 5.0d;
                                }
                                if (this.game.world.tileGrid.cells[row0][c + 1].placed || this.game.world.cellPositions.indices[row0][c + 1].row != -1) {
                                    penalty += 5.0d;
                                }
                                if (this.game.world.tileGrid.cells[row0 + 1][c + 1].placed || this.game.world.cellPositions.indices[row0 + 1][c + 1].row != -1) {
                                    penalty += 5.0d;
                                }
                                // Example: count 2 gives "rs-2". Each surrounding placed tile with
                                // exactly that levelKey takes 1000 off, far more than the distance
                                // (at most about 60 for an anchor on the board) and crowding (at
                                // most 40) can add. One such neighbour at distance 4 with nothing
                                // else around scores 4 + 5 - 1000 = -991.
                                String chargerKey = "rs-" + count;
                                if (this.game.world.tileGrid.cells[r - 1][c].placed && this.game.world.tileGrid.cells[r - 1][c].data.levelKey.equals(chargerKey)) {
                                    penalty -= 1000.0d;
                                }
                                if (this.game.world.tileGrid.cells[r + 1][c].placed && this.game.world.tileGrid.cells[r + 1][c].data.levelKey.equals(chargerKey)) {
                                    penalty -= 1000.0d;
                                }
                                if (this.game.world.tileGrid.cells[r][c - 2].placed && this.game.world.tileGrid.cells[r][c - 2].data.levelKey.equals(chargerKey)) {
                                    penalty -= 1000.0d;
                                }
                                if (this.game.world.tileGrid.cells[r][c + 2].placed && this.game.world.tileGrid.cells[r][c + 2].data.levelKey.equals(chargerKey)) {
                                    penalty -= 1000.0d;
                                }
                                if (this.game.world.tileGrid.cells[row0][c - 1].placed && this.game.world.tileGrid.cells[row0][c - 1].data.levelKey.equals(chargerKey)) {
                                    penalty -= 1000.0d;
                                }
                                if (this.game.world.tileGrid.cells[row0 + 1][c - 1].placed && this.game.world.tileGrid.cells[row0 + 1][c - 1].data.levelKey.equals(chargerKey)) {
                                    penalty -= 1000.0d;
                                }
                                if (this.game.world.tileGrid.cells[row0][c + 1].placed && this.game.world.tileGrid.cells[row0][c + 1].data.levelKey.equals(chargerKey)) {
                                    penalty -= 1000.0d;
                                }
                                if (this.game.world.tileGrid.cells[row0 + 1][c + 1].placed && this.game.world.tileGrid.cells[row0 + 1][c + 1].data.levelKey.equals(chargerKey)) {
                                    penalty -= 1000.0d;
                                }
                                // Prefer cells next to the slot chosen in the previous pass
                                if (slot != 0 && dist + penalty > 0.0d) {
                                    // The enclosing test needs dist + penalty above zero; with an
                                    // anchor on the board it fails only for cells that already
                                    // took a chargerKey bonus. Other cells lose 1000 for each
                                    // match of the previous slot's position against r-1 or r+1 in
                                    // this column, c+1 or c-1 in this row, or rows row0 and row0+1
                                    // in columns c-1 and c+1.
                                    if (bestSpots[slot - 1].row == r - 1 && bestSpots[slot - 1].col == c) {
                                        penalty -= 1000.0d;
                                    }
                                    if (bestSpots[slot - 1].row == r + 1 && bestSpots[slot - 1].col == c) {
                                        penalty -= 1000.0d;
                                    }
                                    if (bestSpots[slot - 1].row == r && bestSpots[slot - 1].col == c + 1) {
                                        penalty -= 1000.0d;
                                    }
                                    if (bestSpots[slot - 1].row == r && bestSpots[slot - 1].col == c - 1) {
                                        penalty -= 1000.0d;
                                    }
                                    if (bestSpots[slot - 1].row == row0 && bestSpots[slot - 1].col == c - 1) {
                                        penalty -= 1000.0d;
                                    }
                                    if (bestSpots[slot - 1].row == row0 + 1 && bestSpots[slot - 1].col == c - 1) {
                                        penalty -= 1000.0d;
                                    }
                                    if (bestSpots[slot - 1].row == row0 && bestSpots[slot - 1].col == c + 1) {
                                        penalty -= 1000.0d;
                                    }
                                    if (bestSpots[slot - 1].row == row0 + 1 && bestSpots[slot - 1].col == c + 1) {
                                        penalty -= 1000.0d;
                                    }
                                }
                                // Scores can be negative here, so only the -1.0 sentinel, never a
                                // sign test, tells whether a slot has a candidate yet.
                                double finalScore = dist + penalty;
                                if (finalScore < bestDist || bestDist == -1.0d) {
                                    // A cell already held by any slot is passed over, and bestDist
                                    // is then left unchanged, so that cell does not stop a worse
                                    // one from filling this slot.
                                    boolean usedAlready = false;
                                    for (int k2 = 0; k2 < 3; k2++) {
                                        if (bestSpots[k2].row == r && bestSpots[k2].col == c) {
                                            usedAlready = true;
                                        }
                                    }
                                    if (!usedAlready) {
                                        bestSpots[slot].row = r;
                                        bestSpots[slot].col = c;
                                        bestDist = finalScore;
                                    }
                                }
                        }
                    }
                }
            }
        }
        // If any slot stayed empty, only slot 0's row is set to -1; bestSpots[0].row == -1 is the
        // signal that the set is incomplete, and the other entries keep whatever they held.
        for (int k3 = 0; k3 < 3; k3++) {
            if (bestSpots[k3].row == -1) {
                bestSpots[0].row = -1;
            }
        }
        return bestSpots;
    }

    /**
     * Returns the cell nearest the target whose tile data has rank 5, using the banded score from
     * findAny. It does not check placed, so tile.data is read for every cell on the board.
     */
    public CellIndex pickAt(int targetRow, int targetCol) {
        CellIndex bestSpot = new CellIndex(-1, -1);
        int bestScore = -1;
        for (int r = 0; r < 25; r++) {
            for (int c = 0; c < 56; c++) {
                if (this.game.world.tileGrid.cells[r][c].data.rank == 5) {
                    int score = (((int) Math.sqrt((double) (((targetRow - r) * (targetRow - r)) + ((targetCol - c) * (targetCol - c))))) * 100) + this.game.seededRandom.nextInt(10);
                    if (score < bestScore || bestScore == -1) {
                        bestSpot.row = r;
                        bestSpot.col = c;
                        bestScore = score;
                    }
                }
            }
        }
        return bestSpot;
    }

    /**
     * Returns the nearest placed rank-1 tile with index -1, a mark other than 0, 999 and 5,
     * lastTime 0, timer 0 and stalled false, using the banded score. Returns (-1, -1) when none
     * passes.
     */
    public CellIndex findNearestIdleUnit(int targetRow, int targetCol) {
        CellIndex bestSpot = new CellIndex(-1, -1);
        int bestScore = -1;
        for (int r = 0; r < 25; r++) {
            for (int c = 0; c < 56; c++) {
                Cell2 tile = this.game.world.tileGrid.cells[r][c];
                if (tile.placed) {
                    TileState data = tile.data;
                    if (data.index == -1 && data.mark != 0 && data.mark != 999 && data.mark != 5 && data.lastTime == 0 && data.timer == 0 && !data.stalled && data.rank == 1) {
                        int score = (((int) Math.sqrt((double) (((targetRow - r) * (targetRow - r)) + ((targetCol - c) * (targetCol - c))))) * 100) + this.game.seededRandom.nextInt(10);
                        if (score < bestScore || bestScore == -1) {
                            bestSpot.row = r;
                            bestSpot.col = c;
                            bestScore = score;
                        }
                    }
                }
            }
        }
        return bestSpot;
    }

    /**
     * Returns the nearest placed tile whose index is not -1, the reverse of the index filter most
     * other searches use, scored with the banded distance.
     */
    public CellIndex findOpenAt(int targetRow, int targetCol) {
        CellIndex bestSpot = new CellIndex(-1, -1);
        int bestScore = -1;
        for (int r = 0; r < 25; r++) {
            for (int c = 0; c < 56; c++) {
                Cell2 tile = this.game.world.tileGrid.cells[r][c];
                if (tile.placed && tile.data.index != -1) {
                    int score = (((int) Math.sqrt((double) (((targetRow - r) * (targetRow - r)) + ((targetCol - c) * (targetCol - c))))) * 100) + this.game.seededRandom.nextInt(10);
                    if (score < bestScore || bestScore == -1) {
                        bestSpot.row = r;
                        bestSpot.col = c;
                        bestScore = score;
                    }
                }
            }
        }
        return bestSpot;
    }

    /**
     * Returns the first tile in row-major order that is placed, has choice exactly 2 and rank 8,
     * and whose parsed key is 12, 13 or 14. There is no distance ranking and no random draw.
     */
    public CellIndex findFirstSpecialNumbered() {
        CellIndex bestSpot = new CellIndex(-1, -1);
        for (int r = 0; r < 25; r++) {
            for (int c = 0; c < 56; c++) {
                Cell2 tile = this.game.world.tileGrid.cells[r][c];
                if (tile.placed && tile.data.choice == 2 && tile.data.rank == 8) {
                    // Removes whatever NON_DIGITS matches from levelKey and parses the rest. An
                    // empty or out-of-range remainder makes Integer.parseInt throw
                    // NumberFormatException, which leaves this method; only tiles past the placed,
                    // choice and rank checks are parsed.
                    int numKey = Integer.parseInt(GameScreen.NON_DIGITS.matcher(tile.data.levelKey).replaceAll(""));
                    if (numKey == 12 || numKey == 13 || numKey == 14) {
                        bestSpot.row = r;
                        bestSpot.col = c;
                        return bestSpot;
                    }
                }
            }
        }
        return bestSpot;
    }

    /**
     * Tracks two results in one scan: bestNeighbor, the free cell with the lowest
     * distance-plus-crowding score as in findFreeSpotNear, and bestGate, a free cell beside a
     * rank-3 tile whose parsed key equals numberKey. Any gate found is returned even if it is
     * farther; otherwise bestNeighbor, which stays (-1, -1) when no cell is free.
     */
    public CellIndex findSpot(int targetRow, int targetCol, int numberKey) {
        CellIndex bestNeighbor = new CellIndex(-1, -1);
        CellIndex bestGate = new CellIndex(-1, -1);
        double bestNeighborDist = -1.0d;
        double bestGateDist = -1.0d;
        // Rows 1 to 23 and columns 1 to 54 keep the unguarded neighbour lookups inside the arrays.
        for (int r = 1; r < 24; r++) {
            for (int c = 1; c < 55; c++) {
                if (this.game.world.overlayGrid.cells[r][c].active) {
                    Cell2 tile = this.game.world.tileGrid.cells[r][c];
                    if (!tile.placed && !tile.dragging && this.game.world.cellPositions.indices[r][c].row == -1) {
                        double dist = Math.sqrt((double) (((targetRow - r) * (targetRow - r)) + ((targetCol - c) * (targetCol - c))));
                        // Same pruning as findFreeSpotNear: the penalty is never negative, so a
                        // cell whose bare distance cannot win is not scored.
                        if (dist < bestNeighborDist || bestNeighborDist == -1.0d) {
                            double penalty = 0.0d;
                            int offset = c % 2 == 0 ? -1 : 0;
                            if (c > 1 && (this.game.world.tileGrid.cells[r][c - 2].placed || this.game.world.cellPositions.indices[r][c - 2].row != -1)) {
                                penalty = 0.0d + 5.0d;
                            }
                            if (c < 54 && (this.game.world.tileGrid.cells[r][c + 2].placed || this.game.world.cellPositions.indices[r][c + 2].row != -1)) {
                                penalty += 5.0d;
                            }
                            if (this.game.world.tileGrid.cells[r - 1][c].placed || this.game.world.cellPositions.indices[r - 1][c].row != -1) {
                                penalty += 5.0d;
                            }
                            if (this.game.world.tileGrid.cells[r + 1][c].placed || this.game.world.cellPositions.indices[r + 1][c].row != -1) {
                                penalty += 5.0d;
                            }
                            int row0 = offset + r;
                            if (this.game.world.tileGrid.cells[row0][c - 1].placed || this.game.world.cellPositions.indices[row0][c - 1].row != -1) {
                                penalty += 5.0d;
                            }
                            // row0+1 is checked against the 25 rows before it is used as an index.
                            if (row0 + 1 < 25 && (this.game.world.tileGrid.cells[row0 + 1][c - 1].placed || this.game.world.cellPositions.indices[row0 + 1][c - 1].row != -1)) {
                                penalty += 5.0d;
                            }
                            if (this.game.world.tileGrid.cells[row0][c + 1].placed || this.game.world.cellPositions.indices[row0][c + 1].row != -1) {
                                penalty += 5.0d;
                            }
                            if (row0 + 1 < 25 && (this.game.world.tileGrid.cells[row0 + 1][c + 1].placed || this.game.world.cellPositions.indices[row0 + 1][c + 1].row != -1)) {
                                penalty += 5.0d;
                            }
                            double finalScore = dist + penalty;
                            if (finalScore < bestNeighborDist || bestNeighborDist == -1.0d) {
                                bestNeighbor.row = r;
                                bestNeighbor.col = c;
                                bestNeighborDist = finalScore;
                            }
                        }
                        // A free cell is never checked as a gate
                        continue;
                    }
                }
                // Reached only by cells that were not free. computeTier() is called first, so it
                // runs once for each such cell in the scan; the bounds then narrow gate tiles to
                // rows 2 to 23 and columns 2 to 54.
                if (this.game.randomizer.computeTier() > 1 && this.game.world.overlayGrid.cells[r][c].active && this.game.world.tileGrid.cells[r][c].data.rank == 3 && r > 1 && r < 24 && c > 1 && c < 55) {
                    double dist2 = Math.sqrt((double) (((targetRow - r) * (targetRow - r)) + ((targetCol - c) * (targetCol - c))));
                    // The distance pruned against and stored is that of the rank-3 tile itself,
                    // not of the free neighbour that becomes bestGate.
                    if (dist2 < bestGateDist || bestGateDist == -1.0d) {
                        int offset2 = c % 2 == 0 ? -1 : 0;
                        // Parsed only after the distance test passes; a key with no parseable
                        // number throws NumberFormatException out of findSpot.
                        int key = Integer.parseInt(GameScreen.NON_DIGITS.matcher(this.game.world.tileGrid.cells[r][c].data.levelKey).replaceAll(""));
                        if (key == numberKey) {
                            // Every active, free neighbour overwrites bestGate in turn, so when
                            // several are free the last checked wins: above, below, two columns
                            // left, two columns right, then the shifted rows in columns c-1 and
                            // c+1. Example: with (r-1, c) and (r, c+2) both free, the result is
                            // (r, c+2).
                            if (this.game.world.overlayGrid.cells[r - 1][c].active) {
                                Cell2 tile2 = this.game.world.tileGrid.cells[r - 1][c];
                                if (!tile2.placed && !tile2.dragging && this.game.world.cellPositions.indices[r - 1][c].row == -1) {
                                    bestGate.row = r - 1;
                                    bestGate.col = c;
                                    bestGateDist = dist2;
                                }
                            }
                            if (this.game.world.overlayGrid.cells[r + 1][c].active) {
                                Cell2 tile3 = this.game.world.tileGrid.cells[r + 1][c];
                                if (!tile3.placed && !tile3.dragging && this.game.world.cellPositions.indices[r + 1][c].row == -1) {
                                    bestGate.row = r + 1;
                                    bestGate.col = c;
                                    bestGateDist = dist2;
                                }
                            }
                            if (c > 1 && this.game.world.overlayGrid.cells[r][c - 2].active) {
                                Cell2 tile4 = this.game.world.tileGrid.cells[r][c - 2];
                                if (!tile4.placed && !tile4.dragging && this.game.world.cellPositions.indices[r][c - 2].row == -1) {
                                    bestGate.row = r;
                                    bestGate.col = c - 2;
                                    bestGateDist = dist2;
                                }
                            }
                            // Gate tiles can sit in column 54, so c+2 would step past the last
                            // column without this guard.
                            if (c < 54 && this.game.world.overlayGrid.cells[r][c + 2].active) {
                                Cell2 tile5 = this.game.world.tileGrid.cells[r][c + 2];
                                if (!tile5.placed && !tile5.dragging && this.game.world.cellPositions.indices[r][c + 2].row == -1) {
                                    bestGate.row = r;
                                    bestGate.col = c + 2;
                                    bestGateDist = dist2;
                                }
                            }
                            int row02 = offset2 + r;
                            if (this.game.world.overlayGrid.cells[row02][c - 1].active) {
                                Cell2 tile6 = this.game.world.tileGrid.cells[row02][c - 1];
                                if (!tile6.placed && !tile6.dragging && this.game.world.cellPositions.indices[row02][c - 1].row == -1) {
                                    bestGate.row = row02;
                                    bestGate.col = c - 1;
                                    bestGateDist = dist2;
                                }
                            }
                            if (row02 + 1 < 25 && this.game.world.overlayGrid.cells[row02 + 1][c - 1].active) {
                                Cell2 tile7 = this.game.world.tileGrid.cells[row02 + 1][c - 1];
                                if (!tile7.placed && !tile7.dragging && this.game.world.cellPositions.indices[row02 + 1][c - 1].row == -1) {
                                    bestGate.row = row02 + 1;
                                    bestGate.col = c - 1;
                                    bestGateDist = dist2;
                                }
                            }
                            if (this.game.world.overlayGrid.cells[row02][c + 1].active) {
                                Cell2 tile8 = this.game.world.tileGrid.cells[row02][c + 1];
                                if (!tile8.placed && !tile8.dragging && this.game.world.cellPositions.indices[row02][c + 1].row == -1) {
                                    bestGate.row = row02;
                                    bestGate.col = c + 1;
                                    bestGateDist = dist2;
                                }
                            }
                            if (row02 + 1 < 25 && this.game.world.overlayGrid.cells[row02 + 1][c + 1].active) {
                                Cell2 tile9 = this.game.world.tileGrid.cells[row02 + 1][c + 1];
                                if (!tile9.placed && !tile9.dragging && this.game.world.cellPositions.indices[row02 + 1][c + 1].row == -1) {
                                    bestGate.row = row02 + 1;
                                    bestGate.col = c + 1;
                                    bestGateDist = dist2;
                                }
                            }
                        }
                    }
                }
            }
        }
        // A gate result takes priority over bestNeighbor whatever their distances.
        if (bestGate.row != -1) {
            return bestGate;
        }
        return bestNeighbor;
    }

    /**
     * Returns the nearest placed rank-3 tile with index -1, scored with the banded distance; (-1,
     * -1) when there is none.
     */
    public CellIndex findNearestOfKind3(int targetRow, int targetCol) {
        CellIndex bestSpot = new CellIndex(-1, -1);
        int bestScore = -1;
        for (int r = 0; r < 25; r++) {
            for (int c = 0; c < 56; c++) {
                Cell2 tile = this.game.world.tileGrid.cells[r][c];
                if (tile.placed) {
                    TileState data = tile.data;
                    if (data.index == -1 && data.rank == 3) {
                        int score = (((int) Math.sqrt((double) (((targetRow - r) * (targetRow - r)) + ((targetCol - c) * (targetCol - c))))) * 100) + this.game.seededRandom.nextInt(10);
                        if (score < bestScore || bestScore == -1) {
                            bestSpot.row = r;
                            bestSpot.col = c;
                            bestScore = score;
                        }
                    }
                }
            }
        }
        return bestSpot;
    }

    /**
     * Returns the nearest placed rank-6 tile with timer 0, split by its parsed key: openLow true
     * accepts keys below 5, false accepts 5 and above, so the two settings together cover every
     * such tile. Scored with the banded distance.
     */
    public CellIndex findCellByFlag(int targetRow, int targetCol, boolean openLow) {
        CellIndex bestSpot = new CellIndex(-1, -1);
        int bestScore = -1;
        for (int r = 0; r < 25; r++) {
            for (int c = 0; c < 56; c++) {
                Cell2 tile = this.game.world.tileGrid.cells[r][c];
                if (tile.placed) {
                    TileState data = tile.data;
                    if (data.timer == 0 && data.rank == 6) {
                        int numKey = Integer.parseInt(GameScreen.NON_DIGITS.matcher(data.levelKey).replaceAll(""));
                        // Example: a key that parses to 4 passes only with openLow true; one that
                        // parses to 5 passes only with openLow false.
                        if ((numKey < 5 && openLow) || (numKey >= 5 && !openLow)) {
                            int score = (((int) Math.sqrt((double) (((targetRow - r) * (targetRow - r)) + ((targetCol - c) * (targetCol - c))))) * 100) + this.game.seededRandom.nextInt(10);
                            if (score < bestScore || bestScore == -1) {
                                bestSpot.row = r;
                                bestSpot.col = c;
                                bestScore = score;
                            }
                        }
                    }
                }
            }
        }
        return bestSpot;
    }

    /**
     * Returns the nearest placed rank-6 tile with timer 0 whose parsed key is 6 when levelCode is
     * 29, or 7 when levelCode is 30. Any other levelCode matches nothing and returns (-1, -1)
     * without a random draw, though every such tile's key is still parsed.
     */
    public CellIndex findByType(int targetRow, int targetCol, int levelCode) {
        CellIndex bestSpot = new CellIndex(-1, -1);
        int bestScore = -1;
        for (int r = 0; r < 25; r++) {
            for (int c = 0; c < 56; c++) {
                Cell2 tile = this.game.world.tileGrid.cells[r][c];
                if (tile.placed) {
                    TileState data = tile.data;
                    if (data.timer == 0 && data.rank == 6) {
                        int numKey = Integer.parseInt(GameScreen.NON_DIGITS.matcher(data.levelKey).replaceAll(""));
                        if ((numKey == 6 && levelCode == 29) || (numKey == 7 && levelCode == 30)) {
                            int score = (((int) Math.sqrt((double) (((targetRow - r) * (targetRow - r)) + ((targetCol - c) * (targetCol - c))))) * 100) + this.game.seededRandom.nextInt(10);
                            if (score < bestScore || bestScore == -1) {
                                bestSpot.row = r;
                                bestSpot.col = c;
                                bestScore = score;
                            }
                        }
                    }
                }
            }
        }
        return bestSpot;
    }

    /**
     * Returns the nearest placed tile with a nonzero timer whose levelKey equals namePrefix; when
     * namePrefix is "statue-", any rank-2 tile also qualifies whatever its key. Scored with the
     * banded distance.
     */
    public CellIndex findByName(int targetRow, int targetCol, String namePrefix) {
        CellIndex bestSpot = new CellIndex(-1, -1);
        int bestScore = -1;
        for (int r = 0; r < 25; r++) {
            for (int c = 0; c < 56; c++) {
                Cell2 tile = this.game.world.tileGrid.cells[r][c];
                if (tile.placed) {
                    TileState data = tile.data;
                    if (data.timer != 0 && (data.levelKey.equals(namePrefix) || (namePrefix.equals("statue-") && tile.data.rank == 2))) {
                        int score = (((int) Math.sqrt((double) (((targetRow - r) * (targetRow - r)) + ((targetCol - c) * (targetCol - c))))) * 100) + this.game.seededRandom.nextInt(10);
                        if (score < bestScore || bestScore == -1) {
                            bestSpot.row = r;
                            bestSpot.col = c;
                            bestScore = score;
                        }
                    }
                }
            }
        }
        return bestSpot;
    }

    /**
     * Returns the first tile in row-major order that has choice above 1, is placed, has rank 8 and
     * parses to 11, 15 or 16. choice is read before placed, so tile.data is read for unplaced
     * cells as well; there is no distance ranking or random draw.
     */
    public CellIndex findFirstFree() {
        CellIndex bestSpot = new CellIndex(-1, -1);
        for (int r = 0; r < 25; r++) {
            for (int c = 0; c < 56; c++) {
                Cell2 tile = this.game.world.tileGrid.cells[r][c];
                if (tile.data.choice > 1 && tile.placed && tile.data.rank == 8) {
                    int numKey = Integer.parseInt(GameScreen.NON_DIGITS.matcher(tile.data.levelKey).replaceAll(""));
                    if (numKey == 11 || numKey == 15 || numKey == 16) {
                        bestSpot.row = r;
                        bestSpot.col = c;
                        return bestSpot;
                    }
                }
            }
        }
        return bestSpot;
    }

    /**
     * Returns the nearest placed rank-1 tile with index -1 whose parsed key is none of 5, 6, 7, 8
     * and 220, scored with the banded distance.
     */
    public CellIndex findNearestExcludingNumbers(int targetRow, int targetCol) {
        CellIndex bestSpot = new CellIndex(-1, -1);
        int bestScore = -1;
        for (int r = 0; r < 25; r++) {
            for (int c = 0; c < 56; c++) {
                Cell2 tile = this.game.world.tileGrid.cells[r][c];
                if (tile.placed) {
                    TileState data = tile.data;
                    if (data.index == -1 && data.rank == 1) {
                        int numKey = Integer.parseInt(GameScreen.NON_DIGITS.matcher(data.levelKey).replaceAll(""));
                        // Every placed rank-1 tile with index -1 has its key parsed here, so any
                        // such tile without a parseable number makes the method throw.
                        if (numKey != 220 && numKey != 7 && numKey != 6 && numKey != 8 && numKey != 5) {
                            int score = (((int) Math.sqrt((double) (((targetRow - r) * (targetRow - r)) + ((targetCol - c) * (targetCol - c))))) * 100) + this.game.seededRandom.nextInt(10);
                            if (score < bestScore || bestScore == -1) {
                                bestSpot.row = r;
                                bestSpot.col = c;
                                bestScore = score;
                            }
                        }
                    }
                }
            }
        }
        return bestSpot;
    }

    /**
     * Uses the same filters as findNearestUnitNamed except that timer must be 0 and choice must be
     * below minChoice rather than 0. Besides an exact levelKey match, "statue-" also admits any
     * rank-2 tile and "str-" any rank-4 tile; scored with the banded distance.
     */
    public CellIndex findTypedSpot(int targetRow, int targetCol, String namePrefix, int minChoice) {
        CellIndex bestSpot = new CellIndex(-1, -1);
        int bestScore = -1;
        for (int r = 0; r < 25; r++) {
            for (int c = 0; c < 56; c++) {
                Cell2 tile = this.game.world.tileGrid.cells[r][c];
                if (tile.placed) {
                    TileState data = tile.data;
                    if (data.index == -1 && data.mark != 999 && data.mark != 5 && data.lastTime == 0 && data.timer == 0 && data.rank != 6 && data.rank != 8 && data.rank != 7 && data.choice < minChoice && (tile.data.levelKey.equals(namePrefix) || ((namePrefix.equals("statue-") && tile.data.rank == 2) || (namePrefix.equals("str-") && tile.data.rank == 4)))) {
                        int score = (((int) Math.sqrt((double) (((targetRow - r) * (targetRow - r)) + ((targetCol - c) * (targetCol - c))))) * 100) + this.game.seededRandom.nextInt(10);
                        if (score < bestScore || bestScore == -1) {
                            bestSpot.row = r;
                            bestSpot.col = c;
                            bestScore = score;
                        }
                    }
                }
            }
        }
        return bestSpot;
    }

    /**
     * Like findTypedSpot but without the lastTime test and with no "str-" alternative; choice must
     * be below maxChoice, so maxChoice 1 admits only choice 0 or less.
     */
    public CellIndex findNearestNamedBelow(int targetRow, int targetCol, String namePrefix, int maxChoice) {
        CellIndex bestSpot = new CellIndex(-1, -1);
        int bestScore = -1;
        for (int r = 0; r < 25; r++) {
            for (int c = 0; c < 56; c++) {
                Cell2 tile = this.game.world.tileGrid.cells[r][c];
                if (tile.placed) {
                    TileState data = tile.data;
                    if (data.index == -1 && data.mark != 999 && data.mark != 5 && data.timer == 0 && data.rank != 6 && data.rank != 8 && data.rank != 7 && data.choice < maxChoice && (tile.data.levelKey.equals(namePrefix) || (namePrefix.equals("statue-") && tile.data.rank == 2))) {
                        int score = (((int) Math.sqrt((double) (((targetRow - r) * (targetRow - r)) + ((targetCol - c) * (targetCol - c))))) * 100) + this.game.seededRandom.nextInt(10);
                        if (score < bestScore || bestScore == -1) {
                            bestSpot.row = r;
                            bestSpot.col = c;
                            bestScore = score;
                        }
                    }
                }
            }
        }
        return bestSpot;
    }

    /**
     * Returns the nearest placed tile with a nonzero timer whose levelKey equals namePrefix, or
     * any rank-2 tile when namePrefix is "statue-", filtering on nothing else but choice. Scored
     * with the banded distance.
     */
    public CellIndex findFallback(int targetRow, int targetCol, String namePrefix, int minChoice) {
        CellIndex bestSpot = new CellIndex(-1, -1);
        int bestScore = -1;
        for (int r = 0; r < 25; r++) {
            for (int c = 0; c < 56; c++) {
                Cell2 tile = this.game.world.tileGrid.cells[r][c];
                if (tile.placed) {
                    TileState data = tile.data;
                    // choice + 2 > minChoice means choice is at least minChoice - 1; example:
                    // minChoice 3 admits choice 2 and above.
                    if (data.timer != 0 && data.choice + 2 > minChoice && (tile.data.levelKey.equals(namePrefix) || (namePrefix.equals("statue-") && tile.data.rank == 2))) {
                        int score = (((int) Math.sqrt((double) (((targetRow - r) * (targetRow - r)) + ((targetCol - c) * (targetCol - c))))) * 100) + this.game.seededRandom.nextInt(10);
                        if (score < bestScore || bestScore == -1) {
                            bestSpot.row = r;
                            bestSpot.col = c;
                            bestScore = score;
                        }
                    }
                }
            }
        }
        return bestSpot;
    }
}
