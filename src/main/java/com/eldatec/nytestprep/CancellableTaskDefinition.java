/*
 * A cancellable background job: computes a Result, can be cancelled and cleaned up.
 */
package com.eldatec.nytestprep;

public interface CancellableTaskDefinition<Params, Result>
{
    Result doInBackground(Params... p);
    void doCancel();
    void doCleanup();
}
