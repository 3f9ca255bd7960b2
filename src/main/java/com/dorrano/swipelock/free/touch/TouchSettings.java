/*
 * Plain mutable holder that carries the four touch-area values together. The constructor only
 * copies its arguments, with no range checks, and the public fields may be changed afterward.
 */
package com.dorrano.swipelock.free.touch;

/**
 * The touch area's four settings, as the preferences and the service's extras name them: the edge
 * it sits on, its position along that edge, its length (a percentage of that edge) and its
 * thickness in dp.
 */
public class TouchSettings
{
    public int edge;
    public int position;
    public int length;
    public int thickness;

    public TouchSettings(int edge, int position, int length, int thickness)
    {
        this.edge = edge;
        this.position = position;
        this.length = length;
        this.thickness = thickness;
    }
}
