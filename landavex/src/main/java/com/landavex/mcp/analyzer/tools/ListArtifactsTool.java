/*
 * Lists every artifact name declared in each loaded .arc file. call() ignores its arguments, takes
 * the per-file lists from the injected IToolService and copies them into a 'perFile' array of
 * objects with 'file' and 'artifacts'. The tool is read-only and accepts no input.
 */
package com.landavex.mcp.analyzer.tools;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landavex.mcp.analyzer.response.ListArtifactsResult;
import com.landavex.mcp.analyzer.response.PerFileArtifactList;

public class ListArtifactsTool implements Tool
{
   private final IToolService m_service;

   public ListArtifactsTool(IToolService service)
   {
      m_service = service;
   }

   @Override
   public boolean readOnly()
   {
      // Only reads the loaded .arc definitions.
      return true;
   }

   @Override
   public String name()
   {
      return "list_artifacts";
   }

   @Override
   public String description()
   {
      // The promised pre-order and long dotted names come from the service's lists, which call()
      // copies without reordering.
      return "Returns the full set of artifact names defined in each loaded .arc file, as a flat list per "
            + "file. Use this as a discovery starting point when you have no anchor component yet — the "
            + "result enumerates every artifact you can pass to describe_artifact or list_artifact_components. "
            + "Names are returned in fully-qualified, dotted form (e.g. \"ArchitectureMcp.Mcp.Analyzer\"), "
            + "in pre-order so each parent appears before its nested children. "
            + "No arguments. The result reflects the loaded .arc files; it does not depend on the "
            + "source-file scan.";
   }

   @Override
   public JsonNode inputSchema(ObjectMapper json)
   {
      // An object with an empty 'properties' map: any arguments sent are accepted and then
      // ignored.
      var schema = json.createObjectNode();
      schema.put("type", "object");
      schema.set("properties", json.createObjectNode());
      return schema;
   }

   @Override
   public JsonNode outputSchema(ObjectMapper json)
   {
      return JsonSchema.object(json, "Every artifact declared, per .arc file.")
            .objectArray(
                  "perFile",
                  JsonSchema.object(json, "One .arc file's artifacts.")
                        .requiredField("file", JsonSchema.STRING, "the .arc file")
                        .scalarArray("artifacts", JsonSchema.STRING, "artifact names, as long FQNs"),
                  "files are evaluated independently, so each is reported separately")
            .build();
   }

   @Override
   public JsonNode call(JsonNode arguments, ObjectMapper json)
   {
      // The arguments are not consulted, so a null or non-empty argument object behaves the same.
      ListArtifactsResult result = m_service.listArtifacts();
      ObjectNode root = json.createObjectNode();
      ArrayNode perFile = json.createArrayNode();
      // One reply object per file, in the service's order.
      for (PerFileArtifactList entry : result.perFile())
      {
         ObjectNode node = json.createObjectNode();
         node.put("file", entry.file());
         ArrayNode artifacts = json.createArrayNode();
         // Names keep the service's order, which is what preserves the parent-before-child
         // sequence described to callers.
         entry.artifacts().forEach(artifacts::add);
         node.set("artifacts", artifacts);
         perFile.add(node);
      }
      root.set("perFile", perFile);
      return root;
   }
}
