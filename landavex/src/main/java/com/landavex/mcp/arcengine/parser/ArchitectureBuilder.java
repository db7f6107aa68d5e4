/*
 * Builds the architecture model of one file by walking its parse tree: each visit method creates
 * or updates artifacts, interfaces, connectors, classes and connection schemes under the element
 * held in m_currentParent, and reports problems to the error sink while counting them on the file.
 * Interface and connector members are queued as delayed processors keyed by their parent, and they
 * run after that parent's whole body has been visited, so they can refer to siblings declared
 * later. Connect statements, scheme connections, transitive exports and required connections are
 * only recorded during the walk, and they are resolved when the file-level body finishes. 'apply'
 * and 'require' load other files through the loader, clone them and move their top-level elements
 * under the current parent. Stereotype flags on sibling artifacts are turned into
 * connector-to-interface links once all siblings exist.
 */
package com.landavex.mcp.arcengine.parser;

import com.landavex.javapg.runtime.messaging.Position;
import com.landavex.javapg.runtime.tree.InnerNode;
import com.landavex.javapg.runtime.tree.Node;
import com.landavex.mcp.arcengine.model.AcceptsAllFilter;
import com.landavex.mcp.arcengine.model.AndFilter;
import com.landavex.mcp.arcengine.model.ArchitectureElement;
import com.landavex.mcp.arcengine.model.ArchitectureElementCloner;
import com.landavex.mcp.arcengine.model.ArchitectureFile;
import com.landavex.mcp.arcengine.model.Artifact;
import com.landavex.mcp.arcengine.model.ArtifactClass;
import com.landavex.mcp.arcengine.model.ConnectTo;
import com.landavex.mcp.arcengine.model.Connection;
import com.landavex.mcp.arcengine.model.ConnectionScheme;
import com.landavex.mcp.arcengine.model.ConnectionSchemeConnection;
import com.landavex.mcp.arcengine.model.Connector;
import com.landavex.mcp.arcengine.model.ConstantStringFilter;
import com.landavex.mcp.arcengine.model.IArchitectureElement;
import com.landavex.mcp.arcengine.model.IArchitectureElementContainer;
import com.landavex.mcp.arcengine.model.IAssignableAttributeRetriever;
import com.landavex.mcp.arcengine.model.IAssignableAttributeRetrieverProvider;
import com.landavex.mcp.arcengine.model.IAssignableFilter;
import com.landavex.mcp.arcengine.model.Identifier;
import com.landavex.mcp.arcengine.model.Interface;
import com.landavex.mcp.arcengine.model.NamedElement;
import com.landavex.mcp.arcengine.model.NotFilter;
import com.landavex.mcp.arcengine.model.ParsedPatternInfo;
import com.landavex.mcp.arcengine.model.PatternFilter;
import com.landavex.mcp.arcengine.model.RequiredConnection;
import com.landavex.mcp.arcengine.model.TransitiveConnection;

import gnu.trove.map.hash.THashMap;
import gnu.trove.set.hash.THashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

final class ArchitectureBuilder extends ArchitectureVisitor
{
    // attribute key under which identifiers and identifier lists are stored at the parse tree nodes
    private static final String VALUE = "val";

    private static final String NAME = "name";

    /**
     * Short name of the implicit interface and connector that every artifact receives. It is also
     * used when an identifier has no part left, and it is refused as a user-chosen artifact,
     * element or class-member name.
     */
    private static final String DEFAULT = "default";
    /**
     * Lexemes substituted for the keyword tokens ANY and TARGET, which carry no lexeme of their
     * own; an identifier part equal to ID_ANY selects the fan-out branches in export, include and
     * scheme processing.
     */
    private static final String ID_ANY = "any";
    private static final String ID_TARGET = "target";

    /**
     * Delayed processors are grouped by the parent that was current when they were queued.
     * executeProcessors removes and runs the list of the current parent at the end of its body, so
     * each list runs at most once.
     */
    private final Map<NamedElement, List<DelayedProcessor>> m_processorMap = new THashMap<>();
    /**
     * Filled only from the pending required connections of applied files, and consumed at file
     * level by processRequiredConnections.
     */
    private final List<RequiredConnection> m_requiredConnections = new ArrayList<>();
    /**
     * Exports whose name could not be resolved locally inside an artifact. They are checked after
     * all connect-to links exist, because such an export is accepted only when the artifact has an
     * outgoing connection to the target.
     */
    private final List<TransitiveConnection> m_transitiveConnections = new ArrayList<>();
    /**
     * Direct 'connect' statements without a scheme. They are recorded here so that targets
     * declared later in the file can still be found at file level.
     */
    private final List<ConnectTo> m_connectToStatements = new ArrayList<>();
    /**
     * Scheme-based connections, resolved at file level after the direct connect statements and
     * before the required connections.
     */
    private final List<Connection> m_connections = new ArrayList<>();
    private final ArchitectureFile m_file;
    private final IArchitectureFileLoader m_loader;
    /**
     * A single shared include filter that accepts everything, added to every auto-defined default
     * interface and connector; it uses line -1 because it comes from no statement.
     */
    private final AcceptsAllFilter m_acceptsAllFilter;
    private final IAssignableAttributeRetrieverProvider m_retrieverProvider;

    private final IErrorSink m_errorSink;
    /**
     * Element that receives newly declared children. visitChildren sets it for one child walk and
     * afterwards restores it from that element's parent.
     */
    private NamedElement m_currentParent;
    /**
     * Nearest enclosing ArchitectureElement, or null at file level. visitBody, the pattern checks
     * and 'connect' use the null case to recognize the top level.
     */
    private ArchitectureElement m_currentContainer;
    /**
     * Scope for name resolution through resolveName and findConnectorOrInterface; it starts as the
     * file and follows the innermost element container being walked.
     */
    private IArchitectureElementContainer m_currentElementContainer;
    /**
     * Interface whose members are currently being processed; visitExport compares against it to
     * refuse an interface that exports itself.
     */
    private Interface m_currentInterface;
    /**
     * Connector whose members are currently being processed; visitInclude compares against it to
     * refuse a connector that includes itself.
     */
    private Connector m_currentConnector;
    /**
     * True while the body of an 'extend' declaration is walked, the only place where 'override' is
     * accepted. It is saved and restored around nested artifact and extend bodies.
     */
    private boolean m_isExtension;
    /**
     * Scheme that receives the connections found by visitTargetUse; it is non-null only during
     * visitScheme's child walk.
     */
    private ConnectionScheme m_currentScheme;
    /**
     * Class that receives the members found by visitClassMember; it is non-null only during
     * visitClassDecl's child walk.
     */
    private ArtifactClass m_currentClass;
    /**
     * Source and target classes of the scheme being visited, or null when the scheme names no
     * classes or a class name is unknown; visitTargetUse checks names against whichever is set.
     */
    private ArtifactClass m_fromClass;
    private ArtifactClass m_toClass;

    /**
     * The builder starts at file level, where the file is both the current parent and the name
     * scope and there is no current container. The retriever provider is used here at once, so it
     * must not be null even though it is not asserted.
     */
    ArchitectureBuilder(ArchitectureFile file, IArchitectureFileLoader loader, IAssignableAttributeRetrieverProvider retrieverProvider, IErrorSink errorSink)
    {
        assert file != null : "Parameter 'file' of method 'ArchitectureBuilder' must not be null";
        assert loader != null : "Parameter 'loader' of method 'ArchitectureBuilder' must not be null";

        m_file = file;
        m_loader = loader;
        m_currentContainer = null;
        m_currentElementContainer = m_file;
        m_currentParent = m_file;
        m_retrieverProvider = retrieverProvider;
        m_errorSink = errorSink;
        m_acceptsAllFilter = new AcceptsAllFilter(m_retrieverProvider.getAttributeRetriever("ArchitectureFilterName"), -1); // no line number for this
    }

    /**
     * Queues the processor under the current parent and creates the list on first use. The
     * processor runs later, when executeProcessors is called while that same element is current
     * again.
     */
    private void addProcessor(DelayedProcessor proc)
    {
        List<DelayedProcessor> processors = m_processorMap.get(m_currentParent);
        if (processors == null)
        {
            processors = new ArrayList<>();
            m_processorMap.put(m_currentParent, processors);
        }
        processors.add(proc);
    }

    /**
     * The list is removed before it runs, so a second call for the same parent does nothing, and
     * lists queued under other parents are left untouched.
     */
    private void executeProcessors()
    {
        List<DelayedProcessor> processors = m_processorMap.remove(m_currentParent);
        if (processors != null)
        {
            processors.forEach(DelayedProcessor::process);
        }
    }

    /**
     * Walks the children of a node with newParent as the current parent, skipping the nodes in
     * ignore. Afterwards the state is rebuilt from newParent's parent, not from saved values: an
     * Artifact becomes both container and scope, another element container such as the file
     * becomes the scope with no container, and anything else clears both.
     */
    private void visitChildren(InnerNode inner, NamedElement newParent, Node... ignore)
    {
        // Only elements that implement IArchitectureElementContainer become the name scope; for
        // any other new parent the scope stays as it was.
        if (newParent instanceof IArchitectureElementContainer)
        {
            // element containers on the stack if we visit children
            m_currentElementContainer = (IArchitectureElementContainer) newParent;
        }
        if (newParent instanceof ArchitectureElement)
        {
            m_currentContainer = (ArchitectureElement) newParent;
        }
        m_currentParent = newParent;
        inner.visitChildren(this, ignore);
        // Rebuilding from the parent chain gives back the earlier state only when newParent is a
        // child of the previous parent, which holds for each caller in this class.
        m_currentParent = m_currentParent.getParent();
        if (m_currentParent instanceof Artifact)
        {
            m_currentElementContainer = (Artifact) m_currentParent;
            m_currentContainer = (Artifact) m_currentElementContainer;
        } else if (m_currentParent instanceof IArchitectureElementContainer)
        {
            m_currentElementContainer = (IArchitectureElementContainer) m_currentParent;
            m_currentContainer = null;
        } else
        {
            m_currentElementContainer = null;
            m_currentContainer = null;
        }
    }

    /**
     * Forwards the message and line to the error sink, then increments the error count of the
     * given file.
     */
    void addIssue(ArchitectureFile file, String msg, int line, int column)
    {
        m_errorSink.reportError(file, line, msg);
        file.incrementErrorCount();
    }

    /**
     * Links the default connector of from to the default interface of to, with cycle checking on
     * and not deprecated. Both defaults must already exist, which holds once
     * createDefaultInterfaceAndConnector has run for each artifact.
     */
    private void connectArtifacts(Artifact from, Artifact to)
    {
        Connector fromConn = from.getArchitectureElement(DEFAULT, Connector.class);
        Interface toInterface = to.getArchitectureElement(DEFAULT, Interface.class);
        assert fromConn != null;
        assert toInterface != null;
        fromConn.connectTo(toInterface, true, false);
    }

