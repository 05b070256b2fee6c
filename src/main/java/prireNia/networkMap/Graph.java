package prireNia.networkMap;

import controller.InMapController;
import controller.Visualizer;

import prireNia.networkMap.vizobjects.BezierAggregate;
import prireNia.networkMap.vizobjects.Pie;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import utils.traer.Attraction;
import utils.traer.Particle;
import utils.traer.ParticleSystem;
import utils.traer.Spring;

/**
 * Class for graph (network) management and visualisation 
 */
public class Graph implements VisibilityChangeListener {

	//map for nodes, keyed by node id
	private Map<Integer, Node> nodeMap;
	//map for edges, keyed by the ids of their from and to nodes
	private Map<List<Integer>, Edge> edgeMap;
	//set of ids of visible nodes. 
	private Set<Integer> nodeVisible;
	//set of ids of invisible nodes
	private Set<Integer> nodeInvisible;
	//set ids of ignored (not displayed) nodes
	private Set<Integer> nodeIgnored;
	//set of ids of visible edges. 
	private Set<List<Integer>> edgeVisible;
	//set of ids of invisible edges
	private Set<List<Integer>> edgeInvisible;
	
	private List<BezierAggregate> hullList; 

	private ParticleSystem ps;

	private VizController c;

	//parent Controller
	private InMapController controller;
	//flag to show or hide bulls eye
	private boolean showBullsEye = true;  
	//default strength of edge springs
	private float EDGE_STRENGTH = 0.2f;    
	final private float SPACER_STRENGTH = 1000;  //strength of spacers between nodes
	private int MAGNET_DISTANCE = 1; //default distance of attraction to attractor

	private Pie pie = null;  
	//the highest x coordinate of visible nodes
	private float xMax = 10; 
	//the highest y coordinate of visible nodes
	private float yMax = 10; 
	//color for bulls eye, -1 if default (no fill)
	private int bullsEyeFill = -1; 
	//coordinates, scale coeficient for showing graph on different screen location
	private float x = 0, y = 0, scale = 1; 
	//whether the graph is inverted
	private boolean isInverted = false;
	
	public Graph(InMapController mapController, VizController c, ParticleSystem ps) {
		this.c = c;
		controller = mapController;
		this.ps = ps;
		// With no VizController the graph is not told about visibility changes.
		if(c!=null)
			c.addVisibilityChangeListener(this);
		
		nodeMap = new ConcurrentHashMap<Integer, Node>();
		edgeMap = new ConcurrentHashMap<List<Integer>, Edge>();
		nodeVisible = new HashSet<Integer>();
		nodeIgnored = new HashSet<Integer>();
		edgeVisible = new HashSet<List<Integer>>();
		nodeInvisible = new HashSet<Integer>();
		edgeInvisible = new HashSet<List<Integer>>();
		hullList = new LinkedList<BezierAggregate>();

		//define pie chart with three slices
		pie = new Pie(mapController.getVisualizer(),0 ,0);
		
		// Slice values 30, 45 and 25 sum to 100.
		pie.addSlice(30,mapController.getVisualizer().color(150,191,31,100));
		pie.addSlice(45, mapController.getVisualizer().color(223,71,25,100));
		pie.addSlice(25, mapController.getVisualizer().color(255,205,21,100));		
	}

	//returns node with given id
	public Node getNode(int id) {
		Node n = null;
		synchronized(nodeMap) {
			n = nodeMap.get(id);	
		}
		return n;
	}

	public VizController getController() {
		return this.c;
	}
	
	
	
	//returns a graph edge between node identified by list item
	public Edge getEdge(List<Integer> nodeList) {
		if (nodeList != null && nodeList.size() == 2)
			return edgeMap.get(nodeList);
		else
			return null;
	}
	
	//returns a graph edge between given node 
	public Edge getEdge(Node from, Node to) {
		if (from == null || to == null) {
			System.out.println("At least on node is NULL !!!");
			return null;
		}
		List<Integer> hash = computeHash(from, to);
		return edgeMap.get(hash);
	}
	
