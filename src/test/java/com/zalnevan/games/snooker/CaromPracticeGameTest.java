package com.zalnevan.games.snooker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalnevan.client.Ball;
import com.zalnevan.client.BallType;

import org.junit.Test;

public class CaromPracticeGameTest {

	/** JOBS 5 and 6: the practice icon switches to carom; a three-cushion shot scores, but not on the break unless the red is hit first. */
	@Test(timeout = 60000)
	public void threeCushionShotsAreScored() throws Exception {
		final PracticeTable practice = new PracticeTable();
		try {
			practice.press("Change practice game to carom practice");
			assertEquals("Carom Practice", practice.manager().getCurrentTitle());

			// Three cushions, then the other white, then the red.
			practice.onEdt(this.layout(practice));
			practice.shoot(100, 200, 2.0);
			assertTrue(practice.transcript().contains("You must hit the red ball first on the break"));

			practice.onEdt(this.layout(practice));
			practice.shoot(100, 200, 2.0);
			assertTrue(practice.transcript().contains("Success<br/>"));
			practice.waitForLabel("Carom Practice: 2 shots, 50.0% success (run of 1)");
		} finally {
			practice.close();
		}
	}

	private Runnable layout(final PracticeTable practice) {
		return () -> {
			for (final Ball ball : practice.table().getBalls()) {
				if (ball.isCueBall())
					ball.placeAt(150, 300);
				else if (ball.getType() == BallType.RED)
					ball.placeAt(80, 330);
				else
					ball.placeAt(376.2, 186.4);
			}
		};
	}
}
