package com.landavex.mcp.config;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Single ownership of declared source roots: a root claimed by several modules is kept for the
 * one it lies inside (the deepest module directory containing it), or for the first in the run's
 * order when none contains it.
 *
 * <p>Roots claimed by a single module, or by none, pass through unchanged.
 */
public final class SourceRootOwnership
{
    /** One resolved module's contribution to the run's roots. */
    public record Claim(String module, Path moduleDir, List<Path> roots) {}

    /** Real root path → the one module that owns it. */
    private final Map<Path, String> m_ownerByRoot;

    private SourceRootOwnership(final Map<Path, String> ownerByRoot)
    {
        m_ownerByRoot = ownerByRoot;
    }

    /**
     * Resolves every root claimed by two or more modules to a single owner and appends one
     * operator-facing warning per contested root (listing all claiming modules and the chosen
     * owner). Roots claimed once are not touched.
     *
     * @param projectRoot project root, for relative warning paths
     * @param claims in the run's module order — the order decides when no module contains the root
     * @param warnings the caller's warning list
     */
    static SourceRootOwnership resolve(
            final Path projectRoot, final List<Claim> claims, final List<String> warnings)
    {
        // Keys are real paths, so one directory reached through different symlinks or spellings
        // counts as a single contested root. The linked map keeps first-claim order for the
        // warnings.
        var claimants = new LinkedHashMap<Path, List<Claim>>();
        for (final var claim: claims)
            for (final var root: claim.roots())
                claimants.computeIfAbsent(realPath(root), key -> new ArrayList<>()).add(claim);

        var owners = new LinkedHashMap<Path, String>();
        for (final var entry: claimants.entrySet())
        {
            var competing = entry.getValue();
            // Roots with a single claimant get no map entry, which owns() reads as "keep for
            // everyone".
            if (competing.size() < 2) continue;
            var root = entry.getKey();
            var natural = naturalOwner(root, competing);
            // Without a containing module directory, the first claimant in the run's order wins.
            var owner = natural != null ? natural : competing.getFirst();
            owners.put(root, owner.module());
            warnings.add(warning(projectRoot, root, competing, owner, natural != null));
        }
        return new SourceRootOwnership(owners);
    }

    /**
     * Geometric preference between competing claimants: if the path lies inside exactly one
     * candidate's module directory, that one wins; several nested directories => the deepest
     * (most specific) one; no geometric preference => {@code null}. Paths are compared in real
     * (symlink-resolved) form.
     */
    public static Claim naturalOwner(final Path path, final Collection<Claim> candidates)
    {
        // Both sides are resolved to real paths so containment holds across symlinked prefixes.
        final var target = realPath(path);
        Claim best = null;
        var bestDepth = -1;
        for (final Claim claim: candidates)
        {
            // A claim without a module directory can never be a natural owner.
            if (claim.moduleDir() == null) continue;
            final var dir = realPath(claim.moduleDir());
            // Deepest directory wins; on equal depth the earlier candidate stays, because the
            // comparison is strict. For example, a root under /p/a/b with dirs /p/a (depth 2) and
            // /p/a/b (depth 3) goes to /p/a/b.
            if (target.startsWith(dir) && dir.getNameCount() > bestDepth)
            {
                best = claim;
                bestDepth = dir.getNameCount();
            }
        }
        return best;
    }

    private static String warning(
            final Path projectRoot, final Path root, final List<Claim> competing,
            final Claim owner, final boolean natural)
    {
        var names = competing.stream().map(Claim::module).distinct().toList();
        var where = display(projectRoot, root);
        return natural
            ? "Source root " + where + " is declared by " + names + "; it lies inside '" + owner.module()
              + "', so that module owns it. The others reference those types as "
              + owner.module() + " components — expect (and rule on) a dependency to it in your .arc files."
            : "Source root " + where + " is declared by " + names + " and lies inside none of them — kept for '"
              + owner.module() + "' (first in build order). Settle it by editing that module's sourceRoots"
              + " or by adding one of the others to '" + ModuleFilter.CONFIG_KEY + "." + ModuleFilter.EXCLUDES_KEY
              + "'.";
    }

    private static String display(final Path projectRoot, final Path root)
    {
        final var realRoot = realPath(projectRoot);
        // Only roots under the project root are shown relative, with forward slashes on every
        // platform. The root argument is already in real form.
        return root.startsWith(realRoot)
            ? realRoot.relativize(root).toString().replace('\\', '/')
            : root.toString();
    }

    /**
     * Whether the module keeps this declared root: true for roots that are uncontested or owned
     * by exactly this module. Matching is by real path.
     */
    boolean owns(final String module, final Path root)
    {
        var owner = m_ownerByRoot.get(realPath(root));
        // A root no one contests is kept by every module that declared it.
        return owner == null || owner.equals(module);
    }

    /**
     * The path in real (symlink-resolved) form when it exists, which keeps containment checks
     * working across symlinked prefixes, and in its normalized absolute form when it does not.
     */
    private static Path realPath(final Path path)
    {
        try
        {
            return path.toRealPath();
        }
        catch (final IOException unresolvable)
        {
            // A path that does not exist, or cannot be read, falls back to its absolute normalized
            // form so comparisons still work.
            return path.toAbsolutePath().normalize();
        }
    }
}