    /**
     * A public artifact receives a link from every non-required sibling declared before it, and
     * from none after it. Example: with siblings A, B, P in that order and P public, A and B are
     * linked to P. Required artifacts take part on neither side.
     */
    private void processPublicArtifacts(NamedElement parent)
    {
        // handle 'public' stereotype
        List<Artifact> siblings = parent.getChildren(Artifact.class).stream().filter(a -> !a.isRequired()).collect(Collectors.toList());
        int index = 0;
        for (Artifact currentSibling : siblings)
        {
            if (currentSibling.isPublic())
            {
                // Only the siblings with positions below index, meaning the earlier ones, are
                // connected to the public artifact.
                for (int siblingIndex = 0; siblingIndex < index; siblingIndex++)
                {
                    Artifact nextSibling = siblings.get(siblingIndex);
                    connectArtifacts(nextSibling, currentSibling);
                }
            }
            index += 1;
        }
    }

    /**
     * Adds links in declaration order among non-required siblings. A strict artifact links only to
     * its direct successor, a relaxed one to every successor, and an unrestricted one to every
     * other sibling. A link into a following public artifact is left out, because
     * processPublicArtifacts already adds it from every earlier sibling.
     */
    private void processStrictAndRelaxedArtifacts(NamedElement parent)
    {
        // handle 'strict' and 'relaxed' stereotype
        List<Artifact> siblings = parent.getChildren(Artifact.class).stream().filter(a -> !a.isRequired()).toList();
        int index = 0;

        // check each artifact of this sibling list against its successors and add link if needed
        for (Artifact currentSibling : siblings)
        {
            // index is incremented first, so within the loop it is the position of the next
            // sibling and index - 1 is the current one; the last sibling has no successor and
            // fails the size test.
            index++;
            if (index < siblings.size())
            {
                if (currentSibling.isStrict())
                {
                    Artifact nextSibling = siblings.get(index);

                    // 'public' artifacts are connected in processPublicArtifacts
                    if (!nextSibling.isPublic())
                    {
                        connectArtifacts(currentSibling, nextSibling);
                    }
                } else
                    if (currentSibling.isRelaxed())
                    {
                        for (int siblingIndex = index; siblingIndex < siblings.size(); siblingIndex++)
                        {
                            Artifact nextSibling = siblings.get(siblingIndex);

                            // 'public' artifacts are connected in processPublicArtifacts
                            if (!nextSibling.isPublic())
                            {
                                connectArtifacts(currentSibling, nextSibling);
                            }
                        }
                    } else
                        if (currentSibling.isUnrestricted())
                        {
                            // Example: with siblings A, U, B and U unrestricted, thisIndex is 1,
                            // so U links to A because A comes before it, and to B unless B is
                            // public.
                            int thisIndex = index - 1;
                            for (int siblingIndex = 0; siblingIndex < siblings.size(); siblingIndex++)
                            {
                                // add connections to each other artifact but not including to itself
                                if (siblingIndex != thisIndex)
                                {
                                    Artifact nextSibling = siblings.get(siblingIndex);
                                    boolean before = siblingIndex < thisIndex;

                                    // following 'public' artifacts are connected in processPublicArtifacts
                                    if (before || !nextSibling.isPublic())
                                    {
                                        connectArtifacts(currentSibling, nextSibling);
                                    }
                                }
                            }
                        }
            }
        }
    }

    @Override
    public void visitModelStatement(InnerNode inner)
    {
        String model = inner.getChild("STRING").getLexeme();
        // remove the quotes
        model = model.substring(1, model.length() - 1);
        // The lexeme's quotes are already stripped here. 'physical' clears the logical flag,
        // 'logical' sets it but is still reported as unsupported, and any other value is reported
        // as unknown.
        switch (model)
        {
        case "logical":
            m_file.setLogical(true);
            addIssue(m_file, "Logical model is not supported", inner.getPosition().getLine(), inner.getPosition().getColumn());
            break;
        case "physical":
            m_file.setLogical(false);
            break;
        default:
            addIssue(m_file, "Unknown model type: " + model, inner.getPosition().getLine(), inner.getPosition().getColumn());
        }
    }

    /**
     * Children are walked before the processors run, so interface and connector members can see
     * every sibling of the body. The stereotype links that follow need the default interface and
     * connector of each sibling, and each nested artifact receives these at the end of its own
     * declaration.
     */
    @Override
    public void visitBody(InnerNode inner)
    {
        // first visit all sub-artifacts, interfaces and connectors,
        // the members of interfaces and connectors are processed afterwards
        inner.visitChildren(this);
        // Runs the interface and connector processors that were queued under the current parent
        // during the walk above.
        executeProcessors();

        // handle 'public' stereotype
        processPublicArtifacts(m_currentParent);

        // handle 'strict' and 'relaxed' stereotype
        processStrictAndRelaxedArtifacts(m_currentParent);

        // A null container marks the file level. At that point every artifact of the file exists,
        // so the recorded connect statements, transitive exports, scheme connections and required
        // connections are resolved in that order; nested bodies only add to the lists.
        if (m_currentContainer == null)
        {
            // at the top-level we can process all connect-to statements in
            // a single place
            processConnectToStatements();
            m_connections.forEach(c -> processConnection(c));
            processRequiredConnections();
        }
    }

    /**
     * Gives the artifact a default interface that exports the defaults of its non-hidden,
     * non-required children, and a default connector that includes the defaults of its non-local,
     * non-required children, both with the accept-all filter. An explicitly declared default is
     * not changed. An auto-defined one that already exists, for example from before an 'extend',
     * is overridden and gets the filter and children again.
     */
    private void createDefaultInterfaceAndConnector(Artifact newArtifact, Position pos)
    {
        Interface defaultInterface = newArtifact.getArchitectureElement(DEFAULT, Interface.class);
        // the default interface provides a filter that accepts everything and all children artifacts be default
        if (defaultInterface == null || defaultInterface.isAutoDefined())
        {
            if (defaultInterface == null)
            {
                // here we define a new auto-defined interface
                defaultInterface = new Interface(newArtifact, DEFAULT, m_file, pos.getLine(), true, true);
                newArtifact.addChild(defaultInterface);
            } else
            {
                // an existing auto-defined interface is redefined here
                defaultInterface.override(m_file, pos.getLine());
            }
            defaultInterface.addIncludeFilter(m_acceptsAllFilter);
            for (Artifact child: newArtifact.getChildren(Artifact.class))
            {
                if (!child.isHidden() && !child.isRequired())
                {
                    // The children are complete at this point, because every caller invokes this
                    // method after the artifact's body has been walked.
                    defaultInterface.addExportedInterface(child.getArchitectureElement(DEFAULT, Interface.class));
                }
            }
        }

        Connector defaultConnector = newArtifact.getArchitectureElement(DEFAULT, Connector.class);
        // the default connector includes everything and all children artifacts be default
        if (defaultConnector == null || defaultConnector.isAutoDefined())
        {
            if (defaultConnector == null)
            {
                // here we define a new auto-defined connector
                defaultConnector = new Connector(newArtifact, DEFAULT, m_file, pos.getLine(), true, true);
                newArtifact.addChild(defaultConnector);
            } else
            {
                // an existing auto-defined connector is redefined here
                defaultConnector.override(m_file, pos.getLine());
            }

            defaultConnector.addIncludeFilter(m_acceptsAllFilter);
            for (Artifact child: newArtifact.getChildren(Artifact.class))
            {
                if (!child.isLocal() && !child.isRequired())
                {
                    defaultConnector.addIncludedConnector(child.getArchitectureElement(DEFAULT, Connector.class));
                }
            }
        }
    }

    private ArtifactClass findClass(String className, Position classPos)
    {
        // A null position suppresses the report, so a caller can probe for a class without
        // producing an error.
        ArtifactClass artifactClass = m_currentElementContainer.resolveName(className, ArtifactClass.class);
        if (artifactClass == null && classPos != null)
        {
            addIssue(m_file, String.format("Unknown class '%s'", className), classPos.getLine(), classPos.getColumn());
        }
        return artifactClass;
    }

    private ArtifactClass findClass(Node classNode)
    {
        assert classNode != null : "Parameter 'classNode' of method 'findClass' must not be null";
        String className = classNode.getLexeme();
        return findClass(className, classNode.getPosition());
    }

    /**
     * Checks that the artifact offers every interface and connector listed by its class. A missing
     * interface may be covered by an exposed nested artifact of that name, or it is built as an
     * auto-defined, non-optional interface that exports same-named interfaces of non-hidden
     * children. A missing connector may likewise be built from same-named connectors of non-local
     * children. An issue is reported only when none of these applies.
     */
    private void checkClassInterface(ArtifactClass artifactClass, Artifact newArtifact, Position pos)
    {
        assert artifactClass != null : "Parameter 'artifactClass' of method 'checkClassInterface' must not be null";
        assert newArtifact != null : "Parameter 'newArtifact' of method 'checkClassInterface' must not be null";
        assert pos != null : "Parameter 'pos' of method 'checkClassInterface' must not be null";

        for (String interfaceName : artifactClass.getInterfaces())
        {
            Interface iface = newArtifact.getArchitectureElement(interfaceName, Interface.class);
            if (iface == null)
            {
                // An interface name may also name a nested artifact, which then serves as the
                // interface only when it is exposed.
                Artifact nestedArtifact = newArtifact.getArchitectureElement(interfaceName, Artifact.class);
                if (nestedArtifact == null)
                {
                    // look for interfaces of that name in the nested artifacts
                    List<Interface> nestedInterfaces = findNestedInterfaces(newArtifact, interfaceName);
                    if (nestedInterfaces.size() == 0)
                    {
                        addIssue(m_file, String.format("Artifact '%s' does not provide interface '%s' required by '%s'", newArtifact.getShortName(), interfaceName, artifactClass.getShortName()), pos.getLine(), pos.getColumn());
                    } else
                    {
                        // create an interface exporting the nested ones
                        Interface newInterface = new Interface(newArtifact, interfaceName, m_file, pos.getLine(), true, false);
                        newArtifact.addChild(newInterface);
                        nestedInterfaces.forEach(iface2 -> newInterface.addExportedInterface(iface2));
                    }
                } else if (!nestedArtifact.isExposed())
                {
                    addIssue(m_file, String.format("Artifact '%s.%s' must be exposed to be used as interface required by '%s'", newArtifact.getShortName(), interfaceName, artifactClass.getShortName()), pos.getLine(), pos.getColumn());
                }
            }
        }

        for (String connectorName : artifactClass.getConnectors())
        {
            Connector conn = newArtifact.getArchitectureElement(connectorName, Connector.class);
            if (conn == null)
            {
                // Unlike interfaces, a nested artifact with the connector's name is accepted here
                // without any exposure check.
                Artifact nestedArtifact = newArtifact.getArchitectureElement(connectorName, Artifact.class);
                if (nestedArtifact == null)
                {
                    // look for connectors of that name in the nested artifacts
                    List<Connector> nestedConnectors = findNestedConnectors(newArtifact, connectorName);
                    if (nestedConnectors.size() == 0)
                    {
                        addIssue(m_file, String.format("Artifact '%s' does not provide connector '%s' required by '%s'", newArtifact.getShortName(), connectorName, artifactClass.getShortName()), pos.getLine(), pos.getColumn());
                    } else
                    {
                        // create a connector including the nested ones
                        Connector newConn = new Connector(newArtifact, connectorName, m_file, pos.getLine(), true, true);
                        newArtifact.addChild(newConn);
                        nestedConnectors.forEach(newConn::addIncludedConnector);
                    }
                }
            }
        }
    }

