/*
 * Models a file-system location held as path text in universal form, relative to a base directory
 * where one applies, together with a lazily resolved TFile. Paths resolve against the nearest
 * IBaseDirectory ancestor. init derives both the file and the text from a given TFile. The string
 * constructor and setPath(String) store text only, and getFile rebuilds the file on demand.
 * Artificial subclasses, which do not stand for workspace files, must override the file-based
 * methods that assert otherwise. The path text also serves as the element's name.
 */
package com.landavex.mcp.arcengine.model;

import com.landavex.foundation.FileUtility;

import de.schlichtherle.truezip.file.TFile;

import java.util.Stack;

public abstract class Path extends NamedElementContainer
{
    /**
     * Cached resolved file; may be null until getFile rebuilds it from m_path.
     */
    private TFile m_file;
    /**
     * Path text, relative to the base directory when one applies; also returned by getName.
     */
    private String m_path;

    protected Path(final NamedElement parent)
    {
        super(parent);
    }

    protected Path(final NamedElement parent, final TFile file)
    {
        super(parent);

        init(file, getBaseDirectory());
    }

    protected Path(final NamedElement parent, final TFile file, final IBaseDirectory baseDirectory)
    {
        super(parent);

        assert baseDirectory != null : "Parameter 'baseDirectory' of method 'Path' must not be null";

        init(file, baseDirectory);
    }

    protected Path(final NamedElement parent, final String path)
    {
        super(parent);

        assert path != null : "Parameter 'path' of method 'Path' must not be null";

        m_path = FileUtility.convertPathToUniversalForm(path);
    }

    /**
     * Sets both m_path and m_file from a file and an optional base directory; the branches decide
     * whether the file is taken as relative to that directory.
     */
    protected void init(final TFile file, final IBaseDirectory baseDirectory)
    {
        assert file != null : "'file' must not be null";

        TFile directoryFile = null;
        if (baseDirectory != null)
        {
            directoryFile = baseDirectory.getDirectoryFile();
        }
        // A path that is neither absolute nor starts with a slash or backslash is treated as
        // relative; charAt(0) requires a non-empty path.
        if (!file.isAbsolute() && "/\\".indexOf(file.getPath().charAt(0)) < 0)
        {
            if (directoryFile != null)
            {
                // Resolves against the base directory, then computes the stored text from the
                // normalized result and rebuilds the file from that text.
                final TFile absoluteFile = new TFile(directoryFile, file.getPath());
                m_path = FileUtility.calculateRelativePath(absoluteFile.getNormalizedFile(), directoryFile);
                m_file = new TFile(directoryFile, m_path).getNormalizedFile();
            }
            else
            {
                // Without a base directory, a relative path is made absolute the way TFile
                // resolves relative files.
                m_file = file.getNormalizedAbsoluteFile();
                m_path = FileUtility.convertPathToUniversalForm(m_file.getPath());
            }
        }
        else
        {
            // Absolute or slash-rooted input keeps its absolute file; the text is made relative to
            // the base directory, which may be null here.
            m_file = file.getNormalizedAbsoluteFile();
            m_path = FileUtility.calculateRelativePath(m_file, directoryFile);
        }
    }

    /**
     * Drops the cached file so the next getFile call rebuilds it from m_path.
     */
    protected final void resetFile()
    {
        assert !isArtificial() : "Is artificial";

        m_file = null;
    }

    public final String getPath()
    {
        return m_path;
    }

    public final void setPath(final String path)
    {
        assert path != null && path.length() > 0 : "Parameter 'path' of method 'setPath' must not be empty";

        // Resolves the file from the old text before replacing it, so the cached file keeps
        // pointing at the former location.
        if (!isArtificial())
        {
            getFile();
        }
        m_path = path;
    }

    /**
     * Re-runs init against the current base directory, replacing both the cached file and the path
     * text.
     */
    public void setPath(final TFile path)
    {
        assert getFile() != null : "Has no path: " + this;

        init(path, getBaseDirectory());
    }

    public void rebase()
    {
        // Recomputes the text from the current file; getFile runs first, so the file still comes
        // from the old text if it was not yet cached.
        assert !isArtificial() : "'artificial' subclasses must override";

        final IBaseDirectory baseDirectory = getBaseDirectory();
        m_path = FileUtility.calculateRelativePath(getFile(), baseDirectory != null ? baseDirectory.getDirectoryFile() : null);
    }

