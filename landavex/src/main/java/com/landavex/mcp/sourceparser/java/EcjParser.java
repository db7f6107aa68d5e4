package com.landavex.mcp.sourceparser.java;

import com.fasterxml.jackson.databind.JsonNode;
import com.landavex.foundation.FileUtility;
import com.landavex.foundation.IProgressListener;
import com.landavex.mcp.config.SourceRootOwnership;
import com.landavex.mcp.sourceparser.model.Model;
import com.landavex.mcp.sourceparser.spi.IParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ArrayType;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.FileASTRequestor;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MarkerAnnotation;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NameQualifiedType;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.ParameterizedType;
import org.eclipse.jdt.core.dom.PostfixExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.QualifiedType;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jdt.core.dom.SuperFieldAccess;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Builds a dependency model of a Java project using the Eclipse Java Compiler (ecj).
 *
 * <p>Each source file in the project's source roots becomes a component. Directed edges — inheritance, implementation, uses,
 * method calls, field reads/writes, instantiation, annotations — are derived from the resolved bindings of each file's AST.
 *
 * <p>External types are materialized as "External/..." components; references that cannot be resolved are recorded as
 * unresolved.
 */
public final class EcjParser implements IParser
{
    /**
     * Edge kinds whose sites record the target type's qualified name.
     */
    private static final Set<String> TYPE_TARGET_KINDS = Set.of("EXTENDS", "IMPLEMENTS", "USES", "NEW", "ANNOTATED");

    /**
     * One edge before merging parallel observations, tracking whether the target is a project type.
     */
    private record RawEdge(String from, String targetFqn, boolean fromSource, String kind, int line)
    {
    }

    /**
     * Merge key for de-duplicating parallel observations.
     */
    private record EdgeKey(String from, String to, String kind)
    {
    }

    private static final String JAVA_EXTENSION = ".java";

    /**
     * One discovered source file.
     */
    private record SourceFile(Path absPath, String module, String componentId, boolean generated)
    {
    }

    private final Path m_projectRoot;
    private final Path m_baseDir;

    private final JavaProjectSpec m_spec;
    private Model m_currentModel;

    public EcjParser(Path projectRoot, JsonNode projectConfig, Model previousModel)
    {
        this(projectRoot, projectRoot, projectConfig, previousModel);
    }

    public EcjParser(Path projectRoot, Path baseDir, JsonNode projectConfig, Model previousModel)
    {
        m_projectRoot = projectRoot;
        m_baseDir = baseDir;
        m_spec = JavaProjectSpec.from(projectConfig);
        m_currentModel = previousModel;
    }

    @Override
    public Model refresh(IProgressListener listener)
    {
        try
        {
            var model = parse(m_projectRoot, m_spec, listener);
            m_currentModel = model;
            return model;
        }
        catch (IOException ex)
        {
            throw new UncheckedIOException("Source parse failed for " + m_projectRoot, ex);
        }
    }

    @Override
    public Model currentModel()
    {
        return m_currentModel;
    }

    /**
     * Validates the configuration against the last scan result; the scan is not repeated.
     */
    @Override
    public List<String> configWarnings()
    {
        return m_spec.validate(m_baseDir, m_currentModel);
    }

    @Override
    public Map<String, List<String>> moduleScope()
    {
        Map<String, List<String>> scope = new TreeMap<>();
        for (var module : m_spec.modules())
        {
            scope.put(module.name(), List.copyOf(module.allSourceRoots()));
        }
        return scope;
    }

    /**
     * Diagnoses an ecj crash by bisecting the scan set with fresh parsers. A set can contain several crashing files; the bisection
     * follows the left half first and reports the first one found.
     *
     * @return the first file that crashes alone, or {@code null} when the crash only occurs in combination with other files
     */
    private static String findCrashingFile(Supplier<ASTParser> factory, List<String> files)
    {
        System.err.println("[WARN] ecj crashed — isolating the failing file by re-parsing subsets "
                + "(one-time diagnosis, this can take a while)...");
        return findCrashingFile(files,
            subset -> {
                try
                {
                    factory.get().createASTs(subset.toArray(new String[0]), null, new String[0], new FileASTRequestor()
                    {
                    }, null);
                    return false;
                }
                catch (RuntimeException | StackOverflowError ignore)
                {
                    return true;
                }
            });
    }

