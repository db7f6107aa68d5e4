package com.landavex.javapg.runtime.tree;

import com.landavex.javapg.runtime.messaging.Position;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * InnerNode class represents a Node in an AST problem specific
 * non leaf node. 
 */
public abstract class InnerNode extends Node implements Iterable<Node> {
	/** The canonical empty list */
	static final List<Node> EMPTY = new ArrayList<Node>();
	
	/** The children, stored in the order in which they have been inserted into the tree. */
	List<Node> m_Children = null;
		
	/**
	 * Creates an inner node and links it into the tree
	 * @param parent The parent node, must not be null!
	 */
	public InnerNode(InnerNode parent) {
		super(parent);
	}

	/**
	 * Appends a new child node.
	 * @param child The child node to add, may be null.
	 */
	public void addChild(Node child) {
		// The list is created on the first add, so a node with no children keeps a null list and
		// every reader below checks for null first.
		if (m_Children == null) {
			m_Children = new ArrayList<Node>(4);
		}

		// Null is stored as given, but the name-based lookups and visits call getNodeName() on
		// each child, so a null child makes them throw.
		m_Children.add(child);
	}

	/**
	 * Adds several children at the end
	 * @param children The children to add, must not be null.
	 */
	public void addChildren(Object[] children) {
		assert children != null : "Parameter 'children' of method 'addChildren' must not be null";
		
		if (m_Children == null) {
			// Sized for the top-level array only; nested arrays grow the list further.
			m_Children = new ArrayList<Node>(children.length);
		}

		for(int i=0; i<children.length; i++) {
			Object child = children[i];
			// Nested arrays are flattened depth-first in order, and entries that are neither Node
			// nor Object[] (including null) are dropped. Example: {a, {b, c}, null, d} adds a, b,
			// c, d.
			if (child instanceof Node) {
				addChild((Node)child);
			} else if (child instanceof Object[]) {
				addChildren((Object[])child);
			}
		}
	}

	/**
	 * Returns the number of children.
	 */
	public int size() {
		return (m_Children == null) ? 0 : m_Children.size();
	}

	/**
	 * Returns a given child
	 * @param i The child index (0,1,2,...).
	 */
	public Node getChildAt(int i) {
		// A node that never had children throws IllegalArgumentException for any index; otherwise
		// the list throws IndexOutOfBoundsException.
		if (m_Children == null)
			throw new IllegalArgumentException();
		return m_Children.get(i);
	}

	/**
	 * Returns the i'th child with a given name.
	 * @param name The child name, must not be null.
	 * @param occurence The nth occurence
	 * @return The node found or null, if it isn't available.
	 */
	public Node getChild(String name, int occurence) {
		if (m_Children == null) {
			return null;
		}

		// occurence is zero-based and counts only children with a matching name, so 1 returns the
		// second match. A negative value never reaches zero and yields null.
		int index = 0, size = m_Children.size();
		while (index < size) {
			Node node = m_Children.get(index++);

			if (node.getNodeName().equals(name)) {
				if (occurence == 0) {
					return node;
				} else {
					occurence--;
				}
			}
		}

		return null;
	}

	public Node getChild(String name) {
		return getChild(name, 0);
	}

	@Override
	public Object getAttribute(String key) {
		return super.getAttribute(key);
	}

	/**
	 * Returns an attribute from a direct child, if present. Needed because many constructs
	 * contain two variants which only differ by optional tokens, e.g.
	 * <code>
	 * declaration
	 * 		: modifiers? 'var' type name
	 * 		| modifiers? 'val' type name
	 * 		;
	 * </code>
	 * Attributes can be added to the child directly, so that no ambiguity or special treatment
	 * in the parse tree visitor is required. 
	 */
	public Object getAttribute(String nodeName, String attrName) {
		Node node = getChild(nodeName);
		if (node == null) {
			return null;
		} else {
			return node.getAttribute(attrName);
		}
	}

	/**
	 * Returns the list of children, never null
	 */
	public List<Node> getChildren() {
		// EMPTY is one list shared by all childless nodes, so callers must not add to the result.
		// With children, the live list is returned, not a copy.
		return (m_Children != null) ? m_Children : EMPTY;
	}

