// Stand-in for the word entry of the maker's word-embeddings service API (package name spelt as the program imports it).
package com.insius.servcies.wordembeddings.api;

import java.util.Objects;

/** A word with its similarity to the words asked for; ordered by falling similarity, then by word. */
public class WordEntry implements Comparable<WordEntry> {
	private final String word;
	private final float similarity;

	public WordEntry(String word, float similarity) {
		this.word = word;
		this.similarity = similarity;
	}

	public String getWord() {
		return word;
	}

	public float getSimilarity() {
		return similarity;
	}

	@Override
	public int compareTo(WordEntry o) {
		int c = Float.compare(o.similarity, similarity);
		return c != 0 ? c : word.compareTo(o.word);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof WordEntry && ((WordEntry) o).word.equals(word) && ((WordEntry) o).similarity == similarity;
	}

	@Override
	public int hashCode() {
		return Objects.hash(word, similarity);
	}

	@Override
	public String toString() {
		return word + " (" + similarity + ")";
	}
}
