package com.landavex.mcp.sourceparser.model;

import java.util.List;

/**
 * The dependency model of a project's sources: one component per source file, the merged dependency edges between them (and
 * to External/ ids), references that could not be bound, syntax errors and component-ids claimed by several files.
 *
 * <p>Persisted as JSON in the model cache and in every baseline; the record component names are the property names. Missing
 * lists load as empty lists.
 *
 * @param components one entry per component-id, sorted by id
 * @param edges component-level dependencies, one per (from, to, kind), sorted by from, to, kind
 * @param unresolved references that could not be bound
 * @param syntaxErrors syntax errors of the scan
 * @param ambiguousComponents component-ids claimed by two or more files
 */
public record Model(List<Component> components, List<Edge> edges, List<Unresolved> unresolved, List<SyntaxError> syntaxErrors,
    List<AmbiguousComponent> ambiguousComponents)
{
    /**
     * Null lists, for example properties missing from cached JSON, become empty. The copies make
     * the model unmodifiable, and List.copyOf rejects null elements.
     */
    public Model
    {
        components = components == null ? List.of() : List.copyOf(components);
        edges = edges == null ? List.of() : List.copyOf(edges);
        unresolved = unresolved == null ? List.of() : List.copyOf(unresolved);
        syntaxErrors = syntaxErrors == null ? List.of() : List.copyOf(syntaxErrors);
        ambiguousComponents = ambiguousComponents == null ? List.of() : List.copyOf(ambiguousComponents);
    }

    /**
     * True when the scan hit syntax errors; such a model is reported, never adopted or cached. (No get/is prefix, so it is not
     * written to JSON.)
     */
    public boolean parseFailed()
    {
        // Any single syntax error marks the whole scan as failed.
        return !syntaxErrors.isEmpty();
    }

    /**
     * One source file.
     *
     * @param componentId module + "/" + path below the source root without ".java"
     * @param module the configured module owning the file
     * @param sourceFile the file relative to the project root, '/'-separated
     * @param contains the top-level types declared in the file, sorted
     * @param contentHash lowercase hex MD5 of the file content
     * @param generated the file lies under a generated source root
     */
    public record Component(String componentId, String module, String sourceFile, List<String> contains, String contentHash,
        boolean generated)
    {
        /**
         * Null becomes empty, so callers never see a null list.
         */
        public Component
        {
            contains = contains == null ? List.of() : List.copyOf(contains);
        }
    }

    /**
     * A dependency of one kind (EXTENDS, IMPLEMENTS, USES, NEW, CALLS, READS, WRITES, ANNOTATED) with the sites it was seen at.
     */
    public record Edge(String from, String to, String kind, List<Site> sites)
    {
        public Edge
        {
            sites = sites == null ? List.of() : List.copyOf(sites);
        }
    }

    /**
     * One occurrence of an edge; {@code targetFqn} is null for CALLS, READS and WRITES.
     */
    public record Site(int line, String targetFqn)
    {
    }

    /**
     * A reference that could not be bound: a project FQN not found in the index, or the type name as written.
     */
    public record Unresolved(String from, String reference, int line)
    {
    }

    /**
     * A syntax error; line and column are 1-based, the column is -1 when unknown.
     */
    public record SyntaxError(String component, int line, int column, String message)
    {
    }

    /**
     * A component-id claimed by several files; the first file is the one the component was built from.
     */
    public record AmbiguousComponent(String componentId, List<String> sourceFiles)
    {
        /**
         * The order is kept, because the first file is the one the component was built from.
         */
        public AmbiguousComponent
        {
            sourceFiles = sourceFiles == null ? List.of() : List.copyOf(sourceFiles);
        }
    }
}
