/*
 * Loads reviews of a dataset page by page from the database on a background Task and publishes the
 * results as observable lists and counters for the views. loadPage queries the total count and one
 * page of headers, then fetches each full review to build linked header and review models. On
 * success it replaces both lists and recomputes the page totals on the JavaFX thread. currentTask
 * marks the newest load, and results or failures from any older load are ignored. The page starts
 * at 0 after construction or setDataset, and nextPage moves it to 1.
 */
package tests.egger.InMap5.Modules.ReviewInspector.model;

import api.datasets.Dataset;

import general.GenData;
import general.Review;

import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;

import manualAnalysis.ReviewHeader;

public class ReviewPagerModel {
    public ObservableList<ReviewModel> reviews;
    public ObservableList<ReviewHeaderModel>   headers;
    int DEFAULT_PAGE_SIZE = 30;
    int START_PAGE = 1;
    
    private SimpleIntegerProperty currentPage;
    private SimpleIntegerProperty totalPages;
    private SimpleIntegerProperty totalNoReviews;
    private SimpleIntegerProperty currentMaxReview;
    private SimpleIntegerProperty pageSize;
    
    /**
     * Set to true when the current task starts running. It is set back to false when the current
     * task succeeds or fails.
     */
    private SimpleBooleanProperty loading = new SimpleBooleanProperty();
    
    /**
     * The most recently started load. It is compared by identity in the task handlers so that only
     * this load may change the lists.
     */
    private Task<PageData> currentTask;
    
    Dataset d;
    GenData db;
    
    public ReviewPagerModel(GenData db, Dataset d) {
        this.d = d;
        this.db = db;
        
        this.reviews = FXCollections.observableArrayList();
        this.headers = FXCollections.observableArrayList();
        
        this.currentPage = new SimpleIntegerProperty(0);
        this.totalPages = new SimpleIntegerProperty();
        this.totalNoReviews = new SimpleIntegerProperty();
        this.currentMaxReview = new SimpleIntegerProperty();
        this.pageSize = new SimpleIntegerProperty(DEFAULT_PAGE_SIZE);
    }
    
    /**
     * Clears the lists and resets the page to 0 but loads nothing, so nextPage or loadPage must
     * follow. The totals from the previous dataset stay until the next successful load.
     */
    public void setDataset(GenData db, Dataset d) {
        this.d = d;
        this.db = db;
        
        this.reviews.clear();
        this.headers.clear();
        setCurrentPage(0);
    }
    
