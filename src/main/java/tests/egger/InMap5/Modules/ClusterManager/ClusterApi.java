/*
 * Acts as a single shared entry point between the cluster manager's UI models and a GenData store.
 * It turns store records (Concept, ConceptPhrase, DbNode, TOCluster, Token) into ConceptModel,
 * PhraseModel and ClusterModel objects, and turns user edits back into store calls. initInstance
 * must run once before getInstance can be used. A dataset must then be attached through a connect
 * overload, because most queries pass ds.getJsonDataset() to the store. Similar-word lookups go to
 * one of two class-wide embeddings clients, and sentence drilldowns wrap each matching token's
 * sentence as an AnnotatedText with sentiment-coloured highlights.
 */
package tests.egger.InMap5.Modules.ClusterManager;

import api.AnnotatedText;
import api.Annotation;
import api.database.DbNode;
import api.database.DbSchema;
import api.datasets.Dataset;
import api.datasets.DatasetInfo;
import api.entity.TOCluster;
import api.entity.TOClusterConcept;
import api.entity.TOClusterConceptPhrase;
import api.entity.TOClusterDriver;

import com.insius.servcies.wordembeddings.api.WordEntry;
import com.insius.services.wordembeddings.client.WordEmbeddingsClient;
import com.insius.services.wordembeddings.client.WordEmbeddingsClientFactory;

import general.AnnotationDAO;
import general.Concept;
import general.ConceptPhrase;
import general.GenData;
import general.ReviewModelDAO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ClusterableItemModel;
import tests.egger.InMap5.Modules.ClusterManager.Model.ClusterModel;
import tests.egger.InMap5.Modules.ClusterManager.Model.ConceptModel;
import tests.egger.InMap5.Modules.ClusterManager.Model.MetaConceptModel;
import tests.egger.InMap5.Modules.ClusterManager.Model.PhraseModel;
import tests.egger.InMap5.Modules.ReviewInspector.model.ReviewHeaderModel;
import tests.egger.InMap5.Modules.ReviewInspector.model.ReviewModel;
import tests.egger.InMap5.Shared.ItemModelInterface;

import tokenization.Token;
import tokenization.TokenSentence;

import utils.LanguageUtils;

public class ClusterApi {
	/**
	 * Set only by initInstance and never cleared, so a second initialization throws for as long as
	 * the class stays loaded.
	 */
	private static ClusterApi api = null;
	/**
	 * Built once when the class loads and shared by all callers. The word client is queried with a
	 * language string; the hashtag client below is queried with a model name read from project
	 * metadata.
	 */
	private static WordEmbeddingsClient wordEmbeddingsClient = WordEmbeddingsClientFactory.buildClient("https://service-host.example/embeddings-service/v3/");
	private static WordEmbeddingsClient hashtagEmbeddingsClient = WordEmbeddingsClientFactory.buildClient("https://service-host.example/hashembeddings-service/v1/");

	/**
	 * Static store used by every method. It is assigned by the private constructor, which only
	 * initInstance calls.
	 */
	private static GenData db = null;
	/**
	 * Dataset whose JSON form scopes most queries. It stays null until a connect overload that
	 * takes a dataset runs, and every method calling ds.getJsonDataset() depends on it.
	 */
	private Dataset ds = null;

	private ClusterApi(GenData db) {
		this.db = db;

	}

	public static boolean isInitialized() {
		return (api != null);
	}

	/**
	 * returns an instance of the cluster api if initInstance(gendata) was called
	 * once
	 */
	public static ClusterApi getInstance() {
		if (api == null) {
			throw new IllegalStateException("ClusterApi not initialized");
		}

		return api;
	}

	/**
	 * Initializes the cluster api once. the cluster api class is implemented as
	 * singleton.
	 * 
	 * @param db
	 * @return true if successfully initialized; throws if already initialized
	 *         or a null parameter for the gen data object is passed
	 */
	public static boolean initInstance(GenData db) {
		// The already-initialized check comes first, so a second call with a null argument reports
		// "already initialized" rather than the null parameter.
		if (isInitialized()) {
			throw new IllegalStateException("ClusterApi already initialized");
		}

		if (db == null) {
			throw new IllegalStateException("NULL object as GenData parameter");
		}

		System.out.println("initializing..");
		api = new ClusterApi(db);

		// This is always true at this point, because api was assigned on the line above.
		return isInitialized();

	}

	/**
	 * connect to project database and select the dataset
	 * 
	 * @param projectName
	 */
	public int connect(Object projectName, Dataset dataset) {
		// The dataset is stored before connecting, so it stays selected even when db.connect
		// returns a failure code.
		ds = dataset;
		return db.connect(projectName, false);
	}

	/**
	 * Leaves ds untouched, so any dataset selected earlier keeps scoping the queries.
	 */
	public int connect(Object projectName) {
		// must be initialized already
		return db.connect(projectName, false);
	}

