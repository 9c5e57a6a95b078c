/*
 * Groups the settings of one level into public mutable fields. These cover the stage and level
 * numbers, gems per row, the bonus threshold, a time limit, one collection count per element, the
 * special gem count, refill and time-mode flags, and a view resource id.
 */
package eu.telridor.android.elementaljewels.system;

public class GameConfig {

	public boolean timeMode = false;
	public boolean refills = false;
	public int specialGems;
	public int stage;
	public int level;
	public int gemsInRow;
	public int gemsForBonus;
	public int maxTime;
	public int collectionWater;
	public int collectionFire;
	public int collectionIce;
	public int collectionEarth;
	public int collectionAir;
	public int collectionElectricity;
	public int collectionPoison;
	public int ruleViewId;

	/**
	 * Stores each argument as given, with no checks. specialGems, refills and timeMode come after
	 * the collection counts, and ruleViewId comes last.
	 */
	public GameConfig(int stage, int level, int gemsInRow, int gemsForBonus, int maxTime, int collWater, int collFire, int collIce,
			int collEarth, int collAir, int collElectricity, int collPoison, int specialGems, boolean refills, boolean timeMode,
			int ruleViewId) {
		this.stage = stage;
		this.level = level;
		this.gemsInRow = gemsInRow;
		this.gemsForBonus = gemsForBonus;
		this.maxTime = maxTime;
		this.refills = refills;
		this.timeMode = timeMode;
		this.specialGems = specialGems;
		collectionWater = collWater;
		collectionFire = collFire;
		collectionIce = collIce;
		collectionEarth = collEarth;
		collectionAir = collAir;
		collectionElectricity = collElectricity;
		collectionPoison = collPoison;
		this.ruleViewId = ruleViewId;
	}

}
