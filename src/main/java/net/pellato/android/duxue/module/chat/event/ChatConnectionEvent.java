/*
 * Carries a single integer connection status, replaceable through its setter after construction.
 */
package net.pellato.android.duxue.module.chat.event;

public class ChatConnectionEvent {
	private int status;

	public ChatConnectionEvent(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
