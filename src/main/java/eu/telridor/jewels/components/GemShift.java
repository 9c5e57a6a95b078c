/*
 * Animates one gem moving from a source grid cell to a destination cell in pixel space. The
 * constructor converts cell coordinates to pixel positions and picks a single direction. Each
 * shiftPiece call then steps the shown position toward the destination by the current shift,
 * enlarging the shift until isInPlace reports arrival. Only the axis of the chosen direction ever
 * moves.
 */
package eu.telridor.jewels.components;

import eu.telridor.jewels.enums.Direction;

public class GemShift {

	private int srcX, srcY, destX, destY;
	private float showX, showY, destinationX, destinationY;
	private float shift, maxShift, minShift;
	private Direction direction;
	private int gemNumber;

	public GemShift(int srcX, int srcY, int destX, int destY, int gemNr,
			float gemSize, float margin, int gemGapMultiplier) {
		// These are the step bounds, so gemSize 70 allows steps from 0.7 to 56 pixels.
		maxShift = 0.8f * gemSize;
		minShift = 0.01f * gemSize;
		shift = (gemSize / 7f) * 3f;
		// destY is still 0 at this point, so this call only clamps, and gemSize 70 keeps a shift
		// of 30.
		shift = this.validateShift();
		this.srcX = srcX;
		this.srcY = srcY;
		this.destX = destX;
		this.destY = destY;
		direction = this.getDirection(srcX, srcY, destX, destY);
		// Converts a cell to pixels, with each cell spanning gemSize plus the gap. Column 2 with
		// size 70, gap 4 and margin 10 gives 158. The y coordinate carries no margin.
		showX = srcX * gemSize + srcX * gemGapMultiplier + margin;
		showY = srcY * gemSize + srcY * gemGapMultiplier;
		destinationX = destX * gemSize + destX * gemGapMultiplier
				+ margin;
		destinationY = destY * gemSize + destY * gemGapMultiplier;
		gemNumber = gemNr;
	}

	public GemShift(int srcX, int srcY, int destX, int destY, int gemNr, float gemSize,
			float margin, int gemGapMultiplier, int gemsInRow) {
		this(srcX, srcY, destX, destY, gemNr, gemSize, margin, gemGapMultiplier);
		// Replaces the base step without clamping, so size 64 with 8 gems per row gives 24.
		shift = (gemSize / gemsInRow) * 3;
	}

	public void shiftPiece() {
		switch (this.direction) {
		case UP:
			this.moveUp();
			break;
		case DOWN:
			this.moveDown();
			break;
		case LEFT:
			this.moveLeft();
			break;
		case RIGHT:
			this.moveRight();
			break;
		default:
			break;
		}
		// The step grows only while the gem is still travelling.
		if (!this.isInPlace()) {
			shift = this.validateShift();
		}
	}

	private float validateShift() {
		// The step grows faster toward lower rows. destY 7 multiplies it by 1.0625, so 30 becomes
		// 31.875, capped at maxShift.
		shift *= (1f + destY / 112f);
		if (shift > maxShift) {
			shift = maxShift;
		} else if (shift < minShift) {
			shift = minShift;
		}
		return shift;
	}

	private void moveDown() {
		// DOWN moves toward smaller y. An overshoot snaps exactly onto the destination, which is
		// why isInPlace can compare floats with ==.
		float nextY = showY - shift;
		if (nextY <= destinationY) {
			showY = destinationY;
		} else if (showY > destinationY) {
			showY = nextY;
		}
	}

	private void moveUp() {
		float nextY = showY + shift;
		if (nextY >= destinationY) {
			showY = destinationY;
		} else if (showY < destinationY) {
			showY = nextY;
		}
	}

	private void moveLeft() {
		float nextX = showX - shift;
		if (nextX < destinationX) {
			showX = destinationX;
		} else if (showX > destinationX) {
			showX = nextX;
		}
	}

	private void moveRight() {
		float nextX = showX + shift;
		if (nextX > destinationX) {
			showX = destinationX;
		} else if (showX < destinationX) {
			showX = nextX;
		}
	}

	private Direction getDirection(int srcX, int srcY, int dstX, int dstY) {
		// Any change of column picks LEFT or RIGHT. Equal columns with srcY not greater than dstY
		// pick UP.
		return (srcX == dstX) ? ((srcY > dstY) ? Direction.DOWN : Direction.UP)
				: (srcX > dstX) ? Direction.LEFT : Direction.RIGHT;
	}

	public boolean isInPlace() {
		return showX == destinationX && showY == destinationY;
	}

	public float getMaxShift() {
		return maxShift;
	}

	public float getMinShift() {
		return minShift;
	}

	public Direction getDirection() {
		return direction;
	}

	public float getShift() {
		return shift;
	}

	public float getShowX() {
		return showX;
	}

	public float getShowY() {
		return showY;
	}

	public float getDestinationX() {
		return destinationX;
	}

	public float getDestinationY() {
		return destinationY;
	}

	public int getDestX() {
		return destX;
	}

	public int getDestY() {
		return destY;
	}

	public int getSrcX() {
		return srcX;
	}

	public int getSrcY() {
		return srcY;
	}

	public int getGemNumber() {
		return gemNumber;
	}
}
