/*
 * CustomPattern wraps a compiled java.util.regex pattern and one reusable Matcher, built only
 * through its static factories. Wildcard patterns are first rewritten into regex by translate,
 * then compiled like plain regex. Each matches call resets that matcher and replaces the stored
 * capture groups, so getLastCaptureGroups reports only the most recent call on the instance.
 */
package com.landavex.foundation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CustomPattern
{
  public final static char[] WILDCARD_WITHOUT_CAPTURE_GROUPS_SPECIAL_CHARS = { '?', '*' };

  public final static String[] NO_MATCH = new String[0];
    
  private final Pattern m_compiledPattern;
  private final Matcher m_matcher;
  /**
   * Holds the shared empty NO_MATCH array after a failed match or when the pattern has no groups,
   * otherwise a fresh array per successful match.
   */
  private String[] m_lastCaptureGroups = NO_MATCH;
  
  private CustomPattern(String regex)
  {
    assert regex != null : "'regex' must not be null";
    m_compiledPattern = Pattern.compile(regex);
    m_matcher = m_compiledPattern.matcher("");    
  }
  
  private CustomPattern(String regex, int flags)
  {
    assert regex != null : "'regex' must not be null";
    m_compiledPattern = Pattern.compile(regex, flags);
    m_matcher = m_compiledPattern.matcher("");    
  }

  /**
   * Literal runs are collected and emitted through Pattern.quote, wildcards as regex; for example
   * "a*b.txt" with default break characters becomes \Qa\E[^./\\]*\Qb.txt\E.
   */
  private static String translate(String pattern, String breakCharacters, boolean allowCaptureGroups)
  {
    assert pattern != null : "'pattern' must not be null";
    StringBuilder resultingRegex = new StringBuilder(80);
    
    // build the complete regex term by term
    StringBuilder toBeQuoted = new StringBuilder();
    for (int i = 0; i < pattern.length(); i++)
    {
      char c = pattern.charAt(i);
      if (c == '*')
      {
        // wildcard star found. Concatenate next pattern terms with quantified star to result.
        // quote previous fixed pattern terms and add them to result too
        resultingRegex.append(Pattern.quote(toBeQuoted.toString()));
        toBeQuoted.setLength(0);

        // A double star becomes ".*" and so may cross break characters; i++ consumes the second
        // star, so "***" yields ".*" followed by a single-star term.
        if (i + 1 < pattern.length() && pattern.charAt(i + 1) == '*')
        {
          resultingRegex.append(".*");
          i++;          
        }
        else
        {
          // do not cross break characters
          resultingRegex.append(String.format("[^%s]*", breakCharacters));
        }
      }
      else if (c == '?')
      {
        // quote previous fixed pattern terms and add them to result too
        resultingRegex.append(Pattern.quote(toBeQuoted.toString()));
        toBeQuoted.setLength(0);
        resultingRegex.append('.');
      }
      else if (allowCaptureGroups && (c == '(' || c == ')'))
      {
        // quote previous fixed pattern terms and add them to result too
        resultingRegex.append(Pattern.quote(toBeQuoted.toString()));
        toBeQuoted.setLength(0);
        resultingRegex.append(c);
      }
      else
      {
        toBeQuoted.append(c);
      }      
    }
    
    // Flushes the literal text after the last wildcard or group.
    if (toBeQuoted.length() > 0)
    {
      resultingRegex.append(Pattern.quote(toBeQuoted.toString()));
    }
    
    return resultingRegex.toString();
  }
  
  /**
   * Only '?' and '*' count, not parentheses, and the assert demands a non-empty pattern.
   */
  public static boolean containsWildcardPatternCharacter(String pattern)
  {
    assert pattern != null && pattern.length() > 0 : "Parameter 'pattern' of method 'containsWildcardPatternCharacter' must not be empty";
    
    for (int i = 0, n = pattern.length(); i < n; i++)
    {
      char nextChar = pattern.charAt(i);
      for (char nextWildcardPattern : WILDCARD_WITHOUT_CAPTURE_GROUPS_SPECIAL_CHARS)
      {
        if (nextChar == nextWildcardPattern) return true;
      }
    }
    return false;
  }
  
  public static CustomPattern compileRegexPattern(String pattern, boolean ignoreCase)
  {
    assert pattern != null : "'pattern' must not be null";
    if (!ignoreCase) return new CustomPattern(pattern);
    final int flags = Pattern.CASE_INSENSITIVE;
    return new CustomPattern(pattern, flags);
  }
  
  public static CustomPattern compileWildcardPattern(String pattern, String breakCharacters, boolean ignoreCase, boolean allowCaptureGroups)
  {
    assert pattern != null : "'pattern' must not be null";
    return compileRegexPattern(translate(pattern, breakCharacters, allowCaptureGroups), ignoreCase);  
  }
  
  public static CustomPattern compileWildcardPattern(String pattern, boolean ignoreCase)
  {
    assert pattern != null : "'pattern' must not be null";
    // Default break characters are dot, slash and backslash, so a single star stays within one
    // name or path segment.
    return compileRegexPattern(translate(pattern, "./\\\\", false), ignoreCase);  
  }
    
  @SuppressWarnings("null") // Matcher.group may return null
  public boolean matches(CharSequence seq)
  {
    assert seq != null : "'seq' must not be null";
    m_matcher.reset(seq);
    if (!m_matcher.matches())
    {
      m_lastCaptureGroups = NO_MATCH; 
      return false;
    }
    
    // Groups that did not take part in the match are stored as null entries.
    if (m_matcher.groupCount() > 0)
    {
      // copy capture groups to a String array
      m_lastCaptureGroups = new String[m_matcher.groupCount()];
      for (int i = 1; i <= m_matcher.groupCount(); i++)
      {
        m_lastCaptureGroups[i - 1] = m_matcher.group(i);
      }
    }
    else
    {
      m_lastCaptureGroups = NO_MATCH;
    }
    return true;
  }
  
  public String[] getLastCaptureGroups()
  {
    return m_lastCaptureGroups;
  }
  
  @Override
  public String toString()
  {
    return m_compiledPattern.toString();
  }
}
