/*
 * Holds a parse-tree node's ordered child list and builds lookups, visiting, cloning and position
 * queries on top of it. The list stays null until the first child is added, and each method treats
 * null as having no children. Children can be added one at a time or from nested lists or arrays,
 * which are flattened in order. Name lookups compare each child's getNodeName with equals, and
 * visits call accept on each chosen child in list order.
 */
package com.landavex.javapg.runtime.tree;

import com.landavex.javapg.runtime.messaging.Position;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * This class represents an inner node of parse trees.
 */
public abstract class InnerNode extends Node implements Iterable<Node> {

    /**
     * For empty node lists
     */
    static final List<Node> EMPTY = new ArrayList<>();

    /**
     * The (optional) list of children of this node
     */
    ArrayList<Node> m_Children = null;

    /**
     * Create a new inner node below the given parent
     */
    public InnerNode(final InnerNode parent) {
        super(parent);
    }

    /**
     * Add a child to this node
     */
    public void addChild(final Node child) {
        if (m_Children == null) {
            // Starts at capacity 4 because most nodes get only a few children one at a time.
            m_Children = new ArrayList<>(4);
        }
        m_Children.add(child);
    }

    /**
     * Add the given list of children (which also might be lists).
     */
    public void addChildren(final List<Object> children) {
        assert children != null : "Parameter 'children' of method 'addChildren' must not be null";
        if (m_Children == null) {
            // Capacity is the outer list's size only; nested lists may add more, and ArrayList
            // grows as needed.
            m_Children = new ArrayList<>(children.size());
        }
        for (final Object o : children) {
            if (o instanceof List) {
                // Nested lists are flattened depth-first in order; elements that are neither List
                // nor Node are skipped.
                addChildren((List) o);
            } else if (o instanceof Node) {
                addChild((Node) o);
            }
        }
    }

    /**
     * Add the given array of children (which also might be arrays).
     */
    public void addChildren(final Object[] children) {
        assert children != null : "Parameter 'children' of method 'addChildren' must not be null";

        if (m_Children == null) {
            m_Children = new ArrayList<>(children.length);
        }
        for (int i = 0; i < children.length; i++) {
            final Object child = children[i];
            if (child instanceof Node) {
                addChild((Node) child);
            } else if (child instanceof Object[]) {
                // Nested arrays are flattened depth-first in order; any element that is neither
                // Node nor Object[], including a List, is skipped.
                addChildren((Object[]) child);
            }
        }
    }

    /**
     * Return the number of children
     */
    public int size() {
        return (m_Children == null) ? 0 : m_Children.size();
    }

    /**
     * Return child number 'i'
     */
    public Node getChildAt(final int i) {
        if (m_Children == null) {
            // With no list, any index throws IllegalArgumentException; with a list, an
            // out-of-range index throws IndexOutOfBoundsException from ArrayList.get.
            throw new IllegalArgumentException();
        }
        return m_Children.get(i);
    }

    /**
     * Return the 'occurence'-st child with the given node name
     */
    public Node getChild(final String name, final int occurence) {
        if (m_Children == null) {
            return null;
        }
        int index = 0;
        int occurenceParam = occurence;
        final int size = m_Children.size();
        // Counts down occurrences among matching children only: for children named A, B, A with
        // name A and occurrence 1, the first A brings it to 0 and the second A is returned. A
        // negative occurrence never reaches 0, so null is returned.
        while (index < size) {
            final Node node = m_Children.get(index++);
            if (node.getNodeName().equals(name)) {
                if (occurenceParam == 0) {
                    return node;
                }
                occurenceParam--;
            }
        }
        return null;
    }

    public List<Node> getChildren(final String name) {
        // Builds a new list each call, so changing the result does not change the children.
        return getChildren().stream().filter(n -> n.getNodeName().equals(name)).collect(Collectors.toList());
    }

    /**
     * Return the first child with the given node name
     */
    public Node getChild(final String name) {
        return getChild(name, 0);
    }

    @Override
    public Object getAttribute(final String key) {
        return super.getAttribute(key);
    }