    /**
     * Bisects {@code files} down to the first element {@code crashes} accepts, following the left half first. Returns {@code null}
     * when neither half crashes on its own (a combination-only crash). The crash test is passed in as a predicate.
     */
    static String findCrashingFile(List<String> files, Predicate<List<String>> crashes)
    {
        // Precondition: files is non-empty; an empty list would reach size/2 = 0 and recurse on an
        // empty left half indefinitely through the right half.
        if (files.size() == 1)
        {
            return crashes.test(files) ? files.get(0) : null;
        }
        // For 5 files mid is 2, so left holds files 0..1 and right holds 2..4; the left half is
        // always tried first.
        int mid = files.size() / 2;
        List<String> left = files.subList(0, mid);
        List<String> right = files.subList(mid, files.size());
        if (crashes.test(left))
        {
            return findCrashingFile(left, crashes);
        }
        if (crashes.test(right))
        {
            return findCrashingFile(right, crashes);
        }
        // Reached when the whole set crashes but neither half does alone, i.e. the crash needs
        // files from both halves.
        return null;
    }

    @Override
    public boolean isStale()
    {
        if (m_currentModel == null)
        {
            return true;
        }
        // A model with ambiguous components (two files claiming one component-id) is always treated as stale.
        if (!m_currentModel.ambiguousComponents().isEmpty())
        {
            return true;
        }
        try
        {
            var onDisk = new HashMap<String, String>();
            for (var sf : collectSourceFiles(m_baseDir, m_spec))
            {
                // The map is keyed by component-id, so files sharing an id collapse to one entry
                // here just as they do in the model.
                onDisk.put(sf.componentId(), contentHash(sf.absPath()));
            }
            var known = new HashMap<String, String>();
            for (var c : m_currentModel.components())
            {
                known.put(c.componentId(), c.contentHash());
            }
            // Any added, removed, renamed or edited file changes either the key set or a hash,
            // making the model stale.
            return !onDisk.equals(known);
        }
        catch (IOException ex)
        {
            // An unreadable file or directory during the check is reported as stale rather than
            // failing, so the next refresh surfaces the real error.
            return true;
        }
    }