	public void connect(Dataset dataset) {
		// connect to dataset measurements and sentiments
		ds = dataset;
	}

	public void connect(DatasetInfo dataset) {
		// connect to dataset measurements and sentiments
		Dataset ds = dataset.createDataset(db);
		// The local variable shadows the field, so only this explicit this.ds assignment makes the
		// new dataset active.
		this.ds = ds;
	}

	public void truncateAllClusters() {
		db.truncateAllCluster();
	}

	public DbSchema getActiveProject() {
		Object o = db.getActiveSchema();
		// Returns null when no schema is active or when the active schema is not a DbSchema.
		if (o != null && o instanceof DbSchema) {
			return (DbSchema) o;
		} else
			return null;
	}

	public List<Object> listProjects() {
		return db.listSchemata();
	}

	public List<DatasetInfo> listDatasets() {
		List<DatasetInfo> dsi = db.getAvailableReviewDatasets();
		return dsi;
	}

	public boolean createCluster(String clusterName) {
		return db.addCluster(clusterName);
	}

	public boolean clusterExists(String clusterName) {
		return db.existsCluster(clusterName);
	}

	public List<Concept> getClustersStrength() {
		// Requires a connected dataset, because the cluster strengths are computed within ds.
		return db.getAllCluster(ds.getJsonDataset());
	}

	public ClusterModel getClusterStrength(String name) {
		Concept c = db.getCluster(name, ds.getJsonDataset());
		// Only the display name and the two degree values are copied; cluster members are loaded
		// only by getAllClusterWithComponents.
		ClusterModel cl = new ClusterModel(c.getDisplayname(), c.getReviewDegree(), c.getNormReviewDegree());

		return cl;

	}

	/**
	 * concepts and cluster
	 * 
	 * @param minDegree
	 */
	public List<DbNode> getConceptsAndCluster(int minDegree) {
		// Passes 0 in the position where getConcepts passes its topN argument.
		return db.getConceptsAndClusterInDatasetByDegree(ds.getJsonDataset(), minDegree, 0);
	}

	/**
	 * only returns phrases, but has a result limit..
	 * 
	 * @param topN
	 */
	public List<ClusterableItemModel> getPhrases(int topN) {
		// topN is forwarded to the store as its result limit; each returned ConceptPhrase becomes
		// one PhraseModel below.
		List<ConceptPhrase> phrs = db.getConceptPhrasesFromDataset(ds.getJsonDataset(), topN);
		List<ClusterableItemModel> retPhrases = new LinkedList<>();
		for (ConceptPhrase ph : phrs) {
			ConceptModel concept = new ConceptModel(ph.getConcept());
			// The driver side gets its own ConceptModel with the driver flag set. The driver's
			// negation is copied onto both the driver model and the phrase.
			ConceptModel driver = new ConceptModel(ph.getDriver());
			driver.setDriver(true);
			driver.setNegated(ph.getDriver().isNegated());
			// A phrase's strength is taken from its concept's review degree, not from the
			// driver's.
			PhraseModel phrase = new PhraseModel(concept, driver, ph.getConcept().getReviewDegree());
			phrase.setNegated(ph.getDriver().isNegated());

			retPhrases.add(phrase);
		}
		return retPhrases;
	}

	public List<ClusterableItemModel> getConcepts(int minDegree, int topN) {
		List<DbNode> concepts = db.getConceptsInDatasetByDegree(ds.getJsonDataset(), minDegree, topN);

		List<ClusterableItemModel> retConcepts = new LinkedList<>();
		concepts.stream().forEach(cd -> {
			// Every concept built here has negated set to false; the processed and driver flags
			// come from the node.
			ConceptModel cm = new ConceptModel(cd.getId(), cd.getName(), cd.getDisplayName(), cd.getType(), cd.getReviewDegree(),
			        cd.getNormReviewDegree(), cd.isProcessed(), false, cd.isDriver());
			retConcepts.add(cm);
		});
		return retConcepts;
	}

	public List<ClusterModel> getClusters() {
		// Cluster nodes are fetched with a degree argument of 0 and reduced to a name plus two
		// degree values each.
		List<DbNode> clusters = db.getClusterNodesByDegree(ds.getJsonDataset(), 0);

		List<ClusterModel> retClusters = new LinkedList<>();
		for (DbNode cd : clusters) {
			ClusterModel cl = new ClusterModel(cd.getDisplayName(), cd.getReviewDegree(), cd.getNormReviewDegree());
			retClusters.add(cl);
		}

		return retClusters;
	}

