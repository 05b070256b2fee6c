/*
 * Holds one review row as read from the database: its text fields, flags, classifier scores and
 * the generic feature columns. The package-private constructor reads the current row of a
 * ResultSet. It always reads the text columns, and reads the flag, score and feature columns only
 * when the row has a column labelled ugc. Setters change only this object's fields, not the stored
 * row.
 */
package general;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

/**
 * One review (document) of a project with its flags and the generic feature columns f1 … f10.
 */
public class Review {
	private int id;
	private String title, content, date, url, source, author, brandname, productname;
	/**
	 * Both default to true, the values kept when the query has no ugc column.
	 */
	private boolean ugc = true, onTopic = true;
	/**
	 * Boxed so that null marks a row read without the flag columns. When they are read, getBoolean
	 * turns SQL NULL into false, so they are then never null.
	 */
	private Boolean reviewedUgc, reviewedOntopic, bookmarked;
	/**
	 * scoreUgc and scoreOnTopic come from getFloat, which gives 0 for SQL NULL, while f6v and f7v
	 * stay null for NULL.
	 */
	private Float scoreUgc, scoreOnTopic, f6v, f7v;
	private Boolean f1, f2, f4, f5, f6, f7, f8, f9, f10;
	private Integer f1v, f2v, f3, f4v, f5v, f8v;
	private String f9v;

	/**
	 * Reads the current row of a query over the table review or unfiltered_document (columns the query
	 * lacks keep their defaults).
	 */
	Review(ResultSet rs) throws SQLException {
		// Collects the labels of the result's columns so that the optional block below runs only
		// for queries that select the flag columns. The lookup is case-sensitive.
		ResultSetMetaData md = rs.getMetaData();
		Set<String> c = new HashSet<>();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			c.add(md.getColumnLabel(i));
		}
		// These columns are read unconditionally, so a query lacking any of them makes this
		// constructor throw SQLException. The column brand fills brandname and product fills
		// productname.
		id = rs.getInt("id");
		title = rs.getString("title");
		content = rs.getString("content");
		date = rs.getString("date");
		url = rs.getString("url");
		source = rs.getString("source");
		author = rs.getString("author");
		brandname = rs.getString("brand");
		productname = rs.getString("product");
		// Only ugc is tested: a row that has ugc but lacks any other column read below makes the
		// constructor throw SQLException.
		if (c.contains("ugc")) {
			ugc = rs.getBoolean("ugc");
			onTopic = rs.getBoolean("ontopic");
			reviewedUgc = rs.getBoolean("reviewed_ugc");
			reviewedOntopic = rs.getBoolean("reviewed_ontopic");
			bookmarked = rs.getBoolean("bookmarked");
			scoreUgc = rs.getFloat("score_ugc");
			scoreOnTopic = rs.getFloat("score_ontopic");
			f1 = rs.getBoolean("f1");
			f2 = rs.getBoolean("f2");
			f4 = rs.getBoolean("f4");
			f5 = rs.getBoolean("f5");
			f6 = rs.getBoolean("f6");
			f7 = rs.getBoolean("f7");
			f8 = rs.getBoolean("f8");
			f9 = rs.getBoolean("f9");
			f10 = rs.getBoolean("f10");
			// getObject with a target type keeps SQL NULL as null, whereas getInt would give 0.
			f1v = rs.getObject("f1v", Integer.class);
			f2v = rs.getObject("f2v", Integer.class);
			f3 = rs.getObject("f3", Integer.class);
			f4v = rs.getObject("f4v", Integer.class);
			f5v = rs.getObject("f5v", Integer.class);
			f6v = rs.getObject("f6v", Float.class);
			f7v = rs.getObject("f7v", Float.class);
			f8v = rs.getObject("f8v", Integer.class);
			f9v = rs.getString("f9v");
		}
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public String getUrl() {
		return url;
	}

	public String getSource() {
		return source;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getBrandname() {
		return brandname;
	}

	public String getProductname() {
		return productname;
	}

	public boolean isUgc() {
		return ugc;
	}

	public void setUgc(boolean ugc) {
		this.ugc = ugc;
	}

	public boolean isOnTopic() {
		return onTopic;
	}

	public void setOnTopic(boolean onTopic) {
		this.onTopic = onTopic;
	}

	public Boolean isReviewedUgc() {
		return reviewedUgc;
	}

	public void setReviewedUgc(Boolean reviewedUgc) {
		this.reviewedUgc = reviewedUgc;
	}

	public Boolean isReviewedOntopic() {
		return reviewedOntopic;
	}

	public void setReviewedOntopic(Boolean reviewedOntopic) {
		this.reviewedOntopic = reviewedOntopic;
	}

	public Boolean isBookmarked() {
		return bookmarked;
	}

	public void setBookmarked(Boolean bookmarked) {
		this.bookmarked = bookmarked;
	}

	public Float getScoreUgc() {
		return scoreUgc;
	}

	public Float getScoreOnTopic() {
		return scoreOnTopic;
	}

	public Boolean isF1() {
		return f1;
	}

	public Integer getF1v() {
		return f1v;
	}

	public Boolean isF2() {
		return f2;
	}

	public Integer getF2v() {
		return f2v;
	}

	public Integer getF3() {
		return f3;
	}

	public Boolean isF4() {
		return f4;
	}

	public Integer getF4v() {
		return f4v;
	}

	public Boolean isF5() {
		return f5;
	}

	public Integer getF5v() {
		return f5v;
	}

	public Boolean isF6() {
		return f6;
	}

	public Float getF6v() {
		return f6v;
	}

	public Boolean isF7() {
		return f7;
	}

	public Float getF7v() {
		return f7v;
	}

	public Boolean isF8() {
		return f8;
	}

	public Integer getF8v() {
		return f8v;
	}

	public Boolean isF9() {
		return f9;
	}

	public String getF9v() {
		return f9v;
	}

	public Boolean isF10() {
		return f10;
	}
}
