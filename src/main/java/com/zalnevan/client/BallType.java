/*
 * Kinds of ball; CUE_BALL is the one isCueBall tests for.
 */
package com.zalnevan.client;

public enum BallType
{
	NONE, SOLID, STRIPE, COLOUR, CAROM_SECOND_BALL, RED, YELLOW, GREEN, BROWN, BLUE, PINK, BLACK, CUE_BALL;
}
