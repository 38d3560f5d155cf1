package com.zalnevan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.zalnevan.client.theme.GreyDayTheme;
import com.zalnevan.engine.TargetData;
import com.zalnevan.games.snooker.SnookerTableConfig;

import s.ShotDetails;

public class BilliardTableShotTest {

	/** The host answers the table's few calls: images from the class path, sound, theme, visibility. */
	static GameClientView host() {
		final Object[] sound = new Object[1];
		final GreyDayTheme theme = new GreyDayTheme();
		return (GameClientView) Proxy.newProxyInstance(GameClientView.class.getClassLoader(),
				new Class[] { GameClientView.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "loadBufferedImage":
						return ImageIO.read(BilliardTableShotTest.class.getClassLoader().getResource((String) args[0]));
					case "getSoundManager":
						if (sound[0] == null) sound[0] = new SoundManager((GameClientView) proxy);
						return sound[0];
					case "getCurrentTheme":
						return theme;
					case "isTableVisible":
						return true;
					default:
						return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});
	}

	/** A cut shot on the regular table: the red drops in the top middle pocket and the cue ball runs on to a cushion. */
	@Test
	public void shotMovesBallsBouncesOffCushionAndCountsPot() throws Exception {
		final BilliardTable[] table = new BilliardTable[1];
		final Ball red = new Ball(10.0, 0xFFB50000, BallType.RED, 1, -1);
		final Ball cue = new Ball(10.0, 0xFFDFE0DD, BallType.CUE_BALL, 0, 1);
		SwingUtilities.invokeAndWait(() -> {
			table[0] = new BilliardTable(host());
			table[0].setSize(964, 468);
			final TargetData spec = new SnookerTableConfig("Regular", false).getTableVariants()[0];
			table[0].loadTable(spec, "Practice Table", 5, false, new Ball[] { red, cue });
			red.placeAt(457, 80);
			cue.placeAt(350, 250);
		});
		// The ghost ball touches the red on the line from the pocket through the red.
		table[0].applyShot(new ShotDetails(457, 100, 1.5, 0, 0, 0L));

		assertNotEquals(350.0, cue.getX(), 0.5);
		assertTrue(table[0].hasCushionHit());
		assertEquals(1, table[0].getSunkBalls().size());
		assertEquals(red, table[0].getSunkBalls().get(0));
		assertEquals(red, table[0].getFirstBallHit());
	}

	/** A ball glancing off a corner of the cushion outline leaves along the reflection about the line from the corner to its centre at contact, one radius away. */
	@Test
	public void cornerBouncesAboutContactNormal() {
		// A 100 square outline whose corners face out; the third corner is at (130, 0) and covers 0 to 90 degrees.
		final Cushion corner = (Cushion) Cushion.buildCushions(new double[] { 0, 0, 0, 100, 100, 100, 100, 0 }, 5).get(2);
		final Ball ball = new Ball(10.0, 0xFFB50000, BallType.RED, 1, -1);
		ball.placeAt(138, -5);
		ball.setVelocity(-1, 0);
		// Contact at (138.66, -5): the normal is 30 degrees off the path, so the ball leaves at 60 degrees to it.
		assertTrue(corner.collideBall(ball, 1.0, new double[1]));
		assertEquals(0.5, ball.getVelocity().getXComponent(), 1e-6);
		assertEquals(-Math.sqrt(0.75), ball.getVelocity().getYComponent(), 1e-6);
	}
}
