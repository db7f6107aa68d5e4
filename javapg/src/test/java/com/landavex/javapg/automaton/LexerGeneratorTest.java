package com.landavex.javapg.automaton;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landavex.javapg.ParserGenerator;
import com.landavex.javapg.runtime.lexer.base.ILexer;
import com.landavex.javapg.runtime.messaging.MessageReporter;
import com.landavex.javapg.runtime.parser.AbstractParser;
import com.landavex.javapg.runtime.tree.InnerNode;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The grammar Demo.grammar has its own lexer body; javapg writes its lexer, which is compiled and
 * run together with the parser. A second grammar uses that lexer as an external one.
 */
class LexerGeneratorTest
{
    @TempDir
    static Path dir;

    private static ClassLoader loader;

    @BeforeAll
    static void generateAndCompile() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ParserGenerator pgen = new ParserGenerator(out);
        pgen.setSrcDir(dir.toString());
        assertTrue(pgen.process("src/test/resources/Demo.grammar"), out.toString());
        Path ext = dir.resolve("ext.grammar");
        // This grammar uses the lexer generated from Demo.grammar, so it must be processed after
        // that file.
        Files.writeString(ext, "package ext;\nlexer demo.DemoLexer;\nparser P\n{\n    visitor V;\n"
                        + "    start list = (MODEL IDENT SEMI)*;\n}\n");
        assertTrue(pgen.process(ext.toString()), out.toString());

        List<String> args = new ArrayList<String>(List.of("-d", dir.resolve("classes").toString(), "-cp",
                        System.getProperty("java.class.path")));
        // The whole output root is compiled at once, so the demo and ext packages see each other.
        try (Stream<Path> files = Files.walk(dir))
        {
            files.filter(f -> f.toString().endsWith(".java")).forEach(f -> args.add(f.toString()));
        }
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
        loader = new URLClassLoader(new URL[] { dir.resolve("classes").toUri().toURL() },
                        LexerGeneratorTest.class.getClassLoader());
    }

    private static String parse(String input, List<String> messages) throws Exception
    {
        // Each call overwrites the same input file, so message positions name this one path.
        Path file = dir.resolve("input.txt");
        Files.writeString(file, input);
        // Messages are collected, not thrown, so a failing parse can still be checked.
        MessageReporter reporter = (severity, pos, msg) -> messages.add(pos + " " + msg);
        Class<?> parser = Class.forName("demo.DemoParser", true, loader);
        InnerNode tree = ((AbstractParser) parser.getConstructor(MessageReporter.class).newInstance(reporter))
                        .parse(file.toString());
        // A parse that fails returns no tree, shown here as null.
        return tree == null ? null : tree.dump();
    }

    @Test
    void generatedParserReadsInput() throws Exception
    {
        List<String> messages = new ArrayList<String>();
        String tree = parse("model = 0;\nx = 1.5;\nIF = 2;\nif x == \"a\\\"b\" then\n  model m;\n  model = 3;\nend;\n"
                        + "#line at the beginning of a line\n%INCLUDE \"f\";\n%include \"g\";\n// comment at end", messages);
        assertEquals(List.of(), messages);
        // case-sensitive keywords in another case are names; the weak keyword is a name where a
        // keyword does not fit, also as the first token; the insensitive group's keyword is found
        // in any case
        String leaves = tree.replaceAll("(?s)InnerNodeName: \\w+\\s*|Lexeme:   null\\s*|Attributes: \\{}\\s*|Children: \\s*", "")
                        .replaceAll("LeafName: (\\w+)\\s*(Lexeme:   (\\S+))?\\s*", "$1 $3|");
        // Keyword leaves have no lexeme, hence "IF |".
        assertEquals("IDENT model|NUMBER 0|IDENT x|NUMBER 1.5|IDENT IF|NUMBER 2|IF |IDENT x|EQEQ |STRING \"a\\\"b\"|THEN |MODEL model|IDENT m|"
                        + "IDENT model|NUMBER 3|INCLUDE |STRING \"f\"|INCLUDE |STRING \"g\"|", leaves);

        assertEquals(null, parse("x = 1;\ny = ?;\n", messages));
        // Columns count from 1: the '?' in "y = ?" is at column 5.
        assertEquals(List.of(dir.resolve("input.txt") + ":2:5 InvalidToken"), messages);
    }

    private static String tokens(String input) throws Exception
    {
        Class<?> lexerClass = Class.forName("demo.DemoLexer", true, loader);
        ILexer lexer = (ILexer) lexerClass.getConstructor().newInstance();
        lexer.assignInput(new StringReader(input), "input");
        StringBuilder sb = new StringBuilder();
        // Error tokens are printed as "error" and do not stop the scan; only EOF_TOKEN does.
        for (int token = lexer.nextToken(); token != ILexer.EOF_TOKEN; token = lexer.nextToken())
        {
            sb.append(token == ILexer.ERROR_TOKEN ? "error" : lexer.decode(token)).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    void lexerRules() throws Exception
    {
        // longest match
        assertEquals("'==' '=' NUMBER NUMBER '='", tokens("=== 12.5 12="));
        // a keyword wins over its group's pattern, but only on the whole lexeme
        assertEquals("'if' IDENT IDENT 'then'", tokens("if iffy If then"));
        // the insensitive group
        assertEquals("'%include' '%include' DIRECTIVE", tokens("%include %InClUdE %includes"));
        // a beginning-of-line pattern matches only there
        assertEquals("IDENT error IDENT", tokens("#skipped\n a #x"));
        // the error pattern takes a string left open at the line end as one error token
        assertEquals("error IDENT", tokens("\"abc\nx"));
    }
}
