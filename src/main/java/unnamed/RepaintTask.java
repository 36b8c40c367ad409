package unnamed;

/**
 * Refreshes the given canvas and repaints it.
 */
final class RepaintTask
    implements Runnable
{
    RepaintTask(KeypadCanvas canvas)
    {
        this.canvas = canvas;
    }

    /**
     * The refresh runs before the repaint so that the paint uses the updated state.
     */
    public final void run()
    {
        // refreshes the canvas state
        this.canvas.refresh();
        // repaints the canvas
        this.canvas.repaint();
    }

    private KeypadCanvas canvas;
}