    /**
     * call() runs on the thread started at the end of this method, while the handlers set below
     * run on the JavaFX application thread, as Task guarantees.
     */
    public void loadPage() {
        Task<PageData> t = new Task<PageData>() {
            @Override
            protected PageData call() throws Exception {
                PageData page = new PageData(ReviewPagerModel.this);
                
                page.totalNoReviews = db.getNumberOfReviewsInDataset(d.
                        getJsonDataset());
                
                // The page number and size are read when the task runs, not when loadPage is
                // called.
                List<ReviewHeader> rhs = db.getReviewHeaderPageByDataset(d.
                        getJsonDataset(),
                        getCurrentPage(),
                        getPageSize(), true);
    
                for(ReviewHeader rh: rhs) {
                    // Makes one extra lookup per header to get the content, URL and date that the
                    // header row does not carry.
                    Review r = db.getReviewByID(rh.getId());
                    
                    ReviewHeaderModel rhm = new ReviewHeaderModel(
                    rh.getId(),
                    rh.getTitle(), rh.getSource(),
                    r.getUrl(), rh.getHash(), rh.getOrder());
                    // The teaser holds at most the first 100 characters. For example, content of
                    // length 40 gives substring(0, 40), the whole text, and content of length 500
                    // gives its first 100 characters.
                    rhm.setContentTeaser(r.getContent().substring(0,
                            Math.min(r.getContent().length(), 100)));
                    rhm.setDate(r.getDate());
                    
                    ReviewModel rM1 = new ReviewModel(
                            rh.getId(),
                            r.getContent(),
                            rhm);
                    rhm.setReview(rM1);
                    page.reviews.add(rM1);
                    page.headers.add(rhm);
                }
                
                return page;
            }
        };
        
        // Cancels the earlier load so that it does not reach the succeeded state. The identity
        // checks in the handlers cover any task that finishes anyway.
        if(currentTask != null) {
            currentTask.cancel();
        }
        currentTask = t;
        
        t.setOnRunning(event -> {
            setLoading(true);
        });
        
        // A failed load only clears the spinner if it is still the latest. A newer load that is
        // still running keeps loading set to true.
        t.setOnFailed(event -> {
            t.getException().printStackTrace();
            if(t == currentTask) {
                setLoading(false);
            }
        });
        
        t.setOnSucceeded(event -> {
            if(t != currentTask) {
                return;
            }
            try {
                PageData page = t.get();
                
                // The old page is cleared before the new entries are added, so the lists hold
                // exactly one page. The clear is also the removal that makes ReviewHeaderListView
                // scroll back to the top.
                reviews.clear();
                headers.clear();

                setTotalNoReviews(page.totalNoReviews);
                // With 45 reviews and a page size of 30 this gives ceil(1.5) = 2 pages. With 0
                // reviews it gives max(1, 0) = 1, so the label never shows 0 pages after a load.
                setTotalPages(Math.max(1, (int) Math.ceil(getTotalNoReviews() / (double) getPageSize())));
                // This is the index of the last review covered by this page. With a page size of
                // 30, page 2 and 45 reviews, it is min(60, 45) = 45.
                setCurrentMaxReview(Math.min(getPageSize() * getCurrentPage(), getTotalNoReviews()));

                reviews.addAll(page.reviews);
                headers.addAll(page.headers);
                setLoading(false);

            } catch(Exception e) {
                e.printStackTrace();
            }
        });
        
        // Each call starts its own thread for the task.
        new Thread(t).start();
    }
    
    /**
     * Before any load, totalPages is 0, so the bound max(1, 0) = 1 lets page 0 advance to 1. On
     * page 2 of 2 the condition fails and nothing loads.
     */
    public void nextPage() {
        if(getCurrentPage() < Math.max(1, getTotalPages())) {
            setCurrentPage(getCurrentPage() + 1);
            loadPage();
        }
    }
    
    /**
     * The lower bound is 1, so paging back never returns to the initial page 0.
     */
    public void prevPage() {
        if(getCurrentPage() > 1) {
            setCurrentPage(getCurrentPage() - 1);
            loadPage();
        }
    }

    public SimpleIntegerProperty currentPageProperty() {
        return this.currentPage;
    }
    public int getCurrentPage() {
        return this.currentPageProperty().get();
    }
    public void setCurrentPage(final int currentPage) {
        this.currentPageProperty().set(currentPage);
    }

    public SimpleIntegerProperty totalNoReviewsProperty() {
        return this.totalNoReviews;
    }
    public int getTotalNoReviews() {
        return this.totalNoReviewsProperty().get();
    }
    public void setTotalNoReviews(final int totalNoReviews) {
        this.totalNoReviewsProperty().set(totalNoReviews);
    }

    
    public SimpleIntegerProperty totalPagesProperty() {
        return this.totalPages;
    }
    public int getTotalPages() {
        return this.totalPagesProperty().get();
    }
    public void setTotalPages(final int totalPages) {
        this.totalPagesProperty().set(totalPages);
    }

    public SimpleIntegerProperty currentMaxReviewProperty() {
        return this.currentMaxReview;
    }
    public int getCurrentMaxReview() {
        return this.currentMaxReviewProperty().get();
    }
    public void setCurrentMaxReview(final int currentMaxReview) {
        this.currentMaxReviewProperty().set(currentMaxReview);
    }
        
    public SimpleIntegerProperty pageSizeProperty() {
        return this.pageSize;
    }
    public int getPageSize() {
        return this.pageSizeProperty().get();
    }
    public void setPageSize(final int pageSize) {
        this.pageSizeProperty().set(pageSize);
    }
    
    public SimpleBooleanProperty loadingProperty() {
        return this.loading;
    }
    public boolean isLoading() {
        return this.loadingProperty().get();
    }
    public void setLoading(final boolean loading) {
        this.loadingProperty().set(loading);
    }
}
