/*
 * Full text of one review, keyed by the same id as its header and holding a reference back to it.
 * Only the id is an observable property; the text and header are plain fields. Annotations are
 * optional and stay null until set, and hasAnnoations reports whether any are present.
 */
package tests.egger.InMap5.Modules.ReviewInspector.model;

import api.AnnotatedText;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;

public class ReviewModel {
    private IntegerProperty id;
    private String reviewText;    
    private ReviewHeaderModel header;
    private AnnotatedText annotations = null;
    
    /**
     * The id property is created first because setId writes through idProperty().
     */
    public ReviewModel(int id, String reviewText, ReviewHeaderModel header) {
        this.id =  new SimpleIntegerProperty();
        
        setId(id);
        setHeader(header);
        setReviewText(reviewText);
    }

    public IntegerProperty idProperty() {
        return this.id;
    }
    public int getId() {
        return this.idProperty().get();
    }
    public void setId(final int id) {
        this.idProperty().set(id);
    }

    public String getReviewText() {
        return reviewText;
    }

    public void setReviewText(String reviewText) {
        this.reviewText = reviewText;
    }

    public ReviewHeaderModel getHeader() {
        return header;
    }

    public void setHeader(ReviewHeaderModel header) {
        this.header = header;
    }

    public AnnotatedText getAnnotations() {
        return annotations;
    }

    public void setAnnotations(AnnotatedText annotations) {
        this.annotations = annotations;
    }

    /**
     * Returns true once setAnnotations has been given a non-null value; setting null again makes
     * it false.
     */
    public boolean hasAnnoations() {
        return getAnnotations() != null;
    }
    
}
