package utils;

import java.util.ArrayDeque;

/**
 * First in, first out queue of bytes.
 */
public class ByteQueue
{
	private final ArrayDeque<Byte> queue = new ArrayDeque<Byte>();

	public void push(byte b)
	{
		queue.addLast(b);
	}

	/**
	 * @throws java.util.NoSuchElementException when the queue is empty.
	 */
	public byte pop()
	{
		return queue.removeFirst();
	}
}
