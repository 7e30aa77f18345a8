package com.taltabex.studio;

/**
 * Told when the user picks another editing tool. The engine numbers the tools by the order of
 * Mode: 0 ENVELOPE, 1 MOVE, 2 SELECT, 3 PAN, 4 FLEXTIME.
 */
public interface ToolChangedDelegate {
    enum Mode { ENVELOPE, MOVE, SELECT, PAN, FLEXTIME }

    void OnToolChanged(Mode mode);
}
