/*
 * Adds one value of type T to an OperationResult; the outcome stays null until setOutcome is
 * called and does not affect isSuccess, which still depends only on errors.
 */
package com.landavex.license.utilities;

public class OperationResultWithOutcome<T> extends OperationResult
{

    private T m_outcome;


    public OperationResultWithOutcome(String name)
    {
        super(name);
    }
    // end OperationResultWithOutcome ctor


    public T getOutcome()
    {
        return m_outcome;
    }
    // end getOutcome


    public void setOutcome(T outcome)
    {
        m_outcome = outcome;
    }
    // end setOutcome

}