    @Override
    public void visitArtifactDecl(InnerNode inner)
    {
        Node ident = inner.getChild("IDENT");
        String name = ident.getLexeme();
        Position pos = ident.getPosition();
        // The optional second IDENT names the artifact's class; an unknown class is reported and
        // the artifact is created without a class.
        Node classNode = inner.getChild("IDENT", 1);
        ArtifactClass artifactClass = null;
        if (classNode != null)
        {
            artifactClass = findClass(classNode);
        }

        // When checkArtifactName refuses the name, no artifact is created and the declaration's
        // body is never visited.
        if (checkArtifactName(name, pos, false))
        {
            // new artifact
            Artifact newArtifact = new Artifact(m_currentParent, name, m_file, pos.getLine(), (artifactClass == null ? null : artifactClass.getShortName()));

            // make sure we don't see .extend declarations from artifacts above
            boolean isExtension = m_isExtension;
            // The artifact is attached before its body is walked so that lookups inside the body
            // find it in the tree. m_isExtension is cleared so that a new nested artifact does not
            // inherit 'override' permission from an enclosing 'extend'.
            m_currentParent.addChild(newArtifact);
            m_isExtension = false;
            visitChildren(inner, newArtifact);
            m_isExtension = isExtension;

            // The defaults are built after the body so they can collect every nested artifact. The
            // class check comes last because it inspects the finished children and may add new
            // interfaces or connectors.
            createDefaultInterfaceAndConnector(newArtifact, pos);

            if (artifactClass != null)
            {
                assert classNode != null;
                checkClassInterface(artifactClass, newArtifact, classNode.getPosition());
            }
        }
    }

    /**
     * Takes the connector of the given name, or a path through nested artifacts, from each
     * non-local, non-required direct child; children without a match are skipped silently.
     */
    private List<Connector> findNestedConnectors(Artifact parent, String name)
    {
        assert parent != null : "Parameter 'parent' of method 'findNestedConnectors' must not be null";
        assert name != null && name.length() > 0 : "Parameter 'name' of method 'findNestedConnectors' must not be empty";

        List<Connector> result = new ArrayList<>();
        for (Artifact nested : parent.getChildren(Artifact.class))
        {
            if (!nested.isLocal() && !nested.isRequired())
            {
                Connector conn = resolveConnectorInArtifact(nested, new Identifier(null, name));
                if (conn != null)
                {
                    result.add(conn);
                }
            }
        }
        return result;
    }

    /**
     * Works like findNestedConnectors, but for non-hidden children. Resolution has no position, so
     * nothing is reported, and every nested part of the path must be an exposed artifact.
     */
    private List<Interface> findNestedInterfaces(Artifact parent, String name)
    {
        assert parent != null : "Parameter 'parent' of method 'findNestedInterfaces' must not be null";
        assert name != null && name.length() > 0 : "Parameter 'name' of method 'findNestedInterfaces' must not be empty";

        List<Interface> result = new ArrayList<>();
        for (Artifact nested : parent.getChildren(Artifact.class))
        {
            if (!nested.isHidden() && !nested.isRequired())
            {
                Interface iface = resolveInterfaceInContainer(nested, new Identifier(null, name), null);
                if (iface != null)
                {
                    result.add(iface);
                }
            }
        }
        return result;
    }

    /**
     * Reopens an existing artifact of the current parent, found by short name, and walks the new
     * body with m_isExtension set so that 'override' is accepted. Afterwards the defaults are
     * refreshed if they are auto-defined, so artifacts added by the extension are included.
     */
    @Override
    public void visitExtendDecl(InnerNode inner)
    {
        Node ident = inner.getChild("IDENT");
        String name = ident.getLexeme();
        Position pos = ident.getPosition();
        Artifact toBeExtended = m_currentParent.getFirstChild(e -> e.getShortName().equals(name), Artifact.class);
        if (toBeExtended != null)
        {
            boolean isExtension = m_isExtension;
            toBeExtended.prepareForExtend(m_file, pos.getLine());
            m_isExtension = true;
            visitChildren(inner, toBeExtended);
            m_isExtension = isExtension;

            createDefaultInterfaceAndConnector(toBeExtended, pos);
        } else
        {
            addIssue(m_file, String.format("Artifact '%s' does not exist", name), pos.getLine(), pos.getColumn());
        }
    }

    /**
     * Resolves the target the same way a connect target is resolved, from the extended artifact's
     * parent scope, then removes the link. Resolution failures are reported by resolveInterface; a
     * target that resolves but was never linked gets its own issue.
     */
    private void processDisconnect(Artifact context, Connector from, Identifier target)
    {
        Interface targetInterface = resolveInterface(context, target, target.getPosition());
        if (targetInterface != null)
        {
            boolean success = from.disconnect(targetInterface);
            if (!success)
            {
                addIssue(m_file, String.format("'%s' is not connected to '%s'", target.getQualifiedName(), from.getName()), target.getPosition().getLine(), target.getPosition().getColumn());
            }
        }
    }

    /**
     * Without an IDENT the default connector is meant, and errors use the statement's own
     * position. Children are visited first so that the identifier list in the last child has its
     * VALUE attribute.
     */
    @Override
    public void visitDisconnectDecl(InnerNode inner)
    {
        // first handle nested stuff (if present)
        inner.visitChildren(this);
        Node ident = inner.getChild("IDENT");
        String name = ident == null ? DEFAULT : ident.getLexeme();
        Position pos = ident == null ? inner.getPosition() : ident.getPosition();

        // Only direct children of the current parent are searched, which inside 'extend' is the
        // artifact being extended.
        Connector conn = m_currentParent.getFirstChild(c -> c.getShortName().equals(name), Connector.class);
        if (conn != null)
        {
            @SuppressWarnings("unchecked") List<Identifier> toList = (List<Identifier>) inner.getChildAt(inner.size() - 1).getAttribute(VALUE);
            // The grammar allows 'disconnect' only inside 'extend', so the container is the extended
            // artifact and is passed as the context.
            toList.forEach(id -> processDisconnect((Artifact) m_currentContainer, conn, id));

        } else
        {
            addIssue(m_file, String.format("Connector '%s' does not exist", name), pos.getLine(), pos.getColumn());
        }
    }

    @Override
    public void visitPriority(InnerNode inner)
    {
        Node numberNode = inner.getChild("NUMBER");
        // Integer.valueOf throws NumberFormatException for a number outside the int range. The
        // priority applies only inside an artifact; a deprecated artifact keeps its priority and
        // gets an issue instead.
        int priority = Integer.valueOf(numberNode.getLexeme());
        assert m_currentContainer instanceof Artifact;
        Artifact artifact = (Artifact) m_currentContainer;
        if (artifact.isDeprecated())
        {
            Position pos = numberNode.getPosition();
            addIssue(m_file, String.format("Deprecated artifact '%s' cannot have a priority", artifact.getName()), pos.getLine(), pos.getColumn());
        } else
        {
            artifact.setPriority(priority);
        }
    }

    /**
     * Loads the named file through the loader, which reports its own messages at this statement's
     * position. A file with issues is only reported. Otherwise a clone is taken, its top-level
     * artifacts, interfaces, connectors, schemes and classes are moved under the current parent,
     * and its pending required connections are taken over to be resolved at file level.
     */
    @Override
    public void visitApplyDecl(InnerNode inner)
    {
        assert inner != null : "Parameter 'arg' of method 'visitApplyDecl' must not be null";
        // cut off the two delimiters
        Node stringNode = inner.getChild("STRING");
        String name = stringNode.getLexeme();
        assert name != null : "'name' of method 'visitApplyDecl' must not be null";
        Position pos = stringNode.getPosition();
        name = name.substring(1, name.length() - 1);
        if (name.isEmpty())
        {
            addIssue(m_file, "Architecture file name in 'apply' cannot be empty", pos.getLine(), pos.getColumn());
        } else
        {
            ArchitectureFile file = m_loader.loadArchitectureFile(name, msg -> addIssue(m_file, msg, pos.getLine(), pos.getColumn()));
            if (file != null)
            {
                file.usedInApplyOrRequire(true);

                if (file.hasIssues())
                {
                    addIssue(m_file, "Errors in applied architecture file '" + name + "'", pos.getLine(), pos.getColumn());
                } else
                {
                    ArchitectureFile clonedFile = ArchitectureElementCloner.clone(file, ArchitectureFile.class);
                    // we can now use the top-level children of the file as our own from now

                    // the association between the artifact required and the line-number in OUR file
                    for (Artifact child: clonedFile.getChildren(Artifact.class))
                    {
                        // An artifact whose name checkArtifactName refuses stays in the clone and
                        // is dropped. A required artifact from the applied file is refused
                        // whenever an artifact of that name already exists.
                        if (checkArtifactName(child.getShortName(), pos, child.isRequired()))
                        {
                            child.changeParent(m_currentParent, true);
                            child.setReferencedFromLineNumber(pos.getLine());

                            if (child.hasStrongIncludes())
                            {
                                addIssue(m_file, String.format("Applied files cannot have strong include statements (see artifact %s).", child.getShortName()), pos.getLine(), pos.getColumn());
                            }
                        }
                    }
                    for (Interface child: clonedFile.getChildren(Interface.class))
                    {
                        // Name conflicts for interfaces, connectors, schemes and classes are
                        // reported, but unlike artifacts those elements are moved anyway.
                        checkInterfaceName(child.getShortName(), pos);
                        child.changeParent(m_currentParent, true);
                        child.setReferencedFromLineNumber(pos.getLine());
                    }
                    for (Connector child: clonedFile.getChildren(Connector.class))
                    {
                        checkConnectorName(child.getShortName(), pos);
                        child.changeParent(m_currentParent, true);
                        child.setReferencedFromLineNumber(pos.getLine());
                    }
                    for (ConnectionScheme child: clonedFile.getChildren(ConnectionScheme.class))
                    {
                        checkElementName(child.getShortName(), pos);
                        child.changeParent(m_currentParent, true);
                    }
                    for (ArtifactClass child: clonedFile.getChildren(ArtifactClass.class))
                    {
                        checkElementName(child.getShortName(), pos);
                        child.changeParent(m_currentParent, true);
                    }

                    // take over the required connections of the applied file
                    m_requiredConnections.addAll(clonedFile.getRequiredConnections());
                }
            } // if file == null then we got an error message already
        }
    }