	//creates new node of type "type" with given id, set attraction between them
	//and returns new node
	public Node newNode(int id, String type) {
		Node n = null;
		Particle p = ps.makeParticle(1.0f, 0, 0, 0);
		if (type.equals("ProductDriver"))
			n = new ProductDriverNode(controller, this.c, p, this, id);
		else if (type.equals("ConceptDriver"))
			n = new ConceptDriverNode(controller, this.c, p, this, id);
		else if (type.equals("CLUSTER"))
			n = new ClassNode(controller, this.c, p, this, id);
		if (n == null)
			n = new Node(controller, this.c, p, this, id);
		// If the id is already taken, the new node is discarded, its type is ignored, and the
		// existing node is returned.
		if (addNode(n)) {
			synchronized (nodeMap) {
				for (Node n2 : nodeMap.values()) {
					if (n2 != n) {
						// The negative strength makes the new node repel every node already
						// present. These attractions are stored on the new node, so removing it
						// removes them.
						Attraction a = ps.makeAttraction(p, n2.getParticle(), -1000, MAGNET_DISTANCE);
						n.addAttraction(a);
					}
				}
			}
			return n;
		} else 
			return getNode(n.getId());
	}
	
	//creates new concept node with given id and without attraction 
	public Node newConceptNodeWithoutAttration(int id, String type) {
		Particle p = ps.makeParticle(1.0f, 0, 0, 0);
		Node n = new ConceptDriverNode(controller, this.c,p, this,  id);
		if (addNode(n)) {
			return n;		
		} else 
			return getNode(n.getId());
	}

	//creates new BrandNode and append to graph. Sets attractions to other nodes
	public BrandNode newBrandNode(int id) {
		Particle p = ps.makeParticle(1.0f, 0, 0, 0);
		BrandNode n = new BrandNode(controller, this.c, p, this, id);
		if (addNode(n)) {
			synchronized(nodeMap) {
				for(Node n2 : nodeMap.values()) {
					if(n2 != n) {
						Attraction a = ps.makeAttraction(p, n2.getParticle(), -1000, MAGNET_DISTANCE);
						n.addAttraction(a);
					}
				}
			}
			return n;
		} else 
			return (BrandNode) getNode(n.getId());
	}

	//attact all nodes in a list to node m
	public void attractGroup(List<Node> attractedNodes, Node m) {
		synchronized (attractedNodes) {
			for (int i = 0; i< attractedNodes.size(); i++) {
				Node n = attractedNodes.get(i);
				if(n != m) {
					Attraction a = ps.makeAttraction(n.getParticle(), m.getParticle(), -1000, MAGNET_DISTANCE);
					// Attractions are stored on m, not on the group members. The list is locked so
					// it cannot change during the loop, and m itself is skipped.
					m.addAttraction(a);
				}
			}
		}
	}

	//creates new edge between given nodes and of given type with given length
	public Edge newEdge(Node from, Node to, String type, final float EDGE_LENGTH) {
		return newEdge(from, to, type, EDGE_LENGTH, EDGE_STRENGTH);
	}
	
	
	//creates new edge between given nodes and of given type with given length
	//and attraction strength
	public Edge newEdge(Node from, Node to, String type, final float EDGE_LENGTH, float stength) {
		Spring s = ps.makeSpring(from.getParticle(), to.getParticle(), 
									stength, stength, EDGE_LENGTH);
		Edge e;
		if(type.equals("conceptrelation"))
			e = new ConceptrelationEdge(controller, this.c, from, to, s, this);
		else if (type.equals("brand-to-concept"))
			e = new BrandToConceptEdge(controller, this.c, from, to, s, this);
		else if (type.equals("concept-to-product"))
			e = new ConceptToProductEdge(controller, this.c, from, to, s, this);
		else if (type.equals("concept-to-driver"))
			e = new ConceptToDriverEdge(controller, this.c, from, to, s, this);
		else
			e = new Edge(controller, this.c, from, to, s, this);
		// The spring is created before the duplicate check. If an edge with the same ordered pair
		// exists, the new spring is removed and the existing edge is returned instead of the new
		// one.
		if(addEdge(e)) {
			from.addConnectedEdge(e);
			to.addConnectedEdge(e);
			return e;
		} else {
			ps.removeSpring(s);
			return getEdge(e.from, e.to);
		}
	}
	
