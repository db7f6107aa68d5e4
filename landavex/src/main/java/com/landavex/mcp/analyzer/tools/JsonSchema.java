package com.landavex.mcp.analyzer.tools;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Fluent builder for the JSON Schemas that describe the tools' input and output.
 */
final class JsonSchema
{
   static final String STRING = "string";
   static final String INTEGER = "integer";
   static final String NUMBER = "number";
   static final String BOOLEAN = "boolean";

   private final ObjectMapper m_json;
   private final ObjectNode m_node;
   private final ObjectNode m_properties;
   private final ArrayNode m_required;
   private final ObjectNode m_defs;

   /**
    * The description is optional; a null one leaves the key out rather than writing a JSON null.
    */
   private JsonSchema(ObjectMapper json, String description)
   {
      m_json = json;
      m_node = json.createObjectNode();
      m_node.put("type", "object");
      if (description != null)
      {
         m_node.put("description", description);
      }
      m_properties = json.createObjectNode();
      m_required = json.createArrayNode();
      m_defs = json.createObjectNode();
   }

   static JsonSchema object(ObjectMapper json, String description)
   {
      return new JsonSchema(json, description);
   }

   /**
    * An optional property of a plain JSON type.
    */
   JsonSchema field(String name, String type, String description)
   {
      ObjectNode property = m_json.createObjectNode();
      property.put("type", type);
      property.put("description", description);
      m_properties.set(name, property);
      return this;
   }

   /**
    * A required property of a plain JSON type.
    */
   JsonSchema requiredField(String name, String type, String description)
   {
      // The name is added to 'required' as well as to the properties; calling it twice for one
      // name lists it twice in 'required'.
      m_required.add(name);
      return field(name, type, description);
   }

   /**
    * Lets a property declared before also be JSON null, for replies that write null on purpose.
    */
   JsonSchema nullable(String name)
   {
      ObjectNode property = (ObjectNode) m_properties.get(name);
      ArrayNode types = m_json.createArrayNode();
      types.add(property.get("type").asText());
      types.add("null");
      property.set("type", types);
      return this;
   }

   /**
    * An optional array of a plain JSON type.
    */
   JsonSchema scalarArray(String name, String itemType, String description)
   {
      ObjectNode items = m_json.createObjectNode();
      items.put("type", itemType);
      return arrayProperty(name, items, description);
   }

   /**
    * An optional array whose items are themselves arrays of a plain JSON type.
    */
   JsonSchema nestedScalarArray(String name, String itemType, String description)
   {
      ObjectNode inner = m_json.createObjectNode();
      inner.put("type", itemType);
      ObjectNode items = m_json.createObjectNode();
      items.put("type", "array");
      items.set("items", inner);
      return arrayProperty(name, items, description);
   }

   /**
    * Registers a named definition ({@code $defs}), for objects that recur.
    */
   JsonSchema define(String name, JsonSchema schema)
   {
      // The definition is built at registration time, so later changes to the passed builder are
      // not reflected here.
      m_defs.set(name, schema.build());
      return this;
   }

   /**
    * An optional property referencing another definition ({@code $defs}).
    */
   JsonSchema refField(String name, String definition, String description)
   {
      ObjectNode property = m_json.createObjectNode();
      // The reference targets this builder's own $defs, so the definition must be registered on
      // the same root schema.
      property.put("$ref", "#/$defs/" + definition);
      property.put("description", description);
      m_properties.set(name, property);
      return this;
   }

   /**
    * An optional array whose items are a referenced definition.
    */
   JsonSchema refArray(String name, String definition, String description)
   {
      ObjectNode items = m_json.createObjectNode();
      items.put("$ref", "#/$defs/" + definition);
      return arrayProperty(name, items, description);
   }

   /**
    * An optional array of inline objects.
    */
   JsonSchema objectArray(String name, JsonSchema items, String description)
   {
      return arrayProperty(name, items.build(), description);
   }

   /**
    * An optional property that is itself an inline object.
    */
   JsonSchema objectField(String name, JsonSchema value, String description)
   {
      // The caller's description is written over any description the nested builder set, because
      // put replaces the key.
      ObjectNode nested = value.build();
      nested.put("description", description);
      m_properties.set(name, nested);
      return this;
   }

   private JsonSchema arrayProperty(String name, ObjectNode items, String description)
   {
      ObjectNode property = m_json.createObjectNode();
      property.put("type", "array");
      property.put("description", description);
      property.set("items", items);
      m_properties.set(name, property);
      return this;
   }

   /**
    * build can be called more than once. The top node is deep-copied, but properties, required and
    * $defs are attached as the live nodes, so results from repeated builds share them.
    */
   ObjectNode build()
   {
      // fixed key order: type/description, then $defs, properties and required
      ObjectNode result = m_node.deepCopy();
      // $defs and required are left out when empty, so schemas without them stay minimal.
      if (!m_defs.isEmpty())
      {
         result.set("$defs", m_defs);
      }
      result.set("properties", m_properties);
      if (!m_required.isEmpty())
      {
         result.set("required", m_required);
      }
      return result;
   }
}
