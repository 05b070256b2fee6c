/*
 * Wraps a WordEntry as a sortable two-column table row of word and similarity. Equality, hashing,
 * ordering and text all delegate to the wrapped entry. When no entry is wrapped, the getters
 * return null or 0.0f instead of failing.
 */
package controller;

import com.insius.servcies.wordembeddings.api.WordEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import tables.TableRow;

public class WordEntryTableRow implements Comparable<WordEntryTableRow>, TableRow {

	private WordEntry wordEntry = null;
	
	/**
	 * Shared by every row. Arrays.asList gives a fixed-size list, so callers of getColumns cannot
	 * add or remove names.
	 */
	private static final List<String> columns = Arrays.asList(new String[] { "word", "similarity" });
	
	public static List<WordEntryTableRow> convertWordEntryList(List<WordEntry> sourceList) {
		// A null or empty source gives an immutable empty list. Null elements are skipped, so the
		// result can be shorter than the source.
		if((sourceList == null) || (sourceList.size() == 0)) return Collections.emptyList();
		
		List<WordEntryTableRow> targetList = new ArrayList<>(sourceList.size());
		for(WordEntry wordEntry: sourceList) {
			if(wordEntry == null) continue;
			targetList.add(new WordEntryTableRow(wordEntry));
		}
		
		return targetList; 
	}
	
	public WordEntryTableRow(WordEntry wordEntry) {
		setWordEntry(wordEntry);
	}
	public void setWordEntry(WordEntry wordEntry) {
		this.wordEntry = wordEntry;
	}
	public WordEntry getWordEntry() {
		return wordEntry;
	}

	public float getSimilarity() {
		return getWordEntry() == null ? 0.0f : getWordEntry().getSimilarity();
	}
	
	public String getWord() {
		return getWordEntry() == null ? null : getWordEntry().getWord();
	}
	
	@Override
	public int hashCode() {
		return getWordEntry() == null ? -1 : getWordEntry().hashCode(); 
	}
	
	@Override
	public boolean equals(Object obj) {
		// A row with no entry equals nothing, not even itself.
		if(getWordEntry() == null) return false;

		// Both another row and a bare WordEntry are accepted, and each is compared against the
		// wrapped entry.
		if((obj == null) || !((obj instanceof WordEntryTableRow) || (obj instanceof WordEntry))) {
			return false;
		}
		if(obj instanceof WordEntryTableRow) {
			WordEntryTableRow we = (WordEntryTableRow)obj;
			if(we.getWordEntry() == null) return false; 
			return getWordEntry().equals(we.getWordEntry());
		}
		if(obj instanceof WordEntry) {
			WordEntry we = (WordEntry)obj;
			return getWordEntry().equals(we);
		}
		
		return false;
	}
	
	@Override
	public String toString() {
		return getWordEntry() == null ? "NULL" : getWordEntry().toString(); 
	}
	
	@Override
	public int compareTo(WordEntryTableRow o) {
		// A null argument sorts after this row.
		if(o == null) return -1;
		
		// Rows without an entry sort after rows that have one, and two empty rows compare as
		// equal.
		if((getWordEntry() == null) || (o.getWordEntry() == null)) {
			if((getWordEntry() == null) && (o.getWordEntry() == null)) return 0;
			if(getWordEntry() == null) return 1;
			return -1;
		}
		
		return getWordEntry().compareTo(o.getWordEntry());
	}

	@Override
	public Object getData(int column) {
		// Index 1 gives the similarity boxed as a Float. Any other index, including 0, negatives
		// and out-of-range values, gives the word.
		switch(column) {
			case 1: return Float.valueOf(getSimilarity());
			
			default: return getWord();
		}
	}

	@Override
	public List<String> getColumns() {
		return columns;
	}
	
}
