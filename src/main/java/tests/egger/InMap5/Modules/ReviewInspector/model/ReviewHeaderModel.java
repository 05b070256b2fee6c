/*
 * Observable header data for one review. Views bind labels to the title, source, URL, date and
 * teaser properties, so a setter call updates every bound label. The loader in ReviewPagerModel
 * fills the header and then links it to its ReviewModel. The date and teaser are not constructor
 * arguments, so they stay null until setDate and setContentTeaser are called.
 */
package tests.egger.InMap5.Modules.ReviewInspector.model;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class ReviewHeaderModel {
    private IntegerProperty id;
    private StringProperty  title;
    private StringProperty contentTeaser;
    private StringProperty  source;
    private StringProperty  url;
    private StringProperty  hash;
    private StringProperty  date;
    private IntegerProperty order;
    /**
     * Stays null until setReview is called. ReviewPagerModel calls it right after building the
     * ReviewModel that points back to this header, so the two objects reference each other.
     */
    private ReviewModel review = null;
    
    /**
     * Every property must be created before the setters run, because each setter writes through
     * its xProperty() accessor and would hit a null field otherwise.
     */
    public ReviewHeaderModel(int id, String title,  String source, String url, String hash, int order) {
        this.id =  new SimpleIntegerProperty();
        this.title =  new SimpleStringProperty();
        this.contentTeaser = new SimpleStringProperty();
        this.source =  new SimpleStringProperty();
        this.url =  new SimpleStringProperty();
        this.hash =  new SimpleStringProperty();
        this.date = new SimpleStringProperty();
        this.order = new SimpleIntegerProperty();
        
        setId(id);
        setTitle(title);
        setSource(source);
        setUrl(url);
        setHash(hash);
        setOrder(order);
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
    public StringProperty titleProperty() {
        return this.title;
    }
    public String getTitle() {
        return this.titleProperty().get();
    }
    public void setTitle(final String title) {
        this.titleProperty().set(title);
    }
    
    public StringProperty sourceProperty() {
        return this.source;
    }
    
    public String getSource() {
        return this.sourceProperty().get();
    }
    
    public void setSource(final String source) {
        this.sourceProperty().set(source);
    }
    

    public StringProperty urlProperty() {
        return this.url;
    }
    
    public String getUrl() {
        return this.urlProperty().get();
    }
    
    public void setUrl(final String url) {
        this.urlProperty().set(url);
    }
    


    public StringProperty hashProperty() {
        return this.hash;
    }
    
    public String getHash() {
        return this.hashProperty().get();
    }
    
    public void setHash(final String hash) {
        this.hashProperty().set(hash);
    }
    

    public IntegerProperty orderProperty() {
        return this.order;
    }
    public int getOrder() {
        return this.orderProperty().get();
    }
    public void setOrder(final int order) {
        this.orderProperty().set(order);
    }
    

    public StringProperty dateProperty() {
        return this.date ;
    }
    
    public String getDate() {
        return this.dateProperty().get();
    }
    
    public void setDate(final String date) {
        this.dateProperty().set(date);
    }

    public StringProperty contentTeaserProperty() {
        return this.contentTeaser;
    }
    
    public String getContentTeaser() {
        return this.contentTeaserProperty().get() ;
    }
    
    /**
     * Each CR and LF is removed on its own and nothing is put in its place, so "good\r\nvalue"
     * becomes "goodvalue" and the words on either side of a break run together. A null teaser is
     * stored as null and not turned into an empty string.
     */
    public void setContentTeaser(final String contentTeaser) {
        // the teaser is shown on a single line, so line breaks are stripped
        this.contentTeaserProperty().set(contentTeaser == null ? null: contentTeaser.replaceAll("(\\r|\\n)", ""));
    }

    public ReviewModel getReview() {
        return review;
    }

    /**
     * Only replaces the reference. The review's own header field is not updated, so callers set
     * both sides, as loadPage does.
     */
    public void setReview(ReviewModel review) {
        this.review = review;
    }
    
    
}
