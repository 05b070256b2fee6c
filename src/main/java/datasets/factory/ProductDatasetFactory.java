/*
 * Picks product names found in reviews, shown in one product column and filtered on column 0; each
 * chosen product becomes a ReviewProductDataset, and several are always combined as a union.
 */
package datasets.factory;

import api.datasets.Dataset;

import datasets.review.ReviewProductDataset;

import general.GenData;

import java.awt.Window;
import java.util.List;

import tables.MyAbstractTableModel;
import tables.ObjectTableModel;

public class ProductDatasetFactory extends ListDatasetFactory<String> {
	
	public ProductDatasetFactory(Window owner, GenData db){
		super(owner, db, "Product Dataset Factory", 0, true);		
	}
	
	
	@Override
	protected MyAbstractTableModel<String> createEmptyTableModel() {
		return new ObjectTableModel<String>("product");
	}
	
	
	@Override
	protected List<String> getAvailableData() {		
		if(db == null) return null;
		return db.getProductsFromReviews(); 
	}
	
	
	@Override
	protected Dataset createDataset(String data) {		
		// Returns null without a database or a product name.
		if(db == null || data == null) return null;
		
		return new ReviewProductDataset(db, data);
	}


	@Override
	protected String getDataName(boolean plural) {
		if(plural)
			return "Products";
		else
			return "Product";
	}
}
