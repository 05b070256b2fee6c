/*
 * Wraps a physics particle and a drawable VizNode plus a Pie of coloured slices into one map node,
 * forwarding most display settings to the VizNode and reading position and fixed state from the
 * particle. Connected edges and particle attractions are kept in lists that drive what draw does.
 * On each draw the particle position is copied into the VizNode and Pie. In concept network mode
 * the node is hidden and its attractions switched off when none of its edges is visible per the
 * VizController. Nodes unrelated to the controller's highlighted node are faded, and a score from
 * the attached NodeProperty is written as text.
 */
package prireNia.networkMap;

import controller.InMapController;
import controller.Visualizer;

import prireNia.networkMap.vizobjects.Pie;
import prireNia.networkMap.vizobjects.VizNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import utils.traer.Attraction;
import utils.traer.Particle;

public class Node
{

    public final static int NODE_CONCEPT_TYPE_PRO     = 1;
    public final static int NODE_CONCEPT_TYPE_CONTRA  = -1;
    public final static int NODE_CONCEPT_TYPE_NEUTRAL = 0;
    public final static int NODE_CONCEPT_TYPE_BRAND   = 2;
    public final static int NODE_CONCEPT_TYPE_CLUSTER = 4;

    /**
     * Physics particle that owns the node's position; every coordinate getter and setter reads or
     * writes it.
     */
    protected Particle           p;
    /**
     * Drawing delegate that receives colour, size, label, halo, highlight and visibility settings;
     * draw moves it to the particle position each frame.
     */
    protected VizNode            v;
    /**
     * Slice chart drawn on top of the VizNode at the same position, created with diameter 30.
     */
    protected Pie                pie;
    protected VizController      c;
    protected InMapController    controller;

    /**
     * Kept here rather than only in the VizNode because draw pushes it to the VizNode on every
     * frame.
     */
    protected int                nodeColor;

    private int                  id;
    private String               conceptType   = "";
    /**
     * Stays 0, the neutral ID, until setConceptType maps a type string.
     */
    private int                  conceptTypeID = 0;
    private String               label         = "";
    private String               badge         = null;
    private String               identifier    = null;

    private boolean              isDragging    = false;
    private boolean              selected      = false;
    private boolean              bookmarked    = false;

    /**
     * Edges are added and removed by the caller; visibility and highlight checks scan this list in
     * order.
     */
    private List<Edge>           connectedEdges;

    /**
     * Attractions registered for this node, switched on and off together by draw in concept
     * network mode.
     */
    private List<Attraction>     attList;

    private boolean              drawCircle     = true;
    /**
     * When false, addSlice and clearSlices do nothing, so the current pie slices stay fixed.
     */
    private boolean              modifySlices   = true;

    /**
     * When null, draw writes no score text.
     */
    private NodeProperty		 properties = null;

    public Node(final InMapController mapController, final VizController c, final Particle p, final Graph g, final int id)
    {
        this.p = p;
        this.id = id;
        this.c = c;
        this.controller = mapController;

        this.connectedEdges = new ArrayList<Edge>();
        this.attList = new LinkedList<Attraction>();

        // VizNode and Pie start at 0,0; draw moves them to the particle position.
        this.v = new VizNode(mapController.getVisualizer(), 0, 0);
        this.pie = new Pie(mapController.getVisualizer(), 0, 0);
        this.pie.setDiameter(30);
    }

    public void setLabel(final String label)
    {
        this.label = label;
    }

    public String getLabel()
    {
        return this.label;
    }

    /**
     * The badge must be non-null since replaceAll is called on it. The VizNode shows underscores
     * as spaces while getBadge returns the raw value, e.g. "top_brand" is displayed as "top brand"
     * but read back as "top_brand".
     */
    public void setBadge(final String badge)
    {
        this.v.setBadge(badge.replaceAll("_", " "));
        this.badge = badge;
    }

    public void setTranslationBadge(final String badge)
    {
        this.v.setTranslationBadge(badge);
    }

    public String getBadge()
    {
        return this.badge;
    }

    public void setIdentifier(final String identifier)
    {
        this.identifier = identifier;
    }

    public String getIdentifier()
    {
        return this.identifier;
    }

    public void updateDimensions()
    {
        this.v.updateDimensions();
    }

    public void setHalo(final boolean halo)
    {
        this.v.setHalo(halo);
    }

    public boolean hasHalo()
    {
        return this.v.hasHalo();
    }

    public void addSlice(final int value, final int color)
    {
        if (this.modifySlices) pie.addSlice(value, color);
    }

    public void clearSlices()
    {
        if (this.modifySlices) pie.clearSlices();
    }

    @Override
    public String toString()
    {
        // Uses the type string, not the mapped ID, e.g. id 7 with type "PRO" gives "7(PRO)".
        final String out = new String(this.id + "(" + this.conceptType + ")");
        return out;
    }