    /**
     * Works like 'apply' but only at file level and only for artifacts. The clone's own required
     * artifacts are removed, every connector inside its artifacts is stripped, and the remaining
     * top-level artifacts are marked required before they are moved in. A later non-required
     * declaration of the same name replaces such an artifact (see checkArtifactName).
     */
    @Override
    public void visitRequireDecl(InnerNode inner)
    {
        // cut off the two delimiters
        Node stringNode = inner.getChild("STRING");
        String name = stringNode.getLexeme();
        Position pos = stringNode.getPosition();
        name = name.substring(1, name.length() - 1);
        if (name.length() == 0)
        {
            addIssue(m_file, "Architecture file name in 'require' cannot be empty", pos.getLine(), pos.getColumn());
        } else
        {
            ArchitectureFile file = m_loader.loadArchitectureFile(name, msg -> addIssue(m_file, msg, pos.getLine(), pos.getColumn()));
            if (file != null)
            {
                file.usedInApplyOrRequire(true);
                if (file.hasIssues())
                {
                    addIssue(m_file, "Errors in required architecture file '" + name + "'", pos.getLine(), pos.getColumn());
                } else if (!(m_currentParent instanceof ArchitectureFile))
                {
                    addIssue(m_file, "'require' is not allowed within artifacts", pos.getLine(), pos.getColumn());
                } else
                {
                    ArchitectureFile clonedFile = ArchitectureElementCloner.clone(file, ArchitectureFile.class);
                    // we can now use the top-level children of the file as our own from now

                    // first clean out actual requirements from the other file before we bring any external ones in
                    for (Artifact child: clonedFile.getChildren(Artifact.class))
                    {
                        // artifacts required by the other file are not taken over
                        if (child.isRequired())
                        {
                            child.remove();
                        }
                    }
                    // remove any declared connections to interfaces outside the other file
                    for (Artifact child: clonedFile.getChildrenRecursively(Artifact.class))
                    {
                        child.removeChildren(Connector.class);
                    }
                    // now move all artifacts from the cloned file to us
                    // the flag is set to indicate that this is now a required artifact from an external file
                    for (Artifact child: clonedFile.getChildren(Artifact.class))
                    {
                        // The required mark is set before the name check, so checkArtifactName
                        // treats the artifact as required and refuses it silently when the name is
                        // taken.
                        child.markAsRequired();
                        if (checkArtifactName(child.getShortName(), pos, true))
                        {
                            child.changeParent(m_currentParent, true);
                            child.setReferencedFromLineNumber(pos.getLine());
                        }
                    }
                }
            } // else we got an error message already
        }
    }

    /**
     * Turns an include or exclude statement into a filter, or returns null after reporting. The
     * first child is the leading keyword, and its type makes the filter strong or optional. When
     * the pattern expression is missing and the second child is ALL, a new accept-all filter with
     * this statement's line is returned.
     */
    private IAssignableFilter checkAndCreatePattern(InnerNode inner, boolean isInclude)
    {
        assert inner != null : "Parameter 'arg' of method 'checkAndCreatePattern' must not be null";
        Position pos = inner.getChildAt(0).getPosition();
        if (m_currentContainer == null)
        {
            addIssue(m_file, "Patterns cannot be used outside of artifacts", pos.getLine(), pos.getColumn());
        } else
        {
            Node patternNode = inner.getChild("PatternExpr");
            // no pattern expression but a wildcard token: accept everything
            if (patternNode == null && inner.getChildAt(1).getType() == ALL)
            {
                return new AcceptsAllFilter(m_retrieverProvider.getAttributeRetriever("ArchitectureFilterName"), pos.getLine());
            }
            if (patternNode == null)
            {
                addIssue(m_file, "Missing pattern or unsupported feature", pos.getLine(), pos.getColumn());
            } else
            {
                return createFilter(patternNode, inner.getChildAt(0).getType() == STRONG, inner.getChildAt(0).getType() == OPTIONAL);
            }
        }
        return null;
    }

    /**
     * Picks the simplest matching filter. '**' accepts everything; if strong it is reported, but
     * the filter is still returned. A pattern without '*', '?' or '(' becomes an exact string
     * match, and anything else becomes a PatternFilter. Example: 'com.x.Foo' is constant,
     * 'com.x.*' is not.
     */
    private IAssignableFilter createFilterFromPattern(ParsedPatternInfo parsedPatternInfo, Position pos)
    {
        assert parsedPatternInfo != null;

        String originalPattern = parsedPatternInfo.getOriginalPattern();
        String patternString = parsedPatternInfo.getPattern();
        String[] params = parsedPatternInfo.getParams();
        IAssignableAttributeRetriever retriever = parsedPatternInfo.getRetriever();

        if (patternString.equals("**"))
        {
            if (parsedPatternInfo.isStrong())
            {
                addIssue(m_file, "'**' cannot be used as strong pattern", pos.getLine(), pos.getColumn());
            }
            return new AcceptsAllFilter(parsedPatternInfo.getRetriever(), params, pos.getLine());
        }
        if (patternString.indexOf('*') < 0 && patternString.indexOf('?') < 0 && patternString.indexOf('(') < 0)
        {
            // in case we know the pattern is constant we create a more efficient matcher
            return new ConstantStringFilter(retriever, originalPattern, patternString, parsedPatternInfo.isStrong(), parsedPatternInfo.isOptional(), params, pos.getLine());
        }
        try
        {
            return new PatternFilter(parsedPatternInfo, pos.getLine());
        } catch (PatternSyntaxException e)
        {
            // the pattern was already validated when it was parsed
            assert false : "Not expected here: " + e.getMessage();
        }
        return null;
    }

    private IAssignableFilter createFilterFromStringNode(Node stringNode, boolean isStrong, boolean isOptional)
    {
        assert stringNode != null;

        // The quotes around the lexeme are cut off before parsing. An invalid pattern is reported
        // with the parser's own message and yields null.
        String lexeme = stringNode.getLexeme();
        Position pos = stringNode.getPosition();
        ParsedPatternInfo parsedPatternInfo = ParsedPatternInfo.parsePattern(lexeme.substring(1, lexeme.length() - 1), isStrong, isOptional, m_retrieverProvider);
        if (parsedPatternInfo.isValid())
        {
            return createFilterFromPattern(parsedPatternInfo, pos);
        } else
        {
            addIssue(m_file, parsedPatternInfo.getErrorMessage(), pos.getLine(), pos.getColumn());
            return null;
        }
    }

    /**
     * Combines the STRING children of a pattern expression. A preceding NOT wraps only the next
     * string, and successive strings are joined with AndFilter. Example: NOT "a" "b" gives
     * And(Not(a), b). Strings that fail to parse are left out, so when all fail the result is
     * null.
     */
    private IAssignableFilter createFilter(Node patternNode, boolean isStrong, boolean isOptional)
    {
        assert patternNode != null : "Parameter 'stringNode' of method 'createFilter' must not be null";
        IAssignableFilter result = null;

        boolean sawNot = false;
        for (Node node : ((InnerNode) patternNode).getChildren())
        {
            if (node.getType() == NOT)
            {
                sawNot = true;
                continue;
            }
            if (node.getType() == STRING)
            {
                IAssignableFilter filter = createFilterFromStringNode(node, isStrong, isOptional);
                if (sawNot && filter != null)
                {
                    filter = new NotFilter(filter);
                }
                // sawNot is reset after each string, even one that failed to parse, so a NOT never
                // carries over to a later string.
                sawNot = false;

                if (result == null)
                {
                    result = filter;
                } else if (filter != null)
                {
                    result = new AndFilter(result, filter);
                }
            }
        }
        return result;
    }

    @Override
    public void visitIncludeDecl(InnerNode inner)
    {
        // A non-null filter implies a current container, because checkAndCreatePattern reports and
        // returns null at file level. 'strong' also needs that container to be an artifact, and
        // the container must accept patterns.
        IAssignableFilter filter = checkAndCreatePattern(inner, true);
        if (filter != null)
        {
            if (filter.isStrong() && !(m_currentContainer instanceof Artifact))
            {
                Position pos = inner.getChildAt(0).getPosition();
                addIssue(m_file, "'strong' can only be used within an artifact", pos.getLine(), pos.getColumn());
            } else if (m_currentContainer.acceptsPatterns())
            {
                m_currentContainer.addIncludeFilter(filter);
            } else
            {
                Position pos = inner.getChildAt(0).getPosition();
                addIssue(m_file, "template artifacts cannot specify include patterns", pos.getLine(), pos.getColumn());
            }
        }
    }

    @Override
    public void visitExcludeDecl(InnerNode inner)
    {
        // Excludes get no 'strong' check; otherwise the same acceptsPatterns rule as for includes
        // applies.
        IAssignableFilter filter = checkAndCreatePattern(inner, false);
        if (filter != null)
        {
            if (m_currentContainer.acceptsPatterns())
            {
                m_currentContainer.addExcludeFilter(filter);
            } else
            {
                Position pos = inner.getChildAt(0).getPosition();
                addIssue(m_file, "template artifacts cannot specify exclude patterns", pos.getLine(), pos.getColumn());
            }
        }
    }

    /**
     * Decides whether an artifact of this name may be added to the current parent, and reports at
     * most one 'already exists' issue. Cases: an existing class X and a new artifact X are refused
     * with an issue. An existing required X and a new local X remove the required one and accept
     * the new one. An existing local X and a new local X are accepted but reported. An existing
     * local X and a new required X are refused silently.
     */
    private boolean checkArtifactName(String name, Position pos, boolean isRequired)
    {
        assert name != null : "Parameter 'name' of method 'checkArtifactName' must not be null";
        if (name.equals(DEFAULT))
        {
            addIssue(m_file, "Name 'default' is not allowed for artifacts", pos.getLine(), pos.getColumn());
            return false;
        }

        // More elements than artifacts with this name means some other kind of element, such as a
        // class or connector, already holds it.
        List<IArchitectureElement> elementsWithSameName = m_currentParent.getChildren(e -> e.getShortName().equals(name), IArchitectureElement.class);
        List<Artifact> artifactsWithSameName = m_currentParent.getChildren(e -> e.getShortName().equals(name), Artifact.class);

        boolean result = true;
        boolean reportError = false;

        if (elementsWithSameName.size() > artifactsWithSameName.size())
        {
            // there is a class, connector etc. with that name
            result = false;
            reportError = true;
        }

        if (isRequired)
        {
            if (artifactsWithSameName.size() > 0)
            {
                result = false;
            }
        } else
        {
            // Removing the required sibling lets a local declaration take the place of an artifact
            // brought in by 'require'.
            Optional<Artifact> requiredSibling = artifactsWithSameName.stream().filter(a -> a.isRequired()).findFirst();
            if (requiredSibling.isPresent())
            {
                requiredSibling.get().remove();
            }

            if (artifactsWithSameName.stream().anyMatch(a -> !a.isRequired()))
            {
                // there is a second artifact not required by the given name
                result = true;
                reportError = true;
            }
        }

        if (reportError)
        {
            addIssue(m_file, String.format("Artifact '%s' already exists", name), pos.getLine(), pos.getColumn());
        }
        return result;
    }

