package com.landavex.mcp.analyzer.model;

import com.landavex.mcp.sourceparser.model.Model;

/**
 * A parsed model cached together with the fingerprint of the sources it was built
 * from.
 *
 * @param fingerprint the source fingerprint the model was built from
 * @param model the parsed model
 */
public record CachedModel(String fingerprint, Model model)
{
}
