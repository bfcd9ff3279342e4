/*
 * Declares a single no-argument, no-result completion hook, onFinished.
 */
package br.com.calsalix.filetimestamp;

public interface Callback {
    void onFinished();
}
