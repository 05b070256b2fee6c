package tags;

/**
 * The agreement of two coders on a set of reviews: the number of reviews coded with the code by coder 1,
 * by coder 2 and by both, and Cohen's kappa.
 */
public class InterraterReliabilityResult {
	public int coder1;
	public int coder2;
	public int bothCoder;
	public double cohensKappa;
}