    public void setProperty(final NodeProperty p) {
    	this.properties = p;
    }
    
    public NodeProperty getProperty()
    {
        return this.properties;
    }

    public void setHighColor(final int color)
    {
        this.v.setHlColor(color);
    }

    public void setHighlighted(final boolean h)
    {
        this.v.setHighlighted(h);
    }

    public boolean isHighlighted()
    {
        return this.v.isHighlighted();
    }

    /**
     * Sets both the visibility lock and the label lock to the same value.
     */
    public void setVisibilityLock(final boolean l)
    {
        this.v.setVisibilityLock(l);
        this.v.setShowLabelLock(l);
    }

    public boolean getVisibilityLock()
    {
        return this.v.getVisibilityLock();
    }

    public void addConnectedEdge(final Edge e)
    {
        this.connectedEdges.add(e);
    }

    public void addAttraction(final Attraction a)
    {
        this.attList.add(a);
    }

    public List<Attraction> getAttractions()
    {
        return this.attList;
    }

    public void turnOffAttractions()
    {
        // Switches off every attraction in the list so the node stops pulling or being pulled in
        // the particle system.
        for (final Attraction a : this.attList)
        {
            a.turnOff();
        }
    }

    public void turnOnAttractions()
    {
        for (final Attraction a : this.attList)
        {
            a.turnOn();
        }
    }

    /**
     * Returns the live list, so changes made by the caller affect this node's edge checks.
     */
    public List<Edge> getConnectedEdges()
    {
        return this.connectedEdges;
    }

    public void removeConnectedEdge(final Edge e)
    {
        // Locks on the edge list, the same monitor hasVisibleConceptrelationEdge holds while
        // scanning it.
        synchronized (this.connectedEdges)
        {
            this.connectedEdges.remove(e);
        }
    }

    public void setPdfCorrection(final boolean pdfCorrection)
    {
        this.v.setPdfCorrection(pdfCorrection);
    }

    /**
     * Returns true at the first edge that is a ConceptrelationEdge and that the VizController
     * reports as visible; false when there are no edges.
     */
    public boolean hasVisibleConceptrelationEdge()
    {
        final List<Edge> edges = this.getConnectedEdges();
        boolean hasVisibleCr = false;
        synchronized (this.connectedEdges)
        {
            for (final Edge e : edges)
                if (e instanceof ConceptrelationEdge && this.c.isEdgeVisible(e))
                {
                    hasVisibleCr = true;
                    break;
                }
        }
        return hasVisibleCr;
    }

    /**
     * Matching is case-insensitive: "contra" maps to -1, "Brand" to 2. Null or any unknown string
     * maps to the neutral ID 0, while the string itself is stored unchanged.
     */
    public void setConceptType(final String ct)
    {
        this.conceptType = ct;

        if (this.conceptType != null)
        {
            if (this.conceptType.equalsIgnoreCase("PRO"))
            {
                this.conceptTypeID = Node.NODE_CONCEPT_TYPE_PRO;
            }
            else if (this.conceptType.equalsIgnoreCase("CONTRA"))
            {
                this.conceptTypeID = Node.NODE_CONCEPT_TYPE_CONTRA;
            }
            else if (this.conceptType.equalsIgnoreCase("BRAND"))
            {
                this.conceptTypeID = Node.NODE_CONCEPT_TYPE_BRAND;
            }
            else if (this.conceptType.equalsIgnoreCase("CLUSTER"))
            {
                this.conceptTypeID = Node.NODE_CONCEPT_TYPE_CLUSTER;
            }
            else
            this.conceptTypeID = Node.NODE_CONCEPT_TYPE_NEUTRAL;
        }
        else
            this.conceptTypeID = Node.NODE_CONCEPT_TYPE_NEUTRAL;
    }

    public int getConceptType()
    {
        return this.conceptTypeID;
    }

    public String getConceptTypeString()
    {
        return this.conceptType;
    }

    public void setPosition(final float x, final float y, final float z)
    {
        this.p.position().set(x, y, z);
    }

    public void setVisible(final boolean vis)
    {
        this.v.setVisible(vis);
    }

    public boolean getVisible()
    {
        return this.v.isVisible();
    }

    /**
     * Draggability is expressed as the VizNode's findable flag.
     */
    public void setDraggable(final boolean drag)
    {
        this.v.setFindable(drag);
    }

    public void setBadgeTextSize(final int badgeSize)
    {
        this.v.setBadgeTextSize(badgeSize);
    }

    public void setNodeColor(final int nodeColor)
    {
        this.nodeColor = nodeColor;
    }

    public int getNodeColor()
    {
        return this.nodeColor;
    }

    public int getId()
    {
        return this.id;
    }

