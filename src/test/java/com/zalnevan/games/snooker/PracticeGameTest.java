package com.zalnevan.games.snooker;

import static org.junit.Assert.assertTrue;

import com.zalnevan.client.Ball;
import com.zalnevan.client.BallType;

import org.junit.Test;

public class PracticeGameTest {

	/** JOBS 3: a foul, then the last red potted, which scores and ends the frame; the table re-racks. */
	@Test(timeout = 60000)
	public void frameIsScoredWithItsFoulsAndReracks() throws Exception {
		final PracticeTable practice = new PracticeTable();
		try {
			final Ball[] balls = practice.table().getBalls();
			// One red under the top middle pocket (x 380) with the cue ball below it.
			practice.onEdt(() -> {
				boolean kept = false;
				for (final Ball ball : balls) {
					if (ball.isCueBall()) {
						ball.placeAt(380, 200);
					} else if (ball.getType() == BallType.RED && !kept) {
						ball.placeAt(380, 80);
						kept = true;
					} else {
						ball.setOutOfPlay();
						practice.table().placeBallInRack(ball);
					}
				}
			});
			practice.shoot(600, 200, 0.5);
			assertTrue(practice.transcript().contains("Foul, hit no ball"));

			practice.onEdt(() -> practice.table().getCueBall().placeAt(380, 200));
			practice.shoot(380, 80, 1.0);
			assertTrue(practice.transcript(), practice.transcript().contains("Frame stats: 1 successful shots out of 2 (50.0%), 1 points scored"));
			for (final Ball ball : balls)
				assertTrue(ball.getType().toString(), ball.isOnTable());
		} finally {
			practice.close();
		}
	}
}
