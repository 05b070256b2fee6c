/*
 * Walks a date range in fixed steps and, for each step, returns the intersection of a base dataset
 * with a ReviewDateDataset for that window. cal is the moving cursor and calEnd holds the end
 * date; after each step lastCurrent and current are the window's start and end. Setting the base
 * dataset or any interval restarts the walk from startDate through reset, and the default step is
 * one month.
 */
package datasets.factory;

import api.datasets.Dataset;

import datasets.operator.IntersectionDataset;
import datasets.review.ReviewDateDataset;

import java.util.Calendar;
import java.util.Date;

public class TimelineDatasetFactory {
	
	private Calendar cal = Calendar.getInstance();
	private Calendar calEnd = Calendar.getInstance();	
	
	private Date startDate = null;	
	private Date endDate = null;
	
	private Dataset baseDataset = null;
	
	private int intervalType = -1;
	private int intervalAmount = 0;
	
	private Date current = null;
	private Date lastCurrent = null;
	
	public TimelineDatasetFactory(Date startDate, Date endDate){
		this.startDate = startDate;			
		this.endDate = endDate;			
		setMonthInterval(1);
		
		// Initialize the factory with the correct start date
		reset();
	}
	
	
	public void setBaseDataset(Dataset baseDataset){	
		// Null is ignored and the previous base kept; a new base restarts the walk.
		if(baseDataset == null) return;
		
		this.baseDataset = baseDataset;
		baseDataset.updateReviewCount();
		
		reset();
	}
	
	
	public void setWeekInterval(int weeks){
		if(weeks <= 0) return;
		
		intervalType = Calendar.WEEK_OF_YEAR;
		intervalAmount = weeks;
		
		reset();
	}
	
	
	public void setMonthInterval(int months){
		if(months <= 0) return;
		
		intervalType = Calendar.MONTH;
		intervalAmount = months;
		
		reset();
	}
	
	
	public void setYearInterval(int years){
		if(years <= 0) return;
		
		intervalType = Calendar.YEAR;
		intervalAmount = years;
		
		reset();
	}
	
	
	public void setDayInterval(int days){
		if(days <= 0) return;
		
		intervalType = Calendar.DAY_OF_YEAR;
		intervalAmount = days;
		
		reset();
	}
	
	
	/**
	 * lastCurrent is left as is; the next step overwrites it before it is read.
	 */
	public void reset(){		
		cal.setTime(startDate);
		calEnd.setTime(endDate);
		current = cal.getTime();
	}
	
	
	private boolean endDateReached(){		
		return cal.after(calEnd);
	}
	
	
	private void addInterval(){
		if(intervalType < 0 || intervalAmount <= 0) return;
		
		cal.add(intervalType, intervalAmount);
		lastCurrent = current;
		current = cal.getTime();
	}


	public Dataset getBaseDataset() {
		return baseDataset;
	}
	
	
	private Dataset createDateIntersectionDataset(Dataset baseDataset, Date start, Date end) {		
		if(baseDataset == null) return null;
		
		IntersectionDataset id = new IntersectionDataset(baseDataset);
		
		ReviewDateDataset rdd = new ReviewDateDataset(baseDataset, start, end);
		id.addChild(baseDataset);
		id.addChild(rdd);
		
		return id;
	}
	
	

	public Dataset getNextTimelineDataset() {
		// Returns null until a base dataset is set.
		if(baseDataset == null) return null;
		
		addInterval();
	
		Dataset intersection = null;
		
		// A window is returned while its start lies before the end date, so the last window may
		// run past it; null ends the walk. Example: with a one-month step and an end date halfway
		// through the second month, calls yield the first month, the whole second month, then
		// null.
		if(lastCurrent.before(calEnd.getTime())){
			intersection = createDateIntersectionDataset(baseDataset, lastCurrent, current);
			intersection.updateReviewCount();
		}
				
		return intersection;
	}
}