    /**
     * A path is 'artificial' if it does not relate to a file in the workspace.
     */
    public boolean isArtificial()
    {
        return false;
    }

    public boolean exists()
    {
        assert !isArtificial() : "'artificial' subclasses must override";

        return getFile().exists();
    }

    public TFile getFile()
    {
        assert !isArtificial() : "'artificial' subclasses must override";

        // Lazy rebuild: relative text is resolved by the base directory, anything else becomes a
        // TFile as it stands.
        if (m_file == null)
        {
            assert m_path != null : "'m_path' of method 'getFile' must not be null";

            final IBaseDirectory baseDirectory = getBaseDirectory();
            if (baseDirectory != null && FileUtility.isRelativePath(m_path))
            {
                m_file = baseDirectory.createFile(m_path);
            }
            else
            {
                m_file = new TFile(m_path);
            }
        }

        return m_file;
    }

    /*
     * Provides a "unique looking" part of the path, based on where the path
     * stems from.
     */
    public String getIdentifyingPath()
    {
        final IBaseDirectory baseDirectory = getBaseDirectory();
        if (baseDirectory != null && baseDirectory.contributesToIdentifyingPath())
        {
            // Prefixes the base directory's element name and drops a leading './'; e.g. a base
            // named 'lib' and path './x/A.java' give 'lib/x/A.java'.
            String name = getName();
            if (name.startsWith("./"))
            {
                name = name.substring("./".length());
            }
            return baseDirectory.getNamedElement().getName() + "/" + name;
        }
        return getName();
    }

    public final String identifyingPath()
    {
        final String identifyingPath = getIdentifyingPath();
        // Returns null when the identifying path adds nothing beyond the plain name.
        return getName().equals(identifyingPath) ? null : identifyingPath;
    }

    public String getAbsolutePath()
    {
        if (isArtificial())
        {
            return null;
        }
        return getFile().getNormalizedAbsolutePath();
    }

    public final String calculateRelativePath(final IBaseDirectory baseDirectory)
    {
        assert baseDirectory != null : "Parameter 'baseDirectory' of method 'calculateRelativePath' must not be null";

        // Artificial paths have no file, so the name is returned unchanged.
        if (isArtificial())
        {
            return getName();
        }
        return FileUtility.calculateRelativePath(getFile(), baseDirectory.getDirectoryFile());
    }


    @Override
    public String getName()
    {
        return m_path;
    }

/** Returns the short name which is simply the name extracted from the path, i.e. everything after the last '/' */
    @Override
    public String getShortName()
    {
        final String path = m_path;
        // E.g. 'src/a/B.java' gives 'B.java'; a path without '/' is returned whole.
        final int pos = path.lastIndexOf('/');
        if (pos != -1)
        {
            return path.substring(pos + 1);
        }
        return path;
    }

/** Returns the short name if requested, otherwise the full name */
    public String getPresentationName(final boolean shortName)
    {
        if (shortName)
        {
            return getShortName();
        }
        return getName();
    }

    public IBaseDirectory getBaseDirectory()
    {
        return getParent(IBaseDirectory.class);
    }

    public final IBaseDirectory getTopmostBaseDirectory()
    {
        // Climbs base directories through Path ancestors; a base directory that is not a Path ends
        // the climb. The last one pushed is the outermost, so a single pop yields the topmost.
        final Stack<IBaseDirectory> parentStack = new Stack<IBaseDirectory>();
        IBaseDirectory parent = getBaseDirectory();

        while (parent != null)
        {
            parentStack.push(parent);
            if (parent instanceof Path)
            {
                parent = ((Path)parent).getBaseDirectory();
            }
            else
            {
                parent = null;
            }
        }

        if (!parentStack.isEmpty())
        {
            return parentStack.pop();
        }
        return null;
    }


    @Override
    public void accept(final INamedElementVisitor visitor)
    {
        // Visitors implementing IVisitor get visitPath; other visitors fall back to the superclass
        // dispatch.
        if (visitor instanceof IVisitor)
        {
            ((IVisitor)visitor).visitPath(this);
        }
        else
        {
            super.accept(visitor);
        }
    }

    public interface IVisitor extends INamedElementVisitor
    {
        public abstract void visitPath(Path path);
    }
}