	public List<ClusterModel> getAllClusterWithComponents() {
		// Maps hash codes to item models so that an item belonging to several clusters becomes one
		// shared model object. For example, if a concept is in clusters A and B, cluster B
		// receives the instance built while reading A.
		Map<Integer, ClusterableItemModel> cache = new HashMap<>();
		List<TOCluster> input = db.getAllClusterWithComponents(ds.getJsonDataset());

		List<ClusterModel> output = new LinkedList<>();

		// A null answer from the store is passed on as null rather than as an empty list.
		if (input == null) {
			return null;
		}

		for (TOCluster cl : input) {
			List<ConceptPhrase> inputComponents = cl.getClusterMembers();
			ClusterModel clusterModel = new ClusterModel(cl.getClusterName(), cl.getStrength(), cl.getNormStrength());

			for (ConceptPhrase cph : inputComponents) {
				ClusterableItemModel cpm = null;

				// The three type checks are independent ifs, so when more than one is true the
				// later assignment wins: phrase over concept, and concept over driver.
				if (cph.isTypeDriver()) {
					Concept ct = cph.getDriver();
					cpm = new ConceptModel(ct.getId(), ct.getName(), ct.getDisplayname(), ct.getType(), ct.getReviewDegree(), ct.getNormReviewDegree(), ct.isProcessed(), ct.isNegated(),
					        true);

				}
				if (cph.isTypeConcept()) {
					Concept ct = cph.getConcept();
					cpm = new ConceptModel(ct.getId(), ct.getName(), ct.getDisplayname(), ct.getType(), ct.getReviewDegree(), ct.getNormReviewDegree(), ct.isProcessed(), ct.isNegated(),
					        false);
				}

				if (cph.isTypeConceptPhrase()) {
					// The phrase is built from separate concept and driver models, and its
					// strength comes from the concept's review degree.
					ConceptModel concept = new ConceptModel(cph.getConcept());
					ConceptModel driver = new ConceptModel(cph.getDriver());
					driver.setDriver(true);

					cpm = new PhraseModel(concept, driver, cph.getConcept().getReviewDegree());

				}

				// reuse an already created item model with the same hash
				if (cache.get(cpm.hashCode()) != null) {
					cpm = cache.get(cpm.hashCode());
				}
				else {
					cache.put(cpm.hashCode(), cpm);

				}
				clusterModel.addComponentItem(cpm, false);
			}

			output.add(clusterModel);
		}

		return output;
	}

	public void removeCluster(String clusterName) {
		db.deleteCluster(clusterName);
	}

	public List<ConceptModel> getDrivers(ConceptModel concept) {

		// The input's driver flag is forwarded to the store. The results are then filtered by type
		// and given the opposite role below.
		List<Concept> driving = db.getDrivingConceptsFromDatasetByNodeName(concept.getIdentifierName(), this.ds.getJsonDataset(), 1, concept.isDriver());

		List<ConceptModel> drivers = new LinkedList<>();
		for (Concept c : driving) {

			// Keeps only related concepts whose type equals the input's type, ignoring case.
			if (c.getType().equalsIgnoreCase(concept.getType())) {
				ConceptModel newChild = new ConceptModel(c);
				// Each result takes the opposite role of the input: results for a concept are
				// marked as drivers, and results for a driver are marked as non-drivers.
				newChild.setDriver(!(concept.isDriver()));
				drivers.add(newChild);
			}

		}

		return drivers;
	}

	public void removeDriver(ConceptModel concept, ConceptModel driver) {
		// The driver–concept link is deleted by driver name, concept name, the driver's negation
		// and the driver's type.
		db.deleteConceptDriver(driver.getIdentifierName(), concept.getIdentifierName(), driver.isNegated(), driver.getType());

		// also ignore the bigram in the local sentiment store.
		// this is applied to the word driver, not regarded lemma.
		int langID = getLanguageID();
		// The local sentiment bigram is updated only when project metadata names a main language;
		// otherwise only the store link is removed.
		if (langID != -1) {

			this.db.ignoreLocalSentimentBigram(driver.getIdentifierName(), concept.getIdentifierName(), langID);

		}

	}

	public boolean renameConcept(ConceptModel concept, String newName) {
		// Spaces become underscores before the checks, so "battery life" is stored as
		// "battery_life". The store is called only when both the old identifier and the new name
		// are non-empty; otherwise the method returns false.
		newName = newName.replaceAll(" ", "_");
		if (concept.getIdentifierName() != null && concept.getIdentifierName().length() > 0 && (newName != null && newName.length() > 0)) {
			return db.renameConcept(concept.getIdentifierName(), newName, concept.getType());
		}
		return false;
	}

	public ConceptModel mergeConcepts(ConceptModel targetConcept, List<ConceptModel> mergeConcepts) {
		// Each source concept is merged into the target one call at a time, always using the
		// target's type.
		for (ConceptModel m : mergeConcepts) {
			db.mergeConcepts(m.getIdentifierName(), targetConcept.getIdentifierName(), targetConcept.getType());
		}

		// recompute the new strength of the updated concept
		DbNode dbn = db.getConceptInDataset(ds.getJsonDataset(), targetConcept.getId());
		if (dbn != null) {
			targetConcept.setNormStrength(dbn.getNormReviewDegree());
			targetConcept.setStrength(dbn.getReviewDegree());
		}
		return targetConcept;
	}

