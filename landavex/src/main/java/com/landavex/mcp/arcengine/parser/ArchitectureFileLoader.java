/*
 * Reads one arc file into its ArchitectureFile model and loads the arc files it includes. Each
 * file is parsed and the parse tree is walked by an ArchitectureBuilder, which receives this
 * loader. A stack records the chain of files being read. The top of the stack is the including
 * file: an include is resolved against its directory and checked against the chain for cycles. The
 * file-access cache holds the files of one outermost load and is cleared when that load finishes.
 */
package com.landavex.mcp.arcengine.parser;

import com.landavex.foundation.FileUtility;
import com.landavex.foundation.SmartReader;
import com.landavex.javapg.runtime.messaging.MessageReporter;
import com.landavex.javapg.runtime.messaging.Position;
import com.landavex.javapg.runtime.tree.Node;
import com.landavex.mcp.arcengine.model.ArchitectureElement;
import com.landavex.mcp.arcengine.model.ArchitectureFile;
import com.landavex.mcp.arcengine.model.ConnectionScheme;
import com.landavex.mcp.arcengine.model.IBaseDirectory;

import de.schlichtherle.truezip.file.TFile;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Consumer;

/** Reads a set of arc files and stores them via <code>IArchitectureFileAccess</code>
 */
public final class ArchitectureFileLoader implements IArchitectureFileLoader {

    /** Records the current inclusion chain of this loader to check for cyclic dependencies */
    private final Deque<ArchitectureFile> m_loadStack = new ArrayDeque<>();

    /** Demanded for file access and model storage */
    private final IArchitectureFileAccess m_architectureFileAccess;

    /** This one collects errors and warnings during the process of loading the arc files. */
    private final IErrorSink m_errorSink;

    /**
     * Root for identifying paths of included files; its named element also becomes the owner of
     * each newly created ArchitectureFile.
     */
    private final IBaseDirectory m_baseDirectory;

    /**
     * Only access and baseDir are asserted non-null; errorSink is passed through to every builder
     * unchecked.
     */
    public ArchitectureFileLoader(IBaseDirectory baseDir, IArchitectureFileAccess access, IErrorSink errorSink) {
        assert access != null : "Parameter 'access' of method 'ArchitectureFileLoader' must not be null";
        assert baseDir != null : "Parameter 'baseDir' of method 'ArchitectureFileLoader' must not be null";

        m_architectureFileAccess = access;
        m_errorSink = errorSink;
        m_baseDirectory = baseDir;
    }

    /**
     * Marks the file as loaded only after a successful parse and walk. On an I/O failure the file
     * stays unloaded, so a later include of it within the same outer load tries to read it again.
     */
    private void readArchitectureFile(ArchitectureFile architectureFile) {
        assert architectureFile != null : "Parameter 'architectureFile' of method 'readArchitectureFile' must not be null";
        ArchitectureBuilder builder = new ArchitectureBuilder(architectureFile, this, m_architectureFileAccess, m_errorSink);
        // Parser messages of every severity become issues on the file being read, positioned by
        // line; the sink takes no column, so the message names it.
        ArchitectureParser parser = new ArchitectureParser(new MessageReporter() {
            @Override
            public void reportMessage(int severity, Position pos, String msg) {
                builder.addIssue(architectureFile, msg + " at column " + pos.getColumn(), pos.getLine(), pos.getColumn());
            }
        });

        // Try-with-resources closes the reader and the stream even when parsing or the builder's
        // walk throws.
        try (final InputStream in = new BufferedInputStream(new FileInputStream(architectureFile.getFile()));
             final Reader reader = new SmartReader(in)) {
            final Node ast = parser.parse(reader, architectureFile.getName());
            // A null tree is skipped without error, and the file is still marked loaded.
            if (ast != null) {
                ast.accept(builder);
            }
        } catch (final IOException e) {
            System.err.println("[ERROR] IO Error reading file " + architectureFile.getFile().getPath() + ": " + e.getMessage());
            return;
        } catch (final Throwable t) {
            // Any other failure may happen midway through the walk, so the partly built
            // ArchitectureElement and ConnectionScheme children are dropped before returning
            // unloaded.
            architectureFile.removeChildren(ArchitectureElement.class, ConnectionScheme.class);
            System.err.println("[ERROR] Error reading file " + architectureFile.getFile().getPath() + ": " + t.getMessage());
            return;
        }

        architectureFile.modelLoaded(true);
    }