	//returns node that is under given coordinates. Returns null if no node is there
	public Node nodeUnderXY(float x, float y) {
		synchronized(nodeMap) {
			for(Node n : nodeMap.values()) {
				if(n == null)
					continue;
				int id = n.getId();
				//if node is visible and it is under coordinates, then return it
				if(!nodeInvisible.contains(id) && !nodeIgnored.contains(id) 
						&& n.containsPoint(x, y)) 
					return n;
			}
			return null;
		}
	}
	
	//returns visible edge that is under given coordinates.
	//returns null if no edge is there
	public Edge edgeUnderXY(float x, float y) {
		for(Edge e : edgeMap.values()) {
			//if edge is not a BrandToConceptEdge and it is visible
			if(e == null || e instanceof BrandToConceptEdge || !e.isVisible() 
					|| e.from == null || e.to == null)
					continue;
			int id1 = e.from.getId();
			int id2 = e.to.getId();
			//and its nodes are both visible
			if(!nodeInvisible.contains(id1) && !nodeInvisible.contains(id2) &&
					!nodeIgnored.contains(id1) && !nodeIgnored.contains(id2)
					
					&& e.containsPoint(x, y))
				return e;
		}
		return null;
	}

	//return aggregate that is under given coordinates
	public BezierAggregate hullUnderXY(float x, float y) {
		synchronized(hullList) {
			// Searched from last to first because draw paints aggregates in list order, so the
			// most recently added one is on top and wins.
			for(int i = hullList.size()-1; i >=0; i--){
				if(hullList.get(i).containsPoint(x, y)) {
					return hullList.get(i);
				}
			}
			return null;
		}
	}

	//adds a node to graph. if node with same id exists, return false
	private boolean addNode(Node n) {
		int node_id = n.getId();

		if (!nodeMap.containsKey(node_id)) {
			boolean bool = false;
			synchronized(nodeMap) {
				// put returns null only if no other thread stored this id between the containsKey
				// check and here. A node counts as visible as soon as it is added.
				bool = (nodeMap.put(node_id, n) == null);				
			}
			synchronized(nodeVisible) {
				nodeVisible.add(node_id);
			}
			return bool;
		} else { 
			return false;
		}
	}
	
	//adds an edge to graph. if edge with same nodes exists, return false
	private boolean addEdge(Edge e) {
		List<Integer> hash = computeHash(e);
		if (!edgeMap.containsKey(hash)) {
			boolean bool = false;
			synchronized(edgeMap) {
				bool = (edgeMap.put(hash, e) == null);
			}
			synchronized(edgeVisible) {
				edgeVisible.add(hash);
			}
			return bool;
		} else {
			return false;
		}
	}
	
	//adds aggregate to graph
	public void addAggregate(BezierAggregate aggregate) {
		synchronized(hullList){
			hullList.add(aggregate);
		}
	}
	
	//remove given node from graph
	public void removeNode(Node n) {
		int hash = n.getId();
		if (nodeMap.containsKey(hash)) {
			synchronized(nodeMap) {
				nodeMap.remove(hash);
			}
			Particle rp = n.getParticle();
			List<Attraction> al = n.getAttractions();
			// Attractions go before the particle so none is left pointing at a removed particle.
			for (Attraction a: al) {
				ps.removeAttraction(a);
			}
			synchronized(nodeVisible) {
				nodeVisible.remove(hash);
				nodeInvisible.remove(hash);
			}
			synchronized(nodeIgnored) {
				nodeIgnored.remove(hash);
			}
			ps.removeParticle(rp);
		}
	}
	