	public boolean removeConcept(ConceptModel concept) {
		return db.deleteConcept(concept.getIdentifierName(), concept.getType(), false);
	}

	public void changePhraseSentiment(PhraseModel phrase, String targetSentiment) {
		// Phrases missing either side are ignored without calling the store.
		if (phrase.getDriver() == null || phrase.getConcept() == null) {
			return;
		}

		// Changes the sentiment across the store for the link identified by driver name, concept
		// name, driver negation and driver type.
		db.changeSentiment(phrase.getDriver().getIdentifierName(), phrase.getConcept().getIdentifierName(), phrase.getDriver().isNegated(), phrase.getDriver().getType(), targetSentiment);

	}

	public boolean storePhraseSentimentLocal(PhraseModel phrase, String targetSentiment) {

		if (phrase.getDriver() == null || phrase.getConcept() == null) {
			return false;
		}

		// collect the lemma pairs of the phrase and store them as user defined
		// sentiment bigrams for the active project

		int langID = this.getLanguageID();

		// Without a main language nothing is stored and the method returns false.
		if (langID != -1) {
			String sentiment = targetSentiment;
			// a negated driver flips the sentiment
			if (phrase.getDriver().isNegated() && targetSentiment.equals("PRO")) {
				sentiment = "CONTRA";
			}

			if (phrase.getDriver().isNegated() && targetSentiment.equals("CONTRA")) {
				sentiment = "PRO";
			}

			System.err.println("WARNING: we do not store the sentiment correction");

			int iSentiment = 0;
			// Maps the label, ignoring case: PRO gives 1, CONTRA gives -1, and anything else gives
			// 0.
			if (sentiment.equalsIgnoreCase("PRO")) {
				iSentiment = 1;
			}
			else if (sentiment.equalsIgnoreCase("CONTRA")) {
				iSentiment = -1;
			}

			String activeSchema = this.db.getActiveSchema().toString();

			// Lemma aggregates are looked up with the possibly flipped sentiment. The sets drop
			// duplicate lemmas before pairing.
			Set<String> lemmataDriver = new HashSet<>(db.getConceptAggregates(phrase.getDriver().getIdentifierName(), sentiment));
			Set<String> lemmataConcept = new HashSet<>(db.getConceptAggregates(phrase.getConcept().getIdentifierName(), sentiment));

			if (lemmataDriver != null && lemmataConcept != null) {
				boolean ok = true;
				// Every non-blank driver lemma is paired with every non-blank concept lemma, so 2
				// driver lemmas and 3 concept lemmas give 6 inserts. Once an insert returns false,
				// && skips every later insert. Empty sets give true with nothing inserted.
				for (String l1 : lemmataDriver) {
					if (l1 != null && l1.trim().length() != 0) {
						for (String l2 : lemmataConcept) {
							if (l2 != null && l2.trim().length() != 0) {
								ok = ok && db.insertSentimentBigramUser(l1, l2, iSentiment, activeSchema, langID);
							}
						}
					}
				}
				return ok;

			}

			return false;

		}

		else {
			System.err.println("Can't determine language to set global tupel sentiment");
			return false;
		}

	}

	public boolean renameCluster(String oldName, String newName) {
		// Null, empty or whitespace-only names are rejected before the store is called.
		if (oldName == null || newName == null || oldName.trim().equals("") || newName.trim().equals("")) {
			return false;
		}

		return db.renameCluster(oldName, newName);

	}

	public void addItemsToCluster(String targetClusterName, List<ClusterableItemModel> items) {
		List<ConceptModel> concepts = new LinkedList<>();
		List<ConceptModel> drivers = new LinkedList<>();
		List<PhraseModel> phrases = new LinkedList<>();

		// Sorts the items into concepts, drivers and phrases by type and driver flag. A
		// MetaConceptModel contributes its direct sub-items only, one level deep.
		for (ClusterableItemModel item : items) {
			if (item instanceof ConceptModel) {
				if (((ConceptModel) item).isDriver()) {
					drivers.add((ConceptModel) item);
				} else {
					concepts.add((ConceptModel) item);
				}
			}
			if (item instanceof PhraseModel) {
				phrases.add((PhraseModel) item);
				continue;
			}
			if (item instanceof MetaConceptModel) {
				for (ClusterableItemModel mc : ((MetaConceptModel) item).getClusterableSubItems()) {
					if (mc instanceof ConceptModel) {
						if (((ConceptModel) mc).isDriver()) {
							drivers.add((ConceptModel) mc);
						} else {
							concepts.add((ConceptModel) mc);
						}
					}
					if (mc instanceof PhraseModel) {
						phrases.add((PhraseModel) mc);
					}
				}
			}
		}

		// Each kind goes to the store in one batch, in the order concepts, drivers, phrases, and
		// empty batches are skipped.
		if (concepts.size() > 0) {
			addConceptsToCluster(targetClusterName, concepts);
		}
		if (drivers.size() > 0) {
			addDriversToCluster(targetClusterName, drivers);
		}
		if (phrases.size() > 0) {
			addPhrasesToCluster(targetClusterName, phrases);
		}

	}

