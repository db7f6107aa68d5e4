package com.landavex.javapg.runtime.messaging;

import java.util.Objects;

/**
 * A position in an input: its name, line and column (both counting from 1), the character offset
 * from the start of the input and the length of the token there.
 */
public final class Position
{
    private final String m_InputName;
    private final int m_Line;
    private final int m_Column;
    private final int m_Offset;
    private final int m_Length;

    /**
     * Arguments are stored without checks; the name may be null.
     */
    public Position(final String inputName, final int line, final int column, final int offset, final int length)
    {
        m_InputName = inputName;
        m_Line = line;
        m_Column = column;
        m_Offset = offset;
        m_Length = length;
    }

    public String getInputName()
    {
        return m_InputName;
    }

    public int getLine()
    {
        return m_Line;
    }

    public int getColumn()
    {
        return m_Column;
    }

    public int getOffset()
    {
        return m_Offset;
    }

    public int getLength()
    {
        return m_Length;
    }

    /**
     * Return the position delta characters further right on the same line.
     */
    public Position offsetBy(final int delta)
    {
        // The length is kept and the line is not changed, so the caller must keep delta within the
        // line. Example: column 5, offset 40, delta 3 gives column 8, offset 43.
        return new Position(m_InputName, m_Line, m_Column + delta, m_Offset + delta, m_Length);
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (!(obj instanceof Position))
        {
            return false;
        }
        final Position other = (Position) obj;
        return m_Line == other.m_Line && m_Column == other.m_Column && m_Offset == other.m_Offset &&
            m_Length == other.m_Length && Objects.equals(m_InputName, other.m_InputName);
    }

    @Override
    public int hashCode()
    {
        // This hashes the same five fields that equals compares, so equal positions have equal
        // hashes.
        return Objects.hash(m_InputName, m_Line, m_Column, m_Offset, m_Length);
    }

    @Override
    public String toString()
    {
        // Offset and length are left out, so unequal positions can print alike. A null name prints
        // as "null".
        return m_InputName + ":" + m_Line + ":" + m_Column;
    }
}
