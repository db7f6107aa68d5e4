/*
 * Runs the parser generator as a Maven goal in the generate-sources phase. Each file ending in
 * ".grammar" directly inside sourceDir becomes Java code under targetDir, and targetDir is then
 * added as a compile source root. Generator output is sent to the Maven log through LogStream.
 * Options are applied before any grammar is processed.
 */
package com.landavex.javapg.maven;

import com.landavex.javapg.ParserGenerator;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;

@Mojo (name = "generate", defaultPhase = LifecyclePhase.GENERATE_SOURCES)
public final class JavaPGMojo extends AbstractMojo implements FilenameFilter
{
    @Parameter (defaultValue = "${project}", readonly = true, required = true)
    private MavenProject mavenProject;
    @Parameter (required = true)
    private String       sourceDir;
    @Parameter (required = true)
    private String       targetDir;

    // properties of the parser generator
    @Parameter
    private boolean      useLalr;
    // generate a visitor interface
    @Parameter
    private boolean      generateVisitorInterface;

    public void execute () throws MojoExecutionException
    {
        final Log log = getLog ();
        final LogStream logStream = new LogStream (log);
        final ParserGenerator generator = new ParserGenerator (logStream);
        // The output directory and options must be set before the first process call.
        generator.setSrcDir (targetDir);
        if (useLalr)
            generator.setLalr ();
        if (generateVisitorInterface)
            generator.generateVisitorInterface ();
        final File srcDir = new File (sourceDir);
        // Only entries directly in sourceDir are listed, filtered by accept, so subdirectories are
        // not searched.
        for (final String fileName : srcDir.list (this))
        {
            final File path = new File (srcDir, fileName);
            // The first failing grammar stops the build, and output from earlier grammars stays in
            // place.
            if (!generator.process (path.getPath ())) 
                throw new MojoExecutionException ("JavaPG failed to generate code for grammar " + path.getPath ());
        }
        mavenProject.addCompileSourceRoot (targetDir);
    }

    @Override
    public boolean accept (final File dir, final String name)
    {
        return name.endsWith (".grammar");
    }
}
