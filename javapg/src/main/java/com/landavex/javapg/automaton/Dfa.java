/*
 * Builds the lexer's deterministic table in three steps. Pattern character sets are split into
 * classes, then the subset construction expands epsilon closures into rows of targets per class.
 * Each subset takes the terminal of its lowest-priority accepting state. minimize then merges
 * equivalent subsets and renumbers them breadth-first from the start, and mergeClasses fuses
 * classes with identical columns and rebuilds the character ranges that classOf searches. The
 * constructor must run minimize before mergeClasses, since the latter reads the final rows.
 */
package com.landavex.javapg.automaton;

import com.landavex.javapg.util.SetManager;
import com.landavex.javapg.util.intset.IntegerRange;
import com.landavex.javapg.util.intset.IntegerSetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The deterministic automaton of a lexer: the character sets of the patterns are split into
 * disjoint character classes (class 0 holds the characters no pattern uses), the subset
 * construction gives the states, and equivalent states and classes are merged. State 0 is the
 * start state; the beginning-of-line start state also accepts the patterns marked atBol.
 */
public class Dfa
{
    /**
     * rows[state][class] is the target state or -1; after mergeClasses, column 0 is -1 in every
     * row.
     */
    private int[][] rows;
    private Terminal[] accepting;
    private int bolStart;
    private int numClasses;
    // sorted triples from, to, class of the characters outside class 0
    private List<int[]> ranges = new ArrayList<int[]>();

    public Dfa(List<Automaton> patterns, IntegerSetManager sets)
    {
        // Class ids from the separated sets are shifted up by one, so class 0 stays free for
        // characters no set covers.
        IntegerSetManager classes = sets.separate();
        int nClasses = classes.size() + 1;
        // setClasses[s][c] is true when set s overlaps class c, so a transition on set s leads on
        // every such class.
        boolean[][] setClasses = new boolean[sets.size()][nClasses];
        for (int s = 0; s < sets.size(); s++)
        {
            for (int c = 1; c < nClasses; c++)
            {
                setClasses[s][c] = !sets.map(s).createIntersection(classes.map(c - 1)).empty();
            }
        }

        Set<State> start = new HashSet<State>();
        Set<State> bol = new HashSet<State>();
        for (Automaton a : patterns)
        {
            // Atbol patterns are left out of the normal start, while the beginning-of-line start
            // gets every pattern.
            if (!a.isAtBol()) start.add(a.getStart());
            bol.add(a.getStart());
        }

        // subset construction
        SetManager subsets = new SetManager();
        List<int[]> subsetRows = new ArrayList<int[]>();
        // Mapped first, so the normal start subset gets id 0, which minimize numbers as state 0.
        subsets.map(closure(start));
        int subsetBol = subsets.map(closure(bol));
        // subsets.size() grows while target subsets are mapped inside the loop, so the loop runs
        // until no new subset appears.
        for (int id = 0; id < subsets.size(); id++)
        {
            List<Set<State>> buckets = new ArrayList<Set<State>>();
            // Bucket 0 is never filled, because the loops below start at class 1, so no state
            // moves on class 0.
            for (int c = 0; c < nClasses; c++) buckets.add(new HashSet<State>());
            for (Object o : subsets.map(id))
            {
                for (Transition tr : ((State) o).getTransitions())
                {
                    for (int c = 1; c < nClasses; c++)
                    {
                        if (setClasses[tr.getSetId()][c]) buckets.get(c).add(tr.getTarget());
                    }
                }
            }
            int[] row = new int[nClasses];
            for (int c = 0; c < nClasses; c++)
            {
                // Equal closures map to the same id, so each distinct subset gets one row.
                row[c] = buckets.get(c).isEmpty() ? -1 : subsets.map(closure(buckets.get(c)));
            }
            subsetRows.add(row);
        }
        Terminal[] subsetAccepting = new Terminal[subsets.size()];
        for (int id = 0; id < subsets.size(); id++)
        {
            int best = Integer.MAX_VALUE;
            for (Object o : subsets.map(id))
            {
                State s = (State) o;
                // The lowest priority number wins, which is the pattern added first, so earlier
                // patterns beat later ones that end in the same subset.
                if (s.getTerminal() != null && s.getPriority() < best)
                {
                    best = s.getPriority();
                    subsetAccepting[id] = s.getTerminal();
                }
            }
        }
        minimize(subsetRows, subsetAccepting, subsetBol, nClasses);
        mergeClasses(classes, nClasses);
    }

    private static Set<State> closure(Set<State> states)
    {
        // Grows the set with every state reachable through epsilon edges, using a stack;
        // result.add is false for a state already seen, so epsilon cycles end.
        Set<State> result = new HashSet<State>(states);
        List<State> work = new ArrayList<State>(states);
        while (!work.isEmpty())
        {
            State s = work.remove(work.size() - 1);
            for (State t : s.getEpsilons())
            {
                if (result.add(t)) work.add(t);
            }
        }
        return result;
    }

