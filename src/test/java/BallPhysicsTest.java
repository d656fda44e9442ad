/*
 * Checks two integer helpers of BallPhysics: deflect, which takes two points and a velocity and
 * leaves the new velocity in getVx and getVy, and sqrt, the integer square root.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BallPhysicsTest {
	private final BallPhysics physics = new BallPhysics();

	@Test
	public void deflectKeepsTheVelocityForEqualPoints() {
		// Equal points give no direction, so the velocity comes back unchanged.
		physics.deflect(5, 5, 30, -40, 5, 5);
		assertEquals(30, physics.getVx());
		assertEquals(-40, physics.getVy());
	}

	@Test
	public void sqrtIsTheWholePartOfTheRoot() {
		for (int x = 0; x <= 1000; x++) {
			int r = physics.sqrt(x);
			// For x = 10, r must be 3, since 9 <= 10 < 16.
			assertTrue(r * r <= x && x < (r + 1) * (r + 1));
		}
	}

	@Test(timeout = 5000)
	public void deflectReversesThePartAlongTheDirection() {
		// The points (0, 0) and (0, 10) give a vertical direction, so only vy flips: (30, 40)
		// becomes (30, -40).
		physics.deflect(0, 0, 30, 40, 0, 10);
		assertEquals(30, physics.getVx());
		assertEquals(-40, physics.getVy());
		physics.deflect(0, 0, 30, 40, 10, 0);
		assertEquals(-30, physics.getVx());
		assertEquals(40, physics.getVy());
		physics.deflect(0, 0, 2, 0, 1, 0);
		assertEquals(-2, physics.getVx());
		assertEquals(0, physics.getVy());
	}

	@Test(timeout = 5000)
	public void deflectNeverReturnsASlowerBall() {
		int[][] velocities = { { 16, -10 }, { -200, 150 }, { 5, -90 }, { -60, -60 } };
		int[][] directions = { { 3, 4 }, { -5, 2 }, { -7, -7 }, { 16, -9 }, { 1, 8 } };
		for (int[] v : velocities)
			for (int[] d : directions) {
				physics.deflect(0, 0, v[0], v[1], d[0], d[1]);
				int vx = physics.getVx(), vy = physics.getVy();
				assertTrue(vx * vx + vy * vy >= v[0] * v[0] + v[1] * v[1]);
			}
	}
}
