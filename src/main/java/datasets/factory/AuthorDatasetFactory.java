/*
 * Lists the authors found in the database's reviews in a one-column table and turns a chosen
 * author name into a ReviewAuthorDataset. If there is no database, the list is null; if there is
 * also no chosen name, the dataset is null.
 */
package datasets.factory;

import api.datasets.Dataset;

import datasets.review.ReviewAuthorDataset;

import general.GenData;

import java.awt.Window;
import java.util.List;

import tables.MyAbstractTableModel;
import tables.ObjectTableModel;

public class AuthorDatasetFactory extends ListDatasetFactory<String> {
	
	public AuthorDatasetFactory( Window owner, GenData db ) {
		super( owner, db, "Author Dataset Factory", 0, true );
	}

	@Override
	protected MyAbstractTableModel<String> createEmptyTableModel() {
		return new ObjectTableModel<String>("author");
	}

	@Override
	protected List<String> getAvailableData() {
		if( db == null )
			return null;
		else
			return db.getAuthorsFromReviews();
	}

	@Override
	protected Dataset createDataset(String data) {
		if( db == null || data == null )
			return null;
		else
			return new ReviewAuthorDataset(db, data);
	}

	/**
	 * Gives the singular or plural label for the listed data, chosen by the plural flag.
	 */
	@Override
	protected String getDataName(boolean plural) {
		if( plural )
			return "Authors";
		else
			return "Author";
	}
	
}
