final class BallPhysics {
	// integer square root by bisection, at most 40 steps
	public final int sqrt(int x) {
		int i, r, lo, hi;
		i = 40;
		lo = 1;
		hi = x / 2 + 1;
		r = 0;
		while (r * r != x && (i-- > 0)) {
			r = (lo + hi) / 2;
			if (r * r > x)
				hi = r;
			else
				lo = r;
		}
		return r;
	}

	public final int sign(int x) {
		if (x > 0)
			return 1;
		else if (x < 0)
			return -1;
		else
			return 0;
	}

	private int vx;

	private int vy;

	// reflects (vx, vy) about the direction (nx - x, ny - y) and scales the
	// result until it is at least as fast as the incoming velocity
	public final void deflect(int x, int y, int vx, int vy, int nx, int ny) {
		int ax, ay;
		int k;
		int i;
		int dx, dy;
		int lx, ly;
		int mx, my;
		int rx, ry;
		int sx, sy;
		// Equal points give no direction, so the incoming velocity is kept unchanged.
		if (nx == x && ny == y) {
			this.vx = vx;
			this.vy = vy;
		} else {
			dx = nx - x;
			dy = ny - y;
			// The factor 1000 keeps the fraction (v·d)² / (|v|²|d|²) from truncating to 0 in
			// integer division.
			k = (vx * vx + vy * vy)
					* (1000 * (vx * dx + vy * dy) * (vx * dx + vy * dy)
							/ (vx * vx + vy * vy) / (dx * dx + dy * dy));
			ax = dx * dx * k / (dx * dx + dy * dy) / 1000;
			ay = dy * dy * k / (dx * dx + dy * dy) / 1000;
			// (mx, my) is the component of v along d. The square roots lose the sign, so sign(dx)
			// and sign(dy) restore it.
			mx = sqrt(ax) * sign(dx);
			my = sqrt(ay) * sign(dy);
			lx = vx - mx;
			ly = vy - my;
			// Equals l - m, so the component along d is reversed and the perpendicular one is
			// kept.
			rx = -vx + 2 * lx;
			ry = -vy + 2 * ly;
			i = 0;
			sx = 0;
			sy = 0;
			// Scaling starts at 20/80 (a quarter of r) and grows by 1/80 per step until |s| >=
			// |v|.
			while (sx * sx + sy * sy < vx * vx + vy * vy) {
				i++;
				if (i < 20)
					i = 20;
				sx = rx * i / 80;
				sy = ry * i / 80;
			}
			this.vx = sx;
			this.vy = sy;
		}
	}

	public final int getVx() {
		return vx;
	}

	public final int getVy() {
		return vy;
	}

	public final int distance(int x1, int y1, int x2, int y2) {
		return sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
	}

}