	//removes given egdde from graph
	public void removeEdge(Edge e) {
		List<Integer> hash = computeHash(e);
		if (edgeMap.containsKey(hash)) {
			synchronized(edgeMap) {
				edgeMap.remove(hash);
			}
			synchronized(edgeVisible) {
				edgeVisible.remove(hash);
				edgeInvisible.remove(hash);
			}
		}
		// The spring is removed even when the edge was not in the map.
		Spring s = e.getEdgeSpring();
		ps.removeSpring(s);
	}
	
	//removes aggregate from graph
	public void removeAggregate(BezierAggregate aggregate) {
		synchronized(hullList){
			hullList.remove(aggregate);
		}
	}

	//computes hash from given edge
	private List<Integer> computeHash(Edge e) {
		return computeHash(e.from, e.to);
	}

	//computes hash from given nodes
	private List<Integer> computeHash(Node from, Node to) {
		if (from == null || to == null)
			return null;
		// The key is the ordered pair [fromId, toId], so an edge from 3 to 7 is keyed [3, 7] and
		// is distinct from [7, 3]. Lists compare by content, so a freshly built key finds the
		// stored entry. Returns null when either node is null.
		List<Integer> result = new ArrayList<Integer>(2);
		result.add(from.getId());
		result.add(to.getId());
		return result;
	}
	
	//draw bulls eye in given location
	private void drawBullsEye(Visualizer visualizer, int x, int y) {	
		if(c.isHideUnselectedNodes())
			return;
		// xMax and yMax come from the previous draw, so the bulls eye follows node positions one
		// frame late. Before the first draw both are 10, giving radius 10.
		float radius = Math.max(Math.abs(xMax), Math.abs(yMax));
		//ellipse mode 2: width and height are taken as radii
		visualizer.ellipseMode(2);
		if (bullsEyeFill == -1)
			visualizer.noFill();
		else
			visualizer.fill(bullsEyeFill);
		visualizer.stroke(100);
		float inc = radius / 5f;
		// Seven circles are drawn, largest first, with radii from 6*inc down to 0. The outermost
		// is 1.2 times the radius; with radius 100 the radii are 120, 100, 80 … 0.
		for (int i = 6; i >= 0; i--) {
			visualizer.ellipse(x, y, inc*i, inc*i);
		}
	}

	//public method for showing bulls eye
	public void showBullsEye(boolean show) {
		if (show)
			showBullsEye = true;
		else
			showBullsEye = false;
	}
	

	public void setBullsEyeFillColor(int color) {
		bullsEyeFill = color;
	}
	
	public void resetBullsEyeFillColor(){
		bullsEyeFill = -1;
	}
	
	// Clears the graph and all of its elements
	public void clear() {
		synchronized(nodeMap) {
			nodeMap.clear();
		}
		synchronized(edgeMap) {
			edgeMap.clear();
		}
		synchronized(nodeVisible) {
			nodeVisible.clear();
		}
		synchronized(nodeInvisible) {
			nodeInvisible.clear();
		}
		
		synchronized(edgeVisible) {
			edgeVisible.clear();
		}
		synchronized(edgeInvisible) {
			edgeInvisible.clear();
		}
		synchronized(nodeIgnored) {
			nodeIgnored.clear();
		}
		synchronized(hullList){
			hullList.clear();
		}
	}
	
	//deprecated
	//hides only nodes that has no connections to conceptrelation edges
	public void hideNodesWithoutCrs_OLD() {
		List<Node> toHide = new LinkedList<Node>();
		synchronized (nodeVisible) {
			for (Integer nodeId : nodeVisible) {
				Node n = null;
				synchronized (nodeMap) {
					n = nodeMap.get(nodeId);
					if (!n.hasVisibleConceptrelationEdge()) 
						toHide.add(n);
					else {
						for (Edge e : n.getConnectedEdges()) {
							if (e instanceof ConceptrelationEdge){
								Spring s = e.getEdgeSpring();
								EdgeProperty ep = e.getProperty();
								s.setRestLength(Math.abs(ep.getEdgeWeight() + 20));
								s.setStrength(0.1f);
							}
						}
					}
				}
			}
		}
		showBullsEye(false);

		for (Node n : toHide) {
			System.out.println(n);
			c.makeNodeHidden(n, false);
		}
		c.fireVisibilityChangeEvent(new VisibilityChangeEvent(c));
	}
	
