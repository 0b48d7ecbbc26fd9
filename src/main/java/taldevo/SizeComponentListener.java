/*
 * Pins a window to the width and height given at construction. Only resize events act; the other
 * three callbacks do nothing.
 */
package taldevo;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

/**
 * Puts a fixed-size window back to its size whenever it is resized.
 */
public class SizeComponentListener implements ComponentListener
{
	private int width;
	private int height;

	public SizeComponentListener(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public void componentResized(ComponentEvent e)
	{
		// setSize fires another resize event. It is called only when a size differs, so the second
		// event finds the sizes equal and stops there.
		if(e.getComponent().getWidth() != width || e.getComponent().getHeight() != height)
		{
			e.getComponent().setSize(width, height);
		}
	}

	public void componentMoved(ComponentEvent e)
	{
	}

	public void componentShown(ComponentEvent e)
	{
	}

	public void componentHidden(ComponentEvent e)
	{
	}
}
