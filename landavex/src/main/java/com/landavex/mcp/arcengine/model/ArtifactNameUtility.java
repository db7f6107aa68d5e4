/*
 * Checks artifact names and converts arbitrary text into a name made of Java identifier characters
 * plus '-'.
 */
package com.landavex.mcp.arcengine.model;

public final class ArtifactNameUtility
{
  private static final String ARTIFACT_NAME_INFO = "Allowed are letters, digits, '_' and '-'. Must begin with a letter.";
  private static final char UNDERSCORE = '_';

  private ArtifactNameUtility()
  {}

  /**
   * Replaces each disallowed character with '_' instead of dropping it, so the length is kept;
   * e.g. "1a b" becomes "_a_b".
   */
  public static String createValidName(String proposal)
  {
    assert proposal != null && proposal.length() > 0;
    StringBuilder builder = new StringBuilder();

    char firstChar = proposal.charAt(0);
    if (!Character.isJavaIdentifierStart(firstChar))
    {
      builder.append(UNDERSCORE);
    }
    else
    {
      builder.append(firstChar);
    }

    for (int i = 1; i < proposal.length(); i++)
    {
      char c = proposal.charAt(i);
      if (c == '-' || Character.isJavaIdentifierPart(c))
      {
        builder.append(c);
      }
      else
      {
        builder.append(UNDERSCORE);
      }
    }
    return builder.toString();

  }

  /**
   * Returns null when the name is valid, otherwise the message to show; '-' is accepted anywhere
   * except the first position.
   */
  public static String isNameValid(String name)
  {
    if (name == null || name.isEmpty())
    {
      return "Must not be empty";
    }

    char firstChar = name.charAt(0);
    if (!Character.isJavaIdentifierStart(firstChar))
    {
      return ARTIFACT_NAME_INFO;
    }

    for (int i = 1; i < name.length(); i++)
    {
      char c = name.charAt(i);
      if (c != '-' && !Character.isJavaIdentifierPart(c))
      {
        return ARTIFACT_NAME_INFO;
      }
    }
    return null;
  }
}