	//change strength of edges to certain values
	public void employCRAttractions() {
		synchronized (nodeMap) {
			for (Node n : nodeMap.values()) {
				for (Edge e : n.getConnectedEdges()) {
					if (e instanceof ConceptrelationEdge){
						Spring s = e.getEdgeSpring();
						EdgeProperty ep = e.getProperty();
						// Rest length is |weight + 20|; weight -50 gives 30, weight 10 also gives
						// 30. Non-concept-relation edges get strength 0, so only concept relations
						// pull.
						s.setRestLength(Math.abs(ep.getEdgeWeight() + 20));
						s.setStrength(0.1f);
					} else {
						Spring s = e.getEdgeSpring();
						EdgeProperty ep = e.getProperty();
						s.setRestLength(Math.abs(ep.getEdgeWeight() + 20));
						s.setStrength(0.f);

					}
				}
			}
		}	
	}
	
	//restores default spring lengths and strengths of edges
	public void restoreBNMAttractions() {
		synchronized (nodeMap) {
			for (Node n : nodeMap.values()) {
				for (Edge e : n.getConnectedEdges()) {
					if (e instanceof ConceptrelationEdge){
						Spring s = e.getEdgeSpring();
						// Concept-relation springs are switched off here, while the other edges
						// get back the default EDGE_STRENGTH.
						s.setStrength(0.f);
					} else {
						Spring s = e.getEdgeSpring();
						EdgeProperty ep = e.getProperty();
						
						s.setRestLength(c.edgeStrengthFromNormalizedDegree(Math.abs(ep.getEdgeWeight())));
						s.setStrength(EDGE_STRENGTH);
						
						
					}
				}
			}
		}
	}	
	
	
	public void showEqualConnectedNodes(boolean visible) {
		// Acts only when the requested state differs from the current one. Hiding applies to
		// concept-relation edges whose two end nodes have equal badges.
		if(c.isShowEqualConnectedNodes() != visible) {
			c.setShowEqualConnectedNodes(visible);
			if (visible == false ) {
				synchronized(edgeMap) {
					for (Edge e : edgeMap.values()) {
						if (e instanceof ConceptrelationEdge) {
							if (e.getFromNode() != null && e.getToNode() != null)
								if (e.getFromNode().getBadge().equals(e.getToNode().getBadge()))
									c.hideEdge(e);															
						}
					}
				}
			} else {
				c.unhideHiddenEdges();
			}	
		}
	}
	
	//switches on / off nodes connected to hubs of the same type 
	public void toggleEqualConnectedNodes() {
		if (c.isShowEqualConnectedNodes()) 
			this.showEqualConnectedNodes(false);
		else 
		    this.showEqualConnectedNodes(true);
	}
		
	//hide / unhide the nodes connected to hubs of the same type 
	public void toggleEqualConnectedNodesOLD() {
		if (c.isShowEqualConnectedNodes()) {
			c.setShowEqualConnectedNodes(false);
			synchronized(edgeMap) {
				for (Edge e : edgeMap.values()) {
					if (e instanceof ConceptrelationEdge) {
						if (e.getFromNode() != null && e.getToNode() != null) {
							if (e.getFromNode().getBadge().equals(e.getToNode().getBadge())) {
								c.hideEdge(e);															
							}
						}
					}
				}
			}
		} else {
			c.unhideHiddenEdges(); 
			c.setShowEqualConnectedNodes(true);
		}
	}