    /**
     * Return the attribute of the child with given nodeName.
     */
    public Object getAttribute(final String nodeName, final String attrName) {
        // Uses only the first child with that name; null means no such child, or the child's
        // attribute is null.
        final Node node = getChild(nodeName);
        if (node == null) {
            return null;
        }
        return node.getAttribute(attrName);
    }

    /**
     * Return the children (never null)
     */
    public List<Node> getChildren() {
        return (m_Children != null) ? m_Children : EMPTY;
    }

    public void visitChildren(final Visitor v, final Node... ignore) {
        if (m_Children == null) {
            return;
        }
        // The pushParent and popParent calls make this node the parent while its children are
        // visited; the name-based visit methods below do not call them.
        v.pushParent(this);
        if (ignore.length == 0) {
            for (final Node node : m_Children) {
                node.accept(v);
            }
        } else {
            for (final Node node : m_Children) {
                boolean ignored = false;
                for (final Node nextToIgnore : ignore) {
                    // Skipping uses identity (==), not equals, so only the given node instances
                    // are left out.
                    if (nextToIgnore == node) {
                        ignored = true;
                        break;
                    }
                }
                if (!ignored) {
                    node.accept(v);
                }
            }
        }
        v.popParent();
    }

    public void visitChildren(final Visitor v, final String nodeName) {
        if (m_Children == null) {
            return;
        }
        for (final Node node : m_Children) {
            if (node.getNodeName().equals(nodeName)) {
                node.accept(v);
            }
        }
    }

    public void visitChildrenExcept(final Visitor v, final String nodeName) {
        if (m_Children == null) {
            return;
        }
        for (final Node node : m_Children) {
            if (!node.getNodeName().equals(nodeName)) {
                node.accept(v);
            }
        }
    }

    @Override
    public Iterator<Node> iterator() {
        // With no children, this iterates the shared EMPTY list, like getChildren.
        return getChildren().iterator();
    }

    /**
     * Replace old child with new child
     */
    public void replaceNode(final Node oldNode, final Node newNode) {
        assert m_Children != null;

        final int pos = m_Children.indexOf(oldNode);
        // If oldNode is not a child, indexOf returns -1 and set throws IndexOutOfBoundsException.
        m_Children.set(pos, newNode);
    }

    @Override
    public Position getPosition() {
        Position result = super.getPosition();
        // Without a position of its own, the node takes the first non-null start position among
        // its children in order and stores it as the "$position" attribute. If every child's
        // position is null, null is returned and nothing is stored.
        if (result == null) {
            final int sz = size();
            if (sz > 0) {
                int i = 0;
                do {
                    result = m_Children.get(i++).getPosition();
                } while (result == null && i < sz);
                if (result != null) {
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
            final int sz = size();
            if (sz > 0) {
                // Scans from the last child backwards: with end positions null, P, null, i goes
                // 3→2 (null), then 1 gives P.
                int i = sz;
                do {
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
        final InnerNode result = (InnerNode) super.clone();
        if (m_Children != null) {
            // super.clone copies the reference to the children list, so a new list is built here;
            // otherwise the clone and the original would share and change one list. Each child is
            // cloned in turn.
            result.m_Children = new ArrayList<>(m_Children.size());
            for (Node n : m_Children) {
                n = n.clone();
                result.addChild(n);
            }
        }
        return result;
    }

    @Override
    protected void collectTerminals(final List<Node> terminals) {
        // Collects terminals depth-first in child order, as each child appends its own to the same
        // list.
        getChildren().forEach(n -> n.collectTerminals(terminals));
    }

    @Override
    public String dump() {
        final StringBuilder sb = new StringBuilder();
        sb.append("InnerNodeName: " + getNodeName()).append("\n");
        sb.append("Lexeme:   " + getLexeme()).append("\n");
        sb.append("Attributes: " + getAttributes()).append("\n");
        sb.append("Children: ").append("\n");
        for (final Node node : getChildren()) {
            sb.append(node.dump());
        }
        return sb.toString();
    }

    /**
     * Give up memory slack in children list
     */
    public void fitToSize() {
        if (m_Children != null) {
            // Trims the list's capacity to its size; a node without a list is left as is.
            m_Children.trimToSize();
        }
    }

}
