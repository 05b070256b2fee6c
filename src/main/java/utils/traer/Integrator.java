package utils.traer;

/**
 * The Integrator is responsible for moving the particles of
 * a ParticleSystem according to the forces being applied, the
 * dampness of the system and the particles'current positions
 * and velocities.
 */
public interface Integrator {

	/**
	 * Advances the system by one step of deltaTime.
	 */
	void step(float deltaTime);
}
