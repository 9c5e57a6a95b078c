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

	/**
	 * Note the argument order: the maximum gem value comes before the minimum.
	 */
	int generateRandomGem(int maxGemValue, int minGemValue,
			int specialChance);

	void showHint();

	void hideHint();
}
