/*
 * A Runnable that removes the activity's wait dialog when it runs.
 */
package torvevio.cartoon.dragon;

final class PostEmptyTask implements Runnable {
    private final Audio26446 audio;

    PostEmptyTask(Audio26446 audio26446) {
        audio = audio26446;
    }

    @Override
    public final void run() {
        audio.removeDialog(Audio26446.WAIT_DIALOG);
    }
}
