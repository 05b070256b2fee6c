// Stand-in for the client of the maker's word-embeddings service: similar words by cosine similarity over a word-vector file.
package com.insius.services.wordembeddings.client;

import com.insius.servcies.wordembeddings.api.WordEntry;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Finds similar words in a word-vector text file: one word per line followed by the numbers of its vector, separated
 * by blanks (a first line of two numbers, word count and dimension, is skipped). Words are compared in lower case.
 * The model argument is not used (one file per service). On any failure the answer is an empty list.
 */
public class WordEmbeddingsClient {
	private final String file;
	private Map<String, double[]> vectors = null;

	WordEmbeddingsClient(String file) {
		this.file = file;
	}

	/**
	 * The topN words most similar to the word (of a positive similarity), the most similar first.
	 */
	public List<WordEntry> getSimilarWords(String model, int topN, String word) {
		List<WordEntry> result = getSimilarWords(Collections.singletonList(word), Float.MIN_VALUE);
		return result.subList(0, Math.min(Math.max(topN, 0), result.size()));
	}

	/**
	 * The words whose similarity to the (normalised) mean vector of the words is at least minSimilarity,
	 * the most similar first.
	 */
	public List<WordEntry> getSimilarWords(String model, float minSimilarity, List<String> words) {
		return getSimilarWords(words, minSimilarity);
	}

	private List<WordEntry> getSimilarWords(List<String> words, float minSimilarity) {
		List<WordEntry> result = new ArrayList<>();
		Map<String, double[]> vectors = load();
		Set<String> asked = new HashSet<>();
		double[] mean = null;
		for (String w : words) {
			double[] v = vectors.get(w.toLowerCase(Locale.ROOT));
			asked.add(w.toLowerCase(Locale.ROOT));
			if (v != null) {
				mean = mean == null ? new double[v.length] : mean;
				for (int i = 0; i < v.length && i < mean.length; i++) {
					mean[i] += v[i];
				}
			}
		}
		if (mean == null) {
			return result;
		}
		normalise(mean);
		for (Map.Entry<String, double[]> e : vectors.entrySet()) {
			if (asked.contains(e.getKey()) || e.getValue().length != mean.length) {
				continue;
			}
			double similarity = 0;
			for (int i = 0; i < mean.length; i++) {
				similarity += mean[i] * e.getValue()[i];
			}
			if (similarity >= minSimilarity) {
				result.add(new WordEntry(e.getKey(), (float) similarity));
			}
		}
		Collections.sort(result);
		return result;
	}

	/** the vectors of the file (normalised), empty if it cannot be read */
	private synchronized Map<String, double[]> load() {
		if (vectors != null) {
			return vectors;
		}
		vectors = new HashMap<>();
		if (file == null) {
			System.err.println("word embeddings: no vector file set");
			return vectors;
		}
		try {
			for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
				String[] f = line.trim().split("\\s+");
				if (f.length < 3) {
					continue;
				}
				double[] v = new double[f.length - 1];
				for (int i = 1; i < f.length; i++) {
					v[i - 1] = Double.parseDouble(f[i]);
				}
				normalise(v);
				vectors.put(f[0].toLowerCase(Locale.ROOT), v);
			}
		} catch (IOException | NumberFormatException e) {
			System.err.println("word embeddings: cannot read " + file + ": " + e);
			vectors.clear();
		}
		return vectors;
	}

	private static void normalise(double[] v) {
		double norm = 0;
		for (double x : v) {
			norm += x * x;
		}
		norm = Math.sqrt(norm);
		for (int i = 0; norm > 0 && i < v.length; i++) {
			v[i] /= norm;
		}
	}
}