    /**
     * Used for classes and schemes. It asks the current scope's resolveName instead of looking
     * only at the parent's direct children, and an 'already used' report takes precedence over the
     * 'default' report.
     */
    private boolean checkElementName(String name, Position pos)
    {
        if (m_currentElementContainer.resolveName(name, NamedElement.class) != null)
        {
            addIssue(m_file, String.format("Name '%s' is already used", name), pos.getLine(), pos.getColumn());
            return false;
        }
        if (name.equals(DEFAULT))
        {
            addIssue(m_file, "Name 'default' is not allowed here", pos.getLine(), pos.getColumn());
            return false;
        }
        return true;
    }


    /**
     * A connector may share its name with an interface but not with an artifact or another
     * connector of the same parent. Example: an interface 'api' and a connector 'api' can coexist.
     */
    private boolean checkConnectorName(String name, Position pos)
    {
        if (m_currentParent.getFirstChild(e -> e.getShortName().equals(name), Artifact.class) != null)
        {
            addIssue(m_file, String.format("Name '%s' is already used by an artifact", name), pos.getLine(), pos.getColumn());
            return false;
        }
        if (m_currentParent.getFirstChild(e -> e.getShortName().equals(name), Connector.class) != null)
        {
            addIssue(m_file, String.format("Name '%s' is already used by a connector", name), pos.getLine(), pos.getColumn());
            return false;
        }
        return true;
    }

    /**
     * The counterpart for interfaces: a clash with an artifact or another interface is refused,
     * but a clash with a connector is not checked.
     */
    private boolean checkInterfaceName(String name, Position pos)
    {
        if (m_currentParent.getFirstChild(e -> e.getShortName().equals(name), Artifact.class) != null)
        {
            addIssue(m_file, String.format("Name '%s' is already used by an artifact", name), pos.getLine(), pos.getColumn());
            return false;
        }
        if (m_currentParent.getFirstChild(e -> e.getShortName().equals(name), Interface.class) != null)
        {
            addIssue(m_file, String.format("Name '%s' is already used by an interface", name), pos.getLine(), pos.getColumn());
            return false;
        }
        return true;
    }

    @Override
    public void visitInterfaceDecl(InnerNode inner)
    {
        Node ident = inner.getChild("IDENT");
        String name = ident.getLexeme();
        Position pos = ident.getPosition();
        // The first child's type distinguishes an 'override' declaration from an 'optional' one;
        // for a plain declaration both flags are false.
        boolean isOverride = inner.getChildAt(0).getType() == OVERRIDE;

        boolean isOptional = inner.getChildAt(0).getType() == OPTIONAL;

        if (isOverride)
        {
            if (m_isExtension)
            {
                m_currentInterface = m_currentParent.getFirstChild(c -> c.getShortName().equals(name), Interface.class);
                if (m_currentInterface != null)
                {
                    m_currentInterface.override(m_file, pos.getLine());
                    // Overridden members are processed immediately with this interface as current,
                    // not through a delayed processor.
                    visitChildren(inner, m_currentInterface);
                    m_currentInterface = null;
                } else
                {
                    addIssue(m_file, String.format("Interface '%s' does not exist", name), pos.getLine(), pos.getColumn());
                }

            } else
            {
                addIssue(m_file, "'override' can only be used with extended artifacts", pos.getLine(), pos.getColumn());
            }
        } else
        {
            if (checkInterfaceName(name, pos))
            {
                Interface iface = new Interface(m_currentParent, name, m_file, pos.getLine(), false, isOptional);
                m_currentParent.addChild(iface);
                // A new interface is attached at once, but its members are queued so they run at
                // the end of the enclosing body, when every sibling exists.
                addProcessor(new InterfaceProcessor(iface, inner));
            }
        }
    }

    @Override
    public void visitInterfaceExt(InnerNode inner)
    {
        Node ident = inner.getChild("IDENT");
        String name = ident.getLexeme();
        Position pos = ident.getPosition();
        // Members added to an existing interface of the current parent are processed immediately;
        // nothing is queued.
        m_currentInterface = m_currentParent.getFirstChild(c -> c.getShortName().equals(name), Interface.class);
        if (m_currentInterface == null)
        {
            addIssue(m_file, String.format("Interface '%s' does not exist and therefore cannot be extended", name), pos.getLine(), pos.getColumn());
        } else
        {
            visitChildren(inner, m_currentInterface);
            m_currentInterface = null;
        }
    }

    @Override
    public void visitConnectorDecl(InnerNode inner)
    {
        Node ident = inner.getChild("IDENT");
        String name = ident.getLexeme();
        Position pos = ident.getPosition();
        boolean isOverride = inner.getChildAt(0).getType() == OVERRIDE;

        boolean isOptional = inner.getChildAt(0).getType() == OPTIONAL;

        if (isOverride)
        {
            if (m_isExtension)
            {
                Connector conn = m_currentParent.getFirstChild(c -> c.getShortName().equals(name), Connector.class);
                if (conn != null)
                {
                    conn.override(m_file, pos.getLine());
                    // Setting the current connector lets visitInclude refuse a self-include during
                    // the override walk.
                    m_currentConnector = conn;
                    visitChildren(inner, conn);
                    m_currentConnector = null;

                } else
                {
                    addIssue(m_file, String.format("Connector '%s' does not exist", name), pos.getLine(), pos.getColumn());
                }
            } else
            {
                addIssue(m_file, "'override' can only be used with extended artifacts", pos.getLine(), pos.getColumn());
            }
        } else
        {
            if (checkConnectorName(name, pos))
            {
                Connector newConnector = new Connector(m_currentParent, name, m_file, pos.getLine(), false, isOptional);
                m_currentParent.addChild(newConnector);
                // The new connector is attached immediately, and its include members are queued
                // for the end of the enclosing body.
                addProcessor(new ConnectorProcessor(newConnector, inner));
            }
        }
    }

    @Override
    public void visitConnectorExt(InnerNode inner)
    {
        Node ident = inner.getChild("IDENT");
        String name = ident.getLexeme();
        Position pos = ident.getPosition();

        // Members added to an existing connector of the current parent are processed immediately;
        // nothing is queued.
        Connector connector = m_currentParent.getFirstChild(c -> c.getShortName().equals(name), Connector.class);
        if (connector == null)
        {
            addIssue(m_file, String.format("Connector '%s' does not exist and therefore cannot be extended", name), pos.getLine(), pos.getColumn());
        } else
        {
            visitChildren(inner, connector);
        }
    }

    /**
     * Spec and target identifier lists are built exactly like plain identifier lists.
     */
    @Override
    public void visitSpecIdentList(InnerNode inner)
    {
        visitIdentList(inner);
    }

    @Override
    public void visitIdentList(InnerNode inner)
    {
        List<Identifier> idList = new ArrayList<>();

        // Children are visited first so each one holds its Identifier under VALUE. The list keeps
        // the child order and is stored on this node for the enclosing statement to read.
        inner.visitChildren(this);
        for (int i = 0; i < inner.size(); i++)
        {
            idList.add((Identifier) inner.getChildAt(i).getAttribute(VALUE));
        }
        inner.setAttribute(VALUE, idList);
    }

    /**
     * Spec, target and plain identifiers all produce the same kind of Identifier value.
     */
    @Override
    public void visitSpecIdent(InnerNode inner)
    {
        visitIdentifier(inner);
    }

    @Override
    public void visitIdentifier(InnerNode inner)
    {
        Node idNode = inner.getChildAt(0);
        Position pos = idNode.getPosition();
        // Builds one part per child token, and the identifier takes the position of the first
        // token. Example: the tokens a, ANY and b give the parts a, any and b.
        Identifier id = new Identifier(pos);

        for (Node node : inner.getChildren())
        {
            String lexeme = node.getLexeme();
            if (lexeme == null)
            {
                // keyword tokens have no lexeme
                switch (node.getType())
                {
                case ANY:
                    lexeme = ID_ANY;
                    break;
                case TARGET:
                    lexeme = ID_TARGET;
                    break;
                default:
                    assert false : "unexpected token type: " + node.getType();
                }
            }
            id.addIdent(lexeme);
        }
        inner.setAttribute(VALUE, id);
    }

    @Override
    public void visitTargetIdent(InnerNode inner)
    {
        visitIdentifier(inner);
    }

    @Override
    public void visitTargetIdentList(InnerNode inner)
    {
        visitIdentList(inner);
    }

    /**
     * Adds one connection to the current scheme. When the scheme has from and to classes, a
     * single-part source must be a connector of the source class. A two-part target's first part
     * must be an interface of the target class. Failures are reported, but the connection is still
     * added. A second child of type ANY ('any') makes it an 'any' connection.
     */
    @Override
    public void visitTargetUse(InnerNode inner)
    {
        // Children are visited first so that the Identifier and TargetIdentList nodes carry their
        // VALUE attributes.
        inner.visitChildren(this);
        assert inner.size() >= 4 : "Architecture visitor problem";

        Identifier from = (Identifier) inner.getChild("Identifier").getAttribute(VALUE);
        @SuppressWarnings("unchecked") List<Identifier> to = (List<Identifier>) inner.getChild("TargetIdentList").getAttribute(VALUE);

        if (m_fromClass != null && from.numberOfParts() == 1)
        {
            if (!m_fromClass.getConnectors().contains(from.getIdent()))
            {
                Position pos = from.getPosition();
                addIssue(m_file, String.format("Class '%s' does not provide connector '%s'", m_fromClass.getShortName(), from.getIdent()), pos.getLine(), pos.getColumn());
            }
            if (m_toClass != null)
            {
                for (Identifier id : to)
                {
                    if (id.numberOfParts() == 2)
                    {
                        if (!m_toClass.getInterfaces().contains(id.getQualifier()))
                        {
                            Position pos = id.getPosition();
                            addIssue(m_file, String.format("Class '%s' does not provide interface '%s'", m_toClass.getShortName(), id.getQualifier()), pos.getLine(), pos.getColumn());
                        }
                    }
                }
            }
        }
        // When the second child is ANY, processConnection resolves the source connector in every
        // direct child artifact of the context instead of in the context itself.
        m_currentScheme.addConnection(from, to, inner.getChildAt(1).getType() == ANY);
    }

    private void stereoTypeIssue(Position pos)
    {
        addIssue(m_file, "'unrestricted', 'strict' and 'relaxed' are mutually exclusive", pos.getLine(), pos.getColumn());
    }

    @Override
    public void visitStereoType(InnerNode inner)
    {
        // if we found a 'public' or 'local' stereotype then we remember this and process them
        // once all children were processed (see visitBody)
        Node node = inner.getChildAt(0);
        Artifact artifact = (Artifact) m_currentContainer;
        Position pos = node.getPosition();
        if (artifact == null)
        {
            // stereotypes outside of an artifact are ignored
            return;
        }
        if (node.getType() == HIDDEN)
        {
            artifact.makeHidden();
        } else if (node.getType() == PUBLIC)
        {
            artifact.makePublic();
        } else if (node.getType() == LOCAL)
        {
            artifact.makeLocal();
        } else if (node.getType() == EXPOSED)
        {
            artifact.makeExposed();
        } else if (node.getType() == DEPRECATED)
        {
            artifact.makeDeprecated();
        } else if (node.getType() == OPTIONAL)
        {
            artifact.makeOptional();
        } else if (node.getType() == UNRESTRICTED)
        {
            if (artifact.isStrict() || artifact.isRelaxed())
            {
                stereoTypeIssue(pos);
            } else
            {
                artifact.makeUnrestricted();
            }
        } else if (node.getType() == RELAXED)
        {
            if (artifact.isStrict() || artifact.isUnrestricted())
            {
                stereoTypeIssue(pos);
            } else
            {
                artifact.makeRelaxed();
            }
        } else if (node.getType() == STRICT)
        {
            if (artifact.isUnrestricted() || artifact.isRelaxed())
            {
                stereoTypeIssue(pos);
            } else
            {
                artifact.makeStrict();
            }
        }
    }

