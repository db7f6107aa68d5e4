/*
 * Handles the locate_fqn tool request in three steps: it turns the 'fqn' argument into a
 * DependencyEndpoint, asks the shared IToolService where that FQN is located, and writes the
 * answer back as JSON. The argument is either a bare string for an existing type or an object
 * {fqn, module, new}, and call rejects a new type with no module before the service is reached.
 * The reply holds the FQN, its filter name and one entry per PerFileComponentLocation. Only
 * ASSIGNED entries also get the artifact name and a description built by DescribeArtifactTool.
 * inputSchema and outputSchema publish these two shapes to clients, so they have to stay in step
 * with parseEndpoint and serializeLocation.
 */
package com.landavex.mcp.analyzer.tools;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landavex.mcp.analyzer.response.ComponentLocationStatus;
import com.landavex.mcp.analyzer.response.DependencyEndpoint;
import com.landavex.mcp.analyzer.response.FqnLocationResult;
import com.landavex.mcp.analyzer.response.PerFileComponentLocation;

/**
 * {@code locate_fqn}: maps a Java FQN to its assigned artifact, if any,
 * across all loaded .arc files.
 */
public class LocateFqnTool implements Tool
{
	/**
	 * Does the actual lookup; this class only validates arguments and converts the result to JSON.
	 */
	private final IToolService m_service;

	public LocateFqnTool(final IToolService service)
	{
		m_service = service;
	}

	@Override
	public String name()
	{
		// Name the tool is invoked by; the query_dependencies description refers to this tool by
		// this name, so renaming it would leave that text stale.
		return "locate_fqn";
	}

	@Override
	public boolean readOnly()
	{
		// Marked read-only because call only parses arguments, queries the service and builds a
		// reply.
		return true;
	}

	@Override
	public String description()
	{
		// Returned verbatim as guidance for clients. The two input forms it promises at its end
		// are the ones parseEndpoint accepts, so a change to either has to be made in both places.
		return "Java-only entry point. Looks up a fully-qualified Java type name and reports, per "
			+ "loaded .arc file, whether and where it is assigned to an artifact. Useful as the first "
			+ "step when reasoning about an existing class — it tells you the class's architectural "
			+ "identity, which then drives which other classes it may legally depend on. For Kotlin "
			+ "and other supported languages, use locate_component directly with the path-based filter "
			+ "name — Kotlin's looser file-to-class relationship (multiple top-level declarations per "
			+ "file, package names independent of directories) makes FQN-to-filter-name translation "
			+ "ambiguous, so the Java-style convenience does not generalize. (If you have no anchor class yet, call list_artifacts "
			+ "first to discover artifact names.) "
 			+ "Per-file status values: "
			+ "ASSIGNED — the FQN matches an artifact's include/exclude patterns; the full artifact "
			+ "description is included in the result, so you can see which interface(s) currently "
			+ "expose this class and which connectors it has access to. From there, call "
			+ "check_proposed_dependency to validate concrete edges to specific targets. "
			+ "UNASSIGNED_KNOWN — the FQN is in the project source index but matches no artifact "
			+ "pattern in this file. Such a class is unconstrained: dependencies to or from it "
			+ "always pass with UNCONSTRAINED. "
			+ "UNASSIGNED_UNKNOWN — the FQN is not in the project source index (external library, "
			+ "JDK type, or a class not yet on disk). Treated as external; also unconstrained. "
			+ "The artifactName field in each ASSIGNED entry is the artifact's fully-qualified dotted "
			+ "name, suitable for passing to describe_artifact or list_artifact_components. "
			+ "The top-level filterName field returns the canonical Sonargraph physical-architecture "
			+ "filter name for the FQN — '<module>/<path>' for internal types, "
			+ "'External/<path>' for external types. The path is the source file's location "
			+ "relative to its module's source root with the .java extension stripped, "
			+ "expressed with forward slashes; for Java this coincides with the FQN's dots "
			+ "replaced by slashes. For External/ the path is the JDK or library type's FQN "
			+ "with dots replaced by slashes (e.g. 'java.sql.Connection' -> "
			+ "'External/java/sql/Connection'). This filterName is the form expected by "
			+ "component-identifier inputs of every other tool. "
			+ "Pass a bare FQN string for a class already on disk. "
			+ "For a class you intend to create, pass {fqn, module, new:true} (module required).";
	}

	@Override
	public JsonNode inputSchema(final ObjectMapper json)
	{
		// Top-level schema: a single required property 'fqn' whose value may take either of two
		// shapes.
		final ObjectNode schema = json.createObjectNode();
		schema.put("type", "object");

		final ObjectNode props = json.createObjectNode();

		final ObjectNode fqnDef = json.createObjectNode();
		fqnDef.put("description", "Bare FQN string for an existing file, or {fqn, module, new:true} for a hypothetical one.");
		// A value is valid if it matches either alternative: a plain string, or an object in which
		// only 'fqn' is required. The schema does not say that 'module' becomes mandatory when
		// 'new' is true, so call checks that itself.
		final com.fasterxml.jackson.databind.node.ArrayNode oneOf = json.createArrayNode();

		final ObjectNode bareString = json.createObjectNode();
		bareString.put("type", "string");
		oneOf.add(bareString);

		final ObjectNode obj = json.createObjectNode();
		obj.put("type", "object");
		final ObjectNode objProps = json.createObjectNode();
		final ObjectNode fqnProp = json.createObjectNode();
		fqnProp.put("type", "string");
		objProps.set("fqn", fqnProp);
		final ObjectNode moduleProp = json.createObjectNode();
		moduleProp.put("type", "string");
		objProps.set("module", moduleProp);
		final ObjectNode newProp = json.createObjectNode();
		newProp.put("type", "boolean");
		objProps.set("new", newProp);
		obj.set("properties", objProps);
		final com.fasterxml.jackson.databind.node.ArrayNode objRequired = json.createArrayNode();
		objRequired.add("fqn");
		obj.set("required", objRequired);
		oneOf.add(obj);

		fqnDef.set("oneOf", oneOf);
		props.set("fqn", fqnDef);
		schema.set("properties", props);

		final com.fasterxml.jackson.databind.node.ArrayNode required = json.createArrayNode();
		required.add("fqn");
		schema.set("required", required);

		return schema;
	}

