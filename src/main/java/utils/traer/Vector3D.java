package utils.traer;

/**
 * A point or a vector in space: the position, velocity and force of a particle.
 */
public class Vector3D {
	private float x, y, z;

	Vector3D() {
	}

	public float x() {
		return x;
	}

	public float y() {
		return y;
	}

	float z() {
		return z;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	void add(float dx, float dy, float dz) {
		x += dx;
		y += dy;
		z += dz;
	}

	void clear() {
		x = 0;
		y = 0;
		z = 0;
	}
}
