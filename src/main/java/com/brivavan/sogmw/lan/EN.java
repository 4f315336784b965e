/*
 * Sets every Lan field to its English text. Each call replaces the arrays, so init() must run
 * before any text is drawn, and running it again switches the game back to English.
 */
package com.brivavan.sogmw.lan;

public class EN {

	public static void init() {
		Lan.coverTitle = "Modern War";
		// Seven entries, in the order Lan.coverMenu documents. Index 4 and index 6 are the two
		// sound labels.
		Lan.coverMenu = new String[] { "Start", "Continue", "Shop", "Records", "Sound: On", "More games", "Sound: Off" };
		// 33 entries: 30 items, then Space laser, EMP bomber and Bomber as 30 to 32. From index 13
		// on, the tower upgrades come in pairs.
		Lan.shopItem = new String[] { "Score bonus", "Money bonus", "Extra life", "Extra money", "Turret HP", "Auto repair", "EMP limit",
				"Laser cooldown", "Laser power", "EMP bomber cooldown", "EMP bomber power", "Bomber cooldown", "Bomber power", "Gatling power",
				"Gatling range", "Frost effect", "Frost range", "Missile power", "Missile range", "Flame power", "Flame range", "Radar links",
				"Radar range", "Cannon power", "Cannon range", "Anti-air power", "Anti-air range", "EMP range", "Tesla power", "Tesla range",
				"Space laser", "EMP bomber", "Bomber" };
		// English lines may only break between words, so the value is 0.
		Lan.TYPE = 0;
		// Six names, one per level, matching Statics.LV_SUM.
		Lan.cityNames = new String[] { "Cairo", "Singapore", "Oslo", "London", "Reykjavik", "Sydney" };
		Lan.mode = new String[] { "Campaign", "Endless", "One Life" };
		// Three entries, in the same order as the difficulty columns of LevelData: easy, normal,
		// hard.
		Lan.diff = new String[] { "Easy", "Normal", "Hard" };
		// Nine tips; none of the texts holds a placeholder.
		Lan.tip = new String[] { "Frost towers slow down every ground unit caught in their spray.",
				"A radar links nearby turrets, so they can fire at whatever it sees.",
				"Only missile, anti-air and tesla towers can hit aircraft.",
				"Tap an enemy to make every turret in range focus on it.",
				"Enemies walk around your turrets, but a road to the exit must stay open.",
				"Repair damaged turrets in time: a wrecked turret sells for less.",
				"Overload makes a turret fire three times faster, but it burns its own armour.",
				"Turrets earn veteran ranks from their kills and then hit harder.",
				"EMP towers stop ground units from firing and slow them down." };
		// Index 1 and index 6 are the sound labels, as in coverMenu.
		Lan.gameMenu = new String[] { "Restart", "Sound: On", "Save", "Tutorial", "Quit", "Resume", "Sound: Off" };
		// The first four entries are tutorial sentences; the last six are short labels for
		// controls on the play screen.
		Lan.tut = new String[] { "Enemies enter at the arrows. Each one that gets through costs a life.",
				"Pick a turret below, then tap a free tile to build it.",
				"Tap a turret to upgrade, repair, overload or sell it.",
				"Air strikes recharge: tap one, then tap the map.",
				"Game speed", "Pause", "Menu", "Money", "Lives", "Next wave" };
		// 27 names, paired by index with achieveDescript. They come in groups of three with rising
		// thresholds, e.g. Hunter, Destroyer and Annihilator for 1,000, 10,000 and 100,000 kills.
		Lan.achieveName = new String[] { "Lean Defence", "Tight Defence", "Few Against Many", "War Chest", "War Fund", "War Treasury", "Veteran",
				"Elite", "Perfect Record", "Explorer", "Conqueror", "World Commander", "Gunner", "Gun Master", "Storm of Lead", "Close Call",
				"Daredevil", "Last Stand", "Hunter", "Destroyer", "Annihilator", "Air Support", "Carpet Bombing", "Sky Fury", "Endurance",
				"Iron Wall", "Eternal Guard" };
		// Must keep the same length and order as achieveName, because the two arrays share
		// indices.
		Lan.achieveDescript = new String[] { "Win a mission with at most 15 turrets built.", "Win a mission with at most 10 turrets built.",
				"Win a mission with at most 5 turrets built.", "Hold 1,000 money in a mission.", "Hold 5,000 money in a mission.",
				"Hold 10,000 money in a mission.", "Finish every mission with at least 1 star.", "Finish every mission with at least 3 stars.",
				"Finish every mission with 5 stars.", "Unlock 30 missions.", "Unlock 60 missions.", "Unlock 90 missions.",
				"Win a mission building machine guns only.", "Win 5 missions building machine guns only.",
				"Win 10 missions building machine guns only.", "Win a mission with 1 life left.", "Win 5 missions with 1 life left.",
				"Win 10 missions with 1 life left.", "Destroy 1,000 enemies.", "Destroy 10,000 enemies.", "Destroy 100,000 enemies.",
				"Destroy 1,000 enemies with bombers.", "Destroy 10,000 enemies with bombers.", "Destroy 100,000 enemies with bombers.",
				"Survive 200 waves in a mission.", "Survive 400 waves in a mission.", "Survive 600 waves in a mission." };
		// "##" has to stay in the text so that the points can be put in its place.
		Lan.rewardPts = "Reward: ## points";
		Lan.build = "Turrets built";
		Lan.cancel = "Cancel";
		Lan.confirm = "OK";
		Lan.damage = "Damage";
		Lan.defeat = "Enemies destroyed";
		Lan.destroy = "Destroyed";
		Lan.dot = "Continuous";
		Lan.effect = "Slow";
		Lan.exp = "Rank progress";
		// Thirty dashes, used as a divider line.
		Lan.finishGameSplitLine = "------------------------------";
		// Begins with a space, unlike the other short labels.
		Lan.fly = " AIR";
		// Like life, score, sum and the two loading labels, it ends in ": " so a value can follow;
		// scores, with no colon, is the bare heading.
		Lan.hp = "HP: ";
		Lan.ifyoulike = "If you like this game, please rate it!";
		Lan.life = "Lives: ";
		Lan.limit = "Limit";
		Lan.loadingDiff = "Difficulty: ";
		Lan.loadingMode = "Mode: ";
		Lan.lose = "Mission failed";
		Lan.points = "Points";
		Lan.range = "Range";
		Lan.score = "Score: ";
		Lan.scores = "Score";
		Lan.skipTut = "Skip";
		Lan.speed = "Reload";
		Lan.stars = "Stars";
		Lan.sum = "Count: ";
		Lan.type = "Type";
		Lan.waves = "Waves";
		Lan.win = "Mission accomplished";
	}
}
