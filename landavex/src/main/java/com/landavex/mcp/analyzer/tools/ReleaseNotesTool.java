/*
 * Serves the release notes bundled with the running build as a read-only tool that needs no
 * configuration. `call` reads the optional 'version', 'since' and 'limit' arguments through the
 * `text` and `limit` helpers, which turn absent or null input into null or the default. It then
 * picks a list of sections from the library in `m_library` and builds one reply. The reply holds a
 * fixed source tag, the running version from `ServerVersion`, a truncation flag, at most `limit`
 * sections converted by `toNode`, and every version the library knows. The same library instance
 * answers every call.
 */
package com.landavex.mcp.analyzer.tools;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landavex.foundation.ReleaseNotesLibrary;
import com.landavex.foundation.ServerVersion;

import java.util.List;

/** Answers "what changed between what I remember and what I am talking to now". */
public class ReleaseNotesTool implements Tool
{
    /** Newest sections to return when the caller does not say otherwise.<br> */
    private static final int DEFAULT_LIMIT = 5;

    /**
     * Set once by a constructor and only read afterwards; selection, the error listing of known
     * versions and 'availableVersions' all come from this one library.
     */
    private final ReleaseNotesLibrary m_library;

    public ReleaseNotesTool()
    {
        // The public constructor delegates with the library bundled in the jar. The
        // package-private constructor below lets code in the same package supply a different
        // library.
        this ( ReleaseNotesLibrary.bundled() );
    }

    ReleaseNotesTool ( ReleaseNotesLibrary library )
    {
        m_library = library;
    }

    @Override
    public boolean readOnly()
    {
        // Reports that calling this tool changes no state.
        return true;
    }

    /** Runs without a configuration.<br> */
    @Override
    public boolean worksUnconfigured()
    {
        return true;
    }

    @Override
    public String name()
    {
        // The identifier under which the tool is invoked; the description of reload and of this
        // tool refer to tools by such names.
        return "release_notes";
    }

    @Override
    public String description()
    {
        // `DEFAULT_LIMIT` is concatenated into the text, so the stated default stays in step with
        // the constant. The promised 'source' value "bundled" matches the literal written in
        // `call`.
        return ( "Returns the release notes of the Architecture MCP server itself, per version, from the copy shipped inside the "
                + "running jar. Call this when behaviour differs from what you remember or from what a tool description promises, "
                + "when the user says something 'used to work', or after an upgrade to find out what changed. It pairs with "
                + "server_version: that answers WHICH build is running, this answers WHAT is in it. With no arguments it returns "
                + "the notes for the running version. 'since' returns everything released after a given version — the question "
                + "to ask after an upgrade — and 'version' returns one specific version. 'limit' caps how many sections come back (default " + DEFAULT_LIMIT
                + "), newest first; 'truncated' says whether anything was cut. "
                + "Every section carries an 'upgrading' field when that release has one: the things that happen TO you on upgrade "
                + "rather than features you may use — a forced full re-parse, a changed reply shape, a configuration key that moved. "
                + "Read that field before concluding an upgrade was uneventful. Note that ONE upgrade consequence is not in any "
                + "release's notes because it applies to all of them: the parse cache is keyed to the build, so the first scan after "
                + "ANY version change is a cold one. "
                + "IMPORTANT LIMIT: these notes are bundled at build time, so they describe every version up to and including the "
                + "running one and NO version after it. Asking for a newer version is an error listing what is available, and that "
                + "error is itself informative — it means the build you are talking to predates the version you named. "
                + "'source' reports where the answer came from, which is 'bundled' today; a future release reads newer notes from "
                + "the launcher's download cache, and the reply shape does not change when it does." );
    }

    @Override
    public JsonNode inputSchema ( ObjectMapper json )
    {
        // Every field is optional here, and the schema does not express that 'version' and 'since'
        // exclude each other; `call` enforces that rule at run time.
        return JsonSchema.object ( json, "Which versions' notes to return. All optional; with none, the running version's notes come back." )
            .field ( "version", "string", "Exactly one version, e.g. '26.3.1'. Must be one of the versions these notes cover; the error lists them." )
            .field ( "since",
                      "string",
                      "A version you were previously on. Returns everything released AFTER it, newest first — the 'what did I just get' question. The named version itself is not included." )
            .field ( "limit", "integer", "Maximum number of version sections to return, newest first. Defaults to " + DEFAULT_LIMIT + "." )
            .build();
    }

    @Override
    public JsonNode outputSchema ( ObjectMapper json )
    {
        // The keys must match what `call` and `toNode` write. 'date' and 'upgrading' are plain
        // fields rather than required ones because `toNode` omits them when the section has none.
        return JsonSchema.object ( json, "Release notes for the requested versions, newest first." )
            .requiredField ( "source",
                              "string",
                              "where the notes came from: 'bundled' means the copy inside the running jar, which cannot describe any version newer than it" )
            .requiredField ( "activeVersion", "string", "the version of the running server" )
            .requiredField ( "truncated", "boolean", "true when 'limit' cut sections that would otherwise have been returned" )
            .objectArray ( "versions",
                            JsonSchema.object ( json, "One version's notes." )
                                .requiredField ( "version", "string", "the version, e.g. '26.3.1'" )
                                .field ( "date", "string", "release date (yyyy-MM-dd); absent while unreleased" )
                                .requiredField ( "unreleased",
                                                  "boolean",
                                                  "true for the section open for the NEXT release — present in a development build, and describing changes not yet shipped" )
                                .field ( "upgrading",
                                          "string",
                                          "what this release does TO an upgrading user, as markdown; absent when the release has no such notes. "
                                              + "Also included in 'notes' — lifted out so it can be acted on without parsing prose, not removed from the text an agent may relay verbatim" )
                                .requiredField ( "notes", "string", "the complete section as markdown, including the upgrading part" ),
                            "the requested sections, newest first" )
            .scalarArray ( "availableVersions", "string", "every version these notes cover, newest first — what 'version' and 'since' accept" )
            .build();
    }

