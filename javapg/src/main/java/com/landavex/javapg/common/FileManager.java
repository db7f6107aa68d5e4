package com.landavex.javapg.common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.List;

/**
 * Creates the package directory of a grammar and the Java files in it. Every file starts with its
 * package line, since the code generators write only what follows it.
 */
public class FileManager
{
    private File m_PackageDir;
    private String m_PackageName;

    /**
     * Creates srcDir/a/b/c for the components a, b, c; returns false if that fails.
     */
    public boolean generatePackage(String srcDir, List<String> components)
    {
        // An empty components list leaves the package name empty, so the files get no package line
        // and land in the default package.
        m_PackageDir = new File(srcDir);
        m_PackageName = "";
        for (String component : components)
        {
            m_PackageDir = new File(m_PackageDir, component);
            m_PackageName = m_PackageName.length() == 0 ? component : m_PackageName + '.' + component;
        }
        // Also returns true when the directory already exists.
        return m_PackageDir.isDirectory() || m_PackageDir.mkdirs();
    }

    public PrintWriter createJavaModule(String className)
    {
        return createJavaModule(null, className);
    }

    /**
     * Opens subPackage/className.java below the package directory (subPackage may be null) and
     * writes its package line; returns null after reporting an error when the file cannot be
     * created.
     */
    public PrintWriter createJavaModule(String subPackage, String className)
    {
        File dir = m_PackageDir;
        String packageName = m_PackageName;
        if (subPackage != null)
        {
            dir = new File(dir, subPackage);
            packageName = packageName.length() == 0 ? subPackage : packageName + '.' + subPackage;
        }
        File file = new File(dir, className + ".java");
        try
        {
            // The result is not checked here; a missing directory shows up as the
            // FileNotFoundException below.
            dir.mkdirs();
            // The writer uses the platform default charset and does not flush by itself, so the
            // caller must close it.
            PrintWriter out = new PrintWriter(file);
            if (packageName.length() > 0)
            {
                out.println("package " + packageName + ";");
                out.println();
            }
            return out;
        }
        catch (FileNotFoundException e)
        {
            Messenger.error(null, "FileCreateError", file.toString());
            return null;
        }
    }
}
