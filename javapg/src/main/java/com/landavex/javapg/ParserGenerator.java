/*
 * Command-line driver that turns each grammar file into generated parser code. For every file,
 * process compares the file's modification time with the time stored in a text file under the
 * source directory, and returns early when they match. Otherwise it parses the grammar, lets the
 * grammar's Analyzer walk the syntax tree, validates, creates the package directories and writes
 * the code, then records the new time on success. Error and warning counts live in the static
 * Messenger, which is reset before and after each file. Options parsed by main set fields that
 * affect only the files named after them.
 */
package com.landavex.javapg;

import com.landavex.javapg.common.FileManager;
import com.landavex.javapg.common.Messenger;
import com.landavex.javapg.grammar.Analyzer;
import com.landavex.javapg.grammar.IGrammar;
import com.landavex.javapg.grammar.lalr.LALRGrammar;
import com.landavex.javapg.parser.Parser;
import com.landavex.javapg.runtime.parser.AbstractParser;
import com.landavex.javapg.runtime.tree.InnerNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;

/**
 * Main class of the LALR(1) parser generator
 */
public class ParserGenerator
{
    /**
     * Root directory for generated output and for the timestamp files; a relative path resolves
     * against the working directory.
     */
    private String m_SrcDir = ".";
    /**
     * Replaced with a fresh LALRGrammar on every regeneration, so no symbols carry over from one
     * file to the next.
     */
    private IGrammar m_Grammar;
    private boolean m_VisitorIf = false;
    /**
     * When set, the timestamp shortcut is skipped so the file is always regenerated, and the
     * grammar dump is written to m_debugFile.
     */
    private boolean m_Debug = false;
    private String m_debugFile;

    /**
     * Messenger is static, so every ParserGenerator in the process reports to the stream given
     * last.
     */
    public ParserGenerator(OutputStream out)
    {
        Messenger.init(out);
    }

    public void setSrcDir(final String dir)
    {
        m_SrcDir = dir;
    }

    public void setLalr()
    {
    }

    /**
     * Returns true when generation succeeded or the file was already up to date, and false on
     * unreadable input, a parse failure or any reported error.
     */
    public boolean process(final String fileName)
    {
        // Each file is counted on its own, also after an earlier file stopped early.
        Messenger.reset();
        // Check for sources being newer than parser
        File grammarFile = new File(fileName);
        if (!grammarFile.canRead())
        {
            Messenger.error(null, "FileNotFound", fileName);
            return false;
        }

        long timeStamp = grammarFile.lastModified();
        // The marker is named after the grammar file plus ".txt" and placed in the source
        // directory: grammar "x/pgen.g" with source dir "src" gives "src/pgen.g.txt".
        File timeStampFile = new File(m_SrcDir + '/' + grammarFile.getName() + ".txt");
        try
        {
            if (!m_Debug && timeStampFile.canRead())
            {
                InputStream in = new FileInputStream(timeStampFile);
                Reader reader = new InputStreamReader(in);
                LineNumberReader input = new LineNumberReader(reader);
                String line = input.readLine();
                // An empty first line gives null and a non-numeric one throws
                // NumberFormatException; both lead to regeneration via the handler below.
                long formerTimeStamp = Long.parseLong(line);
                in.close();
                // Equal times mean the grammar is unchanged since the last successful run, so
                // nothing is regenerated.
                if (formerTimeStamp == timeStamp)
                {
                    return true;
                }
            }
        }
        catch (IOException e)
        {
            // An unreadable marker is reported, but generation still goes ahead.
            Messenger.error(null, "ReadError");
        }
        catch (NumberFormatException e)
        {
            // A damaged timestamp file is treated as out of date.
        }

        // Each file gets a grammar of its own.
        m_Grammar = new LALRGrammar();
        // This must be set before analysis so the new grammar knows to emit a visitor interface.
        if (m_VisitorIf)
        {
            m_Grammar.generateVisitorInterface();
        }

        AbstractParser parser = new Parser();
        InnerNode syntaxTree;

        try
        {
            syntaxTree = parser.parse(fileName);
        }
        catch (IOException e)
        {
            return false;
        }

        // A null tree means the parser gave up; its errors have already gone through Messenger.
        if (syntaxTree == null)
        {
            return false;
        }

        Analyzer analyzer = m_Grammar.getAnalyzer(m_SrcDir);
        syntaxTree.accept(analyzer);
        m_Grammar.validate();
        // Errors from parsing, analysis and validation all count here, so code is generated only
        // when none were reported.
        boolean result = !Messenger.errorsExist();

        if (result)
        {
            FileManager mgr = new FileManager();

            if (!mgr.generatePackage(m_SrcDir, m_Grammar.getPackageComponents()))
            {
                Messenger.error(null, "PackageDirError", m_SrcDir);
                result = false;
            }
            else
            {
                // debug output of grammar
                if (m_Debug)
                {
                    File debugFile = new File(m_debugFile);
                    try
                    {
                        PrintStream out = new PrintStream(debugFile);
                        m_Grammar.printDebugInfo(out);
                        out.close();
                    }
                    catch (FileNotFoundException e)
                    {
                        // A failed debug dump is printed but does not stop code generation.
                        e.printStackTrace();
                    }
                }

                result = m_Grammar.generateCode(mgr);
            }
        }

        Messenger.message(null, "Counts", Integer.valueOf(Messenger.getErrorCount()), Integer.valueOf(Messenger.getWarningCount()));

        // Clears the counts so the next file starts from zero.
        Messenger.reset();

        // The marker is written only after success, so a failed grammar is rebuilt on the next run
        // even if its file is unchanged.
        if (result)
        {
            if (!timeStampFile.getParentFile().exists())
            {
                timeStampFile.getParentFile().mkdirs();
            }
            try
            {
                PrintStream out = new PrintStream(timeStampFile);
                out.println(timeStamp);
                out.close();
            }
            catch (IOException e)
            {
            }
        }

        return result;
    }

    /**
     * Arguments are handled left to right: "-src dir" and "-d file" consume the next argument,
     * "-i" consumes none, and anything else is processed as a grammar file using the settings seen
     * so far. The exit status is 1 if any file failed, otherwise 0.
     */
    public static void main(final String[] args)
    {
        ParserGenerator pgen = new ParserGenerator(System.out);

        String srcDir = ".";
        int exitStatus = 0;
        for (int i = 0; i < args.length; ++i)
        {
            String arg = args[i];
            if (arg.equals("-src"))
            {
                srcDir = args[++i];
                pgen.setSrcDir(srcDir);
            }
            else if (arg.equals("-i"))
            {
                pgen.generateVisitorInterface();
            }
            else if (arg.equals("-d"))
            {
                pgen.printDebugInfo(args[++i]);
            }
            else if (!pgen.process(arg))
            {
                exitStatus = 1;
            }
        }
        System.exit(exitStatus);
    }

    private void printDebugInfo(String fileName)
    {
        m_Debug = true;
        m_debugFile = fileName;
    }

    public void generateVisitorInterface()
    {
        m_VisitorIf = true;
    }
}