    @Override
    public JsonNode call ( JsonNode arguments, ObjectMapper json )
    {
        // `text` returns null for a missing, JSON-null or blank value and strips surrounding
        // whitespace, so " 26.3.1 " is looked up as "26.3.1".
        String version = text ( arguments, "version" );
        String since = text ( arguments, "since" );
        // Rejected before any lookup, so a conflicting request never reaches the library.
        if ( version != null && since != null )
        {
            throw new IllegalArgumentException ( "Pass 'version' or 'since', not both: one asks for a single release, the other for a range." );
        }
        // Parsed before selection, so an invalid limit fails the call even when the requested
        // version would have been found.
        int limit = limit ( arguments );
        List<ReleaseNotesLibrary.Section> selected;
        if ( version != null )
        {
            // An absent version becomes an error that names every version the library covers, so
            // the caller can retry with a valid one.
            selected = List.of ( m_library.version ( version ).orElseThrow ( () -> new IllegalArgumentException ( "Version '" + version
                    + "' is not in the release notes this build ships with. Known versions: " + m_library.versions()
                    + ". A version newer than the running server is not describable from inside it — ask server_version which build this is." ) ) );
        }
        else if ( since != null )
        {
            // The stripped version is passed straight to the library; which sections come back,
            // their order and whether the named version is included are decided there.
            selected = m_library.since ( since );
        }
        else
        {
            // With neither argument, the section for the running version is used if the library
            // has it. Otherwise the first element of `all()` is used, or an empty list when the
            // library holds no sections, so this branch never throws for a missing version.
            selected = m_library.version ( ServerVersion.version() ).map ( List::of ).orElseGet ( () -> m_library.all().isEmpty() ? List.of() : List.of ( m_library.all().getFirst() ) );
        }
        // Computed from the full selection before the stream cut. For example, 7 sections with
        // limit 5 gives true and five nodes; exactly 5 sections gives false.
        boolean truncated = selected.size() > limit;
        ObjectNode root = json.createObjectNode();
        // A fixed literal; no other source is produced by this code.
        root.put ( "source", "bundled" );
        root.put ( "activeVersion", ServerVersion.version() );
        root.put ( "truncated", truncated );
        ArrayNode versions = json.createArrayNode();
        // The first `limit` sections in the order the selection already has are kept; the rest are
        // dropped without conversion.
        selected.stream().limit ( limit ).forEach ( section -> versions.add ( toNode ( section, json ) ) );
        root.set ( "versions", versions );
        ArrayNode available = json.createArrayNode();
        // Lists every known version whatever was selected, so a caller can always see what
        // 'version' and 'since' accept.
        m_library.versions().forEach ( available::add );
        root.set ( "availableVersions", available );
        return root;
    }

    /**
     * 'version', 'unreleased' and 'notes' are always written. 'date' and 'upgrading' are left out
     * entirely when null rather than written as JSON null, which is what the output schema
     * describes.
     */
    private static ObjectNode toNode ( ReleaseNotesLibrary.Section section, ObjectMapper json )
    {
        ObjectNode node = json.createObjectNode();
        node.put ( "version", section.version() );
        if ( section.date() != null )
        {
            node.put ( "date", section.date() );
        }
        node.put ( "unreleased", section.unreleased() );
        if ( section.upgrading() != null )
        {
            node.put ( "upgrading", section.upgrading() );
        }
        node.put ( "notes", section.notes() );
        return node;
    }

    /**
     * Tolerates a null arguments object. A non-text value is read through `asText`, so a number
     * such as 5 is accepted as "5", while an empty or all-space string counts as absent.
     */
    private static String text ( JsonNode arguments, String name )
    {
        JsonNode node = arguments == null ? null : arguments.get ( name );
        if ( node == null || node.isNull() || node.asText().isBlank() )
        {
            return null;
        }
        return node.asText().strip();
    }

    /**
     * A missing or JSON-null 'limit' yields 5. A string such as "3", a fraction such as 2.5, a
     * value outside int range, and 0 or any negative number are rejected; 3 yields 3.
     */
    private static int limit ( JsonNode arguments )
    {
        JsonNode node = arguments == null ? null : arguments.get ( "limit" );
        if ( node == null || node.isNull() )
        {
            return DEFAULT_LIMIT;
        }
        if ( !node.isInt() || node.asInt() < 1 )
        {
            throw new IllegalArgumentException ( "'limit' must be a positive integer." );
        }
        return node.asInt();
    }
}
