package com.landavex.mcp.arcengine.result;

/**
 * An artifact assignment as it appears in one specific {@code .arc} file.
 *
 * @param arcFileRelativePath the architecture file, e.g. {@code arc/dao.arc}
 * @param artifactAssignment the assignment in that file
 */
public record ArtifactAssignmentPerFile(String arcFileRelativePath, ArtifactAssignment artifactAssignment) {}
