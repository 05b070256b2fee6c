/*
 * Value holder for one concept compared across two datasets A and B: its name and type, its review
 * degree and normalised degree on each side, the review and concept totals of each dataset, and
 * two pairs of directional scores. DatasetTfidfComparison makes one per name and type pair, fills
 * the norm degrees while merging both concept lists, and then sets the scores.
 */
package prireNia.differentialMap;

public class TfidfComparisonResult {

	private String name;
	private String type;
	/**
	 * Review degree of the concept in dataset A or B; it is 0 when the concept appears only in the
	 * other dataset.
	 */
	private int degreeA;
	private int degreeB;
	private int totalReviewA;
	private int totalReviewB;
	/**
	 * Degree divided by that dataset's review total, e.g. 30 of 200 reviews gives 0.15.
	 */
	private double normDegreeA;
	private double normDegreeB;
	private int totalConceptsA;
	private int totalConceptsB;
	/**
	 * A to B: the concept's share of A's concepts times 1000, times the log of degreeA over
	 * degreeB times reviewsB over reviewsA. For example, degreeA 30, degreeB 10, 200 and 100
	 * reviews and 500 concepts in A give 60 times log(1.5), about 24.3.
	 */
	private double score1_ab;
	private double score1_ba;
	/**
	 * The product of degree over reviews, 1000 over the other side's degree, degree over concepts,
	 * and degree over reviews times 1000.
	 */
	private double score2_ab;
	private double score2_ba;

	/**
	 * Norm degrees and scores are not set here and stay 0.0 until the comparison fills them.
	 */
	public TfidfComparisonResult(String name, String type, int degree_a, int degree_b, int total_review_a, int total_review_b, int total_concepts_a, int total_concepts_b){
		this.setName(name);
		this.setType(type);
		this.setDegreeA(degree_a);
		this.setDegreeB(degree_b);
		this.setTotalReviewA(total_review_a);
		this.setTotalReviewB(total_review_b);
		this.setTotalConceptsA(total_concepts_a);
		this.setTotalConceptsB(total_concepts_b);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getDegreeA() {
		return degreeA;
	}

	public void setDegreeA(int degreeA) {
		this.degreeA = degreeA;
	}

	public int getDegreeB() {
		return degreeB;
	}

	public void setDegreeB(int degreeB) {
		this.degreeB = degreeB;
	}

	public int getTotalReviewA() {
		return totalReviewA;
	}

	public void setTotalReviewA(int totalReviewA) {
		this.totalReviewA = totalReviewA;
	}

	public int getTotalReviewB() {
		return totalReviewB;
	}

	public void setTotalReviewB(int totalReviewB) {
		this.totalReviewB = totalReviewB;
	}

	public double getNormDegreeA() {
		return normDegreeA;
	}

	public void setNormDegreeA(double normDegreeA) {
		this.normDegreeA = normDegreeA;
	}

	public double getNormDegreeB() {
		return normDegreeB;
	}

	public void setNormDegreeB(double normDegreeB) {
		this.normDegreeB = normDegreeB;
	}

	public int getTotalConceptsA() {
		return totalConceptsA;
	}

	public void setTotalConceptsA(int totalConceptsA) {
		this.totalConceptsA = totalConceptsA;
	}

	public int getTotalConceptsB() {
		return totalConceptsB;
	}

	public void setTotalConceptsB(int totalConceptsB) {
		this.totalConceptsB = totalConceptsB;
	}

	public double getScore1_ab() {
		return score1_ab;
	}

	public void setScore1_ab(double score1_ab) {
		this.score1_ab = score1_ab;
	}

	public double getScore1_ba() {
		return score1_ba;
	}

	public void setScore1_ba(double score1_ba) {
		this.score1_ba = score1_ba;
	}

	public double getScore2_ab() {
		return score2_ab;
	}

	public void setScore2_ab(double score2_ab) {
		this.score2_ab = score2_ab;
	}

	public double getScore2_ba() {
		return score2_ba;
	}

	public void setScore2_ba(double score2_ba) {
		this.score2_ba = score2_ba;
	}
}
