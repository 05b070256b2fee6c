package utils.traer;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Particles with springs and attractions between them, under gravity and drag, moved step by step by a
 * Runge-Kutta integrator. Its lists may be changed by other threads while it ticks.
 */
public class ParticleSystem {
	final List<Particle> particles = new CopyOnWriteArrayList<>();
	final List<Spring> springs = new CopyOnWriteArrayList<>();
	final List<Attraction> attractions = new CopyOnWriteArrayList<>();
	private final float gravity;
	private final float drag;
	private final Integrator integrator = new RungeKuttaIntegrator(this);

	/**
	 * @param gravity the acceleration along y of every particle
	 * @param drag the force against a particle's velocity per unit of speed
	 */
	public ParticleSystem(float gravity, float drag) {
		this.gravity = gravity;
		this.drag = drag;
	}

	/**
	 * Advances the system by the time step t.
	 */
	public void tick(float t) {
		integrator.step(t);
	}

	public Particle makeParticle(float mass, float x, float y, float z) {
		Particle p = new Particle(mass, x, y, z);
		particles.add(p);
		return p;
	}

	public Spring makeSpring(Particle a, Particle b, float strength, float damping, float restLength) {
		Spring s = new Spring(a, b, strength, damping, restLength);
		springs.add(s);
		return s;
	}

	public Attraction makeAttraction(Particle a, Particle b, float strength, float minDistance) {
		Attraction at = new Attraction(a, b, strength, minDistance);
		attractions.add(at);
		return at;
	}

	public void clear() {
		particles.clear();
		springs.clear();
		attractions.clear();
	}

	public void removeParticle(Particle p) {
		particles.remove(p);
	}

	public void removeSpring(Spring s) {
		springs.remove(s);
	}

	public void removeAttraction(Attraction a) {
		attractions.remove(a);
	}

	public void removeAllAttractions(Collection<Attraction> c) {
		attractions.removeAll(c);
	}

	/**
	 * Sets the force on every particle from gravity, drag, springs and attractions.
	 */
	void applyForces() {
		for (Particle p : particles) {
			p.force.set(-drag * p.velocity.x(), gravity * p.mass - drag * p.velocity.y(), -drag * p.velocity.z());
		}
		for (Spring s : springs) {
			s.apply();
		}
		for (Attraction a : attractions) {
			a.apply();
		}
	}
}
