/*
 * Answers which concrete componentIds an artifact, its connectors and its interfaces currently
 * match in each loaded .arc file. call() validates the single 'artifact' argument, asks the
 * injected IToolService for the per-file assignments, and converts them into nested JSON arrays.
 * Helper methods handle the file level, the connector and interface level, and plain string lists.
 * The tool is read-only, and its input schema is written out by hand while its output schema uses
 * JsonSchema.
 */
package com.landavex.mcp.analyzer.tools;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landavex.mcp.arcengine.result.ArtifactAssignment;
import com.landavex.mcp.arcengine.result.ArtifactAssignmentPerFile;
import com.landavex.mcp.arcengine.result.ConnectorOrInterfaceAssignment;

import java.util.List;

public class ListArtifactComponentsTool implements Tool
{
   /**
    * All lookups go through this service; the class keeps no other state.
    */
   private final IToolService m_service;

   public ListArtifactComponentsTool(IToolService service)
   {
      m_service = service;
   }

   @Override
   public boolean readOnly()
   {
      // Only reads assignments from the service and changes nothing.
      return true;
   }

   @Override
   public String name()
   {
      return "list_artifact_components";
   }

   @Override
   public String description()
   {
      // The text promises that a declared but unmatched artifact comes back with empty lists,
      // which toArray preserves by always emitting an array.
      return "Returns the concrete componentIds (Sonargraph filter names) currently assigned to a "
            + "named artifact, and to each of its declared interfaces and connectors, across all "
            + "loaded .arc files. Use dotted artifact notation (e.g. \"Mcp.Analyzer\"). "
            + "Where describe_artifact reports the static SHAPE of an artifact (its include/exclude "
            + "patterns, declared interfaces, connectors), this tool reports which actual project "
            + "components those patterns currently match. Use it when you need to enumerate the real "
            + "candidate components inside a given interface — e.g. after describe_artifact tells you "
            + "which interfaces a connector can reach, this tool lists the concrete componentIds you "
            + "may legally depend on through that interface. "
            + "Reflects the last source scan; if you have just created or renamed files on disk, "
            + "call rescan_sources first so the new componentIds appear in the assignments. "
            + "EXTERNAL components appear here too ('External/...'), because an artifact that captures a "
            + "third-party library is an ordinary artifact and its rules bind like any other. Note what "
            + "that list can and cannot be: only the external types some component of YOUR project "
            + "actually references are knowable, so an artifact including 'External/java/util/**' lists "
            + "the handful of java.util types the project touches, never all of java.util. Treat the "
            + "internal side as complete and the external side as 'what is referenced today' — for an "
            + "external the tool did not list, ask check_proposed_dependency, which answers precisely "
            + "without enumerating. "
            + "An artifact that is declared but currently matches nothing is returned with empty "
            + "lists; 'Artifact not found' means no loaded .arc file declares that name at all.";
   }

   @Override
   public JsonNode inputSchema(ObjectMapper json)
   {
      // Hand-built rather than via JsonSchema, but with the same shape: an object whose single
      // 'artifact' string property is required.
      var schema = json.createObjectNode();
      schema.put("type", "object");
      var props = json.createObjectNode();
      var artifactProp = json.createObjectNode();
      artifactProp.put("type", "string");
      artifactProp.put("description", "Artifact name in dotted notation, e.g. \"Mcp.Analyzer\".");
      props.set("artifact", artifactProp);
      schema.set("properties", props);
      var required = json.createArrayNode();
      required.add("artifact");
      schema.set("required", required);
      return schema;
   }

   @Override
   public JsonNode outputSchema(ObjectMapper json)
   {
      // Defined once and passed to objectArray for both connectors and interfaces, because both
      // serialize to name plus assignedComponentIds.
      var named =
            JsonSchema.object(json, "A named interface or connector and what landed in it.")
                  .requiredField("name", JsonSchema.STRING, "its name")
                  .scalarArray("assignedComponentIds", JsonSchema.STRING, "the components assigned to it");
      return JsonSchema.object(json, "Which components actually landed in an artifact.")
            .requiredField("artifact", JsonSchema.STRING, "the artifact asked about")
            .objectArray(
                  "perFile",
                  JsonSchema.object(json, "One .arc file's assignment.")
                        .requiredField("file", JsonSchema.STRING, "the .arc file")
                        .scalarArray(
                              "assignedToArtifact", JsonSchema.STRING, "components assigned to the artifact itself")
                        .objectArray("connectors", named, "per declared connector")
                        .objectArray("interfaces", named, "per declared interface"),
                  "assignment is per file, since files are evaluated independently")
            .build();
   }

   @Override
   public JsonNode call(JsonNode arguments, ObjectMapper json)
   {
      JsonNode artifactNode = arguments.get("artifact");
      // Only a JSON string is accepted; a number such as 5 is rejected even though asText would
      // give "5".
      if (artifactNode == null || !artifactNode.isTextual())
      {
         throw new IllegalArgumentException("'artifact' is required and must be a string");
      }

      // The same text is sent to the service and echoed back as 'artifact', so the reply names
      // exactly what was asked.
      List<ArtifactAssignmentPerFile> result = m_service.listArtifactComponents(artifactNode.asText());
      return serialize(artifactNode.asText(), result, json);
   }

   private static JsonNode serialize(
         String artifactFqn, List<ArtifactAssignmentPerFile> perFileList, ObjectMapper json)
   {
      ObjectNode root = json.createObjectNode();
      root.put("artifact", artifactFqn);
      ArrayNode perFile = json.createArrayNode();
      // Keeps the service's file order and writes one element per file; an empty list gives an
      // empty 'perFile' array.
      for (ArtifactAssignmentPerFile entry : perFileList)
      {
         perFile.add(serializeEntry(entry, json));
      }
      root.set("perFile", perFile);
      return root;
   }

   private static ObjectNode serializeEntry(ArtifactAssignmentPerFile entry, ObjectMapper json)
   {
      ObjectNode node = json.createObjectNode();
      // Stores the relative path the result carries, under the key 'file' that outputSchema
      // requires.
      node.put("file", entry.arcFileRelativePath());
      ArtifactAssignment assignment = entry.artifactAssignment();
      node.set("assignedToArtifact", toArray(assignment.assignedToArtifact(), json));
      // Connectors and interfaces share one helper because both are lists of
      // ConnectorOrInterfaceAssignment.
      node.set("connectors", serializeAssignments(assignment.connectors(), json));
      node.set("interfaces", serializeAssignments(assignment.interfaces(), json));
      return node;
   }

   private static ArrayNode serializeAssignments(
         List<ConnectorOrInterfaceAssignment> list, ObjectMapper json)
   {
      ArrayNode array = json.createArrayNode();
      for (ConnectorOrInterfaceAssignment item : list)
      {
         ObjectNode node = json.createObjectNode();
         // The short name is written under 'name', the only required field of the shared
         // sub-schema.
         node.put("name", item.shortName());
         node.set("assignedComponentIds", toArray(item.assignedComponentIds(), json));
         array.add(node);
      }
      return array;
   }

   private static ArrayNode toArray(List<String> list, ObjectMapper json)
   {
      ArrayNode array = json.createArrayNode();
      // Copies in list order; an empty list still produces an empty array rather than omitting the
      // key.
      list.forEach(array::add);
      return array;
   }
}