    @Override
    public void visitExport(InnerNode inner)
    {
        // first handle nested stuff (if present)
        inner.visitChildren(this);
        // Children are visited first so that the identifier list in the second child has its VALUE
        // attribute.
        @SuppressWarnings("unchecked") List<Identifier> identifiers = (List<Identifier>) inner.getChildAt(1).getAttribute(VALUE);

        // The current parent is the interface here, because export lines are reached only through
        // visitChildren with an interface as the new parent.
        Interface current = (Interface) m_currentParent;
        for (Identifier ident : identifiers)
        {
            if (ident.getIdent() == ID_ANY)
            {
                if (ident.getQualifier() == null)
                {
                    // export all children
                    for (Artifact artifact : m_currentElementContainer.getContainer().getChildren(Artifact.class))
                    {
                        if (!artifact.isHidden() && !artifact.isRequired())
                        {
                            current.addExportedInterface(artifact.getArchitectureElement(DEFAULT, Interface.class));
                        }
                    }
                } else
                {
                    int exportCount = 0;
                    for (Artifact artifact : m_currentElementContainer.getContainer().getChildren(Artifact.class))
                    {
                        if (!artifact.isRequired())
                        {
                            // shiftLeft drops 'any', so 'any.api' looks up 'api' in each artifact.
                            // The null position keeps misses silent, and only a total miss is
                            // reported.
                            Interface iface = resolveInterfaceInContainer(artifact, ident.shiftLeft(), null);
                            if (iface != null)
                            {
                                current.addExportedInterface(iface);
                                exportCount++;
                            }
                        }
                    }
                    if (exportCount == 0)
                    {
                        addIssue(m_file, String.format("No interfaces are matched by '%s'", ident.getQualifier()), ident.getPosition().getLine(), ident.getPosition().getColumn());
                    }
                }
            } else
            {
                // resolveLocalInterface does not need the first nested artifact to be exposed,
                // unlike the resolution used for connections.
                Interface iface = resolveLocalInterface(m_currentElementContainer, ident);
                if (iface == null)
                {
                    if (m_currentElementContainer instanceof Artifact)
                    {
                        // resolved later against the outgoing connections of the artifact
                        m_transitiveConnections.add(new TransitiveConnection(current, (Artifact) m_currentElementContainer, ident));
                    } else
                    {
                        addIssue(m_file, String.format("Cannot resolve '%s'", ident.getIdent()), ident.getPosition().getLine(), ident.getPosition().getColumn());
                    }
                } else
                {
                    // check against recursion (at least a simple one)
                    if (iface != m_currentInterface)
                    {
                        current.addExportedInterface(iface);
                    } else
                    {
                        addIssue(m_file, String.format("Interface '%s' cannot export itself", ident.getIdent()), ident.getPosition().getLine(), ident.getPosition().getColumn());
                    }
                }
            }
        }
    }

    private Connector findConnector(IArchitectureElementContainer context, Identifier ident)
    {
        // Reports a failed lookup at the identifier's own position and returns null.
        Connector conn = context.findConnectorOrInterface(ident, Connector.class);
        if (conn == null)
        {
            addIssue(m_file, String.format("Cannot resolve '%s'", ident.getIdent()), ident.getPosition().getLine(), ident.getPosition().getColumn());
        }
        return conn;
    }

    @Override
    public void visitInclude(InnerNode inner)
    {
        // first handle nested stuff (if present)
        inner.visitChildren(this);
        // Mirrors visitExport for connectors. A plain 'any' includes the default connectors of
        // non-local, non-required artifacts, 'any.x' includes connector x of every non-required
        // artifact, and any other name must resolve at once; there is no deferred form.
        @SuppressWarnings("unchecked") List<Identifier> identifiers = (List<Identifier>) inner.getChildAt(1).getAttribute(VALUE);

        Connector current = (Connector) m_currentParent;
        for (Identifier ident : identifiers)
        {
            if (ident.getIdent() == ID_ANY)
            {
                if (ident.getQualifier() == null)
                {
                    // including everything
                    for (Artifact artifact : m_currentElementContainer.getContainer().getChildren(Artifact.class))
                    {
                        if (!artifact.isLocal() && !artifact.isRequired())
                        {
                            current.addIncludedConnector(artifact.getArchitectureElement(DEFAULT, Connector.class));
                        }
                    }
                } else
                {
                    int includeCount = 0;
                    for (Artifact artifact : m_currentElementContainer.getContainer().getChildren(Artifact.class))
                    {
                        if (!artifact.isRequired())
                        {
                            // resolveConnectorInArtifact descends through nested artifacts without
                            // any exposure or locality check and without reporting.
                            Connector conn = resolveConnectorInArtifact(artifact, ident.shiftLeft());
                            if (conn != null)
                            {
                                current.addIncludedConnector(conn);
                                includeCount += 1;
                            }
                        }
                    }
                    if (includeCount == 0)
                    {
                        addIssue(m_file, String.format("No connectors are matched by '%s'", ident.getQualifier()), ident.getPosition().getLine(), ident.getPosition().getColumn());
                    }
                }
            } else
            {
                Connector included = findConnector(m_currentElementContainer, ident);
                if (included != null)
                {
                    // check against recursion (at least a simple one)
                    if (included != m_currentConnector)
                    {
                        current.addIncludedConnector(included);
                    } else
                    {
                        addIssue(m_file, String.format("Connectors '%s' cannot include itself", ident.getQualifiedName()), ident.getPosition().getLine(), ident.getPosition().getColumn());
                    }
                }
            }
        }
    }

    @Override
    public void visitClassDecl(InnerNode inner)
    {
        Node ident = inner.getChild("IDENT");
        String name = ident.getLexeme();
        Position pos = ident.getPosition();
        // A refused name skips the whole class body; otherwise the class is current only during
        // its child walk, where visitClassMember fills it.
        if (checkElementName(name, pos))
        {
            m_currentClass = new ArtifactClass(m_currentParent, name, m_file, pos.getLine());
            m_currentParent.addChild(m_currentClass);
            inner.visitChildren(this);
            m_currentClass = null;
        }
    }

    /**
     * The keyword token INTERFACE selects the interface list, and any other keyword selects the
     * connector list. Duplicate names and 'default' are reported and skipped.
     */
    @Override
    public void visitClassMember(InnerNode inner)
    {
        inner.visitChildren(this);
        Node kw = inner.getChildAt(0);
        // The list is read as raw token lexemes from the second child, not through an Identifier
        // VALUE.
        InnerNode list = (InnerNode) inner.getChildAt(1);
        // the keyword decides whether interfaces or connectors are listed
        if (kw.getType() == INTERFACE)
        {
            for (Node node : list.getChildren())
            {
                String name = node.getLexeme();
                // The duplicate check comes before the 'default' check, and each accepted name is
                // added at once, so a repeat within one list is also caught.
                if (m_currentClass.getInterfaces().contains(name))
                {
                    Position pos = node.getPosition();
                    addIssue(m_file, String.format("Duplicate name '%s'", name), pos.getLine(), pos.getColumn());
                } else if (name.equals(DEFAULT))
                {
                    Position pos = node.getPosition();
                    addIssue(m_file, "Cannot use 'default' here", pos.getLine(), pos.getColumn());
                } else
                {
                    m_currentClass.addInterface(name);
                }
            }
        } else
        {
            for (Node node : list.getChildren())
            {
                String name = node.getLexeme();
                if (m_currentClass.getConnectors().contains(name))
                {
                    Position pos = node.getPosition();
                    addIssue(m_file, String.format("Duplicate name '%s'", name), pos.getLine(), pos.getColumn());
                } else if (name.equals(DEFAULT))
                {
                    Position pos = node.getPosition();
                    addIssue(m_file, "Cannot use 'default' here", pos.getLine(), pos.getColumn());
                } else
                {
                    m_currentClass.addConnector(name);
                }
            }
        }
    }

    @Override
    public void visitScheme(InnerNode inner)
    {
        Node ident = inner.getChild("IDENT");
        String name = ident.getLexeme();
        Position pos = ident.getPosition();
        if (checkElementName(name, pos))
        {
            // A second IDENT, naming the source class, requires a third IDENT for the target
            // class, as the assert states. An unknown class is reported and leaves its field null,
            // so that side is not checked in visitTargetUse.
            Node fromClassNode = inner.getChild("IDENT", 1);
            m_fromClass = null;
            m_toClass = null;
            if (fromClassNode != null)
            {
                Node toClassNode = inner.getChild("IDENT", 2);
                assert toClassNode != null : "'toClassNode' of method 'visitScheme' must not be null";
                m_fromClass = findClass(fromClassNode);
                m_toClass = findClass(toClassNode);
            }
            // Only the class short names are stored on the scheme; visitConnection and
            // processConnection compare them with artifact class names.
            m_currentScheme = new ConnectionScheme(m_currentParent, name, m_file, pos.getLine(), (m_fromClass == null ? null : m_fromClass.getShortName()), (m_toClass == null ? null : m_toClass.getShortName()));
            m_currentParent.addChild(m_currentScheme);
            inner.visitChildren(this);
            m_currentScheme = null;
            m_fromClass = null;
            m_toClass = null;
        }
    }