    /**
     * Parse all source files of the project and build the current frame.
     */
    private Model parse(Path projectRoot, JavaProjectSpec spec, IProgressListener listener) throws IOException
    {
        // Per source file (absolute path): its module and its component-id.
        var fileToModule = new HashMap<String, String>(); // abs path -> module name
        final var fileToComponentId = new HashMap<String, String>(); // abs path -> component-id
        // Files found under generated source roots.
        final var generatedFiles = new HashSet<String>();
        // Source roots and classpath entries of all modules form the ecj environment.
        final var sourceRootAbs = new LinkedHashSet<String>();
        final var classpathAbs = new LinkedHashSet<String>();
        var sourceFiles = new ArrayList<String>();

        for (var module : spec.modules())
        {
            for (var root : module.allSourceRoots())
            {
                var resolved = m_baseDir.resolve(root).normalize();
                if (Files.isDirectory(resolved))
                {
                    sourceRootAbs.add(resolved.toString());
                }
            }
            for (var cp : module.classpath())
            {
                classpathAbs.add(m_baseDir.resolve(cp).normalize().toString());
            }
        }
        for (var sf : collectSourceFiles(m_baseDir, spec))
        {
            var abs = sf.absPath().toString();
            sourceFiles.add(abs);
            fileToModule.put(abs, sf.module());
            fileToComponentId.put(abs, sf.componentId());
            if (sf.generated())
            {
                generatedFiles.add(abs);
            }
        }

        // Without a configured release, source, compliance and target default to 21.
        var release = spec.javaRelease() == null ? "21" : spec.javaRelease();
        // Creates a fresh, identically configured parser per call, so an ecj crash can be re-checked on subsets of the files.
        Supplier<ASTParser> parserFactory = () -> {
            var configuredParser = ASTParser.newParser(AST.getJLSLatest());
            configuredParser.setKind(ASTParser.K_COMPILATION_UNIT);
            configuredParser.setResolveBindings(true);
            configuredParser.setBindingsRecovery(true);
            configuredParser.setStatementsRecovery(true);
            Map<String, String> options = new HashMap<>();
            options.put("org.eclipse.jdt.core.compiler.source", release);
            options.put("org.eclipse.jdt.core.compiler.compliance", release);
            options.put("org.eclipse.jdt.core.compiler.codegen.targetPlatform", release);
            // We analyze ASTs and never emit bytecode — skip class-file generation.
            options.put("org.eclipse.jdt.core.compiler.generateClassFiles", "disabled");
            configuredParser.setCompilerOptions(options);

            // The final true makes ecj include the running JVM's system classes, so JDK types
            // resolve as binary types without listing them in the classpath.
            configuredParser.setEnvironment(classpathAbs.toArray(new String[0]), sourceRootAbs.toArray(new String[0]), null,
                true);
            return configuredParser;
        };

        // Each compilation unit is parsed with bindings. Progress is reported roughly every 1% of the files (every file for
        // small projects).
        var parser = parserFactory.get();
        // Internal type index: FQN of each top-level type -> component-id declaring it.
        var internalIndex = new HashMap<String, String>();
        var containsByComponent = new HashMap<String, TreeSet<String>>();
        var rawEdges = new ArrayList<RawEdge>();
        var bindingUnresolved = new ArrayList<Model.Unresolved>();
        var syntaxErrors = new ArrayList<Model.SyntaxError>();

        var total = sourceFiles.size();
        // With fewer than 100 files total / 100 is 0, so step is clamped to 1 and every file
        // reports; e.g. 1250 files give step 12, so progress fires at 12, 24, ... and at 1250.
        var step = Math.max(1, total / 100);
        var processed = new int[]{0};
        listener.progress("parse", 0, total);
        FileASTRequestor requestor = new FileASTRequestor()
        {
            @Override
            public void acceptAST(String sourceFilePath, CompilationUnit cu)
            {
                // processed is a one-element array because the anonymous requestor can only
                // capture effectively final locals; the counter is mutated through it.
                var done = ++processed[0];
                // The done == total check ensures the final count is always reported even when
                // total is not a multiple of step.
                if (done == total || done % step == 0)
                {
                    listener.progress("parse", done, total);
                }
                // ecj may hand back the path in a different form than it was given, so it is
                // normalized the same way as collectSourceFiles before the lookup; without this
                // the map lookup can miss and the file's edges are silently dropped.
                var abs = Paths.get(sourceFilePath).toAbsolutePath().normalize().toString();
                var fromId = fileToComponentId.get(abs);
                if (fromId == null)
                {
                    return; // belongs to no module
                }

                // Syntax errors; the file still contributes facts from its recovered AST.
                for (var p : cu.getProblems())
                {
                    // Only errors whose ID carries the Syntax category bit are recorded; binding
                    // and type errors are left out of the syntax-error list.
                    if (p.isError() && (p.getID() & IProblem.Syntax) != 0)
                    {
                        var col = cu.getColumnNumber(p.getSourceStart());
                        // getColumnNumber is zero-based and returns a negative value when unknown,
                        // so a found column is shifted to one-based and an unknown one becomes -1.
                        syntaxErrors.add(new Model.SyntaxError(fromId, p.getSourceLineNumber(), col < 0 ? -1 : col + 1, p.getMessage()));
                    }
                }

                // Top-level types declared in the file, taken from the syntactic declarations (AbstractTypeDeclaration also
                // covers enums, annotation types and records).
                var pkg = cu.getPackage() == null ? "" : cu.getPackage().getName().getFullyQualifiedName();
                for (var t : cu.types())
                {
                    if (t instanceof AbstractTypeDeclaration atd)
                    {
                        var simple = atd.getName().getIdentifier();
                        var fqn = pkg.isEmpty() ? simple : pkg + "." + simple;
                        // A later file declaring the same qualified name overwrites the earlier
                        // entry, so edges to that name resolve to whichever file was accepted
                        // last.
                        internalIndex.put(fqn, fromId);
                        containsByComponent.computeIfAbsent(fromId, k -> new TreeSet<>()).add(fqn);
                    }
                }

                // Edges collected from the binding-resolved AST of the file. Edges to project
                // types are kept as a qualified name for deferred resolution (the declaring file may not
                // have been parsed yet); edges to binary (external) types are materialized
                // as an External/ id after parsing.
                cu.accept(new EdgeVisitor(fromId, cu, rawEdges, bindingUnresolved));
            }
        };
        try
        {
            // One createASTs call over all files lets ecj resolve cross-file bindings in a shared
            // environment; the null requestor argument list means no binding keys are requested.
            parser.createASTs(sourceFiles.toArray(new String[0]), null, new String[0], requestor, null);
        }
        catch (RuntimeException | StackOverflowError crash)
        {
            // No partial model is built. The failing file is located by bisection and named in the error when a single
            // file reproduces the crash.
            var culprit = findCrashingFile(parserFactory, sourceFiles);
            var location = culprit != null
                    ? "while compiling '" + relativePath(projectRoot, culprit) + "'"
                    : "on a combination of files (not reproducible on any single file)";
            throw new IllegalStateException("The Java compiler (ecj) crashed " + location + ": " + crash
                    + ". This is a bug in ecj, not in your sources or configuration — please report it, ideally with that file."
                    + " No model was built; the last successful scan stays active.", crash);
        }

        // When several files claim one component-id, the first absolute path in natural order becomes the
        // representative; all of them are reported as an ambiguous component.
        var filesByComponent = new TreeMap<String, List<String>>();
        // fileToComponentId is a HashMap, so grouping order is arbitrary; the per-component sort
        // below makes the chosen file deterministic.
        for (var e : fileToComponentId.entrySet())
        {
            filesByComponent.computeIfAbsent(e.getValue(), k -> new ArrayList<>()).add(e.getKey());
        }
        var components = new ArrayList<Model.Component>();
        var ambiguous = new ArrayList<Model.AmbiguousComponent>();
        for (var e : filesByComponent.entrySet())
        {
            var componentId = e.getKey();
            var abs = e.getValue();
            abs.sort(Comparator.naturalOrder());
            var chosen = abs.get(0);
            // Module, path, hash and generated flag all come from the chosen file only; the other
            // claimants appear solely in the ambiguous list.
            components.add(new Model.Component(componentId, fileToModule.get(chosen), relativePath(projectRoot, chosen),
                List.copyOf(containsByComponent.getOrDefault(componentId, new TreeSet<>())), contentHash(Paths.get(chosen)),
                generatedFiles.contains(chosen)));
            if (abs.size() > 1)
            {
                ambiguous.add(new Model.AmbiguousComponent(componentId, abs.stream().map(a -> relativePath(projectRoot, a)).toList()));
            }
        }
        components.sort(Comparator.comparing(Model.Component::componentId));
        ambiguous.sort(Comparator.comparing(Model.AmbiguousComponent::componentId));

        // Resolve edge targets against the complete index and merge parallel observations per
        // (from, to, kind) into one edge, preserving each observation's own line and (for type-target
        // kinds) its target's qualified name.
        final Comparator<Model.Site> siteOrder = Comparator.comparingInt(Model.Site::line)
                .thenComparing(Model.Site::targetFqn, Comparator.nullsFirst(Comparator.naturalOrder()));
        var grouped = new HashMap<EdgeKey, TreeSet<Model.Site>>();
        var unresolved = new ArrayList<Model.Unresolved>();
        for (var re : rawEdges)
        {
            String to;
            if (re.fromSource())
            {
                // Project targets are resolved only now, against the complete index, because a
                // file may reference a type whose declaring file was parsed later.
                to = internalIndex.get(re.targetFqn());
                if (to == null)
                {
                    unresolved.add(new Model.Unresolved(re.from(), re.targetFqn(), re.line()));
                    continue;
                }
            }
            else
            {
                // For example a binary target java.util.List becomes the component
                // External/java/util/List.
                to = "External/" + re.targetFqn().replace('.', '/');
            }
            if (to.equals(re.from()))
            {
                // Self-references are dropped after resolution, so a nested type referencing its
                // outer type (both normalized to one file) yields no edge.
                continue; // true self-edge (same component)
            }
            // Only type-target kinds keep the target name in the site; CALLS, READS and WRITES
            // sites carry null, which sorts first.
            var targetFqn = TYPE_TARGET_KINDS.contains(re.kind()) ? re.targetFqn() : null;
            // The TreeSet with siteOrder drops sites equal in both line and target name, so
            // repeated references on one line count once.
            grouped.computeIfAbsent(new EdgeKey(re.from(), to, re.kind()), k -> new TreeSet<>(siteOrder))
                    .add(new Model.Site(re.line(), targetFqn));
        }
        var edges = new ArrayList<Model.Edge>();
        for (Map.Entry<EdgeKey, TreeSet<Model.Site>> en : grouped.entrySet())
        {
            var key = en.getKey();
            edges.add(new Model.Edge(key.from(), key.to(), key.kind(), List.copyOf(en.getValue())));
        }
        edges.sort(Comparator.comparing(Model.Edge::from).thenComparing(Model.Edge::to).thenComparing(Model.Edge::kind));

        // Unresolved references from edge resolution and from the bindings, de-duplicated.
        var allUnresolved = new LinkedHashSet<>(unresolved);
        allUnresolved.addAll(bindingUnresolved);
        var sortedUnresolved = new ArrayList<>(allUnresolved);
        sortedUnresolved.sort(Comparator.comparing(Model.Unresolved::from).thenComparing(Model.Unresolved::reference)
                .thenComparingInt(Model.Unresolved::line));

        syntaxErrors.sort(
            Comparator.comparing(Model.SyntaxError::component).thenComparingInt(Model.SyntaxError::line).thenComparingInt(Model.SyntaxError::column));

        return new Model(components, edges, sortedUnresolved, syntaxErrors, ambiguous);
    }

