/*
 * Lets callers cancel a metadata task; AsyncTask's own cancel(boolean) satisfies it.
 */
package torvevio.cartoon.dragon;

interface MetadataTaskListener {
    boolean cancel(boolean mayInterrupt);
}