	public void removeItemsFromCluster(String targetClusterName, List<ClusterableItemModel> items) {
		List<ConceptModel> concepts = new LinkedList<>();
		List<ConceptModel> drivers = new LinkedList<>();
		List<PhraseModel> phrases = new LinkedList<>();

		// Uses the same sorting as addItemsToCluster, ending with one removal batch per non-empty
		// kind.
		for (ClusterableItemModel item : items) {
			if (item instanceof ConceptModel) {
				if (((ConceptModel) item).isDriver()) {
					drivers.add((ConceptModel) item);
				} else {
					concepts.add((ConceptModel) item);
				}
				continue;
			}
			if (item instanceof PhraseModel) {
				phrases.add((PhraseModel) item);
				continue;
			}
			if (item instanceof MetaConceptModel) {
				for (ClusterableItemModel mc : ((MetaConceptModel) item).getClusterableSubItems()) {
					if (mc instanceof ConceptModel) {
						if (((ConceptModel) mc).isDriver()) {
							drivers.add((ConceptModel) mc);
						} else {
							concepts.add((ConceptModel) mc);
						}
					}
					if (mc instanceof PhraseModel) {
						phrases.add((PhraseModel) mc);
					}
				}
			}
		}

		if (concepts.size() > 0) {
			removeConceptsFromCluster(targetClusterName, concepts);
		}
		if (drivers.size() > 0) {
			removeDriversFromCluster(targetClusterName, drivers);
		}
		if (phrases.size() > 0) {
			removePhrasesFromCluster(targetClusterName, phrases);
		}
	}

	public void addConceptsToCluster(String targetClusterName, List<ConceptModel> concepts) {
		LinkedList<TOClusterConcept> toTransfer = new LinkedList<>();
		for (ConceptModel c : concepts) {
			// The transfer object carries only the identifier name and the type.
			toTransfer.add(new TOClusterConcept(c.getIdentifierName(), c.getType()));
		}

		db.addConceptsToCluster(targetClusterName, toTransfer);
	}

	public void addDriversToCluster(String targetClusterName, List<ConceptModel> driver) {
		LinkedList<TOClusterDriver> toTransfer = new LinkedList<>();
		for (ConceptModel c : driver) {
			toTransfer.add(new TOClusterDriver(c.getIdentifierName(), c.getType()));
		}
		db.addDriversToCluster(targetClusterName, toTransfer);
	}

	public void addPhrasesToCluster(String targetClusterName, List<PhraseModel> phrases) {
		LinkedList<TOClusterConceptPhrase> toTransfer = new LinkedList<>();
		for (PhraseModel c : phrases) {

			// The constructor takes the concept name first, then the driver name, then the
			// phrase's type.
			toTransfer.add(new TOClusterConceptPhrase(c.getConcept().getIdentifierName(), c.getDriver().getIdentifierName(), c.getType()));
		}

		db.addConceptPhrasesToCluster(targetClusterName, toTransfer);
	}

	/**
	 * The sentiment strings are used as the phrase type of the transfer objects. The old entry is
	 * removed before the new one is added, so passing the same sentiment twice still leaves the
	 * phrase in the cluster.
	 */
	public void replacePhraseInClusterBySentiment(String targetClusterName, PhraseModel conceptPhrase, String oldSentiment, String newSentiment) {
		removeConceptPhraseFromCluster(targetClusterName, conceptPhrase.getDriver().getIdentifierName(), conceptPhrase.getConcept().getIdentifierName(), oldSentiment);
		addConceptPhraseToCluster(targetClusterName, conceptPhrase.getDriver().getIdentifierName(), conceptPhrase.getConcept().getIdentifierName(), newSentiment);

	}

	private void removeConceptPhraseFromCluster(String cluster, String driverName, String conceptName, String type) {
		// The parameters list the driver before the concept, but the transfer object is built
		// concept first.
		db.removeConceptPhrasesFromCluster(cluster, Collections.singletonList(new TOClusterConceptPhrase(conceptName, driverName, type)));
	}

	private void addConceptPhraseToCluster(String cluster, String driverName, String conceptName, String type) {
		db.addConceptPhrasesToCluster(cluster, Collections.singletonList(new TOClusterConceptPhrase(conceptName, driverName, type)));
	}