    /**
     * Project path of {@code abs} relative to {@code projectRoot}, '/'-separated — the stable file
     * reference shown in diagnostics.
     */
    private static String relativePath(Path projectRoot, String abs)
    {
        // Backslashes are replaced so the path is the same on Windows and Unix.
        return projectRoot.relativize(Paths.get(abs)).toString().replace('\\', '/');
    }

    /**
     * Enumerates all source files of the project: per module the declared source roots, then the generated source roots,
     * recursively.
     *
     * <p>Component ids have the form <code>module/relative/path/Class</code>. A file reached more than once is kept once;
     * {@link #adjudicate} decides which claim wins.
     */
    private static List<SourceFile> collectSourceFiles(Path baseDir, JavaProjectSpec spec) throws IOException
    {
        var claimed = new LinkedHashMap<Path, SourceFile>();
        var territory = territories(baseDir, spec);
        for (var module : spec.modules())
        {
            // Declared roots are walked before generated roots per module, so a same-module
            // duplicate ends up owned by the later generated claim.
            collectFrom(baseDir, module, module.sourceRoots(), false, claimed, territory);
            collectFrom(baseDir, module, module.generatedSourceRoots(), true, claimed, territory);
        }
        return List.copyOf(claimed.values());
    }

    private static void collectFrom(Path baseDir, JavaProjectSpec.Module module, List<String> roots, boolean generated,
        Map<Path, SourceFile> claimed, Map<String, SourceRootOwnership.Claim> territory) throws IOException
    {
        for (var root : roots)
        {
            Path rootPath = baseDir.resolve(root).normalize();
            if (!Files.isDirectory(rootPath))
            {
                continue;
            }
            try (Stream<Path> stream = Files.walk(rootPath))
            {
                for (Path javaFile : stream.filter(p -> FileUtility.hasExtension(p.toString(), JAVA_EXTENSION)).toList())
                {
                    Path abs = javaFile.toAbsolutePath().normalize();
                    var rel = rootPath.relativize(javaFile).toString().replace('\\', '/');
                    // Strips the ".java" suffix; e.g. root-relative "com/x/Foo.java" in module
                    // core gives component-id core/com/x/Foo.
                    rel = rel.substring(0, rel.length() - JAVA_EXTENSION.length());
                    var file = new SourceFile(abs, module.name(), module.name() + "/" + rel, generated);
                    // The key is the normalized absolute path, so a file reached through
                    // overlapping roots is detected as a duplicate.
                    var previous = claimed.putIfAbsent(abs, file);
                    if (previous != null)
                    {
                        claimed.put(abs, adjudicate(abs, previous, file, territory));
                    }
                }
            }
        }
    }

