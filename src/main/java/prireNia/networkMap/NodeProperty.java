/*
 * Holds review-derived values for a node: a normalized degree, an absolute occurrence count and a
 * list of driving concepts. Node.draw reads the normalized degree to compute its score text.
 */
package prireNia.networkMap;

import general.Concept;

import java.util.List;

public class NodeProperty
{
	/**
	 * -1 marks a degree or count that has not been set.
	 */
	private double normalizedReviewDegree = -1;
	private int absoluteReviewOccurrence = -1;
	private List<Concept> drivingConcepts = null;

	public double getNormalizedDegree()
	{
		return this.normalizedReviewDegree;
	}

	/**
	 * Returns the same field as getAbsoluteReviewOccurrence.
	 */
	public int getAbsoluteOccurrence()
	{
		return this.absoluteReviewOccurrence;
	}

	public void setNormalizedReviewDegree(final double normDeg)
	{
		this.normalizedReviewDegree = normDeg;
	}

	public void setAbsoluteReviewOccurrence(final int absoluteOccurrence)
	{
		this.absoluteReviewOccurrence = absoluteOccurrence;
	}

	public int getAbsoluteReviewOccurrence()
	{
		return this.absoluteReviewOccurrence;
	}

	public List<Concept> getDrivingConcepts()
	{
		return this.drivingConcepts;
	}

	public void setDrivingConcepts(final List<Concept> drivingConcepts)
	{
		this.drivingConcepts = drivingConcepts;
	}
}
