/*
 * Holds paging state as JavaFX properties that views can bind to: the current page, the page
 * count, the item count, the page size and a loading flag. The page count is ceil(items / size),
 * and never less than 1. It is computed in the constructor and again whenever setTotalNoItems
 * runs. nextPage and prevPage move the current page one step within 1..totalPages and report
 * whether they moved.
 */
package tests.egger.InMap5.Widgets.AnnotatedText.Model;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;

public class GenericPagerModel {
    private SimpleIntegerProperty currentPage = new SimpleIntegerProperty(0);
    private SimpleIntegerProperty totalPages = new SimpleIntegerProperty();
    private SimpleIntegerProperty totalNoItems;
    private SimpleIntegerProperty pageSize;
    private SimpleBooleanProperty loading;

    /**
     * The start page is stored as given, with no range check. For example, 25 items at page size
     * 10 give ceil(2.5) = 3 pages, and 0 items still give 1 page because of the max with 1.
     */
    public GenericPagerModel(int internalStartPage, int pageSize, int totalItems) {
        totalNoItems = new SimpleIntegerProperty(totalItems);
        this.pageSize = new SimpleIntegerProperty(pageSize);
        loading = new SimpleBooleanProperty(false);
        setTotalPages(Math.max((int)Math.ceil((double)getTotalNoItems() / pageSize), 1));
        setCurrentPage(internalStartPage);
    }

    /**
     * Advances only while the current page is below totalPages, so on page 3 of 3 it returns false
     * and leaves the page unchanged.
     */
    public boolean nextPage() {
        if (getCurrentPage() < getTotalPages()) {
            setCurrentPage(getCurrentPage() + 1);
            return true;
        }

        return false;
    }

    /**
     * Stops at page 1; there it returns false without changing the current page.
     */
    public boolean prevPage() {
        if (getCurrentPage() > 1) {
            setCurrentPage(getCurrentPage() - 1);
            return true;
        }
        return false;
    }

    public SimpleIntegerProperty currentPageProperty() {
        return currentPage;
    }

    public int getCurrentPage() {
        return currentPageProperty().get();
    }

    public void setCurrentPage(int currentPage) {
        currentPageProperty().set(currentPage);
    }

    public SimpleIntegerProperty totalPagesProperty() {
        return totalPages;
    }

    public int getTotalPages() {
        return totalPagesProperty().get();
    }

    public void setTotalPages(int totalPages) {
        totalPagesProperty().set(totalPages);
    }

    public SimpleIntegerProperty totalNoItemsProperty() {
        return totalNoItems;
    }

    public int getTotalNoItems() { return totalNoItemsProperty().get(); }

    /**
     * Recomputes totalPages with the current page size, so 41 items at size 20 give 3 pages. The
     * current page is left as it is.
     */
    public void setTotalNoItems(int totalNoItems) {
        totalNoItemsProperty().set(totalNoItems);
        setTotalPages(Math.max((int)Math.ceil((double)getTotalNoItems() / getPageSize()), 1));
    }

    public SimpleIntegerProperty pageSizeProperty() {
        return pageSize;
    }

    public int getPageSize() { return pageSizeProperty().get(); }

    public void setPageSize(int pageSize)
    {
        pageSizeProperty().set(pageSize);
    }

    public SimpleBooleanProperty loadingProperty() {
        return loading;
    }

    public boolean isLoading() { return loadingProperty().get(); }

    public void setLoading(boolean loading) {
        loadingProperty().set(loading);
    }
}
