/*
 * Holds an edge's raw weights (overall, product and review) and their normalized forms, each -1
 * until its setter runs. Only the review-normalized value is adjusted on the way in.
 */
package prireNia.networkMap;

public class EdgeProperty {
	
	private int		edgeWeight 					= -1;
	private int		edgeWeightProduct 			= -1;
	private int		edgeWeightReview 			= -1;

	private double	normalizedEdgeWeightProduct 						= -1;
	
	private double	normalizedEdgeWeightReview 						= -1;	
	
	private double	normalizedEdgeWeight 			= -1; // normalized edge degree

	public int getEdgeWeight() {
		return edgeWeight;
	}

	public void setEdgeWeight(int edgeWeight) {
		this.edgeWeight = edgeWeight;
	}

	public double getNormalizedEdgeWeightReview() {
		return normalizedEdgeWeightReview;
	}
	
	public void setNormalizedEdgeWeightReview(double normalizedEdgeWeightReview) {
		// An exact zero, including -0.0, is stored as 1E-7 and reported on standard output, so
		// this value never reads back as zero. Any other number, negative values included, is kept
		// as given.
		if (normalizedEdgeWeightReview==0.0) {
			this.normalizedEdgeWeightReview = 1E-7;
			System.out.println("EDGEDEGREE IS 0");
		}
		else
			this.normalizedEdgeWeightReview = normalizedEdgeWeightReview;
	}
	
	public int getEdgeWeightProduct() {
		return edgeWeightProduct;
	}

	public void setEdgeWeightProduct(int edgeWeightProduct) {
		this.edgeWeightProduct = edgeWeightProduct;
	}
	
	public int getEdgeWeightReview() {
		return edgeWeightReview;
	}

	public void setEdgeWeightReview(int edgeWeightReview) {
		this.edgeWeightReview = edgeWeightReview;
	}

	public double getNormalizedEdgeWeightProduct() {
		return normalizedEdgeWeightProduct;
	}

	public void setNormalizedEdgeWeightProduct(double normalizedEdgeWeightProduct) {
		this.normalizedEdgeWeightProduct = normalizedEdgeWeightProduct;
	}

	public double getNormalizedEdgeWeight() {
		return normalizedEdgeWeight;
	}

	public void setNormalizedEdgeWeight(double normalizedEdgeWeight) {
		this.normalizedEdgeWeight = normalizedEdgeWeight;
	}
		
}
