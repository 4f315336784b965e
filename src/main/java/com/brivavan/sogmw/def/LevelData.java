/*
 * Holds read-only balance tables. The static block fills levelDiffPoints once, when the class
 * loads.
 */
package com.brivavan.sogmw.def;

/**
 * Balance tables, indexed by level (0-5), difficulty (0 easy, 1 normal, 2 hard), wave or enemy id.
 * A wave's budget is levelDiffPoints[wave] * diffHpPercent / 100, shared among its enemy types and
 * paid in enemy score (air enemies cost three times), so the wave's total hp grows with the budget.
 */
public class LevelData {

	/** Regular enemy per 1-based wave % 10 (entry 0 is wave 10, 20, ...). */
	public static final int[][] enemyOrders = { { 5, 0, 0, 1, 0, 1, 2, 1, 2, 3 }, { 5, 0, 1, 1, 2, 2, 3, 3, 4, 4 },
			{ 5, 1, 1, 2, 2, 3, 3, 4, 4, 5 }, { 5, 1, 2, 2, 3, 3, 4, 4, 5, 5 }, { 5, 2, 2, 3, 3, 4, 4, 5, 5, 4 },
			{ 5, 2, 3, 3, 4, 4, 5, 5, 4, 3 } };

	/** Wave periods at which enemies 6, 8, 9, 7, 11 and 10 join a wave (99: not within the mission). */
	public static final int[][] bossOrders = { { 5, 7, 99, 99, 99, 99 }, { 5, 4, 99, 10, 99, 99 }, { 5, 4, 6, 9, 99, 99 },
			{ 4, 5, 6, 8, 9, 99 }, { 4, 4, 5, 7, 8, 6 }, { 4, 3, 5, 6, 7, 5 } };

	/** Budget of wave 0..99; later waves add levelPointAdd each. */
	public static final float[] levelDiffPoints = new float[100];
	/**
	 * Past index 99 each wave adds this amount. The curve's own last step, from wave 98 to 99, is
	 * 15 + 0.5 * (99² - 98²) = 113.5, so the budget keeps about the same slope.
	 */
	public static final float levelPointAdd = 115;

	static {
		// Index i is the wave number, counted from 0.
		for (int i = 0; i < levelDiffPoints.length; i++) {
			// Worked values: wave 0 gives 40, wave 10 gives 40 + 150 + 50 = 240, and wave 99 gives
			// 40 + 1485 + 4900.5 = 6425.5.
			levelDiffPoints[i] = 40 + 15 * i + 0.5f * i * i;
		}
	}

	/**
	 * Rows are levels and columns are difficulties. Each row adds 30 from easy to hard, and each
	 * level adds 5. Level 2 hard gives 140, so wave 10's budget of 240 becomes 240 * 140 / 100 =
	 * 336.
	 */
	public static final int[][] diffHpPercent = { { 70, 100, 130 }, { 75, 105, 135 }, { 80, 110, 140 }, { 85, 115, 145 },
			{ 90, 120, 150 }, { 95, 125, 155 } };

	/** Spacing in px between enemies of one group, by enemy id; area / speed gives ticks. */
	public static final int[] area = { 60, 70, 70, 70, 80, 80, 100, 120, 100, 100, 120, 120 };

	/** Side a flying enemy enters from, by entrance: 0 left, 1 right, 2 top, 3 bottom. */
	public static final int[][][] horizontal = { { { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 2, 0 } },
			{ { 0, 0, 0, 0 }, { 0, 0, 2, 0 }, { 0, 2, 2, 3 } }, { { 0, 0, 0, 0 }, { 0, 0, 2, 3 }, { 0, 2, 3, 1 } },
			{ { 0, 0, 2, 0 }, { 0, 2, 3, 0 }, { 1, 2, 3, 0 } }, { { 0, 0, 2, 3 }, { 0, 2, 3, 1 }, { 1, 2, 3, 0 } },
			{ { 0, 0, 2, 3 }, { 1, 2, 3, 0 }, { 1, 2, 3, 1 } } };

	/** Levels whose ground enemies follow Paths.getPaths instead of A*. */
	public static final boolean[] firmPath = { false, false, false, false, false, false };

	/**
	 * One entry per level; every level uses the same value, 1.
	 */
	public static final int[] enemyMoneyBase = { 1, 1, 1, 1, 1, 1 };

	/** Lives left needed for 5, 4, 3, 2 and 1 stars, by difficulty (a mission starts with 20). */
	public static final int[][] starLife = { { 20, 17, 14, 10, 1 }, { 19, 15, 11, 7, 1 }, { 18, 14, 10, 6, 1 } };

	/** Shop points per star won. */
	public static final int[] levelRewardPts = { 10, 12, 14, 16, 18, 20 };

	/**
	 * Rises by 0.1 per level, from 1 at level 0 to 1.5 at level 5.
	 */
	public static final float[] scoreAdjust = { 1f, 1.1f, 1.2f, 1.3f, 1.4f, 1.5f };
	public static final float baseScoreAdjust = 10f;
	/**
	 * Half of baseScoreAdjust.
	 */
	public static final float endlessBaseScoreAdjust = 5f;

	/**
	 * Levels come in pairs: 0 and 1 use 1, 2 and 3 use 1.1, and 4 and 5 use 1.2.
	 */
	public static final float[] enemyAtkPercent = { 1f, 1f, 1.1f, 1.1f, 1.2f, 1.2f };
	public static final float enemyAtkBase = 1f;

	/** Levels whose score counts double in EnemyHandler.printInfo. */
	public static final boolean[] forceBattleMode = { false, false, false, false, false, false };
}