    public void setSize(final int nodeSize)
    {
        this.v.setSize(nodeSize);
    }

    public int getSize()
    {
        return this.v.getSize();
    }

    public void setBorderSpace(final int borderSpace)
    {
        this.v.setBorderSpace(borderSpace);
    }

    public int getBorderSpace()
    {
        return this.v.getBorderSpace();
    }

    public Particle getParticle()
    {
        return this.p;
    }

    public float getX()
    {
        return this.p.position().x();
    }

    public float getY()
    {
        return this.p.position().y();
    }

    public void setX(final float x)
    {
        this.p.position().setX(x);
    }

    public void setY(final float y)
    {
        this.p.position().setY(y);
    }

    public boolean isFixed()
    {
        return this.p.isFixed();
    }

    /**
     * A fixed particle is held in place by the physics system; making it free lets forces move it
     * again.
     */
    public void setFixed(final boolean fixed)
    {
        if (fixed)
            this.p.makeFixed();
        else
            this.p.makeFree();
    }

    public boolean isDragging()
    {
        return this.isDragging;
    }

    public void setDragging(final boolean dr)
    {
        this.isDragging = dr;
    }

    public boolean containsPoint(final float x, final float y)
    {
        return this.v.containsPoint(x, y);
    }

    /**
     * Stops at the first edge that is both highlighted and visible; false when the node has no
     * edges.
     */
    public boolean connectedToHighlightedEdge()
    {
        boolean highlightedhit = false;
        final Iterator<Edge> iterEdge = this.connectedEdges.iterator();
        while (!highlightedhit && iterEdge.hasNext())
        {
            final Edge ce = iterEdge.next();
            highlightedhit = ce.isHighlighted() && this.c.isEdgeVisible(ce);
        }
        return highlightedhit;
    }

    /**
     * True as soon as one connected edge is visible; false for a node with no edges.
     */
    public boolean connectedToVisibleEdge()
    {
        boolean visiblehit = false;
        final Iterator<Edge> iterEdge = this.connectedEdges.iterator();
        while (!visiblehit && iterEdge.hasNext())
        {
            visiblehit = this.c.isEdgeVisible(iterEdge.next());
        }
        return visiblehit;
    }

    public void draw(final Visualizer pa)
    {
    	NodeProperty np = properties;
        // Syncs the drawables with the particle, which the physics system may have moved since the
        // last frame.
        this.v.setXY(this.p.position().x(), this.p.position().y());
        this.pie.setXY(this.p.position().x(), this.p.position().y());
        this.v.setNodeColor(this.nodeColor);
        if (this.c.conceptNetworkMode)
        {
            // A node with no visible edge is hidden and loses its attractions, then returns before
            // fading or drawing.
            if (!this.connectedToVisibleEdge())
            {
                this.setVisible(false);
                this.turnOffAttractions();
                return;
            }
            else
            {
                this.turnOnAttractions();
                this.v.draw();
            }
        }

        // fade nodes that are unrelated to the currently highlighted node
        if (this.c.highlightedNode != null && this.c.highlightedNode != this
                && !this.connectedToHighlightedEdge())
        {
            // Fades to the lower level 50 when another node is highlighted and no highlighted
            // visible edge links to this one; otherwise fades back to 255.
            this.v.fadeTo(50);
        }
        else
        {
            this.v.fadeTo(255);
        }

        this.v.draw();
        this.pie.draw();
        if (np != null ) {
        	// The normalized degree is scaled by the controller's multiplier and rounded, e.g.
        	// 0.42 times 100 gives 42 and the text "42". An unset degree of -1 gives a negative
        	// score.
        	int score = (int) Math.round(np.getNormalizedDegree() * c.getConceptScoreNodeMultiplier());
        	this.v.setText(score+"");
        }
    }

    public boolean isSelected()
    {
        return this.selected;
    }

    public void setSelected(final boolean selected)
    {
        this.selected = selected;
    }

    public boolean isBookmarked()
    {
        return this.bookmarked;
    }

    public void setBookmarked(final boolean bookmarked)
    {
        this.bookmarked = bookmarked;
        this.v.setBookmarked(bookmarked);
    }

    public boolean isDrawCircle()
    {
        return this.drawCircle;
    }

    public void setDrawCircle(final boolean drawCircle)
    {
        this.drawCircle = drawCircle;
        this.v.setDrawCircle(drawCircle);
    }

    public void setShowLabel(final boolean show)
    {
        this.v.setShowLabel(show);
    }

    public boolean isShowLabel()
    {
        return this.v.isShowLabel();
    }

    public boolean isModifySlices()
    {
        return this.modifySlices;
    }

    public void setModifySlices(final boolean modifySlices)
    {
        this.modifySlices = modifySlices;
    }
}