	//export pajek file from graph
	public void exportPajekFile(File f) {
		PrintWriter out;
		try {
			// Opening by path overwrites an existing file. If it cannot be opened, the stack trace
			// is printed and nothing is written.
			out = new PrintWriter(f.getAbsolutePath());
			int id = 1;
			HashMap<Node, Integer> nodeAndIds = new HashMap<Node, Integer>();
			synchronized (edgeVisible) {
				// Only visible concept-relation edges and their end nodes are exported. Pajek
				// vertices are numbered from 1 in the order first seen.
				for(List<Integer> hash : edgeVisible) {
					Edge e = edgeMap.get(hash);
					
					if (!(e instanceof ConceptrelationEdge))
						continue;
					if (nodeAndIds.get(e.getFromNode()) == null)
						nodeAndIds.put(e.getFromNode(),id++);
						
					if (nodeAndIds.get(e.getToNode()) == null)
						nodeAndIds.put(e.getToNode(),id++);	
				}
				out.println("*Vertices "+ nodeAndIds.size());
				// Vertex lines follow HashMap key order, not numbering order.
				for (Node n: nodeAndIds.keySet()){
					int presId = nodeAndIds.get(n);
					System.out.println(presId+" \""+n.getBadge()+"_"+n.getConceptTypeString() + "\"");
					out.println(presId+" \""+n.getBadge()+"_"+n.getConceptTypeString() + "\"");
				}
				
				out.println("*Edges");
				 for(List<Integer> hash : edgeVisible) {
					 Edge e = edgeMap.get(hash);
					 if (!(e instanceof ConceptrelationEdge))
						 continue;
					 int idFrom = nodeAndIds.get(e.getFromNode());
					 int idTo = nodeAndIds.get(e.getToNode());
					 // Each edge line is "fromNumber toNumber weight".
					 out.println(idFrom+" "+idTo+" "+e.getProperty().getEdgeWeight());			 
				 }
			}
		
			out.close();
		} catch (FileNotFoundException ex) {
			
			ex.printStackTrace();
		}

	}

	//method to draw graph on given visualiser
	public void draw(Visualizer visualizer) {
		visualizer.pushMatrix();
		visualizer.translate(getX(), getY());
		visualizer.scale(getScale());
		boolean triggerUpdate = false;
		//if bulls eye is visible, display it!
		if (showBullsEye)
			drawBullsEye(visualizer, 0, 0);

		// Reset here so the nodes drawn below set the new maxima, which the next bulls eye uses.
		xMax = Float.MIN_VALUE;
		yMax = Float.MIN_VALUE;
		//draw visible edges
		synchronized (edgeVisible) {
			for(List<Integer> hash : edgeVisible) {
				Edge e = edgeMap.get(hash);
				//if edge does have current state VISIBLE, but is not visible, 
				//then recalculate visibility again to by update of graph
				if (!e.getVisible() && !e.l.blendIn && !e.l.blendOut)
					triggerUpdate = true;				
				e.draw(visualizer);
			}
		}		
		//highlight the hover-over edge
		if(c.highlightedEdge != null && c.isEdgeVisible(c.highlightedEdge))
			c.highlightedEdge.draw(visualizer);
		
		//draw visible nodes
		synchronized (nodeVisible) {
			for (Integer nodeId : nodeVisible) {
				Node n = null;
				synchronized (nodeMap) {
					n = nodeMap.get(nodeId);
					// PDF correction is reapplied to every visible node on each frame.
					n.setPdfCorrection(c.isPdfCorrection());					
				}

				//if node does have current state VISIBLE, but is not visible, 
				//then recalculate visibility again to by update of graph
				if (!n.getVisible() && !n.v.blendIn && !n.v.blendOut)
					triggerUpdate = true;
				
				n.draw(visualizer);
				//update counters that counts maximal values of x and y coordinates
				if (n.getVisible()) {
					Particle p = n.getParticle();
					xMax = Math.max(xMax, p.position().x());
					yMax = Math.max(yMax, p.position().y());	
				}
			}
		}
		//if there are any aggregates, then draw them
		synchronized(hullList) {
			for(BezierAggregate aggregate : hullList) {
				aggregate.draw();
			}
		}
		visualizer.popMatrix();
		if (triggerUpdate) {
			// The recheck runs only after every loop has released its lock and the matrix is
			// restored, because it rebuilds the visible and invisible sets that those loops
			// iterate.
			checkVisibility();
		}
	}

