package utils.traer;

/**
 * A point mass of a particle system. A fixed particle is not moved by the forces.
 */
public class Particle {
	final float mass;
	final Vector3D position = new Vector3D();
	final Vector3D velocity = new Vector3D();
	final Vector3D force = new Vector3D();
	private volatile boolean fixed = false;

	Particle(float mass, float x, float y, float z) {
		this.mass = mass;
		position.set(x, y, z);
	}

	/**
	 * The particle's position, which can be changed in place.
	 */
	public Vector3D position() {
		return position;
	}

	public void makeFixed() {
		fixed = true;
		velocity.clear();
	}

	public void makeFree() {
		fixed = false;
	}

	public boolean isFixed() {
		return fixed;
	}
}
