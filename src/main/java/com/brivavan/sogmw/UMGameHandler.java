/*
 * Declares the callbacks through which the game reports analytics events; each implementation
 * decides where the events go.
 */
package com.brivavan.sogmw;

/**
 * Analytics hooks for player, payment and level events. The play screen reports finished and
 * failed levels; the other calls are for the platform that records them.
 */
public interface UMGameHandler {

	void setPlayerInfo(String uid, int level, int serverId, String serverName);

	void pay(double cash, String itemId, int num, double price, int appId);

	void bonus(String itemId, int gold, double price, int appId);

	void use(String item, int num, double price);

	/**
	 * bonus and pay are each overloaded, and Java picks the overload from the argument types:
	 * pay(double, double, int) is a different call from pay(double, String, int, double, int).
	 */
	void bonus(double amount, int payChannel);

	void pay(double amount, double virtualCurrencyAmount, int payChannel);

	void startLevel(String levelID);

	void finishLevel(String levelID);

	void failLevel(String levelID);

	void setPlayerLevel(String gameServer);

	void buy(String item, int amount, double price);
}
