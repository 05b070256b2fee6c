package utils.traer;

/**
 * A damped spring between two particles: it pulls them to its rest length with a force proportional
 * to its stretch (strength) and against their relative velocity along it (damping).
 */
public class Spring extends SwitchableForce {
	private final Particle a, b;
	private float strength, damping, restLength;

	Spring(Particle a, Particle b, float strength, float damping, float restLength) {
		this.a = a;
		this.b = b;
		this.strength = strength;
		this.damping = damping;
		this.restLength = restLength;
	}

	public Particle getOneEnd() {
		return a;
	}

	public Particle getTheOtherEnd() {
		return b;
	}

	public void setRestLength(float restLength) {
		this.restLength = restLength;
	}

	public void setStrength(float strength) {
		this.strength = strength;
	}

	@Override
	public void apply() {
		if (isOff() || (a.isFixed() && b.isFixed())) {
			return;
		}
		float dx = a.position.x() - b.position.x();
		float dy = a.position.y() - b.position.y();
		float dz = a.position.z() - b.position.z();
		float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
		if (length == 0) {
			return;
		}
		dx /= length;
		dy /= length;
		dz /= length;
		float relativeSpeed = (a.velocity.x() - b.velocity.x()) * dx + (a.velocity.y() - b.velocity.y()) * dy
				+ (a.velocity.z() - b.velocity.z()) * dz;
		float f = -strength * (length - restLength) - damping * relativeSpeed;
		if (!a.isFixed()) {
			a.force.add(f * dx, f * dy, f * dz);
		}
		if (!b.isFixed()) {
			b.force.add(-f * dx, -f * dy, -f * dz);
		}
	}
}
