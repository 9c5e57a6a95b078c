package eu.telridor.jewels.components;

/**
 * Mediator pattern. Interface is used by separate components to send/get
 * information in mediated way.
 * 
 */
public interface Mediator {
	int getSpecials();

	void setSpecials(int specials);

	void setHint(final Hint hint);

	void openRefillDialog();

	double getRandom();

	int generateRandomGem(int gemTypes, int x, int y);

	void showHint();

	void hideHint();
}
