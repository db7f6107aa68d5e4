/*
 * Tests the parser generator end to end inside a per-test temporary directory. Grammars are
 * written there, generated into Java sources under the same root, compiled with the system Java
 * compiler and loaded through a class loader, so that their static tables and parsers can be
 * compared or run. The grammar header names PGenLexer as an external lexer, which the generator
 * reads from the output root, so each test builds its generator through generator() before
 * processing any grammar. Generator messages collect in the shared out buffer, which tests reset
 * between runs so that each assertion sees one run's output.
 */
package com.landavex.javapg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landavex.javapg.parser.Parser;
import com.landavex.javapg.runtime.messaging.MessageReporter;
import com.landavex.javapg.runtime.parser.AbstractParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParserGeneratorTest
{
    private static final String PGEN_LEXER = "com/landavex/javapg/generated/PGenLexer.java";
    private static final String HEADER = "package t;\nlexer com.landavex.javapg.generated.PGenLexer;\nparser P\n{\n    visitor V;\n";

    @TempDir
    Path dir;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * The generator reads the external lexer from the output root, so that gets a copy of PGenLexer.
     */
    private ParserGenerator generator() throws IOException
    {
        Path lexer = dir.resolve(PGEN_LEXER);
        Files.createDirectories(lexer.getParent());
        // The source path is relative to the working directory, so the tests must run from the
        // javapg module. Files.copy throws if the target exists, so generator() can be called only
        // once per test.
        Files.copy(Path.of("src/main/java", PGEN_LEXER), lexer);
        ParserGenerator pgen = new ParserGenerator(out);
        pgen.setSrcDir(dir.toString());
        return pgen;
    }

    private String grammar(String name, String rules) throws IOException
    {
        Path file = dir.resolve(name);
        Files.writeString(file, HEADER + rules + "}\n");
        return file.toString();
    }

    private ClassLoader compile(String pkg) throws IOException
    {
        // The test's own class path lets generated code see the runtime classes. The output
        // directory is also the root of the returned loader.
        List<String> args = new ArrayList<String>(List.of("-d", dir.resolve("classes").toString(), "-cp",
                        System.getProperty("java.class.path")));
        try (Stream<Path> files = Files.walk(dir.resolve(pkg)))
        {
            // Only sources below the package directory are compiled; compile("t") walks dir/t.
            files.filter(f -> f.toString().endsWith(".java")).forEach(f -> args.add(f.toString()));
        }
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        assertEquals(0, javac.run(null, null, null, args.toArray(new String[0])));
        // The test's loader is the parent, so generated classes share runtime types such as
        // AbstractParser with the test, and the casts below succeed.
        return new URLClassLoader(new URL[] { dir.resolve("classes").toUri().toURL() }, getClass().getClassLoader());
    }

    private static Object table(Class<?> parser, String name) throws ReflectiveOperationException
    {
        Field field = parser.getDeclaredField(name);
        // The tables are static fields, so get(null) needs no instance.
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * PGen's own grammar gives PGenParser's tables, and the parser generated from it reads that
     * grammar into the same tree as PGenParser.
     */
    @Test
    void pgenGrammarGivesThePGenParser() throws Exception
    {
        String grammar = new File("src/test/resources/PGen.grammar").getPath();
        assertTrue(generator().process(grammar), out.toString());
        assertTrue(out.toString().contains("0 Error(s), 0 Warning(s)"), out.toString());

        Class<?> generated = Class.forName("pgen.PGenParser", true, compile("pgen"));
        Class<?> original = com.landavex.javapg.generated.PGenParser.class;
        Object[] nodes = (Object[]) table(generated, "nodes");
        Object[] expectedNodes = (Object[]) table(original, "nodes");
        assertEquals(expectedNodes.length, nodes.length);
        for (int i = 0; i < nodes.length; ++i)
        {
            // Node classes are compared by simple name because the generated and built-in classes
            // live in different packages. A null slot must be null in both.
            assertEquals(expectedNodes[i] == null ? null : expectedNodes[i].getClass().getSimpleName(),
                            nodes[i] == null ? null : nodes[i].getClass().getSimpleName(), "node " + i);
        }
        short[][] states = (short[][]) table(generated, "stateActions");
        assertEquals(207, states.length);
        for (String name : new String[] { "actionTables", "stateActions", "gotoTable" })
        {
            assertArrayEquals((short[][]) table(original, name), (short[][]) table(generated, name), name);
        }
        assertArrayEquals((short[]) table(original, "reductionTable"), (short[]) table(generated, "reductionTable"));

        // Any message, even a warning, fails the test.
        MessageReporter reporter = (severity, pos, msg) -> { throw new AssertionError(pos + ": " + msg); };
        AbstractParser parser = (AbstractParser) generated.getConstructor(MessageReporter.class).newInstance(reporter);
        assertEquals(new Parser().parse(grammar).dump(), parser.parse(grammar).dump());
    }

    /**
     * One generator run over several grammars: each file is judged on its own, whatever went wrong
     * in the files before it; an unchanged grammar is skipped.
     */
    @Test
    void severalGrammarsInOneRun() throws Exception
    {
        ParserGenerator pgen = generator();
        String good = grammar("good.grammar",
                        "    start list = IDENT item* SEMI;\n    deletable item (Pair) = COMMA IDENT;\n    unused = SEMI;\n");

        // A missing file makes process return false, but the same generator keeps working for the
        // later files.
        assertFalse(pgen.process(dir.resolve("missing.grammar").toString()));
        assertTrue(out.toString().contains("error: file not found: "), out.toString());

        out.reset();
        assertFalse(pgen.process(grammar("syntax.grammar", "    list = IDENT SEMI\n")));
        assertTrue(out.toString().matches("(?s).*syntax.grammar:7:\\d+: error: syntax error.*"), out.toString());

        out.reset();
        assertFalse(pgen.process(grammar("undefined.grammar", "    list = IDENT items SEMI;\n")));
        assertTrue(out.toString().contains("undefined.grammar:6:18: error: undefined symbol items"), out.toString());
        assertTrue(out.toString().contains("1 Error(s), 0 Warning(s)"), out.toString());

        out.reset();
        assertTrue(pgen.process(good), out.toString());
        assertTrue(out.toString().contains("0 Error(s), 0 Warning(s)"), out.toString());
        // The .txt file beside the grammar is what the later runs check to decide whether the
        // grammar is unchanged.
        assertTrue(Files.exists(dir.resolve("t/node/NT_Pair.java")));
        assertTrue(Files.exists(dir.resolve("good.grammar.txt")));
        // a rule that no other rule uses has no goto entries, and the parser still compiles
        compile("t");

        // unchanged since the last run: nothing is written again
        Path parser = dir.resolve("t/P.java");
        // Deleting the generated parser shows whether the next run writes anything. An up-to-date
        // grammar leaves it missing and prints nothing.
        Files.delete(parser);
        out.reset();
        assertTrue(pgen.process(good));
        assertEquals("", out.toString());
        assertFalse(Files.exists(parser));

        // a damaged timestamp file counts as out of date
        Files.writeString(dir.resolve("good.grammar.txt"), "");
        // Once its timestamp file is emptied, the same grammar is generated again, and P.java
        // reappears.
        assertTrue(pgen.process(good), out.toString());
        assertTrue(Files.exists(parser));
    }
}