    /**
     * Records one of three forms of 'connect'. With a CLASS token, the first IDENT names a target
     * class and the second a scheme. With a leading IDENT only, that IDENT names a scheme applied
     * to a list of artifacts. Without a leading IDENT, a connector links directly to interfaces.
     * Each form only records the request, and resolution happens at file level.
     */
    @Override
    public void visitConnection(InnerNode inner)
    {
        if (!(m_currentContainer instanceof Artifact))
        {
            Position pos = inner.getChildAt(0).getPosition();
            addIssue(m_file, "'connect' can only be used within an artifact", pos.getLine(), pos.getColumn());
            return;
        }
        // as a next step we must find out, which form of connect we are using:
        // only the forms using a connection scheme start with an identifier
        Node firstIdent = inner.getChild("IDENT");
        boolean isDeprecated = inner.getChild("DEPRECATED") != null;
        if (firstIdent != null)
        {
            // connect from class
            if (inner.getChild("CLASS") != null)
            {
                ArtifactClass cls = findClass(firstIdent);
                if (cls == null)
                {
                    // error message was already posted
                    return;
                }
                // The scheme's target class must be this class and its source class the current
                // artifact's class; any failure is reported and nothing is recorded.
                Node secondIdent = inner.getChild("IDENT", 1);
                Position pos = secondIdent.getPosition();
                String name = secondIdent.getLexeme();
                ConnectionScheme scheme = m_currentContainer.resolveName(name, ConnectionScheme.class);
                if (scheme == null)
                {
                    addIssue(m_file, String.format("Unknown connection scheme '%s'", name), pos.getLine(), pos.getColumn());
                    return;
                }
                String toClass = scheme.getToClassName();
                if (toClass == null || !toClass.equals(cls.getShortName()))
                {
                    addIssue(m_file, String.format("Connection scheme must have '%s' as target class", cls.getShortName()), pos.getLine(), pos.getColumn());
                    return;
                }
                String fromClass = scheme.getFromClassName();
                assert fromClass != null;
                Artifact fromArtifact = (Artifact) m_currentContainer;
                if (!fromClass.equals(fromArtifact.getClassName()))
                {
                    addIssue(m_file, String.format("Source artifact '%s' must be of class '%s'", fromArtifact.getShortName(), fromClass), pos.getLine(), pos.getColumn());
                    return;
                }

                m_connections.add(new Connection(fromArtifact, cls, scheme, pos, isDeprecated));
            } else
            {
                // connect a list of artifacts
                Position pos = firstIdent.getPosition();
                String name = firstIdent.getLexeme();
                ConnectionScheme scheme = m_currentContainer.resolveName(name, ConnectionScheme.class);
                if (scheme == null)
                {
                    addIssue(m_file, String.format("Unknown connection scheme '%s'", name), pos.getLine(), pos.getColumn());
                    return;
                }
                // now it is safe to visit all children
                inner.visitChildren(this);

                // Here a source-class mismatch is reported, but the connection is still recorded,
                // unlike the class form above.
                if (scheme.getFromClassName() != null)
                {
                    Artifact fromArtifact = (Artifact) m_currentContainer;
                    if (!scheme.getFromClassName().equals(fromArtifact.getClassName()))
                    {
                        addIssue(m_file, String.format("Source artifact '%s' must be of class '%s'", fromArtifact.getShortName(), scheme.getFromClassName()), pos.getLine(), pos.getColumn());
                    }
                }
                @SuppressWarnings("unchecked") List<Identifier> targets = (List<Identifier>) inner.getChild("IdentList").getAttribute(VALUE);
                m_connections.add(new Connection((Artifact) m_currentContainer, targets, scheme, pos, isDeprecated));
            }
        } else
        {
            // now it is safe to visit all children
            inner.visitChildren(this);
            // TRANSITIVELY also exports each target through the context's default interface; see
            // processConnectTo.
            boolean transitively = inner.getChild("TRANSITIVELY") != null;
            Identifier from;
            List<Identifier> toList;
            // Without an Identifier child, the default connector is the source, positioned at the
            // statement's first token.
            if (inner.getChild("Identifier") == null)
            {
                from = new Identifier(inner.getChildAt(0).getPosition(), DEFAULT);
                toList = (List<Identifier>) inner.getChild("IdentList").getAttribute(VALUE);
            } else
            {
                from = (Identifier) inner.getChildAt(1).getAttribute(VALUE);
                toList = (List<Identifier>) inner.getChild("IdentList").getAttribute(VALUE);
            }

            // The container is an artifact, as the check at the start of this method ensures.
            m_connectToStatements.add(new ConnectTo((Artifact) m_currentContainer, from, toList, transitively, isDeprecated));
        }
    }