	public void updateDimensions() {
		//update dimensions of visible nodes
		synchronized (nodeVisible) {
			for (Integer nodeId : nodeVisible) {
				nodeMap.get(nodeId).updateDimensions();
			}
		}		
	}

	//return all nodes in graph (as a new ArrrayList)
	public List<Node> getNodes() {
		// A copy; changing the list does not change the graph.
		return new ArrayList<Node>(nodeMap.values());
	}
	
	//return all edges in graph (as a new ArrrayList)
	public List<Edge> getEdges() {
		return new ArrayList<Edge>(edgeMap.values());
	}

	//re-adds given node to the set of visible nodes
	public void preferNode(Node n) {
		if(n == null) return;
		int nodeId = n.getId();
		synchronized(nodeVisible) {
			nodeVisible.remove(nodeId);
			nodeVisible.add(nodeId);
		}
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setXY(float x, float y) {
		this.setX(x);
		this.setY(y);
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}


	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}
	
	//apply highlighting on  all nodes and edges that are visible
	private void checkHighlighting() {
		synchronized (nodeVisible) {
			for (Integer nodeId : nodeVisible) {
				c.applyNodeHighlighting(nodeMap.get(nodeId));
			}
		}
		synchronized (edgeVisible) {
			for (List<Integer> hash : edgeVisible) {
				c.applyEdgeHighlighting(edgeMap.get(hash));	
			}
		}
	}

	//goes through all nodes and edges, and check, if they are visible
	//according to vizController, if not, hide them and turn off their attractions
	public void checkVisibility() {
		//union of visible and invisible edges and nodes
		Set<List<Integer>> allEdges = new HashSet<List<Integer>>();
		Set<Integer> allNodes = new HashSet<Integer>();
		synchronized (nodeVisible) {
			allNodes.addAll(nodeVisible);			
		}
		synchronized (edgeVisible) {
			allEdges.addAll(edgeVisible);
		}
		allEdges.addAll(edgeInvisible);
		allNodes.addAll(nodeInvisible);
		
		//new visible/invisible edges and nodes 
		Set<List<Integer>> newVisibleEdges = new HashSet<List<Integer>>();
		Set<List<Integer>> newInvisibleEdges = new HashSet<List<Integer>>();

		Set<Integer> newVisibleNodes = new HashSet<Integer>();
		Set<Integer> newInvisibleNodes = new HashSet<Integer>();

		//go through noeds, check their visibility state
		//if node is visible, append it to visible, if not append it to invisible
		for (Integer nodeId : allNodes) {
			Node n = nodeMap.get(nodeId);

			// Ignored nodes stay hidden whatever the controller reports.
			if (nodeIgnored.contains(nodeId)) {
				//ignored nodes are always hidden
				n.setVisible(false);
				newInvisibleNodes.add(nodeId);
				n.turnOffAttractions();

			} else if (c.isNodeVisible(n)) {
				n.setVisible(true);
				n.setShowLabel(c.isShowNodeLabel());
				newVisibleNodes.add(nodeId);
				n.turnOnAttractions();
			} else {
				//sets node invisible
				n.setVisible(false);
				newInvisibleNodes.add(nodeId);
				n.turnOffAttractions();
			}
		}	
		
		//go through edges. If node is in ignored, then hide this edge.
		//check, if edge is visible, if not hide it
		for (List<Integer> hash : allEdges) {
			Edge e = edgeMap.get(hash);
			// An edge is hidden whenever either end node is ignored, regardless of the controller.
			if (nodeIgnored.contains(e.from.getId()) || nodeIgnored.contains(e.to.getId()) ) {
				e.setVisible(false);
				e.switchOffSpring();
				newInvisibleEdges.add(hash);
			} else if (c.isEdgeVisible(e)) {
				e.setVisible(true);
				e.switchOnSpring();
				newVisibleEdges.add(hash);
			} else { 
				e.setVisible(false);
				e.switchOffSpring();
				newInvisibleEdges.add(hash);
			}
		}
		
	    //set new nodes and edges
		synchronized (nodeVisible) {
			// Fresh sets are swapped in rather than cleared and refilled. A loop that already
			// holds the old set's lock finishes over the old contents, and later callers lock the
			// new object.
			nodeVisible = newVisibleNodes;
		}
		synchronized (edgeVisible) {
			edgeVisible =newVisibleEdges; 
		}
		edgeInvisible = newInvisibleEdges;
		nodeInvisible =  newInvisibleNodes;
	}
	