	public void removeConceptsFromCluster(String targetClusterName, List<ConceptModel> concepts) {
		LinkedList<TOClusterConcept> toTransfer = new LinkedList<>();

		for (ConceptModel c : concepts) {
			toTransfer.add(new TOClusterConcept(c.getIdentifierName(), c.getType()));
		}

		db.removeConceptsFromCluster(targetClusterName, toTransfer);
	}

	public void removeDriversFromCluster(String targetClusterName, List<ConceptModel> driver) {
		LinkedList<TOClusterDriver> toTransfer = new LinkedList<>();
		for (ConceptModel c : driver) {
			toTransfer.add(new TOClusterDriver(c.getIdentifierName(), c.getType()));
		}
		db.removeDriversFromCluster(targetClusterName, toTransfer);
	}

	public void removePhrasesFromCluster(String targetClusterName, List<PhraseModel> phrases) {
		LinkedList<TOClusterConceptPhrase> toTransfer = new LinkedList<>();

		for (PhraseModel c : phrases) {
			toTransfer.add(new TOClusterConceptPhrase(c.getConcept().getIdentifierName(), c.getDriver().getIdentifierName(), c.getType()));
		}

		db.removeConceptPhrasesFromCluster(targetClusterName, toTransfer);
	}

	private String getHashtagEmbeddingModelname() {
		// The hashtag feature counts as enabled whenever this metadata key has a non-null value.
		return db.getMetadataByKey("FEATURE.HASHTAG_EMBEDDINGS_MODEL");
	}

	private boolean isFeatureHashtagEmbeddingsAvailable() {
		return getHashtagEmbeddingModelname() != null;
	}

	/**
	 * Keeps the entries whose word is not in toRemove, in their original order, in a new list.
	 */
	private static List<WordEntry> removeEntries(List<WordEntry> source, Set<String> toRemove) {
		List<WordEntry> target = new LinkedList<>();

		for (WordEntry we : source) {
			if (!toRemove.contains(we.getWord())) {
				target.add(we);
			}
		}

		return target;
	}

	/**
	 * Returns null, not an empty list, when no model name is set, the hashtag is blank, or it does
	 * not start with "#".
	 */
	private List<WordEntry> getSimilarHashtags(String hashtag, int topN) {
		String modelName = getHashtagEmbeddingModelname();

		if (modelName == null || modelName.isBlank()) {
			return null;
		}

		if (hashtag == null || hashtag.isBlank()) {
			return null;
		}

		if (!hashtag.startsWith("#")) {
			return null;
		}

		List<WordEntry> result = hashtagEmbeddingsClient.getSimilarWords(modelName, topN, hashtag);

		// The query hashtag itself is removed from the answer if the service lists it.
		return removeEntries(result, Collections.singleton(hashtag));
	}

	private List<WordEntry> getSimilarHashtagsToHashtags(Set<String> hashtags, float minSimilarity) {
		String modelName = getHashtagEmbeddingModelname();

		if (modelName == null || modelName.isBlank()) {
			return null;
		}

		if (hashtags == null || hashtags.isEmpty()) {
			return null;
		}

		// A single null element, or one without a leading "#", makes the whole call return null.
		for (String hashtag : hashtags) {

			if (hashtag == null || !hashtag.startsWith("#")) {
				return null;
			}
		}

		List<WordEntry> result = hashtagEmbeddingsClient.getSimilarWords(modelName, minSimilarity, new ArrayList<>(hashtags));

		return removeEntries(result, hashtags);
	}

	public List<WordEntry> getSimilarWords(String word, int topN) {
		// Only words starting with "#" use the hashtag model, and only when the feature key is
		// set. A set but blank model name still makes this branch return null instead of falling
		// back to the word model.
		if (word.startsWith("#") && isFeatureHashtagEmbeddingsAvailable()) {
			return getSimilarHashtags(word, topN);
		}

		String language = db.getCurrentProjectLanguage();
		
		// The stored project language is converted to an id and back, giving the language string
		// that is sent to the word service.
		language = LanguageUtils.getLanguageString(LanguageUtils.getLanguageID(language));
		
		// Spaces are sent as underscores, so "battery life" is queried as "battery_life".
		List<WordEntry> result = wordEmbeddingsClient.getSimilarWords(language, topN, word.replace(" ", "_"));

		return removeEntries(result, Collections.singleton(word));
	}

	public List<WordEntry> getSimilarWordsToWords(Set<String> words, float minSimilarity) {
		// The hashtag path is taken only when every word starts with "#"; mixed sets go to the
		// word model. An empty set counts as all hashtags and yields null.
		if (isFeatureHashtagEmbeddingsAvailable()) {
			boolean allHashtags = true;

			for (String word : words) {
				if (!word.startsWith("#")) {
					allHashtags = false;
				}
			}

			if (allHashtags) {
				return getSimilarHashtagsToHashtags(words, minSimilarity);
			}
		}
		
		String language = db.getCurrentProjectLanguage();
		language = LanguageUtils.getLanguageString(LanguageUtils.getLanguageID(language));
		

		List<WordEntry> result = wordEmbeddingsClient.getSimilarWords(language, minSimilarity, new ArrayList<>(words));

		return removeEntries(result, words);
	}

