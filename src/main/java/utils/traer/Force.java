package utils.traer;

/**
* A Force is applied to the particles of a particle system.
* Just implement the <code>apply</code> method to create your
* own custom forces.
*/
public interface Force {
	
	void turnOn();
	void turnOff();
	boolean isOn();
	boolean isOff();

	/**
	 * Takes no arguments, so each force must hold what it acts on.
	 */
	void apply();

}
