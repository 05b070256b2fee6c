/*
 * Reviews from the start date, inclusive, up to the end date, exclusive. It can be built from the
 * data object or from a template Dataset with the same two dates.
 */
package datasets.review;

import api.datasets.Dataset;

import general.GenData;

import java.util.Date;
import java.util.Map;

/** The reviews written from the start date (inclusive) to the end date (exclusive). */
public class ReviewDateDataset extends Dataset {
	private final Date startDate;
	private final Date endDate;

	public ReviewDateDataset(GenData db, Date startDate, Date endDate) {
		super(db, 102, "Date");
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public ReviewDateDataset(Dataset template, Date startDate, Date endDate) {
		super(template, 102, "Date");
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	@Override
	protected Map<String, String> getParameters() {
		// Both dates are sent as epoch milliseconds through getTime(), so a null start or end
		// throws NullPointerException here.
		return parameters("startDate", String.valueOf(startDate.getTime()), "endDate", String.valueOf(endDate.getTime()));
	}
}
