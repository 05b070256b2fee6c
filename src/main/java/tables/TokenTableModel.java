/*
 * Shows tokens as table rows, at most one per distinct sentence. Each row's key joins an id (the
 * parent's in single-row edits, the article id in setData) to its sentence, trimmed and
 * lowercased, with a colon. A set of these keys rejects rows whose sentence is already shown. The
 * add, set, remove, clear and bulk-set methods each keep the key set in step with the rows, so a
 * removed or replaced sentence can be shown again.
 */
package tables;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import tokenization.Token;

public class TokenTableModel extends MyAbstractTableModel<Token>{
	private static final String[] columns = {"reviewID", "source", "type", "sentence", "pos tag", "sentence sentiment", "concept", "driver", "sentiment"};
	
	private static final int IDX_RID = 0;
	private static final int IDX_SOURCE = 1;
	private static final int IDX_TYPE = 2;
	private static final int IDX_SENTENCE = 3;
	private static final int IDX_POS = 4;
	private static final int IDX_SENTENCE_SENTIMENT = 5;
	private static final int IDX_CONCEPT = 6;
	private static final int IDX_DRIVER = 7;
	private static final int IDX_SENTIMENT = 8;
	/**
	 * Keys of the sentences currently shown; for example, id 7 and sentence " Great Food " give
	 * the key "7:great food".
	 */
	private Set<String> setSentences = new HashSet<String>();
	
	
	public TokenTableModel(){
		super();
	}
	public TokenTableModel(Token[] data) {
		super(data);
	}

	public TokenTableModel(List<Token> data) {
		super(data);
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}

	@Override
	public String getColumnName(int col) {
		if(col >= 0 && col < getColumnCount())
			return columns[col];
		return null;
	}
	
	@Override
	public Object getValueAt(int row, int col) {
		if(col >= 0 && row >= 0 && row < getRowCount() && col < getColumnCount())
		{
			switch(col)
			{
				case(IDX_RID): return getData(row).getArticleID();
				// Returns the token itself for the sentence column, matching the Token class
				// reported by getColumnClass.
				case(IDX_SENTENCE): return getData(row);
				case(IDX_POS): return getData(row).getOrgPosTag();
				case(IDX_SENTENCE_SENTIMENT): return getData(row).getSentenceSentiment();
				// Concept is the relation target's base form when the token has one, otherwise the
				// token's own base form. The driver column then shows the token itself; e.g.
				// target "food" with token "great" gives concept "food" and driver "great".
				case(IDX_CONCEPT): 
					Token relationTarget = getData(row).getRelationTarget();
					return relationTarget == null ? getData(row).getBaseform() : relationTarget.getBaseform(); 
				case(IDX_DRIVER):
					relationTarget = getData(row).getRelationTarget();
					return relationTarget == null ? "" : getData(row).getBaseform();
				case(IDX_SOURCE):
					// Source codes 0, 1 and 2 map to labels; any other code shows the numeric
					// sentiment instead.
					switch(getData(row).getSource())
					{
						case 0: return "TEXT".intern();
						case 1: return "PRO";
						case 2: return "CONTRA";
						default: return getData(row).getSentiment();
					}
				case(IDX_SENTIMENT):
					// Values below -0.01 read CONTRA and all others read PRO; e.g. -0.5 gives
					// CONTRA, while 0.0 and 0.3 both give PRO.
					double sentiment = getData(row).getSentiment();
					if(sentiment < -0.01) return "CONTRA";
					else if(sentiment > 0.01) return "PRO";
					else return "PRO";
				case(IDX_TYPE):
				default: return getData(row).getSentiment();
			}
		}
		return null;
	}
	
	@Override
	public Class<?> getColumnClass(int col) {
		switch(col){
			case(IDX_RID): return Integer.class;
			case(IDX_SENTENCE): return Token.class;
			case(IDX_POS): return String.class;
			case(IDX_SENTENCE_SENTIMENT): return Double.class;
			case(IDX_CONCEPT): return String.class;
			case(IDX_DRIVER): return String.class;
			case(IDX_SENTIMENT): return String.class;
			case(IDX_SOURCE): return String.class;
			case(IDX_TYPE): return Float.class;
		}
		return String.class;
	}
	
	@Override
	public boolean addRow(Token t) {
		boolean added = false;
		// The token is rejected without any change when it is null, already present, has no
		// sentence, or its sentence key is taken. Its key is recorded only when the base class
		// accepts the row.
		if(t != null && !super.contains(t))
		{
			String sen = t.getSentence(null);
			if(sen != null)
			{
				sen = t.getParent(null).getId() + ":" + sen.trim().toLowerCase();
				if(!setSentences.contains(sen))
				{
					added = super.addRow(t);
					if(added)
						setSentences.add(sen);
				}
			}
		}
		return added;
	}

	@Override
	public Token setRow(int row, Token t) {
		if(row >= 0 && row < this.getRowCount() && t!= null && !super.contains(t))
		{
			String sen = t.getSentence(null);
			if(sen != null)
			{
				sen = t.getParent(null).getId() + ":" + sen.trim().toLowerCase();
				if(!setSentences.contains(sen))
				{
					// The replaced token's key is dropped afterwards so that its sentence may be
					// added again later.
					Token ret = super.setRow(row, t);
					setSentences.add(sen);
					if(ret != null)
					{
						sen = ret.getSentence(null);
						if(sen != null)
						{
							sen = ret.getParent(null).getId() + ":" + sen.trim().toLowerCase();
							setSentences.remove(sen);
						}
							
					}
					fireTableRowsUpdated(row, row);
					return ret;
				}
			}
		}
		return null;
	}
	
	@Override
	public Token removeRow(int row) {
		if(row >= 0 && row < getRowCount())
		{
			// The removed token's key is freed so that the same sentence can be added again.
			Token ret = super.removeRow(row);
			if(ret != null)
			{
				String sen = ret.getSentence(null);
				if(sen != null)
				{
					sen = ret.getParent(null).getId() + ":" + sen.trim().toLowerCase();
					setSentences.remove(sen);
				}
					
			}
			fireTableRowsDeleted(row, row);
			return ret;
		}
		return null;
	}
	
	@Override
	public void clearData() {
		setSentences.clear();
		super.clearData();
	}
	
	@Override
	public int setData(Collection<Token> newData) {
		setSentences.clear();
		// Builds a filtered copy: null tokens and tokens without a sentence are dropped, and of
		// several tokens sharing a key only the first in iteration order is kept. A null
		// collection is passed through as null.
		List<Token> lt = new LinkedList<Token>();
		if(newData != null)
		for(Token t : newData)
		{
			if(t == null)
				continue;
			String sen = t.getSentence(null);
			if(sen == null)
				continue;
			sen = t.getArticleID() + ":" + sen.trim().toLowerCase();
			if(setSentences.contains(sen))
				continue;
			setSentences.add(sen);
			lt.add(t);
		}
		return super.setData(newData != null ? lt : null);
	}
	

}