    /**
     * Decides which claim keeps a file that was reached twice: within one module the later claim; across modules the natural owner
     * by module-root territory, or the later claim when there is no natural owner.
     */
    private static SourceFile adjudicate(Path file, SourceFile previous, SourceFile candidate,
        Map<String, SourceRootOwnership.Claim> territory)
    {
        if (previous.module().equals(candidate.module()))
        {
            return candidate; // same module: the later claim wins
        }
        // Different modules: the natural owner over the shared territory predicate.
        var owner = SourceRootOwnership.naturalOwner(file, Stream.of(previous.module(), candidate.module())
                .map(territory::get).filter(Objects::nonNull).toList());
        if (owner == null)
        {
            return candidate; // no natural owner: the later claim wins
        }
        // The previous claim is kept only when the territory owner is its module.
        return owner.module().equals(candidate.module()) ? candidate : previous;
    }

    /**
     * Territory claims of all modules, keyed by module name; a module without a module root claims no directory.
     */
    private static Map<String, SourceRootOwnership.Claim> territories(Path baseDir, JavaProjectSpec spec)
    {
        var territory = new TreeMap<String, SourceRootOwnership.Claim>();
        for (var module : spec.modules())
        {
            // A module without a module root still gets a claim, with a null directory.
            var dir = module.moduleRoot() == null ? null : baseDir.resolve(module.moduleRoot()).normalize();
            territory.put(module.name(), new SourceRootOwnership.Claim(module.name(), dir, List.of()));
        }
        return territory;
    }

