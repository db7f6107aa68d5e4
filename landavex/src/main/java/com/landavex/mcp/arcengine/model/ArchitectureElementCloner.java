/*
 * Deep-copies a tree of named elements in two passes. In the first pass, each visit method builds
 * a clone with its type's copy constructor under the clone of its parent, taken from the top of
 * m_parentStack, and records the original-to-clone pair in m_cloneMap. When the stack empties
 * after the root, ClonerPhase2 walks the originals again so connectors, interfaces and the file's
 * required connections can be relinked to cloned targets through the map. Predefined clones seed
 * the map so that references to elements outside the copied tree resolve to the given
 * replacements.
 */
package com.landavex.mcp.arcengine.model;

import gnu.trove.map.hash.THashMap;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.Map;

public class ArchitectureElementCloner extends NamedElementVisitor
    implements Artifact.IVisitor, Interface.IVisitor, Connector.IVisitor, ConnectionScheme.IVisitor, ArtifactClass.IVisitor, ArchitectureFile.IVisitor
{
    /**
     * Maps originals to clones; seeded with the predefined entries and read in phase two.
     */
    private final Map<NamedElement, NamedElement> m_cloneMap = new THashMap<>();
    private final Deque<NamedElement> m_parentStack = new ArrayDeque<>();

    public ArchitectureElementCloner(Map<NamedElement, NamedElement> predefinedClones)
    {
        m_cloneMap.putAll(predefinedClones);
    }

    public static <T extends NamedElement> T clone(NamedElement element, Class<T> cls)
    {
        // Same as the three-argument form with no predefined mappings.
        return clone(element, cls, Collections.emptyMap());
    }
    public static <T extends NamedElement> T clone(NamedElement element, Class<T> cls, Map<NamedElement, NamedElement> predefinedClones)
    {
        assert element != null : "Parameter 'element' of method 'clone' must not be null";
        assert cls != null : "Parameter 'cls' of method 'clone' must not be null";
        assert predefinedClones != null : "Parameter 'predefinedClones' of method 'clone' must not be null";

        ArchitectureElementCloner cloner = new ArchitectureElementCloner(predefinedClones);
        element.accept(cloner);
        // Unchecked cast; cls only guides the compiler.
        return (T)cloner.m_cloneMap.get(element);
    }

    @Override
    public void visitArtifactClass(ArtifactClass element)
    {
        ArtifactClass clone = new ArtifactClass(m_parentStack.peek(), element);
        processClone(element, clone);
    }

    @Override
    public void visitConnectionScheme(ConnectionScheme element)
    {
        ConnectionScheme clone = new ConnectionScheme(m_parentStack.peek(), element);
        processClone(element, clone);
    }

    @Override
    public void visitConnector(Connector element)
    {
        Connector clone = new Connector(m_parentStack.peek(), element);
        processClone(element, clone);
    }

    @Override
    public void visitInterface(Interface element)
    {
        Interface clone = new Interface(m_parentStack.peek(), element);
        processClone(element, clone);
    }

    @Override
    public void visitArtifact(Artifact element)
    {
        Artifact clone = new Artifact(m_parentStack.peek(), element);
        processClone(element, clone);
    }

    @Override
    public void visitArchitectureFile(ArchitectureFile element)
    {
        // A file is always cloned as a root with no parent.
        ArchitectureFile clone = new ArchitectureFile(null, element);
        processClone(element, clone);
    }

    private void processClone(NamedElement element, NamedElement clone)
    {
        // The copy constructor already received the parent, so reading it back tells whether the
        // clone must be attached; a null parent marks the root.
        NamedElement parent = clone.getParent();
        m_cloneMap.put(element, clone);
        if(parent != null)
            parent.addChild(clone);

        // Pushing before visiting the children makes this clone the parent their copy constructors
        // receive; popping restores the outer parent.
        m_parentStack.push(clone);
        visitChildrenOf(element);
        m_parentStack.pop();

        // An empty stack means the root has just finished, so every clone exists and cross
        // references can be resolved.
        if(m_parentStack.isEmpty())   // We are done, now finish cloning
        {
            element.accept(new ClonerPhase2());
        }
    }

    /**
     * Second pass over the originals; only connectors, interfaces and files get relinking work.
     */
    private class ClonerPhase2 extends NamedElementVisitor implements Interface.IVisitor, Connector.IVisitor, ArchitectureFile.IVisitor
    {
        @Override
        public void visitConnector(Connector element)
        {
            Connector clone = (Connector)m_cloneMap.get(element);
            assert clone != null : "'clone' of method 'visitConnector' must not be null";
            clone.finishCloning(element, m_cloneMap);
        }

        @Override
        public void visitInterface(Interface element)
        {
            Interface clone = (Interface)m_cloneMap.get(element);
            assert clone != null : "'clone' of method 'visitInterface' must not be null";
            clone.finishCloning(element, m_cloneMap);
        }

        @Override
        public void visitArchitectureFile(ArchitectureFile element)
        {
            ArchitectureFile clone = (ArchitectureFile)m_cloneMap.get(element);

            // Each required connection is rebuilt with the cloned context artifact and connector,
            // while target, position and flags are copied as they are. A context or connector
            // absent from the map becomes null.
            for(RequiredConnection c : element.getRequiredConnections())
            {
                RequiredConnection clonedConnection =
                    new RequiredConnection((Artifact) m_cloneMap.get(c.getContext()), c.getPosition(),
                        (Connector) m_cloneMap.get(c.getConnector()), c.getTarget(), c.isTransitively(), c.isDeprecated());
                clone.addRequiredConnection(clonedConnection);
            }

            // Descends into the file's children so connectors and interfaces under it are reached.
            visitChildrenOf(element);
        }
    }
}