	/**
	 * Based on the selected item, returns all sentences as annotated text object. Depending on the type of the passed object, this method calls one of the distinct
	 * subroutines. Important: when implementing new drilldown variants, need to add them here
	 * 
	 * @param item The object holding information for which to drill.
	 * @param page The result page.
	 * @param pageSize the amount of elements per page to load
	 * @return the sentences without duplicates, or null if none were found
	 */
	public List<AnnotatedText> getSentences(ItemModelInterface item, int page, int pageSize) {
		// Item types other than the three handled below leave temp null, so the method returns
		// null.
		List<AnnotatedText> temp = null;

		if (item instanceof ConceptModel) {
			ConceptModel concept = (ConceptModel) item;

			if (concept.isDriver()) {
				temp = getSentencesFromDriver(concept, page, pageSize);
			} else {
				temp = getSentencesFromConcept(concept, page, pageSize);
			}
		} else if (item instanceof MetaConceptModel) {
			temp = getSentencesFromMetaConcept((MetaConceptModel) item, page, pageSize);
		} else if (item instanceof PhraseModel) {
			temp = getSentencesFromPhrase((PhraseModel) item, page, pageSize);
		}
		List<AnnotatedText> result = null;
		// Removes duplicates by computeHash, keeping the first sentence with each hash and the
		// original order. A null or empty fetch gives null rather than an empty list.
		if (temp != null && !temp.isEmpty()) {
			result = new LinkedList<>();
			Set<Integer> hashSet = new HashSet<>();

			for (AnnotatedText ann : temp) {
				int annHash = ann.computeHash();
				if (hashSet.contains(annHash)) {
					continue;
				}

				hashSet.add(annHash);
				result.add(ann);
			}
		}
		return result;
	}

	private List<AnnotatedText> getSentencesFromConcept(ConceptModel concept, int page, int pageSize) {
		// The false flag selects concept tokens; getSentencesFromDriver makes the same call with
		// true.
		List<Token> cs = db.getConceptTokenByNameAndType(concept.getIdentifierName(), concept.getType(), false, ds.getJsonDataset(), page, pageSize);
		return getSentimentAnnotatedTextFromToken(cs);
	}

	private List<AnnotatedText> getSentencesFromDriver(ConceptModel driver, int page, int pageSize) {
		List<Token> cs = db.getConceptTokenByNameAndType(driver.getIdentifierName(), driver.getType(), true, ds.getJsonDataset(), page, pageSize);
		return getSentimentAnnotatedTextFromToken(cs);
	}

	private List<AnnotatedText> getSentencesFromPhrase(PhraseModel phrase, int page, int pageSize) {
		// Phrase sentences are looked up by concept name and driver name, using the concept's
		// type.
		List<Token> cs = db.getRelationTokenByNameAndType(phrase.getConcept().getIdentifierName(), phrase.getDriver().getIdentifierName(), phrase.getConcept().getType(),
				ds.getJsonDataset(), page, pageSize);

		return getSentimentAnnotatedTextFromToken(cs);
	}

	/**
	 * Returns the sentences of a meta concept.
	 *
	 * @param concept
	 * @param page
	 * @param pageSize
	 */
	private List<AnnotatedText> getSentencesFromMetaConcept(MetaConceptModel concept, int page, int pageSize) {
		boolean phraseConcepts = false;

		if (concept.getClusterableSubItems() == null) {
			return null;
		}

		// The first sub-item's type decides how the whole meta concept is queried.
		if (concept.getClusterableSubItems().get(0) instanceof PhraseModel) {
			phraseConcepts = true;
		}

		List<Token> cs;

		if (!phraseConcepts) {
			// Non-phrase meta concepts are queried by the meta concept's own identifier, covering
			// both its concept and driver tokens.
			cs = db.getConceptAndDriverTokenByName(concept.getIdentifierName(), ds.getJsonDataset(), page, pageSize);
		} else {
			cs = null;

			// Aus der Liste wird nur das erste Element genommen.
			// @TODO add possibility to browse all phrases, not just the first
			System.err.println(".. loading metaphrases");
			PhraseModel phrase = (PhraseModel) concept.getClusterableSubItems().get(0);
			cs = db.getRelationTokenByName(phrase.getConcept().getIdentifierName(), phrase.getDriver().getIdentifierName(), ds.getJsonDataset(), page, pageSize);
		}

		return getSentimentAnnotatedTextFromToken(cs);
	}

	/**
	 * Transforms a list of tokens into annotated text objects, coloured by the sentiment of each token. Null tokens are skipped.
	 * 
	 * @param sentenceTokens
	 */

