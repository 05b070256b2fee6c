package utils.traer;

/**
 * An inverse-square force between two particles: a positive strength pulls them together, a negative
 * one pushes them apart. Below the minimum distance the force stays at its value for that distance.
 */
public class Attraction extends SwitchableForce {
	private final Particle a, b;
	private final float strength, minDistanceSquared;

	Attraction(Particle a, Particle b, float strength, float minDistance) {
		this.a = a;
		this.b = b;
		this.strength = strength;
		this.minDistanceSquared = minDistance * minDistance;
	}

	@Override
	public void apply() {
		if (isOff() || (a.isFixed() && b.isFixed())) {
			return;
		}
		float dx = b.position.x() - a.position.x();
		float dy = b.position.y() - a.position.y();
		float dz = b.position.z() - a.position.z();
		float squared = dx * dx + dy * dy + dz * dz;
		if (squared == 0) {
			return;
		}
		float length = (float) Math.sqrt(squared);
		float f = strength * a.mass * b.mass / Math.max(squared, minDistanceSquared) / length;
		if (!a.isFixed()) {
			a.force.add(f * dx, f * dy, f * dz);
		}
		if (!b.isFixed()) {
			b.force.add(-f * dx, -f * dy, -f * dz);
		}
	}
}
