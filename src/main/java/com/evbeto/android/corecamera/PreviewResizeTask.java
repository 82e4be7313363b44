/*
 * A Runnable that, when it runs, asks its BaseCamera to resize the preview; it holds no other
 * state.
 */
package com.evbeto.android.corecamera;

/**
 * Posted when the preview's parent changes size, so the preview is sized again after that layout
 * pass.
 */
final class PreviewResizeTask implements Runnable {
	final BaseCamera owner;

	PreviewResizeTask(BaseCamera owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.resizePreview();
	}
}
