package com.taltabex.studio;

/**
 * A channel as the engine names it in one int: its position in its list in the low 16 bits, and
 * the kind of channel (track, bus, master...) in the high bits.
 */
public class Channel
{
	public static int GetOrder(int order)
	{
		return order & 0xFFFF;
	}

	public static int GetMode(int order)
	{
		return order >>> 16;
	}
}