    /**
     * Moore's partition refinement, then the classes are numbered in breadth-first order from
     * the start state.
     */
    private void minimize(List<int[]> subsetRows, Terminal[] subsetAccepting, int subsetBol, int nClasses)
    {
        int n = subsetRows.size();
        int[] block = new int[n];
        Map<Object, Integer> ids = new HashMap<Object, Integer>();
        for (int s = 0; s < n; s++)
        {
            // Initial blocks group subsets by accepted terminal, and all non-accepting subsets
            // share one block.
            Object key = subsetAccepting[s] == null ? "" : subsetAccepting[s];
            Integer id = ids.get(key);
            if (id == null) ids.put(key, id = ids.size());
            block[s] = id;
        }
        int count = ids.size();
        while (true)
        {
            // A state's signature is its own block plus the blocks of its targets; states with
            // equal signatures land in the same new block.
            Map<List<Integer>, Integer> signatures = new HashMap<List<Integer>, Integer>();
            int[] next = new int[n];
            for (int s = 0; s < n; s++)
            {
                List<Integer> sig = new ArrayList<Integer>(nClasses + 1);
                sig.add(block[s]);
                for (int t : subsetRows.get(s)) sig.add(t < 0 ? -1 : block[t]);
                Integer id = signatures.get(sig);
                if (id == null) signatures.put(sig, id = signatures.size());
                next[s] = id;
            }
            block = next;
            // Each signature contains the old block, so blocks only split; an unchanged count
            // means the partition is stable.
            if (signatures.size() == count) break;
            count = signatures.size();
        }

        // a representative per block, and the numbering in breadth-first order
        int[] repr = new int[count];
        // Walking downward leaves the lowest subset id of each block as its representative.
        for (int s = n - 1; s >= 0; s--) repr[block[s]] = s;
        int[] number = new int[count];
        Arrays.fill(number, -1);
        List<Integer> order = new ArrayList<Integer>();
        number[block[0]] = 0;
        order.add(block[0]);
        // If the beginning-of-line block was not reached from the start, the loop goes past the
        // queue, numbers that block next and walks its targets too.
        for (int i = 0; i < order.size() || number[block[subsetBol]] < 0; i++)
        {
            if (i == order.size())
            {
                number[block[subsetBol]] = order.size();
                order.add(block[subsetBol]);
            }
            for (int t : subsetRows.get(repr[order.get(i)]))
            {
                if (t >= 0 && number[block[t]] < 0)
                {
                    number[block[t]] = order.size();
                    order.add(block[t]);
                }
            }
        }
        rows = new int[count][];
        accepting = new Terminal[count];
        for (int i = 0; i < count; i++)
        {
            int[] old = subsetRows.get(repr[order.get(i)]);
            rows[i] = new int[nClasses];
            // Targets are rewritten from subset ids to the new breadth-first numbers of their
            // blocks.
            for (int c = 0; c < nClasses; c++) rows[i][c] = old[c] < 0 ? -1 : number[block[old[c]]];
            accepting[i] = subsetAccepting[repr[order.get(i)]];
        }
        bolStart = number[block[subsetBol]];
    }

    /**
     * Classes with the same column in every state are merged; a class without any transition
     * joins class 0.
     */
    private void mergeClasses(IntegerSetManager classes, int nClasses)
    {
        Map<List<Integer>, Integer> columns = new HashMap<List<Integer>, Integer>();
        int[] newClass = new int[nClasses];
        List<Integer> empty = new ArrayList<Integer>();
        for (int s = 0; s < rows.length; s++) empty.add(-1);
        // The all -1 column is preset as id 0, so any class without transitions, class 0 included,
        // merges into the new class 0.
        columns.put(empty, 0);
        List<Integer> kept = new ArrayList<Integer>();
        for (int c = 0; c < nClasses; c++)
        {
            List<Integer> column = new ArrayList<Integer>();
            for (int[] row : rows) column.add(row[c]);
            Integer id = columns.get(column);
            if (id == null)
            {
                columns.put(column, id = columns.size());
                kept.add(c);
            }
            newClass[c] = id;
        }
        numClasses = columns.size();
        for (int s = 0; s < rows.length; s++)
        {
            int[] row = new int[numClasses];
            // New ids are handed out in order 1, 2, ..., so kept.get(i) is the first old class
            // that received id i + 1.
            for (int i = 0; i < kept.size(); i++) row[i + 1] = rows[s][kept.get(i)];
            row[0] = -1;
            rows[s] = row;
        }

        List<int[]> all = new ArrayList<int[]>();
        for (int c = 1; c < nClasses; c++)
        {
            // Characters of classes merged into 0 get no range, because classOf returns 0 for
            // anything not listed.
            if (newClass[c] == 0) continue;
            Iterator<IntegerRange> it = classes.map(c - 1).rangeIterator();
            while (it.hasNext())
            {
                IntegerRange r = it.next();
                all.add(new int[] {r.getFrom(), r.getTo(), newClass[c]});
            }
        }
        all.sort((a, b) -> a[0] - b[0]);
        for (int[] r : all)
        {
            int[] last = ranges.isEmpty() ? null : ranges.get(ranges.size() - 1);
            // Adjacent ranges of the same class are joined; 'a'..'f' then 'g'..'z' in class 2
            // become one triple 'a', 'z', 2.
            if (last != null && last[2] == r[2] && last[1] + 1 == r[0]) last[1] = r[1];
            else ranges.add(r);
        }
    }

    public int getStateCount()
    {
        return rows.length;
    }

    public int getClassCount()
    {
        return numClasses;
    }

    /** Target state for a class, -1 for none */
    public int getTarget(int state, int cls)
    {
        return rows[state][cls];
    }

    public boolean hasTransitions(int state)
    {
        // Column 0 is always -1, so it never makes this true.
        for (int t : rows[state]) if (t >= 0) return true;
        return false;
    }

    /** The terminal accepted in a state, or null */
    public Terminal getTerminal(int state)
    {
        return accepting[state];
    }

    public int getBolStart()
    {
        return bolStart;
    }

    /** The class of a character */
    public int classOf(int c)
    {
        // Linear scan of the sorted triples; a character in none of them is class 0.
        for (int[] r : ranges)
        {
            if (c >= r[0] && c <= r[1]) return r[2];
        }
        return 0;
    }

    /** Sorted triples from, to, class covering every character outside class 0 */
    public List<int[]> getRanges()
    {
        return ranges;
    }
}
