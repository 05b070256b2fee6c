package tests.egger.InMap5.Widgets.TagCloud;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.ObservableList;
import javafx.scene.Node;

import tests.egger.InMap5.Shared.ItemModelInterface;

/**
 * Holds the concepts shown by a TagCloudView and rebuilds the view whenever the list is replaced.
 */
public class TagCloudController
{
	private ObservableList<ItemModelInterface> concepts;
	SimpleIntegerProperty						width		= new SimpleIntegerProperty();
	SimpleIntegerProperty						height		= new SimpleIntegerProperty();
	TagCloudView								view;
	Map<ItemModelInterface, Node>				lookupView	= new HashMap<>();
	
	
	public TagCloudController(ObservableList<ItemModelInterface> concepts, TagCloudView view)
	{
		// The constructor does not call init, so the view stays empty until setConcepts is called.
		this.view = view;
		this.concepts = concepts;
	}
	
	
	/**
	 * This class adds no listener, so later changes to the list itself do not reach the view.
	 */
	public void setConcepts(ObservableList<ItemModelInterface> concepts)
	{
		this.concepts = concepts;
		init();
	}
	
	
	/**
	 * rebuild the view from the current concepts
	 */
	private void init()
	{
		// Old tags are removed first so they cannot block the placement of the new ones.
		view.clearConcepts();
		for (ItemModelInterface cm : concepts)
		{
			view.addConcept_NODE(cm);
		}
		
	}
	
	
	/**
	 * @return the width property
	 */
	public SimpleIntegerProperty widthProperty()
	{
		return width;
	}
	
	
	/**
	 * @return the width
	 */
	public int getWidth()
	{
		return widthProperty().get();
	}
	
	
	/**
	 * @param width
	 *            the width to set
	 */
	public void setWidth(int width)
	{
		this.widthProperty().set(width);
	}
	
	
	/**
	 * @return the height property
	 */
	public SimpleIntegerProperty heightProperty()
	{
		return height;
	}
	
	
	/**
	 * @return the height
	 */
	public int getHeight()
	{
		return heightProperty().get();
	}
	
	
	/**
	 * @param height
	 *            the height to set
	 */
	public void setHeight(int height)
	{
		this.heightProperty().set(height);
	}
	
}
