/*
 * Holds one row of inter-rater reliability results: a topic, two coder names, the positive counts
 * of each coder and of both, and Cohen's kappa, each as a JavaFX property. The xxxProperty() and
 * getXxx() pairs follow JavaFX naming, and PropertyValueFactory relies on that naming when the
 * view looks up columns by names such as "coderOne" or "positiveBothCoder".
 */
package tags;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 *
 * This class represents a container for coding scores (see model)
 *
 */
public class InterraterReliabilityScore {

	private StringProperty topicProperty;
	private StringProperty coderOneProperty;
	private StringProperty coderTwoProperty;
	private IntegerProperty positiveCoderOneProperty;
	private IntegerProperty positiveCoderTwoProperty;
	/**
	 * Count shown in the view's "#agreement" column.
	 */
	private IntegerProperty positiveBothCoderProperty;
	private DoubleProperty cohensKappaProperty;
	
	/**
	 * Arguments map in order: coder1 to positiveCoderOne, coder2 to positiveCoderTwo and bothCoder
	 * to positiveBothCoder. Values change later only through the returned property objects.
	 */
	public InterraterReliabilityScore(String topic, String coderOne, String coderTwo, int coder1, int coder2, int bothCoder, double cohensKappa) {
		topicProperty				= new SimpleStringProperty(topic);
		coderOneProperty			= new SimpleStringProperty(coderOne);
		coderTwoProperty			= new SimpleStringProperty(coderTwo);
		positiveCoderOneProperty	= new SimpleIntegerProperty(coder1);
		positiveCoderTwoProperty	= new SimpleIntegerProperty(coder2);
		positiveBothCoderProperty	= new SimpleIntegerProperty(bothCoder);
		cohensKappaProperty			= new SimpleDoubleProperty(cohensKappa);
	}
	
	public StringProperty topicProperty() {
		return topicProperty;
	}
	
	public String getTopic() {
		return this.topicProperty().get();
	}
	
	public StringProperty coderOneProperty() {
		return coderOneProperty;
	}
	
	public String getCoderOne() {
		return this.coderOneProperty().get();
	}
	
	public StringProperty coderTwoProperty() {
		return coderTwoProperty;
	}
	
	public String getCoderTwo() {
		return this.coderTwoProperty().get();
	}
	
	public DoubleProperty cohensKappaProperty() {
		return cohensKappaProperty;
	}
	
	public double getCohensKappa() {
		return this.cohensKappaProperty().get();
	}
	
	public IntegerProperty positiveCoderOneProperty() {
		return positiveCoderOneProperty;
	}
	
	public int getPositiveCoderOne() {
		return this.positiveCoderOneProperty().get();
	}
	
	public IntegerProperty positiveCoderTwoProperty() {
		return positiveCoderTwoProperty;
	}
	
	public int getPositiveCoderTwo() {
		return this.positiveCoderTwoProperty().get();
	}
	
	public IntegerProperty positiveBothCoderProperty() {
		return positiveBothCoderProperty;
	}
	
	public int getPositiveBothCoder() {
		return this.positiveBothCoderProperty().get();
	}
}