	//set set all nodes as ignored. Do not display them.
	public void ignoreAllNodes() {
		// Ignored nodes are also marked invisible. Their state and attractions change only at the
		// next checkVisibility.
		nodeIgnored.addAll(nodeMap.keySet());
		nodeInvisible.addAll(nodeMap.keySet());
	}
	
	//sets all nodes and edges in graph visible/invisible
	public void setGraphVisible(boolean visible) {
		// Only the id sets change; node and edge states, springs and the ignored set are left as
		// they are.
		if (visible) {
			edgeVisible.clear();
			nodeVisible.clear();
			edgeInvisible.clear();
			nodeInvisible.clear();
			nodeVisible.addAll(nodeMap.keySet());
			edgeVisible.addAll(edgeMap.keySet());
		} else {
			edgeVisible.clear();
			edgeInvisible.clear();
			nodeVisible.clear();
			nodeInvisible.clear();
			nodeInvisible.addAll(nodeMap.keySet());
			edgeInvisible.addAll(edgeMap.keySet());
		}			
	}
	
	//set node visible/invisible
	public void setNodeVisible(Node n, boolean visible){
	    if(n == null) return;
	    int nodeId = n.getId();
		
	    // Setting visibility either way also ends the ignored status.
	    if (nodeIgnored.contains(nodeId)) 
	    	nodeIgnored.remove(nodeId);	    	
		
	    if (visible) {
	    	if(nodeInvisible.contains(nodeId))
	    		nodeInvisible.remove(nodeId);
	    	if(!nodeVisible.contains(nodeId))
	    		nodeVisible.add(nodeId);
	    } else {
	    	if (nodeVisible.contains(nodeId)) 
	    		nodeVisible.remove(nodeId);
	    	if (!nodeInvisible.contains(nodeId)) 
	    		nodeInvisible.add(nodeId);
	    }
	}
	
	//public function to set edge visible 
	public void setEdgeVisible(Edge e, boolean visible) {
		if(e==null) return;
	    List<Integer> hash = computeHash(e);
		
		// Unlike setNodeVisible, this also sets the edge's own state.
		e.setVisible(visible);
			
	    if (visible) {
	    	if(edgeInvisible.contains(hash)) 
	    		edgeInvisible.remove(hash);	    	
			if(!edgeVisible.contains(hash)) 
	    		edgeVisible.add(hash);		
	    } else {
	    	if(edgeVisible.contains(hash))
	    		edgeVisible.remove(hash);	    	
			if(!edgeInvisible.contains(hash))
	    		edgeInvisible.add(hash);
	    }
	}
	
	//when visibility of some edge or node changed, firstly check visibility
	//and then apply new highlighting 
	@Override
	public void visibilityChanged(VisibilityChangeEvent e) {
		// Highlighting is applied after the recheck so it runs over the rebuilt visible sets.
		if(!e.onlyHighlightChanged())
			checkVisibility();			
		checkHighlighting();
	}

	//returns the number of visible nodes minus one, 0 if there are none
	public int getNumberOfVisibleNodes() {
		// Returns the visible count minus one, so 5 visible nodes give 4, and none give 0.
		int result = 0;
		if (nodeVisible != null) {
			synchronized(nodeVisible) {
				result = nodeVisible.size();
			}
		}
		if (result > 0)
			result--;
		return result;		
	}

	public void setInverted(boolean b) {
		isInverted = b;
	}
	
	public boolean isInverted() {
		return isInverted;
	}

}
