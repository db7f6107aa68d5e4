/*
 * Runs the generated parsers end to end. A Calc run sums each statement's numbers through a
 * visitor, and a Words run collects the word lexemes. A malformed Words input must give null and
 * one positioned message. All runs share one reporter list, so the final count of 1 holds only if
 * the valid inputs reported nothing.
 */
package sample;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.landavex.javapg.runtime.messaging.MessageReporter;
import com.landavex.javapg.runtime.tree.InnerNode;
import com.landavex.javapg.runtime.tree.Leaf;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import sample.calc.CalcParser;
import sample.calc.CalcVisitor;
import sample.words.WordsParser;
import sample.words.WordsVisitor;

/**
 * The parsers the plugin generated read input: Calc with its generated lexer, Words with the
 * hand-written WordLexer; their visitors walk the trees.
 */
class SampleTest
{
    @Test
    void generatedParsersReadInput() throws IOException
    {
        List<String> messages = new ArrayList<String>();
        // Each message is stored as its position, a space, then the text, so the position can be
        // split off at the end.
        MessageReporter reporter = (severity, pos, msg) -> messages.add(pos + " " + msg);

        List<Integer> totals = new ArrayList<Integer>();
        new CalcParser(reporter).parse(new StringReader("1 + 2;\n40 + 1 + 1;\n"), "calc").accept(new CalcVisitor()
        {
            @Override
            public void visitSum(InnerNode sum)
            {
                // Starts a fresh total for this sum, and visitChildren then lets each NUMBER leaf
                // add to it; "40 + 1 + 1" ends as 42.
                totals.add(0);
                sum.visitChildren(this);
            }

            @Override
            public void visitNUMBER(Leaf number)
            {
                // Takes the running total off the end and puts it back with this number added.
                totals.add(totals.removeLast() + Integer.parseInt(number.getLexeme()));
            }
        });
        assertEquals(List.of(3, 42), totals);

        List<String> words = new ArrayList<String>();
        new WordsParser(reporter).parse(new StringReader("red, green,\nblue."), "words").accept(new WordsVisitor()
        {
            @Override
            public void visitWORD(Leaf word)
            {
                words.add(word.getLexeme());
            }
        });
        assertEquals(List.of("red", "green", "blue"), words);
        // The valid inputs must leave no messages, because the count check below depends on it.
        assertEquals(List.of(), messages);

        assertNull(new WordsParser(reporter).parse(new StringReader("red green."), "words"));
        assertEquals(1, messages.size());
        assertEquals("words:1:5", messages.get(0).split(" ")[0]);
    }
}