	/**
	 * Visits all children using the specified instance
	 * @param v The visitor to use for the children
	 */
	public void visitChildren(Visitor v) {
		if (m_Children == null) {
			return;
		}

		// Only this variant brackets the visit with pushParent/popParent; the filtered variants
		// below do not. If accept throws, popParent is skipped.
		v.pushParent(this);

		Iterator<Node> iterator = m_Children.iterator();
		while (iterator.hasNext()) {
			Node node = iterator.next();
			node.accept(v);
		}

		v.popParent();
	}

	/**
	 * Visits all children with a given name using the specified instance
	 * @param v The visitor to use for the children
	 * @param nodeName The name of the child to accept.
	 */
	public void visitChildren(Visitor v, String nodeName) {
		if (m_Children == null) {
			return;
		}

		Iterator<Node> iterator = m_Children.iterator();
		while (iterator.hasNext()) {
			Node node = iterator.next();
			if (node.getNodeName().equals(nodeName)) {
				node.accept(v);
			}
		}

	}

	/**
	 * Visits all children whose name is NOT equal to the specified one.
	 * @param v The visitor to use for the children
	 * @param nodeName The name of the child not to accept.
	 */
	public void visitChildrenExcept(Visitor v, String nodeName) {
		if (m_Children == null) {
			return;
		}

		Iterator<Node> iterator = m_Children.iterator();
		while (iterator.hasNext()) {
			Node node = iterator.next();
			if (!node.getNodeName().equals(nodeName)) {
				node.accept(v);
			}
		}
	}

	/**
	 * Returns an iterator for the children of this node. In most cases, the 
	 * method visitChildren(Visitor v) should be preferred. However, the 
	 * iterator makes sense if the children are accessed only on demand.
	 * This requires that m_Children isn't null.
	 */
	public Iterator<Node> iterator() {
		// With no children, this iterates the shared EMPTY list, like getChildren.
		return getChildren().iterator();
	}

	/**
	 * Replaces an existing node with another node
	 */
	public void replaceNode(Node oldNode, Node newNode) {
		assert m_Children != null;
		// indexOf matches by equals(). If oldNode is absent it returns -1 and set() throws
		// IndexOutOfBoundsException.
		int pos = m_Children.indexOf(oldNode);
		m_Children.set(pos, newNode);
	}

	@Override
	public Position getPosition() {
		// Without its own position, a node takes the first child position found. Inner children
		// search their own children the same way.
		Position result = super.getPosition();
		if (result == null) {
			int i = 0, sz = size();
			if (sz > 0) {
				// search for the first node with a position and set it
				do {					
					// The do-while reads at least one child, because sz > 0 here.
					result = m_Children.get(i++).getPosition();
				} while (result == null && i < sz);
				if (result != null) {
					// Stored only when found, so a subtree without any position repeats the search
					// on every call.
					setAttribute("$position", result);
				}

				return result;
			}
		}

		return result;
	}

	@Override
	public Position getEndPosition() {
		Position result = super.getEndPosition();
		if (result == null) {
			int sz = size();
			if (sz > 0) {
				// search for the last node with a position and set it
				int i = sz;
				do {					
					// Pre-decrement: the first read is index sz-1 and the last is 0.
					result = m_Children.get(--i).getEndPosition();
				} while (result == null && i > 0);
				if (result != null) {
					setAttribute("$end", result);
				}

				return result;
			}
		}

		return result;
	}

	@Override
	public InnerNode clone() throws CloneNotSupportedException {
		// super.clone() leaves the clone pointing at this node's child list, so a new list is
		// built. Each child is cloned as well, so the two trees share no nodes.
		InnerNode result = (InnerNode)super.clone();
		if (m_Children != null) {
			result.m_Children = new ArrayList<Node>(m_Children.size());
			for(Node n : m_Children) {
				n = n.clone();
				result.addChild(n);
			}
		}
		return result;
	}
	
	@Override
	public String dump() {
		StringBuilder sb = new StringBuilder();
		sb.append("InnerNodeName: " + getNodeName()).append("\n");
		sb.append("Lexeme:   " + getLexeme()).append("\n");
		sb.append("Attributes: " + getAttributes()).append("\n");
		sb.append("Children: ").append("\n");
		for (Node node : getChildren()) {
			sb.append(node.dump());
		}
		return sb.toString();
	}
	
}
