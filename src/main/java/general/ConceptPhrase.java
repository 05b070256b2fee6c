package general;

/**
 * A component of a cluster or an item to cluster: a concept alone, a driver alone, or a phrase (a driver
 * driving a concept).
 */
public class ConceptPhrase {
	private final Concept concept;
	private final Concept driver;

	/**
	 * @param concept the concept, or null for a driver alone
	 * @param driver the driver, or null for a concept alone
	 */
	public ConceptPhrase(Concept concept, Concept driver) {
		this.concept = concept;
		this.driver = driver;
	}

	public Concept getConcept() {
		return concept;
	}

	public Concept getDriver() {
		return driver;
	}

	public boolean isTypeConcept() {
		return concept != null && driver == null;
	}

	public boolean isTypeDriver() {
		return concept == null && driver != null;
	}

	public boolean isTypeConceptPhrase() {
		return concept != null && driver != null;
	}
}
