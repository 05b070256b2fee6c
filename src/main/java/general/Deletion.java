package general;

/** A node hidden from the network map: its name and type. */
public class Deletion {
	private final String name;
	private final String type;

	public Deletion(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	@Override
	public String toString() {
		return name.replace('_', ' ') + " (" + type + ")";
	}
}