	/**
	 * Declares the per-file shape of locate_fqn's reply: each loaded .arc file reports whether the
	 * FQN is assigned to an artifact, recorded against the same reusable {@code artifact} shape as
	 * {@code describe_artifact}.
	 */
	@Override
	public JsonNode outputSchema(final ObjectMapper json)
	{
		// The per-file 'artifact' and 'description' fields are optional rather than required
		// because serializeLocation writes them only for ASSIGNED entries.
		return JsonSchema.object(json, "The filter name for a Java FQN, and where it sits.")
			.define("artifact", ReplySchemas.artifactDescription(json))
			.requiredField("fqn", "string", "the fully-qualified name asked about")
			.requiredField("filterName", "string", "its canonical componentId")
			.objectArray("perFile", JsonSchema.object(json, "Its assignment under one .arc file.")
				.requiredField("file", "string", "the .arc file")
				.requiredField("status", "string", "assigned, unassigned, or unknown")
				.field("artifact", "string", "the artifact it landed in, when assigned")
				.refField("description", "artifact", "that artifact's shape"),
				"one entry per loaded .arc file")
			.build();
	}

	@Override
	public JsonNode call(final JsonNode arguments, final ObjectMapper json)
	{
		// Parsing comes first, so a missing or malformed 'fqn' fails before the module rule is
		// checked. For example, {fqn:'a.B', new:true} and {fqn:'a.B', module:' ', new:true} are
		// both refused here, while a module given without new:true is passed on unchecked.
		final DependencyEndpoint endpoint = parseEndpoint(arguments.get("fqn"));
		if (endpoint.isNew() && (endpoint.module() == null || endpoint.module().isBlank()))
		{
			throw new IllegalArgumentException("'module' is required when 'new' is true");
		}
		// The service result is serialized as is; nothing is filtered or sorted in this class.
		final FqnLocationResult result = m_service.locateFqn(endpoint);
		return serialize(result, json);
	}

	/**
	 * A string is taken as an existing type with no module, so "java.sql.Connection" becomes
	 * (java.sql.Connection, null, false). For an object, 'fqn' must be a string, 'module' is read
	 * as text when present, and 'new' counts as true only when present and asBoolean says so. Any
	 * other node type, such as a number or an array, is rejected.
	 */
	private static DependencyEndpoint parseEndpoint(final JsonNode node)
	{
		// A missing 'fqn' key arrives here as null from JsonNode.get.
		if (node == null)
			throw new IllegalArgumentException("'fqn' is required");
		if (node.isTextual())
			return new DependencyEndpoint(node.asText(), null, false);
		if (!node.isObject())
			throw new IllegalArgumentException("'fqn' must be a string or an object");
		final JsonNode fqnNode = node.get("fqn");
		if (fqnNode == null || !fqnNode.isTextual())
			throw new IllegalArgumentException("'fqn' object requires a 'fqn' string field");
		final String module = node.has("module") ? node.get("module").asText() : null;
		final boolean isNew = node.has("new") && node.get("new").asBoolean();
		return new DependencyEndpoint(fqnNode.asText(), module, isNew);
	}

	private static JsonNode serialize(final FqnLocationResult result, final ObjectMapper json)
	{
		// Fields are written in a fixed order: fqn, filterName, then perFile, whose entries keep
		// the order in which the result lists them.
		final ObjectNode root = json.createObjectNode();
		root.put("fqn", result.fqn());
		root.put("filterName", result.filterName());

		final ArrayNode perFile = json.createArrayNode();
		for (final PerFileComponentLocation loc : result.perFile())
		{
			perFile.add(serializeLocation(loc, json));
		}
		root.set("perFile", perFile);
		return root;
	}

	private static ObjectNode serializeLocation(final PerFileComponentLocation loc, final ObjectMapper json)
	{
		final ObjectNode node = json.createObjectNode();
		node.put("file", loc.file());
		// The status is written as the enum constant's name.
		node.put("status", loc.status().name());
		// Entries that are not ASSIGNED carry only file and status, so readers must not expect
		// artifact or description there.
		if (loc.status() == ComponentLocationStatus.ASSIGNED)
		{
			node.put("artifact", loc.artifactName());
			// The nested description is built by DescribeArtifactTool's per-file serializer, so
			// its shape follows whatever that tool emits.
			node.set("description", DescribeArtifactTool.serializePerFile(loc.description(), json));
		}
		return node;
	}
}