    /**
     * Lowercase hex MD5 (32 digits) of the file content.
     */
    private static String contentHash(Path file) throws IOException
    {
        var bytes = Files.readAllBytes(file);
        try
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            var sb = new StringBuilder(digest.length * 2);
            for (byte b : digest)
            {
                // b >> 4 sign-extends negative bytes, so the mask to 0xf is required; e.g. byte
                // 0xAB gives digits 'a' and 'b'.
                sb.append(Character.forDigit(b >> 4 & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException ex)
        {
            // Every Java platform must provide MD5, so this path is not expected in practice.
            throw new IllegalStateException("MD5 not available", ex);
        }
    }

    /**
     * Collects the edge observations of one compilation unit (including annotations under {@code ANNOTATED}). Project-internal
     * targets are kept as a qualified name ({@code fromSource}=true) for deferred resolution against the complete index; binary
     * targets are later materialized as an External/ id.
     */
    private static final class EdgeVisitor extends ASTVisitor
    {
        private final String fromId;
        private final CompilationUnit cu;
        private final List<RawEdge> raw;
        private final List<Model.Unresolved> unresolved;

        EdgeVisitor(String fromId, CompilationUnit cu, List<RawEdge> raw, List<Model.Unresolved> unresolved)
        {
            this.fromId = fromId;
            this.cu = cu;
            this.raw = raw;
            this.unresolved = unresolved;
        }

        private void add(ITypeBinding tb, String kind, ASTNode node)
        {
            add(tb, kind, node, null);
        }

        /**
         * Records an edge to the top-level type of {@code tb}; when that type is not resolved, records an unresolved reference
         * under the written name instead.
         */
        private void add(ITypeBinding tb, String kind, ASTNode node, String astRefName)
        {
            var top = normalize(tb);
            int line = cu.getLineNumber(node.getStartPosition());
            // Recovered bindings are placeholders built by binding recovery for missing types;
            // they are treated as unresolved instead of producing edges to nonexistent components.
            if (top != null && !top.isRecovered())
            {
                var fqn = top.getQualifiedName();
                if (fqn != null && !fqn.isEmpty())
                {
                    raw.add(new RawEdge(fromId, fqn, top.isFromSource(), kind, line));
                    return;
                }
            }
            // Not resolvable: the name as written, else the binding's simple name.
            var ref = (astRefName != null && !astRefName.isEmpty()) ? astRefName : (top != null ? top.getName() : null);
            if (ref != null && !ref.isEmpty())
            {
                unresolved.add(new Model.Unresolved(fromId, ref, line));
            }
        }

        /**
         * The type name as written in the source; for parameterized and array types that of the base or element type. Independent
         * of binding resolution.
         */
        private static String typeName(Type t)
        {
            if (t instanceof SimpleType st)
            {
                return st.getName().getFullyQualifiedName();
            }
            if (t instanceof QualifiedType qt)
            {
                return qt.getName().getFullyQualifiedName();
            }
            if (t instanceof NameQualifiedType nqt)
            {
                return nqt.getName().getFullyQualifiedName();
            }
            if (t instanceof ParameterizedType pt)
            {
                return typeName(pt.getType());
            }
            if (t instanceof ArrayType at)
            {
                return typeName(at.getElementType());
            }
            return t == null ? null : t.toString();
        }

        /**
         * The type a member access is attributed to. With an explicit receiver: its static type, if that normalizes to a component,
         * else the declaring type. Without a receiver: the enclosing type if it is a subtype of the declaring type, else the
         * declaring type.
         */
        private ITypeBinding attributedTo(Expression receiver, ITypeBinding declaring, ASTNode site)
        {
            if (receiver != null)
            {
                var receiverType = staticTypeOf(receiver);
                // If the receiver's type normalizes to nothing (e.g. a type variable or
                // primitive), the member's declaring class is used instead.
                return normalize(receiverType) != null ? receiverType : declaring;
            }
            var enclosing = enclosingType(site);
            // An inherited member used without a receiver is attributed to the enclosing type when
            // it is a subtype of the declaring type; otherwise (e.g. an outer-class member) the
            // declaring type is used.
            if (enclosing != null && declaring != null && enclosing.isSubTypeCompatible(declaring))
            {
                return enclosing;
            }
            return declaring;
        }

        /**
         * The type {@code super.…​} textually refers to: the superclass of a qualifying type ({@code Outer.super}) or of the
         * enclosing type. May be {@code null}; callers then keep the member binding's declaring class.
         */
        private ITypeBinding superReceiverType(Name qualifier, ASTNode site)
        {
            var qualified = qualifier == null ? null : normalize(staticTypeOf(qualifier));
            if (qualified != null)
            {
                // Outer.super: a superclass for a class qualifier, the qualifying interface itself for an interface qualifier.
                return qualified.isInterface() ? qualified : qualified.getSuperclass();
            }
            var enclosing = enclosingType(site);
            return enclosing == null ? null : enclosing.getSuperclass();
        }

        private static ITypeBinding enclosingType(ASTNode node)
        {
            // The nearest enclosing declaration wins, so code inside an anonymous class resolves
            // to that anonymous type, which normalize later discards.
            for (ASTNode n = node; n != null; n = n.getParent())
            {
                if (n instanceof AbstractTypeDeclaration declaration)
                {
                    return declaration.resolveBinding();
                }
                if (n instanceof AnonymousClassDeclaration anonymous)
                {
                    return anonymous.resolveBinding();
                }
            }
            return null;
        }

        private static ITypeBinding staticTypeOf(Expression receiver)
        {
            // A name receiver may bind to a type (static access: NAME.field) — then the binding
            // itself is the type; expressions resolve through their type binding.
            if (receiver instanceof Name name)
            {
                // A type name receiver binds to an ITypeBinding and a variable name to its
                // variable type; anything else falls back to the expression's type binding.
                return switch (name.resolveBinding())
                {
                    case IVariableBinding vb -> vb.getType();
                    case ITypeBinding tb -> tb;
                    case null, default -> receiver.resolveTypeBinding();
                };
            }
            return receiver.resolveTypeBinding();
        }

        private void addField(IVariableBinding vb, Expression receiver, ASTNode node)
        {
            if (vb == null || !vb.isField())
            {
                return;
            }
            add(attributedTo(receiver, vb.getDeclaringClass(), node), isWrite(node) ? "WRITES" : "READS", node);
        }

        private static boolean isWrite(ASTNode node)
        {
            var parent = node.getParent();
            if (parent instanceof Assignment a)
            {
                return a.getLeftHandSide() == node;
            }
            // Both x++ and x-- count as writes; only ++ and -- prefix operators do, not -x or !x.
            if (parent instanceof PostfixExpression)
            {
                return true;
            }
            if (parent instanceof PrefixExpression pe)
            {
                var op = pe.getOperator();
                return op == PrefixExpression.Operator.INCREMENT
                        || op == PrefixExpression.Operator.DECREMENT;
            }
            return false;
        }

        /**
         * Normalizes to the top-level type: arrays unwrap to the element type, nested types to the outermost declaring type, so
         * that targets match components (one source file = one component).<br>
         * Type variables, wildcards, primitives, the null type, and capture/anonymous types are not observable components → ignored.
         */
        private static ITypeBinding normalize(ITypeBinding tb)
        {
            if (tb == null)
            {
                return null;
            }
            if (tb.isArray())
            {
                tb = tb.getElementType();
            }
            if (tb == null || tb.isPrimitive() || tb.isNullType() || tb.isTypeVariable() || tb.isWildcardType() || tb.isCapture()
                    || tb.isAnonymous())
            {
                return null;
            }
            // getTypeDeclaration turns parameterized instances like List<String> into the generic
            // declaration so they match one component.
            tb = tb.getTypeDeclaration();
            // Walks out through every nesting level, so Outer.Inner.Deep becomes Outer.
            while (tb.getDeclaringClass() != null)
            {
                tb = tb.getDeclaringClass().getTypeDeclaration();
            }
            return tb;
        }

        @Override
        public boolean visit(TypeDeclaration node)
        {
            var superclass = node.getSuperclassType();
            if (superclass != null)
            {
                add(superclass.resolveBinding(), "EXTENDS", superclass, typeName(superclass));
            }
            for (Object it : node.superInterfaceTypes())
            {
                var t = (Type) it;
                // An interface lists its supertypes under superInterfaceTypes, so those are
                // EXTENDS, not IMPLEMENTS.
                add(t.resolveBinding(), node.isInterface() ? "EXTENDS" : "IMPLEMENTS", t, typeName(t));
            }
            return true;
        }

        @Override
        public boolean visit(SimpleType node)
        {
            // Every written simple type, including those inside extends clauses and instance
            // creations, also yields a USES edge.
            add(node.resolveBinding(), "USES", node, node.getName().getFullyQualifiedName());
            return true;
        }

        @Override
        public boolean visit(MethodInvocation node)
        {
            var mb = node.resolveMethodBinding();
            if (mb != null)
            {
                add(attributedTo(node.getExpression(), mb.getDeclaringClass(), node), "CALLS", node);
            }
            return true;
        }

        @Override
        public boolean visit(SuperMethodInvocation node)
        {
            var mb = node.resolveMethodBinding();
            if (mb != null)
            {
                // Attributed to the textual super receiver; an unresolvable receiver keeps the binding's declaring class.
                var receiver = superReceiverType(node.getQualifier(), node);
                // The super receiver is kept only if it normalizes to a top-level type; otherwise
                // the method's declaring class is used.
                add(normalize(receiver) != null ? receiver : mb.getDeclaringClass(), "CALLS", node);
            }
            return true;
        }

        @Override
        public boolean visit(ClassInstanceCreation node)
        {
            add(node.resolveTypeBinding(), "NEW", node, typeName(node.getType()));
            return true;
        }

        @Override
        public boolean visit(FieldAccess node)
        {
            addField(node.resolveFieldBinding(), node.getExpression(), node);
            return true;
        }

        @Override
        public boolean visit(SuperFieldAccess node)
        {
            var vb = node.resolveFieldBinding();
            if (vb != null && vb.isField())
            {
                var receiver = superReceiverType(node.getQualifier(), node);
                add(normalize(receiver) != null ? receiver : vb.getDeclaringClass(), isWrite(node) ? "WRITES" : "READS", node);
            }
            return true;
        }

        @Override
        public boolean visit(QualifiedName node)
        {
            // Only the field case: a QualifiedName that binds to a variable is a qualified field access
            // (Type.FIELD / var.field) — attributed by the qualifier like FieldAccess. Qualified
            // type and package names are not handled here.
            if (node.resolveBinding() instanceof IVariableBinding vb)
            {
                addField(vb, node.getQualifier(), node);
            }
            return true;
        }

        @Override
        public boolean visit(MarkerAnnotation node)
        {
            add(node.resolveTypeBinding(), "ANNOTATED", node, node.getTypeName().getFullyQualifiedName());
            return true;
        }

        @Override
        public boolean visit(NormalAnnotation node)
        {
            add(node.resolveTypeBinding(), "ANNOTATED", node, node.getTypeName().getFullyQualifiedName());
            return true;
        }

        @Override
        public boolean visit(SingleMemberAnnotation node)
        {
            add(node.resolveTypeBinding(), "ANNOTATED", node, node.getTypeName().getFullyQualifiedName());
            return true;
        }
    }
}
