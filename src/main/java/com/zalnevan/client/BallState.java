/*
 * Phases a ball passes through, from placement through rolling, pocketing and removal.
 */
package com.zalnevan.client;

enum BallState
{
	UNDEFINED, BEING_PLACED, ON_TABLE_STATIC, ON_TABLE_MOVING, POCKET_FALLING_IN, POCKET_IN_AIR, POCKET_ON_BOTTOM, OUT_OF_PLAY;
}
