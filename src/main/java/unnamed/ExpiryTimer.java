/*
 * Starts a thread in the constructor that polls the clock every 250 ms until it passes the
 * volatile deadline, then calls KeypadCanvas.searchFrom on the canvas; setDeadline moves the
 * deadline while it waits.
 */
package unnamed;

final class ExpiryTimer implements Runnable {

    private volatile long deadline;

    private KeypadCanvas controller;

    public ExpiryTimer(KeypadCanvas canvas, long deadline) {
        this.controller = canvas;

        this.deadline = deadline;
        new Thread(this).start();
    }

    public final void run() {
        long now;
        try {
            while ((now = System.currentTimeMillis()) <= deadline) {
                try {
                    Thread.sleep(250);
                } catch (InterruptedException ex) {
                    break;
                }
            }
            KeypadCanvas.searchFrom(controller);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    /**
     * Ending the wait this way, as with an interrupt, still runs searchFrom at the next poll.
     */
    public final void cancel() {
        this.deadline = 0;
    }
}
