package com.zalnevan.games.snooker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.zalnevan.client.Ball;
import com.zalnevan.engine.TargetData;

import org.junit.Test;

public class PracticeDashboardButtonsTest {

	/** JOBS 5: rack gives the next layout (all object balls on one line); appearance gives the next table, kept as an option. */
	@Test(timeout = 60000)
	public void rackAndAppearanceButtons() throws Exception {
		final PracticeTable practice = new PracticeTable();
		try {
			practice.press("Rack balls (press multiple times for different layouts)");
			final Ball[] balls = practice.table().getBalls();
			for (final Ball ball : balls)
				if (!ball.isCueBall())
					assertEquals(ball.getType().toString(), balls[0].getY(), ball.getY(), 0.0);

			final TargetData before = practice.table().getTableSpec();
			practice.press("Change table appearance");
			assertNotSame(before, practice.table().getTableSpec());
			assertEquals(1, practice.client.getOption("arcade-snooker-games"));
		} finally {
			practice.close();
		}
	}
}
