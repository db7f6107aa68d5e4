/*
 * Callback receiving a progress note with worked and total counts; NOOP ignores every call.
 */
package com.landavex.foundation;

@FunctionalInterface
public interface IProgressListener {

    IProgressListener NOOP = (final String note, final int workedTotal, final int workTotal) -> {
    };

    void progress(String note, int workedTotal, int workTotal);
}
