package com.landavex.mcp.sourceparser.java;

import com.fasterxml.jackson.databind.JsonNode;
import com.landavex.mcp.sourceparser.model.Model;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The {@code project} block of architecture-mcp.json for Java: the release and the modules, in configuration order.
 *
 * @param javaRelease source/compliance level, or null for the parser's default
 * @param modules the configured modules
 */
record JavaProjectSpec(String javaRelease, List<Module> modules)
{
    /**
     * Only a leading "~/" is expanded. A bare "~" or "~name/..." stays as written.
     */
    private static final String HOME_PREFIX = "~/";

    /**
     * One configured module. Roots and the module root are kept as written (relative to the configuration directory or
     * absolute); classpath entries have a leading {@code ~/} expanded to the user's home.
     */
    record Module(String name, String moduleRoot, List<String> sourceRoots, List<String> generatedSourceRoots,
        List<String> classpath, List<String> dependsOn)
    {
        /**
         * The declared source roots followed by the generated ones.
         */
        List<String> allSourceRoots()
        {
            // A new list, so adding to the result leaves the module's own lists untouched.
            // Declared roots come before generated ones.
            var all = new ArrayList<String>(sourceRoots);
            all.addAll(generatedSourceRoots);
            return all;
        }
    }

    /**
     * Reads the {@code project} block.
     *
     * @throws IllegalArgumentException when the block is malformed
     */
    static JavaProjectSpec from(JsonNode projectConfig)
    {
        // A missing block fails here as well, because get returns null for it.
        if (projectConfig == null || !projectConfig.isObject())
        {
            throw new IllegalArgumentException("'project' must be an object");
        }
        var modulesNode = projectConfig.get("modules");
        if (modulesNode == null || !modulesNode.isArray())
        {
            throw new IllegalArgumentException("'project.modules' must be an array");
        }
        var release = projectConfig.get("javaRelease");
        var modules = new ArrayList<Module>();
        var names = new HashSet<String>();
        // An element that is not an object has no "name" field. It gets an empty name and fails
        // the blank check below.
        for (var node : modulesNode)
        {
            var nameNode = node.get("name");
            // A missing or non-text name becomes empty, so it fails with the same message as a
            // blank one.
            var name = nameNode == null || !nameNode.isTextual() ? "" : nameNode.asText();
            if (name.isBlank())
            {
                throw new IllegalArgumentException("every module needs a non-blank 'name'");
            }
            // Component ids are module + "/" + path. A separator inside the name would blur where
            // the module ends.
            if (name.contains("/") || name.contains("\\"))
            {
                throw new IllegalArgumentException("module name '" + name + "' must not contain '/' or '\\'");
            }
            // Duplicates are checked exactly and case-sensitively, so "App" and "app" are two
            // modules.
            if (!names.add(name))
            {
                throw new IllegalArgumentException("module name '" + name + "' is configured twice");
            }
            var rootNode = node.get("moduleRoot");
            // substring(1) keeps the slash. With home "/home/u", "~/lib/x.jar" becomes
            // "/home/u/lib/x.jar".
            var classpath = strings(node, name, "classpath").stream()
                    .map(cp -> cp.startsWith(HOME_PREFIX) ? System.getProperty("user.home") + cp.substring(1) : cp).toList();
            // An absent or JSON-null moduleRoot is stored as null. Any other value is kept as its
            // text.
            modules.add(new Module(name, rootNode == null || rootNode.isNull() ? null : rootNode.asText(),
                strings(node, name, "sourceRoots"), strings(node, name, "generatedSourceRoots"), classpath,
                strings(node, name, "dependsOn")));
        }
        // A numeric release such as 17 is read as "17". The module list is made unmodifiable.
        return new JavaProjectSpec(release == null || release.isNull() ? null : release.asText(), List.copyOf(modules));
    }

    /**
     * A list of strings of a module; missing means empty.
     */
    private static List<String> strings(JsonNode module, String name, String key)
    {
        // An absent or JSON-null key means no entries. Any other non-array, or any non-text
        // element, is rejected.
        var node = module.get(key);
        if (node == null || node.isNull())
        {
            return List.of();
        }
        if (!node.isArray())
        {
            throw new IllegalArgumentException("'" + key + "' of module '" + name + "' must be an array of strings");
        }
        var values = new ArrayList<String>();
        for (var element : node)
        {
            if (!element.isTextual())
            {
                throw new IllegalArgumentException("'" + key + "' of module '" + name + "' must be an array of strings");
            }
            values.add(element.asText());
        }
        return List.copyOf(values);
    }

    /**
     * The configuration contradicting itself: a dependsOn naming no configured module, a source root claimed by several modules,
     * and (with a model) a module that indexed no source file. Never fails.
     *
     * @param baseDir the directory the roots are relative to
     * @param model the last scan, or null
     */
    List<String> validate(Path baseDir, Model model)
    {
        // Only collects warnings and never throws. The order is dangling dependsOn first, then
        // shared roots, then empty modules.
        var warnings = new ArrayList<String>();
        var names = new HashSet<String>();
        modules.forEach(m -> names.add(m.name()));
        for (var module : modules)
        {
            for (var dep : module.dependsOn())
            {
                if (!names.contains(dep))
                {
                    warnings.add("Module '" + module.name() + "' dependsOn '" + dep + "', which names no configured module. "
                            + "The entry is inert, so the model is fine, but it is stale or misspelled; re-run generate_config.");
                }
            }
        }

        var claimants = new LinkedHashMap<String, Set<String>>();
        for (var module : modules)
        {
            for (var root : module.allSourceRoots())
            {
                // Roots are compared after resolving and normalizing. So "src/../src/main" and
                // "src/main" are the same root, and one module listing a root twice counts once.
                claimants.computeIfAbsent(absolute(baseDir, root), k -> new LinkedHashSet<>()).add(module.name());
            }
        }
        // Insertion order keeps the warnings in configuration order from run to run.
        claimants.forEach((root, owners) -> {
            if (owners.size() > 1)
            {
                warnings.add("Source root '" + root + "' is claimed by modules " + owners + ". One of them will index zero "
                        + "components and its types get attributed to the other; re-run generate_config.");
            }
        });

        // Without a model only the configuration itself can be checked.
        if (model != null)
        {
            var indexed = new HashSet<String>();
            // Components from generated roots count too, so a module with only generated sources
            // is not reported.
            model.components().forEach(c -> indexed.add(c.module()));
            for (var module : modules)
            {
                if (!indexed.contains(module.name()))
                {
                    warnings.add("Module '" + module.name() + "' indexed no source file, so any artifact scoped to it matches "
                            + "nothing. Check its source roots " + module.allSourceRoots() + " or re-run generate_config.");
                }
            }
        }
        return warnings;
    }

    private static String absolute(Path baseDir, String root)
    {
        try
        {
            return baseDir.resolve(root).toAbsolutePath().normalize().toString();
        }
        catch (InvalidPathException ex)
        {
            // A root that is not a valid path is compared by its raw text.
            return root;
        }
    }
}
