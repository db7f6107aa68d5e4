/*
 * Parses a pattern spec of the form 'name: param: ...: pattern' into an object holding the
 * wildcard pattern, the attribute retriever, any parameters and the compiled pattern. The
 * retriever is looked up by name, or the provider's default is used. Problems found while parsing
 * are stored as an error message and the partly filled object is returned. Callers check isValid
 * before relying on the retriever, params or compiled pattern. The setters are public, so the
 * object stays mutable after parsing.
 */
package com.landavex.mcp.arcengine.model;

import com.landavex.foundation.CustomPattern;

import java.util.regex.PatternSyntaxException;

public final class ParsedPatternInfo
{
    private final String m_originalPattern;
    private final boolean m_isStrong;
    private final boolean m_isOptional;
    private String m_pattern;
    private IAssignableAttributeRetriever m_retriever;
    private String[] m_params;
    private String m_errorMessage;
    private CustomPattern m_compiledPattern;

    private ParsedPatternInfo(String originalPattern, boolean isStrong,
                              boolean isOptional)
    {
        assert originalPattern != null : "Parameter 'originalPattern' of method 'ParsedPatternInfo' must not be null";

        m_originalPattern = originalPattern;
        m_isStrong = isStrong;
        m_isOptional = isOptional;
    }

    public static ParsedPatternInfo parsePattern(String originalPattern, boolean isStrong,
                                                 boolean isOptional, IAssignableAttributeRetrieverProvider provider)
    {
        assert originalPattern != null : "Parameter 'originalPattern' of method 'parsePattern' must not be null";
        assert provider != null : "Parameter 'provider' of method 'parsePattern' must not be null";

        ParsedPatternInfo info = new ParsedPatternInfo(originalPattern, isStrong, isOptional);
        // Splitting on colon-space makes the last part the pattern and any earlier parts the
        // retriever name followed by its parameters; e.g. "pkg: a: x*" gives [pkg, a, x*], name
        // "pkg", one parameter "a". String.split drops trailing empty parts, so "x: " yields just
        // [x].
        String[] parts = originalPattern.split(": ");
        String pattern = parts[parts.length - 1].trim();

        if (pattern.isEmpty())
        {
            info.setErrorMessage("Empty patterns are not allowed");
            return info;
        }

        info.setPattern(pattern);
        IAssignableAttributeRetriever retriever = null;

        if (parts.length > 1)
        {
            String name = parts[0].trim();

            if (name.isEmpty())
            {
                info.setErrorMessage("Retriever name before ':' cannot be empty");
                return info;
            }

            retriever = provider.getAttributeRetriever(name);

            if (retriever == null)
            {
                info.setErrorMessage("Unknown retriever name: " + name);
                return info;
            }

            info.setRetriever(retriever);

            // Parts between the name and the pattern are parameters, so the count is the total
            // minus two; in the example above 3 - 2 = 1.
            int paramCount = parts.length - 2;

            if (paramCount != retriever.getNumberOfParameters())
            {
                // On a count mismatch the parameters stay unset; a retriever taking none leaves
                // params null rather than an empty array.
                info.setErrorMessage(String.format("Retriever '%s' expects %d parameters", name, retriever.getNumberOfParameters()));
                return info;
            }
            else if (paramCount > 0)
            {
                String[] params = new String[paramCount];

                // Indices 1 to paramCount skip the name at 0 and the pattern at the end.
                for (int i = 1; i <= paramCount; ++i)
                {
                    params[i - 1] = parts[i].trim();
                }

                info.setParams(params);
            }
        }

        // No name was given, so the provider's default retriever is used; setRetriever asserts
        // that the lookup returned non-null.
        if (retriever == null)
        {
            retriever = provider.getAttributeRetriever(provider.getDefaultRetrieverName());
            info.setRetriever(retriever);
        }

        try
        {
            // The retriever must be set by this point because its break characters are passed to
            // the wildcard compiler.
            CustomPattern compiledPattern = CustomPattern.compileWildcardPattern(pattern, retriever.getBreakCharacters(), false, true);
            info.setCompiledPattern(compiledPattern);
        }
        catch (PatternSyntaxException e)
        {
            // Pattern and retriever remain set but no compiled pattern is stored, and isValid now
            // returns false.
            info.setErrorMessage("Syntax error in pattern '" + pattern + "'");
        }

        return info;
    }

    /**
     * True only when no step of parsePattern recorded an error; otherwise getCompiledPattern may
     * be null.
     */
    public boolean isValid()
    {
        return m_errorMessage == null;
    }

    public String getOriginalPattern()
    {
        return m_originalPattern;
    }

    public boolean isStrong()
    {
        return m_isStrong;
    }

    public boolean isOptional()
    {
        return m_isOptional;
    }

    public String getErrorMessage()
    {
        return m_errorMessage;
    }

    public void setErrorMessage(String msg)
    {
        assert msg != null && !msg.isEmpty() : "Parameter 'msg' of method 'setErrorMessage' must not be empty";

        m_errorMessage = msg;
    }

    public IAssignableAttributeRetriever getRetriever()
    {
        return m_retriever;
    }

    public void setRetriever(IAssignableAttributeRetriever retriever)
    {
        assert retriever != null : "Parameter 'retriever' of method 'setRetriever' must not be null";

        m_retriever = retriever;
    }

    public String getPattern()
    {
        return m_pattern;
    }

    public void setPattern(String pattern)
    {
        m_pattern = pattern;
    }

    public String[] getParams()
    {
        return m_params;
    }

    public void setParams(String[] params)
    {
        m_params = params;
    }

    public CustomPattern getCompiledPattern()
    {
        return m_compiledPattern;
    }

    public void setCompiledPattern(CustomPattern compiledPattern)
    {
        m_compiledPattern = compiledPattern;
    }
}
