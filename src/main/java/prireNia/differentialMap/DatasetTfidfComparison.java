package prireNia.differentialMap;

import api.database.DbNode;
import api.datasets.Dataset;
import api.datasets.JsonDataset;

import general.GenData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import utils.ConnectionUtils;
import utils.TableData;

/**
 * Compares how often each concept appears in two datasets, which may belong to different schemas.
 */
public class DatasetTfidfComparison {
	
	private static int NORMALIZATION_CONSTANT = 1000;
	
	/**
	 * 
	 * @param db					the gendb
	 * @param schemaA				the first datasets schema
	 * @param datasetA				the first dataset
	 * @param schemaB				the second datasets schema
	 * @param datasetB				the second dataset
	 * @return						the tfidf computation of topical differences of the two given datasets
	 */
	public static List<TfidfComparisonResult> compareDatasets(GenData db, Object schemaA, JsonDataset datasetA, Object schemaB, JsonDataset datasetB) {
		// Connect to each schema in order to load its data
		if (!ConnectionUtils.connectDatabase(db, schemaA)) return Collections.emptyList();
		Dataset dsA = datasetA.createDataset(db);
		dsA.updateCounts();
		// Precompute review and concept counts etc
		List<DbNode> conceptsA = db.getConceptsInDatasetByDegree(datasetA, 1, -1);
		int totalConceptsA = conceptsA.size();
		int totalReviewsA = dsA.getNumberOfReviews();
		
		if (!ConnectionUtils.connectDatabase(db, schemaB)) return Collections.emptyList();
		Dataset dsB = datasetB.createDataset(db);
		dsB.updateCounts();
		// Precompute review and concept counts etc
		List<DbNode> conceptsB = db.getConceptsInDatasetByDegree(datasetB, 1, -1);
		int totalReviewsB = dsB.getNumberOfReviews();
		int totalConceptsB = conceptsB.size();
		
		// create result map
		Map<String, TfidfComparisonResult> map = new HashMap<String, TfidfComparisonResult>();
		// calculate initial result for A-values
		for(DbNode d : conceptsA){
			// Driver nodes are left out on both sides.
			if (d.isDriver()) continue;
			// Same name with a different type stays a separate entry.
			String identifier = d.getName()+"_"+d.getType();
			TfidfComparisonResult c = new TfidfComparisonResult(d.getName(), d.getType(), d.getReviewDegree(), 0, totalReviewsA, totalReviewsB, totalConceptsA, totalConceptsB);
			// Share of the reviews that mention the concept, for example 30 of 200 gives 0.15.
			// Zero total reviews gives NaN or Infinity.
			c.setNormDegreeA((double)c.getDegreeA()/(double)c.getTotalReviewA());
			map.put(identifier, c);
		}
		// put B-values into calculated initial result map
		for(DbNode d : conceptsB){
			if (d.isDriver()) continue;
			String identifier = d.getName()+"_"+d.getType();
			TfidfComparisonResult c = map.get(identifier);
			if(c != null){
				c.setDegreeB(d.getReviewDegree());
			}
			else{
				// Only in B, so degreeA and normDegreeA stay 0.
				c = new TfidfComparisonResult(d.getName(), d.getType(), 0, d.getReviewDegree(), totalReviewsA, totalReviewsB, totalConceptsA, totalConceptsB);
				map.put(identifier, c);
			}
			c.setNormDegreeB((double)c.getDegreeB()/(double)c.getTotalReviewB());
		}
		// calculate scores
		computeScores(map);
		// Filter results to only contain values that are non-zero in both projects.
		List<TfidfComparisonResult> differential = new LinkedList<TfidfComparisonResult>();
		// Keeps concepts present in both datasets with nonzero scores. Score 1 is exactly 0 when
		// the log argument is 1.
		for (TfidfComparisonResult c : map.values())
			if (c.getScore1_ab() != 0 && c.getScore1_ba() != 0 && c.getDegreeA() != 0 && c.getDegreeB() != 0)
				differential.add(c);
		
		return differential;
	}
	
