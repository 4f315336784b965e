/*
 * A plain record with public fields and no behaviour; whoever composes the wave fills in every
 * value.
 */
package com.brivavan.sogmw.def;

/**
 * One enemy group of a wave, as EnemyHandler composes it: sum enemies of enemyId with hp each,
 * entering at entrance, divide ticks apart, starting delay ticks after the wave.
 */
public class LevelWaveBean {
	public int wave;
	public int enemyId;
	public int sum;
	public int divide;
	public int hp;
	public int entrance;
	public int delay;
}
