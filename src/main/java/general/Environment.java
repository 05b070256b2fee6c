package general;

public class Environment {
	/** the client program: features above the user's rights are hidden */
	public static boolean isClient = false;
	/** headless service mode: no icons */
	public static boolean isService = false;
}