	/**
	 * This function calculates both scores for each concept in the given map.
	 * @param map  Map with concepts for which the scores are to be computed
	 */
	public static void computeScores(Map<String, TfidfComparisonResult> map){
		for (TfidfComparisonResult c : map.values()) {
			//
			// Score Calculation with Actual Review Count
            //
			double conceptDocRatioA = (double)c.getDegreeA()/Math.max(1, c.getDegreeB());
			double docRatioA = (double)c.getTotalReviewB()/(double)c.getTotalReviewA();
			double conceptDocRatioB = (double)c.getDegreeB()/Math.max(1, c.getDegreeA());
			double docRatioB = (double)c.getTotalReviewA()/(double)c.getTotalReviewB();
			double tfBoostNormA = ((double) c.getDegreeA() / (double) c.getTotalConceptsA()) * NORMALIZATION_CONSTANT;
			double tfBoostNormB = ((double) c.getDegreeB() / (double) c.getTotalConceptsB()) * NORMALIZATION_CONSTANT;
			// Example: dA 30, dB 10, reviews A 200, reviews B 100 and concepts A 500. The ratios
			// are 3 and 0.5, the tf part is 60, and the score is 60 × ln 1.5 ≈ 24.3. The BA score
			// turns negative.
			c.setScore1_ab(tfBoostNormA * Math.log(conceptDocRatioA * docRatioA));
			c.setScore1_ba(tfBoostNormB * Math.log(conceptDocRatioB * docRatioB));

			//
			// Score Calculation with Normalized Review Count
            //
			tfBoostNormA = (double) c.getDegreeA() / (double) c.getTotalReviewA() * NORMALIZATION_CONSTANT;
			double tfBoostNormRevDegreeA = tfBoostNormA;
			tfBoostNormB = (double) c.getDegreeB() / (double) c.getTotalReviewB() * NORMALIZATION_CONSTANT;
			double tfBoostNormRevDegreeB = tfBoostNormB;
			
			
			double c1 = (double) c.getDegreeA() / (double) c.getTotalReviewA();
			// There is no guard here, so degreeB 0 gives Infinity, or NaN when multiplied by 0.
			// These rows fail the degree filter.
			double c2 = (double) NORMALIZATION_CONSTANT / (double) c.getDegreeB();
			double c3 = (double) c.getDegreeA() / (double) c.getTotalConceptsA();
			// This equals (dA/rA)² × (dA/cA) × 1000² / dB. With dA 30, rA 200, cA 500 and dB 10 it
			// is 0.15 × 100 × 0.06 × 150 = 135.
			c.setScore2_ab(c1 * c2 * c3 * tfBoostNormRevDegreeA);
			
			c1 = (double) c.getDegreeB() / (double) c.getTotalReviewB();
			c2 = (double) NORMALIZATION_CONSTANT / (double) c.getDegreeA();
			c3 = (double) c.getDegreeB() / (double) c.getTotalConceptsB();
			c.setScore2_ba(c1 * c2 * c3 * tfBoostNormRevDegreeB);
		}
	}
	
	
	/**
	 * 
	 * @param comparison		the tfidf computation of topical differences for the two given datasets
	 * @return					the result as TableData
	 */
	public static TableData convertTfidfComparisonToTableData(List<TfidfComparisonResult> comparison) {
		TableData result = new TableData(Arrays.asList("name", "type", "degree A", "degree B", "review degree A", "review degree B", "norm degree A", "norm degree B", "total concepts A", "total concepts B", "score 1 AB", "score 1 BA", "score 2 AB", "score 2 BA"));
		// A null or empty input gives a table with only the header. Null entries are skipped.
		if (comparison != null && comparison.size() > 0) {
			for(TfidfComparisonResult comp : comparison){
				if (comp == null) continue;
				// The order of the added values must match the header list above.
				List<Object> row = new ArrayList<Object>(14);
				row.add(comp.getName());
				row.add(comp.getType());
				row.add(comp.getDegreeA());
				row.add(comp.getDegreeB());
				row.add(comp.getTotalReviewA());
				row.add(comp.getTotalReviewB());
				row.add(comp.getNormDegreeA());
				row.add(comp.getNormDegreeB());
				row.add(comp.getTotalConceptsA());
				row.add(comp.getTotalConceptsB());
				row.add(comp.getScore1_ab());
				row.add(comp.getScore1_ba());
				row.add(comp.getScore2_ab());
				row.add(comp.getScore2_ba());
				result.addRow(row);
			}
		}
		return result;
	}
	
}