	private List<AnnotatedText> getSentimentAnnotatedTextFromToken(List<Token> sentenceTokens) {
		List<AnnotatedText> annSentences = new LinkedList<>();

		// Tokens are converted in order, so the sentences keep the order in which the store
		// returned them.
		for (Token t : sentenceTokens) {
			if (t != null) {
				AnnotatedText sentence = getSentimentAnnotatedTextFromToken(t);
				annSentences.add(sentence);
			}
		}
		return annSentences;
	}

	private AnnotatedText getSentimentAnnotatedTextFromToken(Token t) {
		double sentiment = t.getSentiment();

		// Neutral colour for a sentiment of exactly 0; positive values switch to green and
		// negative values to red below.
		String baseColor = "#FBB03B";

		if (sentiment > 0.0) {
			baseColor = "#96BF1F";
		} else if (sentiment < 0.0) {
			baseColor = "#E32218";
		}

		// JavaFX inline style: rounded corners, horizontal padding, a gradient from the base
		// colour up to a 10% lighter shade, and white text.
		String cssStyle = "-fx-background-radius: 3; -fx-label-padding: 0 4 0 4; -fx-background-color: linear-gradient(to top, " + baseColor + ", derive(" + baseColor
				+ ", +10%)); -fx-text-fill: white;";

		return getAnnotatedTextFromToken(t, cssStyle);
	}

	private AnnotatedText getAnnotatedTextFromToken(Token t, String cssStyle) {
		TokenSentence ts = t.getTokenSentence();
		String sentenceString = ts.getSentence();
		int sentenceIndexStart = ts.getIdxStart();

		// Token indices are absolute, so the sentence start is subtracted to get positions inside
		// the sentence string. A sentence starting at 120 with a token spanning 125–130 is
		// highlighted at 5–10.
		int driverIndexStart = t.getFirstIndex() - sentenceIndexStart;
		int driverIndexEnd = t.getLastIndex() - sentenceIndexStart;

		AnnotatedText sentence = new AnnotatedText(sentenceString);
		sentence.setReviewId(t.getArticleID());

		// For relation tokens the target is highlighted as well, in the same style, before the
		// token's own span.
		if (t.getRelationTarget() != null) {
			int conceptIndexStart = t.getRelationTarget().getFirstIndex() - sentenceIndexStart;
			int conceptIndexEnd = t.getRelationTarget().getLastIndex() - sentenceIndexStart;

			sentence.addAnnotation(conceptIndexStart, conceptIndexEnd, cssStyle);
		}

		sentence.addAnnotation(driverIndexStart, driverIndexEnd, cssStyle);

		return sentence;
	}

	public ReviewModel getAnnotatedReviewText(int rid) {
		ReviewModelDAO dao = db.getAnnotatedReviewText(rid);
		List<Annotation> annotationModels = new LinkedList<>();

		// Annotations are copied only when the DAO, its annotation block and the inner list are
		// all present.
		if (dao != null && dao.getAnnotations() != null && dao.getAnnotations().getAnnotations() != null) {
			for (AnnotationDAO annDao : dao.getAnnotations().getAnnotations()) {
				annotationModels.add(new Annotation(annDao.getStartIndex(), annDao.getEndIndex(), annDao.getCss()));
			}
		}

		// The annotated text takes its source text and review id from the annotation block, while
		// the header fields are copied into a ReviewHeaderModel.
		AnnotatedText annotatedTextModel = new AnnotatedText(dao.getAnnotations().getSourceText());
		annotatedTextModel.setReviewId(dao.getAnnotations().getReviewId());
		annotatedTextModel.addAnnotations(annotationModels);

		ReviewHeaderModel headerModel = new ReviewHeaderModel(dao.getHeader().getId(), dao.getHeader().getTitle(), dao.getHeader().getSource(), dao.getHeader().getUrl(),
				dao.getHeader().getHash(), dao.getHeader().getOrder());
		headerModel.setDate(dao.getHeader().getDate());
		headerModel.setContentTeaser(dao.getHeader().getContentTeaser());

		ReviewModel model = new ReviewModel(dao.getId(), dao.getReviewText(), headerModel);
		model.setAnnotations(annotatedTextModel);
		return model;
	}

	/**
	 * determines the main language of the project, used for the project's sentiment bigrams
	 * 
	 * @return -1 if no main language is defined, otherwise the langID of the main language
	 */
	private int getLanguageID() {

		// -1 is kept when the metadata key is absent; callers test for -1 to skip
		// language-dependent sentiment storage.
		int langID = -1;

		String langIso = db.getMetadataByKey("ANALYSIS.MAIN_LANGUAGE");

		if (langIso != null) {
			// The main language's ISO string from project metadata is turned into the numeric id
			// used for sentiment bigrams.
			langID = LanguageUtils.getLanguageID(langIso);
		}

		return langID;

	}
	
	

}
