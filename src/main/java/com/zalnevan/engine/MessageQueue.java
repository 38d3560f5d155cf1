package com.zalnevan.engine;

import java.util.ArrayList;
import java.util.List;

import s.Message;

/**
 * Buffer of sequence-numbered messages. Every access to the list and the counter holds lock.
 */
public final class MessageQueue {

	/** Sequence number given to the next added message. */
	private long sequence;
	private final List<Message> messages = new ArrayList<Message>();
	private final Object lock = new Object();

	/**
	 * Get list of messages since a sequence. First message's sequence must be smaller or equal; older
	 * messages are removed from the queue.
	 * @param firstSequence Sequence number required
	 * @return list of messages
	 */
	private List<Message> collectMessagesSince(long firstSequence) {
		List<Message> results = new ArrayList<Message>();
		synchronized (lock) {
			// An empty queue returns an empty list for any requested sequence.
			if (messages.size() == 0)
				return results;
			Message first = messages.get(0);
			// Requests older than the oldest kept message cannot be served, so this throws rather
			// than return a gap.
			if (first.getSequence() > firstSequence) {
				throw new RuntimeException("Unable to provide messages requested. First message sequence: "
						+ first.getSequence() + ", requested begin index: " + firstSequence);
			}
			// lookup sequence number
			for (int i = 0; i < messages.size(); i++) {
				Message next = messages.get(i);
				// Older messages are dropped for good, and a later request for them will throw.
				// With 3..7 queued, a request for 5 drops 3 and 4 and returns 5, 6 and 7. The
				// decrement keeps the index on the element shifted into place.
				if (next.getSequence() < firstSequence) {
					messages.remove(i);
					i--;
				} else {
					results.add(next);
				}
			}

		}
		return results;
	}

	public final Message[] getMessagesSince(long firstSequence) {
		List<Message> results = collectMessagesSince(firstSequence);
		Message[] array = new Message[results.size()];
		results.toArray(array);
		return array;
	}

	/** Assigns the next sequence number to a message and queues it */
	public final Message addMessage(Message message) {
		Message sequenceMessage;
		synchronized (lock) {
			// The queue stores, and returns, what withSequence gives back.
			sequenceMessage = message.withSequence(sequence);
			sequence++;
			messages.add(sequenceMessage);
		}
		return sequenceMessage;
	}

	public final boolean isEmpty() {
		synchronized (lock) {
			return messages.size() == 0;
		}
	}

	public final void clear() {
		synchronized (lock) {
			messages.clear();
			// Numbering restarts at 0 after a clear.
			sequence = 0;
		}
	}

}