    /**
     * Resolves one recorded scheme connection into links. The targets are either every artifact of
     * the class in the file except the context, with cycle checks off, or the listed artifacts
     * resolved from the context's parent scope and checked against the scheme's target class.
     * Then, for each target and each scheme line, source connectors and target interfaces are
     * resolved and linked with the connection's deprecation flag.
     */
    private void processConnection(Connection conn)
    {
        assert conn != null : "Parameter 'conn' of method 'processConnection' must not be null";
        ConnectionScheme scheme = conn.getScheme();

        // remember failed identifiers so that each one is reported only once
        Set<Identifier> failedFroms = new THashSet<>();
        Set<Identifier> failedTos = new THashSet<>();
        ArtifactClass targetClass = conn.getToClass();
        boolean checkCycles = true;
        List<Artifact> targetArtifacts;

        if (targetClass != null)
        {
            // we connect to every artifact of the target class
            targetArtifacts = m_file.getChildrenRecursively(Artifact.class).stream().filter(a -> a != conn.getContext() && targetClass.getShortName().equals(a.getClassName())).collect(Collectors.toList());
            checkCycles = false;
        } else
        {
            targetArtifacts = new ArrayList<>();
            // Resolve the targets one-by-one
            for (Identifier target : conn.getTo())
            {
                if (failedTos.contains(target))
                {
                    continue;
                }
                Artifact targetArtifact = resolveArtifactRecursively(conn.getContext(), target, conn.getPosition());
                if (targetArtifact == null)
                {
                    failedTos.add(target);
                    continue;
                }
                if (scheme.getToClassName() != null && !scheme.getToClassName().equals(targetArtifact.getClassName()))
                {
                    Position pos = target.getPosition();
                    addIssue(m_file, String.format("Connection target '%s' must be of class '%s'", targetArtifact.getName(), scheme.getToClassName()), pos.getLine(), pos.getColumn());
                    continue;
                }
                targetArtifacts.add(targetArtifact);
            }
        }

        // now we are ready to resolve the interfaces needed
        for (Artifact targetArtifact : targetArtifacts)
        {
            // Target failures are remembered per target artifact, while source failures last for
            // the whole connection, because a source does not depend on the target.
            Set<Identifier> failedTargets = new THashSet<>();
            for (ConnectionSchemeConnection connection : scheme.getConnections())
            {
                if (failedFroms.contains(connection.getFrom()))
                {
                    continue;
                }
                List<Connector> fromConnectors = new ArrayList<>();
                if (connection.isAny())
                {
                    // simple connection to all direct children of the context
                    for (Artifact anyArtifact : conn.getContext().getChildren(Artifact.class))
                    {
                        // With a null position, children without that connector are skipped
                        // silently, and only an empty result is reported.
                        Connector fromConnector = resolveConnector(anyArtifact, connection.getFrom(), null, connection.getFrom());
                        if (fromConnector != null)
                        {
                            fromConnectors.add(fromConnector);
                        }
                    }
                    if (fromConnectors.isEmpty())
                    {
                        Position pos = conn.getPosition();
                        addIssue(m_file, String.format("'any.%s' does not match any connector", connection.getFrom().toString()), pos.getLine(), pos.getColumn());
                    }
                } else
                {
                    Connector fromConnector = resolveConnector(conn.getContext(), connection.getFrom(), conn.getPosition(), connection.getFrom());
                    if (fromConnector != null)
                    {
                        fromConnectors.add(fromConnector);
                    } else
                    {
                        failedFroms.add(connection.getFrom());
                    }
                }
                for (Connector fromConnector : fromConnectors)
                {
                    // now resolve target
                    for (Identifier connectionTarget : connection.getTo())
                    {
                        if (failedTargets.contains(connectionTarget))
                        {
                            continue;
                        }
                        // The first part of a scheme target is dropped, so for the parts t.api
                        // only api is looked up inside the target artifact; a next part of 'any'
                        // fans out over the target's exposed children.
                        Identifier targetIdent = connectionTarget.shiftLeft();
                        List<Interface> targetInterfaces = new ArrayList<>();
                        if (targetIdent.getIdent().equals(ID_ANY))
                        {
                            // here we skip the first part, which is 'any'
                            Identifier nested = targetIdent.shiftLeft();
                            for (Artifact anyArtifact : targetArtifact.getChildren(Artifact.class))
                            {
                                if (!anyArtifact.isExposed())
                                {
                                    continue;
                                }
                                Interface targetInterface = resolveInterfaceInContainer(anyArtifact, nested, null);
                                if (targetInterface != null)
                                {
                                    targetInterfaces.add(targetInterface);
                                }
                            }
                            if (targetInterfaces.isEmpty())
                            {
                                Position pos = conn.getPosition();
                                addIssue(m_file, String.format("'%s' does not match any exposed artifacts", targetIdent), pos.getLine(), pos.getColumn());
                            }
                        } else
                        {
                            Interface targetInterface = resolveInterfaceInContainer(targetArtifact, targetIdent, conn.getPosition());
                            if (targetInterface != null)
                            {
                                targetInterfaces.add(targetInterface);
                            } else
                            {
                                failedTargets.add(connectionTarget);
                            }
                        }
                        for (Interface targetInterface : targetInterfaces)
                        {
                            // A required target interface is reported, yet the link is still made.
                            if (targetInterface.isRequired())
                            {
                                Position pos = conn.getPosition();
                                addIssue(m_file, String.format("required interface '%s' cannot be used from connection-scheme", targetInterface.getName()), pos.getLine(), pos.getColumn());
                            }
                            fromConnector.connectTo(targetInterface, checkCycles, conn.isDeprecated());
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks the identifier through direct children of the context. An artifact part descends,
     * ending at that artifact's default connector when no parts remain. A connector part ends the
     * walk and is reported if parts remain. Example: 'b.out' from context a finds child artifact
     * b, then connector out in b. Other misses are reported only when pos is given.
     */
    private Connector resolveConnector(ArchitectureElement context, Identifier name, Position pos, Identifier originalIdent)
    {
        // with the context we can traverse the tree to resolve a connector
        ArchitectureElement root = context.getFirstChild(c -> c.getShortName().equals(name.getIdent()), ArchitectureElement.class);
        if (root instanceof Artifact)
        {
            // still artifact
            if (name.getQualifier() == null)
            {
                // search in artifact-container for default
                return root.getFirstChild(c -> c.getShortName().equals(DEFAULT), Connector.class);
            }
            return resolveConnector(root, name.shiftLeft(), pos, originalIdent);
        } else if (root instanceof Connector)
        {
            // now we have a connector element
            if (name.getQualifier() != null)
            { // not at the end
                if (pos == null)
                {
                    pos = name.getPosition();
                }
                addIssue(m_file, String.format("'%s.%s' already is a connector", context.getShortName(), name.getIdent()), pos.getLine(), pos.getColumn());
            }
            return (Connector) root;
        } else
        {
            if (pos != null)
            {
                addIssue(m_file, String.format("Name '%s.%s' cannot be resolved", context.getShortName(), name.getIdent()), pos.getLine(), pos.getColumn());
            }
        }
        return null;
    }

    /**
     * An identifier without a part means the default interface. A nested artifact matching the
     * first part is entered without an exposure check, and the remaining parts go through
     * resolveInterfaceInContainer, where they must be exposed; nothing is reported. Example: 'b'
     * alone gives b's default interface.
     */
    private Interface resolveLocalInterface(IArchitectureElementContainer targetArtifact, Identifier target)
    {
        String name = target.getIdent();
        Interface targetInterface = null;
        if (name == null)
        {
            name = DEFAULT;
        }
        // first find matching interface
        targetInterface = targetArtifact.getArchitectureElement(name, Interface.class);
        if (targetInterface == null)
        {
            // then look for a nested artifact of that name, which does not need to be exposed;
            // the further parts of the name must resolve to exposed artifacts
            Artifact artifact = targetArtifact.getArchitectureElement(name, Artifact.class);
            if (artifact != null)
            {
                targetInterface = resolveInterfaceInContainer(artifact, target.shiftLeft(), null);
            }
        }
        return targetInterface;
    }

    /**
     * Example: for the parts 'core.api' in artifact a, when a has no interface 'core' but an
     * exposed artifact 'core', api is looked up there; a lone 'core' ends at core's default
     * interface because the shifted identifier is empty. An issue is reported only when pos is
     * given.
     */
    private Interface resolveInterfaceInContainer(IArchitectureElementContainer targetArtifact, Identifier target, Position pos)
    {
        String name = target.getIdent();
        Interface targetInterface = null;
        if (name == null)
        {
            name = DEFAULT;
        }
        // first find matching interface
        targetInterface = targetArtifact.getArchitectureElement(name, Interface.class);
        if (targetInterface == null)
        {
            // now look for exposed artifacts
            Artifact exposedArtifact = targetArtifact.getArchitectureElement(name, Artifact.class);
            if (exposedArtifact != null && exposedArtifact.isExposed())
            {
                targetInterface = resolveInterfaceInContainer(exposedArtifact, target.shiftLeft(), pos);
            } else if (pos != null)
            {
                addIssue(m_file, String.format("'%s' is undefined or not an interface or exposed artifact of '%s'", name, targetArtifact.getName()), pos.getLine(), pos.getColumn());
            }
        }
        return targetInterface;
    }

    /**
     * Follows the same descent as resolveInterfaceInContainer but for connectors, without an
     * exposure check and without reporting.
     */
    private Connector resolveConnectorInArtifact(Artifact targetArtifact, Identifier target)
    {
        String name = target.getIdent();
        Connector targetConnector = null;
        if (name == null)
        {
            name = DEFAULT;
        }
        // first find matching connector
        targetConnector = targetArtifact.getArchitectureElement(name, Connector.class);
        if (targetConnector == null)
        {
            // then look for a nested artifact of that name
            Artifact nestedArtifact = targetArtifact.getArchitectureElement(name, Artifact.class);
            if (nestedArtifact != null)
            {
                targetConnector = resolveConnectorInArtifact(nestedArtifact, target.shiftLeft());
            }
        }
        return targetConnector;
    }

    /**
     * Resolves the first part with resolveArtifact, and each further part must be a direct exposed
     * child. Example: 'x.y' gives x, then x's exposed child y. Failures are reported at pos, so
     * pos must not be null.
     */
    private Artifact resolveArtifactRecursively(ArchitectureElement currentContainer, Identifier target, Position pos)
    {
        Artifact targetArtifact = resolveArtifact(currentContainer, target, pos);
        // the first part was resolved above, continue with the remaining parts
        Identifier id = target.shiftLeft();
        Artifact nestedExposedArtifact = null;
        while (targetArtifact != null && id.getIdent() != null)
        {
            String nestedName = id.getIdent();
            nestedExposedArtifact = targetArtifact.getFirstChild(c -> c.getShortName().equals(nestedName), Artifact.class);
            if (nestedExposedArtifact == null)
            {
                addIssue(m_file, String.format("'%s' of '%s' is undefined", nestedName, target.toString()), pos.getLine(), pos.getColumn());
                return null;
            } else if (!nestedExposedArtifact.isExposed())
            {
                addIssue(m_file, String.format("'%s' of '%s' must be an exposed artifact", nestedName, target.toString()), pos.getLine(), pos.getColumn());
                return null;
            }
            targetArtifact = nestedExposedArtifact;
            id = id.shiftLeft();
        }
        return targetArtifact;
    }

    private Artifact resolveArtifact(ArchitectureElement currentContainer, Identifier target, Position pos)
    {
        // we need the parent container to resolve the artifact which is not
        // (recursively) above the current container; exclude the current artifact
        Artifact targetArtifact = ((IArchitectureElementContainer) currentContainer.getParent()).resolveName(target.getIdent(), Artifact.class);
        if (targetArtifact == null)
        {
            addIssue(m_file, String.format("'%s' is not defined or not visible from the current context", target.getIdent()), pos.getLine(), pos.getColumn());
            return null;
        }
        if (targetArtifact == currentContainer || currentContainer.hasAsParent(targetArtifact, false))
        {
            addIssue(m_file, String.format("Cannot reference '%s' from within itself", target.getIdent()), pos.getLine(), pos.getColumn());
            return null;
        }
        return targetArtifact;
    }

    /**
     * Resolves the artifact from the first part and the interface from the rest. Example: 'b'
     * gives b's default interface, and 'b.api' gives the interface or exposed artifact api of b.
     */
    private Interface resolveInterface(ArchitectureElement currentContainer, Identifier target, Position pos)
    {
        assert pos != null : "Parameter 'pos' of method 'resolveInterface' must not be null";
        Artifact targetArtifact = resolveArtifact(currentContainer, target, pos);
        Interface targetInterface = null;
        if (targetArtifact != null)
        {
            // now we need to resolve the target interface
            targetInterface = resolveInterfaceInContainer(targetArtifact, target.shiftLeft(), pos);
        }
        return targetInterface;
    }

    /**
     * Sends the required connections taken over from applied files through processConnectTo, then
     * lets every artifact of the file process its required references. Unresolved required
     * artifacts are collected and reported only when the file is checked; otherwise the collector
     * passed on is null.
     */
    private void processRequiredConnections()
    {
        // connect all 'require'-ed interfaces
        for (RequiredConnection rc: m_requiredConnections)
        {
            processConnectTo(rc.getContext(), rc.getPosition(), rc.getConnector(), rc.getTarget(), rc.isTransitively(), rc.isDeprecated());
        }

        // check for unresolved relations
        Set<Artifact> unrequiredCollector = m_file.isChecked() ? new THashSet<>() : null;

        for (Artifact artifact : m_file.getChildrenRecursively(Artifact.class))
        {
            artifact.processRequiredReferences(unrequiredCollector);
        }

        // unresolved required artifacts are only reported for checked files
        if (unrequiredCollector != null)
        {
            // Each unresolved artifact is reported at its context line with column 0.
            unrequiredCollector.forEach(a -> addIssue(m_file, "Unresolved required artifact '" + a.getName() + "'", a.getContextLineNumber(), 0));
        }
    }

    /**
     * Links a connector to the interface named by target. For a required interface no link is made
     * now: the connection is stored on the file for a file that applies this one, and the
     * interface is marked as referenced. Otherwise the link is made with cycle checking, and
     * 'transitively' also exports the target from the context's default interface, which is
     * possible only when that default is auto-defined.
     */
    private void processConnectTo(Artifact context, Position pos, Connector from, Identifier target, boolean transitively, boolean isDeprecated)
    {
        Interface targetInterface = resolveInterface(context, target, target.getPosition());
        if (targetInterface != null)
        {
            if (targetInterface.isRequired())
            {
                // keep it with the file, it is processed where the file is applied
                RequiredConnection conn = new RequiredConnection(context, pos, from, target, transitively, isDeprecated);
                m_file.addRequiredConnection(conn);
                targetInterface.markAsReferenced();
            } else
            {
                // connect the artifacts in direction of the List (and add to transitive connections if needed)
                from.connectTo(targetInterface, true, isDeprecated);
                if (transitively)
                {
                    Interface defaultInterface = context.getArchitectureElement(DEFAULT, Interface.class);
                    assert defaultInterface != null;
                    if (defaultInterface.isAutoDefined())
                    {
                        defaultInterface.addExportedInterface(targetInterface);
                    } else
                    {
                        addIssue(m_file, "'transitively' is without effect if the default interface is defined explicitly", pos.getLine(), pos.getColumn());
                    }
                }
            }
        }
    }

    private void processConnectToStatement(Artifact context, Identifier from, List<Identifier> targets, boolean transitively, boolean isDeprecated)
    {
        // A source connector that cannot be resolved is reported once by findConnector, and all
        // targets of the statement are skipped.
        Connector fromConnector = findConnector(context, from);
        if (fromConnector != null)
        {
            for (Identifier target : targets)
            {
                processConnectTo(context, from.getPosition(), fromConnector, target, transitively, isDeprecated);
            }
        }
    }

    private void processConnectToStatements()
    {
        // if we have a non-empty list of artifacts then there will also be connections being
        // created, depending on the presence of 'transitively' we have to use that for 'export'
        for (ConnectTo decl: m_connectToStatements)
        {
            processConnectToStatement(decl.getContext(), decl.getFrom(), decl.getTo(), decl.isTransitively(), decl.isDeprecated());
        }

        // Transitive exports are checked only after every connect link exists, because each export
        // is accepted only for a target the artifact already connects to.
        processTransitiveConnections();
    }

    private void processTransitiveConnections()
    {
        // now all connections have been defined and it is time to resolve the transitive references
        // Hint: this is done as last step to be independent of the ordering of statements found during parsing
        for (TransitiveConnection conn : m_transitiveConnections)
        {
            Identifier ident = conn.getTarget();
            Interface iface = resolveInterface(conn.getArtifact(), ident, ident.getPosition());
            if (iface != null)
            {
                // Example: exporting 'b.api' from artifact a requires that some connector of a
                // already links to b.api.
                if (!conn.getArtifact().connectsTo(iface))
                {
                    addIssue(m_file, String.format("Cannot export '%s' since it is not an outgoing connection of '%s'", ident.getQualifiedName(), conn.getArtifact().getName()), ident.getPosition().getLine(), ident.getPosition().getColumn());
                } else
                {
                    conn.getSourceInterface().addExportedInterface(iface);
                }
            }
        }
    }

    // delayed processing is needed since an interface or connector may reference elements declared after it
    private abstract class DelayedProcessor
    {
        /**
         * Parse node whose children are walked when the processor runs.
         */
        final InnerNode m_node;

        DelayedProcessor(final InnerNode node)
        {
            m_node = node;
        }

        abstract void process();
    }

    /**
     * Walks the interface's members with it as the current interface, so visitExport can refuse a
     * self-export. It runs from executeProcessors while the interface's parent is current, which
     * the restore step in visitChildren depends on.
     */
    private class InterfaceProcessor extends DelayedProcessor
    {
        private final Interface m_interface;

        InterfaceProcessor(final Interface iface, final InnerNode node)
        {
            super(node);
            m_interface = iface;
        }

        @Override
        void process()
        {
            m_currentInterface = m_interface;
            visitChildren(m_node, m_interface);
            m_currentInterface = null;
        }
    }

    /**
     * Walks the connector's members with it as the current connector, so visitInclude can refuse a
     * self-include. Like the interface processor, it runs while the connector's parent is current.
     */
    private class ConnectorProcessor extends DelayedProcessor
    {
        private final Connector m_connector;

        ConnectorProcessor(final Connector conn, final InnerNode node)
        {
            super(node);
            m_connector = conn;
        }

        @Override
        void process()
        {
            m_currentConnector = m_connector;
            visitChildren(m_node, m_connector);
            m_currentConnector = null;
        }
    }
}
