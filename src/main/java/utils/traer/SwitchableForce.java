package utils.traer;

/**
 * A force that can be switched off and on.
 */
abstract class SwitchableForce implements Force {
	private volatile boolean on = true;

	@Override
	public void turnOn() {
		on = true;
	}

	@Override
	public void turnOff() {
		on = false;
	}

	@Override
	public boolean isOn() {
		return on;
	}

	@Override
	public boolean isOff() {
		return !on;
	}
}
