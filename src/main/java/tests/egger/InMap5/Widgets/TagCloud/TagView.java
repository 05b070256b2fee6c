/*
 * A tag is a group holding a text bound to the model's display name, styled by the model's type.
 * The group is scaled evenly by the square root of 30 times the normalized strength. Whenever its
 * layout x or y changes, it recomputes its four corner points in parent coordinates. intersects
 * then runs a separating axis test on the corners of both tags, so the points must have been
 * computed at least once after a move.
 */
package tests.egger.InMap5.Widgets.TagCloud;

import java.util.ArrayList;

import javafx.beans.binding.DoubleBinding;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.text.Text;
import javafx.scene.text.TextBoundsType;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Scale;

import tests.egger.InMap5.Shared.FxConstants;
import tests.egger.InMap5.Shared.ItemModelInterface;

public class TagView extends Group
{
	public Text								tag	= new Text();
	
	protected ItemModelInterface			model;
	
	Scale									s	= new Scale();
	/**
	 * Its angle stays at the default 0, but localToParent still applies it when corners are
	 * computed.
	 */
	Rotate									r	= new Rotate();
	
	/**
	 * Corners in parent coordinates, in the order top-left, top-right, bottom-right, bottom-left
	 * of the local bounds.
	 */
	public Point2D									p1	= new Point2D(0, 0);
	public Point2D									p2	= new Point2D(0, 0);
	public Point2D									p3	= new Point2D(0, 0);
	public Point2D									p4	= new Point2D(0, 0);
	
	/**
	 * The same four corners in order, as read by the intersection test. The list stays empty until
	 * computeBounds first runs.
	 */
	ArrayList<Point2D>						points	= new ArrayList<Point2D>();
	
	public TagView(ItemModelInterface model)
	{
		this.model = model;
		// Visual bounds follow the glyph outlines, so the corners hug the drawn text more tightly
		// than logical bounds would.
		tag.setBoundsType(TextBoundsType.VISUAL);
		tag.textProperty().bind(model.displayNameProperty());
		this.getChildren().add(tag);
		
		tag.getStyleClass().add(0, FxConstants.typeToTagCss.get(model.getType().toUpperCase()));
		
		DoubleBinding db = new DoubleBinding()
		{
			{
				super.bind(model.normStrengthProperty());
			}
			
			
			@Override
			protected double computeValue()
			{
				// A strength of 0.5 gives sqrt(15) ≈ 3.87, a strength of 1 gives sqrt(30) ≈ 5.48,
				// and a strength of 0 gives a scale of 0, which collapses the tag.
				return Math.sqrt( model.normStrengthProperty().multiply(30).get());
			}
		};
		
		s.xProperty().bind(db);
		s.yProperty().bind(db);
		
		this.getTransforms().addAll(s, r);
		
		// relocate changes layout x and y, so each spiral step refreshes the corners before the
		// next intersection check.
		this.layoutXProperty().addListener((l) ->
		{
			computeBounds();
		});
		this.layoutYProperty().addListener((l) ->
		{
			computeBounds();
		});
		
		this.setOnMousePressed((e) ->
		{
			System.out.println("hit: " + model.getDisplayName() + " MX:" + e.getSceneX() + " MY:" + e.getSceneY());
			System.out.println("bounds local: " + this.getBoundsInLocal());
			System.out.println("bounds parent: " + this.getBoundsInParent());
			System.out.println("p1 local:" + p1);
			System.out.println("p2 local:" + p2);
			System.out.println("p3 local:" + p3);
			System.out.println("p4 local:" + p4);
		});
		
		// Computed once from the text's current layout bounds: it shifts the tag left by its width
		// and down by its height.
		this.setTranslateX(tag.layoutBoundsProperty().get().getWidth() * -1d);
		this.setTranslateY(tag.layoutBoundsProperty().get().getHeight());
	}
	
	
	public void computeBounds()
	{
		// Local bounds leave out this node's own transforms. localToParent then applies the
		// translate, scale, rotate and layout offset to each corner.
		Bounds b = this.getBoundsInLocal();
		
		points.clear();
		
		p1 = this.localToParent(new Point2D(b.getMinX(), b.getMinY()));
		p2 = this.localToParent(new Point2D(b.getMinX() + b.getWidth(), b.getMinY()));
		p3 = this.localToParent(new Point2D(b.getMinX() + b.getWidth(), b.getMinY() + b.getHeight()));
		p4 = this.localToParent(new Point2D(b.getMinX(), b.getMinY() + b.getHeight()));
		
		points.add(p1);
		points.add(p2);
		points.add(p3);
		points.add(p4);
	}
	
	
	public boolean intersects(TagView c2)
	{
		return isTagIntersecting(this, c2);
	}
	
	
	public ArrayList<Point2D> getPoints()
	{
		return points;
	}
	
	
	// separating axis test on the transformed corner points of both tags
	boolean isTagIntersecting(TagView a, TagView b)
	{
		// First pass: the edges of a give the candidate axes. Second pass: the edges of b do.
		for (int x = 0; x < 2; x++)
		{
			TagView polygon = (x == 0 ? a : b);
			
			for (int i1 = 0; i1 < polygon.getPoints().size(); i1++)
			{
				// Wraps the last corner back to the first, so four points give four edges.
				int i2 = (i1 + 1) % polygon.getPoints().size();
				Point2D p1 = polygon.getPoints().get(i1);
				Point2D p2 = polygon.getPoints().get(i2);
				
				// A perpendicular of the edge: the edge from (0,0) to (10,0) gives (0,-10).
				Point2D normal = new Point2D(p2.getY() - p1.getY(), p1.getX() - p2.getX());
				
				double minA = Double.MAX_VALUE;
				double maxA = -Double.MAX_VALUE;
				
				for (Point2D p : a.getPoints())
				{
					double projected = normal.getX() * p.getX() + normal.getY() * p.getY();
					if (projected < minA)
						minA = projected;
					if (projected > maxA)
						maxA = projected;
				}
				
				double minB = Double.MAX_VALUE;
				double maxB = -Double.MAX_VALUE;
				
				for (Point2D p : b.getPoints())
				{
					double projected = normal.getX() * p.getX() + normal.getY() * p.getY();
					if (projected < minB)
						minB = projected;
					if (projected > maxB)
						maxB = projected;
				}
				
				// A gap on any one axis proves the tags are apart. Equal ends, where max equals
				// min, still count as touching.
				if (maxA < minB || maxB < minA)
					return false;
			}
		}
		
		// Overlap on every axis means the two convex quadrilaterals intersect.
		return true;
	}
	
}
