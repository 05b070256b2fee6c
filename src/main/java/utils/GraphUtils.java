package utils;

import prireNia.networkMap.Edge;
import prireNia.networkMap.Graph;
import prireNia.networkMap.Node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jgrapht.EdgeFactory;
import org.jgrapht.alg.BronKerboschCliqueFinder;
import org.jgrapht.graph.SimpleGraph;

/**
 * Helper class to deal with graph features.
 * 
 * With this helper class we fetch and process data from the
 * <code>prireNia.networkMap.Graph</code> class.
 *
 */
public class GraphUtils {
	

	/**
	 * Prints all maximal cliques of the visible graph.
	 * The nodes are printed as identifier_type_id.
	 * @param g
	 */
	public static void printCliques(Graph g) {
		
		// Edges are named "from:to" after their vertex keys. SimpleGraph allows no loops or
		// parallel edges.
		EdgeFactory<String, String> ef = new EdgeFactory<String, String>() {
			@Override
			public String createEdge(String v1, String v2) {
				 return v1+":"+v2;
			}
		 };
		 
		 org.jgrapht.Graph<String, String> graph = new SimpleGraph<String, String>(ef);
		
		
		System.out.println(g.getNodes().size() + " total nodes");
		for(Node n : g.getNodes()) {
			// Nodes of concept type 2 are excluded. The same filter is applied to edges below and
			// in getConnectedComponents.
			if(n.getVisible() && n.getConceptType() != 2) {
				// The vertex key is identifier_type_id, e.g. "foo_1_42". The edge loop below must
				// build the same key to address its endpoints.
				graph.addVertex(n.getIdentifier()+"_"+n.getConceptType()+"_"+n.getId());
			}
		}
		
		System.out.println(g.getEdges().size() + " total edges");
		for(Edge e : g.getEdges()) {
			if(e.isVisible() 
					  && e.getFromNode().getConceptType() != 2
					  && e.getToNode().getConceptType() != 2) {
				
				graph.addEdge(e.getFromNode().getIdentifier()+"_"+e.getFromNode().getConceptType()+"_"+e.getFromNode().getId(), 
						      e.getToNode().getIdentifier()+"_"+e.getToNode().getConceptType()+"_"+e.getToNode().getId());
			}
		}
		
		BronKerboschCliqueFinder<String, String> cf = new BronKerboschCliqueFinder<String, String>(graph);
		 

		List<Set<String>> cliques = new ArrayList<Set<String>>(cf.getAllMaximalCliques());

		
		System.out.println("********************************************");
		
		
		System.out.println(graph.vertexSet().size()+" visible nodes");
		System.out.println(graph.edgeSet().size()+" visible edges");
		
		
		// This sorts the largest cliques first. Sizes are non-negative, so the subtraction cannot
		// overflow.
		Collections.sort(cliques, new Comparator<Set<String>>() {
			@Override
			public int compare(Set<String>o1, Set<String>o2) {
				return o2.size()-o1.size();
			}
		});
		
		for(Set<String> sn : cliques) {
			System.out.println(sn.size()+" = "+sn);
		}
		
	}
	

	
	/**
	 * Function to get connected components of the given graph.
	 * @param g
	 * @return List of List of Node. The outer list contains all subgraphs. Each Inner list of Node corresponds
	 * to a all nodes of the subgraph.
	 */
	public static List<List<Node>> getConnectedComponents(Graph g) {

		// get all nodes
		List<Node> gNodes = new ArrayList<Node>(0);
		for(Node no : g.getNodes()) {
			if(g.getController().isNodeVisible(no) && no.getConceptType() != 2) {
				gNodes.add(no);
			}
		}

		List<List<Node>> components = null;

		int vertexCount = gNodes.size();
		// mark[i] holds the component number of gNodes.get(i), and 0 means not yet visited.
		int[] mark = new int[vertexCount];

		// This returns null, not an empty list, when no node passes the filter.
		components = computeComponents(mark, gNodes);

		return components;
	}

	/**
	 * Function to get connected components of a graph.<br>
	 * 
	 * @param mark component number per node, filled by this method
	 * @param nodes the nodes of the graph
	 */
	private static List<List<Node>> computeComponents(int[] mark, List<Node> nodes)
	{
		if(mark == null || mark.length == 0) {
			return null;
		}
		else {
			Arrays.fill(mark, 0);
			int c = 0;
			int n = mark.length;

			for (int v = 0; v < n; v++) {
				if (mark[v] == 0) {
					// Components are numbered from 1 so that 0 can mean unvisited.
					c++;
					depthFirstSearch(v, c, mark, nodes);
				}
			}

			List<List<Node>> result = new LinkedList<List<Node>>();

			// Components come out in numbering order, that is, by the position of their first node
			// in gNodes.
			for (int i = 1; i <= c; i++) {
				List<Node> temp = getComponent(i, mark, nodes);

				if (temp != null && temp.size() != 0) {
					result.add(temp);
				}
			}

			return result;
		}
	}

	private static void depthFirstSearch(int v, int c, int[] mark, List<Node> nodes)
	{
		mark[v] = c;
		for(int w : getAllNeighborNodes(v, nodes))
		{
			if (mark[w] == 0) {
				depthFirstSearch(w, c, mark, nodes);
			}

		}
	}


	/**
	 * Returns a list of neighboring vertices for the vertex at index v.
	 * 
	 * @param v  Index of the vertex to return the neighbours for.
	 * @return Returns the neighbours of the given vertex.
	 */
	private static List<Integer> getAllNeighborNodes(int v, List<Node> gNodes)
	{
		List<Integer> ret = new ArrayList<Integer>(0);

		Node n = gNodes.get(v);

		List<Edge> e = n.getConnectedEdges();
		for(Edge e2 : e) {
			if(e2.isVisible() 
					&& e2.getFromNode().getConceptType() != 2
					&& e2.getToNode().getConceptType() != 2) {

				Node newNode = null;
				// This picks the endpoint that is not n. For a self-loop both ends are n, so
				// newNode stays null.
				if(e2.getToNode() != n) {
					newNode = e2.getToNode();
				}
				else if(e2.getFromNode() != n) {
					newNode = e2.getFromNode();
				}

				// Neighbours outside the filtered list, such as hidden nodes, get index -1 and are
				// skipped. indexOf scans the list linearly for every edge.
				int idx = gNodes.indexOf(newNode);
				if(idx >= 0) {
					ret.add(idx);
				}
			}
		}

		return ret;
	}

	/**
	 * Returns a all vertices that belong to the component with the specified number.
	 * 
	 * @param i Integer that points to the component.
	 * @param mark component number per node.
	 * @param gNodes the nodes of the graph.
	 * @return Returns the list of elements that belong to the same component.
	 */
	private static List<Node> getComponent(int i, int[] mark, List<Node> gNodes) {
		List<Node> nodes = new ArrayList<Node>(0);

		int n = mark.length;

		for (int v = 0; v < n; v++) {
			if (mark[v] == i) {
				nodes.add(gNodes.get(v));
			}
		}

		return nodes;
	}
}
