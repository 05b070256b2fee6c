/*
 * Starts from the free particles' positions and velocities and gets their derivatives four times,
 * each stage from a trial state built with the previous stage's derivatives. It then sets each
 * particle to the start plus the weighted mean. The stages write trial states into the particles
 * themselves, so the forces that system.applyForces computes always see the current stage.
 */
package utils.traer;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the free particles by one classic fourth-order Runge-Kutta step.
 */
class RungeKuttaIntegrator implements Integrator {
	private final ParticleSystem system;

	RungeKuttaIntegrator(ParticleSystem system) {
		this.system = system;
	}

	@Override
	public void step(float t) {
		// Only free particles are moved, but applyForces still runs over every particle, so fixed
		// ones keep pulling on free ones.
		List<Particle> ps = new ArrayList<>();
		for (Particle p : system.particles) {
			if (!p.isFixed()) {
				ps.add(p);
			}
		}
		int n = ps.size();
		// per particle and coordinate: the start state, and the derivatives (velocity, acceleration) of the four stages
		float[] x0 = new float[3 * n], v0 = new float[3 * n];
		float[][] dx = new float[4][3 * n], dv = new float[4][3 * n];
		for (int i = 0; i < n; i++) {
			Particle p = ps.get(i);
			x0[3 * i] = p.position.x();
			x0[3 * i + 1] = p.position.y();
			x0[3 * i + 2] = p.position.z();
			v0[3 * i] = p.velocity.x();
			v0[3 * i + 1] = p.velocity.y();
			v0[3 * i + 2] = p.velocity.z();
		}
		// Stage k is taken at fraction[k]·t after the start; with t = 0.1 the offsets are 0, 0.05,
		// 0.05 and 0.1.
		float[] fraction = { 0, 0.5f, 0.5f, 1 };
		for (int k = 0; k < 4; k++) {
			if (k > 0) {
				for (int i = 0; i < n; i++) {
					Particle p = ps.get(i);
					float h = fraction[k] * t;
					int j = 3 * i;
					p.position.set(x0[j] + h * dx[k - 1][j], x0[j + 1] + h * dx[k - 1][j + 1], x0[j + 2] + h * dx[k - 1][j + 2]);
					p.velocity.set(v0[j] + h * dv[k - 1][j], v0[j + 1] + h * dv[k - 1][j + 1], v0[j + 2] + h * dv[k - 1][j + 2]);
				}
			}
			system.applyForces();
			for (int i = 0; i < n; i++) {
				Particle p = ps.get(i);
				int j = 3 * i;
				dx[k][j] = p.velocity.x();
				dx[k][j + 1] = p.velocity.y();
				dx[k][j + 2] = p.velocity.z();
				dv[k][j] = p.force.x() / p.mass;
				dv[k][j + 1] = p.force.y() / p.mass;
				dv[k][j + 2] = p.force.z() / p.mass;
			}
		}
		for (int i = 0; i < n; i++) {
			Particle p = ps.get(i);
			if (p.isFixed()) {
				// fixed (e.g. dragged) meanwhile: it stays where it was put
				continue;
			}
			float[] x = new float[3], v = new float[3];
			for (int c = 0; c < 3; c++) {
				int j = 3 * i + c;
				// Weights 1, 2, 2, 1 over 6; with t = 0.6 and stage velocities 1, 2, 2, 3, x moves
				// by 0.1·12 = 1.2.
				x[c] = x0[j] + t / 6 * (dx[0][j] + 2 * dx[1][j] + 2 * dx[2][j] + dx[3][j]);
				v[c] = v0[j] + t / 6 * (dv[0][j] + 2 * dv[1][j] + 2 * dv[2][j] + dv[3][j]);
			}
			p.position.set(x[0], x[1], x[2]);
			p.velocity.set(v[0], v[1], v[2]);
		}
	}
}