    /** Loads the given architecture file and all architecture files it includes. */
    public void loadArchitectureFile(ArchitectureFile architectureFile) {
        assert architectureFile != null : "Parameter 'architectureFile' of method 'loadArchitectureFile' must not be null";

        // Only the outermost call registers its file. This lets a nested include of the root
        // resolve to this same instance, so the stack check reports it as recursive.
        if (m_loadStack.isEmpty()) {
            m_architectureFileAccess.storeArchitectureFile(architectureFile.getIdentifyingPath(), architectureFile);
        }

        // Pushing before reading makes this file the current one for includes requested during the
        // walk. readArchitectureFile catches every Throwable, so the pop below is always reached.
        m_loadStack.push(architectureFile);
        readArchitectureFile(architectureFile);
        m_loadStack.pop();
        // nested loadArchitectureFile calls may have added other ArchitectureFile instances
        // to the cache of m_architectureFileAccess; remove them once the outermost load is done
        if (m_loadStack.isEmpty()) {
            m_architectureFileAccess.clearArchitectureFiles();
        }
    }

    @Override
    public ArchitectureFile loadArchitectureFile(String name, Consumer<String> errorMessageConsumer) {
        assert name != null && !name.isEmpty() : "Parameter 'name' of method 'loadArchitectureFile' must not be empty";
        assert errorMessageConsumer != null : "Parameter 'errorMessageConsumer' of method 'loadArchitectureFile' must not be null";

        // An empty stack means no load is in progress; this method is only meant to be called back
        // while readArchitectureFile runs.
        final ArchitectureFile currentFile = m_loadStack.peek();
        assert currentFile != null : "No current file";

        // Include names are resolved relative to the including file's own directory, not the base
        // directory.
        final TFile dir = currentFile.getFile().getParentFile();

        String fileName = name;
        // For example, "core" becomes "core.arc", while "core.arc" is left unchanged.
        if (!fileName.endsWith(".arc")) {
            fileName += ".arc";
        }
        TFile arcFileFile = new TFile(dir, fileName);
        if (! arcFileFile.canRead()) {
            final String msg = String.format("Cannot locate architecture file '%s'", fileName);
            errorMessageConsumer.accept(msg);
            return null;
        }

        // The key always starts with "./": a relative path "sub/core.arc" becomes
        // "./sub/core.arc".
        final String relPath = FileUtility.calculateRelativePath(arcFileFile, m_baseDirectory.getDirectoryFile());
        final String identifyingPath = relPath.startsWith("./")
                                             ? relPath
                                             : "./" + relPath;
        // Reusing the cached instance keeps one ArchitectureFile per path during this load, which
        // the stack membership check depends on.
        ArchitectureFile architectureFile = m_architectureFileAccess.getArchitectureFile(identifyingPath);
        if (architectureFile == null) {
            architectureFile = new ArchitectureFile(m_baseDirectory.getNamedElement(), arcFileFile, "");
            m_architectureFileAccess.storeArchitectureFile(identifyingPath, architectureFile);
        }

        // Iteration starts at the most recently pushed file. For example, with A including B and B
        // including "A", the message lists the short names as B->A, followed by the name as
        // requested.
        if (m_loadStack.contains(architectureFile)) {
            StringBuilder sb = new StringBuilder();
            sb.append("Recursive inclusion of architecture files: ");
            m_loadStack.forEach(af -> sb.append(af.getShortName()).append("->"));
            sb.append(name);
            errorMessageConsumer.accept(sb.toString());
            return null;
        }

        // An already loaded file is returned without being read again; otherwise it is loaded on
        // the same stack, one level deeper.
        if (!architectureFile.modelLoaded()) {
            loadArchitectureFile(architectureFile);
        }
        return architectureFile;
    }

}
