/*
 * Selects reviews of one product. The product string is passed to parameters() under the key
 * "product" and exposed through getProduct.
 */
package datasets.review;

import api.datasets.Dataset;

import general.GenData;

import java.util.Map;

/** The reviews of a product. */
public class ReviewProductDataset extends Dataset {
	private final String product;

	public ReviewProductDataset(GenData db, String product) {
		super(db, 105, "Product");
		this.product = product;
	}

	public String getProduct() {
		return product;
	}

	@Override
	protected Map<String, String> getParameters() {
		return parameters("product", product);
	}
}
